/*
 * Schedules NewsBackgroundService through AlarmManager whenever this receiver gets a broadcast,
 * using a repeating wakeup alarm that first fires 30 seconds from now and then repeats every 30
 * seconds.
 */
package com.ralvarix.newsNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class BootServiceBroadcastReceiver extends WakefulBroadcastReceiver {

    public void onReceive(Context context, Intent intent)
    {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(context, NewsBackgroundService.class);
        // Request code 1 and the same service intent give the same PendingIntent on every
        // broadcast, so setRepeating replaces the earlier alarm rather than stacking another one.
        PendingIntent alarmIntent = PendingIntent.getService(context, 1, serviceIntent, 0);

        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, 30000, alarmIntent);
    }
}
