/*
 * Tests the reminder path: appointments written straight into CPersistData at times relative to
 * the real clock, then a check run by SMainService (started directly, through the boot alarm's
 * receiver, or by the app's own thread) that posts a notification, vibrates, plays a raw sound and
 * speaks the message, then sets a notify flag so the next run stays quiet. setUp zeroes Utility's
 * sound delays and registers the two raw sounds with ShadowMediaPlayer, recording every player
 * created; tearDown restores the delays. Assertions read the shadow NotificationManager, Vibrator,
 * TextToSpeech and AlarmManager and the stored flags.
 */
package com.melrenex.drappointmentgermanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import com.melrenex.drappointmentgermanlite.service.SMainService;
import com.melrenex.drappointmentgermanlite.threads.CBackgroundMainThread;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Appointment reminders. The code reads the real clock (new Date(), Calendar), so appointments are
 * stored relative to now: a reminder time a minute ago today, a day-before reminder a minute ago with the
 * appointment tomorrow, and a day-before reminder tomorrow that must not fire yet.
 */
public class RemindersTest extends AppTest {

	/**
	 * One day in seconds; every stored time here is in epoch seconds.
	 */
	private static final long DAY = 86400;
	/**
	 * Filled by the create listener on whatever thread builds a player, so the list is
	 * synchronized.
	 */
	private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
	/**
	 * The original static delays, saved so tearDown can put them back for any test that runs after
	 * this class.
	 */
	private int longDelay;
	private int smallDelay;

	@Before
	public void setUp() {
		// Each played alert sleeps 12 s (Utility.SoundAlert, the voice alert); the tests do not wait that long.
		longDelay = Utility.PLAY_SOUND_LONG_DELAY;
		smallDelay = Utility.PLAY_SOUND_SMALL_DELAY;
		Utility.PLAY_SOUND_LONG_DELAY = 0;
		Utility.PLAY_SOUND_SMALL_DELAY = 0;
		// The device can play the two raw sounds.
		for (int raw : new int[] {R.raw.today, R.raw.prevday}) {
			// Each raw resource URI gets a 1000 ms duration and no preparation delay, so a player
			// built from it can prepare and play under the shadow.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + raw),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		// Every new MediaPlayer's shadow is added to the list, which assertPlayed then checks.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown() {
		// Restores the static delays changed in setUp.
		Utility.PLAY_SOUND_LONG_DELAY = longDelay;
		Utility.PLAY_SOUND_SMALL_DELAY = smallDelay;
	}

	@Test
	public void aSameDayReminderNotifiesVibratesSoundsAndSpeaksOnce() throws Exception {
		// The reminder is a minute ago but never before today's midnight, so it stays on today's
		// date: at 00:00:30 it is midnight itself. The appointment is a minute later, and the
		// day-before time lies a full day before the appointment, already past.
		long reminder = Math.max(midnight(0), now() - 60);
		String id = store("Praxis Dr. Anna Weber", reminder + 60, reminder, reminder + 60 - DAY);

		// Speech runs asynchronously after the start command, so the test waits until something
		// has been spoken.
		ServiceController<SMainService> service = startService();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		waitFor(() -> !tts.getSpokenTextList().isEmpty());

		// The expected text fills the same-day format with the name, the appointment time as
		// time() formats it, and the app name.
		String message = context().getString(R.string.today_notify_appointment_details, "Praxis Dr. Anna Weber", time(reminder + 60),
				context().getString(R.string.app_name));
		Notification notification = onlyNotification();
		// The title is the resource string with its asterisks removed.
		assertEquals(context().getString(R.string.general_appointment_details).replace("*", ""),
				notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(message, notification.extras.getString(Notification.EXTRA_TEXT));
		// Asked to vibrate the same-day pattern once (whether it still runs depends on the test clock).
		ShadowVibrator vibrator = shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE));
		// Index 1 of the pattern is the first vibration length; a repeat of -1 means the pattern
		// plays once.
		assertEquals(500L, vibrator.getPattern()[1]);
		assertEquals(-1, vibrator.getRepeat());
		assertPlayed(R.raw.today);
		assertEquals(Arrays.asList(message), tts.getSpokenTextList());
		assertEquals("1", field(id, "appointment_day_notify_flag"));

		// The next start (the alarm repeats) finds the flag set: nothing again.
		notifications().cancelAll();
		// A second start, with startId 2, stands for the alarm's next run; the flag set above must
		// keep it from notifying or speaking again.
		service.startCommand(0, 2);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertEquals(1, tts.getSpokenTextList().size());
	}

