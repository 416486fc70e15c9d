/*
 * Drives the main activity under Robolectric with one registered user per test, through the drawer
 * menu, the toolbar icons and dialogs, then checks the fragment in the content frame, the stored
 * settings and the intents the app started. The static helpers are shared by these tests: drawer
 * expands a menu group and clicks an entry by its flat position, content reads whatever fragment
 * is in the frame now, lastStarted drains the started-activity queue keeping the newest, and
 * button searches a dialog's view tree for a button by label. Background work such as loading the
 * app list or the store version check is awaited with waitFor before anything is asserted.
 */
package com.melrenex.drappointmentgermanlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.utils.ApplicationRater;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The main screen's font size, share and create buttons, the settings screens, the store version check and the rating prompt. */
public class SettingsTest extends AppTest {

	/**
	 * Prefix of the store URIs that the rate, upgrade and more-apps actions open; the app id is
	 * appended to it.
	 */
	private static final String MARKET = "market://details?id=";
	private static final String PACKAGE = "com.melrenex.drappointmentgermanlite";

	/**
	 * Looked up anew on each call because navigation and font changes swap the fragment or rebuild
	 * its view, so callers re-read it after every action rather than keeping an old reference.
	 */
	static Fragment content(CMainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Button extends TextView, so this also reads button labels; a view that is not a TextView
	 * fails here with a ClassCastException.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps an entry of the drawer's menu (a group, or a child of an expanded group), as its list does. */
	static void drawer(CMainActivity activity, int group, int child) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		// Children only get flat positions while their group is expanded, so the group is expanded
		// even when only the group row itself is tapped.
		list.expandGroup(group);
		// A negative child selects the group row: drawer(a, 0, -1) taps group 0, and drawer(a, 6,
		// 2) taps the third child of group 6.
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		// Goes through the list's own click dispatch, so the activity's group or child listener
		// runs as on a real tap; that listener receives a null view and an id of 0.
		list.performItemClick(null, list.getFlatListPosition(packed), 0);
		// Lets the tap's follow-up work finish, so callers see its result before they inspect the
		// screen.
		idle();
	}

