/*
 * Robolectric tests that drive CMainActivity through its drawer, lists, row menus and share
 * buttons, then check the cards' text, the dialogs and the intents the activity starts. The data
 * under test goes straight into CPersistData, not through the screens. startWithAppointments saves
 * ROWS at times AT after today's midnight and stores that midnight in a static field, which
 * assertCard and the date checks read, so it must run before them in each test.
 * registerAtPickedPlace and prefer set up the preferred-doctors list instead. The helpers chain as
 * open, which taps a drawer group through click and returns the list, then card, then text, with
 * menu, items and choose handling each row's AlertDialog.
 */
package com.melrenex.drappointmentgermanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.search.*;
import com.melrenex.drappointmentgermanlite.settings.*;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** The appointment lists, preferred doctors, their menus and sharing, and the drawer. */
@Config(qualifiers = "h2400dp")
public class ListsTest extends AppTest {

	/**
	 * Seconds in a day, since AT and midnight count seconds, not milliseconds. Traced through AT:
	 * -3*86400+36000 is three days ago at 10:00, 39600 is today at 11:00, DAY+34200 is tomorrow at
	 * 09:30, then 14:30 in five days and 08:30 in six.
	 */
	private static final long DAY = 86400;
	/** The stored appointments: seconds after today's midnight, then details, name, phone, e-mail, voice reminder. */
	private static final long[] AT = {-3 * DAY + 36000, 39600, DAY + 34200, 5 * DAY + 52200, 6 * DAY + 30600};
	/**
	 * Row i is stored at AT[i]. An empty phone or e-mail is shown as "N/A" on the card, and the
	 * last column "1" or "0" is shown as Aktiviert or Deaktiviert. Row 0 lies in the past, so only
	 * the all-appointments list shows it.
	 */
	private static final String[][] ROWS = {
			{"Vergangen", "Praxis Alt", "+49 30 111", "", "1"},
			{"Blutabnahme", "Praxis Dr. Anna Weber", "+49 30 1234567", "praxis.weber@example.com", "0"},
			{"Kontrolle", "Zahnarzt am Hermannplatz", "", "", "1"},
			{"Röntgen", "Klinikum Neukölln Süd", "+49 30 999", "", "1"},
			{"Nachsorge", "Klinikum Spandau", "+49 30 888", "", "0"}};
	/**
	 * Trailer the share texts must end with, for appointments and for preferred doctors alike.
	 */
	private static final String SIGNED = "Gesendet mit Arzttermin Lite\n\nDownload-Link: "
			+ "https://play.google.com/store/apps/details?id=com.melrenex.drappointmentgermanlite";
	/**
	 * Title of the dialog the free edition shows in place of modify, delete and preferred-doctor
	 * sharing.
	 */
	private static final String FREE = "Kostenlose Version";
	/**
	 * Epoch seconds of today's local midnight, set by startWithAppointments and read by assertCard
	 * and by the date checks.
	 */
	private static long midnight;

	@Test
	public void upcomingAppointmentsShowUnderTodayTomorrowAndLaterWithTheirCards() throws Exception {
		// Drawer group 0 is the upcoming list, which leaves out past row 0, so its four cards hold
		// ROWS[1] to ROWS[4].
		RecyclerView list = open(startWithAppointments("lists-upcoming@example.com"), 0);
		assertEquals(4, list.getAdapter().getItemCount());
		// Only the first card of each section has a header: row 1 is today, row 2 is tomorrow, and
		// row 3 opens the later section. Row 4 follows it with no header.
		String[] headers = {"Heute", "Morgen", "Später", null};
		for (int i = 0; i < 4; i++) {
			assertCard(card(list, i), i + 1, headers[i]);
		}
	}

	@Test
	public void allAppointmentsShowNewestFirstWithTheSameCards() throws Exception {
		// Group 5 holds all five rows, newest first, so card i shows ROWS[4 - i] and none has a
		// header.
		RecyclerView list = open(startWithAppointments("lists-all@example.com"), 5);
		assertEquals(5, list.getAdapter().getItemCount());
		for (int i = 0; i < 5; i++) {
			assertCard(card(list, i), 4 - i, null);
		}
	}

