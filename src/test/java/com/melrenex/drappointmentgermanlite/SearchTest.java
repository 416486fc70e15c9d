/*
 * Drives the navigation drawer of a registered CMainActivity into each search screen and checks
 * the map markers, the marker dialogs, the free-edition limit and the stored nearby suggestions.
 * Each test registers through AppTest.launchRegistered, with or without suburb coordinates, waits
 * in registered() for the profile and background work, then opens a drawer child with openSearch
 * and inspects the fragment in content_frame. Markers are read as the TextView children of the
 * googleMap view's first child, and tapping one yields the newest AlertDialog. The places come
 * from StandInServer, so expected names and distances are fixed lists.
 */
package com.melrenex.drappointmentgermanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.search.CSearchDentistFragment;
import com.melrenex.drappointmentgermanlite.search.CSearchDoctorsFragment;
import com.melrenex.drappointmentgermanlite.search.CSearchHealthFragment;
import com.melrenex.drappointmentgermanlite.search.CSearchHospitalFragment;
import com.melrenex.drappointmentgermanlite.search.CSearchPharmacyFragment;
import com.melrenex.drappointmentgermanlite.search.CSearchPhysiotherapistFragment;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/** The drawer's search screens, their map search around the profile's suburb, and the nearby suggestions. */
public class SearchTest extends AppTest {

	/**
	 * CATEGORIES, SCREENS and NEAR_MITTE are parallel arrays indexed by the child position within
	 * the drawer's search group.
	 */
	private static final String[] CATEGORIES = {"Doctor", "Hospital", "Dentist", "Health", "Physiotherapist", "Pharmacy"};
	private static final Class<?>[] SCREENS = {CSearchDoctorsFragment.class, CSearchHospitalFragment.class,
			CSearchDentistFragment.class, CSearchHealthFragment.class, CSearchPhysiotherapistFragment.class,
			CSearchPharmacyFragment.class};
	// The stand-in's places of each category within 5000 m of Mitte, in its file order.
	private static final String[][] NEAR_MITTE = {
			{"Praxis Dr. Anna Weber", "Praxis Dr. Jonas Becker", "Hausarztpraxis Karl-Marx-Straße"},
			{"Krankenhaus am Alexanderplatz", "Klinikum Neukölln Süd"},
			{"Zahnarztpraxis Hackescher Markt", "Zahnarzt am Hermannplatz"},
			{"Gesundheitszentrum Mitte", "Gesundheitshaus Rixdorf"},
			{"Physiotherapie an der Spree", "Physiopraxis Reuterkiez"},
			{"Spree-Apotheke", "Apotheke am Rathaus Neukölln"}};

	@Test
	public void eachSearchChildOpensItsScreenWithAMarkerPerPlaceOfItsCategoryNearTheSuburb() throws Exception {
		// Passing Mitte's coordinates lets each screen search around them.
		CMainActivity activity = registered(launchRegistered("six@example.com", "Mitte", 52.5200, 13.4050).get());
		for (int i = 0; i < CATEGORIES.length; i++) {
			final Fragment screen = openSearch(activity, i);
			assertEquals(SCREENS[i], screen.getClass());
			// The action bar title is the category in English upper case; the page title keeps its
			// case.
			assertEquals(CATEGORIES[i].toUpperCase(Locale.ENGLISH), activity.getTitle().toString());
			assertEquals(CATEGORIES[i], ((TextView) screen.getView().findViewById(R.id.tVPageTitle)).getText().toString());
			final int expected = NEAR_MITTE[i].length;
			// Markers arrive after the background search, so the test waits for the expected count
			// before comparing titles in order.
			waitFor(() -> markers(screen).size() == expected);
			assertEquals(Arrays.asList(NEAR_MITTE[i]), markers(screen));
		}
	}

