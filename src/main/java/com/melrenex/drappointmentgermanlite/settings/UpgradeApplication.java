/*
 * A fragment that compares the installed version with a store version saved in app settings, and
 * lets the user open the store page or go back. init binds the views, fonts and listeners, creates
 * the data store and reads the package name. SetUpgradeClientVersion then labels the two version
 * buttons and decides whether the upgrade button shows. The upgrade button calls UpgradeApp, which
 * opens the market prefix resource with the package name appended. "No thanks" goes to the
 * appointments list or the new-appointment screen, depending on whether appointments are stored.
 * onStart and onStop report to Google Analytics.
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
import android.view.View.OnClickListener;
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

public class UpgradeApplication extends Fragment {

	private Context context = null;
	/**
	 * Created in init. Unlike the rate screen, no CreateDataTable call is made here before reading
	 * settings and appointments.
	 */
	private CPersistData mDatabase = null;
	
	private TextView tvUpgradeApplicationTitle = null;
	private TextView tvUpgradeClientMessage = null;
	
	private Button buttonInstalledVersion = null;
	private Button buttonPlayStoreVersion = null;
	private Button buttonUpgradeClient = null;
	private Button buttonNoThanks = null;

	/**
	 * Filled in init. It stays null if the package lookup throws, and UpgradeApp then concatenates
	 * that null into the URI.
	 */
	private String mAppPackageName = null;
	
	/**
	 * Everything later methods rely on is set here: context, the buttons, mDatabase and the
	 * package name. It must therefore run first.
	 */
	private void init(View layout){
		context = getActivity();
		
		tvUpgradeApplicationTitle = (TextView) layout.findViewById(R.id.tvUpgradeApplicationTitle);
		tvUpgradeClientMessage = (TextView) layout.findViewById(R.id.tvApplicationUpgradeMessage);
		
		buttonInstalledVersion = (Button) layout.findViewById(R.id.buttonInstalledVersion);
		buttonPlayStoreVersion = (Button) layout.findViewById(R.id.buttonPlayStoreVersion);
		
		buttonUpgradeClient = (Button) layout.findViewById(R.id.buttonUpgradeClient);
		buttonNoThanks = (Button) layout.findViewById(R.id.buttonNoThanks);
		
		// Set Font
		AssetsObject.regular(context, tvUpgradeApplicationTitle, Utility.APP_FONT_SIZE + 4);
		AssetsObject.regular(context, tvUpgradeClientMessage, Utility.APP_FONT_SIZE);

		AssetsObject.bold(context, buttonInstalledVersion, Utility.APP_FONT_SIZE);
		AssetsObject.regular(context, buttonPlayStoreVersion, Utility.APP_FONT_SIZE);

		AssetsObject.bold(context, buttonUpgradeClient, Utility.APP_FONT_SIZE);
		AssetsObject.regular(context, buttonNoThanks, Utility.APP_FONT_SIZE);

		// Set Button Listeners
		buttonInstalledVersion.setOnClickListener(upgradeInstalledClientHandler);
		buttonPlayStoreVersion.setOnClickListener(upgradePlayStoreClientHandler);
		buttonUpgradeClient.setOnClickListener(upgradeClientHandler);
		buttonNoThanks.setOnClickListener(noThanksHandler);
		
		// Built before the package lookup, so the store exists even when that lookup fails.
		mDatabase = new CPersistData(context);

		try {
			mAppPackageName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static Fragment newInstance(Context context){
		return new UpgradeApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View layout = inflater.inflate(R.layout.general_fragment_upgrade_application, container, false);
		init(layout);
		
		// Runs after init because it uses context, mDatabase and the buttons bound there.
		SetUpgradeClientVersion(layout);

		return layout;
	}
	
	/**
	 * Everything sits inside one try block. If the installed version cannot be read, both version
	 * buttons keep their layout text, and the upgrade button keeps its layout visibility.
	 */
	private void SetUpgradeClientVersion(View layout){
		String clientVersion = null;
		String playStoreVersion = null;
		
		String currentVersionMessage = null;
		String playStoreVersionMessage = null;
		
		try {
			clientVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;

			currentVersionMessage = String.format(
					getString(R.string.upgrade_client_installed_version),
					clientVersion);

			// A null result means no store version has been recorded in the app settings.
			playStoreVersion = mDatabase.ReadAppSettings().getString(
					"app_play_store_version");

			// With no stored version, the installed version is shown in its place and the upgrade
			// button's visibility is left as laid out. Otherwise the two versions are compared
			// ignoring case: stored "1.2" with installed "1.2" hides the button, while stored
			// "1.3" shows it.
			if (playStoreVersion == null) {
				playStoreVersion = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
			} else if (clientVersion.equalsIgnoreCase(playStoreVersion)) {
				buttonUpgradeClient.setVisibility(View.GONE);
			} else {
				buttonUpgradeClient.setVisibility(View.VISIBLE);
			}

			// Formatted after the fallback, so the store label always has a value: either the
			// stored version or the installed one.
			playStoreVersionMessage = String.format(
					getString(R.string.upgrade_client_play_store_version),
					playStoreVersion);

			buttonInstalledVersion.setText(currentVersionMessage);
			buttonPlayStoreVersion.setText(playStoreVersionMessage);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	OnClickListener upgradeInstalledClientHandler = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	OnClickListener upgradePlayStoreClientHandler = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * Delegates to UpgradeApp, which is public and so is the entry point for opening the store
	 * page.
	 */
	OnClickListener upgradeClientHandler = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Upgrade Application
			UpgradeApp();
		}
	};
	
	OnClickListener noThanksHandler = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FragmentManager fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(
					R.anim.abc_fade_in,
					R.anim.abc_fade_out);
			
			// Same rule as the rate screen: a non-zero appointment count leads to the list, and
			// zero leads to the create screen.
			if (mDatabase.getAppointments(false).length() > 0) {
				fragmentTransaction.replace(R.id.content_frame, new CAppointmentsListViewFragment());
			}
			else {
				fragmentTransaction.replace(R.id.content_frame, new CCreateNewAppointmentFragment());
			}
			fragmentTransaction.commit();
		}
	};
	
	public void UpgradeApp(){
		// Same URI scheme as the rate screen: the market prefix resource plus the package name.
		// startActivity throws if no app can handle it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				getResources().getString(R.string.app_market_id) + mAppPackageName));
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	/** Analytics Code **/
	void StartAnalytics(){
		GoogleAnalytics ga = GoogleAnalytics.getInstance(getActivity());
		// A fresh tracker is created per start; the screen name combines the language resource
		// with "Upgrade Application".
		Tracker tracker = ga.newTracker(getResources().getString(R.string.ga_trackingId));
		tracker.setScreenName("DA Lite :" + getResources().getString(R.string.application_language) + " : Upgrade Application");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Start Analytics
		GoogleAnalytics.getInstance(context).reportActivityStart(getActivity());
	}

	void StopAnalytics(){
		// Pairs with reportActivityStart, which is issued from onStart through StartAnalytics.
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
