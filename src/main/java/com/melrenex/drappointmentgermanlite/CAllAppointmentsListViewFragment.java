/*
 * Shows every stored appointment from CPersistData in a RecyclerView and handles the long-press
 * context menu on each row. onCreate sets the shared context and database, then onCreateView loads
 * the rows into mListItemsJSONArray and binds an adapter over that array. A menu item's id is used
 * as the row index into that array for every action. Create-new and modify copy the row into a
 * Bundle on a background thread and open the editor through Utility, while delete removes the row
 * by config_row_id, reloads the array and rebinds the adapter. Analytics screen reporting starts
 * in onStart and stops in onStop.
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
import com.melrenex.drappointmentgermanlite.adapters.AllAppointmentsRecyclerViewAdapter;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.Utility;
import com.melrenex.materialdesignlibs.vendors.material.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAllAppointmentsListViewFragment extends Fragment
{
	/**
	 * Static, so every instance and the nested tasks share the last activity set in onCreate; it
	 * must be set before onCreateView, which lifecycle order ensures.
	 */
	private static Context context = null;

	private TextView mTvPageTitle = null;
	private RecyclerView mRecyclerView = null;
	
	private RecyclerView.Adapter mAdapter = null;
	private RecyclerView.LayoutManager mLayoutManager = null;
	
	private CPersistData mDatabase = null;
	/**
	 * Rows from the database; a context menu item's id is an index into this array, so it must
	 * match the adapter's positions.
	 */
	private JSONArray mListItemsJSONArray = null;
	
	/**
	 * Stays null until onStart runs StartAnalytics, and updateGAEvent sends nothing while it is
	 * null.
	 */
	private Tracker tracker = null;

	/**
	 * Must run before initDataBase, because CPersistData is built from this context.
	 */
	private void initialize() 
	{
		context = getActivity();
	}
	
	private void initDataBase()
	{
		mDatabase = new CPersistData(context);
	}

	private void setPageTitle()
	{
		// Takes the sixth entry (index 5) of the navigation drawer titles array.
		mTvPageTitle.setText(getResources().getStringArray(R.array.navigation_drawer_menu_title_items)[5]);
	}

	/**
	 * Returns a new fragment with no arguments; all setup happens in the lifecycle callbacks.
	 */
	public static Fragment newInstance(Context context) 
	{
		return new CAllAppointmentsListViewFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View layout = inflater.inflate(R.layout.fragment_appointments_recyclerview_layout, container, false);

		// The data is read before SetRecyclerViewAdapter because the adapter is built with the
		// array reference held at that moment.
		mRecyclerView = (RecyclerView)layout.findViewById(R.id.appointments_recyclerview_item);
		
		mTvPageTitle = (TextView)layout.findViewById(R.id.tVPageTitle);

		//Setting Font Style and Size for the page title
		AssetsObject.regular(context, mTvPageTitle, Utility.APP_FONT_SIZE+4);

		//Getting the Data from DataBase
		getAppointmentData();
		
		//Setting the Adapter
		SetRecyclerViewAdapter();

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		setPageTitle();
		
		return layout;
	}

	/**
	 * Builds a new adapter rather than reusing one, because getAppointmentData replaces the array
	 * object and an old adapter would still hold the previous array; it also registers the
	 * RecyclerView for the context menu again on each call.
	 */
	void SetRecyclerViewAdapter()
	{
		mAdapter = new AllAppointmentsRecyclerViewAdapter(context, mListItemsJSONArray);
		registerForContextMenu(mRecyclerView);
		mRecyclerView.setAdapter(mAdapter);
	}
	
	private void getAppointmentData()
	{
		// Replaces the field with a fresh array from the database; earlier references to the old
		// array do not see the new rows.
		mListItemsJSONArray = mDatabase.getAppointments(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Runs before onCreateView, so the context and mDatabase set below are ready when the view
		// loads data.
		super.onCreate(savedInstanceState);

		//Initializing the Context and Other Global Values to use 
		initialize();
		
		//Initializing the Data Base is Used
		initDataBase();
	}
	
	void StartAnalytics()
	{
		//Register to Analytics
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity()); 
		// Creating the tracker is what lets updateGAEvent send events from context menu actions.
		tracker = analytics.newTracker(context.getResources().getString(R.string.ga_trackingId));
		tracker.setScreenName("DA Lite :"+getResources().getString(R.string.application_language)+" : All Appointments");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Paired with reportActivityStop in StopAnalytics, called from onStop.
		GoogleAnalytics.getInstance(context).reportActivityStart(getActivity());
	}
	
	void StopAnalytics()
	{
		//UnRegister to Analytics
		GoogleAnalytics.getInstance(context).reportActivityStop(getActivity());
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();

		//Register to Analytics
		StartAnalytics();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// An id of -1 is ignored, and the action is chosen by comparing the item's title
		// case-insensitively with the localized menu strings, so the titles must equal those
		// resources.
		if(item.getItemId() != -1)
		{
			if(item.toString().equalsIgnoreCase(context.getResources().getString(R.string.menu_create_new)))
			{
				new CreateNewAppointmentAsyncTask().execute(item);
				updateGAEvent("DA Lite :"+getResources().getString(R.string.application_language)+" : All Aappointments Create New");	
			}
			else if(item.toString().equalsIgnoreCase(context.getResources().getString(R.string.menu_modify)))
			{
				// Modify and delete run only when Utility.isPaidApplication is true; otherwise
				// Utility.FeaturesNotPossible is called and nothing changes.
				if(Utility.isPaidApplication(context))
				{
					new ModifyAppointmentAsyncTask().execute(item);
					updateGAEvent("DA Lite :"+getResources().getString(R.string.application_language)+" : All Aappointments Modify");	
				}
				else
				{
					Utility.FeaturesNotPossible(context);
				}
			}
			else if(item.toString().equalsIgnoreCase(context.getResources().getString(R.string.menu_delete)))
			{
				if(Utility.isPaidApplication(context))
				{
					new DeleteAppointmentAsyncTask().execute(item);
					updateGAEvent("DA Lite :"+getResources().getString(R.string.application_language)+" : All Aappointments Delete");	
				}
				else
				{
					Utility.FeaturesNotPossible(context);
				}
			}
			else if(item.toString().equalsIgnoreCase(context.getResources().getString(R.string.menu_call)))
			{
				Bundle params = new Bundle();
				
				try 
				{
					// A row without "doctors_phone" throws, is logged, and leaves params empty.
					params.putString("phone",mListItemsJSONArray.getJSONObject(item.getItemId()).getString("doctors_phone"));
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + params.getString("phone"))));
				
				updateGAEvent("DA Lite :"+getResources().getString(R.string.application_language)+" : Appointments Call Doctor");	
			}
			else if(item.toString().equalsIgnoreCase(context.getResources().getString(R.string.menu_send_sms)))
			{
				Bundle params = new Bundle();
				
				try 
				{
					// Same row lookup as the call branch; if it fails, the bundle passed to
					// SendSMS holds only the message.
					params.putString("phone",mListItemsJSONArray.getJSONObject(item.getItemId()).getString("doctors_phone"));
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				params.putString("message", context.getResources().getString(R.string.general_regarding_my_appointment));
				Utility.SendSMS(context, params);
				updateGAEvent("DA Lite :"+getResources().getString(R.string.application_language)+" : All Appointments Send SMS");	
			}
			else if(item.toString().equalsIgnoreCase(context.getResources().getString(R.string.menu_send_email)))
			{
				Bundle params = new Bundle();
				
				try 
				{
					// Reads "doctors_email" from the selected row; on a JSONException the bundle
					// holds only the message.
					params.putString("email",mListItemsJSONArray.getJSONObject(item.getItemId()).getString("doctors_email"));
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				params.putString("message", context.getResources().getString(R.string.general_regarding_my_appointment));
				Utility.SendEmail(context, params);
				updateGAEvent("DA Lite :"+getResources().getString(R.string.application_language)+" : All Appointments Send Email");	
			}
		}
		// Every branch falls through to here, so the result is always the superclass's return
		// value.
		return super.onContextItemSelected(item);
	}
	
	private void updateGAEvent(String strAction)
	{
		if (tracker != null) 
		{
			// Uses the application's label from the package manager as the event category.
			String strCategory = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			
			tracker.send(new HitBuilders.EventBuilder()
			    .setCategory(strCategory)
			    .setAction(strAction)
			    .build());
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

		//UnRegister to Analytics
		StopAnalytics();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	/**
	 * Copies the selected row into a Bundle off the UI thread. The five required keys use
	 * getString, so a row missing any of them throws and the result is null. Phone, email and
	 * place_id are copied only when present, so a row with no doctors_email yields a bundle
	 * without "email".
	 */
	class CreateNewAppointmentAsyncTask extends AsyncTask<MenuItem, Void, Bundle>
	{
		MenuItem item = null;
		int position = -1;
		
		@Override
		protected Bundle doInBackground(MenuItem... menuItem) 
		{
			item = menuItem[0];
			Bundle bundle = null;
			try 
			{
				JSONObject createNewJSONObject = mListItemsJSONArray.getJSONObject(item.getItemId());
				
				bundle = new Bundle();
				// The "type" entry tells the editor which menu action opened it.
				bundle.putString("type", context.getResources().getString(R.string.menu_create_new));
				bundle.putString("config_row_id",createNewJSONObject.getString("config_row_id"));
				bundle.putString("category",createNewJSONObject.getString("doctors_or_establishment_category"));
				bundle.putString("name",createNewJSONObject.getString("doctors_name"));
				bundle.putString("address",createNewJSONObject.getString("hospital_address"));
				bundle.putString("details",createNewJSONObject.getString("appointment_details"));
				
				if(createNewJSONObject.has("doctors_phone"))
				{
					bundle.putString("phone",createNewJSONObject.getString("doctors_phone"));
				}
				
				if(createNewJSONObject.has("doctors_email"))
				{
					bundle.putString("email",createNewJSONObject.getString("doctors_email"));
				}
				
				if(createNewJSONObject.has("place_id"))
				{
					bundle.putString("place_id",createNewJSONObject.getString("place_id"));
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				bundle = null;
			}
			return bundle;
		}
		
		@Override
		protected void onPostExecute(Bundle params) 
		{
			// A null result means the row lookup failed, so no editor is opened.
			if(params != null)
			{
				//Opening the appointment editor with the collected details
				Utility.CreateNewFragmentTransaction(context, context.getResources().getString(R.string.menu_create_new), params);
			}
		}
	}

	/**
	 * Same copying as the create-new task, plus the appointment time, reminder time and voice
	 * reminder flag, all required, so a row lacking any of these gives a null bundle.
	 */
	class ModifyAppointmentAsyncTask extends AsyncTask<MenuItem, Void, Bundle>
	{
		MenuItem item = null;
		int position = -1;
		
		@Override
		protected Bundle doInBackground(MenuItem... menuItem) 
		{
			item = menuItem[0];
			Bundle bundle = null;
			
			try 
			{
				JSONObject modifyJSONObject = mListItemsJSONArray.getJSONObject(item.getItemId());
				
				bundle = new Bundle();
				// This "type" entry is the only thing that separates this path from create-new,
				// since onPostExecute passes the same create-new label to the transaction.
				bundle.putString("type", context.getResources().getString(R.string.menu_modify));
				bundle.putString("config_row_id",modifyJSONObject.getString("config_row_id"));
				bundle.putString("category",modifyJSONObject.getString("doctors_or_establishment_category"));
				bundle.putString("name",modifyJSONObject.getString("doctors_name"));
				bundle.putString("address",modifyJSONObject.getString("hospital_address"));
				bundle.putString("details",modifyJSONObject.getString("appointment_details"));
				bundle.putString("date_and_time_of_appointment_in_seconds",modifyJSONObject.getString("date_and_time_of_appointment_in_seconds"));
				bundle.putString("time_of_reminder_in_seconds",modifyJSONObject.getString("time_of_reminder_in_seconds"));
				bundle.putString("voice_reminder_flag",modifyJSONObject.getString("voice_reminder_flag"));
				
				if(modifyJSONObject.has("doctors_phone"))
				{
					bundle.putString("phone",modifyJSONObject.getString("doctors_phone"));
				}
				
				if(modifyJSONObject.has("doctors_email"))
				{
					bundle.putString("email",modifyJSONObject.getString("doctors_email"));
				}
				
				if(modifyJSONObject.has("place_id"))
				{
					bundle.putString("place_id",modifyJSONObject.getString("place_id"));
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				bundle = null;
			}
			
			return bundle;
		}
		
		@Override
		protected void onPostExecute(Bundle params) 
		{
			if(params != null)
			{
				//Opening the appointment editor with the collected details
				Utility.CreateNewFragmentTransaction(context, context.getResources().getString(R.string.menu_create_new), params);
			}
		}
	}

	/**
	 * Deletes the selected row in the background, then reloads the array on success; the adapter
	 * is rebuilt on the UI thread in onPostExecute.
	 */
	class DeleteAppointmentAsyncTask extends AsyncTask<MenuItem, Void, Boolean>
	{
		MenuItem item = null;
		int position = -1;
		
		@Override
		protected Boolean doInBackground(MenuItem... params) 
		{
			item = params[0];
			Boolean deleted = false;
			try 
			{
				position = item.getItemId();
				String delete_index_row_id = mListItemsJSONArray.getJSONObject(item.getItemId()).getString("config_row_id");
				
				// The row is removed by its "config_row_id" value, not by its position in the
				// list.
				boolean status = mDatabase.DeleteUserAppointments(delete_index_row_id);
				
				// A false status from the database leaves mListItemsJSONArray as it was, so the
				// list shows no change.
				if(status)
				{
					getAppointmentData();
					deleted = true;
				}
				else
				{
					deleted = false;
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				deleted = false;
			}
			return deleted;
		}
		
		@Override
		protected void onPostExecute(Boolean status) 
		{
			// Runs only after getAppointmentData replaced the array, so a new adapter is needed to
			// show the shorter list.
			if(status)
			{
				SetRecyclerViewAdapter();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
