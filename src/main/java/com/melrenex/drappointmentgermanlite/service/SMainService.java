/*
 * Checks the stored appointments against the current time of day and, for each reminder that has
 * come due and has not yet been shown, posts a status bar notification and queues vibration, sound
 * and optional spoken alerts. Each start request first runs CheckTodaysAppointment, which fills
 * alertQueue and sets a per-appointment notify flag in the database so the same reminder is not
 * raised twice. PlayAlerts then hands the queue to AlertsAsyncTask, which plays the alerts on a
 * background thread through playAllAlerts. Spoken alerts depend on the text-to-speech engine,
 * which reports readiness asynchronously through onInit.
 */
package com.melrenex.drappointmentgermanlite.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import com.melrenex.drappointmentgermanlite.R;
import com.melrenex.drappointmentgermanlite.utils.CPersistData;
import com.melrenex.drappointmentgermanlite.utils.Utility;

import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;

/*
* Service that checks the stored appointments for tomorrow and today and, for reminders that are due,
* shows a status bar notification and queues vibration, sound and voice alerts.
*/
public class SMainService extends Service implements TextToSpeech.OnInitListener{

    public static final int MSG_BUNDLE = 1;

    final static int myAppID = 4477;

    private static boolean startFlag = false;
    private static AudioManager mVolume = null;

    /**
     * Static and null until Initialize runs in onCreate.
     */
    public static Handler mPopUpHandler = null;
    public static NotificationManager notificationManager = null;
    /**
     * Created in Initialize and used by CheckTodaysAppointment to read appointment lists and store
     * the notify flags.
     */
    private static CPersistData mDatabase = null;

    private final String ADDRESS = "address";
    private final String PERSON = "person";
    private final String DATE = "date";
    private final String READ = "read";
    private final String STATUS = "status";
    private final String TYPE = "type";
    private final String BODY = "body";

    private final int MESSAGE_TYPE_INBOX = 1;
    private final int MESSAGE_TYPE_SENT = 2;

    /**
     * Set only by onInit; voice alerts are skipped while it is false, including those played
     * before the engine finishes starting.
     */
    private boolean mIsTTSInitializedFlag = false;
    private TextToSpeech mTextToSpeech = null;

    /**
     * FIFO queue of alert Bundles with keys type, message, uri and tone; filled on the
     * start-command thread and drained by AlertsAsyncTask in the background.
     */
    private Queue<Bundle> alertQueue = null;
    private Context context = null;

    //Constructor
    public SMainService(){
        // The service itself is used as the Context for the database, resources, notifications and
        // text-to-speech.
        context = this;
    }


    /**
     * Sets up every member the other methods read, so it must run before any start command is
     * handled.
     */
    private synchronized void Initialize(){

        mDatabase = new CPersistData(context);

        if(mDatabase != null)
        {
            // Creates the appointment table before any query runs against it.
            mDatabase.CreateDataTable(context);

        }

        mPopUpHandler = new Handler();

        //Handle notification service
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        alertQueue = new LinkedList<Bundle>();

        // Initialization is asynchronous; this service receives the result in onInit.
        mTextToSpeech = new TextToSpeech(context,this);

        // Marks the service as started when the stored state is missing or NOT_STARTED; any other
        // stored value is left unchanged.
        if(mDatabase.ReadAppConfig().getString("service_start_state") == null || mDatabase.ReadAppConfig().getString("service_start_state").equalsIgnoreCase("NOT_STARTED"))
        {
            Bundle paramsUpdate = new Bundle();
            paramsUpdate.putString("service_start_state","STARTED");
            mDatabase.UpdateAppConfig(paramsUpdate);
        }


    }

