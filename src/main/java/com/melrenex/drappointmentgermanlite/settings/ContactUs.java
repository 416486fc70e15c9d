/*
 * Shows the Contact Us page, filling it with the contact text and the installed version name.
 * onCreateView inflates the layout, then init finds the three text views and sets their fonts
 * through AssetsObject, and setApplicationVersion formats and sets their text. onStart and onStop
 * send a Google Analytics screen view and report the activity starting and stopping.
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

/**
 * This class shows the content of the Contact Us page.
 */
public class ContactUs extends Fragment {
	
	private Context context = null;
	private TextView tvContactUsTitle = null;
	private TextView tvContactUs = null;
	private TextView tvApplicationVersion = null;
	private void init( View view ) {
		context = this.getActivity();
		tvContactUsTitle = (TextView) view.findViewById(R.id.tvContactUsTitle);
		tvContactUs = (TextView) view.findViewById(R.id.tvContactUsMessage);
		tvApplicationVersion = (TextView) view.findViewById(R.id.tvApplicationVersion);
		
		// The title is four units larger than the shared APP_FONT_SIZE. The message uses the base
		// size, and the version line uses the bold face at the base size.
		AssetsObject.regular(context, tvContactUsTitle, Utility.APP_FONT_SIZE  + 4 );
		AssetsObject.regular(context, tvContactUs, Utility.APP_FONT_SIZE );
		AssetsObject.bold(context, tvApplicationVersion, Utility.APP_FONT_SIZE );
	} 	
	/**
	 * The context argument is not read. Each call returns a new fragment with no arguments.
	 */
	public static Fragment newInstance(Context context) {
        return new ContactUs();
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.general_fragment_contact_us,
                container, false);
        // init has to run first, because setApplicationVersion writes into the views and reads
        // context, which are both set in init.
        init( layout );
        setApplicationVersion();
        return  layout;
    }
    private void setApplicationVersion(){
    	String message = null;
    	String version = null;
    	try {
    		message = String.format( getString( R.string.contact_us_details ), getResources().getString( R.string.app_name ) );
    	    // Looks up this app's own package with flags 0 and formats its versionName into
    	    // application_version. If the lookup throws, message is already formatted but version
    	    // stays null, and null is then set as the version text.
    	    version = String.format( getString( R.string.application_version ), context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName);
    	} catch (PackageManager.NameNotFoundException e) {
    	  e.printStackTrace();
    	}
    	tvContactUs.setText( message );
    	tvApplicationVersion.setText( version );
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * It is for Google Analytics. The function will send the user usage information
	 * to Google Analytics server
	 */
	void StartAnalytics(){
		GoogleAnalytics analytics = GoogleAnalytics.getInstance( this.getActivity() );
		// A new tracker is made on every start. The screen name joins a fixed prefix, the
		// application_language string and the page label.
		Tracker tracker = analytics.newTracker( getResources().getString( R.string.ga_trackingId ) );
		tracker.setScreenName( "DA Lite :" + getResources().getString( R.string.application_language ) + " : Contact Us");
		tracker.send( new HitBuilders.ScreenViewBuilder().build() );
		// Pairs with reportActivityStop in StopAnalytics, which onStop calls.
		GoogleAnalytics.getInstance( context ).reportActivityStart( this.getActivity() );    				
	}
	
	/**
	 * It is for Google Analytics. The function will stop the user session information
	 * to Google Analytics server
	 */
	void StopAnalytics(){
		GoogleAnalytics.getInstance( context ).reportActivityStop( this.getActivity() );
	}
	
	@Override
    public void onStart() {
        super.onStart();
        StartAnalytics();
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
    public void onStop() {
        super.onStop();
        StopAnalytics();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
