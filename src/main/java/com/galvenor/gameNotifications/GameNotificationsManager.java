/*
 * Builds a static in-memory list of game notifications and persists it to shared preferences as a
 * '#'-separated string that background components read. InitGameNotifications must run first: it
 * stores the activity, empties the list, stops BxService, and resets the stored list, start time
 * and repeat counter. After AddNotification calls, InitGameNotificationsService records the start
 * time, saves the list and schedules a repeating alarm. GetNextGameNotification, called from
 * BxService and BxBootReceiver, parses the stored string and picks the highest-priority entry
 * whose delay has passed. It then saves the updated list back.
 */
package com.galvenor.gameNotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvenor.BxService;
import com.galvenor.StartBxService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameNotificationsManager 
{
	private static List<GameNotification> _notificationsList;
	private static Activity _mainActivity;
	
	/**
	 * Orders notifications by descending time; for example, times 10 and 60 sort as 60, 10.
	 */
	private static class CustomComparator implements Comparator<GameNotification>
	{
	    @Override
	    public int compare(GameNotification o1, GameNotification o2) 
	    {
	        return o1.get_gameNotificationTime() > o2.get_gameNotificationTime() ? -1 : (o1.get_gameNotificationTime() == o2.get_gameNotificationTime() ? 0 : 1);
	    }
	}
	
	private static void SortNotificationsList()
	{
		if(_notificationsList != null)
		{
			Collections.sort(_notificationsList, new CustomComparator());
		}
	}
	
	/**
	 * The preference read below uses _mainActivity, so InitGameNotifications must have run first.
	 */
	public static void AddNotification(String title, String message, int time, int priority, int repeats, String icon, int id)
	{	
		if(_notificationsList == null)
		{
			_notificationsList = new ArrayList<GameNotification>();
		}
		
		int minTime = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_min_time", 0);
		
		// Times below the stored minimum are raised to it; for example, with a minimum of 300, a
		// time of 120 becomes 300. An unset minimum reads as 0.
		if(time < minTime)
		{
			time = minTime;
		}
		
		GameNotification newNotification = new GameNotification(title, message, time, priority, repeats, icon, id);
		_notificationsList.add(newNotification);
	}
	
	public static void InitGameNotifications(Activity mainActivity)
	{
		_mainActivity = mainActivity;
		_notificationsList = new ArrayList<GameNotification>();
		
		_mainActivity.stopService(new Intent(_mainActivity, BxService.class));
		
		NotificationManager mNotificationManager = (NotificationManager) _mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);  
		// Only a notification posted under id 1 is removed here.
		mNotificationManager.cancel(1);
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		// "0#" is the empty serialized list, and GetNextGameNotification reads it as zero items.
		editor.putString("game_notifications_list", "0#");
		editor.putLong("game_notifications_service_init_time", 0);
		editor.putInt("game_notifications_current_repeats", 0);
		editor.commit();
	}
	
	public static void InitGameNotificationsService()
	{
		if(_mainActivity != null)
		{
			_mainActivity.stopService(new Intent(_mainActivity, BxService.class));
			
			// GetNextGameNotification measures each notification's delay from this timestamp.
			long lastInitTime = Calendar.getInstance().getTimeInMillis();

			// Here an unset minimum time or repeat interval defaults to 3600 seconds, unlike the 0
			// defaults read in AddNotification and BxBootReceiver.
			final int minTimeSeconds = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_min_time", 3600);
			final int repeatTimeSeconds = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_repeat_time", 3600);
			
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
			editor.putLong("game_notifications_service_init_time", lastInitTime);
			editor.commit();
			
			// Nothing is saved if the list was never created.
			SaveNotificationsList(_mainActivity, _notificationsList);
			
			_mainActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					AlarmManager alarmManager = (AlarmManager)_mainActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
					
					Intent appIntent = new Intent(_mainActivity.getApplicationContext(), StartBxService.class);
			        // This is the same target and request code 0 as in BxBootReceiver, so each
			        // schedule cancels the earlier PendingIntent for that pair.
			        PendingIntent appPendingIntent = PendingIntent.getBroadcast(_mainActivity.getApplicationContext(), 0, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					
			        Calendar calendar = Calendar.getInstance();
			        calendar.add(Calendar.SECOND, minTimeSeconds);
					
			        // With both values at 3600, the first broadcast comes about one hour from now
			        // and then roughly hourly.
			        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatTimeSeconds*1000, appPendingIntent);
				}
			});
		}
	}
	
	/**
	 * Writes the count, then seven fields per entry; for example, one entry ("Hi", "Go", 60, 1, 2,
	 * "ic", 5) becomes "1#Hi#Go#60#1#2#ic#5#".
	 */
	private static void SaveNotificationsList(Context context, List<GameNotification> notificationsList)
	{
		if(context == null || notificationsList == null)
			return;
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		String gameNotificationsLine = ""; 
		gameNotificationsLine += notificationsList.size() + "#";
		
		for(int i=0;i<notificationsList.size();i++)
		{
			GameNotification gameNotification = notificationsList.get(i);
			
			gameNotificationsLine += gameNotification.get_gameNotificationTitle() + "#";
			gameNotificationsLine += gameNotification.get_gameNotificationMessage() + "#";
			gameNotificationsLine += gameNotification.get_gameNotificationTime() + "#";
			gameNotificationsLine += gameNotification.get_gameNotificationPriority() + "#";
			gameNotificationsLine += gameNotification.get_gameNotificationRepeats() + "#";
			gameNotificationsLine += gameNotification.get_gameNotificationIconName() + "#";
			gameNotificationsLine += gameNotification.get_gameNotificationId() + "#";
			
			// This ends as the last entry's id plus one, and stays unchanged when the list is
			// empty.
			editor.putInt("game_notifications_lastid", gameNotification.get_gameNotificationId() + 1);
		}
		
		editor.putString("game_notifications_list", gameNotificationsLine);
		editor.commit();
		
		Log.v("BxAds", "Saving notification list: - " + gameNotificationsLine);
	}
	
	public static GameNotification GetNextGameNotification(Context context)
	{	
		Log.v("BxAds", "GameNotifications - Line: " + PreferenceManager.getDefaultSharedPreferences(context).getString("game_notifications_list", "0#"));
		
		// split drops the trailing empty field, so "0#" gives just ["0"].
		String[] notificationsStringArrayList = PreferenceManager.getDefaultSharedPreferences(context).getString("game_notifications_list", "0#").split("#");
		
		int itemCount = Integer.parseInt(notificationsStringArrayList[0]);
		
		if (itemCount > 0)
		{
			List<GameNotification> notificationsList = new ArrayList<GameNotification>();
			
			int position = 0;
			// Because position is incremented before each read, entry i reads indices 7i+1 through
			// 7i+7.
			for(int i=0;i<itemCount;i++)
			{
				String title = notificationsStringArrayList[++position];
				String message = notificationsStringArrayList[++position]; 
				int time = Integer.parseInt(notificationsStringArrayList[++position]); 
				int priority = Integer.parseInt(notificationsStringArrayList[++position]); 
				int repeats = Integer.parseInt(notificationsStringArrayList[++position]); 
				String icon = notificationsStringArrayList[++position]; 
				int id = Integer.parseInt(notificationsStringArrayList[++position]); 
				
				notificationsList.add(new GameNotification(title, message, time, priority, repeats, icon, id));
				Log.v("BxAds", "GameNotifications - Added to list");
			}
			
			return GetNextGameNotification(context, notificationsList);
		}
		else
		{
			return null;
		}
	}
	
	private static GameNotification GetNextGameNotification(Context context, List<GameNotification> notificationsList)
	{	
		GameNotification nextNotification = null;
		
		// Any priority above -9999 can win. Because the comparison is a strict >, a tie keeps the
		// earlier entry.
		int nextNotificationPriority = -9999;
		int nextNotificationIndex = -1;

		if(notificationsList != null)
		{
			long startTimeInMiliseconds = PreferenceManager.getDefaultSharedPreferences(context).getLong("game_notifications_service_init_time", 0);
			long currentTimeInMiliseconds = Calendar.getInstance().getTimeInMillis();
			
			for (int i=0;i<notificationsList.size();i++)
			{
				GameNotification item = notificationsList.get(i);
				
				Log.v("BxAds", "GameNotifications - Going to check the time");
				
				// The elapsed time is in ms and the entry time is in seconds; for example, 90,000
				// ms after the start, an entry with time 60 (60,000 ms) is due.
				if((currentTimeInMiliseconds - startTimeInMiliseconds) >= item.get_gameNotificationTime()*1000)
				{
					if(item.get_gameNotificationPriority() > nextNotificationPriority)
					{
						Log.v("BxAds", "GameNotifications - Time Passed. Going to check repeats");
						
						// Entries whose repeats count is negative are never picked.
						if(item.get_gameNotificationRepeats() >= 0)
						{
							Log.v("BxAds", "GameNotifications - Repeats Passed. Sending...");
							nextNotificationPriority = item.get_gameNotificationPriority();
							nextNotification = item;
							nextNotificationIndex = i;
						}
					}
				}
			}
			
			if(nextNotificationIndex != -1)
			{
				// After Update, a chosen entry whose repeats count is negative is dropped before
				// the list is saved.
				nextNotification.Update();
				
				if(nextNotification.get_gameNotificationRepeats() < 0)
				{
					notificationsList.remove(nextNotificationIndex);
				}
				
				// Saving happens only when an entry is picked, and it writes this freshly parsed
				// list, not the static _notificationsList.
				SaveNotificationsList(context, notificationsList);
			}
		} 
		
		return nextNotification;
	}
	
	public static void ClearNotifications()
	{
		// This empties only the in-memory list; the stored string stays as it is until the next
		// save.
		if (_notificationsList != null) 
		{
			_notificationsList.clear();
		}
	}
}
