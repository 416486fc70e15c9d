/*
 * Fetches a Places response on a background thread, then on the UI thread either passes the map
 * and the raw JSON to PlacesDisplayTask or shows a toast naming the category. Arguments must be
 * given in the order map, URL, context, category. When PlacesDisplayTask calls back with the
 * parsed list, the list is forwarded to the LOPCallback on a new thread, not the UI thread.
 * Receivers that touch views therefore have to switch threads themselves.
 */
package com.melrenex.drappointmentgermanlite.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.melrenex.drappointmentgermanlite.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlacesReadTask extends AsyncTask<Object, Integer, String> implements PlacesDisplayTask.PlacesCallback {

	Context context = null;
	String googlePlacesData = null;
	GoogleMap googleMap = null;
	String mCategory = null;
	
	public GooglePlacesReadTask(LOPCallback CallBack) {
        listOfPlacesCallBaclInterface = CallBack;
    }

	public interface LOPCallback {
		void placesListcallbackCall(List<HashMap<String, String>> placesList);
	}
	
	public LOPCallback listOfPlacesCallBaclInterface;
	
	/**
	 * Any cast or read error is swallowed, which leaves the result null so onPostExecute returns
	 * quietly.
	 */
	protected String doInBackground(Object... inputObj) {
		try {
			googleMap = (GoogleMap) inputObj[0];
			String googlePlacesUrl = (String) inputObj[1];
			context = (Context) inputObj[2];
			mCategory = (String) inputObj[3];
			Http http = new Http();
			googlePlacesData = http.read(googlePlacesUrl);
		} catch (Exception e) {
		}
		return googlePlacesData;
	}

	@Override
	protected void onPostExecute(String result) {
		JSONObject jsonObject;
		try {
			// A null result (the server could not be reached) shows nothing.
			if(result == null){
				return;
			}
			jsonObject = new JSONObject(result);
			// Any status other than OK shows the toast, with mCategory formatted into the message.
			if(jsonObject.getString("status").equalsIgnoreCase("OK")){
				PlacesDisplayTask placesDisplayTask = new PlacesDisplayTask(GooglePlacesReadTask.this);
				Object[] toPass = new Object[2];
				toPass[0] = googleMap;
				toPass[1] = result;
				placesDisplayTask.execute(toPass);
			}else{
				String message = String.format(context.getResources().getString(R.string.no_location_based_items_found), mCategory);
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}

	@Override
	public void placesListcallbackCall(final List<HashMap<String, String>> placesList) {
		// A fresh thread is started for every callback, so the listener runs off the UI thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if(listOfPlacesCallBaclInterface != null){
					listOfPlacesCallBaclInterface.placesListcallbackCall(placesList);
				}
			}
		});t.start();
	}

}
