/*
 * A fragment that shows the terms-of-use text and the installed version name, each with the app's
 * fonts. onCreateView inflates the layout, then init binds the three text views and applies fonts
 * to them. setApplicationVersion then formats the terms text with the app name and the device
 * calendar's current year, and formats the version line from the package manager's versionName.
 * onStart and onStop send a screen view and report activity start and stop to Google Analytics, as
 * the other settings screens do.
 */
package com.melrenex.drappointmentgermanlite.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.assets.AssetsObject;
import com.melrenex.drappointmentgermanlite.utils.Utility;
import com.melrenex.materialdesignlibs.vendors.material.widget.TextView;

import java.util.Calendar;

public class TermsOfUse extends Fragment {

    /**
     * Host activity, set in init; used for fonts, the package manager and analytics.
     */
    private Context context = null;

    private TextView tvTermsOfUse = null;
    private TextView tvApplicationVersion = null;
    private TextView tvTermsOfUseTitle = null;
    // Font Size
    private float fontSize = 16f;

    /**
     * Must run before setApplicationVersion, which writes into the views and reads context bound
     * here.
     */
    private void init(View view){
        context = getActivity();
        // Text View
        tvTermsOfUseTitle = (TextView) view.findViewById(R.id.tvTermsOfUseTitle);
        tvTermsOfUse = (TextView) view.findViewById(R.id.tvTermsOfUseMessage);
        tvApplicationVersion = (TextView) view.findViewById(R.id.tvApplicationVersion);
        // Set Font
        AssetsObject.regular(context, tvTermsOfUseTitle, Utility.APP_FONT_SIZE + 4);
        AssetsObject.regular(context, tvTermsOfUse, Utility.APP_FONT_SIZE);
        AssetsObject.regular(context, tvApplicationVersion, Utility.APP_FONT_SIZE);

    }

    public static Fragment newInstance(Context context) {
        return new TermsOfUse();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated with a null root, so the layout's root layout_ attributes are not resolved
        // against the container. The cast requires the layout's root element to be a ViewGroup.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.general_fragment_terms_of_use, null);
        init(layout);
        setApplicationVersion();
        return layout;
    }

    /**
     * The terms text is formatted first, so if the package lookup throws, the terms still appear
     * and only the version view receives null.
     */
    private void setApplicationVersion(){
        String versionName = null;
        String message = null;

        try {
            // The year comes from the device calendar at view creation, so the notice follows the
            // current year without a resource change.
            message = String.format(getString(R.string.terms_of_use),
                    getResources().getString(R.string.app_name),
                    Calendar.getInstance().get(Calendar.YEAR));

            // versionName is the value declared in the app's manifest; the application_version
            // resource wraps it in a label.
            versionName = String.format(getString(R.string.application_version),
                    context.getPackageManager().getPackageInfo(context.getPackageName(),
                            0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvTermsOfUse.setText(message);
        tvApplicationVersion.setText(versionName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /** Analytics Code **/
    void StartAnalytics(){
        GoogleAnalytics ga = GoogleAnalytics.getInstance(getActivity());
        // A new tracker is created on each start, with the screen name carrying the language
        // resource and the "Terms Of Use" suffix.
        Tracker tracker = ga.newTracker(getResources().getString(R.string.ga_trackingId));
        tracker.setScreenName("DA Lite :" + getResources().getString(R.string.application_language) + " : Terms Of Use");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Start Analytics
        GoogleAnalytics.getInstance(context).reportActivityStart(getActivity());
    }

    void StopAnalytics(){
        // Matches reportActivityStart from onStart; both calls pass the same host activity.
        GoogleAnalytics.getInstance(context).reportActivityStop(getActivity());
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, including returns from the background, so each visible start counts
        // as one screen view.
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
        // Called after super.onStop so the stop report pairs with the start reported in onStart.
        StopAnalytics();
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
