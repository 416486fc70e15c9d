/*
 * Robolectric tests for the profile screen in Settings, with the geocoder replaced by the
 * DeviceGeocoder shadow. registered() launches a user and waits until the profile row exists.
 * profile() opens the screen through the drawer and checks it arrived. Each test edits fields,
 * answers camera or place-picker requests with made-up results, and presses Save or Cancel. It
 * then polls the database, the server's recorded profile or the shown fragment, because saving
 * finishes in the background.
 */
package com.melrenex.drappointmentgermanlite;

import static com.melrenex.drappointmentgermanlite.SettingsTest.content;
import static com.melrenex.drappointmentgermanlite.SettingsTest.drawer;
import static com.melrenex.drappointmentgermanlite.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.settings.ContactUs;
import com.melrenex.drappointmentgermanlite.settings.Profile;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import stubserver.StandInServer;

/** Settings > Profile: the stored profile, the suburb search, the insurance photos, Save and Cancel. */
@Config(shadows = DeviceGeocoder.class)
public class ProfileTest extends AppTest {

	private static CMainActivity registered(String email) throws Exception {
		CMainActivity activity = launchRegistered(email, "Mitte").get();
		// Registration's profile write may land after launch returns, so waiting here keeps later
		// reads from seeing null.
		waitFor(() -> new CPersistData(activity).ReadProfile() != null);
		return activity;
	}

	private static View profile(CMainActivity activity) {
		drawer(activity, 6, 3);
		// Fails at once if the drawer opened some other fragment.
		assertTrue(content(activity) instanceof Profile);
		return content(activity).getView();
	}

	@Test
	public void theHeaderOpensTheStoredProfileWithTheFreeLabelAndCancelGoesHome() throws Exception {
		CMainActivity activity = registered("profile.show@example.com");
		((View) activity.findViewById(R.id.tvHeaderProfileName).getParent()).performClick();
		idle();
		assertTrue(content(activity) instanceof Profile);
		View profile = content(activity).getView();
		assertEquals("profile.show@example.com", text(profile, R.id.autoCompleteEditTextRegisteredEmail));
		assertEquals("Mitte", text(profile, R.id.autoCompleteEditTextRegisteredSuburbName));
		assertEquals("Wohnort", text(profile, R.id.textViewRegisteredSuburbName));
		// Registration gave no name, so the field starts empty.
		assertEquals("", text(profile, R.id.textViewRegisteredName));
		assertEquals("Kostenlose Version", text(profile, R.id.tvFreeOrPaid));

		((TextView) profile.findViewById(R.id.autoCompleteEditTextRegisteredName)).setText("Max");
		profile.findViewById(R.id.buttonProfileCancel).performClick();
		idle();
		assertTrue(content(activity) instanceof CCreateNewAppointmentFragment);
		CPersistData database = new CPersistData(activity);
		// Cancel discards the typed name; the stored name is still empty.
		assertEquals("", database.ReadProfile().getString("profile_name"));

		// A key the purchase server handed out, stored as the app stores it, makes the label paid;
		// the start's own purchase request has answered first.
		settle();
		makePaid();
		// The screen is reopened so the label is read again after the key is stored.
		assertEquals("Vollversion", text(profile(activity), R.id.tvFreeOrPaid));
	}

	@Test
	public void typingASuburbOffersTheGeocodersSuggestionsAndTheChosenOneIsSavedWithItsPlace() throws Exception {
		CMainActivity activity = registered("profile.suburb@example.com");
		View profile = profile(activity);
		AutoCompleteTextView suburb = (AutoCompleteTextView) profile.findViewById(R.id.autoCompleteEditTextRegisteredSuburbName);
		suburb.requestFocus();
		// Typing with focus triggers the suggestion search, and the popup appears asynchronously,
		// hence the wait.
		suburb.setText("Neuk");
		waitFor(suburb::isPopupShowing);
		View suggestion = suburb.getAdapter().getView(0, null, null);
		assertEquals("Neukölln", text(suggestion, R.id.tvSuburbName));
		// The address is the suburb, a comma, then the postcode and city, with no space after the
		// comma.
		assertEquals("Neukölln,12043 Berlin", text(suggestion, R.id.tvSuburbAddress));
		suggestion.performClick();
		idle();
		assertEquals("Neukölln", suburb.getText().toString());

		profile.findViewById(R.id.buttonProfileSave).performClick();
		CPersistData database = new CPersistData(activity);
		waitFor(() -> "Neukölln".equals(database.ReadProfile().getString("profile_suburb")));
		// The coordinates are stored as strings with three decimals.
		assertEquals("52.487", database.ReadProfile().getString("user_suburb_latitude"));
		assertEquals("13.425", database.ReadProfile().getString("user_suburb_longitude"));
	}

