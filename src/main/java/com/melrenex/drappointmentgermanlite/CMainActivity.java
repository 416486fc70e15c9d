/*
 * Runs the main screen: a navigation drawer whose clicks replace the fragment in content_frame,
 * plus its startup chain. Until LICENSE_ACCEPTED is stored, only the terms dialog shows.
 * startMainMactivity then sets up resources, the CPersistData store, drawer, threads and profile
 * in order, and sends service, version-check, news and sync work off the main thread. Without a
 * stored profile, a non-cancelable dialog asks for an account email and a suburb; searches, place
 * picks and location fixes set mSuburbName and post message 3 to refresh its field. Inner
 * AsyncTasks save the profile, restore server records, fetch a purchase key and stamp the sync
 * time.
 */
package com.melrenex.drappointmentgermanlite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.melrenex.drappointmentgermanlite.adapters.DrawableExpandableListAdapter;
import com.melrenex.drappointmentgermanlite.adapters.SuburbDropDownCustomListViewAdapter;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.search.CSearchDentistFragment;
import com.melrenex.drappointmentgermanlite.search.CSearchDoctorsFragment;
import com.melrenex.drappointmentgermanlite.search.CSearchHealthFragment;
import com.melrenex.drappointmentgermanlite.search.CSearchHospitalFragment;
import com.melrenex.drappointmentgermanlite.search.CSearchPharmacyFragment;
import com.melrenex.drappointmentgermanlite.search.CSearchPhysiotherapistFragment;
import com.melrenex.drappointmentgermanlite.service.SMainService;
import com.melrenex.drappointmentgermanlite.service.SMainStartServiceReceiver;
import com.melrenex.drappointmentgermanlite.settings.ContactUs;
import com.melrenex.drappointmentgermanlite.settings.MoreApplication;
import com.melrenex.drappointmentgermanlite.settings.Profile;
import com.melrenex.drappointmentgermanlite.settings.RateApplication;
import com.melrenex.drappointmentgermanlite.settings.TermsOfUse;
import com.melrenex.drappointmentgermanlite.settings.UpgradeApplication;
import com.melrenex.drappointmentgermanlite.threads.CBackgroundMainThread;
import com.melrenex.drappointmentgermanlite.threads.CNewsThread;
import com.melrenex.drappointmentgermanlite.utils.ApplicationRater;
import com.melrenex.drappointmentgermanlite.utils.CHttpServer;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.GetNearByLocationServiceListAsyncTask;
import com.melrenex.drappointmentgermanlite.utils.IAsyncTaskServerConnection;
import com.melrenex.drappointmentgermanlite.utils.SuburbListRowItem;
import com.melrenex.drappointmentgermanlite.utils.Utility;
import com.melrenex.drappointmentgermanlite.vendors.autocomp.AccountAutoCompleteEditText;
import com.melrenex.materialdesignlibs.vendors.material.widget.Button;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Besides the two Play Services client callbacks, the activity is a platform LocationListener for
 * network-provider fixes and an IAsyncTaskServerConnection, so a CHttpServer it starts with this
 * as callback delivers its reply to onTaskComplete.
 */
