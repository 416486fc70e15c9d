/*
 * Builds the map search screen for one place category by following the fragment lifecycle.
 * onCreateView sets the category and title, and onActivityCreated attaches a map fragment and
 * requests the map asynchronously. Both onMapReady and onResume then call displayData, which reads
 * the saved suburb coordinates, moves the camera, starts a places request and installs the marker
 * listener. The request's results come back through placesListcallbackCall into placesList, which
 * the marker listener searches by position. onPause clears the map and closes any open dialog, and
 * onStart and onStop bracket analytics reporting.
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
import com.melrenex.drappointmentgermanlite.utils.GooglePlacesReadTask.LOPCallback;
import com.melrenex.drappointmentgermanlite.utils.Utility;
import com.melrenex.materialdesignlibs.vendors.material.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Shows a map centred on the saved suburb, nearby places of one category, and a dialog per marker
 * to start a new appointment.
 */
@SuppressWarnings("deprecation")
public class CSearchHospitalFragment extends Fragment implements LOPCallback, OnMapReadyCallback {

	/**
	 * Set only in onMapReady, so it stays null until the asynchronous map arrives; displayData
	 * checks it before drawing.
	 */
	private GoogleMap googleMap = null;
	private SupportMapFragment mapFragment = null;
	private CPersistData mDatabase = null;
	/**
	 * Request code given to the Play services error dialog; nothing in this class reads a result
	 * for it.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	Context context;
	private TextView tvSearchTitle = null;
	/**
	 * The default coordinates mean "no saved location": the search and camera move run only after
	 * getHomeLocation has changed both values away from them.
	 */
	double mLatitude = Utility.DEFAULT_LATITUDE;
	double mLongitude = Utility.DEFAULT_LONGITUDE;
	/**
	 * Category label that serves as the page title, the lowercased places type in the request, the
	 * dialog icon key and the category stored with a new appointment.
	 */
	String mCategory = null;
	/**
	 * Kept so onPause can cancel a dialog that is still showing.
	 */
	private AlertDialog mDialog = null;

	/**
	 * Results of the last places request, read by getSelectedLocationDetails through the keys lat,
	 * lng, place_id, vicinity, rating and place_name; null until the first callback.
	 */
	private List<HashMap<String, String>> placesList = null;

	/**
	 * Must run before the other methods, because context, mDatabase and mCategory are assigned
	 * only here.
	 */
	private void init(View view) {
		context = getActivity();
		mDatabase = new CPersistData(context);
		// Entry 1 of the search menu array selects this screen's category, so reordering that
		// array changes what is searched.
		mCategory = context.getResources().getStringArray(
				R.array.navigation_drawer_menu_search_items)[1];

		tvSearchTitle = (TextView) view.findViewById(R.id.tVPageTitle);
		tvSearchTitle.setText(mCategory);
		AssetsObject.regular(context, tvSearchTitle, Utility.APP_FONT_SIZE + 4);

	}

	public static Fragment newInstance(Context context) {
		return new CSearchHospitalFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View layout = inflater.inflate(R.layout.fragment_search_dentist,
				container, false);
		init(layout);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map is kept in the child fragment manager; when no added map fragment sits in the
		// googleMap container, a new one replaces whatever is there.
		FragmentManager fm = getChildFragmentManager();
		mapFragment = (SupportMapFragment) fm
				.findFragmentById(R.id.googleMap);
		if (mapFragment == null || !mapFragment.isAdded()) {
			// Construct the SupportMapFragment
			mapFragment = SupportMapFragment.newInstance();
			// Use the child fragment manager
			fm.beginTransaction()
					.replace(R.id.googleMap, mapFragment)
					.commit();
		}

		// The map is delivered later to onMapReady.
		mapFragment.getMapAsync(this);
	}

