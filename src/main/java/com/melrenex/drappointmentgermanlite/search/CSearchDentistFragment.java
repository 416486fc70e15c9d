/*
 * Shows a Google map centred on the user's stored suburb and asks the Places web service for
 * nearby places of one category. A tap on a marker opens a dialog that starts creating a new entry
 * filled with that place's details. onActivityCreated attaches the child SupportMapFragment and
 * requests the map; onMapReady stores and configures it, and both onMapReady and onResume call
 * displayData. displayData reads the profile location and, once the map exists, starts the search
 * through GooglePlacesReadTask. The list returned through placesListcallbackCall is kept so marker
 * taps can look up their place, and without Play Services the appointments list replaces this
 * screen.
 */
package com.melrenex.drappointmentgermanlite.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melrenex.drappointmentgermanlite.CAppointmentsListViewFragment;
import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.GooglePlacesReadTask;
import com.melrenex.drappointmentgermanlite.utils.Utility;
import com.melrenex.materialdesignlibs.vendors.material.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class  CSearchDentistFragment extends Fragment implements GooglePlacesReadTask.LOPCallback, OnMapReadyCallback {
	
	/**
	 * Request code passed with the Play Services error dialog.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private GoogleMap googleMap = null;
	private SupportMapFragment mapFragment = null;
	private CPersistData mDatabase = null;

	Context context;
	private TextView tvSearchTitle = null;
	
	/**
	 * Start at Utility's default coordinates. ViewSearchItemsInLocationMap treats these values as
	 * meaning no home location is known.
	 */
	double mLatitude = Utility.DEFAULT_LATITUDE;
	double mLongitude = Utility.DEFAULT_LONGITUDE;
	String mCategory = null;
	
	private AlertDialog mDialog = null;	
	/**
	 * Set by the places callback. It stays null until results arrive, and until then every marker
	 * lookup returns null.
	 */
	private List<HashMap<String, String>> placesList = null;	
	
	private void init(View rootView) {	
		context = getActivity();
		mDatabase = new CPersistData(context);		
		// The category is the third entry of the search menu array. It serves as the page title,
		// the places search type, the dialog icon key and the category passed on.
		mCategory = context.getResources().getStringArray(R.array.navigation_drawer_menu_search_items)[2];
		
		tvSearchTitle = (TextView) rootView.findViewById(R.id.tVPageTitle);				
		tvSearchTitle.setText(mCategory);
		// The title is drawn four points larger than the app's base font size.
		AssetsObject.regular(context, tvSearchTitle, (Utility.APP_FONT_SIZE + 4));			
	}
	
	public static Fragment newInstance(Context context) {
		return new CSearchDentistFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate( R.layout.fragment_search_dentist, container, false);        
        super.onCreate(savedInstanceState);
        init(rootView);
        
        return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		// An existing child map fragment, for example after the fragment is recreated, is reused
		// rather than added a second time; getMapAsync then calls onMapReady.
		mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.googleMap);
		if (mapFragment == null || !mapFragment.isAdded()) {
			mapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.googleMap, mapFragment).commit();
		}		
		mapFragment.getMapAsync(this);	
	}
	
	/**
	 * Sends one screen view on each start, named with the app language, and reports the activity
	 * start. StopAnalytics in onStop reports the matching stop.
	 */
	void StartAnalytics() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
		Tracker tracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId)); // Send a screen view.
		tracker.setScreenName("DA Lite :"+getResources().getString(R.string.application_language)+" : Search Dentist");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		GoogleAnalytics.getInstance(context).reportActivityStart(getActivity());
	}

	void StopAnalytics() {
		GoogleAnalytics.getInstance(context).reportActivityStop(getActivity());	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		StartAnalytics();				
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true); 
        displayData();
	}
	
	/**
	 * Runs from both onMapReady and onResume. Before the map is ready, only the home location is
	 * read. After onPause has cleared the map, a resume searches again and sets the listeners
	 * again.
	 */
	private void displayData() {
		if(isGooglePlayServicesAvailable())
		{
			getHomeLocation();
			if (googleMap != null) {
				ViewSearchItemsInLocationMap();
			}
		}
		else
		{
			// Without Play Services, the map screen is swapped for the appointments list in
			// content_frame, with a fade.
			FragmentTransaction ftx = getActivity().getSupportFragmentManager().beginTransaction();
			ftx.setCustomAnimations(R.anim.abc_fade_in,R.anim.abc_fade_out);
			ftx.replace(R.id.content_frame, new CAppointmentsListViewFragment());
			ftx.commit();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		displayData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

		
	/**
	 * The defaults are replaced only when a profile exists and both stored strings are non-empty;
	 * the strings are then parsed as doubles.
	 */
	private void getHomeLocation() {		
		Bundle params = mDatabase.ReadProfile();
		if(params != null) {
			if(params.getString("user_suburb_latitude").length() > 0 && params.getString("user_suburb_longitude").length() > 0) {
				mLatitude = Double.parseDouble(params.getString("user_suburb_latitude"));
				mLongitude = Double.parseDouble(params.getString("user_suburb_longitude"));
			}
		}
	}
	
	private void ViewSearchItemsInLocationMap() {		
		googleMap.setMyLocationEnabled(true);		
		
		// Only a home location that differs from the defaults in both coordinates starts the
		// places search and moves the camera, at zoom 12. Otherwise the map keeps its own view and
		// only the listeners are set.
		if(mLatitude != Utility.DEFAULT_LATITUDE && mLongitude != Utility.DEFAULT_LONGITUDE) {
			GetPlacesMapView();			
			LatLng latlng = new LatLng(mLatitude, mLongitude);
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));  		
		}
		
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {						
			@Override
			public boolean onMarkerClick(Marker marker) {
								
				// Marker positions are matched to places by exact double equality. If nothing
				// matches or no results have arrived, the Bundle has null values or is null
				// itself, and the tap is left to the map.
				Bundle params = getSelectedLocationDetails(marker.getPosition().latitude, marker.getPosition().longitude);
				if( params == null || params.getString("place_name") == null ) {
					return false;
				}
				// Final so the dialog button can pass it on; phone and email start out empty.
				final Bundle paramsIn = new Bundle();
				paramsIn.putString("type", getResources().getString(R.string.menu_create_new));
				paramsIn.putString("category", mCategory);
				paramsIn.putString("name", params.getString("place_name" ));
				paramsIn.putString("address", params.getString("vicinity"));					
				paramsIn.putString("latitude", params.getString("latitude"));
				paramsIn.putString("longitude", params.getString("longitude"));	
				paramsIn.putString("markersId", marker.getId());
				paramsIn.putString("rotation", Float.toString(marker.getRotation()));
				paramsIn.putString("phone", "");
				paramsIn.putString("email","");
				paramsIn.putString("place_id", params.getString("place_id"));
				paramsIn.putString("rating", params.getString("rating"));
								
				AlertDialog.Builder builderDialog = new AlertDialog.Builder(context);
				// With setCancelable(false), back presses do not close the dialog; only its two
				// buttons do.
				builderDialog.setTitle(params.getString("place_name").toUpperCase())
				.setMessage(params.getString("vicinity")).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.create_new),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Utility.CreateNewFragmentTransaction(context, getResources().getString(R.string.menu_create_new), paramsIn);								
					}
				})
				.setNegativeButton(getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {							
						dialog.cancel();
					}});
				builderDialog.create();
				builderDialog.setIcon(Utility.getDrawableCategoryIcon(context, mCategory));				
				// Kept so onPause can cancel a dialog that is still open.
				mDialog = builderDialog.show();
				// Returning false lets the map also run its default marker behaviour.
				return false;
			}
		});

		googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
			}
		});

		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {			
					
			}
		});
	}
	
	private void GetPlacesMapView() {
		// Builds the query from the resource prefix. Coordinates 52.52 and 13.405 give
		// "location=52.52,13.405", because Double.toString always uses a dot whatever the locale.
		// The category is lowercased for the types parameter.
		StringBuilder googlePlacesUrl = new StringBuilder(getResources().getString(R.string.search_map_url));
		googlePlacesUrl.append("location=" + mLatitude + "," + mLongitude);
		googlePlacesUrl.append("&radius=" + getResources().getString(R.string.proximity_radius));
		googlePlacesUrl.append("&types="+ mCategory.toLowerCase());
		googlePlacesUrl.append("&sensor=true");
		googlePlacesUrl.append("&key=" + getResources().getString(R.string.google_api_key));

		// Passing this registers the fragment as the callback. The map, URL, context and category
		// go to execute as one array, in that order.
		GooglePlacesReadTask googlePlacesReadTask = new GooglePlacesReadTask(this);
		Object[] toPass = new Object[4];
		toPass[0] = googleMap; // map
		toPass[1] = googlePlacesUrl.toString(); // url
		toPass[2] = context; // context
		toPass[3] = mCategory; // category 
		googlePlacesReadTask.execute(toPass);		
	}
	
	@Override
	public void placesListcallbackCall(List<HashMap<String, String>> pPlacesList) {
		// Each completed search replaces the previous list.
		placesList = pPlacesList;
	}
	
	/**
	 * Returns null when no results have arrived. Returns an empty Bundle when no place has exactly
	 * this latitude and longitude. Otherwise returns the fields of the first matching place.
	 */
	public Bundle getSelectedLocationDetails(double lat, double lng) {
		
		Bundle params = null;
		if(this.placesList != null) {
			params = new Bundle();
			for (HashMap<String, String> place : this.placesList) {
				if( lat == Double.parseDouble(place.get("lat")) && lng == Double.parseDouble(place.get("lng")) ) {
					params.putString("place_id", place.get("place_id"));
					params.putString("latitude", place.get("lat"));
					params.putString("longitude", place.get("lng"));
					params.putString("vicinity", place.get("vicinity"));
					params.putString("rating", place.get("rating"));
					params.putString("place_name", place.get("place_name"));					
					break;
				}
			}
		}
		return params;
	}
	
	private boolean isGooglePlayServicesAvailable() {
		// Get the Google API status in the device
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
		// Show dialog if error occured
		if (result != ConnectionResult.SUCCESS) {
			// Any status other than SUCCESS returns false; the error dialog is shown only when the
			// user can resolve the problem.
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(getActivity(), result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}	

	
	@Override
	public void onPause() {
		super.onPause();		
		// Clearing removes the map's markers and drawings, and any open dialog is cancelled so it
		// does not stay up past the pause.
		if(googleMap != null) {
			googleMap.clear();
		}
		if(mDialog != null) {
			mDialog.cancel();
			mDialog.closeOptionsMenu();
		}	
			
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

}
