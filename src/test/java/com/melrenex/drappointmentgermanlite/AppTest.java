package com.melrenex.drappointmentgermanlite;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.melrenex.drappointmentgermanlite.threads.CBackgroundMainThread;
import com.melrenex.drappointmentgermanlite.threads.CNewsThread;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubserver.StandInServer;

/** Base of the app's tests: the stand-in server runs once per JVM; helpers start the app as its launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.startOnce();
	}

	/**
	 * Each test starts and ends as a new process would: the app's queued background work done, its worker threads
	 * (shared statics) stopped, and CMainActivity's static state as at start.
	 */
	@Before
	@After
	public void freshProcess() throws Exception {
		settle();
		Thread news = worker(CNewsThread.class), alarms = worker(CBackgroundMainThread.class);
		new CNewsThread(context()).StopMainActivityThread();
		new CBackgroundMainThread(context()).StopMainActivityThread();
		for (Thread thread : new Thread[] {news, alarms}) {
			if (thread != null) {
				thread.join(20000);
			}
		}
		for (String name : new String[] {"APP_REGISTRATION_STATE", "HOME_BUTTON_PRESSED", "TERMS_N_CONDITIONS_ACCEPTED"}) {
			Field field = CMainActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setBoolean(null, false);
		}
		CMainActivity.selectedIndex = -1;
		CMainActivity.selectedFontSizeIndex = -1;
	}

	/** Waits until the app's queued AsyncTasks (run one after another) and what they post back are done. */
	protected static void settle() throws Exception {
		boolean quiet = false;
		while (!quiet) {
			FutureTask<Void> marker = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(marker);
			marker.get(60, TimeUnit.SECONDS);
			quiet = shadowOf(Looper.getMainLooper()).isIdle();
			idle();
		}
	}

	/** Holds back the app's queued AsyncTasks (run one after another) until the returned latch is counted down. */
	protected static CountDownLatch holdTasks() {
		CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		return held;
	}

	/** The running worker of one of the app's background thread classes, or null. */
	protected static Thread worker(Class<?> threadClass) throws Exception {
		Field field = threadClass.getDeclaredField("mainThread");
		field.setAccessible(true);
		return (Thread) field.get(null);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts CMainActivity from its launcher intent. */
	protected static ActivityController<CMainActivity> launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return Robolectric.buildActivity(CMainActivity.class, intent).setup();
	}

	/**
	 * Starts the app as a new user does: agrees to the terms, then registers with the device account
	 * (added here) and the typed suburb, and presses Continue.
	 */
	protected static ActivityController<CMainActivity> launchRegistered(String email, String suburb) {
		return register(email, suburb, null);
	}

	/** As launchRegistered, but the suburb's place is first picked on the map (the dialog's Search button), so its coordinates are stored. */
	protected static ActivityController<CMainActivity> launchRegistered(String email, String suburb, double latitude, double longitude) {
		return register(email, suburb, new Intent().putExtra("place_name", suburb)
				.putExtra("place_latitude", latitude).putExtra("place_longitude", longitude));
	}

	private static ActivityController<CMainActivity> register(String email, String suburb, Intent pickedPlace) {
		shadowOf(AccountManager.get(context())).addAccount(new Account(email, "com.google"));
		ActivityController<CMainActivity> controller = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog registration = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(registration).clickOnItem(0);
		((TextView) registration.findViewById(R.id.autoCompleteEditTextRegisteredEmail)).setText(suburb);
		if (pickedPlace != null) {
			registration.findViewById(R.id.buttonRegisteredSearchSuburb).performClick();
			CMainActivity activity = controller.get();
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickedPlace);
			idle();
		}
		registration.findViewById(R.id.buttonRegisteredContinue).performClick();
		idle();
		return controller;
	}

	/**
	 * Only test code makes the app paid: a purchase key as the purchase server would hand it out (longer than 10
	 * characters), written into the profile.
	 */
	protected static void makePaid() {
		CPersistData database = new CPersistData(context());
		Bundle profile = database.ReadProfile();
		profile.putString("direct_purchase_key", "TEST-PURCHASE-KEY-42");
		database.WriteProfile(profile);
	}

	/** Runs what is posted to the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work (AsyncTasks, the network) post back to the main thread until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}
}
