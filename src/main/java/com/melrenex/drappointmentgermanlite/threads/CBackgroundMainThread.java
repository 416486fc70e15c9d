/*
 * Runs one shared background worker that finds appointment reminders that have come due. For each
 * one it posts a status-bar notification, queues vibration, sound and an optional spoken alert,
 * and marks the row notified in the database so it fires once. StartMainActivityThread opens the
 * database, creates the alert queue and a text-to-speech engine, then starts the loop;
 * StopMainActivityThread shuts the engine down and ends the loop. New reminders are gathered only
 * when the queue is empty, and an AsyncTask drains the queue, polling under the same instance lock
 * that StartMainService holds. Voice alerts are dropped until onInit reports that the speech
 * engine is ready.
 */
package com.melrenex.drappointmentgermanlite.threads;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.IAsyncTaskServerConnection;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;

public class CBackgroundMainThread implements Runnable,IAsyncTaskServerConnection ,TextToSpeech.OnInitListener{

    /**
     * Static, so every instance shares one worker thread. A second instance cannot start a loop
     * while the first thread is alive. Volatile, as a stop from another thread replaces it.
     */
    private static volatile Thread mainThread = null;
    /**
     * Static run flag shared by all instances. Stopping any instance ends the loop of the shared
     * thread; volatile, so the worker sees it.
     */
    private static volatile boolean isMainActivityThreadRunning = true;
    /**
     * Per-instance guard set around each pass of the loop; the loop clears it after the pass, and
     * both start and stop reset it to false.
     */
    private boolean mLockMainThread = false;
    private static AudioManager mVolume = null;
    private TextToSpeech mTextToSpeech = null;
    /**
     * Set only by onInit, and true only when the speech engine reported success; playAllAlerts
     * drops voice entries while it is false.
     */
    private boolean mIsTTSInitializedFlag;
    /**
     * Pending alerts as Bundles with the keys type, message, uri and tone, filled on the worker
     * and drained by AlertsAsyncTask. Null until Initialize runs, so StartMainActivityThread must
     * be called before the loop or PlayAlerts touches it.
     */
    private Queue<Bundle> alertQueue = null;
    Context context = null;
    private CPersistData mDatabase = null;

    // Constructor
    public CBackgroundMainThread(Context context) {
        this.context = context;
    }

    // initialize thread
    private void Initialize(){
        // Opens the store and creates its table before StartMainService reads the appointment
        // lists from it.
        mDatabase = new CPersistData(context);
        mDatabase.CreateDataTable(context);
        // A fresh queue on each start drops any alerts left from an earlier run.
        alertQueue = new LinkedList<>();
    }

    // initialize
    public void InitThread(){
        // Raises the shared flag again after an earlier stop cleared it, so the new worker's loop
        // can run.
        isMainActivityThreadRunning = true;
        // Creating the engine starts its set-up asynchronously; onInit, passed here as the
        // listener, is called later with the result.
        mTextToSpeech = new TextToSpeech(context, this);
    }

    // start the main thread
    public synchronized boolean StartMainActivityThread() {
        boolean success = false;
        // Starts only when no worker is alive; otherwise it returns false and leaves the running
        // worker alone.
        if (mainThread == null || !mainThread.isAlive()) {
            Initialize();
            InitThread();
            mainThread = new Thread(this);
            if (mainThread != null) {
                mLockMainThread = false;
                mainThread.start();
                success = true;
            }
        }
        return success;
    }

    // main thread loop: checks the appointments and plays the queued alerts
    @Override
    public void run() {
        // A worker that a stop has replaced ends, even when a start has set the flag again.
        while (isMainActivityThreadRunning && mainThread == Thread.currentThread()) {
            try {
                if (!mLockMainThread) {
                    mLockMainThread = true;

                    // check if all alerts are played then
                    if (alertQueue.size() == 0) {
                        StartMainService();

                        // Runs straight after gathering, so alerts queued in this pass start
                        // playing in the same pass.
                        PlayAlerts();
                    }
                    mLockMainThread = false;
                }
                // let the thread sleep for sometime; a local copy, as a stop may clear the field
                Thread thread = mainThread;
                if ( thread != null ) {
                    // Joining the worker on itself cannot end early, so this is a timed sleep of
                    // MAIN_THREAD_SLEEP_DURATION that the interrupt from a stop cuts short.
                    thread.join(Utility.MAIN_THREAD_SLEEP_DURATION);
                }

            } catch (InterruptedException | ParseException e) {
                // The interrupt from a stop lands here, and the loop then exits on its next check.
                e.printStackTrace();
            }
        }
    }

