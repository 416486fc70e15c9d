package com.melrenex.drappointmentgermanlite.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.melrenex.drappointmentgermanlite.CCreateNewAppointmentFragment;
import com.melrenex.drappointmentgermanlite.CMainActivity;
import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.vendors.autocomp.AccountAutoCompleteEditText;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility extends Application {
	
	// A flag variable for the phone Latitude & Longitude feedback identity
	public static double DEFAULT_LATITUDE = -399.99;
	public static double DEFAULT_LONGITUDE = -399.99;
	public static int LOGIN_STATE = -1;
	public static boolean CURRENT_NETWORK_STATE = true;
    //permission manager ids to create an account
    public static final int GET_ACCOUNTS_ACCESS_ID = 120;


	/**
	 * display pop up dialog for few seconds then remove the pop up
	 * @param delay
	 * @param d
	 */
	public static void timerDelayRemoveProgressPopUp(long delay, final Dialog d) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (d != null) {
					d.dismiss();
				}
			}
		}, delay);
	}

	/**
	 * to get today's date in given specific date format
	 * @return
	 */
	public static String GetToday() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		return dateFormat.format(cal.getTime());
	}

	/**
	 *
	 * @param strAppointmentDate
	 * @return
	 */
	public static String GetPreviousDay(String strAppointmentDate) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date myDate = null;
		try {
			myDate = dateFormat.parse(strAppointmentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(myDate);
		cal.add(Calendar.DAY_OF_YEAR, -1);
		return dateFormat.format(cal.getTime());
	}

	/**
	 *
	 * @param appointmentDate
	 * @return
	 */
	public static long GetPreviousDayInSeconds(long appointmentDate) {
		return appointmentDate - ONE_DAY_INSECONDS;
	}

	public static int ONE_DAY_INSECONDS = 86400;
	/**
	 *
	 * @param appointmentDate
	 * @return
	 */
	public static long GetTomorrowInSeconds(long appointmentDate) {
		return appointmentDate + ONE_DAY_INSECONDS;
	}


	/**
	 * to get current time, in the given specific time format
	 * @return
	 */
	public static String GetCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date());
	}

	
	/**
	 * 
	 * @param timeInSeconds
	 * @return
	 */
	public static String GetTimeFromSeconds(long timeInSeconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(timeInSeconds * 1000));
	}

	
	private static AudioManager mVolume = null;

	/**
	 * Algorithm for simple vibration with morse code
	 *
	 * @param context - context of the application
	 * @param when    - 0 = Today (Vibration for Today's Appointment)
	 *                - 1 = Previous day (For today's appointment a day before
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static boolean VibrationAlert(Context context, int when) throws IllegalStateException, IOException {
		// short vibration = "." , Refer Morse Code
		// long vibration = "-", Refer Morse Code
		int shortVibration = 200;
		int longVibration = 500;
		int longGap = 1000;
		int shortGap = 200;
		int mediumGap = 500;
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (when == 0) {
			long[] pattern = {0, longVibration, mediumGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, longGap, longVibration, shortGap, shortVibration, shortGap, shortVibration, mediumGap,
					longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, longGap};
			v.vibrate(pattern, -1);
		} else if (when == 1) {
			long[] pattern = {0, longVibration, mediumGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, longGap, longVibration, shortGap,
					longVibration, mediumGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, shortGap, longVibration, longGap};
			v.vibrate(pattern, -1);
		} else {
			// SOS ("..._ _ _...") twice
			long[] pattern = {0, shortVibration, shortGap, shortVibration, shortGap, shortVibration, mediumGap, longVibration, shortGap, longVibration, shortGap, longVibration, mediumGap, shortVibration, shortGap, shortVibration, shortGap, shortVibration, longGap, shortVibration, shortGap, shortVibration, shortGap, shortVibration, mediumGap,
					longVibration, shortGap, longVibration, shortGap, longVibration, mediumGap, shortVibration, shortGap, shortVibration, shortGap, shortVibration, longGap};
			v.vibrate(pattern, -1);
		}
		return true;
	}

	/**
	 * @param context   - context of the application
	 * @param flag      - whether the sound should be played
	 * @param when      - 0 = today's appointment, 1 = previous day's appointment
	 * @param queueSize - sleep the sound duration according to number of appointments of the current day
	 * @return always true
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static int PLAY_SOUND_LONG_DELAY = 12000;
	public static int PLAY_SOUND_SMALL_DELAY = 6000;

	public static boolean SoundAlert(Context context, boolean flag, int when) throws IllegalStateException, IOException {
		if (flag) {
			MediaPlayer mp = null;
			mVolume = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			if (when == 0) {
				mp = MediaPlayer.create(context.getApplicationContext(), R.raw.today);
			} else if (when == 1) {
				mp = MediaPlayer.create(context.getApplicationContext(), R.raw.prevday);
			}
			mVolume.setStreamVolume(AudioManager.STREAM_ALARM, mVolume.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
			mVolume.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			mVolume.setStreamVolume(AudioManager.STREAM_RING, mVolume.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
			mVolume.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mVolume.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
			mVolume.setStreamVolume(AudioManager.STREAM_SYSTEM, mVolume.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
			mVolume.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mVolume.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
			if (mp != null) {
				mp.setVolume(1.0f, 1.0f);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}
		}
		return true;
	}

	public static boolean SoundAlert(Context context, boolean flag, int when, int queueSize)
			throws IllegalStateException, IOException {
		if (flag) {
			MediaPlayer mp = null;
			AudioManager mVolume = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			if (when == 0) {
				mp = MediaPlayer.create(context.getApplicationContext(), R.raw.today);
			} else if (when == 1) {
				mp = MediaPlayer.create(context.getApplicationContext(), R.raw.prevday);
			}
			mVolume.setStreamVolume(AudioManager.STREAM_ALARM, mVolume.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
			mVolume.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			mVolume.setStreamVolume(AudioManager.STREAM_RING, mVolume.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
			mVolume.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mVolume.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
			mVolume.setStreamVolume(AudioManager.STREAM_SYSTEM, mVolume.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
			mVolume.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mVolume.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
			if (mp != null) {
				mp.setVolume(1.0f, 1.0f);
				mp.start();
				try {
					if (queueSize <= 3) {
						Thread.sleep(PLAY_SOUND_LONG_DELAY);
					} else {
						Thread.sleep(PLAY_SOUND_SMALL_DELAY);
					}
					mp.stop();
					mp.release();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * play the sound from the given uri on the alarm stream, if that stream is not muted
	 *
	 * @param context   - context of the application
	 * @param strUri    - uri of the sound to play
	 * @param queueSize - sleep the sound duration according to number of appointments of the current day
	 * @return true if the sound was played
	 */
	public static boolean SoundAlertFromUri(Context context, String strUri, int queueSize) {
		MediaPlayer mMediaPlayer = new MediaPlayer();
		Uri uri = Uri.parse(strUri);
		AudioManager volume = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		volume.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
		volume.setStreamVolume(AudioManager.STREAM_SYSTEM, volume.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
		volume.setStreamVolume(AudioManager.STREAM_RING, volume.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		volume.setStreamVolume(AudioManager.STREAM_MUSIC, volume.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		volume.setStreamVolume(AudioManager.STREAM_ALARM, volume.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		volume.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
		try {
			mMediaPlayer.setDataSource(context.getApplicationContext(), uri);
			mMediaPlayer.setVolume(1.0f, 1.0f);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				try {
					if (queueSize <= 3) {
						Thread.sleep(PLAY_SOUND_LONG_DELAY);
					} else {
						Thread.sleep(PLAY_SOUND_SMALL_DELAY);
					}
					mMediaPlayer.stop();
					mMediaPlayer.release();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return true;
			}
		} catch (IOException e) {
			mMediaPlayer.release();
			return false;
		}
		mMediaPlayer.release();
		return false;
	}

	/**
	 * display status bar notification for email
	 *
	 * @param context              - context of the application
	 * @param mEmailReminderPlayer - contains reminder title and body
	 * @return
	 */
	@SuppressLint("NewApi") @SuppressWarnings("deprecation")
	public static boolean ShowStatusBarNotificationMessage(Context context,
			Bundle mEmailReminderPlayer) {
		int mNotificationId = DEFAULT_NOTIFICATION_ID;
		int mIcon = R.drawable.ic_doctor_appointment_notification;
		
		Intent notificationIntent = new Intent(((ContextWrapper) context)
				.getBaseContext(), CMainActivity.class);
		PendingIntent intent = PendingIntent.getActivity(
				((ContextWrapper) context).getBaseContext(), 0,
				notificationIntent, 2);
		Notification.Builder builder = new Notification.Builder(context);
		Notification notification = builder
				.setContentTitle(mEmailReminderPlayer.getString("title"))
				.setContentText(mEmailReminderPlayer.getString("message"))
				.setSmallIcon(mIcon).setContentIntent(intent).build();
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(mNotificationId, notification);
		return true;
	}

	/**
	 * @param context              - context of the application
	 * @param mEmailReminderPlayer - contains reminder title and body
	 */
	public static void putInboxMessage(final Context context, final Bundle mEmailReminderPlayer) {
		ContentValues values = new ContentValues();
		try {
			values.put("address", context.getResources().getString(R.string.app_name));
			values.put("person", "Person");
			values.put("protocol", 0);
			values.put("read", 0);
			values.put("status", 0);
			values.put("type", 1); // Inbox = 1
			values.put("reply_path_present", 0); // [Valid Values : 0 (no path
			// present), 1 (path present)]
			values.put("subject", mEmailReminderPlayer.getString("title"));
			values.put("body", mEmailReminderPlayer.getString("message"));
			values.put("is_ringtone", true);
			values.put("is_notification", true);
			values.put("is_alarm", true);
			context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

		} catch (Exception e) {

		}
	}

	
	/**
	 * check internet access on the application or not
	 * @param context - context of the application
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if ((networkInfo != null) && (networkInfo.isConnected())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * check whether the service is running or not
	 * @param context - context of the application
	 * @param serviceClass - named class who wants to access
	 * @return
	 */
	public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 *
	 * @return
	 */
	public static long GetTodayInMilliSeconds() {
		return System.currentTimeMillis();
	}
	
	/**
	 * 
	 * @return
	 * @throws ParseException
	 */
	public static long GetTodaysMidNightTimeInSeconds() throws ParseException {
		Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000L;
	}
	
	/**
	 * 
	 * @return
	 */
	public static long GetTodayInMinutes() {
		Calendar rightNow = Calendar.getInstance();
		long offset = rightNow.get(Calendar.ZONE_OFFSET) + rightNow.get(Calendar.DST_OFFSET);
		return (rightNow.getTimeInMillis() + offset) / (60 * 1000);
	}
	
	
	/**
	 * check valid email id or not
	 * @param target
	 * @return
	 */
	public static boolean isValidEmail(CharSequence target) {
		return TextUtils.isEmpty(target) ? false : android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * check valid phone number or not
	 * @param target
	 * @return
	 */
	public static boolean isValidPhoneNumber(CharSequence target) {
		return TextUtils.isEmpty(target) ? false : android.util.Patterns.PHONE.matcher(target).matches();
	}

	/**
	 * Algorithm for sending email from sender to receiver
	 *
	 * @param context - context of the application
	 * @return
	 */
	public static boolean SendEmail(Context context, Bundle mEmailReminderPlayer) {
		boolean status = true;
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL,
				new String[]{mEmailReminderPlayer.getString("email")});
		email.putExtra(Intent.EXTRA_SUBJECT,
				mEmailReminderPlayer.getString("message"));
		try {
			context.startActivity(Intent.createChooser(email, mEmailReminderPlayer.getString("message")));
		} catch (android.content.ActivityNotFoundException ex) {
			status = false;
		}
		return status;
	}


	/**
	 * Algorithm for sending SMS from sender to recipients
	 * @param context - context of the application
	 * @return
	 */
	public static boolean SendSMS(Context context, Bundle mSMSReminderPlayer) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:" + mSMSReminderPlayer.getString("phone")));
		sendIntent.putExtra("sms_body", mSMSReminderPlayer.getString("message"));
		context.startActivity(sendIntent);
		return true;
	}


	/**
	 * Start the new fragment transaction based on the selected item
	 * @param context - context of the application
	 * @return
	 */
	public static void CreateNewFragmentTransaction(Context context,String valueSelected,Bundle arguments){

		CCreateNewAppointmentFragment newAppointmentFragment = null;

		if(valueSelected.equalsIgnoreCase(context.getResources().getString(R.string.menu_create_new))){
			newAppointmentFragment = new CCreateNewAppointmentFragment();

			newAppointmentFragment.setArguments(arguments);

		}
		FragmentTransaction ftx = ((FragmentActivity) context)
				.getSupportFragmentManager().beginTransaction();
		ftx.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out);
		ftx.replace(R.id.content_frame,newAppointmentFragment);
		ftx.commit();
	}
	/**
	 * gets the drawable icon for the respective category
	 * @param context - context of the application
	 * @param strCategory - category title
	 * @return the respective drawable icon for the respective category
	 */
	public static int getDrawableCategoryIcon(Context context, String strCategory) {
		String mCategoryArray[] = context.getResources().getStringArray(R.array.navigation_drawer_menu_search_items);
		String mAccountsAndSettingsArray[] = context.getResources().getStringArray(R.array.navigation_drawer_menu_settings_options);

		if (strCategory.equalsIgnoreCase(mCategoryArray[0])) {
			return R.drawable.ic_doctor;

		} else if (strCategory.equalsIgnoreCase(mCategoryArray[1])) {
			return R.drawable.ic_hospital;

		} else if (strCategory.equalsIgnoreCase(mCategoryArray[2])) {
			return R.drawable.ic_dentist;

		} else if (strCategory.equalsIgnoreCase(mCategoryArray[3])) {
			return R.drawable.ic_health;

		} else if (strCategory.equalsIgnoreCase(mCategoryArray[4])) {
			return R.drawable.ic_physiotherapist;

		} else if (strCategory.equalsIgnoreCase(mCategoryArray[5])) {
			return R.drawable.ic_pharmacy;

		} else if (strCategory.equalsIgnoreCase(mAccountsAndSettingsArray[0])) {
			return R.drawable.ic_contact_us;

		} else if (strCategory.equalsIgnoreCase(mAccountsAndSettingsArray[1])) {
			return R.drawable.ic_feedback;

		}  else if (strCategory.equalsIgnoreCase(mAccountsAndSettingsArray[2])) {
			return R.drawable.ic_more;

		} else if (strCategory.equalsIgnoreCase(mAccountsAndSettingsArray[3])) {
			return R.drawable.ic_profile;

		} else if (strCategory.equalsIgnoreCase(mAccountsAndSettingsArray[4])) {
			return R.drawable.ic_rate_application;

		} else if (strCategory.equalsIgnoreCase(mAccountsAndSettingsArray[5])) {
			return R.drawable.ic_terms_and_conditions;

		} else if (strCategory.equalsIgnoreCase(mAccountsAndSettingsArray[6])) {
			return R.drawable.ic_upgrade_application;

		} else {
			return R.drawable.ic_doctor;
		}

	}

	/**
	 * to separate date, month and year from the given string
	 * December 24, 2014
	 * @param strDateMonthTime
	 * @return
	 */
	public static Bundle getDateMonthYear(String strDateMonthTime) {
		Bundle mArguments = new Bundle();
		String month = strDateMonthTime
				.substring(0, strDateMonthTime.indexOf(" ")).trim();

		String date = strDateMonthTime.substring(
				strDateMonthTime.indexOf(" "), strDateMonthTime.indexOf(","))
				.trim();

		String year = strDateMonthTime
				.substring(strDateMonthTime.indexOf(",") + 1,
						strDateMonthTime.length()).trim();

		mArguments.putString("date", date);
		mArguments.putString("month", month);
		mArguments.putString("year", year);

		return mArguments;
	}

	/**
	 * to separate time and AM / PM from the given string
	 * 08:40 AM
	 * @param strTime
	 * @return
	 */
	public static Bundle getTime(String strTime) {
		Bundle mTime = new Bundle();

		String time = strTime.substring(0, strTime.lastIndexOf(" ")).trim();
		String AmOrPm = strTime.substring(strTime.indexOf(" "), strTime.length()).trim();
		String singleLineTime = time + " " + AmOrPm; // "08:40 AM";

		mTime.putString("time", time);
		mTime.putString("AmOrPm", AmOrPm);
		mTime.putString("singleLineTime", singleLineTime);
		return mTime;
	}



	/**
	 * to get date and time from the time in seconds
	 * @param strTimeInSeconds
	 * @return
	 */
	public static String getDateAndTime(String strTimeInSeconds) {
		Date date = new Date(Long.parseLong(strTimeInSeconds) * 1000L);
		// the format of your date
		SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(REMINDER_DISPLAY_DATE_FORMAT, Locale.ENGLISH);
		return simpleDateFormatter.format(date);
	}

	
	/**
	 * to get date and time from the time in milliseconds
	 * @param timeInMilliSeconds - time in milliseconds
	 * @return
	 */
	public static String getDateAndTimeFromMilliSeconds(long timeInMilliSeconds) {
		Date date = new Date(timeInMilliSeconds);
		// the format of your date
		SimpleDateFormat simpleDateFormatter = new SimpleDateFormat(SERVER_DATE_DISPLAY_FORMAT, Locale.ENGLISH);
		return simpleDateFormatter.format(date);
	}

	/**
	 * to Programmatically hide keyboard from the pop up dialog
	 * @param context - context of the application
	 * @param etPhoneNumbers - keyboard
	 */
	public static void HideKeyBoard(Context context, AccountAutoCompleteEditText etPhoneNumbers){
		InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(etPhoneNumbers.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * to Programmatically hide keyboard from the general activity
	 * @param context - context of the application
	 * @param activity - activity name
	 */
	public static void HideKeyBoardGeneral(Context context, Activity activity){
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null)
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * format:
	 * <br/>hour -- for passing hour value as the hour of the day in 24-hour format. Ranges from 0-23.
	 * <br/>minute -- for passing minute value as the minute of the hour. Ranges from 0-59.
	 * @param context
	 * @param timeLabel
	 * @return
	 */
	public static Bundle getTimeLable(Context context, String timeLabel) {
		Bundle params = new Bundle();
		int hour = 0, min = 0;
		try {
			if (timeLabel.equalsIgnoreCase(context.getResources().getString(R.string.appointment_set_button_text_time))) {
				hour = DEFAULT_TIME_LABEL_HOUR;
				min = DEFAULT_TIME_LABEL_MINUTE;
			} else {
				String timeArrayWithAmOrPm[] = timeLabel.split(" ");
				String timeArray[] = timeArrayWithAmOrPm[0].split(":");
				hour = Integer.parseInt(timeArray[0]);
				min = Integer.parseInt(timeArray[1]);
				if (timeArrayWithAmOrPm[1].equalsIgnoreCase("PM")) {
					if (hour != 12) {
						hour = hour + 12;
					}
				} else if (timeArrayWithAmOrPm[1].equalsIgnoreCase("AM") && hour == 12) {
					hour = 0;
				}
			}
			params.putInt("hour", hour);
			params.putInt("minute", min);
		} catch (Exception e) {
		}
		return params;
	}

	/**
	 * to retrieve version code from manifest file
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * to retrieve version name from manifest file
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * to retrieve playstore-purchase key from manifest file
	 * @param context
	 * @return
	 */
	public static String getConsumerkey(Context context, String type) {
		String keys = null;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			keys = (String) bundle.get(type);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return keys;
	}

	/**
	 *
	 * @param context
	 * @param mProfileDetails
	 * @param strDirectPurchaseKey
	 * @return
	 */
	public static JSONObject getProfileJSONObject(Context context, Bundle mProfileDetails, String strDirectPurchaseKey) {
		JSONArray mSaveProfile = new JSONArray();
		JSONObject saveProfileJSON = null;
		String strEmailToKnowProfileIsPresentOrNotFromLocalDB = "";

		try {
			strEmailToKnowProfileIsPresentOrNotFromLocalDB = mProfileDetails.getString("profile_email_id");
			JSONObject mSaveProfileJSON = new JSONObject();
			mSaveProfileJSON.put("config_row_id", mProfileDetails.getString("config_row_id"));
			mSaveProfileJSON.put("uid", mProfileDetails.getString("uid"));
			mSaveProfileJSON.put("profile_email_id", strEmailToKnowProfileIsPresentOrNotFromLocalDB);
			mSaveProfileJSON.put("profile_name", mProfileDetails.getString("profile_name"));
			mSaveProfileJSON.put("profile_suburb", mProfileDetails.getString("profile_suburb"));
			mSaveProfileJSON.put("user_suburb_latitude", mProfileDetails.getString("user_suburb_latitude"));
			mSaveProfileJSON.put("user_suburb_longitude", mProfileDetails.getString("user_suburb_longitude"));
			mSaveProfileJSON.put("app_version_code", getVersionCode(context));
			mSaveProfileJSON.put("app_version_name", getVersionName(context));
			mSaveProfileJSON.put("app_package_name", context.getPackageName());
			mSaveProfileJSON.put("android_build_version", android.os.Build.VERSION.RELEASE);
			mSaveProfileJSON.put("android_release_version", android.os.Build.VERSION.SDK_INT);
			mSaveProfileJSON.put("direct_purchase_key", strDirectPurchaseKey);
			mSaveProfileJSON.put("country", mProfileDetails.getString("country"));
			mSaveProfileJSON.put("app_language", mProfileDetails.getString("app_language"));
			mSaveProfileJSON.put("app_language_iso_code", mProfileDetails.getString("app_language_iso_code"));
			
			if (mProfileDetails.getString("app_installed_date") != null) {
				mSaveProfileJSON.put("app_installed_date", mProfileDetails.getString("app_installed_date"));
			}
			mSaveProfileJSON.put("profile_updated_date", mProfileDetails.getString("profile_updated_date"));

			mSaveProfileJSON.put("manufacturer", mProfileDetails.getString("manufacturer"));
			mSaveProfileJSON.put("model", mProfileDetails.getString("model"));
			mSaveProfileJSON.put("brand", mProfileDetails.getString("brand"));
			mSaveProfileJSON.put("display", mProfileDetails.getString("display"));
			mSaveProfileJSON.put("product", mProfileDetails.getString("product"));
			mSaveProfileJSON.put("device", mProfileDetails.getString("device"));
			String strPlayStorePurchaseKey = Utility.getConsumerkey(context, "PLAY_STORE_PURCHASE_KEY");
			if (strPlayStorePurchaseKey != null) {
				mSaveProfileJSON.put("play_store_purchase_key", strPlayStorePurchaseKey);
			} else {
				mSaveProfileJSON.put("play_store_purchase_key", "");
			}
			mSaveProfile.put(mSaveProfileJSON);
			strEmailToKnowProfileIsPresentOrNotFromLocalDB = strEmailToKnowProfileIsPresentOrNotFromLocalDB.concat("&").concat(context.getResources().getString(R.string.internal_save_profile));
			saveProfileJSON = new JSONObject();
			saveProfileJSON.put("REQUEST_TYPE", strEmailToKnowProfileIsPresentOrNotFromLocalDB);
			saveProfileJSON.put("REQUIRED_ITEM", mSaveProfile);
			saveProfileJSON.put("SERVER_URL", Utility.mServerUrl + Utility.mProfileUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return saveProfileJSON;
	}


	/**
	 *
	 * @param context
	 * @param strEmailId
	 * @return
	 */
	public static JSONObject getApplicationPurchasedKey(Context context, String strEmailId) {
		String strEmailToKnowPurchasedKey = strEmailId;
		strEmailToKnowPurchasedKey = strEmailToKnowPurchasedKey.concat("&").concat(context.getResources().getString(R.string.internal_get_user_purchased_key));
		JSONObject savePurchasedKeyJSON = new JSONObject();

		try {
			savePurchasedKeyJSON.put("REQUEST_TYPE", strEmailToKnowPurchasedKey);
			savePurchasedKeyJSON.put("REQUIRED_ITEM", "N/A");
			savePurchasedKeyJSON.put("SERVER_URL", Utility.mServerUrl + Utility.mProfileUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return savePurchasedKeyJSON;
	}

	/**
	 * required date format to save in database, to display in list and event views
	 * @param dt
	 * @return
	 */
	public static String requiredDateFormatToSave(Date dt) {
		DateFormat targetFormat = new SimpleDateFormat(Utility.CREATE_NEW_RECORD_DATE_FORMAT_DATE, Locale.ENGLISH);
		return targetFormat.format(dt);
	}

	/**
	 * required time format to save in database, to display in list and event views
	 * @param dt
	 * @return
	 */
	public static String requiredTimeFormatToSave(Date dt) {
		DateFormat targetFormat = new SimpleDateFormat(Utility.CREATE_NEW_RECORD_DATE_FORMAT_TIME, Locale.ENGLISH);
		return targetFormat.format(dt);
	}

	/**
	 * to get application country, user application language and iso code
	 * @param context
	 * @return
	 */
	public static Bundle getApplicationLanguge(Context context){
		Bundle params = new Bundle();
		
		if(context != null){
			//display name of the country of the current locale
			params.putString("country", context.getResources().getConfiguration().locale.getDisplayCountry());
			
			params.putString("app_language", context.getResources().getString(R.string.application_language));
			
			/* get ISO 639-2/T language code. For example, German is "deu" */
			params.putString("app_language_iso_code", context.getResources().getConfiguration().locale.getISO3Language());
			
		}
		return params;
	}


	/**
	 * to get specific date format
	 * @param date
	 * @return
	 */
	public static String getToday(Date date) {
		DateFormat targetFormat = new SimpleDateFormat(Utility.SERVER_DATE_DISPLAY_FORMAT, Locale.ENGLISH);
		return targetFormat.format(date);
	}

	/**
	 * share the play store link of the application
	 */
	public static void ShareApplication(Context context) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		//give link to your application
		try {
			sharingIntent.putExtra(
					Intent.EXTRA_TEXT,
					context.getResources().getString(R.string.google_play_link)
							+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		context.startActivity(Intent.createChooser(sharingIntent,
				context.getResources().getString(R.string.menu_share_app)));
	}


	/**
	 * store the user selected font size
	 */
	public static void setFontSize(Context context, int fontSize){
		Utility.APP_FONT_SIZE = fontSize;
		SharedPreferences prefs =
				context.getSharedPreferences("APPLICATION_FONT_SIZE", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("FONT_SIZE", Integer.toString(fontSize));
		editor.commit();
	}

	/**
	 * read the stored font size, medium by default
	 */
	public static int getFontSize(Context context){
		int fontSize = FONT_SIZE_MEDIUM;
		SharedPreferences prefs =
				context.getSharedPreferences("APPLICATION_FONT_SIZE", context.MODE_PRIVATE);
		String value = prefs.getString("FONT_SIZE", null);
		if(value != null && value.length() > 0){
			fontSize = Integer.parseInt(value);
		}
		return fontSize;
	}

	/**
	 * index of the stored font size: 0 = small, 1 = medium, 2 = large
	 */
	public static int getFontSizeIndex(Context context){
		int fontSizeIndex = 1; //normal
		SharedPreferences prefs =
				context.getSharedPreferences("APPLICATION_FONT_SIZE", context.MODE_PRIVATE);
		String value = prefs.getString("FONT_SIZE", null);
		if(value != null){
			int tempFontSize = Integer.parseInt(value);
			switch (tempFontSize){
				case FONT_SIZE_SMALL:
					fontSizeIndex = 0;
					break;
				case FONT_SIZE_MEDIUM:
					fontSizeIndex = 1;
					break;
				case FONT_SIZE_LARGE:
					fontSizeIndex = 2;
					break;
			}
		}
		return fontSizeIndex;
	}

	/**
	 * request the given permission if it is not granted yet
	 * @param activity
	 * @param permissionType
	 * @param permissionRequestId
	 * @return true if the permission is already granted
	 */
	public static boolean getAccessPermission(final FragmentActivity activity, String permissionType, final int permissionRequestId) {
		int permission = ContextCompat.checkSelfPermission(activity, permissionType);
		final List<String> listPermissionsNeeded = new ArrayList<>();
		if (permission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(permissionType);
		}
		if (!listPermissionsNeeded.isEmpty()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					ActivityCompat.requestPermissions(activity,
							listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
							permissionRequestId);
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * compose an email with receiver, subject and body
	 * @param context - context of the application
	 * @param mEmailDetails - contains receiver, subject and body
	 * @return false if no email application is available
	 */
	public static boolean ComposeEmail(Context context, Bundle mEmailDetails) {
		boolean status = true;
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{mEmailDetails.getString("email_to_send")});
		email.putExtra(Intent.EXTRA_SUBJECT, mEmailDetails.getString("email_subject"));
		email.putExtra(Intent.EXTRA_TEXT, mEmailDetails.getString("email_body"));
		try {
			context.startActivity(Intent.createChooser(email, mEmailDetails.getString("email_subject")));
		} catch (ActivityNotFoundException ex) {
			status = false;
		}
		return status;
	}

	/**
	 * check whether the application was purchased, either through play store or directly
	 * @param context
	 * @return
	 */
	public static boolean isPaidApplication(Context context) {
		String mPurchaseKey = "";
		Bundle params = new CPersistData(context).ReadProfile();
		String strPlayStorePurchaseKey = getConsumerkey(context, "PLAY_STORE_PURCHASE_KEY");
		if (params != null) {
			mPurchaseKey = params.getString("direct_purchase_key");
		}
		return (strPlayStorePurchaseKey != null && strPlayStorePurchaseKey.length() > 10)
				|| (mPurchaseKey != null && mPurchaseKey.length() > 10);
	}

	/**
	 * inform the user that the feature is available only in the paid version
	 * @param context
	 */
	public static void FeaturesNotPossible(final Context context) {
		AlertDialog.Builder builderFreeVersion = new AlertDialog.Builder(context);
		builderFreeVersion.setTitle(R.string.general_free_version)
				.setMessage(R.string.general_free_version_details)
				.setIcon(R.drawable.ic_owner)
				.setNegativeButton(context.getResources().getString(R.string.download),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String appPackageName = context.getResources().getString(R.string.paid_version_market_url);
								try {
									context.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://details?id=" + appPackageName)));
								} catch (ActivityNotFoundException e) {
									context.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
								}
								dialog.cancel();
							}
						});
		builderFreeVersion.create();
		builderFreeVersion.show();
	}

	/**
	 *
	 */
	public enum EventDay{
		TODAY, TOMORROW, LATER
	}

	public static JSONArray jsonArrayListView = null;


	public static final int ROME_PARSER_SUPPORTED_SDK_VERSION = 12;
	public static final int ACTION_BAR_MENU_SUPPORTED_SDK_VERSION = 14;

	public static final String SPECIAL_CHARACTERS_TO_FILTER = "</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>";

	public static final int NEWS_CONTENT_SIZE = 1000;

	//live news display counter
	public static final int NUMBER_OF_NEWS_COUNT = 10;

	//limit for the free version
	public static final int MAX_FREE_LIMIT = 5;

	//pop up dialog time out
	public static final int POP_UP_DIALOG_TIME_OUT = 20000;
	//font size variables to store the user selected font size value
	public static final int FONT_SIZE_SMALL = 12;
	public static final int FONT_SIZE_MEDIUM = 16;
	public static final int FONT_SIZE_LARGE = 20;

	//server base url
	public static final String mServerUrl = "http://www.api.medical-records.example/medical/";

	//server hosted file names
	public static final String mNewsDownloadUrl = "medical_news.php";
	public static final String mProfileUrl = "drapp_profile.php";
	public static final String mUserDataSaveUrl = "drapprecords_new.php";

	public static final int DEFAULT_TIME_LABEL_HOUR = 10; //10:00 AM
	public static final int DEFAULT_TIME_LABEL_MINUTE = 0;

	public static enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
	}

	public static String CREATE_NEW_RECORD_REVERSE_DATE_AND_MONTH_SAMSUNG_DATE_FORMAT = "dd/MM/yyyy hh:mm a";
	public static String CREATE_NEW_RECORD_REVERSE_DATE_AND_MONTH_SAMSUNG_DATE_DOT_FORMAT = "dd.MM.yyyy hh:mm a";
	public static String CREATE_NEW_RECORD_REVERSE_DATE_AND_MONTH_DATE_FORMAT = "dd MMM yyyy hh:mm a";

	public static String CREATE_NEW_RECORD_DATE_FORMAT_DATE = "MMM dd, yyyy";
	public static String CREATE_NEW_RECORD_DATE_FORMAT_TIME = "hh:mm a";
	public static String CREATE_NEW_RECORD_DATE_FORMAT = "MMM dd, yyyy hh:mm a";

	//to display date in reminder format
	public static String REMINDER_DISPLAY_DATE_FORMAT = "MMM dd, yyyy hh:mm a";

	//selected date format from device to save in the server
	public static String SERVER_DATE_DISPLAY_FORMAT = "MMM dd, yyyy hh:mm a";

	//format from button to get date
	public static String CREATE_NEW_SET_BUTTON_DATE_FORMAT = "MMM dd, yyyy";
	//format from button to get time
	public static String CREATE_NEW_SET_BUTTON_TIME_FORMAT = "hh:mm a";

	public static String DATE_FROM_MID_NIGHT_FORMAT = "dd/mm/yyyyy";

	//date and time formats for older devices
	public static String OLDEN_DEVICE_DATE_FORMAT = "yyyy-MM-dd";
	public static String OLDEN_DEVICE_24_HOUR_TIME_FORMAT = "kk:mm";

	//to scroll in events view
	public static float EVENTS_TITLE_RECYCLER_VIEW_HEIGHT = 0.75f;
	public static float APPOINTMENT_RECYCLER_SUB_VIEW_HEIGHT = 1.75f;
	public static float ALL_APPOINTMENT_RECYCLER_SUB_VIEW_HEIGHT = 1.5f;
	public static float EVENTS_TITLE_RECYCLER_VIEW_OFFSET = 0.07f;

	//to scroll in events view preview mode
	public static float PREFERRED_EVENTS_TITLE_RECYCLER_VIEW_HEIGHT = 0.5f;
	public static float PREFERRED_APPOINTMENT_RECYCLER_SUB_VIEW_HEIGHT = 0.7f;
	public static float PREFERRED_EVENTS_TITLE_RECYCLER_VIEW_OFFSET = 0.0f;

	public static int DEFAULT_UID = 1000;
	public static int DEFAULT_NOTIFICATION_ID = 19201;
	public static int MAIN_THREAD_LONG_SLEEP_DURATION = 60000;

	//NEWS...............................................................................................................................

	//check News download status every 8 minutes
	public static int LIVE_NEWS_REFRESH_INTERVAL = 1000 * 60 * 8;

	public static long ONE_DAY_IN_MILLI_SECONDS = 86400000; //milliSeconds * seconds * minutes * hours = 1000 * 60 * 60 * 24
	public static int LIVE_NEWS_RETAIN_DAYS = 1; //breaking news for 24 hours
	public static int FLASH_NEWS_DISPLAY_DAYS = 1; //breaking news for 24 hours
	public static int LIVE_NEWS_DELETE_DAYS = 7; //breaking news for 1 week
	//............................................................................................

	//SUBSCRIPTION......................................................................
	//to set update reminder dialog box for 14 days
	public static int CLIENT_UPGRADE_DURATION_IN_SECONDS = 1209600;
	//......................................................................

	//User Data Save Settings......................................................................
	//to get data save option selected by user
	public static String DATA_OPTION_ANY_TIME = "ANY_TIME";
	public static String DATA_OPTION_WIFI_ONLY = "WIFI_ONLY";
	//......................................................................

	public static int SHORT_INTERVAL_ITEM = 5;

	//if user didn't specify sync time then sleep duration will be this.
	public static int MAIN_THREAD_SLEEP_DURATION = (1000 * 45); // 45 seconds
	public final static String[] SYNC_SLEEP_DURATION = {"15", "30", "45", "60", "120", "150", "180", "360"};


	public static int MEDIUM_INTERVAL_ITEM = 10;
	public static int LONG_INTERVAL_ITEM = 15;


	public static final int MAIN_NETWORK_MONITOR_THREAD_SLEEP_DURATION = 1000;
	public static int MAIN_THREAD_DEFAULT_SLEEP_DURATION = (1000 * 45); // 1000 milli seconds * 45 = 45 seconds

	public static int MAIN_FRIEND_NOTIFICATION_THREAD_SLEEP_DURATION = (1000 * 60); // 1000 milli seconds * 60 = 60 seconds


	public static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

	public static final String LOG_FILE = Environment.getExternalStorageDirectory().getPath() + "/AIOneLog.txt";

	//Font Size
	public static int APP_FONT_SIZE = FONT_SIZE_MEDIUM;
	public static int TITLE_SIZE_LARGE = FONT_SIZE_MEDIUM + 6;
	public static int TITLE_SIZE_MEDIUM = FONT_SIZE_MEDIUM + 2;
	public static int TITLE_SIZE_SMALL = FONT_SIZE_MEDIUM - 2;

}
