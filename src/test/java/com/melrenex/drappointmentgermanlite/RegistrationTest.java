/*
 * Drives the app under Robolectric from its first launch: the terms dialog, the registration
 * dialog's account list and suburb field, and then what registration leaves in CPersistData and on
 * StandInServer. Each test launches CMainActivity through the inherited launch(), acts on the
 * newest AlertDialog, and waits with idle, waitFor or settle for background work before it reads
 * the database or the profile body the server received. The database outlives each launch() within
 * a test, so a later launch sees an earlier acceptance, a stored profile or a sync time. Later
 * tests backdate that time or cut the network to steer the next start. The class config installs
 * DeviceGeocoder as a shadow for every test here.
 */
package com.melrenex.drappointmentgermanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;


import stubserver.StandInServer;

/** Terms, registration (accounts, suburb by typing, picker or location), restore of the server's records, sync. */
@Config(shadows = DeviceGeocoder.class)
public class RegistrationTest extends AppTest {

	/**
	 * Builds a new CPersistData over the test context on each call, so every read goes to the
	 * database as the app has written it so far.
	 */
	private static CPersistData db() {
		return new CPersistData(context());
	}

	/**
	 * Makes a network-provider fix at the given coordinates, timed at the current wall clock, for
	 * the shadow LocationManager to return as last-known or deliver as an update.
	 */
	private static Location location(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Precondition: the newest dialog is the terms dialog. Clicks its positive button, runs the
	 * main looper so the follow-up dialog can be shown, and returns the newest dialog, which in
	 * these tests is the registration dialog.
	 */
	private static AlertDialog agreeToTerms() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backOnTheTermsEndsTheAppAndOnceAgreedALaterStartSkipsThem() {
		CMainActivity first = launch().get();
		// Backing out of the terms must finish the activity without recording that they were
		// accepted.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
		assertTrue(first.isFinishing());

		launch();
		// The second launch still finds the terms (their webview), because back did not accept
		// them; agreeing then leads straight to the registration dialog with its Continue button.
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("not accepted: asked again", terms.findViewById(R.id.webview));
		assertNotNull(agreeToTerms().findViewById(R.id.buttonRegisteredContinue));

		// Third launch: acceptance is stored, so the newest dialog is registration with no terms
		// webview.
		launch();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(latest.findViewById(R.id.webview));
		assertNotNull(latest.findViewById(R.id.buttonRegisteredContinue));
	}

	@Test
	public void onlyEmailAccountsAreOfferedAndContinueWaitsForOneCancelEndsTheApp() {
		// One account whose name is not an email address and one whose name is; only the second
		// should appear in the list.
		shadowOf(AccountManager.get(context())).addAccount(new Account("Work phone", "com.example"));
		shadowOf(AccountManager.get(context())).addAccount(new Account("reg-choose@example.com", "com.google"));
		CMainActivity activity = launch().get();
		AlertDialog registration = agreeToTerms();
		// A count of 1 shows the first account was left out of the adapter.
		assertEquals(1, registration.getListView().getAdapter().getCount());
		assertEquals("reg-choose@example.com", registration.getListView().getAdapter().getItem(0));
		TextView continueButton = (TextView) registration.findViewById(R.id.buttonRegisteredContinue);
		// Continue stays disabled until an account row has been clicked.
		assertFalse(continueButton.isEnabled());
		shadowOf(registration).clickOnItem(0);
		assertTrue(continueButton.isEnabled());

		// Cancel finishes the activity and leaves no profile in the database.
		registration.findViewById(R.id.buttonRegisteredCancel).performClick();
		assertTrue(activity.isFinishing());
		assertNull(db().ReadProfile());
	}

	@Test
	public void registeringWithATypedSuburbPickedFromTheSuggestionsStoresAndUploadsTheProfile() throws Exception {
		String email = "reg-typed@example.com";
		shadowOf(AccountManager.get(context())).addAccount(new Account(email, "com.google"));
		CMainActivity activity = launch().get();
		AlertDialog registration = agreeToTerms();
		shadowOf(registration).clickOnItem(0);
		AutoCompleteTextView suburb = (AutoCompleteTextView) registration.findViewById(R.id.autoCompleteEditTextRegisteredEmail);
		// The field gets focus before the text is typed; waitFor then polls until an adapter is
		// attached, since the suggestions arrive from background work.
		suburb.requestFocus();
		suburb.setText("Mit");
		waitFor(() -> suburb.getAdapter() != null);
		assertEquals(1, suburb.getAdapter().getCount());
		// Clicking the one suggestion's row view selects it; after the looper runs, the field
		// reads "Mitte".
		suburb.getAdapter().getView(0, null, null).performClick();
		idle();
		assertEquals("Mitte", suburb.getText().toString());

		registration.findViewById(R.id.buttonRegisteredContinue).performClick();
		// Continue must lead to three separate outcomes: the server holds the profile, the local
		// profile exists, and the app settings' data_restored_state reads "1".
		waitFor(() -> StandInServer.profile(email) != null && db().ReadProfile() != null
				&& "1".equals(db().ReadAppSettings().getString("data_restored_state")));
		Bundle profile = db().ReadProfile();
		assertEquals(email, profile.getString("profile_email_id"));
		assertEquals("Mitte", profile.getString("profile_suburb"));
		// Coordinates are stored as strings, so they are parsed and compared within 1e-9.
		assertEquals(52.52, Double.parseDouble(profile.getString("user_suburb_latitude")), 1e-9);
		assertEquals(13.405, Double.parseDouble(profile.getString("user_suburb_longitude")), 1e-9);
		// The registered email is also kept in the activity's shared preferences under the key
		// from resources.
		assertEquals(email, activity.prefs.getString(activity.getString(R.string.user_registered_email_id_shared_key), null));
		// The server keeps the uploaded body as a JSON array string; its first object is the
		// profile row, where the latitude was sent as the string "52.52".
		JSONObject sent = new JSONArray(StandInServer.profile(email)).getJSONObject(0);
		assertEquals("Mitte", sent.getString("profile_suburb"));
		assertEquals("52.52", sent.getString("user_suburb_latitude"));
	}

	@Test
	public void thePlacePickersResultBecomesTheSuburb() {
		shadowOf(AccountManager.get(context())).addAccount(new Account("reg-picker@example.com", "com.google"));
		CMainActivity activity = launch().get();
		AlertDialog registration = agreeToTerms();
		registration.findViewById(R.id.buttonRegisteredSearchSuburb).performClick();
		// The suburb search button starts an activity for result; the shadow hands over that
		// intent so its action can be checked and a result fed back.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.getAction());

		// The field ends up as "Neukölln", neither the place_name nor the place_address extra, so
		// the suburb comes from a lookup, not from the result's text.
		Intent result = new Intent().putExtra("place_name", "Hermannplatz").putExtra("place_address", "Hermannplatz, Berlin")
				.putExtra("place_latitude", 52.4868).putExtra("place_longitude", 13.4246);
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
		idle();
		assertEquals("Neukölln", ((TextView) registration.findViewById(R.id.autoCompleteEditTextRegisteredEmail)).getText().toString());
	}

	@Test
	public void theLastKnownLocationFillsTheSuburbAndLaterLocationUpdatesToo() throws Exception {
		LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// A last-known fix is set before launch, so the registration dialog can fill the suburb
		// ("Mitte") without any update arriving.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(52.5205, 13.4049));
		shadowOf(AccountManager.get(context())).addAccount(new Account("reg-location@example.com", "com.google"));
		launch();
		TextView suburb = (TextView) agreeToTerms().findViewById(R.id.autoCompleteEditTextRegisteredEmail);
		waitFor(() -> "Mitte".equals(suburb.getText().toString()));

		// A later update at new coordinates must replace the field and also be saved in the
		// device-location details under deviceLocality.
		shadowOf(locationManager).simulateLocation(location(52.4871, 13.4251));
		waitFor(() -> "Neukölln".equals(suburb.getText().toString()));
		assertEquals("Neukölln", db().getDeviceCurrentLocationDetails().getString("deviceLocality"));
	}

	@Test
	public void aRestoreBringsTheServersRecordsOnceWithTheirReminderFlags() throws Exception {
		// Waiting for data_restored_state "1" before the second launch means that launch would
		// have to pull the records a second time to produce duplicates.
		launchRegistered("restore@example.com", "Mitte");
		waitFor(() -> "1".equals(db().ReadAppSettings().getString("data_restored_state")));
		launch();
		settle();

		JSONArray appointments = db().getAppointments(true);
		// Each expected doctor is counted by name; a count of exactly one per name after two
		// launches shows the records were not stored twice, and each match also checks its
		// reminder flag, time or place_id as strings.
		int weber = 0, dentist = 0, typed = 0;
		for (int i = 0; i < appointments.length(); i++) {
			JSONObject a = appointments.getJSONObject(i);
			if (a.getString("doctors_name").equals("Praxis Dr. Anna Weber")) {
				weber++;
				assertEquals("1", a.getString("voice_reminder_flag"));
				assertEquals("1907749800", a.getString("date_and_time_of_appointment_in_seconds"));
			} else if (a.getString("doctors_name").equals("Zahnarzt am Hermannplatz")) {
				dentist++;
				assertEquals("0", a.getString("voice_reminder_flag"));
				assertEquals("standin-neukoelln-dentist-1", a.getString("place_id"));
			} else if (a.getString("doctors_name").equals("Physiotherapie Dr. Petra Koch")) {
				typed++; // stored as the app sends a typed appointment, with no place_id key
				assertEquals("", a.getString("place_id"));
			}
		}
		assertEquals(1, weber);
		assertEquals(1, dentist);
		assertEquals(1, typed);
	}

	@Test
	public void thePurchaseServersAnswerLeavesTheAppFree() throws Exception {
		launchRegistered("reg-purchase@example.com", "Mitte");
		// The wait ends once a sync time is stored; only then does the profile carry the purchase
		// server's answer, here an empty direct_purchase_key.
		waitFor(() -> db().ReadProfile() != null && db().ReadProfile().getString("data_server_sync_time") != null);
		settle();
		assertEquals("", db().ReadProfile().getString("direct_purchase_key"));
		assertFalse(Utility.isPaidApplication(context()));

		// makePaid, from AppTest, turns the same check to paid, so the free result above comes
		// from the stored answer and not from a fixed state.
		makePaid();
		assertTrue(Utility.isPaidApplication(context()));
	}

	@Test
	public void aProfileRegisteredOfflineIsSentAtTheNextStartOnline() throws Exception {
		String email = "reg-offline@example.com";
		ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
		// The active NetworkInfo is kept so it can be put back later; setting null makes the app
		// see no connection while it registers.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launchRegistered(email, "Mitte");
		waitFor(() -> db().ReadProfile() != null);
		settle();
		// Offline, the profile is stored locally but the server has nothing for this email.
		assertNull(StandInServer.profile(email));

		// With the network back, the next launch must upload the pending profile and set the sync
		// time.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		launch();
		waitFor(() -> StandInServer.profile(email) != null && db().ReadProfile().getString("data_server_sync_time") != null);
		assertEquals("Mitte", new JSONArray(StandInServer.profile(email)).getJSONObject(0).getString("profile_suburb"));
	}

	@Test
	public void aStartMoreThanThreeDaysAfterTheLastSyncSendsTheProfileAgain() throws Exception {
		String email = "reg-sync@example.com";
		launchRegistered(email, "Mitte");
		waitFor(() -> db().ReadProfile() != null && db().ReadProfile().getString("data_server_sync_time") != null);
		launch();
		settle();
		// The first upload has no config_row_id; a body that carries it marks a second send, so
		// its absence here shows a start within three days sent nothing.
		assertFalse("within three days: not sent again", new JSONArray(StandInServer.profile(email)).getJSONObject(0).has("config_row_id"));

		// Sync times are epoch seconds; with D = Utility.ONE_DAY_INSECONDS, the stored time
		// becomes now − 4D, one day past the three-day limit.
		long fourDaysAgo = System.currentTimeMillis() / 1000 - 4 * Utility.ONE_DAY_INSECONDS;
		Bundle profile = db().ReadProfile();
		profile.putString("data_server_sync_time", Long.toString(fourDaysAgo));
		db().WriteProfile(profile);
		launch();
		// The wait also requires the new sync time to exceed the backdated one by more than 3D,
		// that is, a fresh time near now.
		waitFor(() -> new JSONArray(StandInServer.profile(email)).getJSONObject(0).has("config_row_id")
				&& Long.parseLong(db().ReadProfile().getString("data_server_sync_time")) > fourDaysAgo + 3 * Utility.ONE_DAY_INSECONDS);
		assertEquals("Mitte", new JSONArray(StandInServer.profile(email)).getJSONObject(0).getString("profile_suburb"));
	}
}
