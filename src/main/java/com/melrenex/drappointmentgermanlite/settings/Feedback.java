/*
 * Shows the Feedback page and, every time its view is created, passes a Bundle describing a
 * feedback email to Utility.ComposeEmail. onCreateView first stores the activity as context, then
 * inflates the layout, sets the fonts of the two text views and builds the request. The request
 * therefore runs on each view creation rather than on a tap. onStart and onStop send a Google
 * Analytics screen view and report the activity start and stop.
 */
package com.melrenex.drappointmentgermanlite.settings;

import android.content.Context;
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

public class Feedback extends Fragment {
	
	
	Context context = null;
	private TextView tvFeedbackTitle = null;
	private TextView tvFeedbackMessage = null;
	
	private float fontSize = 16.0F;

	/**
	 * This must run before the font calls and FeedbackRequest, because both read context.
	 */
	private void init( ) {
		context = this.getActivity();
	} 	
	public static Fragment newInstance(Context context) {
        return new Feedback();
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		init();
		View layout = inflater.inflate(R.layout.general_fragment_feedback, container, false);
		tvFeedbackTitle    = (TextView) layout.findViewById(R.id.tvFeedbackTitle);
		tvFeedbackMessage    = (TextView) layout.findViewById(R.id.tvFeedbackMessage);
		
		// The title is four units above the shared APP_FONT_SIZE, and the message uses the bold
		// face at the base size.
		AssetsObject.regular(context, tvFeedbackTitle, Utility.APP_FONT_SIZE  + 4 );
		AssetsObject.bold(context, tvFeedbackMessage, Utility.APP_FONT_SIZE );
		
        FeedbackRequest();
        return  layout;
    }
    
    /**
     * The keys email_to_send, email_subject and email_body are what Utility.ComposeEmail is given.
     * The subject resource is a format string filled with the app name.
     */
    public void FeedbackRequest(){
		
		Bundle sendEmail = new Bundle();
		sendEmail.putString("email_to_send", getResources().getString(R.string.feedback_email_to_send));
		sendEmail.putString("email_subject", String.format(getResources().getString(R.string.feedback_email_subject), getResources().getString(R.string.app_name)));
		sendEmail.putString("email_body", getResources().getString(R.string.feedback_email_body));
		
		Utility.ComposeEmail(context, sendEmail);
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
		Tracker tracker = analytics.newTracker( getResources().getString( R.string.ga_trackingId ) );
		// The screen name joins a fixed prefix, the application_language string and the page
		// label.
		tracker.setScreenName( "DA Lite :" + getResources().getString( R.string.application_language ) + " : Feedback");
		tracker.send( new HitBuilders.ScreenViewBuilder().build() );
		// Pairs with reportActivityStop in StopAnalytics, which onStop calls.
		GoogleAnalytics.getInstance( this.getActivity() ).reportActivityStart( this.getActivity() );    				
	}
	
	/**
	 * It is for Google Analytics. The function will stop the user session information
	 * to Google Analytics server
	 */
	void StopAnalytics(){
		GoogleAnalytics.getInstance( this.getActivity() ).reportActivityStop( this.getActivity() );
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