	@Test
	public void aDayBeforeReminderFiresOnTheDayBeforeAndNotEarlier() throws Exception {
		// Due today: the appointment is tomorrow, its day-before reminder a minute ago.
		long dayBefore = Math.max(midnight(0), now() - 60);
		// The appointment is tomorrow at the same clock time, its reminder an hour before it, and
		// its day-before time is now, so only the day-before reminder is due.
		String tomorrow = store("Praxis Dr. Anna Weber", dayBefore + DAY, dayBefore + DAY - 3600, dayBefore);
		// Not yet (Monday 10:00, appointment Wednesday 09:00): the day-before reminder is tomorrow, a minute
		// earlier in the day than now.
		long later = Math.max(midnight(1), now() + DAY - 60);
		// This one's day-before time is tomorrow, so its flag must stay "0".
		String dayAfterTomorrow = store("Zahnarzt am Hermannplatz", later + DAY, later + DAY - 3600, later);

		startService();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The wait also needs exactly one player, since only one reminder should sound.
		waitFor(() -> !tts.getSpokenTextList().isEmpty() && players.size() == 1);

		String message = context().getString(R.string.tomorrow_notify_appointment_details, "Praxis Dr. Anna Weber",
				context().getString(R.string.app_name));
		// The day-before message takes no time argument, only the name and the app name.
		assertEquals(message, onlyNotification().extras.getString(Notification.EXTRA_TEXT));
		assertPlayed(R.raw.prevday);
		assertEquals(Arrays.asList(message), tts.getSpokenTextList());
		assertEquals("1", field(tomorrow, "previous_day_notify_flag"));
		assertEquals("0", field(dayAfterTomorrow, "previous_day_notify_flag"));
	}