    // start the main service; synchronized, as the alert task polls the queue under the same lock
    public synchronized void StartMainService() throws ParseException {
        String strTomorrowEventTimeInSeconds = null;

        // Day-before reminders due today: the window ends at tomorrow's midnight, in whole seconds
        // as the database columns are.
        long tomorrowInSeconds = Utility.GetTomorrowInSeconds(Utility.GetTodaysMidNightTimeInSeconds());
        JSONArray jsonArrayTomorrowsAppointment = mDatabase.GetTomorrowsAppointmentList(tomorrowInSeconds);

        if (jsonArrayTomorrowsAppointment != null ) {
            for (int i = 0; i < jsonArrayTomorrowsAppointment.length(); i++)
            {
                try {
                    // The stored reminder time is turned into an HH:MM string and compared with
                    // the clock in minutes since midnight. For example, 18:30 gives 18*60+30 =
                    // 1110, so the reminder fires on any pass from 18:30 onward.
                    strTomorrowEventTimeInSeconds = jsonArrayTomorrowsAppointment.getJSONObject(i).getString("a_day_before_date_in_seconds");
                    String[] strTomorrowTimeInHoursMinute = Utility.GetTimeFromSeconds (Long.parseLong(strTomorrowEventTimeInSeconds)).split(":");
                    String[] strHourMinute = Utility.GetCurrentTime ().split(":");
                    int currentTimeInMinutes = (Integer.parseInt(strHourMinute[0])*60) + Integer.parseInt(strHourMinute[1]);
                    int tomorrowsReminderTimeInMinutes = (Integer.parseInt(strTomorrowTimeInHoursMinute[0])*60) +
                            Integer.parseInt(strTomorrowTimeInHoursMinute[1]);


                    // Fires when the clock has reached the reminder minute and
                    // previous_day_notify_flag is still 0. The flag is set to 1 below, so each row
                    // alerts once even though later passes still find it past due.
                    if ( currentTimeInMinutes >= tomorrowsReminderTimeInMinutes && Integer.parseInt(jsonArrayTomorrowsAppointment.getJSONObject(i).getString("previous_day_notify_flag")) == 0)
                    {
                        Bundle paramsNotify = new Bundle();
                        String title = context.getResources().getString(R.string.general_appointment_details);
                        // Strips every asterisk from the title text before it is shown.
                        title =  title.replaceAll("\\*", "");
                        String notifyMessage = String.format(context.getResources().getString(R.string.tomorrow_notify_appointment_details),
                                jsonArrayTomorrowsAppointment.getJSONObject(i).getString("doctors_name"), context.getResources().getString(R.string.app_name) );
                        paramsNotify.putString("title", title);
                        paramsNotify.putString("message", notifyMessage);
                        Utility.ShowStatusBarNotificationMessage(context,paramsNotify);

                        // Queues vibrate, then sound with tone 1, then voice if enabled; the queue
                        // is first in, first out, so the task plays them in that order.
                        try {
                            Bundle params = new Bundle();
                            params.putString("message", "");
                            params.putString("uri", "");
                            params.putString("tone", "");
                            params.putString("type", "vibrate");
                            alertQueue.add(params);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                        try
                        {
                            Bundle params = new Bundle();
                            params.putString("message", "");
                            params.putString("uri", "");
                            params.putString("tone", "1");
                            params.putString("type", "sound");
                            alertQueue.add(params);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                        int voice_reminder_flag =  Integer.parseInt( jsonArrayTomorrowsAppointment.getJSONObject(i).getString("voice_reminder_flag")) ;
                        {
                            if (voice_reminder_flag == 1) 
                            {
                                try 
                                {
                                    Bundle params = new Bundle();
                                    // The voice entry carries the same text as the notification
                                    // for the speech engine to read aloud.
                                    params.putString("message", notifyMessage);
                                    params.putString("uri", "");
                                    params.putString("type", "voice");
                                    params.putString("tone", "");
                                    alertQueue.add(params);
                                } 
                                catch (IllegalStateException e) 
                                {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Marks the row so later passes skip it. This runs after the alerts are
                        // queued, so a JSON failure above leaves the flag at 0 and the row is
                        // tried again on the next pass.
                        Bundle paramsUpdate = new Bundle();
                        paramsUpdate.putString("config_row_id", jsonArrayTomorrowsAppointment.getJSONObject(i).getString("config_row_id"));
                        paramsUpdate.putString("previous_day_notify_flag", "1");
                        mDatabase.updateAppointmentData(paramsUpdate);
                } 

            } catch (JSONException e) {
                // A row with a missing key is skipped for this pass, and the loop goes on with the
                // next row.
                e.printStackTrace();
            }
            
            }
        } 


        // The same-day check takes today's midnight and compares each row's own
        // time_of_reminder_in_seconds, in the same minutes-since-midnight form as above.
        long today =  Utility.GetTodaysMidNightTimeInSeconds();
        JSONArray jsonArrayTodaysAppointment = mDatabase.GetTodaysAppointmentList(today);

        if (jsonArrayTodaysAppointment != null ) {

            for (int i = 0; i < jsonArrayTodaysAppointment.length(); i++)
            {
                try {
                    String strReminderTimeInSeconds = jsonArrayTodaysAppointment.getJSONObject(i).getString("time_of_reminder_in_seconds");
                    String[] strRemHourMinute = Utility.GetTimeFromSeconds (Long.parseLong(strReminderTimeInSeconds)).split(":");
                    String[] strCurHourMinute = Utility.GetCurrentTime ().split(":");
                    int currentTimeInMinutes = (Integer.parseInt(strCurHourMinute[0])*60) + Integer.parseInt(strCurHourMinute[1]);
                    int reminderTimeInMinutes = (Integer.parseInt(strRemHourMinute[0])*60) + Integer.parseInt(strRemHourMinute[1]);

                    // Same rule as the day-before check, but with the separate
                    // appointment_day_notify_flag, so the day-before reminder and the same-day
                    // reminder each fire once.
                    if ( currentTimeInMinutes >= reminderTimeInMinutes && Integer.parseInt(jsonArrayTodaysAppointment.getJSONObject(i).getString("appointment_day_notify_flag")) == 0)
                    {
                        Bundle paramsNotify = new Bundle();
                        String title = context.getResources().getString(R.string.general_appointment_details);
                        title =  title.replaceAll("\\*", "");
                        // Unlike the day-before text, the same-day message also carries the
                        // appointment time.
                        String notifyMessage = String.format(context.getResources().getString(R.string.today_notify_appointment_details),
                                jsonArrayTodaysAppointment.getJSONObject(i).getString("doctors_name"),jsonArrayTodaysAppointment.getJSONObject(i).getString("time_of_appointment"), context.getResources().getString(R.string.app_name) );
                        paramsNotify.putString("title", title);
                        paramsNotify.putString("message", notifyMessage);
                        Utility.ShowStatusBarNotificationMessage(context,paramsNotify);

                        try {
                            Bundle params = new Bundle();
                            params.putString("message", "");
                            params.putString("uri", "");
                            params.putString("tone", "");
                            params.putString("type", "vibrate");
                            alertQueue.add(params);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        
                        try
                        {
                            Bundle params = new Bundle();
                            params.putString("message", "");
                            params.putString("uri", "");
                            // Tone 0 here against 1 for the day-before alert; playAllAlerts passes
                            // it to Utility.SoundAlert as its when argument.
                            params.putString("tone", "0");
                            params.putString("type", "sound");
                            alertQueue.add(params);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                        int voice_reminder_flag =  Integer.parseInt( jsonArrayTodaysAppointment.getJSONObject(i).getString("voice_reminder_flag")) ;
                        if (voice_reminder_flag == 1) {
                            try 
                            {
                                Bundle params = new Bundle();
                                params.putString("message", notifyMessage);
                                params.putString("uri", "");
                                params.putString("tone", "");
                                params.putString("type", "voice");
                                alertQueue.add(params);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                        Bundle paramsUpdate = new Bundle();
                        paramsUpdate.putString("config_row_id", jsonArrayTodaysAppointment.getJSONObject(i).getString("config_row_id"));
                        paramsUpdate.putString("appointment_day_notify_flag", "1");
                        mDatabase.updateAppointmentData(paramsUpdate);
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // run the async task to play sound and vibrate command
    private void PlayAlerts() {
         // Starts a task only when something is queued; the loop gathers nothing more until that
         // task has drained the queue.
         if ( alertQueue.size() > 0 ) {
             AlertsAsyncTask pushTask = new AlertsAsyncTask();
             pushTask.execute();
         }
    }

    /**
     * Needed for IAsyncTaskServerConnection; no server reply is handled here.
     */
    public void onTaskComplete(String response) {
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Sets the engine to the device's default locale before marking it ready.
            mTextToSpeech.setLanguage(Locale.getDefault());
            mIsTTSInitializedFlag = true;
        }
        else
            mIsTTSInitializedFlag = false;
    }

    // async task that plays the queued alerts
    private class AlertsAsyncTask extends AsyncTask<Void, Void, Void>
    {
        public AlertsAsyncTask()
        {
        }

        // do task in background
        @Override
        protected Void doInBackground(Void... inputParams)
        {
            Bundle params;
            // The iterator only tests whether entries remain. Each entry is taken with poll under
            // the outer instance's lock, the same lock StartMainService holds, so a poll never
            // interleaves with a batch being added.
            Iterator<Bundle> iterator = alertQueue.iterator();
            while (iterator.hasNext()) {
                synchronized (CBackgroundMainThread.this) {
                    params = alertQueue.poll();
                }
                // Alerts play one at a time on this background thread, and voice alerts wait
                // inside the call, so spoken entries follow each other rather than overlap in
                // time.
                playAllAlerts(params);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
        }
    }

    // play alert
    private void playAllAlerts(Bundle params) {
        
        // An entry whose type matches no branch is polled and then dropped without playing.
        String strType = params.getString("type");
        if (strType.equalsIgnoreCase("vibrate")) {
            try {
                Utility.VibrationAlert(context, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (strType.equalsIgnoreCase("sound")) 
        {
            String soundUri = params.getString("uri");
            // A non-empty uri plays that sound. Every entry queued in this class has an empty uri,
            // so the tone number is used instead.
            if (soundUri.length() > 0) {
                // The number of alerts still queued is passed along with the sound.
                Utility.SoundAlertFromUri(context, soundUri, alertQueue.size() );
            } else {
                try {
                    int when = Integer.parseInt(params.getString("tone"));
                    Utility.SoundAlert(context, true, when , alertQueue.size() );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if ( strType.equalsIgnoreCase("voice") )
        {
            String text = null;
            if ( mIsTTSInitializedFlag )
            {
                text = params.getString("message");
                // The four-argument speak exists from API 21 on; older releases use the
                // three-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
                else
                    mTextToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);

                try {
                    // Speech plays asynchronously after speak returns, so the task waits: the long
                    // delay while three or fewer alerts remain, the short one otherwise.
                    if ( alertQueue.size() <= 3 )
                        Thread.sleep(Utility.PLAY_SOUND_LONG_DELAY);
                    else
                        Thread.sleep(Utility.PLAY_SOUND_SMALL_DELAY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    // stop thread
    public boolean StopMainActivityThread() {
        boolean success = false;

        // Releases the speech engine; a later start creates a new one in InitThread.
        if ( mTextToSpeech != null ) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
        }

        if (mainThread != null && mainThread.isAlive()) {
            mLockMainThread = false;
            isMainActivityThreadRunning = false;
            // Wakes the worker from its sleep; it ends on its next check of the run flag, cleared
            // first.
            mainThread.interrupt();
            // Clearing the field lets a later start create a new worker at once, and the old
            // worker's loop test fails because it is no longer mainThread.
            mainThread = null;
            success = true;
        }
        // False when no worker was alive; the speech engine is shut down either way.
        return success;
    }
}
