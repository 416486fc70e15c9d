/*
 * Runs the map search screen for a second place category through the same lifecycle flow.
 * onCreateView reads the category and sets the title, and onActivityCreated attaches a map
 * fragment and waits for the map asynchronously. onMapReady and onResume both go through
 * displayData, which loads the saved suburb coordinates, centres the camera, starts a places
 * request and sets the marker listener. Places arrive through placesListcallbackCall into
 * placesList, where marker taps are looked up by exact position. onPause clears the map and any
 * dialog, and onStart and onStop wrap analytics reporting.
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

@SuppressWarnings("deprecation")
public class CSearchPharmacyFragment extends Fragment implements LOPCallback, OnMapReadyCallback {

	/**
	 * Null until onMapReady supplies the map, which is why displayData guards the drawing step
	 * with a null check.
	 */
	private GoogleMap googleMap = null;
	private SupportMapFragment mapFragment = null;
	private CPersistData mDatabase = null;
	/**
	 * Passed to the Play services error dialog as its request code; no result for it is handled in
	 * this class.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	Context context;
	private TextView tvSearchTitle = null;
	/**
	 * Kept at the defaults until getHomeLocation loads saved values; while either one still equals
	 * its default, no search is made.
	 */
	double mLatitude = Utility.DEFAULT_LATITUDE;
	double mLongitude = Utility.DEFAULT_LONGITUDE;
	/**
	 * The category label is reused as title text, as the places type, as the icon lookup key and
	 * as the category of a new appointment.
	 */
	String mCategory = null;
	/**
	 * Held so onPause can cancel a marker dialog left open.
	 */
	private AlertDialog mDialog = null;

	/**
	 * Latest places results, whose maps are read with the keys lat, lng, place_id, vicinity,
	 * rating and place_name; null until the task calls back.
	 */
	private List<HashMap<String, String>> placesList = null;

	/**
	 * Sets context, mDatabase and mCategory, which every later step relies on, so it must run
	 * first.
	 */
	private void init(View view) {
		context = getActivity();
		mDatabase = new CPersistData(context);
		// Entry 5 of the search menu array names this screen's category; the layout is shared with
		// the other search screens.
		mCategory = context.getResources().getStringArray(
				R.array.navigation_drawer_menu_search_items)[5];

		tvSearchTitle = (TextView) view.findViewById(R.id.tVPageTitle);
		tvSearchTitle.setText(mCategory);
		AssetsObject.regular(context, tvSearchTitle, Utility.APP_FONT_SIZE + 4);

	}

	public static Fragment newInstance(Context context) {
		return new CSearchPharmacyFragment();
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
		// The map fragment belongs to this fragment's child manager; a new one is put in the
		// googleMap container when none is found there or it is not added.
		FragmentManager fm = getChildFragmentManager();
		mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.googleMap);
		if (mapFragment == null || !mapFragment.isAdded()) {
			// Construct the SupportMapFragment
			mapFragment = SupportMapFragment.newInstance();
			// Use the child fragment manager
			fm.beginTransaction().replace(R.id.googleMap, mapFragment).commit();
		}

		// The map comes back through onMapReady; googleMap stays null in the meantime.
		mapFragment.getMapAsync(this);
	}

	// Start Google Analytics as user start using the application
	void StartAnalytics() {
		// Obtain the shared Tracker instance.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());

		Tracker tracker = analytics.newTracker(getResources().getString(
				R.string.ga_trackingId));
		// The screen name combines the language resource with the screen label, so language
		// versions report separate screen names.
		tracker.setScreenName("DA Lite :" + getResources().getString(R.string.application_language)
				+ " : Search Pharmacy");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Balanced by reportActivityStop in StopAnalytics, called from onStop.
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
		googleMap = map;
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(true);
		// Covers the case where onResume ran displayData before the map existed and skipped
		// drawing.
		displayData();
	}

	private void displayData() {
		// If Play services are unavailable, the appointments list replaces the screen instead of
		// an unusable map.
		if (isGooglePlayServicesAvailable()) {
			getHomeLocation();
			if (googleMap != null)
				ViewSearchItemsInLocationMap();

		} else {
			// Google Play Services are not available
			FragmentTransaction ftx = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ftx.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
			// Swaps the activity's content frame, which removes this fragment along with its map.
			ftx.replace(R.id.content_frame,
					new CAppointmentsListViewFragment());
			ftx.commit();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after each pause; since onPause clears the markers, this starts a new request to
		// redraw them.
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
		// Saved coordinates are applied only when the profile exists and both strings are
		// non-empty; otherwise the current values stay.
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
		// Requires both coordinates to differ from the defaults; if either matches, neither the
		// request nor the camera move runs, though the marker listener is still installed.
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

		// Marker taps are resolved to places by comparing positions in getSelectedLocationDetails.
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
				// Data for the new-appointment screen; phone and email are empty strings because
				// the places data read here has neither field.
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
				// Cancelable is off, so the dialog closes only through its buttons.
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
				// show() creates another dialog from the builder, so the icon set afterwards is
				// applied and mDialog refers to the visible dialog.
				builderDialog.create();
				builderDialog.setIcon(Utility.getDrawableCategoryIcon(context,
						mCategory));
				mDialog = builderDialog.show();
				// False is returned even after the dialog opens, leaving the map's default marker
				// handling (camera centring, info window) in place.
				return false;
			}
		});

		// Both map click listeners are empty; long and short taps outside markers have no effect.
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
		// For mLatitude 52.5 and mLongitude 13.4, "location=52.5,13.4" is appended directly to the
		// base URL resource with no separator in between.
		googlePlacesUrl.append("location=" + mLatitude + "," + mLongitude);
		googlePlacesUrl.append("&radius="
				+ getResources().getString(R.string.proximity_radius));
		// The places type is the lowercased category label, so the label's wording controls the
		// result set.
		googlePlacesUrl.append("&types=" + mCategory.toLowerCase());
		googlePlacesUrl.append("&sensor=true");
		googlePlacesUrl.append("&key="
				+ getResources().getString(R.string.google_api_key));

		GooglePlacesReadTask googlePlacesReadTask = new GooglePlacesReadTask(
				this);
		// Inputs reach the task as one untyped array, ordered as map, URL, context, category.
		Object[] toPass = { googleMap, googlePlacesUrl.toString(), context,
				mCategory };
		googlePlacesReadTask.execute(toPass);
	}

	@Override
	public void placesListcallbackCall(List<HashMap<String, String>> placesList) {
		// Overwrites the previous list; taps before the first callback find no match.
		this.placesList = placesList;
	}

	/**
	 * Function which retrieves place details based on latitude and longitude
	 * and returns it in a Bundle
	 */
	public Bundle getSelectedLocationDetails(double latitude, double longitude) {
		// Yields null before any list arrives, an empty Bundle if no place matches, or the first
		// matching place's fields.
		Bundle params = null;
		if (placesList != null) {
			params = new Bundle();
			for (HashMap<String, String> place : placesList) {
				// Exact double equality is used: a marker at 52.5200001 would not match a lat
				// string of "52.52".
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
			// The dialog is shown only for user-resolvable errors; false is returned either way,
			// so displayData falls back to the appointments list.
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
			// Removes all markers; a later onResume sends a fresh request to redraw them.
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
		// Closes the analytics reporting opened in onStart.
		StopAnalytics();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
