/*
 * A support-library fragment that asks the user to rate the app, offering a button that opens the
 * store page and a "no thanks" button. onCreateView inflates the layout, then calls init to bind
 * views, fonts and listeners and read the package name, then opens the data store, then fills the
 * message texts from string resources. The rate listener appends the package name to the market
 * prefix resource and opens it with ACTION_VIEW. The dismiss listener shows the appointments list
 * when getAppointments(false) has a non-zero length, and the new-appointment screen otherwise.
 * onStart and onStop send a screen view and report activity start and stop to Google Analytics.
 */
package com.melrenex.drappointmentgermanlite.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melrenex.drappointmentgermanlite.CAppointmentsListViewFragment;
import com.melrenex.drappointmentgermanlite.CCreateNewAppointmentFragment;
import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.Utility;
import com.melrenex.materialdesignlibs.vendors.material.widget.Button;
import com.melrenex.materialdesignlibs.vendors.material.widget.TextView;

public class RateApplication extends Fragment {

    /**
     * Set from getActivity() in init. The dismiss listener casts it to FragmentActivity, so the
     * host activity must be one.
     */
    private Context context = null;

    private TextView tvApplicationRatingTitle = null;
    private TextView tvApplicationRatingMessage = null;

    private Button buttonRateApplication = null;
    private Button buttonNoThanks = null;

    /**
     * Filled in init from the package manager. If the lookup throws, it keeps its empty default
     * and the rate link is just the market prefix.
     */
    private String APP_PACKAGE_NAME = "";

    /**
     * Created in InitializeDataBase, which runs after init because it needs context; the dismiss
     * listener reads appointments from it.
     */
    private CPersistData mDatabase = null;

    /**
     * Must run after inflation, since every view lookup goes through the inflated layout rather
     * than getView().
     */
    private void init(View layout){
        context = getActivity();

        tvApplicationRatingTitle = (TextView) layout.findViewById(R.id.tvApplicationRatingTitle);
        tvApplicationRatingMessage = (TextView) layout.findViewById(R.id.tvApplicationRatingMessage);
        buttonRateApplication = (Button) layout.findViewById(R.id.buttonRateApplication);
        buttonNoThanks = (Button) layout.findViewById(R.id.buttonNoThanks);

        // Set Fonts
        AssetsObject.regular(context,
                tvApplicationRatingTitle,
                Utility.APP_FONT_SIZE + 4);
        AssetsObject.regular(context,
                tvApplicationRatingMessage,
                Utility.APP_FONT_SIZE);
        AssetsObject.bold(context,
                buttonRateApplication,
                Utility.APP_FONT_SIZE);
        AssetsObject.regular(context,
                buttonNoThanks,
                Utility.APP_FONT_SIZE);

        // Set Button Listeners
        buttonRateApplication.setOnClickListener(rateApplicationHandler);
        buttonNoThanks.setOnClickListener(noThanksHandler);

        // Get Package Name
        try {
            // Looks up this app's own package info. On NameNotFoundException only the stack trace
            // is printed and the fragment continues with the empty name.
            APP_PACKAGE_NAME = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void InitializeDataBase(){
        // CreateDataTable is called right after construction, so the table is in place before the
        // dismiss listener queries appointments.
        mDatabase = new CPersistData(context);
        mDatabase.CreateDataTable(context);
    }

    public static Fragment newInstance(Context context) {
        return new RateApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.general_fragment_rate_application, container, false);
        
        init(layout);
        
        // Order matters: init sets context, which both the store and the text setup depend on.
        InitializeDataBase();

        setApplicationRating();

        return layout;
    }

    private void setApplicationRating(){
        // The app name is substituted into each format resource, and the formatted rate text
        // replaces the button label from the layout.
        String message = String.format(getResources().getString(R.string.app_rater_new_message),
                getResources().getString(R.string.app_name));
        String rateMessage = String.format(getResources().getString(R.string.app_rater_rate_app),
                getResources().getString(R.string.app_name));

        tvApplicationRatingMessage.setText(message);
        buttonRateApplication.setText(rateMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    View.OnClickListener rateApplicationHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The URI is the app_market_id string with the package name appended. startActivity
            // throws ActivityNotFoundException if no installed app handles the URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    getResources().getString(R.string.app_market_id) + APP_PACKAGE_NAME));
            startActivity(intent);
        }
    };


    View.OnClickListener noThanksHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragMan = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragMan.beginTransaction();
            fragTransaction.setCustomAnimations(
                    R.anim.abc_fade_in,
                    R.anim.abc_fade_out);

            // With stored appointments the user returns to their list; with none the user goes
            // straight to creating one.
            if (mDatabase.getAppointments(false).length() > 0) {
                fragTransaction.replace(R.id.content_frame, new CAppointmentsListViewFragment());
            }
            else {
                fragTransaction.replace(R.id.content_frame, new CCreateNewAppointmentFragment());
            }
            // commit schedules the replacement on the host's main thread rather than running it
            // immediately.
            fragTransaction.commit();
        }
    };

    /** Analytics Code **/
    void StartAnalytics(){
        // Each onStart builds a new tracker and sends one screen view, named with the language
        // resource so hits can be told apart by locale.
        GoogleAnalytics ga = GoogleAnalytics.getInstance(getActivity());
        Tracker tracker = ga.newTracker(getResources().getString(R.string.ga_trackingId));
        tracker.setScreenName("DA Lite :" + getResources().getString(R.string.application_language) + " : Rate Application");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Start Analytics
        GoogleAnalytics.getInstance(context).reportActivityStart(getActivity());
    }

    void StopAnalytics(){
        // Paired with reportActivityStart in StartAnalytics, so every start the fragment reports
        // is matched by a stop.
        GoogleAnalytics.getInstance(context).reportActivityStop(getActivity());
    }

    @Override
    public void onStart(){
        super.onStart();
        StartAnalytics();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
        StopAnalytics();
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
