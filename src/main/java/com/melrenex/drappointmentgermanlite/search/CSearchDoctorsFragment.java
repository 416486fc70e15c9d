/*
 * Shows a map of places in one search category around the home location saved in the user's
 * profile, and lets the user start a new entry from a tapped place. onActivityCreated attaches a
 * child SupportMapFragment and asks for the map. onMapReady and onResume both run displayData,
 * which checks Play services, reads the saved coordinates and, once the map exists, starts a
 * background places search and sets the marker handler. The search task hands its result back
 * through placesListcallbackCall into placesList, which the marker handler searches by exact
 * coordinates. Analytics tracking starts in onStart and stops in onStop.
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

public class CSearchDoctorsFragment extends Fragment
        implements GooglePlacesReadTask.LOPCallback, OnMapReadyCallback {

    /**
     * Request code passed to the Play services error dialog; in this class it is used only there.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Set in onMapReady and null until that asynchronous callback arrives, which is why
     * displayData checks it before drawing.
     */
    private GoogleMap googleMap = null;
    private SupportMapFragment mapFragment = null;
    private CPersistData mDatabase = null;

    private TextView tvSearchTitle = null;

    /**
     * These start at the Utility defaults. getHomeLocation overwrites them only when the profile
     * holds both coordinates, and a search runs only when both differ from these defaults.
     */
    double mLatitude = Utility.DEFAULT_LATITUDE;
    double mLongitude = Utility.DEFAULT_LONGITUDE;

    /**
     * Set from the first entry of the search-menu string array. It serves as the page title, the
     * lower-cased place type in the query, the category passed to the create screen and the key
     * for the dialog icon.
     */
    String mCategory = null;
    /**
     * Holds the last marker dialog shown, so onPause can cancel it.
     */
    private AlertDialog mDialog = null;
    Context context;

    /**
     * Null until the places task calls back; each callback replaces the whole list.
     */
    private List<HashMap<String, String>> placesList = null;

    /*
     * Sets up the helper objects and the page title
     */
    private void init(View v) {
        context = getActivity();
        // init helper class
        mDatabase = new CPersistData(context);
        mCategory = context.getResources().getStringArray(R.array.navigation_drawer_menu_search_items)[0];
        tvSearchTitle = (TextView) v.findViewById(R.id.tVPageTitle);
        tvSearchTitle.setText(mCategory);
        AssetsObject.regular(context, tvSearchTitle, Utility.APP_FONT_SIZE + 4);
    }

    /**
     * Returns a new fragment with no argument Bundle; all setup happens in the lifecycle
     * callbacks.
     */
    public static Fragment newInstance(Context context) {
        return new CSearchDoctorsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_search_dentist,
                container, false);
        init(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map lives in a child fragment in the R.id.googleMap container. A map fragment
        // already found there is reused, so recreating this fragment's view does not stack a
        // second map.
        FragmentManager fm = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.googleMap);
        if (mapFragment == null || !mapFragment.isAdded()) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.googleMap, mapFragment).commit();
        }
        // The map arrives later in onMapReady; until then displayData only reads the home
        // location.
        mapFragment.getMapAsync(this);
    }

    /**
     * Builds a new tracker on every onStart and sends one screen view named "DA Lite :" plus the
     * language string plus " : Search Doctors". reportActivityStart is balanced by StopAnalytics
     * in onStop.
     */
    void StartAnalytics() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
        Tracker tracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));
        tracker.setScreenName("DA Lite :" + getResources().getString(R.string.application_language) + " : Search Doctors");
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
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        displayData();
    }

    /**
     * Runs from both onMapReady and onResume, so the order of those callbacks decides which call
     * draws. Any call made while googleMap is set starts a search, so when both see the map, the
     * search is issued twice.
     */
    private void displayData() {
        if (isGooglePlayServicesAvailable()) {
            getHomeLocation();
            if (googleMap != null) {
                ViewSearchItemsInLocationMap();
            }
        } else {
            // Without Play services fall back to the appointments list
            FragmentTransaction ftx = getActivity().getSupportFragmentManager().beginTransaction();
            ftx.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
            ftx.replace(R.id.content_frame, new CAppointmentsListViewFragment());
            ftx.commit();
        }
    }

    /**
     * Re-runs the display after onPause cleared the map, so places are fetched again each time the
     * fragment returns to the foreground.
     */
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
     * Both coordinate strings must be non-empty. For example, latitude "48.1" with longitude ""
     * keeps the defaults for both. A non-numeric value makes parseDouble throw
     * NumberFormatException.
     */
    private void getHomeLocation() {
        Bundle profile = mDatabase.ReadProfile();
        if (profile != null) {
            if (profile.getString("user_suburb_latitude").length() > 0 &&
                    profile.getString("user_suburb_longitude").length() > 0) {
                mLatitude = Double.parseDouble(profile.getString("user_suburb_latitude"));
                mLongitude = Double.parseDouble(profile.getString("user_suburb_longitude"));
            }
        }
    }

    /*
     * set search items on the location map
     */
    private void ViewSearchItemsInLocationMap() {
        googleMap.setMyLocationEnabled(true);
        // Both coordinates must differ from the defaults. With the defaults, no search is made and
        // the camera stays put, but the marker listener below is still set.
        if (mLatitude != Utility.DEFAULT_LATITUDE && mLongitude != Utility.DEFAULT_LONGITUDE) {
            GetPlacesMapView();
            LatLng latLng = new LatLng(mLatitude, mLongitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            // moveCamera centres at once, then the camera animates to zoom level 12.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
        }
        // Setting a click event handler for the map. setOnMarkerClickListener
        // for marker info
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returns null until the places callback has delivered a list. A list with no
                // marker at exactly these coordinates gives an empty Bundle, so its getString
                // calls return null; either tap is left to the map.
                Bundle data = getSelectedLocationDetails(marker.getPosition().latitude, marker.getPosition().longitude);
                if (data == null || data.getString("place_name") == null) {
                    return false;
                }
                // Arguments for the create screen. Phone and email are always empty strings, since
                // getSelectedLocationDetails copies neither.
                final Bundle params = new Bundle();
                params.putString("type", getResources().getString(R.string.menu_create_new));
                params.putString("category", mCategory);
                params.putString("name", data.getString("place_name"));
                params.putString("address", data.getString("vicinity"));
                params.putString("latitude", data.getString("latitude"));
                params.putString("longitude", data.getString("longitude"));
                params.putString("markersId", marker.getId());
                params.putString("rotation", Float.toString(marker.getRotation()));
                params.putString("phone", "");
                params.putString("email", "");
                params.putString("place_id", data.getString("place_id"));
                params.putString("rating", data.getString("rating"));
                AlertDialog.Builder builderDialog = new AlertDialog.Builder(context);
                builderDialog.setTitle(data.getString("place_name").toUpperCase())
                        .setMessage(data.getString("vicinity"))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.create_new), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Utility.CreateNewFragmentTransaction(context, getResources().getString(R.string.menu_create_new), params);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builderDialog.create();
                builderDialog.setIcon(Utility.getDrawableCategoryIcon(context, mCategory));
                // show() builds the dialog from the builder's current settings, so the icon set
                // just above appears on the dialog stored in mDialog.
                mDialog = builderDialog.show();
                // Returning false keeps the map's default marker behaviour, centring on the marker
                // and opening its info window, alongside the dialog.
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

    /**
     * The following method gets the places in a current location on the map
     **/
    private void GetPlacesMapView() {
        // The query is the configured base URL followed directly by location, radius, type, sensor
        // and key parameters. With mLatitude 48.1 and mLongitude 11.5 the location part reads
        // "location=48.1,11.5".
        StringBuilder googlePlacesUrl = new StringBuilder(getResources().getString(R.string.search_map_url));
        googlePlacesUrl.append("location=" + mLatitude + "," + mLongitude);
        googlePlacesUrl.append("&radius=" + getResources().getString(R.string.proximity_radius));
        // The category name is lower-cased and otherwise used as it stands as the type filter.
        googlePlacesUrl.append("&types=" + mCategory.toLowerCase());
        googlePlacesUrl.append("&sensor=true");
        googlePlacesUrl.append("&key=" + getResources().getString(R.string.google_api_key));

        GooglePlacesReadTask googlePlacesReadTask = new GooglePlacesReadTask(this);
        // The task receives its inputs by position in one Object array: map, URL, context,
        // category. Passing this fragment as the callback is how placesList gets filled.
        Object[] toPass = new Object[4];
        toPass[0] = googleMap;
        toPass[1] = googlePlacesUrl.toString();
        toPass[2] = context;
        toPass[3] = mCategory;
        googlePlacesReadTask.execute(toPass); // Runs the places search in the background
    }

    /**
     * Called by the places task with its parsed results. The list is only stored; nothing is
     * redrawn here.
     */
    @Override
    public void placesListcallbackCall(List<HashMap<String, String>> placesList) {
        this.placesList = placesList;
    }

    /**
     * Returns null before any callback and an empty Bundle when nothing matches. Otherwise it
     * returns the first entry whose parsed "lat" and "lng" equal the given values exactly, so a
     * marker at 48.1000001 does not match an entry holding "48.1".
     */
    public Bundle getSelectedLocationDetails(double latitude, double longitude) {
        Bundle searchItemData = null;
        if (placesList != null) {
            searchItemData = new Bundle();
            for (HashMap<String, String> map : placesList) {
                if (latitude == Double.parseDouble(map.get("lat")) &&
                        longitude == Double.parseDouble(map.get("lng"))) {
                    searchItemData.putString("place_id", map.get("place_id"));
                    searchItemData.putString("latitude", map.get("lat"));
                    searchItemData.putString("longitude", map.get("lng"));
                    searchItemData.putString("vicinity", map.get("vicinity"));
                    searchItemData.putString("rating", map.get("rating"));
                    searchItemData.putString("place_name", map.get("place_name"));
                    break;
                }
            }
        }
        // The keys are renamed on the way: "lat" and "lng" become "latitude" and "longitude", the
        // names the marker handler reads.
        return searchItemData;
    }

    /**
     * Method to verify google play services on the device
     */
    private boolean isGooglePlayServicesAvailable() {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(getActivity());
        // Any result other than success returns false, which makes displayData swap in the
        // appointments list. A user-resolvable error also shows the Play services dialog first.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(resultCode)) {
                googleAPI.getErrorDialog(getActivity(),
                        resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /*
     * Clears the map and closes any open dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (googleMap != null) {
            // Removes every marker. onResume then triggers a fresh search to draw them again.
            googleMap.clear();
        }
        if (mDialog != null) {
            // Cancels the last place dialog so it does not stay open over the paused fragment.
            mDialog.cancel();
            mDialog.closeOptionsMenu();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the reportActivityStart made in onStart.
        StopAnalytics();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