	@Test
	public void leavingTheScreenWhileTheSaveIsUnderWayStaysOnTheScreenChosen() throws Exception {
		CMainActivity activity = registered("profile.leave@example.com");
		View profile = profile(activity);
		((TextView) profile.findViewById(R.id.autoCompleteEditTextRegisteredName)).setText("Erika Muster");
		// The save waits until the user has left.
		CountDownLatch saving = holdTasks();
		profile.findViewById(R.id.buttonProfileSave).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		drawer(activity, 6, 0);
		saving.countDown();
		CPersistData database = new CPersistData(activity);
		waitFor(() -> "Erika Muster".equals(database.ReadProfile().getString("profile_name")));
		settle();
		// A save that finishes late must not pull the user back from the screen they chose.
		assertTrue(content(activity) instanceof ContactUs);
	}

	@Test
	public void theCamerasPhotoIsShownAndClearRemovesIt() {
		CMainActivity activity = launchRegistered("profile.photo@example.com", "Mitte").get();
		View profile = profile(activity);
		profile.findViewById(R.id.buttonSavePrivateInsurance).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// The insurance button asks the camera for a picture via a result request.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The picture comes back as a bitmap under the "data" extra.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		idle();
		ImageView photo = (ImageView) profile.findViewById(R.id.imageViewPrivateInsurance);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertNotNull(photo.getDrawable());
		// With a photo shown, the capture row hides and the Clear row appears.
		assertEquals(View.GONE, profile.findViewById(R.id.RLSavePrivateInsurance).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.linearLayoutPrivateHealthInsuranceClear).getVisibility());

		profile.findViewById(R.id.buttonPrivateHealthInsuranceClear).performClick();
		assertEquals(View.GONE, photo.getVisibility());
		// Clearing drops the bitmap itself, not just the view's visibility.
		assertNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.RLSavePrivateInsurance).getVisibility());
	}

	@Test
	public void saveWritesAndUploadsTheProfileStaysFreeSuggestsPlacesNearTheNewLocationAndGoesHome() throws Exception {
		String email = "profile.save@example.com";
		CMainActivity activity = registered(email);
		View profile = profile(activity);
		((TextView) profile.findViewById(R.id.autoCompleteEditTextRegisteredName)).setText("Erika Muster");
		profile.findViewById(R.id.buttonRegisteredSearchSuburb).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		// Asks the place picker for a location via a result request.
		assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.intent.getAction());
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
				.putExtra("place_name", "Hermannplatz").putExtra("place_address", "Hermannplatz, 10967 Berlin")
				.putExtra("place_latitude", 52.4870).putExtra("place_longitude", 13.4250));
		idle();
		// The field shows the suburb found for the picked coordinates, not the picked place's
		// name.
		assertEquals("Neukölln", text(profile, R.id.autoCompleteEditTextRegisteredSuburbName));

		profile.findViewById(R.id.buttonProfileSave).performClick();
		// Save returns home only after finishing, so the test waits for that.
		waitFor(() -> content(activity) instanceof CCreateNewAppointmentFragment);
		assertEquals("Profil gespeichert", ShadowToast.getTextOfLatestToast());
		CPersistData database = new CPersistData(activity);
		Bundle saved = database.ReadProfile();
		assertEquals("Erika Muster", saved.getString("profile_name"));
		assertEquals("Neukölln", saved.getString("profile_suburb"));
		// 52.4870 is stored as "52.487".
		assertEquals("52.487", saved.getString("user_suburb_latitude"));

		// Polls the server's recorded profile until the uploaded name, with its quotes, appears.
		waitFor(() -> String.valueOf(StandInServer.profile(email)).contains("\"Erika Muster\""));
		// Suggestions near the new location are fetched in the background and written to the
		// database.
		waitFor(() -> database.getAllSuggestedNearByDoctors(new JSONArray()).toString().contains("Hausarztpraxis Karl-Marx-Straße"));
		// Saving the profile does not turn the app into the paid version.
		assertFalse(Utility.isPaidApplication(activity));
		assertEquals("Kostenlose Version", text(profile(activity), R.id.tvFreeOrPaid));
		assertEquals("Erika Muster", text(content(activity).getView(), R.id.autoCompleteEditTextRegisteredName));
	}
}
