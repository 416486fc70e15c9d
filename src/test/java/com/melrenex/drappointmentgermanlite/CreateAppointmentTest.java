/*
 * Drives the appointment form through its views as a user would: each test registers a fresh
 * account with launchRegistered, then types, taps and picks through the form's dialogs. The
 * private helpers at the end wrap each gesture and call idle, so work the app posts to the main
 * thread has run before the next assertion. Results are read from the views, the intents the
 * activity started, the local store through appointments(), and the server's records per email,
 * which are polled with waitFor because uploads run in background tasks. Every test uses its own
 * email, so server records never mix between tests.
 */
package com.melrenex.drappointmentgermanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import stubserver.StandInServer;

/** The new-appointment form (the main screen of a new user), its save, cancel and modify. */
public class CreateAppointmentTest extends AppTest {

	// A suburb of three letters starts no search of nearby places (CMainActivity), which would replace the stored
	// suggestions and keep the app's AsyncTasks busy.
	private static final String SUBURB = "Ulm";

	/**
	 * Assigned by each test from launchRegistered; every helper below looks up views through it,
	 * so it must be set before any helper runs.
	 */
	private CMainActivity a;

	@Test
	public void formSetsDateTimeAndAReminderOneHourBefore() {
		a = launchRegistered("form7@example.com", SUBURB).get();
		type(R.id.autoCompleteEdittextName, "Praxis Dr. Lange");
		// A non-empty name shows the field's label above it, and clearing the name empties that
		// label again, as the next two lines check.
		assertEquals(a.getString(R.string.doctor_name), text(R.id.textViewTitleName));
		type(R.id.autoCompleteEdittextName, "");
		assertEquals("", text(R.id.textViewTitleName));
		// Index 2 of the category list is the dentist entry; picking any category also shows the
		// category title.
		pickCategory(2);
		assertEquals("Dentist", text(R.id.textViewItemCategory));
		assertEquals(a.getString(R.string.doctor_category), text(R.id.textViewTitleCategory));
		// A new form starts with the voice reminder checked.
		assertTrue(((CheckBox) a.findViewById(R.id.checkBoxVoiceReminder)).isChecked());

		// The month argument is zero-based as in Calendar, so 5 shows as June on the date button.
		pickDate(2030, 5, 15);
		assertEquals("Jun 15, 2030", text(R.id.dialogDateOfAppointment));
		pickTime(R.id.dialogTimeOfAppointment, 10, 30);
		assertEquals("10:30 AM", text(R.id.dialogTimeOfAppointment));
		// The reminder defaults to one hour before the appointment: 10:30 minus 60 minutes gives
		// 09:30.
		assertEquals("09:30 AM", text(R.id.dialogReminderTimeOfAppointment));
		// An hour before 00:30 falls on the day before: the reminder is pinned to midnight.
		pickTime(R.id.dialogTimeOfAppointment, 0, 30);
		// 00:30 minus 60 minutes would be -30 minutes, so the reminder is clamped to 00:00, shown
		// as 12:00 AM.
		assertEquals("12:00 AM", text(R.id.dialogReminderTimeOfAppointment));
		// A reminder set by hand stays when the time changes.
		pickTime(R.id.dialogReminderTimeOfAppointment, 8, 15);
		pickTime(R.id.dialogTimeOfAppointment, 11, 0);
		assertEquals("08:15 AM", text(R.id.dialogReminderTimeOfAppointment));
	}

	@Test
	public void voiceInputFillsAFieldAndTheIconClearsIt() {
		a = launchRegistered("voice7@example.com", SUBURB).get();
		View icon = a.findViewById(R.id.ibVoiceDoctorsNameIcon);
		icon.performClick();
		// The icon starts speech recognition for a result, so the reply can be fed back with
		// receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
		// The recognizer returns two candidates; only the first fills the name field.
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
			RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Praxis Dr. Lange", "Praxis Lange"))));
		idle();
		assertEquals("Praxis Dr. Lange", text(R.id.autoCompleteEdittextName));

		// With text in the field the same icon clears it instead of starting recognition.
		icon.performClick();
		assertEquals("", text(R.id.autoCompleteEdittextName));
		icon.performClick();
		// Once the field is empty again, pressing the icon starts recognition once more.
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(a).getNextStartedActivity().getAction());

