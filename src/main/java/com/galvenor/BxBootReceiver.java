/*
 * Runs when a broadcast arrives and checks the stored game notification state in default shared
 * preferences. If a notification is due and the stored repeat count is below the stored maximum,
 * it schedules an inexact repeating RTC_WAKEUP alarm that broadcasts to StartBxService.
 */
package com.galvenor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galvenor.gameNotifications.GameNotification;
import com.galvenor.gameNotifications.GameNotificationsManager;

import java.util.Calendar;

public class BxBootReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// This call also runs Update on the chosen entry and saves the stored list back, just as
		// it does when BxService calls it.
		GameNotification gameNotification = GameNotificationsManager.GetNextGameNotification(context);
		
		// Both counters default to 0 when unset, so with no stored maximum the check below fails
		// and nothing is scheduled.
		int maxRepeats = PreferenceManager.getDefaultSharedPreferences(context).getInt("game_notifications_max_repeats", 0);
		int currentRepeat = PreferenceManager.getDefaultSharedPreferences(context).getInt("game_notifications_current_repeats", 0);
		
		if(gameNotification != null)
		{
			if(currentRepeat < maxRepeats)
			{
				int repeatTime = PreferenceManager.getDefaultSharedPreferences(context).getInt("game_notifications_repeat_time", 0);
				
		        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		        
		        Intent appIntent = new Intent(context, StartBxService.class);
		        // This is the same intent and request code 0 that GameNotificationsManager uses,
		        // and FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for that pair.
		        PendingIntent appPendingIntent = PendingIntent.getBroadcast(context, 0, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		        
		        Calendar calendar = Calendar.getInstance();
		        calendar.add(Calendar.SECOND, 20);
		        // The first alarm fires about 20 seconds from now, and repeatTime is in seconds;
		        // for example, a stored 3600 gives an interval of 3,600,000 ms.
		        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatTime*1000, appPendingIntent);
			}
		}
	}
}
