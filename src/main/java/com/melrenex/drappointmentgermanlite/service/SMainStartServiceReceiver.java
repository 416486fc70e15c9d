/*
 * Starts SMainService whenever a broadcast this receiver is registered for arrives; the service
 * then checks and plays the due appointment reminders.
 */
package com.melrenex.drappointmentgermanlite.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *      BroadcastReceiver that starts the SMainService.
 */
public class SMainStartServiceReceiver extends BroadcastReceiver {
    public SMainStartServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context,SMainService.class);
        context.startService(serviceIntent);

    }
}
