/*
 * Schedules a repeating alarm, waking the device, that broadcasts to StartPlayAppKingService. It
 * first fires 20 seconds after this receiver runs, then about every half hour. Test-mode
 * preferences may overwrite repeat_time.
 */
package com.welsanex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class DailyRewardBootReceiver extends BroadcastReceiver {
	private static final String TAG = "BXService";
	@SuppressWarnings("unused")
	private static long repeat_time = 120L; 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		/* Testmode */
		int intValue = PreferenceManager.getDefaultSharedPreferences(context).getInt("DR_testmode", 0);
		int intTimeValue = PreferenceManager.getDefaultSharedPreferences(context).getInt("DR_timetestmode", 0);
		// Both values must be set. For example, a testmode of 1 and a timetestmode of 30 set
		// repeat_time to 30.
		if (intValue!=0 && intTimeValue > 0) {
			repeat_time = intTimeValue;
		}

		
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_0_1) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	
			// Avvio allarmi
			Intent i = new Intent(context, StartPlayAppKingService.class);
			// FLAG_CANCEL_CURRENT cancels any earlier pending intent for request code 0, so only
			// the new alarm's intent fires.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
			
			Calendar cal = Calendar.getInstance();
			/* Start in 20 seconds, then every half hour */
			cal.add(Calendar.SECOND, 20);
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pi);
		}
	}
}