	@Test
	public void theMenuCreatesSendsAndInTheFreeEditionOffersThePaidOneForModifyAndDelete() throws Exception {
		CMainActivity a = startWithAppointments("lists-menu@example.com");
		RecyclerView list = open(a, 0);
		// Card 1 is row 2, whose e-mail is empty, so its menu offers no e-mail item.
		AlertDialog menu = menu(card(list, 1), true);
		assertFalse(items(menu).contains("E-Mail senden"));
		menu.dismiss();
		menu = menu(card(list, 0).findViewById(R.id.ibOptionEdit), false);
		assertEquals(Arrays.asList("Neuer Termin", "Ändern", "SMS senden", "E-Mail senden", "Löschen"), items(menu));
		// Neuer Termin opens the create form filled from the card's row, here row 1.
		choose(menu, "Neuer Termin");
		waitFor(() -> content(a) instanceof CCreateNewAppointmentFragment);
		assertEquals("Praxis Dr. Anna Weber", text(content(a).getView(), R.id.autoCompleteEdittextName));
		assertEquals("Blutabnahme", text(content(a).getView(), R.id.autoCompleteEdittextAppointmentDetails));

		// The form replaced the list, so it is opened again from the drawer before more menus.
		list = open(a, 0);
		choose(menu(card(list, 0), true), "SMS senden");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// The sms URI is built from row 1's phone, and the body is the fixed subject line.
		assertEquals("sms:+49 30 1234567", sms.getDataString());
		assertEquals("Betreff: mein Termin", sms.getStringExtra("sms_body"));
		choose(menu(card(list, 0), true), "E-Mail senden");
		assertEquals("praxis.weber@example.com", chosen(a, "Betreff: mein Termin").getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// In the free edition each of these items shows the offer, and its negative button opens
		// the paid package's store page.
		for (String item : new String[]{"Ändern", "Löschen"}) {
			choose(menu(card(list, 0), true), item);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(FREE, shadowOf(offer).getTitle().toString());
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertEquals("market://details?id=com.melrenex.drappointmentgerman", shadowOf(a).getNextStartedActivity().getDataString());
		}
		// Neither offer changed anything: the list is still shown and all five stored rows remain.
		assertTrue(content(a) instanceof CAppointmentsListViewFragment);
		assertEquals(5, new CPersistData(context()).getAppointments(true).length());
	}

	@Test
	public void inThePaidEditionModifyOpensTheAppointmentAndDeleteRemovesItsRow() throws Exception {
		CMainActivity a = startWithAppointments("lists-paid@example.com");
		makePaid();
		// Card 1 of the upcoming list is row 2. Deleting it leaves rows 1, 3 and 4, so card 1
		// becomes Röntgen.
		choose(menu(card(open(a, 0), 1), true), "Löschen");
		waitFor(() -> list(a, R.id.appointments_recyclerview_item).getAdapter().getItemCount() == 3);
		assertEquals("Röntgen", text(card(list(a, R.id.appointments_recyclerview_item), 1), R.id.tvAppointmentDetails));

		// In the all list, newest first, card 1 is row 3, and its form must carry row 3's name,
		// date and voice flag "1".
		choose(menu(card(open(a, 5), 1), true), "Ändern");
		waitFor(() -> content(a) instanceof CCreateNewAppointmentFragment);
		View form = content(a).getView();
		assertEquals("Klinikum Neukölln Süd", text(form, R.id.autoCompleteEdittextName));
		assertEquals(format("MMM dd, yyyy", midnight + AT[3]), text(form, R.id.dialogDateOfAppointment));
		assertTrue(((CheckBox) form.findViewById(R.id.checkBoxVoiceReminder)).isChecked());

		// Card 0 of the all list is row 4. The all list shares the recycler id with the upcoming
		// list, and after this delete it keeps rows 0, 1 and 3, with Röntgen newest.
		choose(menu(card(open(a, 5), 0), true), "Löschen");
		waitFor(() -> list(a, R.id.appointments_recyclerview_item).getAdapter().getItemCount() == 3);
		assertEquals("Röntgen", text(card(list(a, R.id.appointments_recyclerview_item), 0), R.id.tvAppointmentDetails));
	}

	@Test
	public void callingTheDoctorFromARowsMenuOpensTheDialerWithTheNumber() throws Exception {
		CMainActivity a = startWithAppointments("lists-call@example.com");
		// Both pairs name row 1: position 0 of the upcoming list, and position 3 of the all list,
		// where 4 - 3 = 1. So the dialer gets Weber's number each time.
		for (int[] groupAndRow : new int[][]{{0, 0}, {5, 3}}) {
			open(a, groupAndRow[0]);
			// The item as the framework hands a chosen context menu item to the activity: title and row position.
			MenuItem call = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
					(proxy, method, args) -> method.getName().equals("getItemId") ? groupAndRow[1] : "Anrufen");
			// The item is handed in as a context-menu choice: getItemId answers the row position,
			// and every other method answers "Anrufen", which is what getTitle yields.
			a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, call);
			Intent dial = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:+49 30 1234567", dial.getDataString());
		}
	}

	@Test
	public void theShareIconsComposeAnEmailWithTheAppointmentAndTheAppsLink() throws Exception {
		CMainActivity a = startWithAppointments("lists-share@example.com");
		// Time of row 1, the row both positions name, as traced for the calling test.
		long s = midnight + AT[1];
		for (int[] groupAndRow : new int[][]{{0, 0}, {5, 3}}) {
			card(open(a, groupAndRow[0]), groupAndRow[1]).findViewById(R.id.imageButtonShareDetails).performClick();
			assertEquals("Name des Arztes / der Einrichtung : Praxis Dr. Anna Weber\n\nTermindetails : Blutabnahme\n\n"
					+ "Adresse : Musterstraße 1, Berlin\n\nDatum des Termins : " + format("MMM dd, yyyy", s)
					+ "\n\nUhrzeit des Termins : " + format("hh:mm a", s) + "\n\n\n" + SIGNED,
					chosen(a, "Arzttermin Lite").getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void preferredDoctorsComeBeforeTheSuggestionsAndOnlyTheyCanBeDeleted() throws Exception {
		// The registration picks coordinates, so the preferred list also shows suggestions near
		// that place.
		CMainActivity a = registerAtPickedPlace("lists-preferred@example.com");
		prefer("Dr. Tanja Hahn");
		prefer("Dr. Anton Albers");
		// Albers, saved second, comes first, and only card 0 of the preferred section carries its
		// header. The suggestions start at card 2 with their own header.
		RecyclerView list = open(a, 2);
		View suggestion = card(list, 2);
		assertEquals("Bevorzugte Ärzte", text(card(list, 0), R.id.tvListViewTitle));
		assertEquals("Dr. Anton Albers", text(card(list, 0), R.id.tvName));
		assertEquals(View.GONE, card(list, 1).findViewById(R.id.list_item_title).getVisibility());
		assertEquals("Dr. Tanja Hahn", text(card(list, 1), R.id.tvName));
		assertEquals("Vorschläge in Ihrer Nähe", text(suggestion, R.id.tvListViewTitle));
		assertEquals("Apotheke am Rathaus Neukölln", text(suggestion, R.id.tvName));
		assertEquals("~4.7 km", text(suggestion, R.id.tvDistance));
		assertEquals("4.1", text(suggestion, R.id.tvRating));

		// Preferred rows offer Löschen, and a suggestion row offers only Neuer Termin.
		AlertDialog menu = menu(card(list, 0), true);
		assertEquals(Arrays.asList("Neuer Termin", "Löschen"), items(menu));
		menu.dismiss();
		menu = menu(suggestion.findViewById(R.id.ibOptionEdit), false);
		assertEquals(Arrays.asList("Neuer Termin"), items(menu));
		menu.dismiss();
		// In the free edition both deleting and sharing a preferred doctor show the offer dialog
		// instead.
		choose(menu(card(list, 1).findViewById(R.id.ibOptionEdit), false), "Löschen");
		assertEquals(FREE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		card(list, 0).findViewById(R.id.imageButtonShareDetails).performClick();
		assertEquals(FREE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		makePaid();
		// Count taken before the delete, so the wait can expect exactly one row fewer.
		int rows = list.getAdapter().getItemCount();
		choose(menu(card(list, 1).findViewById(R.id.ibOptionEdit), false), "Löschen");
		waitFor(() -> list(a, R.id.preferred_doctos_recyclerview_item).getAdapter().getItemCount() == rows - 1);
		// Looked up again from the current fragment instead of reusing the reference taken before
		// the delete.
		list = list(a, R.id.preferred_doctos_recyclerview_item);
		assertEquals("Vorschläge in Ihrer Nähe", text(card(list, 1), R.id.tvListViewTitle));
		card(list, 0).findViewById(R.id.imageButtonShareDetails).performClick();
		// A preferred doctor's share text has only a name and an address, which prefer builds as
		// name plus ", Berlin", then the trailer.
		assertEquals("Name des Arztes / der Einrichtung : Dr. Anton Albers\n\nAdresse : Dr. Anton Albers, Berlin\n\n" + SIGNED,
				chosen(a, "Arzttermin Lite").getStringExtra(Intent.EXTRA_TEXT));

		// Card 1 is now the first suggestion. Its new appointment carries the suggestion's name
		// and full address.
		choose(menu(card(list, 1), true), "Neuer Termin");
		waitFor(() -> content(a) instanceof CCreateNewAppointmentFragment);
		assertEquals("Apotheke am Rathaus Neukölln", text(content(a).getView(), R.id.autoCompleteEdittextName));
		assertEquals("Karl-Marx-Straße 83, 12043 Berlin, Germany", text(content(a).getView(), R.id.editTextAddress));
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void aScrolledPreferredListShowsTheCategoryOfEachRowThatHasOne() throws Exception {
		CMainActivity a = registerAtPickedPlace("lists-recycled@example.com");
		// Category "N/A" must hide tvCategory. This doctor is the only preferred one, so it is
		// card 0.
		prefer("Dr. Ohne Fach", "N/A");
		RecyclerView list = open(a, 2);
		assertEquals(View.GONE, card(list, 0).findViewById(R.id.tvCategory).getVisibility());
		// Twenty steps of 150 px scroll up to 3000 px, and each step checks every row on screen:
		// only "Dr. Ohne Fach" may hide its category.
		for (int step = 0; step < 20; step++) {
			list.scrollBy(0, 150);
			idle();
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				boolean uncategorised = text(row, R.id.tvName).equals("Dr. Ohne Fach");
				assertEquals(text(row, R.id.tvName), uncategorised ? View.GONE : View.VISIBLE,
						row.findViewById(R.id.tvCategory).getVisibility());
			}
		}
	}

	@Test
	public void theDrawerOpensFromHomeShowsTheProfileAndOpensEveryScreenWithItsTitle() throws Exception {
		// The profile is written only after the start's tasks have stamped it, and the drawer
		// header then reads the new values.
		CMainActivity a = launchRegistered("lists-drawer@example.com", "Mitte").get();
		startTasksDone();
		CPersistData db = new CPersistData(context());
		Bundle profile = db.ReadProfile();
		profile.putString("profile_name", "Erika Mustermann");
		profile.putString("profile_private_health_insurance_number", "PKV-4711");
		profile.putString("profile_public_health_care_number", "GKV-0815");
		db.WriteProfile(profile);
		DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
		ExpandableListView menu = a.findViewById(R.id.expandableListView);

		// The home icon toggles the drawer, and frames plays the slide so isDrawerOpen reflects
		// it.
		a.findViewById(R.id.ivButtonHome).performClick();
		frames(drawer);
		assertTrue(drawer.isDrawerOpen(menu));
		// The parent of the name view is the header, kept so it can be tapped at the end.
		View header = (View) menu.findViewById(R.id.tvHeaderProfileName).getParent();
		assertEquals("Erika Mustermann", text(header, R.id.tvHeaderProfileName));
		assertEquals("PKV-4711", text(header, R.id.tvHeaderPrivateHealthInsuranceValue));
		assertEquals("GKV-0815", text(header, R.id.tvHeaderPublicHealthCareValue));
		a.findViewById(R.id.ivButtonHome).performClick();
		frames(drawer);
		assertFalse(drawer.isDrawerOpen(menu));

		// One array per drawer group. A group with one screen is tapped itself, and group 3
		// (search) and group 6 (settings) have their children tapped one by one. The null child
		// starts a chooser instead of a screen.
		Class<?>[][] screens = {{CAppointmentsListViewFragment.class}, {CCreateNewAppointmentFragment.class},
				{CPreferedDoctorsListViewFragment.class},
				{CSearchDoctorsFragment.class, CSearchHospitalFragment.class, CSearchDentistFragment.class,
						CSearchHealthFragment.class, CSearchPhysiotherapistFragment.class, CSearchPharmacyFragment.class},
				{CMedicalNewsFragment.class}, {CAllAppointmentsListViewFragment.class},
				{ContactUs.class, null, MoreApplication.class, Profile.class, RateApplication.class, TermsOfUse.class,
						UpgradeApplication.class}};
		String[] groups = context().getResources().getStringArray(R.array.navigation_drawer_menu_title_items);
		String[] search = context().getResources().getStringArray(R.array.navigation_drawer_menu_search_items);
		String[] settings = context().getResources().getStringArray(R.array.navigation_drawer_menu_settings_options);
		for (int g = 0; g < screens.length; g++) {
			for (int c = 0; c < screens[g].length; c++) {
				// A group is tapped as a whole only when its array has one entry; otherwise c is
				// the child index.
				boolean group = screens[g].length == 1;
				click(a, g, group ? -1 : c);
				if (screens[g][c] == null) {
					assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
					continue;
				}
				assertEquals(screens[g][c], content(a).getClass());
				// A child's title comes from the search array for group 3 and from the settings
				// array otherwise. The activity shows it upper-cased in English.
				String title = group ? groups[g] : (g == 3 ? search : settings)[c];
				assertEquals(title.toUpperCase(Locale.ENGLISH), a.getTitle().toString());
			}
		}

		a.findViewById(R.id.ivButtonHome).performClick();
		frames(drawer);
		// Tapping the profile header opens Profile and closes the drawer.
		header.performClick();
		frames(drawer);
		assertTrue(content(a) instanceof Profile);
		assertFalse(drawer.isDrawerOpen(menu));
	}

	// ----- helpers -----

	/** Registers, waits for the start's server tasks, then stores ROWS with the keys the create form writes. */
	private static CMainActivity startWithAppointments(String email) throws Exception {
		CMainActivity a = launchRegistered(email, "Mitte").get();
		startTasksDone();
		// Local midnight of today, by the default time zone, which format also uses. This keeps
		// the stored strings and the seconds in step.
		GregorianCalendar c = new GregorianCalendar();
		c.set(GregorianCalendar.HOUR_OF_DAY, 0);
		c.set(GregorianCalendar.MINUTE, 0);
		c.set(GregorianCalendar.SECOND, 0);
		c.set(GregorianCalendar.MILLISECOND, 0);
		midnight = c.getTimeInMillis() / 1000;
		for (int i = 0; i < ROWS.length; i++) {
			long s = midnight + AT[i];
			Bundle b = new Bundle();
			b.putString("doctors_name", ROWS[i][1]);
			b.putString("doctors_or_establishment_category", "Doctor");
			b.putString("hospital_address", "Musterstraße 1, Berlin");
			b.putString("appointment_details", ROWS[i][0]);
			b.putString("date_of_appointment", format("MMM dd, yyyy", s));
			b.putString("time_of_appointment", format("hh:mm a", s));
			// The reminder is one hour before the appointment, as assertCard expects in
			// "Erinnerung um".
			b.putString("time_of_reminder", format("hh:mm a", s - 3600));
			b.putString("date_and_time_of_appointment_in_seconds", Long.toString(s));
			b.putString("time_of_reminder_in_seconds", Long.toString(s - 3600));
			b.putString("a_day_before_date_in_seconds", Long.toString(s - DAY));
			b.putString("voice_reminder_flag", ROWS[i][4]);
			b.putString("doctors_email", ROWS[i][3]);
			b.putString("doctors_phone", ROWS[i][2]);
			// Both notification flags are "0" for every row.
			b.putString("appointment_day_notify_flag", "0");
			b.putString("previous_day_notify_flag", "0");
			new CPersistData(context()).saveAppointmentData(b);
		}
		return a;
	}

	/** Registers as a user who types the suburb, presses Search and picks its place on the map. */
	private static CMainActivity registerAtPickedPlace(String email) throws Exception {
		// These coordinates are those of Mitte in DeviceGeocoder, so that suburb is the picked
		// place.
		CMainActivity a = launchRegistered(email, "Mitte", 52.52, 13.405).get();
		startTasksDone();
		return a;
	}

	/** Waits until the start's server tasks have run (the last one stamps the profile's sync time). */
	private static void startTasksDone() throws Exception {
		waitFor(() -> {
			Bundle p = new CPersistData(context()).ReadProfile();
			// The profile may not exist yet, so null means keep waiting, as does a missing sync
			// time.
			return p != null && p.getString("data_server_sync_time") != null;
		});
	}

	/** Keeps a doctor as preferred, as saving the create form does. */
	private static void prefer(String name) {
		// Category "Doctor", so the category is shown. The other overload lets a test pass "N/A".
		prefer(name, "Doctor");
	}

	private static void prefer(String name, String category) {
		Bundle b = new Bundle();
		b.putString("doctors_name", name);
		b.putString("doctors_or_establishment_category", category);
		// This address is what the preferred share text at the end must contain.
		b.putString("hospital_address", name + ", Berlin");
		b.putString("doctors_email", "");
		b.putString("doctors_phone", "");
		new CPersistData(context()).updateUsersPreferredAppointments(b);
	}

	private static String format(String pattern, long seconds) {
		// English formats month names and AM/PM the same way whatever the test's default locale.
		// The seconds are turned back into milliseconds for Date.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(seconds * 1000));
	}

	/** Robolectric draws no frames, so the test runs the drawer's animation frames as the display would. */
	private static void frames(DrawerLayout drawer) {
		// Sixty steps of 16 ms give about a second of animation. computeScroll lets the drawer
		// move its panel on each step.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		idle();
	}

	/** Taps a drawer group (child -1) or a child, expanding its group first. */
	private static void click(CMainActivity a, int group, int child) {
		ExpandableListView menu = a.findViewById(R.id.expandableListView);
		// A child is only on the flat list while its group is expanded, so the group is tapped
		// first if it is collapsed.
		if (child >= 0 && !menu.isGroupExpanded(group)) {
			click(a, group, -1);
		}
		// The packed position turns into a flat row index, which counts the children of expanded
		// groups above it.
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		menu.performItemClick(null, menu.getFlatListPosition(packed), child < 0 ? group : child);
		idle();
	}

	/** Opens a list from the drawer, checking the screen's title. */
	private static RecyclerView open(CMainActivity a, int group) {
		click(a, group, -1);
		String title = context().getResources().getStringArray(R.array.navigation_drawer_menu_title_items)[group];
		assertEquals(title.toUpperCase(Locale.ENGLISH), a.getTitle().toString());
		assertEquals(title, text(content(a).getView(), R.id.tVPageTitle));
		// Group 2 is the preferred-doctors list, which uses its own recycler id.
		return list(a, group == 2 ? R.id.preferred_doctos_recyclerview_item : R.id.appointments_recyclerview_item);
	}

	private static RecyclerView list(CMainActivity a, int id) {
		return content(a).getView().findViewById(id);
	}

	private static Fragment content(CMainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static View card(RecyclerView list, int position) {
		// Off-screen rows have no view holder, so this throws for them; the class's tall h2400dp
		// screen keeps the tested rows laid out.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void assertCard(View card, int row, String header) {
		String[] r = ROWS[row];
		long s = midnight + AT[row];
		// A null header means the card's section title block must be hidden.
		assertEquals(header == null ? View.GONE : View.VISIBLE, card.findViewById(R.id.list_item_title).getVisibility());
		if (header != null) {
			assertEquals(header, text(card, R.id.tvListViewTitle));
		}
		// Expected values in the same order as the views below. Empty phone or e-mail becomes
		// "N/A", the month is upper-cased, and the reminder sits one hour before the appointment.
		assertEquals(Arrays.asList(r[0], r[1], "Musterstraße 1, Berlin", "Doctor", r[2].isEmpty() ? "N/A" : r[2],
						r[3].isEmpty() ? "N/A" : r[3], format("dd", s), format("MMM", s).toUpperCase(), format("yyyy", s),
						format("hh:mm a", s), "Erinnerung um " + format("MMM dd, yyyy hh:mm a", s - 3600),
						r[4].equals("1") ? "Aktiviert" : "Deaktiviert"),
				Arrays.asList(text(card, R.id.tvAppointmentDetails), text(card, R.id.tvDoctorOrHospitalName),
						text(card, R.id.tvAddress), text(card, R.id.tvCategory), text(card, R.id.tvPhoneNumber),
						text(card, R.id.tvEmail), text(card, R.id.tvDate), text(card, R.id.tvMonth), text(card, R.id.tvYear),
						text(card, R.id.tvAppointmentSingleLineTime), text(card, R.id.tvReminderDateAndTime),
						text(card, R.id.tvVoiceReminder)));
	}

	/** Opens a row's menu by a long press or by its options icon. */
	private static AlertDialog menu(View v, boolean longPress) {
		if (longPress) {
			v.performLongClick();
		} else {
			v.performClick();
		}
		idle();
		// The row menu is the newest AlertDialog once the click has run on the main looper.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> items(AlertDialog menu) {
		ListAdapter adapter = menu.getListView().getAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	private static void choose(AlertDialog menu, String item) {
		// The item is clicked by its position among the titles the dialog's list shows.
		shadowOf(menu).clickOnItem(items(menu).indexOf(item));
		idle();
	}

	/** The e-mail intent inside the chooser the app started; checks the chooser's title. */
	private static Intent chosen(CMainActivity a, String title) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the send intent in EXTRA_INTENT, which is unwrapped and checked as an
		// e-mail.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		return mail;
	}
}
