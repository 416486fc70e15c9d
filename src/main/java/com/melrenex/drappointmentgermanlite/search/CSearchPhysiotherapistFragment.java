/*
 * Shows a map centred on the home location stored in the user's profile, searches near it for the
 * category named in this screen's title, and lets a marker tap start a new entry for that place.
 * onActivityCreated attaches or reuses a nested SupportMapFragment and asks for the map;
 * onMapReady stores it and calls displayData, which onResume also calls. displayData reads the
 * profile coordinates and, if Play Services is available, starts the place request and installs
 * the marker listener; otherwise it swaps the activity content for CAppointmentsListViewFragment.
 * Analytics start in onStart and stop in onStop, while onPause clears the map and cancels any open
 * dialog.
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

public class CSearchPhysiotherapistFragment extends Fragment implements GooglePlacesReadTask.LOPCallback,
        OnMapReadyCallback {

    /**
     * Set from getActivity in init and later used by the dialog builder, analytics and the places
     * task, so init must run before any of them.
     */
    Context context;

    private GoogleMap googleMap = null;
    private SupportMapFragment mapFragment= null;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private CPersistData mDatabase = null;
    private TextView tvSearchTitle = null;

    /**
     * Both coordinates start at the Utility defaults and change only when the profile holds
     * non-empty values; ViewSearchItemsInLocationMap treats the defaults as meaning no location.
     */
    double mLatitude = Utility.DEFAULT_LATITUDE;
    double mLongitude = Utility.DEFAULT_LONGITUDE;
    /**
     * Taken from entry index 4 of navigation_drawer_menu_search_items. It serves as the page
     * title, the lower-cased types parameter, a dialog bundle value, a task argument and the key
     * for the dialog icon.
     */
    String mCategory = null;

    /**
     * Kept so that onPause can cancel a dialog that is still showing.
     */
    private AlertDialog mDialog = null;

    /**
     * Stays null until placesListcallbackCall runs; until then getSelectedLocationDetails returns
     * null and marker taps are passed to the map.
     */
    private List<HashMap<String, String>> placesList = null;

    private void
    init(View view) {
        context = getActivity();

        mDatabase = new CPersistData(context);

        // The array must have at least five entries, or this throws
        // ArrayIndexOutOfBoundsException.
        mCategory = this.context.getResources().getStringArray(R.array.navigation_drawer_menu_search_items)[4];
        this.tvSearchTitle = (TextView) view.findViewById(R.id.tVPageTitle);
        this.tvSearchTitle.setText(this.mCategory);
        // The title uses the app font size plus 4.
        AssetsObject.regular(this.context, this.tvSearchTitle, Utility.APP_FONT_SIZE+4);
    }

    @Override
    public void placesListcallbackCall(List<HashMap<String, String>> list) {
        // Each delivery replaces the whole list, so later marker taps are matched only against the
        // newest results.
        placesList = list;
    }

    public static Fragment newInstance(Context ctx) {
        return new CSearchPhysiotherapistFragment();
    }

    @Override
    public  View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must contain tVPageTitle for init and a container with the googleMap id for
        // the nested map fragment.
        View rootView = inflater.inflate(R.layout.fragment_search_dentist, container, false);
        init(rootView);

        return rootView;
    }

    /*
        * Called when the Activity has created.
        */
    @Override
    public void
    onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child manager nests the map inside this fragment. An attached map fragment left from
        // an earlier creation is reused, and only a missing or detached one is replaced.
        // getMapAsync runs in both cases.
        FragmentManager fm = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.googleMap);
        if (mapFragment == null || !mapFragment.isAdded()) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.googleMap, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);
    }

    void
    StartAnalytics() {
        // Start: Google Analytics
        Tracker tracker;

        // Get tracker & send event screen name
        GoogleAnalytics ga = GoogleAnalytics.getInstance(getActivity());
        // A new tracker is built from the ga_trackingId resource on every onStart.
        tracker = ga.newTracker(getResources().getString(R.string.ga_trackingId));
        tracker.setScreenName("DA Lite :" + this.getResources().getString(R.string.application_language) + " : Search Physiotherapist");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // End : Google Analytics
        GoogleAnalytics.getInstance(this.context).reportActivityStart(getActivity());
    }

    void
    StopAnalytics() {
        GoogleAnalytics.getInstance(context).reportActivityStop(getActivity());
    }

    /**
     * Called when the Activity becomes visible.
     */
    @Override
    public void
    onStart() {
        super.onStart();

        StartAnalytics();
    }

    /*
        * Called when the Map is ready.
        */
    @Override
    public void
    onMapReady(GoogleMap map) {

        // Stored so that later displayData calls from onResume can use the map; before this point
        // their map work is skipped.
        googleMap = map;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);

        displayData();
    }

    private void
    displayData() {

        // isGooglePlayServicesAvailable may already have shown a resolution dialog before the
        // fallback below replaces content_frame.
        if(isGooglePlayServicesAvailable()) {
            getHomeLocation();
            if(googleMap != null) {
                ViewSearchItemsInLocationMap();
            }
        }
        else {
            FragmentTransaction ftx = getActivity().getSupportFragmentManager().beginTransaction();
            ftx.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
            ftx.replace(R.id.content_frame, new CAppointmentsListViewFragment());
            ftx.commit();
        }
    }

    /*
       * Called when the fragment is resumed.
       */
    @Override
    public void
    onResume() {
        super.onResume();

        // Runs on every resume. Because onPause clears the map, this call fetches and draws the
        // places again. On the first resume the map may not be ready yet, so only the location is
        // read and onMapReady does the rest.
        displayData();
    }

    @Override
    public void
    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void
    getHomeLocation() {
        // Both coordinate strings must be non-empty, or the previous values are kept. For example
        // "52.52" and "13.40" become 52.52 and 13.40.
        Bundle result = mDatabase.ReadProfile();

        if(result != null) {
            if((result.getString("user_suburb_latitude").length() > 0) && (result.getString("user_suburb_longitude").length() > 0)) {
                mLatitude = Double.parseDouble(result.getString("user_suburb_latitude"));
                mLongitude = Double.parseDouble(result.getString("user_suburb_longitude"));
            }
        }
    }

    private void
    ViewSearchItemsInLocationMap() {

        googleMap.setMyLocationEnabled(true);
        // Both values must differ from their defaults. If either equals its default, no search
        // runs and the camera stays put, but the listeners below are still installed.
        if ((mLatitude != Utility.DEFAULT_LATITUDE) && (mLongitude != Utility.DEFAULT_LONGITUDE)) {
            GetPlacesMapView();

            /** Setting current position to the map */
            LatLng latLng  = new LatLng(mLatitude, mLongitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            // moveCamera centres on the point at once, then the zoom animates to level 12 around
            // that centre.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
        }

        // Each call installs a new listener, replacing the one set before.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean
            onMarkerClick(Marker marker) {
                // This returns null until placesListcallbackCall has delivered a list. It returns
                // an empty Bundle if no place's coordinates exactly equal the marker position. In
                // both cases the tap is left to the map.
                Bundle locationParams = getSelectedLocationDetails(marker.getPosition().latitude, marker.getPosition().longitude);
                if (locationParams == null || locationParams.getString("place_name") == null) {
                    return false;
                }

                // This bundle is handed to Utility.CreateNewFragmentTransaction when the positive
                // button is pressed. markersId and rotation come from the tapped marker; the other
                // values come from the matched place.
                final Bundle params = new Bundle();
                params.putString("type", getResources().getString(R.string.menu_create_new));
                params.putString("category", mCategory);
                params.putString("name", locationParams.getString("place_name"));
                params.putString("address", locationParams.getString("vicinity"));
                params.putString("latitude", locationParams.getString("latitude"));
                params.putString("longitude", locationParams.getString("longitude"));
                params.putString("markersId", marker.getId());
                params.putString("rotation", Float.toString(marker.getRotation()));
                params.putString("phone", "");
                params.putString("email", "");
                params.putString("place_id", locationParams.getString("place_id"));
                params.putString("rating", locationParams.getString("rating"));
                AlertDialog.Builder builderDialog = new AlertDialog.Builder(context);
                // The title is the upper-cased place name and the message is its vicinity. Since
                // the dialog is not cancelable, only its buttons close it.
                builderDialog.setTitle(locationParams.getString("place_name").toUpperCase())
                        .setMessage(locationParams.getString("vicinity"))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.create_new),
                                new DialogInterface.OnClickListener() {
                                    public void
                                    onClick(DialogInterface dialog, int id) {
                                        Utility.CreateNewFragmentTransaction(context, getResources().getString(R.string.menu_create_new), params);
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.button_cancel) ,
                                new DialogInterface.OnClickListener() {
                                    public void
                                    onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                builderDialog.create();
                builderDialog.setIcon(Utility.getDrawableCategoryIcon(context, mCategory));
                // show() builds and displays the dialog; the returned instance is kept so onPause
                // can cancel it.
                mDialog = builderDialog.show();

                // Returning false keeps the map's default marker handling as well, so the dialog
                // opens alongside it.
                return(false);
            }
        });

        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void
            onMapLongClick(LatLng latLng) {
            }
        });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void
            onMapClick(LatLng point) {
            }
        });
    }

    private void
    GetPlacesMapView() {

        // Example: with latitude 52.5 and longitude 13.4 the location part reads
        // location=52.5,13.4. Radius and key come from resources, and types is the lower-cased
        // category.
        StringBuilder googlePlacesUrl = new StringBuilder(getResources().getString(R.string.search_map_url));
        googlePlacesUrl.append("location="+mLatitude+","+mLongitude);
        googlePlacesUrl.append("&radius="+getResources().getString(R.string.proximity_radius));
        googlePlacesUrl.append("&types="+mCategory.toLowerCase());
        googlePlacesUrl.append("&sensor=true");
        googlePlacesUrl.append("&key="+getResources().getString(R.string.google_api_key));

        GooglePlacesReadTask googlePlacesReadTask = new GooglePlacesReadTask(this);
        // The task gets its arguments in the order map, URL, context, category. It is constructed
        // with this fragment as its LOPCallback.
        Object[] toPass = new Object[4];
        toPass[0] = googleMap;
        toPass[1] = googlePlacesUrl.toString();
        toPass[2] = context;
        toPass[3] = mCategory;
        googlePlacesReadTask.execute(toPass);
    }

    /**
     * Scans placesList in order and uses the first place whose parsed "lat" and "lng" exactly
     * equal the given values. Its fields are copied under renamed keys, with lat becoming latitude
     * and lng becoming longitude. Every place needs numeric lat and lng strings, since
     * Double.parseDouble throws on a missing or malformed value.
     */
    public Bundle getSelectedLocationDetails(double lat, double lng){
        Bundle locationInfo = null;
        if (placesList != null){
            locationInfo = new Bundle();
            for (HashMap<String,String> _hmPlace : placesList){
                if ( lat == Double.parseDouble(_hmPlace.get("lat"))
                        && lng == Double.parseDouble(_hmPlace.get("lng"))){
                    locationInfo.putString("place_id", _hmPlace.get("place_id"));
                    locationInfo.putString("latitude", _hmPlace.get("lat"));
                    locationInfo.putString("longitude", _hmPlace.get("lng"));
                    locationInfo.putString("vicinity", _hmPlace.get("vicinity"));
                    locationInfo.putString("rating", _hmPlace.get("rating"));
                    locationInfo.putString("place_name", _hmPlace.get("place_name"));
                    break;
                }
            }
        }
        return locationInfo;
    }

    private boolean
    isGooglePlayServicesAvailable() {

        // Returns true only on SUCCESS. A user-resolvable error also shows the Play Services
        // dialog with request code 9000; any other error returns false with no dialog.
        boolean retValue = false;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
        }
        else
            retValue = true;

        return retValue;
    }

    @Override
    public void
    onPause() {
        super.onPause();

        // Cleaning up
        if (googleMap != null) {
            // Removes all markers, which is why onResume searches again.
            googleMap.clear();
        }
        if (mDialog != null) {
            // mDialog still refers to the cancelled dialog afterwards, so a later pause cancels it
            // again.
            mDialog.cancel();
            mDialog.closeOptionsMenu();
        }
    }

    @Override
    public void
    onStop() {
        super.onStop();

        // Balances the reportActivityStart made in StartAnalytics during onStart.
        StopAnalytics();
    }

    /*
     * Called before the activity is destroyed
     */
    @Override
    public void
    onDestroy() {
        super.onDestroy();
    }
}
