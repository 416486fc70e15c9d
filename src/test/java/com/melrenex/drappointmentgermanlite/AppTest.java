package com.melrenex.drappointmentgermanlite;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** Base of the app's tests: the stand-in server runs once per JVM; helpers start the app as its launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.startOnce();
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
		shadowOf(AccountManager.get(context())).addAccount(new Account(email, "com.google"));
		ActivityController<CMainActivity> controller = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog registration = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(registration).clickOnItem(0);
		((TextView) registration.findViewById(R.id.autoCompleteEditTextRegisteredEmail)).setText(suburb);
		registration.findViewById(R.id.buttonRegisteredContinue).performClick();
		idle();
		return controller;
	}

	/** Runs what is posted to the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work (AsyncTasks, the network) post back to the main thread until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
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
