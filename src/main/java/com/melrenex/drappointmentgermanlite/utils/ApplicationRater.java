/*
 * Tracks app launches in shared preferences and builds a rate-the-app dialog in code. AppLaunched
 * stops early once the "do not show again" flag is set; otherwise it bumps the stored launch count
 * and records the first-launch time once. It then shows the dialog, shows it a second time when
 * both the launch and day thresholds are met, and commits the edits. showRateDialog keeps the
 * current dialog in the static appRaterDialog field, which the button handlers read when clicked.
 * The "no thanks" handler writes the stop flag through the editor handed over by AppLaunched. The
 * context passed in must be an Activity, because it is cast to post the show call to the UI
 * thread.
 */
package com.melrenex.drappointmentgermanlite.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.materialdesignlibs.vendors.material.widget.TextView;

/**
 * Application rater
 * This class allows our app to show a rate dialog.
 * The dialog is shown on every launch, and once more when the app has been launched at least 3 times
 * and 3 days have passed since the first launch.
 * We have used shared preference to save current launch number and first launch time and date
 */
public class ApplicationRater extends Activity {

    // Dialog class instance to create a dialog.
    public static Dialog appRaterDialog = null;

    /**
     * AppLaunched is an instance method, so callers need an instance; the constructor only
     * delegates to Activity.
     */
    public ApplicationRater() {
        super();

    }
    /**
     * Static and refreshed on every showRateDialog call; if the package lookup fails it keeps its
     * previous value, empty at first, and the market link then ends with just the resource prefix.
     */
    static String APP_PACKAGE_NAME = "";

    // Number of days and number of launches after which the additional dialog is displayed
    private final int DAYS_UNTIL_PROMPT = 3;
    /**
     * Both thresholds are compared with >=, so the third launch already qualifies once three days
     * have passed.
     */
    private final int LAUNCHES_UNTIL_PROMPT = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Preference file and key names come from string resources, so changing those resources points
     * the code at fresh, empty state. mContext must be an Activity because showRateDialog casts
     * it.
     */
    public void AppLaunched(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getResources().getString(R.string.app_rater_shared_pref_string), 0);
        // Once the flag is true, nothing below runs, so the launch count and first-launch time
        // stop changing.
        if (prefs.getBoolean(mContext.getResources().getString(R.string.app_rater_do_not_show_again), false)) {
            return;
        }

        // Counter and date edits stay pending in this editor until the commit at the end of the
        // method.
        SharedPreferences.Editor sharedPrefEditor = prefs.edit();

        // Increment launch counter
        long launch_counter = prefs.getLong(mContext.getResources().getString(R.string.app_rater_app_launch_counter), 0) + 1;
        // A missing counter reads as 0, so the first launch stores 1.
        sharedPrefEditor.putLong(mContext.getResources().getString(R.string.app_rater_app_launch_counter), launch_counter);

        // Get date of first launch
        Long dateOfFirstLaunch = prefs.getLong(mContext.getResources().getString(R.string.app_rater_date_of_first_launch), 0);
        // Zero means no time was stored yet; later launches keep the first recorded time.
        if (dateOfFirstLaunch == 0) {
            dateOfFirstLaunch = System.currentTimeMillis();
            sharedPrefEditor.putLong(mContext.getResources().getString(R.string.app_rater_date_of_first_launch), dateOfFirstLaunch);
        }

        // rate dialog is displayed on every launch
        showRateDialog(mContext, sharedPrefEditor);
        // Wait at least No Of DAYS_UNTIL_PROMPT days before opening
        if (launch_counter >= LAUNCHES_UNTIL_PROMPT) {
            // Example: first launch at time T. A third launch at T plus two days shows only the
            // unconditional dialog. A launch at T plus three days with a count of 3 or more shows
            // a second one.
            if (System.currentTimeMillis() >= dateOfFirstLaunch +
                    (DAYS_UNTIL_PROMPT * Utility.ONE_DAY_IN_MILLI_SECONDS)) {
                // Builds a new dialog and overwrites the static appRaterDialog, so the field then
                // points at this later dialog.
                showRateDialog(mContext, sharedPrefEditor);
            }
        }

