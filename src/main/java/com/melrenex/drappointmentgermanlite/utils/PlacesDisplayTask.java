package com.melrenex.drappointmentgermanlite.utils;

import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses Places JSON off the main thread, then on the main thread puts one marker per place on
 * the map and hands the places to PlacesCallback. Expects {GoogleMap, places JSON String}.
 */
public class PlacesDisplayTask extends AsyncTask<Object, Integer, List<HashMap<String, String>>> {

	public interface PlacesCallback {
		void placesListcallbackCall(List<HashMap<String, String>> placesList);
	}

	GoogleMap googleMap = null;
	PlacesCallback placesCallback;

	public PlacesDisplayTask(PlacesCallback callBack) {
		placesCallback = callBack;
	}

	/**
	 * Each place becomes a map with place_name, vicinity, lat, lng, place_id and rating ("N/A" when
	 * the place has none). A place without a name or location is left out.
	 */
	@Override
	protected List<HashMap<String, String>> doInBackground(Object... inputObj) {
		List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
		try {
			googleMap = (GoogleMap) inputObj[0];
			JSONArray results = new JSONObject((String) inputObj[1]).getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				try {
					JSONObject place = results.getJSONObject(i);
					JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
					HashMap<String, String> placeMap = new HashMap<String, String>();
					placeMap.put("place_name", place.getString("name"));
					placeMap.put("vicinity", place.optString("vicinity", "N/A"));
					placeMap.put("lat", location.getString("lat"));
					placeMap.put("lng", location.getString("lng"));
					placeMap.put("place_id", place.optString("place_id", "N/A"));
					placeMap.put("rating", place.optString("rating", "N/A"));
					placesList.add(placeMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return placesList;
	}

	@Override
	protected void onPostExecute(List<HashMap<String, String>> placesList) {
		// The marker sits at the LatLng parsed from the same strings the list holds, so the screens
		// can find a tapped marker's place by exact comparison.
		for (HashMap<String, String> place : placesList) {
			LatLng latLng = new LatLng(Double.parseDouble(place.get("lat")), Double.parseDouble(place.get("lng")));
			googleMap.addMarker(new MarkerOptions().position(latLng).title(place.get("place_name")).snippet(place.get("vicinity")));
		}
		placesCallback.placesListcallbackCall(placesList);
	}
}