    /*
    * onCreate() : called when the service is created for the first time.
    */
    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before the first onStartCommand, so the queue, database and speech engine
        // exist when handleToStart needs them.
        Initialize();
    }

    @Override
    public void onDestroy() {
        if(mTextToSpeech != null)
        {
            mTextToSpeech.stop();
            // Shutting down releases the speech engine; the service cannot speak again after this.
            mTextToSpeech.shutdown();
        }

        super.onDestroy();
    }

    /*
    * onStartCommand(): called every time when the service is invoked,
    * this function with startId and flags
    */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags,startId);

        try {

            // A ParseException from the appointment check is only printed, so the service still
            // returns normally.
            handleToStart(intent, startId);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which repeats
        // the appointment check.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start requests.
        return null;
    }


    void handleToStart(Intent intent,int startId) throws ParseException {

        // A new check runs only when the queue is empty, so a request that arrives while a
        // previous batch is still being played adds nothing.
        if(alertQueue.size() == 0) {

            CheckTodaysAppointment();

            PlayAlerts();


        }



    }

    /*
    * Checks tomorrow's and today's appointments and queues the alerts for reminders that are due
    */
    public synchronized void CheckTodaysAppointment() throws ParseException {

        // Day-before reminders due today: the window ends at tomorrow's midnight, in seconds.
        long tomorrowInSeconds = Utility.GetTomorrowInSeconds(Utility.GetTodaysMidNightTimeInSeconds());

        JSONArray jsonArrayTomorrowsAppointment = mDatabase.GetTomorrowsAppointmentList(tomorrowInSeconds);

        //Check tomorrow's appointment if present

        if(jsonArrayTomorrowsAppointment != null) {


                for (int i = 0; i < jsonArrayTomorrowsAppointment.length(); i++) {

                    try {

                        // Time of the day-before reminder, stored as a string of seconds.
                        String strTomorrowEventTimeInSeconds = jsonArrayTomorrowsAppointment.getJSONObject(i).getString("a_day_before_date_in_seconds");

                        //Convert seconds to time
                        String strTomorrowTime = Utility.GetTimeFromSeconds(Long.parseLong(strTomorrowEventTimeInSeconds));
                        String[] strTomorrowTimeInHoursMinute = strTomorrowTime.split(":");

                        //Get current time
                        String strCurrentTime = Utility.GetCurrentTime();
                        String[] strHourMinute = strCurrentTime.split(":");
                        // Both times become minutes since midnight, e.g. 19:05 gives 19*60+5 =
                        // 1145 and a reminder at 18:30 gives 1110, so 1145 >= 1110 fires.
                        int currentTimeInMinutes = Integer.parseInt(strHourMinute[0]) * 60 + Integer.parseInt(strHourMinute[1]);
                        int tomorrowsReminderTimeInMinutes = Integer.parseInt(strTomorrowTimeInHoursMinute[0]) * 60 + Integer.parseInt(strTomorrowTimeInHoursMinute[1]);

                        // Only hour and minute are compared; which day counts is left to the
                        // database query, and a flag of 1 means the reminder was already raised.
                        if ((currentTimeInMinutes >= tomorrowsReminderTimeInMinutes) && (Integer.parseInt(jsonArrayTomorrowsAppointment.getJSONObject(i).getString("previous_day_notify_flag")) == 0)) {
                            Bundle paramsNotify = new Bundle();

                            String title = context.getResources().getString(R.string.general_appointment_details);
                            // Strips every asterisk from the title resource text.
                            title = title.replaceAll("\\*","");
                            // The message is built from the doctor's name and the app name.
                            String notifyMessage = String.format(context.getResources().getString(R.string.tomorrow_notify_appointment_details),jsonArrayTomorrowsAppointment.getJSONObject(i).getString("doctors_name"),context.getResources().getString(R.string.app_name));
                            paramsNotify.putString("title", title);
                            paramsNotify.putString("message", notifyMessage);

                            Utility.ShowStatusBarNotificationMessage(context,paramsNotify);

                            try {
                                Bundle params = new Bundle();
                                params.putString("message", "");
                                params.putString("uri", "");
                                params.putString("tone", "");
                                params.putString("type", "vibrate");
                                // Per appointment the queue gets vibrate, then sound, then
                                // optionally voice, and AlertsAsyncTask plays them in that order.
                                alertQueue.add(params);

                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }

                            //Play default notification sound
                            try {
                                Bundle params = new Bundle();
                                params.putString("message", "");
                                params.putString("uri", "");
                                // Tomorrow's sound alert passes tone 1 to Utility.SoundAlert,
                                // while today's passes 0.
                                params.putString("tone", "1");
                                params.putString("type", "sound");
                                alertQueue.add(params);

                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }

                            // Speech is queued only when voice_reminder_flag is 1; the spoken text
                            // is the same as the notification message.
                            if(Integer.parseInt(jsonArrayTomorrowsAppointment.getJSONObject(i).getString("voice_reminder_flag")) == 1){
                                try {
                                    Bundle params = new Bundle();
                                    params.putString("message", notifyMessage);
                                    params.putString("uri", "");
                                    params.putString("type", "voice");
                                    params.putString("tone", "");
                                    alertQueue.add(params);

                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Setting the flag after queuing keeps the next check from raising
                            // this reminder again.
                            Bundle paramsUpdate = new Bundle();
                            paramsUpdate.putString("config_row_id", jsonArrayTomorrowsAppointment.getJSONObject(i).getString("config_row_id"));
                            paramsUpdate.putString("previous_day_notify_flag", "1");
                            mDatabase.updateAppointmentData(paramsUpdate);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

        }



        //Check completion of todays notification also at the time on notification
        //Get todays date in seconds

        long today = Utility.GetTodaysMidNightTimeInSeconds();
        // Today's appointments are looked up by today's midnight value in seconds.
        JSONArray jsonArrayTodaysAppointment = mDatabase.GetTodaysAppointmentList(today);

        if(jsonArrayTodaysAppointment != null) {

         /* For each of today's appointments, compare the time of reminder with the current hour:minute;
           once the reminder time is reached, notify and update the record so that the reminder is not repeated */
            for (int i = 0; i < jsonArrayTodaysAppointment.length(); i++) {

                try {
                    // Reminder time for the appointment day itself, stored as a string of seconds.
                    String strReminderTimeInSeconds = jsonArrayTodaysAppointment.getJSONObject(i).getString("time_of_reminder_in_seconds");

                    String strReminderTime = Utility.GetTimeFromSeconds(Long.parseLong(strReminderTimeInSeconds));
                    String[] strRemHourMinute = strReminderTime.split(":");

                    String strCurrentTime = Utility.GetCurrentTime();

                    String[] strCurHourMinute = strCurrentTime.split(":");
                    int currentTimeInMinutes = Integer.parseInt(strCurHourMinute[0]) * 60 + Integer.parseInt(strCurHourMinute[1]);
                    // Notifies once the current minute of the day reaches the reminder minute and
                    // appointment_day_notify_flag is still 0.
                    int reminderTimeInMinutes = Integer.parseInt(strRemHourMinute[0]) * 60 + Integer.parseInt(strRemHourMinute[1]);

                    //Notify on the appointment day if current time is equal to or past reminder time
                    if ((currentTimeInMinutes >= reminderTimeInMinutes) && (Integer.parseInt(jsonArrayTodaysAppointment.getJSONObject(i).getString("appointment_day_notify_flag")) == 0)) {

                        Bundle paramsNotify = new Bundle();
                        String title = context.getResources().getString(R.string.general_appointment_details);
                        title = title.replaceAll("\\*","");
                        // Today's message also includes the appointment time, between the doctor's
                        // name and the app name.
                        String notifyMessage = String.format(context.getResources().getString(R.string.today_notify_appointment_details),jsonArrayTodaysAppointment.getJSONObject(i).getString("doctors_name"),jsonArrayTodaysAppointment.getJSONObject(i).getString("time_of_appointment"),context.getResources().getString(R.string.app_name));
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

                        //Play default notification sound
                        try {
                            Bundle params = new Bundle();
                            params.putString("message", "");
                            params.putString("uri", "");
                            params.putString("tone", "0");
                            params.putString("type", "sound");
                            alertQueue.add(params);

                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                        if(Integer.parseInt(jsonArrayTodaysAppointment.getJSONObject(i).getString("voice_reminder_flag")) == 1){
                            try {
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
                        // Records that today's reminder was raised, so later checks skip this
                        // appointment.
                        mDatabase.updateAppointmentData(paramsUpdate);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void PlayAlerts()
    {

        // The background task is started only when the check queued at least one alert.
        if(alertQueue.size() > 0)
        {
            AlertsAsyncTask alertPlay = new AlertsAsyncTask();
            alertPlay.execute();
        }


    }

    /**
     * Called when the text-to-speech engine has been initialized
     */
    @Override
    public void onInit(int status) {
        // Voice alerts stay disabled when the engine fails to initialize.
        if (status == TextToSpeech.SUCCESS) {

            // Speech uses the device's default locale.
            mTextToSpeech.setLanguage(Locale.getDefault());
            mIsTTSInitializedFlag = true;

        } else {
            mIsTTSInitializedFlag = false;
        }

    }

    /**
     * Plays queued alerts off the main thread so the vibration, sound and speech delays do not
     * block it.
     */
    private class AlertsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... inputParams) {

            //Drain the queue, playing each alert in order
            Iterator it = alertQueue.iterator();
            while(it.hasNext())
            {
                // Polling removes each alert from the queue, so the queue is empty once the loop
                // ends and the next start request may check again. Polled under the lock that
                // CheckTodaysAppointment holds while it adds.
                Bundle params;
                synchronized (SMainService.this) {
                    params = alertQueue.poll();
                }
                playAllAlerts(params);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {

        }
    }

    private void playAllAlerts(Bundle params)
    {

        // The type key selects the alert kind; a Bundle without a type would throw here.
        String strType = params.getString("type");

        if(strType.equalsIgnoreCase("vibrate")){
            try {
                Utility.VibrationAlert(context,0);


            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(strType.equalsIgnoreCase("sound")){

            //Play on the basis of uri and tone
            String soundUri = params.getString("uri");
            // An empty uri means a built-in tone is played; a non-empty one is played as a sound
            // URI.
            if(soundUri.length() > 0){
                Utility.SoundAlertFromUri(context,soundUri,alertQueue.size());

            }else{
                try {
                    // The tone string queued by CheckTodaysAppointment must be an integer, here 0
                    // or 1.
                    int when = Integer.parseInt(params.getString("tone"));

                    // The number of alerts still queued is passed along with the tone.
                    Utility.SoundAlert(context,true,when,alertQueue.size());

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if(strType.equalsIgnoreCase("voice")){

            if(mIsTTSInitializedFlag){
                String message = params.getString("message");

                // Android 5.0 (Lollipop) added the speak overload that takes a Bundle and an
                // utterance id; earlier versions use the three-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mTextToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null,null);
                } else {
                    mTextToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null);
                }

                try {
                    // Waits after speaking so the next alert does not overlap: the long delay when
                    // three or fewer alerts remain, e.g. 2 left, otherwise the short delay.
                    if(alertQueue.size() <= 3){
                        Thread.sleep(Utility.PLAY_SOUND_LONG_DELAY);
                    }else{
                        Thread.sleep(Utility.PLAY_SOUND_SMALL_DELAY);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

       }
    }

}
