/*
 * Robolectric tests for the medical-news feature. They launch a registered user and poll until the
 * background workers have done their part, then read the database and default preferences to check
 * what was stored. The LAST_UPDATE preference is the signal that a download round has finished.
 * Screen tests reach the news list through openNewsScreen and follow an item into LoadWebPage,
 * where the WebView shadow reports what was loaded. The last tests call the SAX parser, the
 * connectivity check and DateUtils directly. The helpers build a fresh CPersistData or preferences
 * object on each call, so nothing is cached between reads.
 */
package com.melrenex.drappointmentgermanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.threads.CBackgroundMainThread;
import com.melrenex.drappointmentgermanlite.threads.CNewsThread;
import com.melrenex.drappointmentgermanlite.utils.CHttpConnection;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Medical news: the feed links, the feed downloads, the news screen (drawer 4) and the article page. */
public class NewsTest extends AppTest {

	private static final String FORSCHUNG = "http://api.newsfeed.example/feeds/forschung.xml";
	// A stand-in feed of 20 items that is not among the server's links.
	private static final String TICKER = "http://api.newsfeed.example/feeds/ticker.xml";
	/**
	 * Preference key holding the last refresh time as a millisecond string; a test changes it to
	 * make the app think the last refresh was ten hours ago.
	 */
	private static final String LAST_UPDATE = "LIVE_NEWS_LAST_UPDATED_TIME";
	/**
	 * Headline of a Forschung item that has an image; the expiry test lets it age out and be
	 * stored again.
	 */
	private static final String SCHLAF = "Schlaf und Gedächtnis: Was in der Nacht passiert";
	/**
	 * Headline of the Forschung item that has no image, and the one backdated to six days so that
	 * it survives expiry.
	 */
	private static final String LEITLINIE = "Neue Leitlinie zur Behandlung von Rückenschmerzen";

	@Test
	public void withoutStoredLinksTheAppAsksTheServerForThemAndStartsTheNewsThread() throws Exception {
		launchRegistered("news-links@example.com", "Mitte");
		// Both conditions are needed because the links and the worker thread appear separately;
		// asserting on either alone could race the other.
		waitFor(() -> db().getAllMedicalNewsLinks().length() == 3 && worker(CNewsThread.class) != null);

		JSONArray links = db().getAllMedicalNewsLinks(); // by category: Forschung, Gesundheit, Gesundheit
		JSONObject forschung = links.getJSONObject(0);
		// The first link in category order is uid 3, so the stored order follows category, not
		// uid.
		assertEquals("3", forschung.getString("uid"));
		assertEquals("Forschung", forschung.getString("news_category"));
		assertEquals("Forschungsdienst (Stand-in)", forschung.getString("news_source"));
		assertEquals(FORSCHUNG, forschung.getString("news_link"));
		assertEquals("de", forschung.getString("news_language"));
		assertEquals("http://api.newsfeed.example/feeds/gesundheit.xml", links.getJSONObject(1).getString("news_link"));
		assertEquals("https://api.newsfeed.example/feeds/praxis.xml", links.getJSONObject(2).getString("news_link"));
		// The worker is still running after the links arrive.
		assertTrue(worker(CNewsThread.class).isAlive());
	}