public class CMainActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, IAsyncTaskServerConnection {
    private String TAG = "CMainActivity";
    private Context context = null;
    private DrawerLayout mDrawerLayout = null;
    private ImageView mImageViewHome = null;
    private ImageView mImageShareApp = null;
    private ImageView mSetFontSize = null;
    /**
     * Fragment currently shown in content_frame. Drawer clicks and the create button reassign it
     * before replacing, and refreshFragment detaches and re-attaches this same instance to apply a
     * new font size.
     */
    private Fragment mFragment = null;
    private ExpandableListView mNavigationMenuExpandableListView = null;
    private DrawableExpandableListAdapter mListAdapter = null;
    private List<String> mListDataHeader = null;
    /**
     * Group titles of the drawer, in resource order; the group and child click switches rely on
     * positions 0 to 6 keeping the same meaning.
     */
    private List<String> mListDataMenuTitle = null;
    /**
     * Keyed by group title. Only the titles at positions 3 and 6 map to non-empty child lists,
     * which is why the child click listener handles just those two groups.
     */
    private HashMap<String, List<String>> mListDataSubMenuTitle = null;
    private String[] mFragmentsArray = null;
    /**
     * Indexed by group position in the group click listener and by fixed positions 0 and 1
     * elsewhere, so its order must match the group titles loaded into mListDataMenuTitle.
     */
    private String[] mMainTitleArray = null;
    private String[] mSearchTitleArray = null;
    private String[] mSettingsTitleArray = null;
    private String mPakageName = null;
    private ImageButton createNewApptButton = null;
    private Toolbar toolBar = null;
    private GoogleApiClient mGoogleApiClient = null;
    private CBackgroundMainThread mMainBackgroundThread = null;
    private CNewsThread mNewsBackgroundThread = null;
    /**
     * Static, so the value outlives a recreated activity. Set true when a stored profile is found
     * or when a profile write succeeds; onResume uses it to decide whether the registration dialog
     * must be rebuilt.
     */
    private static boolean APP_REGISTRATION_STATE = false;
    /**
     * Set in onStop and not cleared in this class, so onResume retries registration only after the
     * activity has been stopped at least once.
     */
    private static boolean HOME_BUTTON_PRESSED = false;
    /**
     * Set by initialize, which runs only after the terms are accepted; before that, onResume does
     * nothing beyond the superclass call.
     */
    private static boolean TERMS_N_CONDITIONS_ACCEPTED = false;
    /**
     * Request code for auto Google Play Services error resolution.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Unique tag for the error dialog fragment for use in later operations
     */
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Bool to track whether the app is already resolving an error
     */
    private boolean mResolvingError = false;
    // Shared preference keys
    public static final String LICENSE_ACCEPTED = "LicenseAccepted";
    /**
     * Activity-private preferences from getPreferences; they hold the terms acceptance flag and
     * the email chosen at registration under a resource-defined key.
     */
    public SharedPreferences prefs = null;
    public SharedPreferences.Editor prefsEditor = null;
    public View licenseView = null;
    /**
     * Main-thread handler; the terms dialog posts startAcceptedApplication through it so the
     * startup work runs after the click callback has returned.
     */
    private Handler mHandler = new Handler();
    private AlertDialog mTcDialog = null;
    private AlertDialog mRegistrationDialog = null;
    private AlertDialog mSelectFontSizeDialog = null;
    /**
     * Suburb field of the registration dialog. It is null until showRegistrationDialog runs, and
     * each rebuild of the dialog replaces it with a new view.
     */
    private AccountAutoCompleteEditText mETSuburbName = null;
    /**
     * Last suburb name set by the place picker, a geocoder lookup or a drop-down choice. Continue
     * compares it case-insensitively with the typed text to decide whether mSuburbLatitude and
     * mSuburbLongitude belong to that text.
     */
    private String mSuburbName = "";
    /**
     * Stays 0 until a pick, a location fix or a drop-down choice supplies coordinates.
     */
    private double mSuburbLatitude = 0;
    private double mSuburbLongitude = 0;
    /**
     * The search task in flight. Each new keystroke cancels it and replaces it, and searchSuburb
     * checks the cancelled flag of whatever this field holds.
     */
    private SearchSuburbAyncTask mSuburbSearchTask = null;
    /**
     * Request code that onActivityResult uses to recognise a place-picker result; it must differ
     * from REQUEST_RESOLVE_ERROR.
     */
    private int PLACE_PICKER_REQUEST = 987;
    private NotificationManager mNotificationManager = null;
    private String mPurchaseKey = "";
    /**
     * Drawer list header showing the profile name and insurance numbers. It is inflated in
     * initialize, which therefore has to run before initDrawerLayout adds it to the list.
     */
    private View mHeaderView = null;
    private Tracker mTracker;
    /**
     * Created in StartAnalytics; updateGAEvent sends nothing while it is still null.
     */
    private Tracker tracker;
    // Set suburb handler; message 3 puts the current suburb name into the registration dialog
    private Handler suburbResponseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only code 3 is acted on, and only while the registration dialog is visible; at other
            // times the name simply stays in mSuburbName until a later message or onResume applies
            // it.
            if (msg.what == 3) {
                if (mETSuburbName != null) {
                    if (mRegistrationDialog != null) {
                        if (mRegistrationDialog.isShowing()) {
                            mETSuburbName.setText(mSuburbName);
                            // Moves the cursor to the end of the inserted name so further typing
                            // appends rather than inserts at the start.
                            mETSuburbName.setSelection(mETSuburbName.getText().length());
                        }
                    }
                }
            }
            // Returning true marks every message as handled, including codes other than 3, so
            // nothing falls through to handleMessage.
            return true;
        }
    });

    /**
     * Loads the resources and services that later startup steps read: package name, drawer title
     * arrays, notification manager, header view and the stored font size. It also flags the terms
     * as accepted, since startMainMactivity is its only caller.
     */
    private void initialize() {
        context = this;
        TERMS_N_CONDITIONS_ACCEPTED = true;
        try {
            // getPackageInfo is the only call here that can throw NameNotFoundException; because
            // it comes first, such a failure skips every assignment below and leaves the arrays
            // and header view null.
            mPakageName = context.getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            mFragmentsArray = context.getResources().getStringArray(R.array.class_name_items);
            mMainTitleArray = context.getResources().getStringArray(R.array.navigation_drawer_menu_title_items);
            mSearchTitleArray = context.getResources().getStringArray(R.array.navigation_drawer_menu_search_items);
            mSettingsTitleArray = context.getResources().getStringArray(R.array.navigation_drawer_menu_settings_options);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mHeaderView = getLayoutInflater().inflate(R.layout.navigation_menu_list_header, null);
            // Cached in a static field; the drawer header draws its text at this size minus 4,
            // e.g. 18 gives 14.
            Utility.APP_FONT_SIZE = Utility.getFontSize(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    void StartAnalytics() {
        // Builds the tracker from the configured tracking id and sends one screen view per call,
        // so each onStart is counted as a launch.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));
        tracker.setScreenName("DA Lite :" + getResources().getString(R.string.application_language)
                + " : Application Launched");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Paired with reportActivityStop in StopAnalytics, which onStop calls.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @SuppressWarnings("deprecation")
    void StopAnalytics() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @SuppressWarnings("deprecation")
    private void cancelAllNotifications() {
        // Cancels just the notification posted under Utility.DEFAULT_NOTIFICATION_ID.
        mNotificationManager.cancel(Utility.DEFAULT_NOTIFICATION_ID);
    }

    /**
     * Must run before initDefaultsSettings, initDrawerLayout and initProfile, which read
     * mDatabase; CreateDataTable sets up the tables on the first run.
     */
    private void initDataBase() {
        mDatabase = new CPersistData(context);
        if (mDatabase != null) {
            mDatabase.CreateDataTable(context);
        }
    }

    /**
     * On API 19 and later, makes the status bar translucent and adds a view in colorPrimaryDark on
     * top of the decor view, so that color shows behind the status bar area.
     */
    @SuppressLint("NewApi")
    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 19) {
            Window w = getWindow();
            w.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // The overlay height comes from getActionBarHeight, not getStatusBarHeight, so it
            // covers that many pixels from the top of the window.
            int statusBarHeight = getActionBarHeight();
            View view = new View(context);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            view.getLayoutParams().height = statusBarHeight;
            ((ViewGroup) w.getDecorView()).addView(view);
            view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute and converts it to pixels with the current
     * display metrics; returns 0 when the theme does not define it.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return actionBarHeight;
    }

    /**
     * Looks up the platform dimension status_bar_height by name; an identifier of 0 means it was
     * not found, and the method then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Seeds the settings row on first run only; an existing row is left untouched. Timestamps are
     * Unix seconds, so a clock of 1,700,000,000,123 ms is stored as the string 1700000000.
     */
    private void initDefaultsSettings() {
        Bundle params = mDatabase.ReadAppSettings();
        if (params == null) {
            params = new Bundle();
            params.putString("uid", Integer.toString(Utility.DEFAULT_UID));
            params.putString("config_row_id", null);
            params.putString("app_ratings_dialog_displayed_time", Long.toString(System.currentTimeMillis() / 1000));
            // A null stored version makes CheckAndUpdatePlayStoreVersion fetch the store version
            // on the next check, whatever the last-checked time says.
            params.putString("app_play_store_version", null);
            params.putString("app_play_store_version_last_checked_date", Long.toString(System.currentTimeMillis() / 1000));
            params.putString("data_restored_state", "0");// 0 indicating not restored data, restored data is 1
            mDatabase.WriteAppSettings(params);
        }
    }

    /**
     * Creates both threads without starting them; initBackgroundMainThread and
     * StartBackGroundDowloadLiveNewsThread decide when they run.
     */
    private void initThreads() {
        mMainBackgroundThread = new CBackgroundMainThread(context);
        mNewsBackgroundThread = new CNewsThread(context);
    }

    /**
     * Starts SMainService and schedules its repeating restart alarm only when the service is not
     * already running; the return value tells whether this call started it.
     */
    private boolean startBackgroundService() {
        boolean state = false;
        boolean isRunning = isMyServiceRunning(SMainService.class);
        if (!isRunning) {
            Intent service = new Intent(context, SMainService.class);
            context.startService(service);
            // The alarm is scheduled only together with a fresh service start, so an already
            // running service keeps whatever alarm it had.
            registerForAlarmService();
            state = true;
        }
        return state;
    }

    /**
     * Builds a client with the Drive file scope and, where the device supports it, the location
     * API, then connects at once; onConnected reads the last known location. It is called from the
     * background runnable, so onStart can run while the client is still null.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApiIfAvailable(LocationServices.API)
                .build();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    private void setLanguageForTesting() {
        // Only for testing application in different languages
        String languageToLoad = "ro";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Until the terms are accepted, only the terms dialog is built; startMainMactivity then
        // runs either here or from the dialog's agree button.
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the layout and any startup work, so failures later in
        // onCreate are covered.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        prefs = getPreferences(Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A first launch, or one where the terms were never agreed, shows the dialog; cancelling
        // it finishes the activity.
        if (!prefs.getBoolean(LICENSE_ACCEPTED, false)) {
            displayTermsAndCondition();
        } else {
            // now we know we have received the license
            boolean accepted = true;
            prefsEditor.putBoolean(LICENSE_ACCEPTED, accepted);
            prefsEditor.commit();
            startMainMactivity();
        }
    }

    /**
     * Order matters: initialize loads the header view and title arrays that initDrawerLayout uses,
     * initDataBase must come before every step that reads mDatabase, and initThreads must precede
     * the background steps that start those threads.
     */
    private void startMainMactivity() {
        new ApplicationRater().AppLaunched(this);
        initialize();
        initDataBase();
        initDefaultsSettings();
        initDrawerLayout();
        initThreads();
        initProfile();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REPEAT_TIME_THIRTHY_SECONDS, 0, this);
        // The remaining steps run off the main thread on the AsyncTask pool; they start tasks,
        // threads and services or post to handlers instead of touching views.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The client is built here, so mGoogleApiClient is set only once this runnable has
                // started.
                buildGoogleApiClient();
                // Get default settings information
                initDefaultSettings();
                // Start background service
                startBackgroundService();
                // Cancel all notifications present in status bar
                cancelAllNotifications();
                // Check and update application if required from play store
                CheckAndUpdatePlayStoreVersion();
                // Decides whether the activity's own background thread is needed, based on the
                // stored service state and whether SMainService is running.
                initBackgroundMainThread();
                MedicalNewsLinksOrStartNewsDownloadThread();
                // Update all data back into server
                UpdateAllDataBackIntoServerAndUpdateOtherDetails(null);

                if (mGoogleApiClient.isConnecting()) {

                }

                if (mGoogleApiClient.isConnected()) {

                }

                if (mGoogleApiClient.isConnectionCallbacksRegistered(CMainActivity.this)) {

                }

                if (mGoogleApiClient.isConnectionFailedListenerRegistered(CMainActivity.this)) {

                }
            }
        });
    }

    /**
     * A missing profile means the app is not registered, so the registration dialog is shown. With
     * a profile, server records are fetched while data_restored_state is still 0.
     */
    private void initProfile() {
        Bundle paramsProfile = null;
        if (mDatabase != null) {
            paramsProfile = mDatabase.ReadProfile();
        }
        // Do application usage registration using Suburb details
        if (paramsProfile == null) {
            APP_REGISTRATION_STATE = false;
            showRegistrationDialog();
        } else {
            APP_REGISTRATION_STATE = true;
            // Parsing relies on the settings row holding data_restored_state, which
            // initDefaultsSettings writes on a first run.
            String dataRestoreState = mDatabase.ReadAppSettings().getString("data_restored_state");
            if (Integer.parseInt(dataRestoreState) == 0) {
                // Get user records from server and save it
                new GetUserRecordsFromServerAsyncTask().execute();
            }
        }
    }

    /**
     * Schedules a wake-up broadcast to SMainStartServiceReceiver roughly every 30 seconds, first
     * 30 seconds from now. Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so
     * registering again replaces the earlier alarm rather than adding a second one.
     */
    private void registerForAlarmService() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SMainStartServiceReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        // start 30 seconds after first register
        cal.add(Calendar.SECOND, 30);
        // fire the broadcast every 30 seconds
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                REPEAT_TIME_THIRTHY_SECONDS, pending);
    }

    @Override
    protected void onStart() {
        super.onStart();
        StartAnalytics();
        // Reconnect Google Client, disconnected in onStop
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        // Dismisses a font-size dialog that was open when the activity was stopped.
        if (mSelectFontSizeDialog != null) {
            mSelectFontSizeDialog.dismiss();
        }
    }

    /**
     * 1 * 1000 * 30 = 30000 ms, i.e. 30 seconds; used both as the alarm interval and as the
     * location updates' minimum time.
     */
    private static final long REPEAT_TIME_THIRTHY_SECONDS = 1 * 1000 * 30;

    @Override
    protected void onResume() {
        super.onResume();
        if (TERMS_N_CONDITIONS_ACCEPTED) {
            if (!APP_REGISTRATION_STATE && HOME_BUTTON_PRESSED) {
                initProfile();
                if (mSuburbName != null) {
                    // Refills the rebuilt dialog's field with the suburb name found before the
                    // activity was stopped.
                    suburbResponseHandler.sendEmptyMessage(3);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Fills the drawer header from the stored profile each time the drawer opens. Each of the
     * three fields is set only when its value is non-null and non-blank; otherwise the view keeps
     * whatever it already shows.
     */
    private void setHeaderContents() {
        Bundle params = mDatabase.ReadProfile();
        if (params != null) {
            String name = params.getString("profile_name");
            String privateHealthInsuranceNumber = params.getString("profile_private_health_insurance_number");
            String publicHealthCareNumber = params.getString("profile_public_health_care_number");
            if (name != null) {
                if (name.trim().length() > 0) {
                    ((TextView) mHeaderView.findViewById(R.id.tvHeaderProfileName)).setText(name);
                    // Header text is drawn 4 units smaller than the app-wide font size, e.g. 18
                    // gives 14.
                    AssetsObject.regular(context, (TextView) mHeaderView.findViewById(R.id.tvHeaderProfileName), Utility.APP_FONT_SIZE - 4);
                }
            }
            if (privateHealthInsuranceNumber != null) {
                if (privateHealthInsuranceNumber.trim().length() > 0) {
                    ((TextView) mHeaderView.findViewById(R.id.tvHeaderPrivateHealthInsuranceDetails)).setText(context.getResources().getString(R.string.general_health_insurance_number));
                    ((TextView) mHeaderView.findViewById(R.id.tvHeaderPrivateHealthInsuranceValue)).setText(privateHealthInsuranceNumber);
                    AssetsObject.regular(context, (TextView) mHeaderView.findViewById(R.id.tvHeaderPrivateHealthInsuranceDetails), Utility.APP_FONT_SIZE - 4);
                    AssetsObject.regular(context, (TextView) mHeaderView.findViewById(R.id.tvHeaderPrivateHealthInsuranceValue), Utility.APP_FONT_SIZE - 4);

                }
            }
            if (publicHealthCareNumber != null) {
                if (publicHealthCareNumber.trim().length() > 0) {
                    ((TextView) mHeaderView.findViewById(R.id.tvHeaderPublicHealthCareDetails)).setText(context.getResources().getString(R.string.general_healthcare_number));
                    ((TextView) mHeaderView.findViewById(R.id.tvHeaderPublicHealthCareValue)).setText(publicHealthCareNumber);
                    AssetsObject.regular(context, (TextView) mHeaderView.findViewById(R.id.tvHeaderPublicHealthCareDetails), Utility.APP_FONT_SIZE - 4);
                    AssetsObject.regular(context, (TextView) mHeaderView.findViewById(R.id.tvHeaderPublicHealthCareValue), Utility.APP_FONT_SIZE - 4);
                }
            }
        }
    }

    /**
     * Opens the Profile fragment for the header click without updating mFragment or the title.
     * commitAllowingStateLoss lets the change go ahead even after state has been saved; the change
     * is then not part of any restored state.
     */
    public void CallProfile(View v) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new Profile())
                .commitAllowingStateLoss();
        mDrawerLayout.closeDrawer(mNavigationMenuExpandableListView);
    }

    /**
     * Static, so the last font choice survives a rebuilt dialog; -1 means no choice yet.
     */
    static int selectedFontSizeIndex = -1;
    /**
     * Index into the account email list of the registration dialog; while it is -1, Continue
     * starts disabled. Being static, a choice made before a rebuild is kept.
     */
    static int selectedIndex = -1;

    // Application registration process
    @SuppressLint("NewApi")
    void showRegistrationDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_registration_suburb_details, null);
        mETSuburbName = (AccountAutoCompleteEditText) view.findViewById(R.id.autoCompleteEditTextRegisteredEmail);
        // Every text change can start a geocoder search; AllTextWatcher filters which changes do.
        mETSuburbName.addTextChangedListener(new AllTextWatcher());
        final Bundle buildParams = Utility.getApplicationLanguge(context);
        Button buttonSearchSuburb = (Button) view.findViewById(R.id.buttonRegisteredSearchSuburb);
        final Button buttonContinue = (Button) view.findViewById(R.id.buttonRegisteredContinue);
        // Continue starts disabled and dimmed to 30% opacity until an email is chosen; if one was
        // chosen in an earlier dialog, it starts enabled.
        if (selectedIndex == -1) {
            buttonContinue.setEnabled(false);
            buttonContinue.setAlpha(0.3f);
        }
        Button buttonCancel = (Button) view.findViewById(R.id.buttonRegisteredCancel);
        String gmail_ids ="";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Only account names that match the email pattern are kept.
        Account[] accounts = AccountManager.get(this).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                gmail_ids = gmail_ids + account.name+";";
            }
        }
        // Names are joined with semicolons and split back; e.g. two matching accounts give
        // "first;second;", and split drops the trailing empty piece, leaving two entries.
        final String[] emailIdArray = gmail_ids.split(";");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(context.getResources().getString(R.string.registered_email_title));
        builder.setIcon(R.drawable.ic_launcher);
        // Choosing an entry enables Continue at full opacity and records the position in the
        // static selectedIndex.
        builder.setSingleChoiceItems(emailIdArray, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                buttonContinue.setEnabled(true);
                buttonContinue.setAlpha(1.0f);
                selectedIndex = item;
            }
        });

        builder.setView(view);
        buttonSearchSuburb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers the typed text before leaving for the picker; a successful pick later
                // replaces it with the picked locality, while a cancelled pick puts this text
                // back.
                mSuburbName = mETSuburbName.getText().toString();
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    // The Play Services exceptions are only logged, and the dialog stays as it is.
                    startActivityForResult(builder.build(CMainActivity.this), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the profile is built; it is rebuilt only if
                // onResume finds the app still unregistered.
                if (mRegistrationDialog != null) {
                    mRegistrationDialog.dismiss();
                }
                // selectedIndex is at least 0 here because Continue is enabled only after a
                // choice.
                String userSelectedEmailID = emailIdArray[selectedIndex];
                String userSuburbName = mETSuburbName.getText().toString().trim();
                // The chosen email is also kept in the activity preferences under a
                // resource-defined key, separate from the profile bundle.
                prefsEditor = prefs.edit();
                prefsEditor.putString(context.getResources().getString(R.string.user_registered_email_id_shared_key), userSelectedEmailID);
                prefsEditor.commit();
                Bundle params = new Bundle();
                params.putString("config_row_id", null);
                params.putString("uid", Integer.toString(Utility.DEFAULT_UID));
                params.putString("profile_email_id", userSelectedEmailID);
                params.putString("profile_name","");
                params.putString("profile_suburb",userSuburbName);
                params.putString("profile_private_health_insurance_number", "");
                params.putByteArray("profile_private_health_insurance_image", null);
                params.putString("profile_public_health_care_number", "");
                params.putByteArray("profile_public_health_care_image", null);
                // Location details
                if (userSuburbName.equalsIgnoreCase(mSuburbName)) {
                    params.putString("user_suburb_latitude", Double.toString(mSuburbLatitude));
                    params.putString("user_suburb_longitude", Double.toString(mSuburbLongitude));
                } else {
                    params.putString("user_suburb_latitude", "");
                    params.putString("user_suburb_longitude", "");
                }
                // Application information
                params.putString("direct_purchase_key", mPurchaseKey);
                params.putString("country", buildParams.getString("country"));
                params.putString("app_language", buildParams.getString("app_language"));
                params.putString("app_language_iso_code", buildParams.getString("app_language_iso_code"));
                params.putString("app_installed_date", Utility.getToday(new Date()));
                params.putString("profile_updated_date", Utility.getToday(new Date()));
                // Device information
                params.putString("manufacturer", Build.MANUFACTURER);
                params.putString("model", Build.MODEL);
                params.putString("brand", Build.BRAND);
                params.putString("display", Build.DISPLAY);
                params.putString("product", Build.PRODUCT);
                params.putString("device", Build.DEVICE);
                // After creation of the profile details try saving into server
                new SaveUserResitrationDetailsAsyncTask().execute(params);
                // Try writing all of the application data into server
                UpdateAllDataBackIntoServerAndUpdateOtherDetails(params);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exit the application from here
                finish();
            }
        });

        mRegistrationDialog = builder.create();
        // Hides the dialog's standard positive and negative buttons, so only the layout's own
        // buttons are shown.
        mRegistrationDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(
                        View.GONE);
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(
                        View.GONE);
            }
        });
        // The animation style is set on the window attributes before show so it applies to the
        // first appearance.
        mRegistrationDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        // Back and outside touches do not close it, so registration ends only through Continue or
        // Cancel.
        mRegistrationDialog.setCancelable(false);
        mRegistrationDialog.show();
    }

    /**
     * With a bundle, syncs it at once. With null, loads the stored profile and syncs only when
     * more than three times Utility.ONE_DAY_INSECONDS have passed since data_server_sync_time,
     * refreshing its language, install and update fields first. Nothing is sent without a network.
     */
    private void UpdateAllDataBackIntoServerAndUpdateOtherDetails(Bundle params) {
        if (params == null) {
            Bundle getParams = mDatabase.ReadProfile();
            if (getParams != null) {
                // A profile never synced (registered offline) has no sync time and counts as due.
                String strLastServerSyncTime = getParams.getString("data_server_sync_time", "0");
                if (strLastServerSyncTime != null) {
                    long lastUpdatedTimeInSeconds = Long.parseLong(strLastServerSyncTime);
                    long getCurrentTimeInSeconds = System.currentTimeMillis() / 1000;
                    // With last sync L and current time N, both in seconds, the sync runs when N −
                    // L exceeds 3 × ONE_DAY_INSECONDS; the default 0 makes N − L the whole epoch
                    // time, which is far beyond that.
                    if ((getCurrentTimeInSeconds - lastUpdatedTimeInSeconds) > (Utility.ONE_DAY_INSECONDS * 3)) {
                        params = getParams;
                        long installedDateInMilli = 0;
                        try {
                            // Install time comes from the package manager; if the lookup fails it
                            // stays 0 and is formatted as such.
                            installedDateInMilli = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        Bundle appParams = Utility.getApplicationLanguge(context);
                        params.putString("country", appParams.getString("country"));
                        params.putString("app_language", appParams.getString("app_language"));
                        params.putString("app_language_iso_code", appParams.getString("app_language_iso_code"));
                        params.putString("app_installed_date", Utility.getDateAndTimeFromMilliSeconds(installedDateInMilli));
                        params.putString("profile_updated_date", Utility.getToday(new Date()));
                    }
                }
            }
        }
        if (params != null) {
            if (Utility.isNetworkAvailable(context)) {
                String suburb = params.getString("profile_suburb");
                String emailId = params.getString("profile_email_id");
                // The profile goes to the server as built here, including any fields refreshed
                // above.
                new SaveProfileInServerAsyncTask().execute(params);
                new UpdateUserLocationDetailsAsyncTask().execute(suburb);
                // Get all records from server
                Bundle readParams = mDatabase.ReadAppSettings();
                // Restoring earlier records is requested only while data_restored_state is still
                // 0; the task sets it to 1 once a reply shows there is nothing left to restore.
                if (Integer.parseInt(readParams.getString("data_restored_state")) == 0) {
                    new GetUserRecordsFromServerAsyncTask().execute();
                }
                // Get all near by services list
                if (suburb != null) {
                    // Nearby services are fetched only when the suburb has more than 3 characters,
                    // e.g. Bonn (4) qualifies and Ulm (3) does not.
                    if (suburb.length() > 3) {
                        new GetNearByLocationServiceListAsyncTask().execute(context);
                    }
                }
                // Try getting user paid purchased key if available before
                new GetUserPurchasedKeyAsyncTask().execute(emailId);
                // Update last server sync time
                new UpdateServerSyncTimeAsyncTask().execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == RESULT_OK) {
            Place place = PlacePicker.getPlace(data, this);
            place.getName();
            place.getAddress();
            PlacePicker.getAttributions(data);
            // Reverse-geocodes the picked point to a locality, which fills the suburb field.
            GetDeviceSuburbFromLatLong(place.getLatLng());
        } else if (requestCode == REQUEST_RESOLVE_ERROR) {
            // Clears the flag so a later connection failure can start a new resolution.
            mResolvingError = false;
            // Reconnects only after a successful resolution and only if no connection is in
            // progress or established.
            if (resultCode == RESULT_OK && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Any other result, including a cancelled pick, refills the suburb field with the name
            // remembered before the picker opened.
            if (mSuburbName != null) {
                suburbResponseHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Runs on the search task's thread. It asks the geocoder for up to 8 matches and builds one
     * row per result that has both coordinates. It returns null when no geocoder is present, on
     * I/O failure, when nothing matches, or when the task is cancelled during the loop.
     */
    private List<SuburbListRowItem> searchSuburb(String strSuburbSearchText) {
        List<SuburbListRowItem> rowItemsSuburb = null;
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(this).getFromLocationName(strSuburbSearchText, 8);// only 8 suburbs search
                if (addresses.size() > 0) {
                    rowItemsSuburb = new ArrayList<SuburbListRowItem>();
                    int rowIndex = 0;
                    for (Address address : addresses) {
                        if (address.hasLatitude()) {
                            if (address.hasLongitude()) {
                                Bundle params = new Bundle();
                                // Row ids count only the kept results, so they equal positions in
                                // the returned list; the drop-down click handler indexes that list
                                // with the clicked view's id.
                                params.putInt("rowId", rowIndex++);
                                params.putDouble("latitude", address.getLatitude());
                                params.putDouble("longitude", address.getLongitude());
                                // A result without a locality stores a null suburb; the drop-down
                                // click then falls back to the address text.
                                if (address.getLocality() != null)
                                    params.putString("suburb", address.getLocality());
                                else
                                    params.putString("suburb", null);
                                // Joins the first two address lines with a comma to form the text
                                // shown in the drop-down.
                                params.putString("suburbAddress",
                                        address.getAddressLine(0) + "," + address.getAddressLine(1));
                                SuburbListRowItem item = new SuburbListRowItem(params);
                                rowItemsSuburb.add(item);
                                if (mSuburbSearchTask.isCancelled()) {
                                    // Return null from here.
                                    mSuburbSearchTask = null;
                                    return null;
                                }
                            }
                        }
                    }
                }
            } catch (IOException ex) {
            }
        }
        return rowItemsSuburb;
    }

    private void displayTermsAndCondition() {
        // Show the Terms and Conditions/Disclaimer dialog
        licenseView = View.inflate(this, R.layout.tc_webview, null);
        // Set the terms and conditions
        WebView view = ((WebView) licenseView.findViewById(R.id.webview));
        view.setVerticalScrollBarEnabled(true);
        view.invokeZoomPicker();
        // Set the color to be black for text to display in all version of
        // Android
        final String htmlHeader = "<html><head></head><body style=\"text-align:justify;color:black;background-color:white;\">";
        final String htmlFooter = " </body></html>";
        // The terms text is a format string filled with the app name and the current year.
        final String tcMessage = String.format(getString(R.string.tc_main_text),
                getResources().getString(R.string.app_name),
                Calendar.getInstance().get(Calendar.YEAR));
        view.loadData(htmlHeader + tcMessage + htmlFooter, "text/html", "utf-8");
        // Show the License Dialog
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        String title = getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.tc_disclaimer);
        builder.setTitle(title);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setView(licenseView);
        builder.setPositiveButton(R.string.button_I_agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Posting defers the startup work until after the click callback returns and the
                // dialog has closed.
                mHandler.post(new Runnable() {
                    public void run() {
                        startAcceptedApplication();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        mTcDialog = builder.show();
    }

    /**
     * Persists acceptance so the next onCreate skips the dialog, releases the dialog references,
     * then runs the normal startup.
     */
    public void startAcceptedApplication() {
        // now we know we have received the license
        boolean accepted = true;
        prefsEditor.putBoolean(LICENSE_ACCEPTED, accepted);
        prefsEditor.commit();
        licenseView.setVisibility(View.INVISIBLE);
        licenseView = null;
        mTcDialog = null;
        startMainMactivity();
    }

    /**
     * Returns config_row_id parsed as an int, e.g. a stored "4" gives 4, or -1 when the settings
     * row or that key is missing. The placeholder bundle built for a missing row sets
     * config_row_id to null, so that case also gives -1.
     */
    private int initDefaultSettings() {
        Bundle params = mDatabase.ReadAppSettings();
        int configId = -1;
        if (params == null) {
            params = new Bundle();
            params.putString("config_row_id", null);
            params.putString("uid", Integer.toString(Utility.DEFAULT_UID));
            params.putString("app_play_store_version", "N/A");
            params.putString("app_play_store_version_last_checked_date", "N/A");
            params.putString("app_ratings_dialog_displayed_time", "N/A");
            params.putString("default_latitude", "N/A");
            params.putString("default_longitude", "N/A");
            params.putString("default_altitude", "N/A");
            params.putString("registered_user_name", "N/A");
            params.putString("registered_user_email", "N/A");
            params.putString("registered_user_photo_uri", "N/A");
        }
        if (params.getString("config_row_id") != null) {
            configId = Integer.parseInt(params.getString("config_row_id"));
        }
        return configId;
    }

    @Override
    protected void onStop() {
        StopAnalytics();
        HOME_BUTTON_PRESSED = true;
        // Disconnect Google Client
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // Dismiss user registration dialog
        if (mRegistrationDialog != null) {
            if (mRegistrationDialog.isShowing()) {
                mRegistrationDialog.dismiss();
            }
        }
        // The superclass is called last, after the client and dialog have been released.
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mMainBackgroundThread != null) {
            mMainBackgroundThread.StopMainActivityThread();
        }
        StopBackGroundDowloadLiveNewsThread();
        super.onDestroy();
    }

    /**
     * Picks a drawer width from the screen width in pixels and applies the chosen number directly
     * as pixels. E.g. a 1080-pixel-wide screen falls in the up-to-2048 band and gets 900, a
     * 400-pixel one gets 360, and anything wider than 3200 keeps the initial 320.
     */
    private void setExpandaleListViewLayoutWidth() {
        ViewGroup.LayoutParams params = mNavigationMenuExpandableListView.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int newMarginInDp = 320;
        if (width <= 240)
            newMarginInDp = 220;
        else if (width <= 320)
            newMarginInDp = 280;
        else if (width <= 400)
            newMarginInDp = 360;
        else if (width <= 432)
            newMarginInDp = 380;
        else if (width <= 480)
            newMarginInDp = 420;
        else if (width <= 600)
            newMarginInDp = 480;
        else if (width <= 854)
            newMarginInDp = 600;
        else if (width <= 1024)
            newMarginInDp = 680;
        else if (width <= 2048)
            newMarginInDp = 900;
        else if (width <= 3200)
            newMarginInDp = 1024;
        params.width = newMarginInDp; // margin in pixels, not dps
        mNavigationMenuExpandableListView.setLayoutParams(params);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A fixed key and value are added to the saved state before the superclass saves its own,
        // so the bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires the drawer, header, toolbar icons and adapter, then chooses the first screen: the
     * appointments list if any appointments exist, otherwise the new-appointment form.
     */
    private void initDrawerLayout() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mDrawerLayout.setDrawerListener(mDrawerListener);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                GravityCompat.START);
        mImageViewHome = (ImageView) findViewById(R.id.ivButtonHome);
        mImageViewHome.setOnClickListener(onHomeItemClickListener);
        mNavigationMenuExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        // Width must be set before the header and adapter are added so the list lays out at its
        // final size.
        setExpandaleListViewLayoutWidth();
        createNavigationDrawerMenuList();
        mListAdapter = new DrawableExpandableListAdapter(this, mListDataMenuTitle, mListDataSubMenuTitle);
        mHeaderView.setOnClickListener(onProfileItemClickListener);
        // The header is added before setAdapter; older platforms reject addHeaderView once an
        // adapter is set.
        mNavigationMenuExpandableListView.addHeaderView(mHeaderView);
        mImageShareApp = (ImageView) findViewById(R.id.ivButtonShareApp);
        mImageShareApp.setOnClickListener(onShareItemClickListener);
        mSetFontSize = (ImageView) findViewById(R.id.ivSetFontSize);
        mSetFontSize.setOnClickListener(onSetFontSizeClickListener);
        mNavigationMenuExpandableListView.setAdapter(mListAdapter);
        // Initial first page the main fragment of the application
        if (mDatabase.getAppointments(false).length() > 0) {
            mFragment = new CAppointmentsListViewFragment();
            setTitle(mMainTitleArray[0].toUpperCase(Locale.ENGLISH));
            showOrHideCreateNewItem(true);
        } else {
            mFragment = new CCreateNewAppointmentFragment();
            setTitle(mMainTitleArray[1].toUpperCase(Locale.ENGLISH));
            showOrHideCreateNewItem(false);
        }
        // commitAllowingStateLoss lets this first replace go ahead even if state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFragment).commitAllowingStateLoss();
        mDrawerLayout.closeDrawer(mNavigationMenuExpandableListView);
        mNavigationMenuExpandableListView.setClickable(true);
        mNavigationMenuExpandableListView.setOnGroupClickListener(mDrawerItemClickedListener);
        // Child clicks exist only under group 3 (search screens) and group 6 (settings screens);
        // childPosition indexes the search titles directly and the settings titles through fixed
        // positions.
        mNavigationMenuExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                switch (groupPosition) {
                    case 3:
                        switch (childPosition) {
                            case 0:
                                // Doctors
                                mFragment = new CSearchDoctorsFragment();
                                setTitle(mSearchTitleArray[childPosition].toUpperCase(Locale.ENGLISH));
                                break;
                            case 1:
                                //Hospital
                                mFragment = new CSearchHospitalFragment();
                                setTitle(mSearchTitleArray[childPosition].toUpperCase(Locale.ENGLISH));
                                break;
                            case 2:
                                //Dentist
                                mFragment = new CSearchDentistFragment();
                                setTitle(mSearchTitleArray[childPosition].toUpperCase(Locale.ENGLISH));
                                break;
                            case 3:
                                // Health services
                                mFragment = new CSearchHealthFragment();
                                setTitle(mSearchTitleArray[childPosition].toUpperCase(Locale.ENGLISH));
                                break;
                            case 4:
                                // Physiotherapist
                                mFragment = new CSearchPhysiotherapistFragment();
                                setTitle(mSearchTitleArray[childPosition].toUpperCase(Locale.ENGLISH));
                                break;
                            case 5:
                                // Pharmacy
                                mFragment = new CSearchPharmacyFragment();
                                setTitle(mSearchTitleArray[childPosition].toUpperCase(Locale.ENGLISH));
                                break;
                        }
                        // Search screens show the create button and hide the font-size control.
                        showOrHideCreateNewItem(true);
                        mSetFontSize.setVisibility(View.INVISIBLE);
                        break;
                    case 6:
                        switch (childPosition) {
                            case 0:
                                // Contact us
                                mFragment = new ContactUs();
                                setTitle(mSettingsTitleArray[0].toUpperCase(Locale.ENGLISH));
                                break;
                            case 1:
                                // Feedback
                                FeedbackRequest();
                                break;
                            case 2:
                                // More apps by the developer
                                mFragment = new MoreApplication();
                                setTitle(mSettingsTitleArray[2].toUpperCase(Locale.ENGLISH));
                                break;
                            case 3:
                                // Profile
                                mFragment = new Profile();
                                setTitle(mSettingsTitleArray[3].toUpperCase(Locale.ENGLISH));
                                break;
                            case 4:
                                // Rate application
                                mFragment = new RateApplication();
                                setTitle(mSettingsTitleArray[4].toUpperCase(Locale.ENGLISH));
                                break;
                            case 5:
                                // Terms of use
                                mFragment = new TermsOfUse();
                                setTitle(mSettingsTitleArray[5].toUpperCase(Locale.ENGLISH));
                                break;
                            case 6:
                                // Upgrade the application
                                mFragment = new UpgradeApplication();
                                setTitle(mSettingsTitleArray[6].toUpperCase(Locale.ENGLISH));
                                break;
                        }
                        // Settings screens show both the create button and the font-size control.
                        showOrHideCreateNewItem(true);
                        mSetFontSize.setVisibility(View.VISIBLE);
                        break;
                }

                // A search screen opens only if the database and its appointment list are
                // available and either the app is paid or fewer than 5 appointments exist. E.g. 4
                // appointments in an unpaid app open the search; 5 call FeaturesNotPossible and
                // leave the drawer open on the current screen.
                if (groupPosition == 3) {
                    // Search is limited to fewer than 5 appointments unless the application is paid
                    if (mDatabase != null) {
                        JSONArray inputItems = mDatabase.getAppointments(true);
                        if (inputItems != null) {
                            if (inputItems.length() >= 5 && !Utility.isPaidApplication(context)) {
                                Utility.FeaturesNotPossible(context);
                            } else {
                                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                                        mFragment).commit();
                                mDrawerLayout.closeDrawer(mNavigationMenuExpandableListView);
                            }
                        } else {
                            Utility.FeaturesNotPossible(context);
                        }
                    } else {
                        Utility.FeaturesNotPossible(context);
                    }
                } else {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                            mFragment).commit();
                    mDrawerLayout.closeDrawer(mNavigationMenuExpandableListView);
                }
                // Returning false lets the list carry out its default child-click handling as
                // well.
                return false;
            }
        });
    }

    /**
     * On the first call, looks up the floating create button and attaches its click handler; every
     * call then shows and raises it or hides it according to the flag. The return value is true on
     * every path.
     */
    private boolean showOrHideCreateNewItem(boolean flag) {
        if (createNewApptButton == null) {
            createNewApptButton = (ImageButton) findViewById(R.id.ibCreateNewAppointment);
            createNewApptButton.setVisibility(View.VISIBLE);
            createNewApptButton.bringToFront();
            createNewApptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawerLayout != null) {
                        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                            mDrawerLayout.closeDrawers();
                        }
                    }
                    // The button is hidden while the new-appointment form is shown, matching what
                    // group 1 of the drawer does.
                    createNewApptButton.setVisibility(View.GONE);
                    setTitle(mMainTitleArray[1].toUpperCase(Locale.ENGLISH));
                    mFragment = new CCreateNewAppointmentFragment();
                    // The form replaces whatever screen was showing and becomes mFragment, so a
                    // later font refresh rebuilds it.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFragment).commitAllowingStateLoss();
                    mDrawerLayout.closeDrawer(mNavigationMenuExpandableListView);
                }
            });
        }
        if (createNewApptButton != null) {
            if (flag) {
                createNewApptButton.setVisibility(View.VISIBLE);
                createNewApptButton.bringToFront();
            } else {
                createNewApptButton.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Expects at least 7 group titles in the resource. Only groups 3 and 6 get child lists,
     * matching the child click switch; two equal titles would share one map entry, since the map
     * is keyed by title.
     */
    private void createNavigationDrawerMenuList() {
        // List of menu titles
        mListDataMenuTitle = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(
                R.array.navigation_drawer_menu_title_items)));
        // Sub menu title items per menu title
        mListDataSubMenuTitle = new HashMap<String, List<String>>();
        mListDataSubMenuTitle.put(mListDataMenuTitle.get(0), new ArrayList<String>());
        mListDataSubMenuTitle.put(mListDataMenuTitle.get(1), new ArrayList<String>());
        mListDataSubMenuTitle.put(mListDataMenuTitle.get(2), new ArrayList<String>());
        mListDataSubMenuTitle.put(mListDataMenuTitle.get(3), new ArrayList<String>(Arrays.asList(
                context.getResources().getStringArray(R.array.navigation_drawer_menu_search_items))));
        mListDataSubMenuTitle.put(mListDataMenuTitle.get(4), new ArrayList<String>());
        mListDataSubMenuTitle.put(mListDataMenuTitle.get(5), new ArrayList<String>());
        mListDataSubMenuTitle.put(mListDataMenuTitle.get(6), new ArrayList<String>(Arrays.asList(
                context.getResources().getStringArray(R.array.navigation_drawer_menu_settings_options))));
    }

    /**
     * Slide menu item click listener
     */
    private ExpandableListView.OnGroupClickListener mDrawerItemClickedListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // display view for selected navigation drawer item
            switch (groupPosition) {
                case 0:
                    mFragment = new CAppointmentsListViewFragment();
                    setTitle(mMainTitleArray[groupPosition].toUpperCase(Locale.ENGLISH));
                    showOrHideCreateNewItem(true);
                    break;
                case 1:
                    mFragment = new CCreateNewAppointmentFragment();
                    setTitle(mMainTitleArray[groupPosition].toUpperCase(Locale.ENGLISH));
                    showOrHideCreateNewItem(false);
                    break;
                case 2:
                    mFragment = new CPreferedDoctorsListViewFragment();
                    setTitle(mMainTitleArray[groupPosition].toUpperCase(Locale.ENGLISH));
                    showOrHideCreateNewItem(true);
                    break;
                case 4:
                    // Medical news fragment
                    mFragment = new CMedicalNewsFragment();
                    setTitle(mMainTitleArray[groupPosition].toUpperCase(Locale.ENGLISH));
                    showOrHideCreateNewItem(true);
                    break;
                case 5:
                    // All appointments fragment
                    mFragment = new CAllAppointmentsListViewFragment();
                    setTitle(mMainTitleArray[groupPosition].toUpperCase(Locale.ENGLISH));
                    showOrHideCreateNewItem(true);
                    break;
                default:
                    showOrHideCreateNewItem(false);
                    return false;
            }
            // Every screen opened here shows the font-size control again after a search screen hid
            // it.
            mSetFontSize.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFragment).commitAllowingStateLoss();
            // close navigation drawer
            mDrawerLayout.closeDrawer(mNavigationMenuExpandableListView);
            return false;
        }
    };
    // Set default font size
    View.OnClickListener onSetFontSizeClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            showAvailableFontSizes();
        }
    };
    // Profile header click opens the profile
    View.OnClickListener onProfileItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            CallProfile(v);
        }
    };
    // Home menu item toggles the navigation drawer
    View.OnClickListener onHomeItemClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            if (mDrawerLayout.isDrawerOpen(mNavigationMenuExpandableListView)) {
                mDrawerLayout.closeDrawer(mNavigationMenuExpandableListView);
            } else {
                mDrawerLayout.openDrawer(mNavigationMenuExpandableListView);
            }
        }
    };
    // Share application implementation
    View.OnClickListener onShareItemClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            // Starts the share flow, then records a share event in analytics.
            Utility.ShareApplication(context);
            updateGAEvent("DA Lite : " + context.getResources().getString(R.string.application_language) +
                    " : " + context.getResources().getString(R.string.internal_analytics_share_application));
        }
    };

    /**
     * Navigation drawer listener
     */
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        public void onDrawerSlide(View view, float slideArg) {
        }

        // Refreshes the header from the stored profile and hides the keyboard each time the drawer
        // opens, so profile edits appear in the header.
        public void onDrawerOpened(View view) {
            setHeaderContents();
            InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        public void onDrawerClosed(View view) {
            // Asks for the options menu to be rebuilt once the drawer has closed.
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerStateChanged(int status) {
        }
    };

    @SuppressLint("NewApi")
    private void showAvailableFontSizes() {
        View view = getLayoutInflater().inflate(R.layout.dialog_font_size, null);
        Button buttonOk = (Button) view.findViewById(R.id.buttonFontSizeOk);
        Button buttonCancel = (Button) view.findViewById(R.id.buttonFontSizeCancel);
        // Static index shared with the click handlers below; it starts from the stored choice each
        // time the dialog is built.
        selectedFontSizeIndex = Utility.getFontSizeIndex(context);
        final String[] fontSizes = {context.getResources().getString(R.string.font_size_small), context.getResources().getString(R.string.font_size_medium), context.getResources().getString(R.string.font_size_large)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(context.getResources().getString(R.string.select_font_size_title));
        builder.setIcon(R.drawable.ic_launcher);
        // A tap only records the index; nothing is saved until OK is pressed.
        builder.setSingleChoiceItems(fontSizes, selectedFontSizeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                selectedFontSizeIndex = item;
            }
        });

        builder.setView(view);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectFontSizeDialog != null) {
                    mSelectFontSizeDialog.dismiss();
                }
                String selectFontSize = fontSizes[selectedFontSizeIndex];
                // Indexes 0, 1 and 2 map to small, medium and large; any other value falls back to
                // medium.
                switch (selectedFontSizeIndex) {
                    case 0:
                        Utility.setFontSize(context, Utility.FONT_SIZE_SMALL);
                        break;
                    case 1:
                        Utility.setFontSize(context, Utility.FONT_SIZE_MEDIUM);
                        break;
                    case 2:
                        Utility.setFontSize(context, Utility.FONT_SIZE_LARGE);
                        break;
                    default:
                        Utility.setFontSize(context, Utility.FONT_SIZE_MEDIUM);
                        break;
                }
                // Refresh fragment with updated fonts
                refreshFragment();
                updateGAEvent("DA Lite : " + context.getResources().getString(R.string.application_language) +
                        " : " + context.getResources().getString(R.string.internal_analytics_change_font));
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectFontSizeDialog != null) {
                    mSelectFontSizeDialog.dismiss();
                }
            }
        });

        mSelectFontSizeDialog = builder.create();
        mSelectFontSizeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(
                        View.GONE);
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(
                        View.GONE);
            }
        });
        mSelectFontSizeDialog.setCancelable(false);
        mSelectFontSizeDialog.show();
    }

    /**
     * Detaching and re-attaching the same fragment destroys and recreates its view hierarchy, so
     * the screen is redrawn with current settings without creating a new fragment.
     */
    public void refreshFragment() {
        getSupportFragmentManager().beginTransaction().detach(mFragment).attach(mFragment).commitAllowingStateLoss();
    }

    private StringBuilder getLocationURL(String searchItem, String place) {
        StringBuilder googleItemSearchUrl = new StringBuilder(context.getResources().getString(R.string.search_item_url));
        googleItemSearchUrl.append("query=" + searchItem + "+in+" + place);
        googleItemSearchUrl.append("&radius=" + context.getResources().getString(R.string.proximity_radius));
        googleItemSearchUrl.append("&key=" + context.getResources().getString(R.string.google_api_key));
        return googleItemSearchUrl;
    }

    /**
     * Stores the picked coordinates and reverse-geocodes them to the locality of the first result,
     * then posts message 3 to fill the field. With no coordinates it only refreshes the field with
     * the name already held.
     */
    private void GetDeviceSuburbFromLatLong(LatLng latlng) {
        if (latlng != null) {
            mSuburbLatitude = latlng.latitude;
            mSuburbLongitude = latlng.longitude;
            Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> address = geoCoder.getFromLocation(mSuburbLatitude, mSuburbLongitude, 1);
                if (address.size() > 0) {
                    mSuburbName = address.get(0).getLocality().toString().trim();
                    suburbResponseHandler.sendEmptyMessage(3);
                }
            } catch (IOException ex) {
            } catch (NullPointerException ex) {
            }
        } else {
            if (mSuburbName != null) {
                suburbResponseHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Same lookup as for picked places, fed by the last known location when the Play Services
     * client connects; a null location changes nothing.
     */
    private void GetDeviceSuburb(Location location) {
        if (location != null) {
            mSuburbLatitude = location.getLatitude();
            mSuburbLongitude = location.getLongitude();
            Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> address = geoCoder.getFromLocation(mSuburbLatitude, mSuburbLongitude, 1);
                if (address.size() > 0) {
                    mSuburbName = address.get(0).getLocality().toString().trim();
                    suburbResponseHandler.sendEmptyMessage(3);
                }
            } catch (IOException ex) {
            } catch (NullPointerException ex) {
            }
        }
    }

    /**
     * Stores the device location details and updates the suburb name from the location's locality.
     */
    @SuppressWarnings("deprecation")
    boolean UpdateUserDeviceLocation(Location location) {
        if (location != null) {
            Bundle deviceLocationParams = new Bundle();
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            mAltitude = location.getAltitude();
            // Keeps the stored location row's id when one exists, otherwise the text N/A.
            String config_row_id = "N/A";
            if (mDatabase != null) {
                Bundle inputParams = mDatabase.getDeviceCurrentLocationDetails();
                if (inputParams != null) {
                    config_row_id = inputParams.getString("config_row_id");
                }
            }
            // Essentials
            deviceLocationParams.putString("config_row_id", config_row_id);
            // Both branches store the same text, so each numeric field is the value as a string;
            // e.g. latitude 52.5 gives "52.5" and 0 gives "0.0".
            if (mLatitude != 0) {
                deviceLocationParams.putString("deviceLatitude", Double.toString(mLatitude));
            } else {
                deviceLocationParams.putString("deviceLatitude", Double.toString(0));
            }
            if (mLongitude != 0) {
                deviceLocationParams.putString("deviceLongitude", Double.toString(mLongitude));
            } else {
                deviceLocationParams.putString("deviceLongitude", Double.toString(0));
            }
            if (mAltitude != 0) {
                deviceLocationParams.putString("deviceAltitude", Double.toString(mAltitude).trim());
            } else {
                deviceLocationParams.putString("deviceAltitude", Double.toString(0).trim());
            }
            if (location.getTime() != 0) {
                deviceLocationParams.putString("deviceLastUpdatedTimeInMilli", Long.toString(location.getTime()).trim());
            } else {
                deviceLocationParams.putString("deviceLastUpdatedTimeInMilli", Long.toString(0).trim());
            }
            if (location.getAccuracy() != 0) {
                deviceLocationParams.putString("deviceAccuracy", Float.toString(location.getAccuracy()).trim());
            } else {
                deviceLocationParams.putString("deviceAccuracy", Float.toString(0).trim());
            }
            // Missing extras or provider are stored as N/A, so every key is present in the saved
            // bundle.
            if (location.getExtras() != null) {
                deviceLocationParams.putString("deviceExtras", location.getExtras().toString().trim());
            } else {
                deviceLocationParams.putString("deviceExtras", "N/A");
            }
            if (location.getProvider() != null) {
                deviceLocationParams.putString("deviceProvider", location.getProvider().toString().trim());
            } else {
                deviceLocationParams.putString("deviceProvider", "N/A");
            }
            // Address details
            Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
            StringBuilder builder = new StringBuilder();
            try {
                // The geocoder call runs on the main thread here, since fixes from the network
                // provider are delivered to onLocationChanged there.
                List<Address> address = geoCoder.getFromLocation(mLatitude, mLongitude, 1);
                int maxLines = address.get(0).getMaxAddressLineIndex();
                // Each address line is followed by a comma, so lines A and B give "A,B,"; trim
                // removes only whitespace, so the final comma stays.
                for (int i = 0; i <= maxLines; i++) {
                    String strAddress = address.get(0).getAddressLine(i);
                    builder.append(strAddress).append(",");
                }
                if (builder.length() > 0) {
                    deviceLocationParams.putString("deviceAddress", builder.toString().trim());
                } else {
                    deviceLocationParams.putString("deviceAddress", "N/A");
                }
                if (address.get(0).getLocality() != null) {
                    deviceLocationParams.putString("deviceLocality", address.get(0).getLocality().toString().trim());
                    // Location suburb name added here
                    mSuburbName = address.get(0).getLocality().toString().trim();
                    // Refreshes the registration field if it is showing, so a location fix can
                    // fill the suburb without a pick.
                    suburbResponseHandler.sendEmptyMessage(3);
                } else {
                    deviceLocationParams.putString("deviceLocality", "N/A");
                }
                if (address.get(0).getThoroughfare() != null) {
                    deviceLocationParams.putString("deviceThroughfare", address.get(0).getThoroughfare().toString().trim());
                } else {
                    deviceLocationParams.putString("deviceThroughfare", "N/A");
                }
                if (address.get(0).getPostalCode() != null) {
                    deviceLocationParams.putString("devicePostalCode", address.get(0).getPostalCode().toString().trim());
                } else {
                    deviceLocationParams.putString("devicePostalCode", "N/A");
                }
                if (address.get(0).getCountryCode() != null) {
                    deviceLocationParams.putString("deviceCountryCode", address.get(0).getCountryCode().toString().trim());
                } else {
                    deviceLocationParams.putString("deviceCountryCode", "N/A");
                }
                if (address.get(0).getCountryName() != null) {
                    deviceLocationParams.putString("deviceCountryName", address.get(0).getCountryName().toString().trim());
                } else {
                    deviceLocationParams.putString("deviceCountryName", "N/A");
                }
                if (address.get(0).getPhone() != null) {
                    deviceLocationParams.putString("devicePhone", address.get(0).getPhone().toString().trim());
                } else {
                    deviceLocationParams.putString("devicePhone", "N/A");
                }
                if (address.get(0).getUrl() != null) {
                    deviceLocationParams.putString("deviceUrl", address.get(0).getUrl().toString().trim().trim());
                } else {
                    deviceLocationParams.putString("deviceUrl", "N/A");
                }
            } catch (IOException ex) {
            } catch (NullPointerException ex) {
            }
            // Whatever fields were gathered before a caught geocoder failure are still saved.
            if (mDatabase != null) {
                mDatabase.setDeviceCurrentLocationDetails(deviceLocationParams);
            }
        }
        // Returns true for every input, including null.
        return true;
    }

    // Latitude, longitude and altitude for storing finally
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;
    private double mAltitude = 0.0;

    @Override
    public void onLocationChanged(Location location) {
        // Each network-provider fix requested in startMainMactivity is stored and may update the
        // suburb field.
        UpdateUserDeviceLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    mResolvingError = true;
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            } else {
                // With no resolution available the flag is still set, so later failures are
                // ignored until a resolution result clears it.
                mResolvingError = true;
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The last known location can be null, which GetDeviceSuburb ignores.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        GetDeviceSuburb(location);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Compares the class name with every running service the ActivityManager reports;
     * Integer.MAX_VALUE asks for the whole list. Newer platforms report only the caller's own
     * services, which is enough for SMainService.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    // Database
    private CPersistData mDatabase = null;

    /**
     * Runs the activity's own background thread only when SMainService is not known to be running.
     * With no stored config, nothing happens.
     */
    private void initBackgroundMainThread() {
        // Check for service status
        Bundle paramsState = mDatabase.ReadAppConfig();
        if (paramsState != null) {
            // The service counts as running only if the stored state is present, is not
            // NOT_STARTED, and the ActivityManager reports SMainService.
            if (paramsState.getString("service_start_state") != null
                    && !paramsState.getString("service_start_state").equalsIgnoreCase("NOT_STARTED")
                    && isMyServiceRunning(SMainService.class)) {
                // STARTED raises the shared loop sleep to one hour (3,600,000 ms) and stops the
                // activity thread, leaving the work to the service.
                if (paramsState.getString("service_start_state").equalsIgnoreCase("STARTED")) {
                    // One hour
                    Utility.MAIN_THREAD_SLEEP_DURATION = 3600000;
                    if (mMainBackgroundThread != null) {
                        // Stop the execution of the main activity thread in this section
                        mMainBackgroundThread.StopMainActivityThread();
                    }
                }
            } else {
                // Otherwise the stored state is reset to NOT_STARTED and the activity thread
                // starts instead.
                Bundle params = new Bundle();
                // Set service as not started
                params.putString("service_start_state", "NOT_STARTED");
                mDatabase.UpdateAppConfig(params);
                // Start the main activity thread
                mMainBackgroundThread.StartMainActivityThread();
            }
        }
    }

    /**
     * With news links stored, the news thread starts at once; with none, they are downloaded
     * first, and onTaskComplete starts the thread after writing them.
     */
    private void MedicalNewsLinksOrStartNewsDownloadThread() {
        JSONArray linksJSONArray = mDatabase.getAllMedicalNewsLinks();
        if (linksJSONArray != null) {
            if (linksJSONArray.length() > 0) {
                // News links are there, start the news download thread
                StartBackGroundDowloadLiveNewsThread();
            } else {
                // Get news links from server
                DownloadMedicalNewsLinks();
            }
        } else {
            // Get news links from server
            DownloadMedicalNewsLinks();
        }
    }

    @OnClick(R.id.ibSetFontSize)
    public void SetFontButtonClick() {
    }

    /**
     * Sends a MEDICAL_LIVE_NEWS request through CHttpServer with this activity as the callback.
     * Without a network nothing is sent and the news thread does not start in this run.
     */
    private void DownloadMedicalNewsLinks() {
        // Get all medical news links from the server
        String newsLinkUrl = "http://www.api.appointments.example/medical/medical_news.php";
        JSONObject saveRecordsJSONObject = new JSONObject();
        try {
            saveRecordsJSONObject.put("REQUEST_TYPE", "MEDICAL_LIVE_NEWS");
            saveRecordsJSONObject.put("REQUIRED_ITEM", "N/A");
            saveRecordsJSONObject.put("SERVER_URL", newsLinkUrl);
            if (Utility.isNetworkAvailable(context)) {
                // Connect to server
                CHttpServer taskHttpConn = new CHttpServer(context, this);
                taskHttpConn.execute(saveRecordsJSONObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskComplete(String response) {
        // Json array of news links received from here
        if (response != null) {
            if (response.contains("{")) {
                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    if (jsonArray.length() > 0) {
                        // Write into database
                        if (mDatabase.writeMedicalNewsLinks(jsonArray)) {
                            StartBackGroundDowloadLiveNewsThread();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized with the stop method so starts and stops from different threads do not
     * interleave; the thread object is recreated if it is missing.
     */
    private synchronized void StartBackGroundDowloadLiveNewsThread() {
        if (mNewsBackgroundThread == null) {
            mNewsBackgroundThread = new CNewsThread(context);
        }
        mNewsBackgroundThread.StartMainActivityThread();
    }

    private synchronized void StopBackGroundDowloadLiveNewsThread() {
        if (mNewsBackgroundThread != null) {
            mNewsBackgroundThread.StopMainActivityThread();
        }
    }

    /**
     * Builds the feedback email from resources, with the app name inserted into the subject, and
     * hands it to ComposeEmail.
     */
    public void FeedbackRequest() {
        Bundle params = new Bundle();
        params.putString("email_to_send", context.getResources().getString(R.string.feedback_email_to_send));
        params.putString("email_subject", String.format(context.getResources().getString(R.string.feedback_email_subject), context.getResources().getString(R.string.app_name)));
        params.putString("email_body", context.getResources().getString(R.string.feedback_email_body));
        ComposeEmail(params);
    }

    /**
     * The message/rfc822 type steers the chooser toward email apps. The method returns false only
     * when starting the chooser throws ActivityNotFoundException.
     */
    protected boolean ComposeEmail(Bundle params) {
        boolean sent = true;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{params.getString("email_to_send")});
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("email_subject"));
        intent.putExtra(Intent.EXTRA_TEXT, params.getString("email_body"));
        try {
            startActivity(Intent.createChooser(intent, params.getString("email_subject")));
        } catch (ActivityNotFoundException ex) {
            sent = false;
        }
        return sent;
    }

    /**
     * Only with a network. A check runs at once when the settings row or the stored version is
     * missing or the last-check time is N/A; otherwise only after
     * Utility.CLIENT_UPGRADE_DURATION_IN_SECONDS have passed since the last check. E.g. on a first
     * run initDefaultsSettings stores a null version, so the check runs immediately.
     */
    private void CheckAndUpdatePlayStoreVersion() {
        // Checking only required if network is available
        if (Utility.isNetworkAvailable(context)) {
            Bundle params = mDatabase.ReadAppSettings();
            if (params != null) {
                // Check for play store version present
                if (params.getString("app_play_store_version") != null) {
                    if (!params.getString("app_play_store_version_last_checked_date").equalsIgnoreCase(
                            "N/A")) {
                        // Get last checked time
                        long lastCheckedTimeInSec = Long.parseLong(params
                                .getString("app_play_store_version_last_checked_date"));
                        // Get current time
                        long currentTimeSec = System.currentTimeMillis() / 1000;
                        if ((currentTimeSec - lastCheckedTimeInSec) >= Utility.CLIENT_UPGRADE_DURATION_IN_SECONDS) {
                            new CheckAndUpdatePlayStoreApplicationTask().execute();
                        }
                    } else {
                        new CheckAndUpdatePlayStoreApplicationTask().execute();
                    }
                } else {
                    new CheckAndUpdatePlayStoreApplicationTask().execute();
                }
            } else {
                new CheckAndUpdatePlayStoreApplicationTask().execute();
            }
        }
    }

    /**
     * Events use the app's label as category; nothing is sent before StartAnalytics has created
     * the tracker.
     */
    private void updateGAEvent(String strAction) {
        if (tracker != null) {
            String strCategory = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            tracker.send(new HitBuilders.EventBuilder().setCategory(strCategory).setAction(strAction).build());
        }
    }

    private void GetUserRecordsFromServerNotUsed(String userEmail) {
        if (userEmail != null) {
            String requestType = userEmail.concat("&").concat(context.getResources().getString(R.string.internal_get_all_records_first_time));
            JSONObject saveRecordsJSONObject = new JSONObject();
            try {
                saveRecordsJSONObject.put("REQUEST_TYPE", requestType);
                saveRecordsJSONObject.put("REQUIRED_ITEM", "N/A");
                saveRecordsJSONObject.put("SERVER_URL", "https://www.api.appointments.example/medical/drapprecords_new.php");
                if (Utility.isNetworkAvailable(context)) {
                    CHttpServer taskHttpConn = new CHttpServer(context, this);
                    taskHttpConn.execute(saveRecordsJSONObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Geocoder search for the registration field; its result becomes the field's drop-down list.
     */
    private class SearchSuburbAyncTask extends AsyncTask<String, Void, List<SuburbListRowItem>> {
        @Override
        protected List<SuburbListRowItem> doInBackground(String... params) {
            List<SuburbListRowItem> searchSuburbList = null;
            // Text shorter than 3 characters returns null, so no drop-down appears.
            if (params[0].length() >= 3)
                searchSuburbList = searchSuburb(params[0].toString().trim());
            return searchSuburbList;
        }

        @Override
        protected void onPostExecute(final List<SuburbListRowItem> searchSuburbList) {
            if (searchSuburbList != null) {
                SuburbDropDownCustomListViewAdapter adapter =
                        new SuburbDropDownCustomListViewAdapter(getApplicationContext(),
                                R.layout.suburb_drop_downlist_item, searchSuburbList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Set clicked item details
                SuburbDropDownCustomListViewAdapter.SetOnItemClickListenerCallback = new SuburbDropDownCustomListViewAdapter.ListItemClickCallback() {

                    @Override
                    public void onItemClick(View v) {
                        // The clicked view's id is used as an index into this search's list; an id
                        // of -1 is ignored.
                        if (v.getId() != -1) {
                            // The field shows the locality, or the full address when the result
                            // has no locality.
                            if (searchSuburbList.get(v.getId()).getSuburbName() != null) {
                                mSuburbName = searchSuburbList.get(v.getId()).getSuburbName();
                            } else {
                                mSuburbName = searchSuburbList.get(v.getId()).getSuburbAddress();
                            }
                            suburbResponseHandler.sendEmptyMessage(3);
                            mSuburbLatitude = searchSuburbList.get(v.getId()).getLatitude();
                            mSuburbLongitude = searchSuburbList.get(v.getId()).getLongitude();
                        }
                    }
                };
                mETSuburbName.setAdapter(adapter);
                // onPostExecute already runs on the main thread, so runOnUiThread calls
                // showDropDown straight away.
                runOnUiThread(new Runnable() {
                    @SuppressLint("NewApi")
                    public void run() {
                        mETSuburbName.showDropDown();
                    }
                });
            }
        }
    }

    /**
     * Fetches the store listing for this package with a 20-second timeout and resource-defined
     * user agent and referrer, and returns the own text of the first element matching a
     * resource-defined selector, or null on failure or no match.
     */
    private class CheckAndUpdatePlayStoreApplicationTask extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            String response = null;
            try {
                String appPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
                Element version = Jsoup.connect(context.getResources().getString(R.string.play_store_app_version_url) + appPackageName + "&hl=en")
                        .timeout(20000)
                        .userAgent(context.getResources().getString(R.string.http_header_user_agent))
                        .referrer(context.getResources().getString(R.string.http_referrer)).get()
                        .select(context.getResources().getString(R.string.play_store_version_check_string)).first();
                if (version != null) {
                    response = version.ownText();
                }
            } catch (IOException | PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // On success, stores the trimmed version and resets the last-checked time; a failed
            // fetch leaves the settings unchanged, so a later launch checks again.
            if (response != null) {
                Bundle params = mDatabase.ReadAppSettings();
                // Builds a fresh settings bundle when none exists so the version can still be
                // saved.
                if (params == null) {
                    params = new Bundle();
                    params.putString("uid", Integer.toString(Utility.DEFAULT_UID));
                    params.putString("config_row_id", null);
                    params.putString("app_ratings_dialog_displayed_time", Long.toString(
                            System.currentTimeMillis() / 1000));
                    params.putString("data_restored_state", "0");// 0 indicating not restored data, restored data is 1
                }
                params.putString("app_play_store_version", response.trim());
                params.putString("app_play_store_version_last_checked_date", Long.toString(
                        System.currentTimeMillis() / 1000));
                mDatabase.WriteAppSettings(params);
            }
        }
    }

    /**
     * Builds the profile JSON in the background, adding the stored purchase key when a profile
     * exists, then sends it through CHttpServer from the main thread; the server reply is not
     * used.
     */
    private class SaveProfileInServerAsyncTask extends AsyncTask<Bundle, Void, JSONObject> implements IAsyncTaskServerConnection {
        String key = "";

        @Override
        protected JSONObject doInBackground(Bundle... params) {
            JSONObject profileJSONObject = null;
            try {
                Bundle paramsProfile = mDatabase.ReadProfile();
                if (paramsProfile != null) {
                    key = paramsProfile.getString("direct_purchase_key");
                }
                profileJSONObject = Utility.getProfileJSONObject(context, params[0], key);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return profileJSONObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null) {
                if (Utility.isNetworkAvailable(context)) {
                    CHttpServer taskHttpConn = new CHttpServer(context, this);
                    // Pass String argument to execute method
                    taskHttpConn.execute(jsonObject.toString());
                }
            }
        }

        @Override
        public void onTaskComplete(String response) {

        }
    }

    /**
     * Writes the given bundle as the local profile on a background thread; used both for
     * registration and for saving the sync time.
     */
    private class SaveUserResitrationDetailsAsyncTask extends AsyncTask<Bundle, Void, Void> {
        @Override
        protected Void doInBackground(Bundle... params) {
            // Creates the database if this task runs before initDataBase has set it.
            if (mDatabase == null) {
                mDatabase = new CPersistData(context);
                if (mDatabase != null) {
                    mDatabase.CreateDataTable(context);
                } else {
                    return null;
                }
            }
            if (mDatabase.WriteProfile(params[0]) != -1) {
                // Marks the app registered, so onResume stops rebuilding the registration dialog.
                CMainActivity.APP_REGISTRATION_STATE = true;
            }
            return null;
        }
    }

    class AllTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Starts a search only for typing in the focused field that differs from mSuburbName;
            // a setText from the suburb handler writes exactly mSuburbName and so does not start a
            // search.
            if (mETSuburbName.isFocused() &&
                    !mSuburbName.equalsIgnoreCase(s.toString())) {
                if (mSuburbSearchTask != null) {
                    // Cancelling the previous task means its onPostExecute does not run, so only
                    // the latest text produces a drop-down.
                    mSuburbSearchTask.cancel(true);
                }
                mSuburbSearchTask = new SearchSuburbAyncTask();
                mSuburbSearchTask.execute(s.toString());
            }
        }
    }

    /**
     * Posts a form body of the profile email, an ampersand and the get-all-records resource
     * string, followed by =N/A, and returns the whole reply. It returns null when there is no
     * profile or email, no network, or an I/O failure.
     */
    private class GetUserRecordsFromServerAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... params) {
            String responseString = null;
            Bundle profileParams = mDatabase.ReadProfile();
            if (profileParams != null) {
                String userEmail = profileParams.getString("profile_email_id");
                if (userEmail != null) {
                    userEmail = userEmail.concat("&").concat(context.getResources().getString(R.string.internal_get_all_records_first_time));
                    JSONObject saveRecordsJSONObject = new JSONObject();
                    try {
                        saveRecordsJSONObject.put("REQUEST_TYPE", userEmail);
                        saveRecordsJSONObject.put("REQUIRED_ITEM", "N/A");

                        if (Utility.isNetworkAvailable(context)) {
                            String strServerLink = "https://www.api.appointments.example/medical/drapprecords_new.php";
                            URL serverUrl = new URL(strServerLink);
                            String request = userEmail + "=" + "N/A";
                            HttpURLConnection con = (HttpURLConnection) serverUrl.openConnection();
                            con.setDoInput(true);
                            con.setDoOutput(true);
                            con.setRequestMethod("POST");
                            // setFollowRedirects is a static setting and applies to every
                            // HttpURLConnection in the process.
                            HttpURLConnection.setFollowRedirects(true);
                            // writeBytes sends one byte per char, so the char count given as
                            // Content-length equals the number of bytes written.
                            con.setRequestProperty("Content-length", String.valueOf(request.length()));
                            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows 98; DigExt)");
                            DataOutputStream output = new DataOutputStream(con.getOutputStream());

                            output.writeBytes(request);
                            output.close();
                            InputStream inputStream = con.getInputStream();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuffer stringBuffer = new StringBuffer();
                            String line = null;
                            // Lines are appended without separators, so a multi-line reply arrives
                            // as a single line.
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuffer.append(line);
                            }
                            responseString = stringBuffer.toString();
                            con.disconnect();
                            bufferedReader.close();
                            return responseString;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return responseString;
        }

        @Override
        public void onPostExecute(String response) {
            // Data restore state is updated to 0 or 1 according to the server response
            if (response != null) {
                Bundle paramsAppSettigns = mDatabase.ReadAppSettings();
                String trimmedResponse = response.trim();
                if (trimmedResponse != null) {
                    // The fresh-registration and no-records replies both count as restored (1); a
                    // JSON array counts only if all appointments were written; any other text
                    // keeps 0 so the next start asks again.
                    if (trimmedResponse.equalsIgnoreCase(context.getResources().getString(R.string.internal_fresh_registration))) {
                        paramsAppSettigns.putString("data_restored_state", "1");
                    } else if (trimmedResponse.equalsIgnoreCase(context.getResources().getString(R.string.internal_no_records_found))) {
                        paramsAppSettigns.putString("data_restored_state", "1");
                    } else if (trimmedResponse.contains("{")) {
                        try {
                            // A reply containing '{' that is not a JSON array throws here and
                            // leaves the state as it was read.
                            JSONArray jsonArray = new JSONArray(trimmedResponse);
                            boolean status = mDatabase.writeAllAppointmentData(jsonArray);
                            if (status) {
                                paramsAppSettigns.putString("data_restored_state", "1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        paramsAppSettigns.putString("data_restored_state", "0");
                    }
                } else {
                    paramsAppSettigns.putString("data_restored_state", "0");
                }
                // The settings are written back even when the state is unchanged.
                mDatabase.WriteAppSettings(paramsAppSettigns);
            }
        }
    }

    /**
     * Builds the purchase-key request for an email in the background and sends it through
     * CHttpServer. On reply, it stores the key only if the first returned record's email matches
     * the stored profile's, ignoring case.
     */
    private class GetUserPurchasedKeyAsyncTask extends AsyncTask<String, Void, JSONObject> implements IAsyncTaskServerConnection {
        @Override
        protected JSONObject doInBackground(String... params) {
            String emailId = params[0];
            return Utility.getApplicationPurchasedKey(context, emailId);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null) {
                // An empty request object is not sent.
                if (jsonObject.length() > 0) {
                    if (Utility.isNetworkAvailable(context)) {
                        CHttpServer taskHttpConn = new CHttpServer(context, this);
                        // Pass String argument to execute method
                        taskHttpConn.execute(jsonObject.toString());
                    }
                }
            }
        }

        @Override
        public void onTaskComplete(String response) {
            if (response != null) {
                if (response.contains("{")) {
                    try {
                        JSONArray jsonArray = new JSONArray(response.trim());
                        if (jsonArray.length() > 0) {
                            if (mDatabase != null) {
                                Bundle params = mDatabase.ReadProfile();
                                if (params != null) {
                                    // Comparing emails keeps a reply for another account from
                                    // overwriting this profile's key.
                                    if (params.getString("profile_email_id").equalsIgnoreCase(jsonArray.getJSONObject(0).getString("profile_email_id"))) {
                                        params.putString("direct_purchase_key", jsonArray.getJSONObject(0).getString("direct_purchase_key"));
                                        mDatabase.WriteProfile(params);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads the profile in the background, stamps data_server_sync_time with the current Unix
     * seconds, and passes it to SaveUserResitrationDetailsAsyncTask to write. With no profile,
     * nothing is saved.
     */
    private class UpdateServerSyncTimeAsyncTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            String strUpdateTime = Long.toString(System.currentTimeMillis() / 1000);
            Bundle updateParams = mDatabase.ReadProfile();
            if (updateParams != null) {
                updateParams.putString("data_server_sync_time", strUpdateTime);
                return updateParams;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bundle params) {
            if (params != null) {
                new SaveUserResitrationDetailsAsyncTask().execute(params);
            }
        }
    }

    private class UpdateUserLocationDetailsAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            if (mSuburbName != null) {
                if (!params[0].equalsIgnoreCase(mSuburbName)) {
                }
            }
            return null;
        }
    }
}
