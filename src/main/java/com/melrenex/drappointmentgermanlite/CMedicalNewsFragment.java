/*
 * Shows medical news one category at a time, paging between categories with arrow buttons or the
 * neighbouring titles. onCreateView loads the category list from CPersistData, sets the arrows and
 * titles for the current page, and displayNewsAdapter fills the RecyclerView with that category's
 * news from getData. categoryStartIndex is the current page and categoryEndIndex the category
 * count; both click listeners move the index, call resetButtonState, then clamp at the ends.
 * Tapping a news item opens LoadWebPage with its link and headline, read from
 * medicalNewsJSONArray, which getData replaced with the list the adapter shows.
 */
package com.melrenex.drappointmentgermanlite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melrenex.drappointmentgermanlite.adapters.MedicalNewsRecyclerViewAdapter;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;

public class CMedicalNewsFragment extends Fragment 
{
	private String TAG = "Medical News";                             
	ViewPager mViewPager;

	private Context context = null;
	private RecyclerView mRecyclerView = null;                           	
	private RecyclerView.Adapter mAdapter = null;                           
	private RecyclerView.LayoutManager mLayoutManager = null;                        
	
	private Button buttonRightArraow = null;
	private Button buttonLeftArraow = null;
	private TextView tvNewsTitle = null;
	private TextView tvPreviousPageTitle = null;
	private TextView tvNextPageTitle = null;
	private JSONArray jsonArrayMedicalNewsCategory = null;

	private CPersistData mDatabase = null;
	/**
	 * The news list of the current category; the item click listener indexes it by adapter
	 * position.
	 */
	private JSONArray medicalNewsJSONArray = null;
	/**
	 * Current page, 0-based into jsonArrayMedicalNewsCategory; as a field it keeps its value when
	 * the view is rebuilt.
	 */
	private int categoryStartIndex = 0;
	/**
	 * Number of categories, not a last index; the last page is categoryEndIndex - 1.
	 */
	private int categoryEndIndex = 0;
	
	private void init()
	{
		context = getActivity();
	}
	private void initDataBase()
	{
		// The database is reused when the view is recreated. The page index also survives, and
		// onCreateView sets the arrows for it.
		if( mDatabase == null )
		{
			mDatabase = new CPersistData( context );
		}
	}
    
	/**
	 * The arrow button and the neighbour title on each side share one listener, so tapping either
	 * one pages the same way. Titles use the base font size plus 2, the neighbour titles the base
	 * size minus 2.
	 */
	private void initLayouts( View layout )
	{
		buttonLeftArraow = (Button) layout.findViewById( R.id.buttonLeftArrow );
		buttonRightArraow = (Button) layout.findViewById( R.id.buttonRightArrow );
		
		tvNewsTitle = (TextView) layout.findViewById( R.id.tvNewsTitle );
		tvNextPageTitle = (TextView) layout.findViewById( R.id.tvNextPageTitle );
		tvPreviousPageTitle = (TextView) layout.findViewById( R.id.tvPreviousPageTitle );
		
		buttonLeftArraow.setOnClickListener( leftButtonClickListener );
		tvPreviousPageTitle.setOnClickListener( leftButtonClickListener );
		
		buttonRightArraow.setOnClickListener( rightButtonClickListener );
		tvNextPageTitle.setOnClickListener( rightButtonClickListener );
		
		AssetsObject.regular( context, tvNewsTitle, Utility.APP_FONT_SIZE + 2 );
		AssetsObject.light( context, tvNextPageTitle, Utility.APP_FONT_SIZE - 2 );
		AssetsObject.light( context, tvPreviousPageTitle, Utility.APP_FONT_SIZE - 2 );
	}