	@Test
	public void theNewsThreadStoresEachFeedsItemsAndDeletesThemAfterSevenDays() throws Exception {
		db().CreateDataTable(context());
		db().writeMedicalNewsLinks(new JSONArray().put(link("Forschung", "Forschungsdienst (Stand-in)", FORSCHUNG))
				.put(link("Ticker", "Medizin-Ticker (Stand-in)", TICKER)));
		ActivityController<CMainActivity> app = launchRegistered("news-feeds@example.com", "Mitte");
		// A non-null timestamp means the first download round has written its results.
		waitFor(() -> prefs().getString(LAST_UPDATE, null) != null);

		// The first round takes 15 items a feed, and the code keeps one more than its cut-off.
		assertEquals(16, items("Ticker").length());
		JSONArray forschung = items("Forschung");
		// The Forschung feed has only 3 items, fewer than any cut-off, so all of them are kept.
		assertEquals(3, forschung.length());
		JSONObject first = find(forschung, SCHLAF);
		assertEquals("http://api.newsfeed.example/articles/schlaf-und-gedaechtnis.html", first.getString("link"));
		assertEquals("http://api.newsfeed.example/feeds/forschung.png", first.getString("imageUrl"));
		assertEquals("Forschungsdienst (Stand-in)", first.getString("news_source"));
		assertEquals("de", first.getString("news_language"));
		// An item with no image is stored with the literal "N/A" rather than an empty value.
		assertEquals("N/A", find(forschung, LEITLINIE).getString("imageUrl"));
		assertEquals(2, db().getAllMedicalNewsLinks().length()); // stored links: the server was not asked

		// A week on: the items are dated back as the app reads their age (DATA_OF_UPDATE, the clock when stored),
		// one of them to six days, and the last refresh was ten hours ago.
		Thread news = worker(CNewsThread.class);
		// Closing the app and joining the worker keeps it from writing while the rows are
		// rewritten below; the join gives up after 20 s.
		app.pause().stop().destroy();
		news.join(20000);
		long now = System.currentTimeMillis();
		// Opens the app's database file directly so that row ages can be changed in place,
		// bypassing CPersistData.
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(context().getDatabasePath("DoctorAppointment.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Sets every row to exactly seven days old.
		sql.execSQL("UPDATE MedicalNewsContents SET DATA_OF_UPDATE = ?", new Object[] {now - Duration.ofDays(7).toMillis()});
		// This must run after the blanket update, or it would be overwritten; it leaves one item
		// six days old.
		sql.execSQL("UPDATE MedicalNewsContents SET DATA_OF_UPDATE = ? WHERE NEWS_HEADLINES = ?",
				new Object[] {now - Duration.ofDays(6).toMillis(), LEITLINIE});
		sql.close();
		String lastRefresh = Long.toString(now - Duration.ofHours(10).toMillis());
		// commit() writes synchronously, so the relaunch reads the backdated refresh time.
		prefs().edit().putString(LAST_UPDATE, lastRefresh).commit();
		launch();
		// The stored time changes only when a new round writes its own timestamp.
		waitFor(() -> !lastRefresh.equals(prefs().getString(LAST_UPDATE, null)));

		// Ten hours after a refresh it takes 5 a feed; what was stored seven days ago is gone, the six-day-old item stays.
		assertEquals(6, items("Ticker").length());
		forschung = items("Forschung");
		assertEquals(3, forschung.length());
		// The six-day-old row keeps its backdated date, so it was left alone rather than stored
		// again.
		assertEquals(Long.toString(now - Duration.ofDays(6).toMillis()), find(forschung, LEITLINIE).getString("dateOfUpdate"));
		// The seven-day-old item was deleted and fetched again, so its date is now at least the
		// test's clock.
		assertTrue(Long.parseLong(find(forschung, SCHLAF).getString("dateOfUpdate")) >= now);
	}

	@Test
	public void feedsShorterThanTheCutOffStillGiveEachItemItsOwnId() throws Exception {
		launchRegistered("news-ids@example.com", "Mitte");
		waitFor(() -> prefs().getString(LAST_UPDATE, null) != null);
		Set<String> ids = new HashSet<>();
		int count = 0;
		for (String category : new String[] {"Forschung", "Gesundheit"}) {
			JSONArray items = items(category);
			for (int i = 0; i < items.length(); i++, count++) {
				ids.add(items.getJSONObject(i).getString("uid"));
			}
		}
		// Eight items: 3 from Forschung and 5 from Gesundheit.
		assertEquals(8, count);
		// A set as large as the count means no uid repeats, even when a feed yields fewer items
		// than its cut-off.
		assertEquals(count, ids.size());
	}

	@Test
	public void theNewsScreenShowsOneCategoryAndItsArrowsAndTitlesPageThroughThem() throws Exception {
		CMainActivity activity = openNewsScreen("news-screen@example.com");
		TextView title = activity.findViewById(R.id.tvNewsTitle);
		TextView previous = activity.findViewById(R.id.tvPreviousPageTitle);
		TextView next = activity.findViewById(R.id.tvNextPageTitle);
		RecyclerView list = activity.findViewById(R.id.medical_news_recyclerview_item);

		assertEquals("Gesundheit", title.getText().toString());
		assertEquals("Forschung", next.getText().toString());
		// Gesundheit is shown first and has nothing before it, so its left arrow is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonLeftArrow).getVisibility());
		assertEquals(5, list.getAdapter().getItemCount());

		next.performClick();
		idle();
		assertEquals("Forschung", title.getText().toString());
		assertEquals("Gesundheit", previous.getText().toString());
		assertEquals(View.VISIBLE, previous.getVisibility());
		// Forschung is the last category, so its right arrow is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonRightArrow).getVisibility());
		assertEquals(3, list.getAdapter().getItemCount());
		// The first shown row must be one of the database's Forschung rows, so the list really
		// switched its data.
		assertNotNull(find(items("Forschung"), shownHeadline(list, 0)));

		activity.findViewById(R.id.buttonLeftArrow).performClick();
		idle();
		assertEquals("Gesundheit", title.getText().toString());
		assertEquals(5, list.getAdapter().getItemCount());
		assertNotNull(find(items("Gesundheit"), shownHeadline(list, 0)));
	}

	@Test
	public void tappingAnItemOpensItsArticleInsideTheApp() throws Exception {
		CMainActivity activity = openNewsScreen("news-article@example.com");
		RecyclerView list = activity.findViewById(R.id.medical_news_recyclerview_item);
		String headline = shownHeadline(list, 0);
		String link = find(items("Gesundheit"), headline).getString("link");
		// An item click starts an activity, which Robolectric records instead of launching it.
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoadWebPage.class.getName(), intent.getComponent().getClassName());

		// The recorded intent is built into a real LoadWebPage so the page itself can be checked.
		LoadWebPage page = Robolectric.buildActivity(LoadWebPage.class, intent).setup().get();
		// The title is the app name, a hyphen and the headline, upper-cased with a fixed locale so
		// the result does not depend on the device's locale.
		assertEquals((context().getString(R.string.app_name) + "-" + headline).toUpperCase(Locale.ENGLISH),
				page.getTitle().toString());
		// The WebView is added at runtime as the placeholder's first child.
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webViewPlaceholder)).getChildAt(0);
		ShadowWebView browser = shadowOf(web);
		assertEquals(link, browser.getLastLoadedUrl());