	// Start Google Analytics as user start using the application
	void StartAnalytics() {
		// Obtain the shared Tracker instance.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());

		Tracker tracker = analytics.newTracker(getResources().getString(
				R.string.ga_trackingId));
		// The screen name joins the language resource with the screen label, so each language
		// version reports a distinct name.
		tracker.setScreenName("DA Lite :" + getResources().getString(R.string.application_language)
				+ " : Search Hospital");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Paired with reportActivityStop in StopAnalytics, which onStop calls.
		GoogleAnalytics.getInstance(context).reportActivityStart(getActivity());
	}

	// Stop Google Analytics if user quit using the application
	void StopAnalytics() {
		GoogleAnalytics.getInstance(context).reportActivityStop(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		StartAnalytics();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.googleMap = map;
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);
		// onResume may already have called displayData before the map was ready and skipped the
		// drawing; this call draws once the map exists.
		displayData();
	}

	private void displayData() {
		// Without Play services, the screen gives way to the appointments list instead of showing
		// an empty map.
		if (isGooglePlayServicesAvailable()) {
			getHomeLocation();
			if (googleMap != null)
				ViewSearchItemsInLocationMap();

		} else {
			// Google Play Services are not available
			FragmentTransaction ftx = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ftx.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
			// Replaces the activity's main content frame, so this fragment itself is removed.
			ftx.replace(R.id.content_frame,
					new CAppointmentsListViewFragment());
			ftx.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen; because onPause clears the map, this re-reads the
		// location and sends a fresh places request.
		displayData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Function which retrieves suburb latitude and longitude from database
	 * (based on user selected location)
	 */
	private void getHomeLocation() {
		// The coordinates keep their previous values when the profile is null or either string is
		// empty.
		Bundle params = mDatabase.ReadProfile();
		if (params != null) {
			if (params.getString("user_suburb_latitude").length() > 0
					&& params.getString("user_suburb_longitude").length() > 0) {
				mLatitude = Double.parseDouble(params
						.getString("user_suburb_latitude"));
				mLongitude = Double.parseDouble(params
						.getString("user_suburb_longitude"));
			}
		}
	}

	private void ViewSearchItemsInLocationMap() {
		googleMap.setMyLocationEnabled(true);
		// Both values must differ from the defaults; if the saved latitude happened to equal
		// DEFAULT_LATITUDE, no request would be sent and the camera would not move, but the
		// listeners below would still be set.
		if (mLatitude != Utility.DEFAULT_LATITUDE
				&& mLongitude != Utility.DEFAULT_LONGITUDE) {
			// Get Places
			GetPlacesMapView();

			// Create a LatLng object for the current location
			LatLng latLng = new LatLng(mLatitude, mLongitude);

			// Show the current location in Google Map
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

			// Zoom in the Google Map
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
		}

		// Markers are tied back to places by their position, through getSelectedLocationDetails,
		// not by marker id.
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Look up the place details for the marker's position.
				Bundle locationParams = getSelectedLocationDetails(marker
						.getPosition().latitude, marker.getPosition().longitude);
				// No place found for it (none arrived yet, or none at exactly this position):
				// the tap is left to the map.
				if (locationParams == null || locationParams.getString("place_name") == null) {
					return false;
				}
				// Fields for the new-appointment screen; phone and email start empty because the
				// places data read here carries neither.
				final Bundle params = new Bundle();
				params.putString("type",
						getResources().getString(R.string.menu_create_new));
				params.putString("category", mCategory);
				params.putString("name", locationParams.getString("place_name"));
				params.putString("address",
						locationParams.getString("vicinity"));
				params.putString("latitude",
						locationParams.getString("latitude"));
				params.putString("longitude",
						locationParams.getString("longitude"));
				params.putString("markersId", marker.getId());
				params.putString("rotation",
						Float.toString(marker.getRotation()));
				params.putString("phone", "");
				params.putString("email", "");
				params.putString("place_id",
						locationParams.getString("place_id"));
				params.putString("rating", locationParams.getString("rating"));

				AlertDialog.Builder builderDialog = new AlertDialog.Builder(
						context);
				// Not cancelable, so only the two buttons close the dialog.
				builderDialog
						.setTitle(
								locationParams.getString("place_name")
										.toUpperCase())
						.setMessage(locationParams.getString("vicinity"))
						.setCancelable(false)
						.setPositiveButton(
								getResources()
										.getString(R.string.create_new),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Utility.CreateNewFragmentTransaction(
												context,
												getResources()
														.getString(
																R.string.menu_create_new),
												params);
									}
								})
						.setNegativeButton(
								getResources()
										.getString(R.string.button_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				// show() builds a new dialog from the builder, so the icon set after this call
				// still appears, and mDialog holds the dialog actually shown.
				builderDialog.create();
				builderDialog.setIcon(Utility.getDrawableCategoryIcon(context,
						mCategory));
				mDialog = builderDialog.show();
				// Returning false after showing the dialog keeps the map's default marker
				// handling, which centres the camera and opens the info window.
				return false;
			}
		});

