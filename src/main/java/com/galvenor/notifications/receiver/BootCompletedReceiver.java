/*
 * Handles the boot-completed broadcast in two steps. It first records a BootCompleted flag in the
 * default shared preferences, then restarts notification processing. On Android O and later it
 * passes the received broadcast intent itself to Util.scheduleJob. On older versions it starts the
 * service with a StartServiceAfterReboot intent.
 */
package com.galvenor.notifications.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvenor.notifications.Jobs.Util;
import com.galvenor.notifications.common.Logger;
import com.galvenor.notifications.common.intent.StartServiceAfterReboot;

public class BootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = "Notifications";

    public static final String BootCompletedKey = "BootCompleted";

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(BootCompletedKey, true);
        // apply updates the in-memory preferences at once, but the write to disk may finish after
        // onReceive returns.
        editor.apply();

        Logger.log(TAG, "Received Boot Complete !!");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("JobScheduler", "BootCompletedReciever - scheduleJob");
            Util.scheduleJob(context, intent);
        } else {
            Log.i("JobScheduler", "BootCompletedReciever - startService");
            context.startService(new StartServiceAfterReboot(context, intent));
        }
    }
}
