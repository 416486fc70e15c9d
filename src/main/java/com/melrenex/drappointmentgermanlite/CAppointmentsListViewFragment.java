/*
 * Lists the stored appointments in a RecyclerView and acts on the long-press context menu of each
 * row. onCreateView gets the context, opens CPersistData, loads the appointments into
 * mListItemsJSONArray and binds them through AppointmentsRecyclerViewAdapter.
 * onContextItemSelected then treats the menu item's id as the row index into that same array.
 * Create-new and modify copy the row into a Bundle on an AsyncTask and open the editing fragment,
 * delete removes the row and rebuilds the adapter, and call, SMS and email hand the row's contact
 * data to the platform or Utility. Analytics start in onStart and stop in onStop.
 */
package com.melrenex.drappointmentgermanlite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melrenex.drappointmentgermanlite.adapters.AppointmentsRecyclerViewAdapter;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.Utility;
import com.melrenex.materialdesignlibs.vendors.material.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAppointmentsListViewFragment extends Fragment 
{                              
	/**
	 * Set from getActivity() in onCreateView; every later method and the inner tasks read it, so
	 * none of them may run before the view is created.
	 */
	private Context context = null;

	private TextView mTvPageTitle = null;

	private RecyclerView mRecyclerView = null;                           	
	private RecyclerView.Adapter mAdapter = null;                           
	private RecyclerView.LayoutManager mLayoutManager = null;

	private CPersistData mDatabase = null;
	/**
	 * Rows from CPersistData in the adapter's order; a context menu item's id is an index into
	 * this array, so it must be the same array the adapter shows.
	 */
	private JSONArray mListItemsJSONArray = null;

	/**
	 * Stays null until onStart runs StartAnalytics; updateGAEvent skips sending while it is null.
	 */
	private Tracker tracker = null;

	public CAppointmentsListViewFragment() 
	{
	}

	private void initialize( View view )
	{
		context = getActivity();
	}

	private void initDataBase()
	{
		mDatabase = new CPersistData( context );
	}

	private void setPageTitle()
	{
		// The heading is entry 0 of the navigation drawer's title array, so that array's order
		// decides this page's title.
		mTvPageTitle.setText(getResources().getStringArray(R.array.navigation_drawer_menu_title_items) [0]);
	}

	public static Fragment newInstance(Context context) 
	{
		return new CAppointmentsListViewFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View layout = inflater.inflate(R.layout.fragment_appointments_recyclerview_layout, container, false);

		// initialize must come before initDataBase, since CPersistData is built from the context
		// it sets.
		initialize( layout );
		initDataBase();

		mTvPageTitle = (TextView) layout.findViewById( R.id.tVPageTitle );    
		AssetsObject.regular( context, mTvPageTitle, Utility.APP_FONT_SIZE + 4 );
		
		mRecyclerView = (RecyclerView) layout.findViewById( R.id.appointments_recyclerview_item );
		// The array must be loaded before SetRecyclerViewAdapter, which hands it to the adapter.
		getAppointmentData();
		
	    SetRecyclerViewAdapter();

		mLayoutManager = new LinearLayoutManager(getActivity());                 
		mRecyclerView.setLayoutManager(mLayoutManager);

		// Runs after mTvPageTitle has been found above.
		setPageTitle();
		
		return layout;
	}

	/**
	 * Builds a new adapter around the current mListItemsJSONArray and registers the list for a
	 * context menu, so a long press opens the menu whose choices reach onContextItemSelected. The
	 * delete task calls it again after reloading the array, which swaps in a fresh adapter rather
	 * than changing the old one.
	 */
	void SetRecyclerViewAdapter()
	{
		//Declare adapter for recyclerview                               
		mAdapter = new AppointmentsRecyclerViewAdapter( context, mListItemsJSONArray );                 
		
		
		registerForContextMenu( mRecyclerView );	
		
		mRecyclerView.setAdapter(mAdapter); 
	}
	private void getAppointmentData()
	{
		// The same call with false is used both at first load and after a delete, so both show the
		// same selection of rows.
		mListItemsJSONArray = mDatabase.getAppointments( false );              
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Creates the tracker from the ga_trackingId string and sends one screen view whose name
	 * includes the application_language string; reportActivityStart pairs with the
	 * reportActivityStop in StopAnalytics.
	 */
	void StartAnalytics() 
	{
	    // Get an Analytics tracker to report app starts
	    GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
	    
	    tracker = analytics.newTracker(context.getResources().getString(R.string.ga_trackingId));
	    tracker.setScreenName("DA Lite :" + getResources().getString(R.string.application_language) + " : List Of Appointments");
	    
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	    GoogleAnalytics.getInstance(context).reportActivityStart(getActivity());
	}
	
	void StopAnalytics()
	{
	    GoogleAnalytics.getInstance(context).reportActivityStop(getActivity());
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

	/**
	 * Dispatches by comparing the item's title text, ignoring case, with the localized menu
	 * strings, so the menu must be built from these same strings. An item id of -1 does nothing;
	 * any other id is the row index into mListItemsJSONArray. Every branch falls through to the
	 * base class, whose result is returned.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		if( item.getItemId() != -1 )
		{
			if( item.toString().equalsIgnoreCase( context.getResources().getString( R.string.menu_create_new ) ) )
			{
				// The task copies the row off the main thread and opens the editing fragment in
				// its onPostExecute.
				new CreateNewAppointmentAsyncTask().execute( item );
				
				updateGAEvent("DA Lite :" + getResources().getString(R.string.application_language) + " : Appointments Create New");
			}
			else if( item.toString().equalsIgnoreCase( context.getResources().getString( R.string.menu_modify ) ) )
			{
				// Modify and delete run only when Utility.isPaidApplication returns true;
				// otherwise Utility.FeaturesNotPossible is called instead. Create-new, call, SMS
				// and email have no such check.
				if( Utility.isPaidApplication( context ) )
				{
					new ModifyAppointmentAsyncTask().execute( item );
					
					updateGAEvent("DA Lite :" + getResources().getString(R.string.application_language) + " : Appointments Modify");
				}else{
					Utility.FeaturesNotPossible( context );
				}
			}
			else if( item.toString().equalsIgnoreCase( context.getResources().getString( R.string.menu_delete ) ))
			{
				if( Utility.isPaidApplication( context ) )
				{
					new DeleteAppointmentAsyncTask().execute( item );
					
					updateGAEvent("DA Lite :" + getResources().getString(R.string.application_language) + " : Appointments Delete");
				}else{
					Utility.FeaturesNotPossible( context );
				}
			}
			else if( item.toString().equalsIgnoreCase( context.getResources().getString( R.string.menu_call ) ))
			{
				// The dialer opens with the row's number; the user places the call.
				Bundle params = new Bundle();
				try {
					// For item id 2 this reads "doctors_phone" of the third object in the array.
					params.putString( "phone", mListItemsJSONArray.getJSONObject( item.getItemId() ).getString( "doctors_phone" ) );
				} catch (JSONException e) {
					e.printStackTrace();
				}
				context.startActivity( new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + params.getString( "phone" ) ) ) );
				
				updateGAEvent("DA Lite :" + getResources().getString(R.string.application_language) + " : Appointments Call Doctor");
			}
			else if( item.toString().equalsIgnoreCase( context.getResources().getString( R.string.menu_send_sms ) ) )
			{
				Bundle params = new Bundle();
				try {
					params.putString( "phone", mListItemsJSONArray.getJSONObject( item.getItemId() ).getString( "doctors_phone" ) );
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// SendSMS receives the phone and a fixed message from
				// general_regarding_my_appointment in one Bundle.
				params.putString( "message", context.getResources().getString( R.string.general_regarding_my_appointment ) );
				
				Utility.SendSMS( context, params );
				
				updateGAEvent("DA Lite :" + getResources().getString(R.string.application_language) + " : Appointments Send SMS");
			}
			else if( item.toString().equalsIgnoreCase( context.getResources().getString( R.string.menu_send_email ) ))
			{
				Bundle params = new Bundle();
				try {
					params.putString( "email", mListItemsJSONArray.getJSONObject( item.getItemId() ).getString( "doctors_email" ) );
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.putString( "message", context.getResources().getString( R.string.general_regarding_my_appointment ) );
				Utility.SendEmail( context, params );
				
				updateGAEvent("DA Lite :" + getResources().getString(R.string.application_language) + " : Appointments Send Email");
			}
		}

		return super.onContextItemSelected(item);
	}
	
	/**
	 * Sends one event whose category is the app's label from the package manager and whose action
	 * is the given string; nothing is sent before onStart has created the tracker.
	 */
	private void updateGAEvent( String strAction )
	{
		if( tracker != null )
		{
			String strCategory =  context.getApplicationInfo().loadLabel( context.getPackageManager()).toString();
			
			tracker.send( new HitBuilders.EventBuilder()
			    .setCategory( strCategory )
			    .setAction( strAction )
			    .build() );
		}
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
	
	/**
	 * Deletes the chosen row by its "config_row_id" and, on success, reloads mListItemsJSONArray
	 * in doInBackground. onPostExecute, on the main thread, then rebuilds the adapter around the
	 * reloaded array. A missing key or bad JSON index yields false, which leaves the list as it
	 * was.
	 */
	class DeleteAppointmentAsyncTask extends AsyncTask<MenuItem , Void, Boolean>
	{
		MenuItem item = null;
		int position = -1;

		@Override
		protected Boolean doInBackground( MenuItem... params )
		{
			Boolean deleted = null;
			item = params[0];

			try
			{
				position = item.getItemId();

				String delete_index_row_id = mListItemsJSONArray.getJSONObject( item.getItemId() ).getString( "config_row_id" );
				
				boolean status = mDatabase.DeleteUserAppointments( delete_index_row_id );
				
				if( status )
				{
					getAppointmentData();
					
					deleted = true;
				} else {
					deleted = false;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				deleted = false;
			}

			return deleted;
		}

		@Override
		protected void onPostExecute(Boolean status)
		{
			if( status )
			{
				SetRecyclerViewAdapter();                                  
				mAdapter.notifyDataSetChanged();            
			}           
		}
	
	}
	
	/**
	 * Copies every stored field of the chosen row, including date, reminder time and voice flag,
	 * into a Bundle whose "type" entry is the modify string. Phone, email and place_id are copied
	 * only when the row has them. The Bundle goes to Utility.CreateNewFragmentTransaction under
	 * the same create-new name the other task passes.
	 */
	class ModifyAppointmentAsyncTask extends AsyncTask<MenuItem , Void, Bundle>
	{
		MenuItem item = null;
		int position = -1;
		
		/**
		 * Initialized when the task is constructed, so it needs context already set by
		 * onCreateView.
		 */
		String strType = context.getResources().getString( R.string.menu_modify );
		
		@Override
		protected Bundle doInBackground( MenuItem... _item )
		{
			item = _item[0];
			Bundle bundle = null;

			try
			{
				JSONObject modifyJSONObject = mListItemsJSONArray.getJSONObject( item.getItemId() );

				bundle = new Bundle();
				bundle.putString( "type", strType );
				
				bundle.putString( "config_row_id", modifyJSONObject.getString( "config_row_id" ) );
				bundle.putString( "category", modifyJSONObject.getString( "doctors_or_establishment_category" ) );
				bundle.putString( "name", modifyJSONObject.getString( "doctors_name" ) );
				bundle.putString( "address", modifyJSONObject.getString( "hospital_address" ) );
				bundle.putString( "details", modifyJSONObject.getString( "appointment_details" ) );
				bundle.putString( "date_and_time_of_appointment_in_seconds", modifyJSONObject.getString( "date_and_time_of_appointment_in_seconds" ) );
				bundle.putString( "time_of_reminder_in_seconds", modifyJSONObject.getString( "time_of_reminder_in_seconds" ) );
				bundle.putString( "voice_reminder_flag", modifyJSONObject.getString( "voice_reminder_flag" ) );
				
				if( modifyJSONObject.has( "doctors_phone" ) )
				{
					bundle.putString( "phone", modifyJSONObject.getString( "doctors_phone" ) );
				}
				
				if( modifyJSONObject.has( "doctors_email" ) )
				{
					bundle.putString( "email", modifyJSONObject.getString( "doctors_email" ) );
				}
				
				if( modifyJSONObject.has( "place_id" ) )
				{
					bundle.putString( "place_id", modifyJSONObject.getString( "place_id" ) );
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				bundle = null;
			}

			// Null after a JSONException, and onPostExecute then opens nothing.
			return bundle;
		}

		@Override
		protected void onPostExecute(Bundle params)
		{
			if( params != null )
			{
				Utility.CreateNewFragmentTransaction( context, context.getResources().getString( R.string.menu_create_new ), params );
			}
		}
	
	}
	
	/**
	 * Prefills a new appointment from the chosen row: category, doctor name, address, details,
	 * config_row_id and any phone, email or place_id are copied, but not the date, reminder time
	 * or voice flag, and "type" is the create-new string.
	 */
	class CreateNewAppointmentAsyncTask extends AsyncTask<MenuItem , Void, Bundle>
	{
		MenuItem item = null;
		int position = -1;
		
		String strType = context.getResources().getString( R.string.menu_create_new );
		
		@Override
		protected Bundle doInBackground( MenuItem... _item )
		{
			item = _item[0];
			Bundle bundle = null;

			try
			{
				JSONObject createNewJSONObject = mListItemsJSONArray.getJSONObject( item.getItemId() );

				bundle = new Bundle();
				bundle.putString( "type", strType );
				
				bundle.putString( "config_row_id", createNewJSONObject.getString( "config_row_id" ) );
				bundle.putString( "category", createNewJSONObject.getString( "doctors_or_establishment_category" ) );
				bundle.putString( "name", createNewJSONObject.getString( "doctors_name" ) );
				bundle.putString( "address", createNewJSONObject.getString( "hospital_address" ) );
				bundle.putString( "details", createNewJSONObject.getString( "appointment_details" ) );
				
				if( createNewJSONObject.has( "doctors_phone" ) )
				{
					bundle.putString( "phone", createNewJSONObject.getString( "doctors_phone" ) );
				}
				
				if( createNewJSONObject.has( "doctors_email" ) )
				{
					bundle.putString( "email", createNewJSONObject.getString( "doctors_email" ) );
				}
				
				if( createNewJSONObject.has( "place_id" ) )
				{
					bundle.putString( "place_id", createNewJSONObject.getString( "place_id" ) );
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				bundle = null;
			}

			return bundle;
		}

		@Override
		protected void onPostExecute(Bundle params)
		{
			if( params != null )
			{
				Utility.CreateNewFragmentTransaction( context, context.getResources().getString( R.string.menu_create_new ), params );
			}
		}
	
	}
}