	@Test
	public void withFiveAppointmentsOnlyThePaidEditionOpensASearchScreen() throws Exception {
		CMainActivity activity = registered(launchRegistered("gate@example.com", "Mitte").get());
		CPersistData db = new CPersistData(activity);
		// Five stored appointments, with only the fields the limit needs; in the free edition a
		// search tap then shows a dialog titled general_free_version and leaves the current
		// fragment in place.
		for (int i = 0; i < 5; i++) {
			Bundle appointment = new Bundle();
			appointment.putString("doctors_name", "Praxis " + i);
			appointment.putString("doctors_or_establishment_category", "Doctor");
			appointment.putString("date_and_time_of_appointment_in_seconds", "1907749800");
			db.saveAppointmentData(appointment);
		}
		Fragment before = current(activity);
		openSearch(activity, 2);
		assertEquals(activity.getString(R.string.general_free_version),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertSame(before, current(activity));

		// After makePaid the same tap opens the dentist screen.
		makePaid();
		assertTrue(openSearch(activity, 2) instanceof CSearchDentistFragment);
	}

	@Test
	public void aSearchWithNoReplyShowsNothingAndOneThatFindsNothingNamesTheCategory() throws Exception {
		// The suburb's coordinates lie far from every stored place, so a search that reaches the
		// server finds nothing.
		CMainActivity activity = registered(launchRegistered("far@example.com", "Altona", 53.5503, 9.9352).get());
		String nothingFound = String.format(activity.getString(R.string.no_location_based_items_found), "Hospital");
		// The server cannot be reached: the connection to it fails.
		SSLSocketFactory reachable = HttpsURLConnection.getDefaultSSLSocketFactory();
		// A TLS context with an empty trust manager array rejects every certificate, so each HTTPS
		// connection made through the default factory fails; finally puts the working factory back
		// for the second search and later tests.
		SSLContext trustsNothing = SSLContext.getInstance("TLS", "SunJSSE");
		trustsNothing.init(null, new TrustManager[0], null);
		HttpsURLConnection.setDefaultSSLSocketFactory(trustsNothing.getSocketFactory());
		try {
			openSearch(activity, 1);
			settle();
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(reachable);
		}
		// A failed connection shows no "nothing found" toast; only a reply that found nothing
		// does, as the second search shows.
		assertFalse(ShadowToast.showedToast(nothingFound));

		openSearch(activity, 1);
		waitFor(() -> ShadowToast.showedToast(nothingFound));
	}

	@Test
	public void withoutSuburbCoordinatesTheScreenSearchesNothing() throws Exception {
		CMainActivity activity = registered(launchRegistered("nowhere@example.com", "Mitte").get());
		// Registered without coordinates, the screen searches nothing: no markers and no toast.
		Fragment screen = openSearch(activity, 0);
		settle();
		assertEquals(0, markers(screen).size());
		assertFalse(ShadowToast.showedToast(String.format(activity.getString(R.string.no_location_based_items_found), "Doctor")));
	}

	@Test
	public void tappingAMarkerOffersANewAppointmentForThatPlace() throws Exception {
		CMainActivity activity = registered(launchRegistered("marker@example.com", "Mitte", 52.5200, 13.4050).get());
		final CSearchDoctorsFragment screen = (CSearchDoctorsFragment) openSearch(activity, 0);
		// Waits for three markers and until the screen resolves details for 52.5213, 13.4090.
		waitFor(() -> markers(screen).size() == 3 && screen.getSelectedLocationDetails(52.5213, 13.4090) != null);

		AlertDialog dialog = tapMarker(screen, "Praxis Dr. Anna Weber");
		// The dialog title is the place name in upper case, the message its address, and the icon
		// the doctor drawable.
		assertEquals("PRAXIS DR. ANNA WEBER", shadowOf(dialog).getTitle().toString());
		assertEquals("Rosenthaler Straße 12, Berlin", shadowOf(dialog).getMessage().toString());
		assertEquals(R.drawable.ic_doctor,
				shadowOf(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
		// The negative button closes the dialog and keeps the search screen current.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertSame(screen, current(activity));

		// The positive button opens the new-appointment form filled from the place, with its
		// place_id passed in the fragment's arguments.
		tapMarker(screen, "Praxis Dr. Anna Weber").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Fragment form = current(activity);
		assertTrue(form instanceof CCreateNewAppointmentFragment);
		assertEquals("Praxis Dr. Anna Weber", text(form, R.id.autoCompleteEdittextName));
		assertEquals("Doctor", text(form, R.id.textViewItemCategory));
		assertEquals("Rosenthaler Straße 12, Berlin", text(form, R.id.editTextAddress));
		assertEquals("standin-mitte-doctor-1", form.getArguments().getString("place_id"));
	}

	@Test
	public void aMarkerTappedBeforeThePlacesHaveArrivedIsLeftToTheMap() throws Exception {
		CMainActivity activity = registered(launchRegistered("early@example.com", "Mitte", 52.5200, 13.4050).get());
		// Kept to show that the early taps open no dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The places search waits until the map is watched.
		CountDownLatch searching = holdTasks();
		final CSearchHealthFragment screen = (CSearchHealthFragment) openSearch(activity, 3);
		// The user taps each marker the moment it appears on the map.
		((ViewGroup) ((ViewGroup) screen.getView().findViewById(R.id.googleMap)).getChildAt(0))
				.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
					public void onChildViewAdded(View map, View marker) {
						marker.performClick();
					}

					public void onChildViewRemoved(View map, View marker) {
					}
				});
		// Releasing the latch only after the listener is set means every marker is clicked the
		// moment it is added.
		searching.countDown();
		waitFor(() -> markers(screen).size() == 2 && screen.getSelectedLocationDetails(0, 0) != null);
		// The newest dialog is still the one from before, so the early taps opened nothing, while
		// a tap after the places have arrived opens the dialog.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("GESUNDHEITSZENTRUM MITTE", shadowOf(tapMarker(screen, "Gesundheitszentrum Mitte")).getTitle().toString());
	}

	@Test
	public void registrationWithCoordinatesStoresNearbySuggestionsWithRoadDistances() throws Exception {
		CMainActivity activity = registered(launchRegistered("near@example.com", "Mitte", 52.5200, 13.4050).get());
		// Ordered by name, each as name|category|distance; with coordinates, every one of the
		// thirteen places gets a distance.
		assertEquals(Arrays.asList(
				"Apotheke am Rathaus Neukölln|Pharmacy|4.7", "Gesundheitshaus Rixdorf|Health|4.3",
				"Gesundheitszentrum Mitte|Health|0.5", "Hausarztpraxis Karl-Marx-Straße|Doctor|4.0",
				"Klinikum Neukölln Süd|Hospital|3.9", "Krankenhaus am Alexanderplatz|Hospital|0.6",
				"Physiopraxis Reuterkiez|Physiotherapist|3.7", "Physiotherapie an der Spree|Physiotherapist|0.4",
				"Praxis Dr. Anna Weber|Doctor|0.3", "Praxis Dr. Jonas Becker|Doctor|0.8", "Spree-Apotheke|Pharmacy|0.2",
				"Zahnarzt am Hermannplatz|Dentist|3.8", "Zahnarztpraxis Hackescher Markt|Dentist|0.3"),
				suggestions(activity));

		// The start screen is the new-appointment form: touching its name field offers them,
		AutoCompleteTextView name = (AutoCompleteTextView) activity.findViewById(R.id.autoCompleteEdittextName);
		// One ACTION_DOWN touch on the name field makes it offer all thirteen suggestions, in the
		// same name order.
		name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(13, name.getAdapter().getCount());
		assertEquals("Apotheke am Rathaus Neukölln", name.getAdapter().getItem(0).toString());
		// and the drawer's preferred-doctors list shows them.
		ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		// Drawer group 2 opens the preferred list, whose RecyclerView holds all thirteen.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
		idle();
		assertEquals(13, ((RecyclerView) current(activity).getView().findViewById(R.id.preferred_doctos_recyclerview_item))
				.getAdapter().getItemCount());
	}

	@Test
	public void registrationWithoutCoordinatesSearchesSuggestionsByTheSuburbsName() throws Exception {
		CMainActivity activity = registered(launchRegistered("byname@example.com", "Mitte").get());
		// Without coordinates the search goes by the suburb's name: only the seven Mitte places
		// appear, each with distance "N/A".
		assertEquals(Arrays.asList(
				"Gesundheitszentrum Mitte|Health|N/A", "Krankenhaus am Alexanderplatz|Hospital|N/A",
				"Physiotherapie an der Spree|Physiotherapist|N/A", "Praxis Dr. Anna Weber|Doctor|N/A",
				"Praxis Dr. Jonas Becker|Doctor|N/A", "Spree-Apotheke|Pharmacy|N/A",
				"Zahnarztpraxis Hackescher Markt|Dentist|N/A"),
				suggestions(activity));
	}

	@Test
	public void aSuburbNameWithASpaceAndAnUmlautIsEncodedIntoTheSuggestionsQuery() throws Exception {
		// The one matching place comes back only if the space and the umlaut reach the query
		// intact.
		CMainActivity activity = registered(launchRegistered("kw@example.com", "Königs Wusterhausen").get());
		assertEquals(Arrays.asList("Hausarztpraxis am Fontaneplatz|Doctor|N/A"), suggestions(activity));
	}

	/** Waits until registration has stored the profile and its background work is done. */
	private static CMainActivity registered(final CMainActivity activity) throws Exception {
		// idle runs the work posted by the launch, the wait covers the profile being written, and
		// settle lets the remaining background work finish.
		idle();
		waitFor(() -> new CPersistData(activity).ReadProfile() != null);
		settle();
		return activity;
	}

	/** Taps the drawer's search group, then its child. */
	private static Fragment openSearch(CMainActivity activity, int child) {
		ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		// Group 3 is the search group; it is clicked only when collapsed, because a click on an
		// open group would collapse it and its children would have no flat position.
		if (!menu.isGroupExpanded(3)) {
			menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3)), 0);
		}
		// The flat position is computed after the expansion, since it depends on which groups are
		// open.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, child)), 0);
		idle();
		return current(activity);
	}

	private static Fragment current(CMainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The marker labels the map stand-in shows. */
	private static List<String> markers(Fragment screen) {
		// The first child may be null before the map content exists; the loop then returns an
		// empty list.
		ViewGroup map = (ViewGroup) ((ViewGroup) screen.getView().findViewById(R.id.googleMap)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; map != null && i < map.getChildCount(); i++) {
			titles.add(((TextView) map.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	private static AlertDialog tapMarker(Fragment screen, String title) {
		ViewGroup map = (ViewGroup) ((ViewGroup) screen.getView().findViewById(R.id.googleMap)).getChildAt(0);
		// The marker view is found at the same index as its label in markers().
		map.getChildAt(markers(screen).indexOf(title)).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	/** The stored suggestions as the app reads them (by name): name|category|distance. */
	private static List<String> suggestions(CMainActivity activity) throws Exception {
		// Each row becomes name|category|distance for comparison with the expected lists.
		JSONArray rows = new CPersistData(activity).getAllSuggestedNearByDoctors(new JSONArray());
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			list.add(row.getString("doctors_name") + "|" + row.getString("doctors_or_establishment_category") + "|"
					+ row.getString("distance"));
		}
		return list;
	}
}