	public static Fragment newInstance(Context context) 
	{
		return new CMedicalNewsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		init();
		initDataBase();
		
		View layout = inflater.inflate(R.layout.fragment_medical_news_recyclerview_layout, container, false);
		mRecyclerView = (RecyclerView) layout.findViewById( R.id.medical_news_recyclerview_item );						
		initLayouts( layout );
		
		// With no categories categoryEndIndex is 0: at index 0 both arrows and both neighbour
		// titles end up hidden, and the list below is never filled.
		jsonArrayMedicalNewsCategory = mDatabase.getMedicalNewsCategory();
		
		categoryEndIndex = jsonArrayMedicalNewsCategory.length();
		
		if( categoryStartIndex == 0 )
		{
			buttonLeftArraow.setVisibility( View.INVISIBLE );
			buttonRightArraow.setVisibility( categoryEndIndex > 1 ? View.VISIBLE : View.INVISIBLE );
			tvPreviousPageTitle.setVisibility( View.INVISIBLE );
			
			// The right arrow and a next-page title are shown only when a second category exists.
			if( categoryEndIndex > 1 )
			{
				try {
					tvNextPageTitle.setText( jsonArrayMedicalNewsCategory.getJSONObject( categoryStartIndex + 1 ).getString( "news_category" ) );
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
			{
				tvNextPageTitle.setVisibility( View.INVISIBLE );
			}
		}
		else
		{
			// A recreated view on a later page: neighbour titles and arrows as the buttons set them.
			resetButtonState();
			// The last page also hides the right arrow, which resetButtonState leaves visible.
			if( categoryStartIndex >= categoryEndIndex - 1 )
			{
				buttonRightArraow.setVisibility( View.INVISIBLE );
			}
		}

		// Loads a list only when at least one category exists.
		if( categoryEndIndex >= 1 )
		{
			try {
				displayNewsAdapter( jsonArrayMedicalNewsCategory.getJSONObject( categoryStartIndex ).getString( "news_category" ) );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return layout;
	}
	
	/**
	 * Each call sets the title, builds a new adapter and layout manager, and attaches a fresh item
	 * listener. That listener reads medicalNewsJSONArray, which getData set to the same array
	 * given to this adapter.
	 */
	private void displayNewsAdapter( String category )
	{
		tvNewsTitle.setText( category );
		
		mAdapter = new MedicalNewsRecyclerViewAdapter( getActivity(), getData( category ) );
		mRecyclerView.setAdapter(mAdapter);                           
		
		mLayoutManager = new LinearLayoutManager(getActivity());                 
		mRecyclerView.setLayoutManager(mLayoutManager); 
		
		((MedicalNewsRecyclerViewAdapter)mAdapter).SetOnItemClickListener(new MedicalNewsRecyclerViewAdapter.OnItemClickListener() 
        { 
            @Override 
            public void onItemClick(View v, int position) 
            {      
            	String url = null;
            	String headlines = null;
            	try {
					url = medicalNewsJSONArray.getJSONObject( position ).getString( "link" );
					headlines = medicalNewsJSONArray.getJSONObject( position ).getString( "headlines" );
				} catch (JSONException e) {
					e.printStackTrace();
				}
		       
            	// URL_TO_FETCH and PAPER_NAME carry the link and headline, which stay null if
            	// reading the item fails; NAVIGATION_PAGE names this fragment to LoadWebPage.
            	Intent intent = new Intent( getActivity().getBaseContext(), LoadWebPage.class );
		        intent.putExtra( "URL_TO_FETCH", url );
		        intent.putExtra( "PAPER_NAME", headlines );
		        intent.putExtra( "NAVIGATION_PAGE", "CMedicalNewsFragment" );
		        startActivity( intent ); 
            } 
        });
		
	}
	
	/**
	 * Reads the category's news from the database and keeps it in medicalNewsJSONArray; with no
	 * database it returns the list kept from the last call.
	 */
	public JSONArray getData( String category )     
	{  
		if( mDatabase != null )
		{
			medicalNewsJSONArray = mDatabase.ReadMedicalNewsPaperContentsFromDB( category ); 
		}
		
		return medicalNewsJSONArray;                
	}    
	
	View.OnClickListener leftButtonClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			try {
				
				// With three categories at index 1: the index becomes 0, resetButtonState hides
				// the previous title and shows category 1 as the next title, then the clamp hides
				// the left arrow and shows the right one.
				categoryStartIndex--;
				
				resetButtonState();
				
				if( categoryStartIndex <= 0 )
				{
					categoryStartIndex = 0;
					buttonLeftArraow.setVisibility( View.INVISIBLE );
					buttonRightArraow.setVisibility( View.VISIBLE );
					tvPreviousPageTitle.setVisibility( View.INVISIBLE );
				}

				// The trimmed name is used both as the shown title and as the key for reading that
				// category's news.
				String category = jsonArrayMedicalNewsCategory.getJSONObject( categoryStartIndex ).getString( "news_category" ).trim();
				
				displayNewsAdapter( category );
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	View.OnClickListener rightButtonClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			try {

				// With three categories (categoryEndIndex 3) at index 1: the index becomes 2,
				// resetButtonState titles category 1 as previous and hides the next title, and
				// since 2 >= 3 - 1 the clamp keeps index 2 and hides the right arrow.
				categoryStartIndex++;

				resetButtonState();
				
				if( categoryStartIndex >= categoryEndIndex - 1 )
				{
					categoryStartIndex = categoryEndIndex - 1;
					buttonLeftArraow.setVisibility( View.VISIBLE );
					buttonRightArraow.setVisibility( View.INVISIBLE );
					tvNextPageTitle.setVisibility( View.INVISIBLE );
				}

				String category = jsonArrayMedicalNewsCategory.getJSONObject( categoryStartIndex ).getString( "news_category" ).trim();

				displayNewsAdapter( category );
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Starts from all four controls visible, then titles each neighbour from the category list or
	 * hides it at the ends. Both arrows stay visible, so callers hide the arrow at an end
	 * themselves.
	 */
	private void resetButtonState()
	{
		buttonLeftArraow.setVisibility( View.VISIBLE );
		buttonRightArraow.setVisibility( View.VISIBLE );
		tvPreviousPageTitle.setVisibility( View.VISIBLE );
		tvNextPageTitle.setVisibility( View.VISIBLE );
		
		try 
		{
			if( categoryStartIndex >= 1 )
			{
				tvPreviousPageTitle.setText( jsonArrayMedicalNewsCategory.getJSONObject( categoryStartIndex - 1 ).getString( "news_category" ) );
			} else {
				
				tvPreviousPageTitle.setVisibility( View.INVISIBLE );
			}
			
			if( categoryStartIndex < categoryEndIndex - 1 )
			{
				tvNextPageTitle.setText( jsonArrayMedicalNewsCategory.getJSONObject( categoryStartIndex + 1 ).getString( "news_category" ) );
			} else {
				tvNextPageTitle.setVisibility( View.INVISIBLE );
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The tracker is local and used only for this one screen view; reportActivityStart here pairs
	 * with reportActivityStop in StopAnalytics, which onStop calls.
	 */
	void StartAnalytics() 
	{
	    // Get an Analytics tracker to report app starts
	    GoogleAnalytics analytics = GoogleAnalytics.getInstance( getActivity() );
	    
	    Tracker tracker = analytics.newTracker( getResources().getString(R.string.ga_trackingId) );
	    tracker.setScreenName("DA Lite :" + getResources().getString( R.string.application_language ) + " : Medical News" );
	    
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	    GoogleAnalytics.getInstance( context ).reportActivityStart( getActivity() );
	}
	
	void StopAnalytics()
	{
	    GoogleAnalytics.getInstance( context ).reportActivityStop( getActivity() );
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		StartAnalytics();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		
		StopAnalytics();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
}