	/** The activity the app started last. */
	static Intent lastStarted(CMainActivity activity) {
		Intent last = null;
		// Each call pops one entry, so the loop empties the queue and returns the newest intent,
		// or null when nothing was started; later calls then only see activities started
		// afterwards.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
			last = next;
		}
		return last;
	}

	private static View button(Dialog dialog, String label) {
		return find(dialog.getWindow().getDecorView(), label);
	}

	/**
	 * Depth-first search that returns the first button whose text equals the label exactly, or
	 * null when there is none.
	 */
	private static View find(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return view;
		}
		// The instanceof test in the condition makes plain views end the loop at once, because
		// they have no children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void fontSizeOkStoresTheChosenSizeAndRedrawsTheScreenCancelKeepsIt() {
		CMainActivity activity = launchRegistered("font@example.com", "Mitte").get();
		// Child 0 of group 6 is the contact page, whose message view shows the current font size.
		drawer(activity, 6, 0);
		int[] sizes = {12, 16, 20};
		// Counting down from the largest size leaves 12 stored, so the cancel step below has a
		// different choice (20) to discard.
		for (int choice = 2; choice >= 0; choice--) {
			activity.findViewById(R.id.ivSetFontSize).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Selecting an item only marks the choice; the size is applied by the OK button.
			shadowOf(dialog).clickOnItem(choice);
			dialog.findViewById(R.id.buttonFontSizeOk).performClick();
			idle();
			assertFalse(dialog.isShowing());
			assertEquals(sizes[choice], Utility.getFontSize(activity));
			TextView message = (TextView) content(activity).getView().findViewById(R.id.tvContactUsMessage);
			// The text size is in pixels, the stored size in sp: at a scaled density of 1.5, for
			// example, 20 sp is 30 px.
			assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizes[choice],
					activity.getResources().getDisplayMetrics()), message.getTextSize(), 0.01);
		}
		activity.findViewById(R.id.ivSetFontSize).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(2);
		// Kept so assertSame can show that cancelling neither rebuilt the screen nor changed the
		// stored 12.
		View shown = content(activity).getView();
		dialog.findViewById(R.id.buttonFontSizeCancel).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(12, Utility.getFontSize(activity));
		assertSame(shown, content(activity).getView());
	}

	@Test
	public void shareAppOffersTheStoreLinkInAChooser() {
		CMainActivity activity = launchRegistered("share@example.com", "Mitte").get();
		activity.findViewById(R.id.ivButtonShareApp).performClick();
		Intent chooser = lastStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theCreateButtonOpensTheFormAndHidesItself() {
		CMainActivity activity = launchRegistered("create@example.com", "Mitte").get();
		// Tapping group 0 itself opens the appointment list, where the create button is shown.
		drawer(activity, 0, -1);
		assertTrue(content(activity) instanceof CAppointmentsListViewFragment);
		View create = activity.findViewById(R.id.ibCreateNewAppointment);
		assertEquals(View.VISIBLE, create.getVisibility());
		create.performClick();
		idle();
		assertTrue(content(activity) instanceof CCreateNewAppointmentFragment);
		assertEquals(View.GONE, create.getVisibility());
		assertEquals("TERMIN ANLEGEN", activity.getTitle().toString());
	}

	@Test
	public void contactUsFeedbackAndTermsShowTheirTextsAndTheVersion() {
		CMainActivity activity = launchRegistered("contact@example.com", "Mitte").get();
		drawer(activity, 6, 0);
		View contact = content(activity).getView();
		assertEquals("Vielen Dank, dass Sie Arzttermin Lite verwenden. Bei Fragen oder Anregungen schreiben Sie uns bitte eine E-Mail.",
				text(contact, R.id.tvContactUsMessage));
		assertEquals("Version 1.0", text(contact, R.id.tvApplicationVersion));

		// Child 1 opens no page; it starts an email chooser, which is read from the
		// started-activity queue.
		drawer(activity, 6, 1);
		Intent chooser = lastStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[]{"support@appvendor.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback zu Arzttermin Lite", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Mein Feedback:", email.getStringExtra(Intent.EXTRA_TEXT));

		// Child 5 is the terms page.
		drawer(activity, 6, 5);
		View terms = content(activity).getView();
		String text = text(terms, R.id.tvTermsOfUseMessage);
		assertTrue(text, text.startsWith("Arzttermin Lite hilft Ihnen"));
		// The expected year is read at run time, so the notice must carry the current year.
		assertTrue(text, text.endsWith("© " + Calendar.getInstance().get(Calendar.YEAR) + " Arzttermin Lite"));
		assertEquals("Version 1.0", text(terms, R.id.tvApplicationVersion));
	}

	@Test
	public void moreAppsListsTheDevelopersAppsWithIconsAndOpensTheirMarketPage() throws Exception {
		CMainActivity activity = launchRegistered("moreapps@example.com", "Mitte").get();
		drawer(activity, 6, 2);
		ListView list = (ListView) content(activity).getView().findViewById(R.id.more_apps_list);
		// A ListView with footers wraps its adapter, so the count includes the footer rows; three
		// apps are expected besides them.
		waitFor(() -> list.getAdapter().getCount() == 3 + list.getFooterViewsCount());
		String[][] apps = {{"Dr. Termin Lite", "Arzttermine mit Erinnerung, kostenlos", "Free"},
				{"Dr. Termin", "Die Vollversion ohne Werbung", "Paid"},
				{"Pillen-Wecker", "Erinnert an die Einnahme von Medikamenten", "Free"}};
		for (int i = 0; i < apps.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(apps[i][0], text(row, R.id.apps_name));
			assertEquals(apps[i][1], text(row, R.id.apps_caption));
			assertEquals(apps[i][2], text(row, R.id.free_or_paid));
		}
		// Each row's icon is the stand-in's 96-pixel image, not the 48-pixel launcher icon shown until it has arrived.
		for (int i = 0; i < apps.length; i++) {
			final int position = i;
			waitFor(() -> iconWidth(list, position) == 96);
		}
		// Position 1 is the second app, so its store id is the one expected in the URI.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals(MARKET + "com.example.drtermin", lastStarted(activity).getDataString());
	}

	/**
	 * Builds a fresh row on each call without a convert view, so every poll sees the icon the
	 * adapter holds at that moment; the drawable must be a BitmapDrawable.
	 */
	private static int iconWidth(ListView list, int position) {
		ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.apps_icon);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void moreAppsKeepsItsListWhenANewFontSizeRedrawsTheScreen() throws Exception {
		CMainActivity activity = launchRegistered("moreapps.font@example.com", "Mitte").get();
		drawer(activity, 6, 2);
		ListView loaded = (ListView) content(activity).getView().findViewById(R.id.more_apps_list);
		// Waits for the three apps before the font change, so the redrawn screen has to keep them
		// instead of loading them again.
		waitFor(() -> loaded.getAdapter().getCount() == 3 + loaded.getFooterViewsCount());
		activity.findViewById(R.id.ivSetFontSize).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(2);
		dialog.findViewById(R.id.buttonFontSizeOk).performClick();
		idle();
		// Looked up again because the font change rebuilt the view; list.getCount also counts
		// footers, which are subtracted.
		ListView list = (ListView) content(activity).getView().findViewById(R.id.more_apps_list);
		assertEquals(3, list.getCount() - list.getFooterViewsCount());
		assertEquals("Dr. Termin", text(list.getAdapter().getView(1, null, list), R.id.apps_name));
	}

	@Test
	public void moreAppsWithoutNetworkSaysSo() {
		CMainActivity activity = launchRegistered("offline@example.com", "Mitte").get();
		// Clearing the active network before the page opens makes the app see no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		drawer(activity, 6, 2);
		assertEquals("Keine Internetverbindung verfügbar", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) content(activity).getView().findViewById(R.id.more_apps_list);
		// Only footer rows remain, so no app rows were added.
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void rateShowsItsTextOpensTheMarketAndNoThanksGoesHome() {
		CMainActivity activity = launchRegistered("rate@example.com", "Mitte").get();
		// Child 4 is the rate page.
		drawer(activity, 6, 4);
		View rate = content(activity).getView();
		assertEquals("Wenn Ihnen Arzttermin Lite gefällt, bewerten Sie die App bitte im Play Store. Vielen Dank für Ihre Unterstützung!",
				text(rate, R.id.tvApplicationRatingMessage));
		assertEquals("Arzttermin Lite bewerten", text(rate, R.id.buttonRateApplication));
		rate.findViewById(R.id.buttonRateApplication).performClick();
		assertEquals(MARKET + PACKAGE, lastStarted(activity).getDataString());
		rate.findViewById(R.id.buttonNoThanks).performClick();
		idle();
		// No thanks ends on the create form.
		assertTrue(content(activity) instanceof CCreateNewAppointmentFragment);
	}

	@Test
	public void aFirstStartStoresTheStoreVersionAndUpgradeOffersIt() throws Exception {
		CMainActivity activity = launchRegistered("upgrade@example.com", "Mitte").get();
		CPersistData database = new CPersistData(activity);
		// Launching starts the store version check in the background; the test waits until it has
		// stored 1.1.
		waitFor(() -> "1.1".equals(database.ReadAppSettings().getString("app_play_store_version")));
		// Child 6 is the upgrade page.
		drawer(activity, 6, 6);
		View upgrade = content(activity).getView();
		assertEquals("Installierte Version: 1.0", text(upgrade, R.id.buttonInstalledVersion));
		assertEquals("Play-Store-Version: 1.1", text(upgrade, R.id.buttonPlayStoreVersion));
		// Shown because the stored store version 1.1 differs from the installed 1.0.
		assertEquals(View.VISIBLE, upgrade.findViewById(R.id.buttonUpgradeClient).getVisibility());
		upgrade.findViewById(R.id.buttonUpgradeClient).performClick();
		assertEquals(MARKET + PACKAGE, lastStarted(activity).getDataString());
		upgrade.findViewById(R.id.buttonNoThanks).performClick();
		idle();
		assertTrue(content(activity) instanceof CCreateNewAppointmentFragment);
	}

	@Test
	public void upgradeIsHiddenForTheInstalledVersionAndACheckOlderThan14DaysIsRedone() throws Exception {
		CMainActivity activity = launchRegistered("upgrade.same@example.com", "Mitte").get();
		CPersistData database = new CPersistData(activity);
		waitFor(() -> "1.1".equals(database.ReadAppSettings().getString("app_play_store_version")));
		Bundle settings = database.ReadAppSettings();
		settings.putString("app_play_store_version", "1.0");
		// The check date is stored in seconds; 15 days back is 15 × 24 × 3600 = 1,296,000 seconds
		// before now.
		settings.putString("app_play_store_version_last_checked_date",
				Long.toString(System.currentTimeMillis() / 1000 - 15 * 24 * 3600));
		database.WriteAppSettings(settings);
		drawer(activity, 6, 6);
		// Hidden because the store version now equals the installed 1.0.
		assertEquals(View.GONE, content(activity).getView().findViewById(R.id.buttonUpgradeClient).getVisibility());

		// On the next launch the 15-day-old date is past the 14-day limit, so the check runs again
		// and stores 1.1 over the 1.0.
		launch();
		waitFor(() -> "1.1".equals(database.ReadAppSettings().getString("app_play_store_version")));
	}

	@Test
	public void theRatingPromptCountsLaunchesRateOpensTheMarketLaterClosesNoThanksEndsIt() {
		CMainActivity activity = launchRegistered("rater@example.com", "Mitte").get();
		// Mode 0 is MODE_PRIVATE; launch_count counts how many times the app was started.
		SharedPreferences rater = activity.getSharedPreferences("apprater", 0);
		assertEquals(1, rater.getLong("launch_count", 0));
		// The static field holds the prompt from the most recent launch.
		Dialog prompt = ApplicationRater.appRaterDialog;
		assertTrue(prompt.isShowing());
		// Remind later only closes the prompt, so the next launch shows it again.
		button(prompt, "Später erinnern").performClick();
		assertFalse(prompt.isShowing());

		CMainActivity second = launch().get();
		assertEquals(2, rater.getLong("launch_count", 0));
		prompt = ApplicationRater.appRaterDialog;
		assertTrue(prompt.isShowing());
		button(prompt, "Arzttermin Lite bewerten").performClick();
		assertFalse(prompt.isShowing());
		assertEquals(MARKET + PACKAGE, lastStarted(second).getDataString());

		launch();
		assertEquals(3, rater.getLong("launch_count", 0));
		prompt = ApplicationRater.appRaterDialog;
		// No thanks is the answer that turns the prompt off.
		button(prompt, "Nein, danke").performClick();
		assertFalse(prompt.isShowing());

		launch();
		// After no thanks neither the count nor the dialog changes: the field still holds the old,
		// closed prompt.
		assertEquals(3, rater.getLong("launch_count", 0));
		assertSame(prompt, ApplicationRater.appRaterDialog);
		assertFalse(prompt.isShowing());
	}
}
