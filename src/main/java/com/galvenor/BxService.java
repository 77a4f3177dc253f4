/*
 * A started service that posts one game notification per start. It does so only when the
 * preferences hold app_state 0 and game_notifications_active 1. It asks GameNotificationsManager
 * for the due notification, posts it, and raises the stored repeat counter. All state between runs
 * lives in default shared preferences: InitGameNotifications resets the counter, and
 * game_notifications_max_repeats caps it.
 */
package com.galvenor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.galvenor.gameNotifications.GameNotification;
import com.galvenor.gameNotifications.GameNotificationsManager;

public class BxService extends Service
{
	Thread _thisThread = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		BxAds.BxLog("GameNotifications onStartCommand");
		
		// An unset state reads as -1, so nothing is sent until the app has stored 0.
		int appState = PreferenceManager.getDefaultSharedPreferences(this).getInt("app_state", -1);
		
		if(appState == 0)
		{
			int gameNotificationsState = PreferenceManager.getDefaultSharedPreferences(this).getInt("game_notifications_active", 0);
			
			if(gameNotificationsState == 1)
			{
				SendGameNotification(intent);
			}
		}
		// The send runs synchronously above, so the service can be stopped as soon as it returns.
		stopService(intent);
		
		// START_NOT_STICKY keeps the system from recreating the service after it is killed; the
		// next send needs a new start request.
		return START_NOT_STICKY;
	}
			
	@Override
	public void onDestroy() 
	{
		
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate() 
	{
		
	}
	
	// Checks whether a game notification is due and sends it if so.
	boolean SendGameNotification(Intent intent)
	{
		// Any exception, including a parse failure on a malformed stored list, is swallowed and
		// turns into false; onStartCommand ignores the result.
		try
		{
			// Picking a notification already updates and resaves the stored list, and this happens
			// before the repeat cap below is checked.
			GameNotification gameNotification = GameNotificationsManager.GetNextGameNotification(this);

			int maxRepeats = PreferenceManager.getDefaultSharedPreferences(this).getInt("game_notifications_max_repeats", 0);
			int currentRepeat = PreferenceManager.getDefaultSharedPreferences(this).getInt("game_notifications_current_repeats", 0);
			
			if(gameNotification == null)
				BxAds.BxLog("GameNotifications NULL !!");
			else
				BxAds.BxLog("GameNotifications - MaxRepeats: " + maxRepeats + " - CurrentRepeat: " + currentRepeat);
			
			if(gameNotification != null)
			{
				if(currentRepeat < maxRepeats)
				{	
					// The message is used as both the ticker and the body text. The empty url
					// makes a tap open the app's launch intent.
					SendNotification(gameNotification.get_gameNotificationMessage(),
							gameNotification.get_gameNotificationTitle(),
							gameNotification.get_gameNotificationMessage(), 
							gameNotification.get_gameNotificationIconName(), 
							"", false, gameNotification.get_gameNotificationId());
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
					// Each posted notification adds one, so with max_repeats 3 the posts stop
					// after the counter reaches 3.
					editor.putInt("game_notifications_current_repeats", currentRepeat + 1);
					editor.commit();
				}
			}
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	public void SendNotification(String ticker, 
			   String title, 
			   String text, 
			   String iconName, 
			   String url,
			   boolean clearOnDismiss,
			   int notificationId) 
	{
		// "-" counts as no icon, the same as null or empty.
		if (iconName == null || iconName.isEmpty() || iconName.equals("-")) 
		{
			iconName = "ic_stat_notify_msg";
		}
		
		int iconId = 0;
		try
		{
			// getIdentifier returns 0 for an unknown name rather than throwing, so that case
			// takes the fallback icon below.
			iconId = getResources().getIdentifier(iconName, "drawable", getPackageName());
		}
		catch(Exception e)
		{
			// If the lookup throws, the generic "app_icon" drawable is used instead.
			iconId = getResources().getIdentifier("app_icon", "drawable", getPackageName());
		}
		
		// This also catches a missing "app_icon" from the catch path, although a second lookup can
		// still give 0.
		if (iconId == 0)
		{
			iconId = getResources().getIdentifier("app_icon", "drawable", getPackageName());
		}
		
		long when = System.currentTimeMillis();
		
		PendingIntent contentIntent;
		if (url != null && !url.isEmpty()) 
		{
			// Request code 0 with flags 0 returns any existing PendingIntent that matches this
			// intent instead of making a new one.
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
		} 
		else 
		{
			Intent intentApp = getPackageManager().getLaunchIntentForPackage(getPackageName());
			contentIntent = PendingIntent.getActivity(this, 0, intentApp, 0);
		}
	
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);  
		// The notification id also becomes the badge number, and auto-cancel removes the
		// notification when it is tapped.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(iconId).setContentTitle(title).setContentText(text).setTicker(ticker).setWhen(when).setNumber(notificationId).setAutoCancel(true).setOnlyAlertOnce(true).setContentIntent(contentIntent);
		if (clearOnDismiss) 
		{
			mBuilder.setDefaults(0);
			// Dismissing the notification fires the same content intent that a tap would.
			mBuilder.setDeleteIntent(contentIntent);
		}

		// Sound, vibration and lights, plus flag 16
		mBuilder.setDefaults(23);
		Notification mNotification = mBuilder.build();
		
		// Posting under an id already on screen replaces that notification.
		mNotificationManager.notify(notificationId, mNotification);
	}
}
