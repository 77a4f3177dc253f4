/*
 * Converts CustomNotification and NotificationDependency objects to and from Intent extras.
 * Notification extras use NotificationProperties names as keys, and dependency extras use
 * DependencyProperties names. The write path and the read path use the same keys, so a
 * notification written to an intent and read back keeps its id, texts, times, priority, repeats,
 * icon, color, sound and vibration. The active, scheduled, shown-counter and timestamp fields are
 * not carried. Reading also logs an error when sound or vibration is set at a priority other than
 * HIGH or MAX.
 */
package com.galvenor.notifications.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class CustomNotificationFactory {

	public static CustomNotification convertNotificationFromIntent(
			Intent dataFromNotificationView) {

		// If an extra is missing, the int, long and boolean reads fall back to 0 or false, and the
		// string and array reads return null.
		int id = dataFromNotificationView.getIntExtra(
				NotificationProperties.ID.toString(), 0);
		String name = dataFromNotificationView
				.getStringExtra(NotificationProperties.NAME.toString());
		String title = dataFromNotificationView
				.getStringExtra(NotificationProperties.TITLE.toString());
		String message = dataFromNotificationView
				.getStringExtra(NotificationProperties.MESSAGE.toString());
		String tickerText = dataFromNotificationView
				.getStringExtra(NotificationProperties.TICKER.toString());
		boolean exactTime = dataFromNotificationView.getBooleanExtra(
				NotificationProperties.EXACT_TIME.toString(), false);
		long time = dataFromNotificationView.getLongExtra(
				NotificationProperties.TIME.toString(), 0);

		String priorityString = dataFromNotificationView
				.getStringExtra(NotificationProperties.PRIORITY.toString());

		int repeat = dataFromNotificationView.getIntExtra(
				NotificationProperties.REPEAT.toString(), 0);
		long repeatTime = dataFromNotificationView.getLongExtra(
				NotificationProperties.REPEAT_TIME.toString(), 0);
		String iconName = dataFromNotificationView
				.getStringExtra(NotificationProperties.ICON_NAME.toString());
		String soundName = dataFromNotificationView
				.getStringExtra(NotificationProperties.SOUND_NAME.toString());
		long[] vibrationPattern = dataFromNotificationView
				.getLongArrayExtra(NotificationProperties.VIBRATION_PATTERN.toString());

		int color = dataFromNotificationView.getIntExtra(
				NotificationProperties.COLOR.toString(), 0);

		NotificationsPriority priority = NotificationsPriority.DEFAULT;
		// If the priority extra is missing, the priority stays DEFAULT. valueOf is case-sensitive
		// and throws for unknown names, so "HIGH" gives HIGH while "high" falls back to DEFAULT.
		if (priorityString != null) {

			try {
				priority = NotificationsPriority.valueOf(priorityString);
			} catch (Exception e) {
				priority = NotificationsPriority.DEFAULT;
			}
		}

		CustomNotification customNotification = new CustomNotification(name, title, message, tickerText,
				exactTime, time, priority, repeat, repeatTime, iconName,
				soundName, vibrationPattern, color);
		
		// The id is not a constructor parameter, so it has to be set after construction.
		customNotification.setId(id);
		
		if(soundName != null)
		{
			customNotification.setSoundName(soundName);
		}
		
		if(vibrationPattern != null)
		{
			customNotification.setVibrationPattern(vibrationPattern);
		}
		
		checkForWrongConfiguration(customNotification);

		return customNotification;
	}
	
	/**
	 * Builds an explicit intent aimed at cls and fills it with the notification's extras.
	 */
	public static Intent createIntentForNotification(Activity context, Class cls, CustomNotification notificationFromIntent)
	{
		Intent intent = new Intent(context, cls);
		
		configureIntentWithNotification(intent, notificationFromIntent);

		return intent;
	}
	
	/**
	 * Fills the given intent in place and returns that same object.
	 */
	public static Intent createIntentForNotification(CustomNotification notificationFromIntent, Intent intent)
	{
		configureIntentWithNotification(intent, notificationFromIntent);
		
		return intent;
	}

	/**
	 * Only MAX and HIGH skip the checks. Messages go straight to android.util.Log, not Logger, so
	 * they appear even when Logger is not debuggable. The notification is never changed.
	 */
	private static void checkForWrongConfiguration(CustomNotification customNotification) {
		if(customNotification.getPriority() != NotificationsPriority.MAX && customNotification.getPriority() != NotificationsPriority.HIGH)
		{
			if(customNotification.getVibrationPattern() != null)
			{
				Log.e("Notifications", "The vibration pattern will not reproduce within the notification because the priority is not set as high!");
			}
			
			if(customNotification.getSoundName() != null)
			{
				Log.e("Notifications", "The sound will not reproduce within the notification because the priority is not set as high!");
			}
		}
		
	}
	
	
	/**
	 * A source with no extras copies nothing.
	 */
	public static void copyIntentExtras(Intent from, Intent to)
	{
		// Extras in to that share a key with from are replaced by the values from from.
		to.putExtras(from);
	}

	private static void configureIntentWithNotification(Intent intent,CustomNotification notificationFromIntent) {
		intent.putExtra(NotificationProperties.ID.toString(), notificationFromIntent.getId());
		intent.putExtra(NotificationProperties.TITLE.toString(), notificationFromIntent.getTitle());
		intent.putExtra(NotificationProperties.MESSAGE.toString(), notificationFromIntent.getMessage());
		intent.putExtra(NotificationProperties.TICKER.toString(), notificationFromIntent.getTickerText());
		intent.putExtra(NotificationProperties.EXACT_TIME.toString(), notificationFromIntent.isExactTime());
		intent.putExtra(NotificationProperties.TIME.toString(), notificationFromIntent.getTime());
		intent.putExtra(NotificationProperties.PRIORITY.toString(), notificationFromIntent.getPriorityString());
		intent.putExtra(NotificationProperties.REPEAT.toString(), notificationFromIntent.getRepeats());
		intent.putExtra(NotificationProperties.REPEAT_TIME.toString(), notificationFromIntent.getRepeatTime());
		intent.putExtra(NotificationProperties.ICON_NAME.toString(), notificationFromIntent.getIconName());
		intent.putExtra(NotificationProperties.NAME.toString(), notificationFromIntent.getName());
		intent.putExtra(NotificationProperties.COLOR.toString(), notificationFromIntent.getColor());
		
		// Sound is written only when it is set, so a reader gets null for a missing sound.
		if(notificationFromIntent.getSoundName() != null)
		{
			intent.putExtra(NotificationProperties.SOUND_NAME.toString(), notificationFromIntent.getSoundName());
		}
		
		intent.putExtra(NotificationProperties.VIBRATION_PATTERN.toString(), notificationFromIntent.getVibrationPattern());
	}
	
	/**
	 * No ID extra is written here, so NotificationDependencyFactory.convertNotificationFromIntent
	 * reads id 0 from such an intent.
	 */
	public static Intent createIntentForDependency(
			NotificationDependency notificationDependency, Intent intent) {
		intent.putExtra(DependencyProperties.NAME.toString(), notificationDependency.getNotificationNameID());
		intent.putExtra(DependencyProperties.DEPENDENCY.toString(), notificationDependency.getDependsOnNameID());
		intent.putExtra(DependencyProperties.TIME.toString(), notificationDependency.getTimeBetween());
		
		return intent;
	}

}
