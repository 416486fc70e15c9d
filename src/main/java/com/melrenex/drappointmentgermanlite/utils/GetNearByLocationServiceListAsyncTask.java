/*
 * Refreshes the stored nearby-place suggestions in the background, then records a road distance
 * for each one. doInBackground reads the saved profile from CPersistData. For each configured
 * search item it builds a Places text-search URL with getLocationURL, fetches it with Http and
 * stores every OK result set. A second pass re-reads the profile and loads all stored suggestions,
 * then asks getDistanceOnRoad for each route length and writes it back. Nothing is returned or
 * posted to the UI thread; the results live only in the store.
 */
package com.melrenex.drappointmentgermanlite.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.melrenex.drappointmentgermanlite.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearByLocationServiceListAsyncTask extends AsyncTask<Context,Integer,Void> {
	
	private String TAG = "GetNearByLocationServiceListAsyncTask";
	/**
	 * Set in doInBackground and read later by getDistanceOnRoad, so that method works only after
	 * doInBackground has started.
	 */
	private Context context = null;
	private CPersistData mDatabase = null;
	
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Context...params) {
		// Callers must pass the context as the first argument; an empty argument list throws here.
		context = params[0];
		mDatabase = new CPersistData(context);
		
		// The delete call runs at most once, just before the first OK result set is stored. If no
		// search returns OK, nothing is deleted and the earlier suggestions remain.
		boolean deleteOnceFlag = true;
		if(mDatabase != null){
			Bundle inputParams = mDatabase.ReadProfile();
			if(inputParams != null){
				
				// The suburb name is used in the query only when the coordinates below are missing
				// or empty.
				String strSearchNearByLocationName = inputParams.getString("profile_suburb");
				String latitude = inputParams.getString("user_suburb_latitude");
				String longitude = inputParams.getString("user_suburb_longitude");
				
				// One search request is made for each entry of this string-array resource, in
				// array order.
				String[] searchItemArray = context.getResources().getStringArray(R.array.navigation_drawer_menu_search_items);
				
				for (String searchItem : searchItemArray) {
					String googlePlacesUrl = null;
					// With coordinates the search is location-based; without them (null, or "" as
					// registration stores them) the suburb name goes into the query text instead.
					if(latitude != null && longitude != null && latitude.length() > 0 && longitude.length() > 0){
						googlePlacesUrl = getLocationURL(context, searchItem,strSearchNearByLocationName,latitude,longitude).toString();	
					} else {
						googlePlacesUrl = getLocationURL(context, searchItem,strSearchNearByLocationName,null,null).toString();
					}
					
					if(googlePlacesUrl != null){
						Http http = new Http();
						try {
							// A read failure is caught for this item only, so the remaining search
							// items are still tried.
							String googlePlacesData = http.read(googlePlacesUrl);
							// A response without a brace cannot be a JSON object, so it is skipped
							// before parsing.
							if(googlePlacesData != null && googlePlacesData.contains("{")){
								
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(googlePlacesData);
									try {
										// A missing status field throws JSONException, which is
										// caught and skips this item.
										if(jsonObject.getString("status").equalsIgnoreCase("OK")){
											JSONArray resultsJSONArray = new JSONArray(jsonObject.getString("results"));
											if(mDatabase != null){
												// Clear the previous suggestions only before storing the first new result set
												if(deleteOnceFlag){
													mDatabase.DeleteSuggestedNearByDoctors(null);
													deleteOnceFlag = false;
												}
												// Each stored result set is tagged with the search
												// item that produced it.
												mDatabase.setSuggestedNearByDoctors(resultsJSONArray, searchItem);
											}
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				// The profile is read again after the searches, and this pass has a stricter
				// coordinate check than the search phase.
				Bundle paramsSuburbDetails = mDatabase.ReadProfile();
				

				// Both values need more than three characters. For example, "0.5" (length 3) skips
				// the whole distance pass, while "52.5" passes.
				if(paramsSuburbDetails.getString("user_suburb_latitude") != null && paramsSuburbDetails.getString("user_suburb_longitude") != null
						&& paramsSuburbDetails.getString("user_suburb_latitude").length() > 3 && paramsSuburbDetails.getString("user_suburb_longitude").length() > 3) {	
					
					double userSuburbLatitude = Double.parseDouble(paramsSuburbDetails.getString("user_suburb_latitude"));
					double userSuburbLongitude = Double.parseDouble(paramsSuburbDetails.getString("user_suburb_longitude"));
					
					// This pass covers every stored suggestion, including older ones kept when no
					// search returned OK.
					JSONArray jsonArray = mDatabase.getAllSuggestedNearByDoctors(new JSONArray());
					
					for(int i=0 ; i< jsonArray.length(); i++){
						try {
							Bundle paramsDistance = new Bundle();
							
							// A row with missing or non-numeric coordinates or no config_row_id is
							// skipped by the catches below, and the loop continues.
							double destLatitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("location_latitude"));
							double destLongitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("location_longitude"));
							// One directions request is made per stored row, sent synchronously on
							// this background thread.
							String distance = getDistanceOnRoad(userSuburbLatitude,userSuburbLongitude, destLatitude,destLongitude);
							
							paramsDistance.putString("config_row_id", jsonArray.getJSONObject(i).getString("config_row_id"));
							paramsDistance.putString("distance", distance);
							
							// The row is matched by config_row_id. When the distance lookup
							// failed, the stored distance is "".
							mDatabase.updateSuggestedNearByDoctors(paramsDistance);
							
							try {
								// Spaces the directions requests 250 ms apart. For example, 20
								// rows take at least 5 seconds plus request time.
								Thread.sleep(250);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return null;
	}
	
	 
	/**
	 * Returns the road distance in kilometres without its unit, or "" when the request, parse or
	 * status fails.
	 */
	private String getDistanceOnRoad(double lat1, double lng1, double lat2,
	            double lang2) {
	        // Stays "" whenever the request, parse or status check fails, and is returned that
	        // way.
	        String distanceInKm ="";
	        // Origin coordinates are appended directly after the resource string, so that string
	        // must end ready for the origin value. Doubles print in plain form, e.g. 52.52,13.405.
	        String googleDistanceUrl = context.getResources().getString(R.string.location_direction_urll)+lat1+","+lng1+"&destination="+lat2+","+lang2+"&sensor=false&units=metric";

	        Http http = new Http();
	        try {
	            String googleDistanceData = http.read(googleDistanceUrl);
	            if(googleDistanceData != null && googleDistanceData.contains("{")){

	                JSONObject jsonObject;
	                try {
	                    jsonObject = new JSONObject(googleDistanceData);
	                    try {
	                        if(jsonObject.getString("status").equalsIgnoreCase("OK")){
	                            JSONArray routeJSONArray = new JSONArray(jsonObject.getString("routes"));
	                            // Only the first route's first leg is read. An empty routes or
	                            // legs array throws JSONException and leaves the result "".
	                            String distanceJson = new JSONArray(routeJSONArray.getJSONObject(0).get("legs").toString()).getJSONObject(0).get("distance").toString();
	                            // The text field is a readable form such as "12.3 km", which is
	                            // trimmed to its number below.
	                            distanceInKm = new JSONObject(distanceJson).get("text").toString();
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                } catch (JSONException e1) {
	                    e1.printStackTrace();
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	        // Keep only the numeric part, e.g. "12.3 km" -> "12.3"
	        if (distanceInKm.contains("km")){
	        	distanceInKm = distanceInKm.substring(0, distanceInKm.indexOf("km")).trim();
	        } else if (distanceInKm.endsWith(" m")){
	        	// Under a kilometre the text is in metres, e.g. "850 m" -> "0.85"
	        	distanceInKm = Double.toString(Double.parseDouble(distanceInKm.substring(0, distanceInKm.length() - 2).trim()) / 1000);
	        }
	        return distanceInKm;
	    }

	
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
	}
	
	/**
	 * The distance and suggestion results stay in the store only, so nothing is done on the UI
	 * thread.
	 */
	@Override 
	protected void onPostExecute(Void result) {
		
	}
	
	
	/**
	 * Builds the text-search URL; searchItem and place are URL-encoded into the query.
	 */
	private StringBuilder getLocationURL(Context context, String searchItem,String place,String latitude,String longitude) {
		// The base URL comes from a resource, and parameters are appended straight after it,
		// starting with query=.
		StringBuilder googleItemSearchUrl = new StringBuilder(context.getResources().getString(R.string.search_item_url));
		// Without coordinates the place goes into the query text. For example, item "dentist" and
		// place "Mitte" give query=dentist+in+Mitte.
		if(latitude != null && longitude != null){
			googleItemSearchUrl.append("query="+Uri.encode(searchItem));
			googleItemSearchUrl.append("&location="+latitude+","+longitude);
		} else {
			googleItemSearchUrl.append("query="+Uri.encode(searchItem)+"+in+"+Uri.encode(place));
		}
		
		// Radius and key are added in both branches.
		googleItemSearchUrl.append("&radius="+context.getResources().getString(R.string.proximity_radius));
		googleItemSearchUrl.append("&key="+context.getResources().getString(R.string.google_api_key));

		return googleItemSearchUrl;
	}
}
