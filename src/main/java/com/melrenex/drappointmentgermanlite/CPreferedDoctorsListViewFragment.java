/*
 * Shows the user's preferred doctors in a RecyclerView and lets its context menu either start a
 * new appointment or delete an entry. onCreate stores the activity in a static context and opens
 * CPersistData, and onCreateView then loads the rows and binds the adapter. The context-menu
 * handlers treat the menu item's id as an index into mListItemsJSONArray, so that array must keep
 * the adapter's row order. onStart and onStop bracket Google Analytics screen tracking, and event
 * hits are sent only once onStart has created the tracker.
 */
package com.melrenex.drappointmentgermanlite;

import android.content.Context;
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
import com.melrenex.drappointmentgermanlite.adapters.PreferredDoctorsRecyclerViewAdapter;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.Utility;
import com.melrenex.materialdesignlibs.vendors.material.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPreferedDoctorsListViewFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance of this fragment; it is set in onCreate, and every
	 * later use of context relies on that.
	 */
	private static Context context = null;
	private TextView mTvPageTitle = null;
	private RecyclerView mRecyclerView = null;
	private RecyclerView.Adapter mAdapter = null;
	private RecyclerView.LayoutManager mLayoutManager = null;
	private CPersistData mDatabase = null;
	/**
	 * Rows read from the database; a context-menu item id selects a row here by position.
	 */
	private JSONArray mListItemsJSONArray = null;
	/**
	 * Stays null until onStart runs, and updateGAEvent sends nothing while it is null.
	 */
	private Tracker tracker = null;
	/**
	 * Initialize Application Context
	 */
	private void initialize() {
		context = getActivity();
	}
	
	/**
	 * Initialize Application Data Base
	 */
	private void initDataBase() {
		mDatabase = new CPersistData(context);
	}

	private void setPageTitle() {
		// The title is the third entry, index 2, of the navigation drawer title array.
		mTvPageTitle.setText(getResources().getStringArray(R.array.navigation_drawer_menu_title_items)[2]);
	}

	/**
	 * The instance of the Fragment and it is the Entry point of
	 * CPreferedDoctorsListViewFragment Screen
	 */
	public static Fragment newInstance(Context c) {
		// The Context argument is not used; context is taken from getActivity in onCreate instead.
		return new CPreferedDoctorsListViewFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.fragment_preferred_doctos_recyclerview_layout, container, false);

		mRecyclerView = (RecyclerView) layout.findViewById(R.id.preferred_doctos_recyclerview_item);
		mTvPageTitle = (TextView) layout.findViewById(R.id.tVPageTitle);

		// The font size is 4 above Utility.APP_FONT_SIZE; this works because onCreate has already
		// set context before onCreateView runs.
		AssetsObject.regular(context, mTvPageTitle, Utility.APP_FONT_SIZE+4);
		// The rows must be loaded before the adapter is built, because the adapter receives the
		// array as it is at construction.
		getAppointmentData();
		SetRecyclerViewAdapter();	

		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);

		setPageTitle();

		return layout;
	}
	
	/**
	 * Builds a fresh adapter around the current mListItemsJSONArray, so calling it after reloading
	 * the array is how the list shows changed rows.
	 */
	void SetRecyclerViewAdapter()
	{	
		mAdapter = new PreferredDoctorsRecyclerViewAdapter(context, mListItemsJSONArray);
		registerForContextMenu(mRecyclerView);			
		mRecyclerView.setAdapter(mAdapter);
	}
	
	private void getAppointmentData() {
		// The preferred appointments are gathered into a new JSONArray, and that result is passed
		// to getAllSuggestedNearByDoctors, whose output becomes the list.
		mListItemsJSONArray = mDatabase.getAllSuggestedNearByDoctors(mDatabase.getAllUsersPreferredAppointments(new JSONArray()));
	}
	
	/**
	 * Runs the same two-step query as getAppointmentData but returns the array without storing it.
	 */
	private JSONArray getData() {
		return mDatabase.getAllSuggestedNearByDoctors(mDatabase.getAllUsersPreferredAppointments(new JSONArray()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
		initDataBase();
	}
	
	void StartAnalytics()
	{
		// Get tracker.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
		tracker = analytics.newTracker(context.getResources().getString(R.string.ga_trackingId));
		// Set screen name.
		tracker.setScreenName("DA Lite :" + getResources().getString(R.string.application_language) + " : Prefered Doctors");
		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Pairs with reportActivityStop in StopAnalytics, which onStop calls.
		GoogleAnalytics.getInstance(context).reportActivityStart(getActivity());
	}
	
	void StopAnalytics()
	{
		GoogleAnalytics.getInstance(context).reportActivityStop(getActivity());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		StartAnalytics();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// An id of -1 is skipped; any other id is used later as a row index.
		if(item.getItemId() != -1)
		{				
			// The action is picked by comparing the item's title text, ignoring case, with the
			// localized menu strings, so the titles set on the menu must match these resources.
			if(item.toString().equalsIgnoreCase(context.getResources().getString(R.string.menu_create_new)))
			{	
				new CreateNewAppointmentAsyncTask().execute(item);
				// Auto Track Event for Google Analytics 
				updateGAEvent("DA Lite :" + getResources().getString(R.string.application_language) + " : Preferred Create New Appointment");
			}
			else if(item.toString().equalsIgnoreCase(context.getResources().getString(R.string.menu_delete)))
			{
				// Deleting is allowed only in the paid build; otherwise
				// Utility.FeaturesNotPossible is shown and nothing is deleted.
				if(Utility.isPaidApplication(context))
				{
					new DeleteAppointmentAsyncTask().execute(item);
					// Auto Track Event for Google Analytics 
					updateGAEvent("DA Lite :" + getResources().getString(R.string.application_language) + " : Preferred Delete");
				}
				else
					Utility.FeaturesNotPossible(context);
			}
		}
		return super.onContextItemSelected(item);
	}

	
	private void updateGAEvent(String strAction)
	{
		// Auto Track Event for Google Analytics 
		if(tracker != null)
		{
			// The event category is the application's label.
			String strCategory = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			tracker.send(new HitBuilders.EventBuilder()
			.setCategory(strCategory)
			.setAction(strAction)
			.build());
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		StopAnalytics();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class CreateNewAppointmentAsyncTask extends AsyncTask<MenuItem, Void, Bundle>
	{	
		MenuItem item = null;
		int position = -1;
		
		@Override
		protected Bundle doInBackground(MenuItem... menuItem) {
			item = menuItem[0];
			try {
			
				// The item id is the row position; for example, id 2 reads the third row. A
				// missing required key throws JSONException, the task returns null, and
				// onPostExecute then does nothing.
				JSONObject createNewJSONObject = mListItemsJSONArray.getJSONObject(item.getItemId());
				Bundle bundle = new Bundle();
				bundle.putString("type", context.getResources().getString(R.string.menu_create_new));
				bundle.putString("config_row_id", createNewJSONObject.getString("config_row_id"));
				bundle.putString("category", createNewJSONObject.getString("doctors_or_establishment_category"));
				bundle.putString("name", createNewJSONObject.getString("doctors_name"));
				bundle.putString("address", createNewJSONObject.getString("hospital_address"));
				if(createNewJSONObject.has("appointment_details"))
					bundle.putString("details", createNewJSONObject.getString("appointment_details")); 
				if(createNewJSONObject.has("doctors_phone"))
					bundle.putString("phone", createNewJSONObject.getString("doctors_phone")); 
				if(createNewJSONObject.has("doctors_email"))
					bundle.putString("email", createNewJSONObject.getString("doctors_email")); 
				// place_id is always put in the bundle, and it is null when the row has none.
				if(createNewJSONObject.has("place_id"))
					bundle.putString("place_id", createNewJSONObject.getString("place_id")); 
				else
					bundle.putString("place_id", null);
				
				return bundle;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Bundle params) {
			if(params != null)
				Utility.CreateNewFragmentTransaction(context, context.getResources().getString(R.string.menu_create_new), params);
		}
	}
	
	class DeleteAppointmentAsyncTask extends AsyncTask<MenuItem, Void, Boolean>
	{	
		MenuItem item = null;
		int position = -1;
		
		@Override
		protected Boolean doInBackground(MenuItem... params) {
			item = params[0];
			try {
			
				position = item.getItemId();
				// The selected row's config_row_id identifies the record that
				// DeletePreferredDoctors removes.
				String delete_index_row_id = mListItemsJSONArray.getJSONObject(item.getItemId()).getString("config_row_id");
				
				boolean status = mDatabase.DeletePreferredDoctors(delete_index_row_id);
				
				if(status)
				{
					// Reloads the list in the background after a successful delete, so
					// onPostExecute can rebind it on the UI thread.
					getAppointmentData();
					return status;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean status) {
			if(status)
			{
				// Attaches a new adapter built from the reloaded array, so positions match the
				// remaining rows.
				SetRecyclerViewAdapter();
				mAdapter.notifyDataSetChanged();
			}
		}
		
	}
}