		// The engine records the pages it shows; a followed link is loaded in the same view.
		browser.pushEntryToHistory(link);
		String followed = "http://api.newsfeed.example/articles/mehr.html";
		// A return of true means the page's client handles the link itself, loading it into the
		// same view.
		assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(web, followed));
		assertEquals(followed, browser.getLastLoadedUrl());
		// With two history entries the view can go back, so Back has somewhere to go.
		browser.pushEntryToHistory(followed);

		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back steps back one page and leaves the activity open.
		assertEquals(1, browser.getGoBackInvocations());
		assertFalse(page.isFinishing());

		assertEquals(context().getString(R.string.menu_home), shadowOf(page).getOptionsMenu().getItem(0).getTitle());
		// The first options-menu item, Home, starts the main activity and finishes the article
		// page.
		shadowOf(page).clickMenuItem(shadowOf(page).getOptionsMenu().getItem(0).getItemId());
		assertEquals(CMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void anArticlePageReopenedWithoutANetworkSaysSoAndReturnsToTheMainScreen() throws Exception {
		CMainActivity activity = openNewsScreen("news-offline@example.com");
		RecyclerView list = activity.findViewById(R.id.medical_news_recyclerview_item);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		ActivityController<LoadWebPage> page = Robolectric.buildActivity(LoadWebPage.class,
				shadowOf(activity).getNextStartedActivity()).setup();

		// The page is paused and stopped first so the network check runs on its way back to the
		// foreground.
		page.pause().stop();
		// With no active network the device appears offline.
		shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Restart, start and resume in that order, as Android calls them.
		page.restart().start().resume();

		assertEquals(context().getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
		assertEquals(CMainActivity.class.getName(),
				shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void leavingAndReturningToAnArticleDestroysTheViewItReplaces() throws Exception {
		CMainActivity activity = openNewsScreen("news-resume@example.com");
		((RecyclerView) activity.findViewById(R.id.medical_news_recyclerview_item)).findViewHolderForAdapterPosition(0).itemView.performClick();
		ActivityController<LoadWebPage> page = Robolectric.buildActivity(LoadWebPage.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		ViewGroup placeholder = page.get().findViewById(R.id.webViewPlaceholder);
		WebView first = (WebView) placeholder.getChildAt(0);

		// A full stop-and-return cycle makes the page put a new WebView into the placeholder.
		page.pause().stop().restart().start().resume();

		assertNotSame(first, placeholder.getChildAt(0));
		// The replaced view must have been destroyed, not just detached.
		assertTrue(shadowOf(first).wasDestroyCalled());
	}

	@Test
	public void closingTheAppEndsTheNewsAndReminderThreadsPromptly() throws Exception {
		ActivityController<CMainActivity> app = launchRegistered("news-stop@example.com", "Mitte");
		waitFor(() -> worker(CNewsThread.class) != null && worker(CBackgroundMainThread.class) != null);
		Thread news = worker(CNewsThread.class), alarms = worker(CBackgroundMainThread.class);

		app.pause().stop().destroy();

		// Stopping the workers must not leave the test thread's interrupt flag set.
		assertFalse(Thread.currentThread().isInterrupted());
		// Joins with a 15 s limit each; isAlive below shows whether they ended in time.
		news.join(15000);
		alarms.join(15000);
		assertFalse(news.isAlive());
		assertFalse(alarms.isAlive());
	}

	@Test
	public void reopeningTheAppWhileItsThreadsReadTheDatabaseLeavesOneWorkerOfEach() throws Exception {
		// The workers' first pass waits for the database, and the app is closed and reopened meanwhile.
		Thread news, alarms;
		// Holding the database lock blocks both workers on their first database access, while the
		// stop and restart happen.
		synchronized (CPersistData.Lock) {
			new CNewsThread(context()).StartMainActivityThread();
			new CBackgroundMainThread(context()).StartMainActivityThread();
			news = worker(CNewsThread.class);
			alarms = worker(CBackgroundMainThread.class);
			// Stopping is only tried once both threads are really blocked on the lock.
			waitFor(() -> news.getState() == Thread.State.BLOCKED && alarms.getState() == Thread.State.BLOCKED);
			// The calls go through fresh instances, so the running worker must be reachable from a
			// static field, as the helper comment at the end says.
			new CNewsThread(context()).StopMainActivityThread();
			new CBackgroundMainThread(context()).StopMainActivityThread();
			new CNewsThread(context()).StartMainActivityThread();
			new CBackgroundMainThread(context()).StartMainActivityThread();
		}

		// These are the first-generation workers; once the lock is released, they must exit rather
		// than keep running beside their replacements.
		news.join(15000);
		alarms.join(15000);
		assertFalse(news.isAlive());
		assertFalse(alarms.isAlive());
	}

	@Test
	public void theSaxFeedParserKeepsTheCutOffAndWholeTexts() throws Exception {
		// 5 of the ticker's 20 items.
		JSONArray ticker = new CHttpConnection(context(), null).RSSNewsXMLParserForOldDevice(feed(TICKER, "Ticker"));
		// The parser honours news_cut_off_count from the bundle and keeps 5 of the 20 items.
		assertEquals(5, ticker.length());
		assertEquals("Meldung 1 aus der Medizin", ticker.getJSONObject(0).getString("headlines"));

		// Text with an entity or a CDATA section may come in several pieces.
		File file = File.createTempFile("feed", ".xml");
		// A temporary file is read through a file: URI, so no network is needed.
		Files.write(file.toPath(), ("<rss><channel><title>Praxis</title><item><title>Herz &amp; Kreislauf</title>"
				+ "<link>http://api.newsfeed.example/articles/herz.html</link>"
				+ "<description>Was <![CDATA[Blutdruck & Puls]]> über das Herz sagen</description></item></channel></rss>")
				.getBytes(StandardCharsets.UTF_8));
		JSONObject item = new CHttpConnection(context(), null).RSSNewsXMLParserForOldDevice(feed(file.toURI().toString(), "Praxis"))
				.getJSONObject(0);
		// The &amp; entity and the pieces around it are joined into one title.
		assertEquals("Herz & Kreislauf", item.getString("headlines"));
		// The CDATA section's text is joined with the text around it, with no markers left.
		assertEquals("Was Blutdruck & Puls über das Herz sagen", item.getString("description"));
		assertEquals("http://api.newsfeed.example/articles/herz.html", item.getString("link"));
		assertEquals("Praxis", item.getString("news_category"));
	}

	@Test
	public void aDeviceWithoutAMobileRadioOrWifiCountsAsNotConnected() {
		ShadowConnectivityManager connectivity = shadowOf(context().getSystemService(ConnectivityManager.class));
		// Clearing the mobile network info is enough for the check to return 0.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(0, new CNewsThread(context()).CheckWiFiOr3gConnectivity());
	}

	@Test
	public void feedDatesAreReadInTheirRfc822AndIso8601Forms() {
		// The reference instant that every parsed form is compared with.
		long instant = Instant.parse("2008-06-03T11:05:30Z").toEpochMilli();
		assertEquals(instant, DateUtils.parseDate("Tue, 03 Jun 2008 11:05:30 GMT").getTime());
		// A +0200 offset is applied: 13:05:30 local time is 11:05:30 UTC.
		assertEquals(instant, DateUtils.parseDate("Tue, 03 Jun 2008 13:05:30 +0200").getTime());
		// Without seconds the time is 11:05:00, which is 30 000 ms before the reference.
		assertEquals(instant - 30000, DateUtils.parseDate("03 Jun 2008 11:05 GMT").getTime());
		assertEquals(instant, DateUtils.parseDate("2008-06-03T11:05:30Z").getTime());
		assertEquals(instant, DateUtils.parseDate("2008-06-03T13:05:30+02:00").getTime());
		// A fraction of .5 adds 500 ms.
		assertEquals(instant + 500, DateUtils.parseDate("2008-06-03T11:05:30.5Z").getTime());
		// Digits beyond milliseconds are dropped, and 12:05 at +01:00 is 11:05 UTC, so the result
		// is the reference plus 123 ms.
		assertEquals(instant + 123, DateUtils.parseDate("2008-06-03T12:05:30.123456+01:00").getTime());
		// A date alone is read as midnight UTC.
		assertEquals(Instant.parse("2008-06-03T00:00:00Z").toEpochMilli(), DateUtils.parseDate("2008-06-03").getTime());
		// Text that matches no form, and null, give null rather than an exception.
		assertNull(DateUtils.parseDate("gestern"));
		assertNull(DateUtils.parseDate("2008-06-03T11:05:30 Uhr"));
		assertNull(DateUtils.parseDate(null));
	}

	/** Registers, waits for the first round of downloads of the server's feeds, and opens drawer item 4. */
	private static CMainActivity openNewsScreen(String email) throws Exception {
		CMainActivity activity = launchRegistered(email, "Mitte").get();
		waitFor(() -> prefs().getString(LAST_UPDATE, null) != null);
		ExpandableListView drawer = activity.findViewById(R.id.expandableListView);
		// The position adds the header count so that 4 counts among the list's own rows.
		drawer.performItemClick(drawer, drawer.getHeaderViewsCount() + 4, 4);
		idle();
		return activity;
	}

	/**
	 * Only works for a position whose view holder is bound, which is the first row in these tests.
	 */
	private static String shownHeadline(RecyclerView list, int position) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rss_feed_headline))
				.getText().toString();
	}

	private static CPersistData db() {
		return new CPersistData(context());
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/**
	 * A category with no rows comes back as an empty array, so callers can use length() without a
	 * null check.
	 */
	private static JSONArray items(String category) {
		JSONArray items = db().ReadMedicalNewsPaperContentsFromDB(category);
		return items == null ? new JSONArray() : items;
	}

	/**
	 * Returns the first item with exactly that headline, or null; the assertNotNull calls rely on
	 * the null.
	 */
	private static JSONObject find(JSONArray items, String headline) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("headlines").equals(headline)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** A feed link as the news thread hands it on with a cut-off of 5, under the key the SAX parser reads. */
	private static Bundle feed(String url, String category) {
		Bundle params = new Bundle();
		params.putString("url", url);
		params.putString("news_link", url);
		params.putString("news_source", "Stand-in");
		params.putString("news_language", "de");
		params.putString("news_category", category);
		// The cut-off is passed as a string.
		params.putString("news_cut_off_count", "5");
		return params;
	}

	/**
	 * Every link built here has uid "9".
	 */
	private static JSONObject link(String category, String source, String url) throws JSONException {
		return new JSONObject().put("uid", "9").put("news_category", category).put("news_source", source)
				.put("news_link", url).put("news_language", "de");
	}

	/** The worker a thread class keeps in its static field, or null. */
}