	@Test
	public void aNameWithAQuoteShowsOneQuote() throws Exception {
		// Stored as the form stores a quote: doubled. One due on its day, one on the day before.
		long reminder = Math.max(midnight(0), now() - 60);
		// Both names are stored with a doubled quote; the expected texts use a single one, so the
		// app turns '' back into ' before it builds the messages.
		store("Praxis O''Brien", reminder + 60, reminder, reminder + 60 - DAY);
		store("Dr. D''Angelo", reminder + DAY, reminder + DAY - 3600, reminder);

		startService();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Both reminders speak: the day-before message first, the same-day one second, while
		// exactly one notification, with the same-day text, remains.
		waitFor(() -> tts.getSpokenTextList().size() == 2);

		String appName = context().getString(R.string.app_name);
		String today = context().getString(R.string.today_notify_appointment_details, "Praxis O'Brien", time(reminder + 60), appName);
		assertEquals(Arrays.asList(context().getString(R.string.tomorrow_notify_appointment_details, "Dr. D'Angelo", appName), today),
				tts.getSpokenTextList());
		assertEquals(today, onlyNotification().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void bootCompletedSetsTheRepeatingAlarmWhoseBroadcastStartsTheService() {
		// Taken before the broadcast, it is the lower bound for the alarm's first trigger.
		long before = System.currentTimeMillis();
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		ShadowAlarmManager.ScheduledAlarm alarm = assertTheRepeatingAlarm(before);
		// The boot broadcast alone starts no service; only the alarm firing does.
		assertNull(shadowOf((Application) context()).peekNextStartedService());
		// Firing the alarm sends its saved broadcast; the receiver then asks for SMainService to
		// start.
		shadowOf(alarms()).fireAlarm(alarm);
		idle();
		assertEquals(SMainService.class.getName(), shadowOf((Application) context()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theAppStartsTheServiceSetsTheAlarmAndChecksInItsOwnThreadWhileTheServiceIsNotRunning() throws Exception {
		long reminder = Math.max(midnight(0), now() - 60);
		String id = store("Praxis Dr. Anna Weber", reminder + 60, reminder, reminder + 60 - DAY);

		long before = System.currentTimeMillis();
		ActivityController<CMainActivity> app = launch();
		// Accepts the terms so the app goes on to start its service and its own background check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Robolectric runs no service by itself, so the app checks in CBackgroundMainThread.
		waitFor(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());

		assertEquals(context().getString(R.string.today_notify_appointment_details, "Praxis Dr. Anna Weber", time(reminder + 60),
				context().getString(R.string.app_name)), onlyNotification().extras.getString(Notification.EXTRA_TEXT));
		assertEquals("1", field(id, "appointment_day_notify_flag"));
		// The config still records the service as NOT_STARTED, while a start request for
		// SMainService was queued.
		assertEquals("NOT_STARTED", new CPersistData(context()).ReadAppConfig().getString("service_start_state"));
		assertEquals(SMainService.class.getName(), shadowOf((Application) context()).getNextStartedService().getComponent().getClassName());
		assertTheRepeatingAlarm(before);
		app.destroy();
	}

	/** Starts the service as Android does; the device's speech engine then reports it is ready. */
	private static ServiceController<SMainService> startService() {
		// create() runs onCreate, which makes the TextToSpeech; only after that is the last
		// instance available, and its init listener is told SUCCESS before startCommand(0, 1), so
		// the check finds the engine ready.
		ServiceController<SMainService> service = Robolectric.buildService(SMainService.class, new Intent(context(), SMainService.class)).create();
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return service.startCommand(0, 1);
	}

	/** The alarm every 30 s, first about 30 s from when it was set, whose broadcast goes to SMainStartServiceReceiver. */
	private static ShadowAlarmManager.ScheduledAlarm assertTheRepeatingAlarm(long before) {
		// Only the next scheduled alarm is checked.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(30000, alarm.getIntervalMs());
		// With before taken ahead of the setup and the current time taken now, the first trigger
		// must lie in [before + 30000, now + 30000] ms, that is, 30 s after the alarm was set.
		assertTrue(alarm.getTriggerAtMs() >= before + 30000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30000);
		assertEquals("com.melrenex.drappointmentgermanlite.service.SMainStartServiceReceiver",
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm;
	}

	private void assertPlayed(int raw) {
		// Exactly one player, made from the given raw resource at right volume 1, and in state
		// END, so it was released after playing.
		assertEquals(1, players.size());
		assertEquals(raw, players.get(0).getSourceResId());
		assertEquals(1f, players.get(0).getRightVolume(), 0f);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	/** Stores an appointment as the create-new form does (a quote doubled, notify flags "0", voice reminder on). */
	private static String store(String name, long appointment, long reminder, long dayBefore) {
		// Every value is a string; the date uses "MMM dd, yyyy" and the times use time(), all in
		// the default locale and zone, and the seconds fields drive the reminder checks.
		Bundle a = new Bundle();
		a.putString("doctors_name", name);
		a.putString("doctors_or_establishment_category", "Doctor");
		a.putString("hospital_address", "Rosenthaler Straße 12, 10119 Berlin, Germany");
		a.putString("appointment_details", "Kontrolle");
		a.putString("date_of_appointment", new SimpleDateFormat("MMM dd, yyyy").format(new Date(appointment * 1000)));
		a.putString("time_of_appointment", time(appointment));
		a.putString("date_and_time_of_appointment_in_seconds", Long.toString(appointment));
		a.putString("time_of_reminder", time(reminder));
		a.putString("time_of_reminder_in_seconds", Long.toString(reminder));
		a.putString("a_day_before_date_in_seconds", Long.toString(dayBefore));
		a.putString("voice_reminder_flag", "1");
		a.putString("doctors_email", "");
		a.putString("doctors_phone", "");
		a.putString("appointment_day_notify_flag", "0");
		a.putString("previous_day_notify_flag", "0");
		// saveAppointmentData returns a long id, turned into a string for readOneAppointmentData.
		return Long.toString(new CPersistData(context()).saveAppointmentData(a));
	}

	private static String field(String id, String key) throws Exception {
		// Reads the first row of the one-appointment query and returns one field as a string.
		return new CPersistData(context()).readOneAppointmentData(id).getJSONObject(0).getString(key);
	}

	private static String time(long seconds) {
		// A 12-hour clock with AM/PM in the default locale and zone, as in "09:05 PM".
		return new SimpleDateFormat("hh:mm a").format(new Date(seconds * 1000));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Seconds of the midnight that starts today plus the given days, on the device clock. */
	private static long midnight(int days) {
		// The fields are zeroed before the days are added, so midnight(1) is the start of
		// tomorrow, also across a month or year end.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTimeInMillis() / 1000;
	}

	private static Notification onlyNotification() {
		List<Notification> all = shadowOf(notifications()).getAllNotifications();
		// Fails unless exactly one notification is posted.
		assertEquals(1, all.size());
		return all.get(0);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static AlarmManager alarms() {
		return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
	}
}