		// A device without a speech recognizer.
		shadowOf(a.getApplication()).checkActivities(true);
		// With checkActivities on, an intent that no activity resolves cannot be started, so the
		// details icon shows the unsupported toast and leaves its field empty.
		a.findViewById(R.id.ibVoiceReminderDetailsIcon).performClick();
		assertEquals(a.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.autoCompleteEdittextAppointmentDetails));
	}

	@Test
	public void suggestionsComeFromNearbyPlacesAndEarlierValues() throws Exception {
		// Stored in the form GetNearByLocationServiceListAsyncTask stores a Places result.
		a = launchRegistered("suggest7@example.com", SUBURB).get();
		// Two places are stored under the category Doctor; the second one carries a rating and the
		// place_id that the saved row is later checked for.
		new CPersistData(context()).setSuggestedNearByDoctors(new JSONArray("[{name:'Praxis Dr. Jonas Becker',"
			+ "formatted_address:'Torstraße 140, 10119 Berlin, Germany',geometry:{location:{lat:52.527,lng:13.4}},"
			+ "place_id:'standin-mitte-doctor-2'},{name:'Praxis Dr. Anna Weber',formatted_address:'Rosenthaler Straße 12, "
			+ "10119 Berlin, Germany',geometry:{location:{lat:52.5213,lng:13.409}},place_id:'standin-mitte-doctor-1',rating:4.6}]"),
			"Doctor");
		AutoCompleteTextView name = a.findViewById(R.id.autoCompleteEdittextName);
		tap(name);
		// Advances the main looper clock by 100 ms so delayed posted work can run before the popup
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(name.isPopupShowing());
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// Rows are built through the adapter and matched on their tvName text, so the test does
		// not rely on the order of the suggestions.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals("Praxis Dr. Anna Weber")) {
				row.performClick();
			}
		}
		// Choosing a suggestion fills name, address and category from the stored place.
		assertEquals("Praxis Dr. Anna Weber", text(R.id.autoCompleteEdittextName));
		assertEquals("Rosenthaler Straße 12, 10119 Berlin, Germany", text(R.id.editTextAddress));
		assertEquals("Doctor", text(R.id.textViewItemCategory));
		type(R.id.autoCompleteEdittextAppointmentDetails, "Jahresuntersuchung");
		type(R.id.autoCompleteEditTextPhoneNumber, "+49 30 1234567");
		type(R.id.autoCompleteEditTextEmailId, "praxis.weber@example.com");
		pickDate(2030, 5, 15);
		pickTime(R.id.dialogTimeOfAppointment, 10, 30);
		a.findViewById(R.id.buttonSave).performClick();
		// The saved row keeps the place_id of the suggestion that was picked.
		assertEquals("standin-mitte-doctor-1", appointments().getJSONObject(0).getString("place_id"));

		// Each value just saved then becomes a suggestion for its own field: typing its first four
		// characters must show a drop-down holding exactly that value.
		int[] fields = {R.id.autoCompleteEdittextName, R.id.autoCompleteEdittextAppointmentDetails,
			R.id.autoCompleteEditTextPhoneNumber, R.id.autoCompleteEditTextEmailId};
		String[] earlier = {"Praxis Dr. Anna Weber", "Jahresuntersuchung", "+49 30 1234567", "praxis.weber@example.com"};
		for (int i = 0; i < fields.length; i++) {
			final AutoCompleteTextView field = a.findViewById(fields[i]);
			final String value = earlier[i];
			type(fields[i], value.substring(0, 4));
			// Polled, because the auto-complete filter runs off the main thread and posts its
			// result back.
			waitFor(() -> {
				ListAdapter adapter = field.getAdapter();
				return field.isPopupShowing() && adapter.getCount() == 1 && value.equals(adapter.getItem(0));
			});
		}
	}

	@Test
	public void saveWritesResetsUploadsAndAddsToCalendarAndPreferred() throws Exception {
		a = launchRegistered("save7@example.com", SUBURB).get();
		// Category index 0 is saved as Doctor; day 20 of month index 5 at 09:00.
		fill("Praxis Dr. Lange", 0, "Zweitmeinung", "Breite Straße 1, Potsdam", 20, 9, 0);
		a.findViewById(R.id.buttonSave).performClick();
		assertEquals(a.getString(R.string.new_appointment_created_successfully), ShadowToast.getTextOfLatestToast());

		assertEquals(1, appointments().length());
		JSONObject row = appointments().getJSONObject(0);
		assertEquals("Praxis Dr. Lange", row.getString("doctors_name"));
		assertEquals("Doctor", row.getString("doctors_or_establishment_category"));
		assertEquals("Jun 20, 2030", row.getString("date_of_appointment"));
		assertEquals("09:00 AM", row.getString("time_of_appointment"));
		// Nothing set the reminder by hand, so it is one hour before: 08:00.
		assertEquals("08:00 AM", row.getString("time_of_reminder"));
		// The expected epoch seconds come from the same text pattern in the default zone, so they
		// match what the app stored; the reminder is exactly 3600 seconds earlier.
		long seconds = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.ENGLISH).parse("Jun 20, 2030 09:00 AM").getTime() / 1000;
		assertEquals(Long.toString(seconds), row.getString("date_and_time_of_appointment_in_seconds"));
		assertEquals(Long.toString(seconds - 3600), row.getString("time_of_reminder_in_seconds"));

		// After a successful save the form resets: name empty, category prompt back, and the date
		// button showing its prompt in upper case.
		assertEquals("", text(R.id.autoCompleteEdittextName));
		assertEquals(a.getString(R.string.select_category), text(R.id.textViewItemCategory));
		assertEquals(a.getString(R.string.appointment_set_button_text_date).toUpperCase(), text(R.id.dialogDateOfAppointment));

		// startedWith skips other started activities up to the calendar insert, whose begin time
		// is in milliseconds, hence seconds * 1000.
		Intent calendar = startedWith(Intent.ACTION_INSERT);
		assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
		assertEquals(seconds * 1000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// The saved doctor also lands in the preferred appointments together with its address.
		assertEquals("Breite Straße 1, Potsdam", new CPersistData(context())
			.getAllUsersPreferredAppointments(new JSONArray()).getJSONObject(0).getString("hospital_address"));
		// The upload runs in the background; wait until the server holds records for this email,
		// then compare its first record with the local row.
		waitFor(() -> StandInServer.records("save7@example.com") != null);
		JSONObject sent = new JSONArray(StandInServer.records("save7@example.com")).getJSONObject(0);
		assertEquals(row.getString("config_row_id"), sent.getString("config_row_id"));
		assertEquals("Zweitmeinung", sent.getString("appointment_details"));

		// The reset shows the category prompt again, so the next save asks for a category.
		type(R.id.autoCompleteEdittextName, "Praxis Dr. Lange");
		a.findViewById(R.id.buttonSave).performClick();
		assertEquals(a.getString(R.string.general_validation_doctors_category), ShadowToast.getTextOfLatestToast());
		// A save that fails validation stores nothing, so the count stays at 1.
		assertEquals(1, appointments().length());
	}

	@Test
	public void touchingTheFormWhileNothingHasFocusKeepsTheScreen() {
		a = launchRegistered("touch7@example.com", SUBURB).get();
		// Focus is cleared so the tap reaches the form while no view is focused.
		if (a.getCurrentFocus() != null) {
			a.getCurrentFocus().clearFocus();
		}
		assertNull(a.getCurrentFocus());
		// The scroll view's touch handling must keep the form fragment in content_frame.
		tap(a.findViewById(R.id.scrollViewCreateNewAppointment));
		assertTrue(shown() instanceof CCreateNewAppointmentFragment);
	}

	@Test
	public void cancelGoesToTheUpcomingAppointments() {
		a = launchRegistered("cancel7@example.com", SUBURB).get();
		assertTrue(shown() instanceof CCreateNewAppointmentFragment);
		// Cancel replaces the form fragment in content_frame; idle runs the posted transaction
		// before the check.
		a.findViewById(R.id.buttonCancel).performClick();
		idle();
		assertTrue(shown() instanceof CAppointmentsListViewFragment);
	}

	@Test
	public void modifyUpdatesAndUploadsThatRow() throws Exception {
		a = launchRegistered("modify7@example.com", SUBURB).get();
		fill("Praxis Dr. Anna Weber", 0, "Jahresuntersuchung", "Rosenthaler Straße 12", 15, 10, 30);
		a.findViewById(R.id.buttonSave).performClick();
		fill("Praxis Dr. Jonas Becker", 0, "Impfung", "Torstraße 140", 20, 9, 0);
		a.findViewById(R.id.buttonSave).performClick();
		// Both saves must be on the server before one of them is opened for modify, so the later
		// upload count is known.
		waitFor(() -> StandInServer.records("modify7@example.com") != null
			&& new JSONArray(StandInServer.records("modify7@example.com")).length() == 2);

		// Opened as the appointment list's "modify" opens it, with the row's values.
		JSONObject row = appointments().getJSONObject(0);
		// appointments() lists the newest first, so row 0 is the second save, whose config_row_id
		// is 2.
		assertEquals("2", row.getString("config_row_id"));
		Bundle args = new Bundle();
		args.putString("type", a.getString(R.string.menu_modify));
		// Each pair maps a fragment argument name to the stored column; null means the column has
		// the same name as the argument.
		String[][] keys = {{"config_row_id", "config_row_id"}, {"category", "doctors_or_establishment_category"},
			{"name", "doctors_name"}, {"address", "hospital_address"}, {"details", "appointment_details"},
			{"date_and_time_of_appointment_in_seconds", null}, {"time_of_reminder_in_seconds", null},
			{"voice_reminder_flag", null}, {"phone", "doctors_phone"}, {"email", "doctors_email"}};
		for (String[] key : keys) {
			args.putString(key[0], row.getString(key[1] == null ? key[0] : key[1]));
		}
		// Opening the create fragment with type set to the modify menu text loads these values
		// into the form.
		Utility.CreateNewFragmentTransaction(a, a.getString(R.string.menu_create_new), args);
		idle();
		assertEquals("Praxis Dr. Jonas Becker", text(R.id.autoCompleteEdittextName));
		assertEquals("Impfung", text(R.id.autoCompleteEdittextAppointmentDetails));
		assertEquals("Jun 20, 2030", text(R.id.dialogDateOfAppointment));
		assertEquals("09:00 AM", text(R.id.dialogTimeOfAppointment));
		// The reminder is read back from its stored seconds: 09:00 minus one hour gives 08:00.
		assertEquals("08:00 AM", text(R.id.dialogReminderTimeOfAppointment));

		type(R.id.autoCompleteEdittextName, "Zahnarzt am Hermannplatz");
		type(R.id.editTextAddress, "Hermannplatz 6");
		type(R.id.autoCompleteEdittextAppointmentDetails, "Kontrolle");
		a.findViewById(R.id.buttonSave).performClick();

		JSONArray rows = appointments();
		// Modify rewrites the row in place: there are still two rows, row 0 keeps id 2 with the
		// new name, and the first save is untouched.
		assertEquals(2, rows.length());
		assertEquals("Zahnarzt am Hermannplatz", rows.getJSONObject(0).getString("doctors_name"));
		assertEquals("2", rows.getJSONObject(0).getString("config_row_id"));
		assertEquals("Praxis Dr. Anna Weber", rows.getJSONObject(1).getString("doctors_name"));
		// Polled until the server's records contain the new details; the count stays 2, so the
		// upload replaced the record with id 2 instead of adding one.
		waitFor(() -> StandInServer.records("modify7@example.com").contains("Kontrolle"));
		JSONArray sent = new JSONArray(StandInServer.records("modify7@example.com"));
		assertEquals(2, sent.length());
		assertEquals("Zahnarzt am Hermannplatz", sent.getJSONObject(1).getString("doctors_name"));
		assertEquals("2", sent.getJSONObject(1).getString("config_row_id"));
		// The new doctor is added to the preferred ones; the preferred row with the same id stays.
		String preferred = new CPersistData(context()).getAllUsersPreferredAppointments(new JSONArray()).toString();
		assertTrue(preferred, preferred.contains("Praxis Dr. Jonas Becker") && preferred.contains("Zahnarzt am Hermannplatz")
			&& preferred.contains("Praxis Dr. Anna Weber"));
		// The reset form after a modify save makes a new appointment.
		fill("Praxis Dr. Lange", 0, "Kontrolle", "Breite Straße 1", 3, 9, 0);
		a.findViewById(R.id.buttonSave).performClick();
		// Three rows: the reset dropped the modify state, so this save adds a row.
		assertEquals(3, appointments().length());
	}

	@Test
	public void saveChecksEachFieldInOrderAndTheFreeLimit() throws Exception {
		a = launchRegistered("checks7@example.com", SUBURB).get();
		// The toasts in the order the save checks its fields; each pass fills one more field, so
		// the failing check moves one step along.
		int[] toasts = {R.string.general_validation_doctors_or_establishment_name, R.string.general_validation_doctors_category,
			R.string.general_validation_appointment_details, R.string.general_validation_hospital_address,
			R.string.general_validation_set_appointment_date, R.string.general_validation_set_appointment_time};
		for (int i = 0; i < toasts.length; i++) {
			// Pass 0 fills nothing; pass i fills the field whose check failed in pass i - 1.
			switch (i) {
				case 1: type(R.id.autoCompleteEdittextName, "Praxis Dr. Lange"); break;
				case 2: pickCategory(0); break;
				case 3: type(R.id.autoCompleteEdittextAppointmentDetails, "Kontrolle"); break;
				case 4: type(R.id.editTextAddress, "Breite Straße 1"); break;
				case 5: pickDate(2030, 5, 1); break;
			}
			a.findViewById(R.id.buttonSave).performClick();
			assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			// No failed pass stores a row.
			assertEquals(0, appointments().length());
		}
		// A reminder set by hand is saved; the reset forgets it, so the next form's reminder is one hour before again.
		pickTime(R.id.dialogReminderTimeOfAppointment, 8, 0);
		pickTime(R.id.dialogTimeOfAppointment, 9, 0);
		a.findViewById(R.id.buttonSave).performClick();
		assertEquals(1, appointments().length());
		fill("Praxis Dr. Lange", 0, "Kontrolle", "Breite Straße 1", 2, 10, 30);
		// The reset dropped the hand-set reminder, so 10:30 gives the default 09:30.
		assertEquals("09:30 AM", text(R.id.dialogReminderTimeOfAppointment));

		// The form for day 2 is already filled above; days 3 to 6 are filled here. With the row
		// saved earlier that makes six saves, but only five rows are stored and the free-version
		// dialog is showing, so the sixth save is refused.
		for (int day = 2; day <= 6; day++) {
			if (day > 2) {
				fill("Praxis Dr. Lange", 0, "Kontrolle", "Breite Straße 1", day, 9, 0);
			}
			pickTime(R.id.dialogReminderTimeOfAppointment, 8, 0);
			a.findViewById(R.id.buttonSave).performClick();
		}
		assertEquals(5, appointments().length());
		AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.general_free_version), shadowOf(limit).getTitle().toString());
		assertTrue(limit.isShowing());
	}

	// --- acting on the form as a user ---

	private void fill(String name, int category, String details, String address, int day, int hour, int minute) {
		// Fills every required field in the order the save checks them; the year and month index
		// are fixed, only day and time vary.
		type(R.id.autoCompleteEdittextName, name);
		pickCategory(category);
		type(R.id.autoCompleteEdittextAppointmentDetails, details);
		type(R.id.editTextAddress, address);
		pickDate(2030, 5, day);
		pickTime(R.id.dialogTimeOfAppointment, hour, minute);
	}

	private void type(int id, String value) {
		TextView field = a.findViewById(id);
		// Focus comes first, as a user would give it, so listeners that depend on focus, such as
		// the auto-complete drop-down, act on this field.
		field.requestFocus();
		field.setText(value);
		// Runs what the text change posted to the main thread before the caller asserts.
		idle();
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A down and an up event at the view's local point (1,1), sharing one timestamp and
		// delivered straight to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private void pickCategory(int index) {
		a.findViewById(R.id.textViewItemCategory).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the list item, then confirms with the dialog's continue button, the same id the
		// registration dialog uses.
		shadowOf(dialog).clickOnItem(index);
		dialog.findViewById(R.id.buttonRegisteredContinue).performClick();
		idle();
	}

	private void pickDate(int year, int month, int day) {
		a.findViewById(R.id.dialogDateOfAppointment).performClick();
		idle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// The picker has no id, so it is found by type in the dialog's view tree; button1 is the
		// dialog's positive action.
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
		dialog.findViewById(android.R.id.button1).performClick();
		idle();
	}

	private void pickTime(int button, int hour, int minute) {
		a.findViewById(button).performClick();
		idle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
		// setHour takes 0 to 23, so 0 means midnight and 10 means 10 AM.
		picker.setHour(hour);
		picker.setMinute(minute);
		dialog.findViewById(android.R.id.button1).performClick();
		idle();
	}

	/**
	 * Depth-first search that returns the first view of the type, or null when the tree has none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Object shown() {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Takes started intents off the queue one by one, so a match is returned only once; throws
	 * when no remaining intent has the action.
	 */
	private Intent startedWith(String action) {
		Intent intent;
		while ((intent = shadowOf(a).getNextStartedActivity()) != null) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		throw new AssertionError("no activity started with " + action);
	}

	/** All stored appointments, newest first. */
	private static JSONArray appointments() {
		return new CPersistData(context()).getAppointments(true);
	}
}
