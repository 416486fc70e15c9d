/*
 * Launches the app with no stored acceptance and checks both answers to the terms dialog, which is
 * shown in a web view. The positive button stores LICENSE_ACCEPTED in the activity's prefs and
 * leads to the drawer layout with a registration dialog on top, while the negative button finishes
 * the activity and leaves the flag unset.
 */
package com.melrenex.drappointmentgermanlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** The start: the app's launcher intent brings the terms dialog; "I agree" leads to the main screen and registration. */
public class StartTest extends AppTest {

	@Test
	public void agreeingToTheTermsBringsTheMainScreenAndRegistration() {
		CMainActivity activity = launch().get();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(terms.isShowing());
		assertNotNull(terms.findViewById(R.id.webview));

		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that follows the click before the stored flag and the new dialog are
		// checked.
		idle();

		assertTrue(activity.prefs.getBoolean(CMainActivity.LICENSE_ACCEPTED, false));
		assertNotNull(activity.findViewById(R.id.drawerLayout));
		AlertDialog registration = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog returns the newest dialog, so a different instance shows that a
		// second dialog was opened.
		assertNotSame(terms, registration);
		assertTrue(registration.isShowing());
		assertNotNull(registration.findViewById(R.id.buttonRegisteredContinue));
		assertEquals(activity.getString(R.string.registered_email_title), shadowOf(registration).getTitle().toString());
	}

	@Test
	public void cancellingTheTermsEndsTheApp() {
		CMainActivity activity = launch().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertFalse(activity.prefs.getBoolean(CMainActivity.LICENSE_ACCEPTED, false));
	}
}