        // Dialog.show does not block, so the counter and date are written before the user can tap
        // any button.
        sharedPrefEditor.commit();
    }

    /**
     * Display rate dialog to rate application
     *
     * @param mContext      current activity's context.
     * @param sharedPrefEditor editor used to store the "do not show again" choice
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor sharedPrefEditor) {

        // code to create dialog for Rate application
        ScrollView appRateScrollView = new ScrollView(mContext);
        // Width is a raw 240 pixels, not scaled for screen density.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(240, LinearLayout.LayoutParams.WRAP_CONTENT);
        appRateScrollView.setLayoutParams(params);
        appRateScrollView.setBackgroundColor(0xFF212121);

        LinearLayout appMsgDisplayLayout = new LinearLayout(mContext);
        appMsgDisplayLayout.setOrientation(LinearLayout.VERTICAL);
        appMsgDisplayLayout.setBackgroundColor(0xFF212121);

        String APP_TITLE = mContext.getResources().getString(R.string.app_name);

        try {
            APP_PACKAGE_NAME = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Handlers below read this static field at click time, not a local copy.
        appRaterDialog = new Dialog(mContext);
        appRaterDialog.setTitle(String.format(mContext.getString(R.string.app_rater_rate_app), APP_TITLE));

        TextView textView = new TextView(mContext);
        textView.setBackgroundColor(0xFF212121);
        textView.setTextColor(0xFFFFFFFF);
        textView.setText(String.format(mContext.getString(R.string.app_rater_message), APP_TITLE));
        textView.setWidth(240);
        textView.setTextSize(18);

        // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the vertical LinearLayout
        // accepts it.
        RadioGroup.LayoutParams layoutTextView = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
        layoutTextView.setMargins(2, 2, 2, 2);

        textView.setLayoutParams(layoutTextView);
        textView.setPadding(4, 10, 4, 10);
        appMsgDisplayLayout.addView(textView);

        Button buttonRateApp = new Button(mContext);
        buttonRateApp.setText(String.format(mContext.getString(R.string.app_rater_rate_app), APP_TITLE));
        buttonRateApp.setTextSize(24);
        buttonRateApp.setTextColor(0xFFFFFFFF);
        buttonRateApp.setBackgroundColor(0xFF424242);
        buttonRateApp.setPadding(0, 8, 0, 8);
        // Replaces the color background set two lines above, so the drawable is what shows.
        buttonRateApp.setBackgroundResource(R.drawable.gradient_for_button_background);

        RadioGroup.LayoutParams layoutParamsRateApp =
                new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.FILL_PARENT);
        layoutParamsRateApp.setMargins(0, 8, 0, 8);

        buttonRateApp.setLayoutParams(layoutParamsRateApp);
        buttonRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appRaterDialog != null) {
                    appRaterDialog.dismiss();
                }
                // Clears the field after dismissing; the market URI is the resource prefix with
                // APP_PACKAGE_NAME appended.
                appRaterDialog = null;
                Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getResources().getString(R.string.app_market_id) + APP_PACKAGE_NAME));
                mContext.startActivity(intentMarket);
            }
        });
        appMsgDisplayLayout.addView(buttonRateApp);

        Button buttonRemindmeLater = new Button(mContext);
        buttonRemindmeLater.setText(mContext.getResources().getString(R.string.app_rater_remind_me_rater));
        buttonRemindmeLater.setTextSize(24);
        buttonRemindmeLater.setTextColor(0xFFFFFFFF);
        buttonRemindmeLater.setPadding(0, 8, 0, 8);
        buttonRemindmeLater.setBackgroundResource(R.drawable.gradient_for_button_background);

        RadioGroup.LayoutParams layoutParamsRemindLater =
                new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.FILL_PARENT);
        layoutParamsRemindLater.setMargins(0, 8, 0, 8);

        buttonRemindmeLater.setLayoutParams(layoutParamsRemindLater);
        // Only dismisses; nothing is stored, so the next AppLaunched shows the dialog again.
        buttonRemindmeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appRaterDialog != null) {
                    appRaterDialog.dismiss();
                }
            }
        });
        appMsgDisplayLayout.addView(buttonRemindmeLater);

        Button buttonNoThanks = new Button(mContext);
        buttonNoThanks.setText(mContext.getResources().getString(R.string.app_rater_no_thanks));
        buttonNoThanks.setTextSize(24);
        buttonNoThanks.setTextColor(0xFFFFFFFF);
        buttonNoThanks.setPadding(0, 8, 0, 20);
        buttonNoThanks.setBackgroundResource(R.drawable.gradient_for_button_background);

        RadioGroup.LayoutParams layoutParamsNoThanks =
                new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.FILL_PARENT);
        layoutParamsNoThanks.setMargins(0, 8, 0, 20);

        buttonNoThanks.setLayoutParams(layoutParamsNoThanks);
        buttonNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits right away, because AppLaunched has usually committed its own edits
                // before the user taps. With a null editor, the choice is not saved.
                if (sharedPrefEditor != null) {
                    sharedPrefEditor.putBoolean(mContext.getResources().getString(R.string.app_rater_do_not_show_again), true);
                    sharedPrefEditor.commit();
                }
                if (appRaterDialog != null) {
                    appRaterDialog.dismiss();
                }
            }
        });
        appMsgDisplayLayout.addView(buttonNoThanks);
        appRateScrollView.addView(appMsgDisplayLayout, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The scroll view wraps the vertical layout at full width and content height.
        appRaterDialog.setContentView(appRateScrollView);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs at once when already on the UI thread, otherwise later. Either way it shows
                // whatever dialog the static field holds at that moment.
                appRaterDialog.show();
            }
        });
    }

    /**
     * The lifecycle overrides only call super. AppLaunched and showRateDialog work on the context
     * passed in, not on this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