		// Both click listeners are empty, so taps on the map outside markers do nothing here.
		googleMap
				.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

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

	/**
	 * Function which get places based on current location and type, add the
	 * search item in the Google Map
	 */
	private void GetPlacesMapView() {
		StringBuilder googlePlacesUrl = new StringBuilder(getResources()
				.getString(R.string.search_map_url));
		// With mLatitude 52.5 and mLongitude 13.4, this appends "location=52.5,13.4" straight
		// after the base URL resource, with no separator added.
		googlePlacesUrl.append("location=" + mLatitude + "," + mLongitude);
		googlePlacesUrl.append("&radius="
				+ getResources().getString(R.string.proximity_radius));
		// The lowercased category label is used as the places type, so the label's wording decides
		// which places come back.
		googlePlacesUrl.append("&types=" + mCategory.toLowerCase());
		googlePlacesUrl.append("&sensor=true");
		googlePlacesUrl.append("&key="
				+ getResources().getString(R.string.google_api_key));

		GooglePlacesReadTask googlePlacesReadTask = new GooglePlacesReadTask(
				this);
		// The task receives its inputs as one untyped array in this order: map, URL, context,
		// category.
		Object[] toPass = { googleMap, googlePlacesUrl.toString(), context,
				mCategory };
		googlePlacesReadTask.execute(toPass);
	}

	@Override
	public void placesListcallbackCall(List<HashMap<String, String>> placesList) {
		// Replaces any earlier list; marker taps made before this runs find no place.
		this.placesList = placesList;
	}

	/**
	 * Function which retrieves place details based on latitude and longitude
	 * and returns it in a Bundle
	 */
	public Bundle getSelectedLocationDetails(double latitude, double longitude) {
		// Returns null when no list has arrived, an empty Bundle when no place sits at exactly
		// this position, or the fields of the first matching place.
		Bundle params = null;
		if (placesList != null) {
			params = new Bundle();
			for (HashMap<String, String> place : placesList) {
				// The comparison uses exact double equality, so a marker at 52.5200001 does not
				// match a place whose lat string is "52.52".
				if (latitude == Double.parseDouble(place.get("lat"))
						&& longitude == Double.parseDouble(place.get("lng"))) {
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

	/**
	 * Function to verify whether user device can support Google location Play
	 * Service
	 */
	private boolean isGooglePlayServicesAvailable() {
		// Get the instance of GoogleApiAvailability
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

		// Getting the error code based on device
		int result = googleAPI.isGooglePlayServicesAvailable(getActivity());

		// If Google Play services is not available, offer a resolution dialog
		// when the user can fix the error
		if (result != ConnectionResult.SUCCESS) {
			// The error dialog appears only for user-resolvable errors; in either case false is
			// returned, and displayData then switches to the appointments list.
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(getActivity(), result,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (googleMap != null) {
			// Removes all markers; they come back only when onResume sends a new request.
			googleMap.clear();
		}
		if (mDialog != null) {
			mDialog.cancel();
			mDialog.closeOptionsMenu();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the analytics reporting started in onStart.
		StopAnalytics();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
