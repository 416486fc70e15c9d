/*
 * On each broadcast, schedules a wake-up alarm that broadcasts to SMainStartServiceReceiver about
 * 30 seconds from now and then roughly every 30 seconds. Request code 0 with FLAG_UPDATE_CURRENT
 * yields the same PendingIntent each time, so a repeat broadcast replaces the alarm instead of
 * adding another.
 */
package com.melrenex.drappointmentgermanlite.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class SMainScheduledReceiver extends BroadcastReceiver {
    private static final long REPEAT_TIME_THIRTHY_SECONDS = 1000 * 30;

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, SMainStartServiceReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        // Start every 30 seconds
        cal.add(Calendar.SECOND, 30);

        // The repeat is inexact, so the system may shift or batch deliveries.
        service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), REPEAT_TIME_THIRTHY_SECONDS, pending);
    }
}
