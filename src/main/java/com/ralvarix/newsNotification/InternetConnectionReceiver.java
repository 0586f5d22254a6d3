/*
 * Starts or stops NewsBackgroundService to match the active network that ConnectivityManager
 * reports when a broadcast arrives. A connected network starts the service and a present but
 * unconnected one stops it.
 */
package com.ralvarix.newsNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        // With no active network getActiveNetworkInfo returns null, and then neither branch runs,
        // so a running service is left as it is.
        if (info != null) {
            if (info.isConnected()) {
                Intent serviceIntent = new Intent(context, NewsBackgroundService.class);
                context.startService(serviceIntent);
            } else {
                Intent serviceIntent = new Intent(context, NewsBackgroundService.class);
                context.stopService(serviceIntent);
            }
        }
    }
}
