/*
 * Converts NotificationDependency objects to and from Intent extras keyed by DependencyProperties
 * names. The read path and the write path cover the same four keys: id, time, name and dependency.
 */
package com.galvenor.notifications.common;

import android.app.Activity;
import android.content.Intent;

public class NotificationDependencyFactory {

	public static NotificationDependency convertNotificationFromIntent(
			Intent dataFromNotificationView) {

		// A missing id or time reads as 0, and a missing name or dependency reads as null.
		int id = dataFromNotificationView.getIntExtra(
				DependencyProperties.ID.toString(), 0);
		String name = dataFromNotificationView
				.getStringExtra(DependencyProperties.NAME.toString());
		String dependency = dataFromNotificationView
				.getStringExtra(DependencyProperties.DEPENDENCY.toString());
		long time = dataFromNotificationView.getLongExtra(
				DependencyProperties.TIME.toString(), 0);
		
		// The active flag is not read from the intent, so every dependency built here is active.
		NotificationDependency notificationDependency = new NotificationDependency(name, dependency, time, true);
		notificationDependency.setId(id);

		return notificationDependency;
	}
	
	public static Intent createIntentForNotification(Activity context, Class cls, NotificationDependency notificationFromIntent)
	{
		// Builds an explicit intent aimed at cls before filling its extras.
		Intent intent = new Intent(context, cls);
		
		configureIntentWithNotification(intent, notificationFromIntent);

		return intent;
	}
	
	public static Intent createIntentForNotification(NotificationDependency notificationFromIntent, Intent intent)
	{
		configureIntentWithNotification(intent, notificationFromIntent);
		
		return intent;
	}
	
	/**
	 * Copies every extra from one intent to another; a source with none copies nothing.
	 */
	public static void copyIntentExtras(Intent from, Intent to)
	{
		// Extras in to that share a key with from are replaced.
		to.putExtras(from);
	}

	private static void configureIntentWithNotification(Intent intent,NotificationDependency notificationFromIntent) {
		intent.putExtra(DependencyProperties.ID.toString(), notificationFromIntent.getId());
		intent.putExtra(DependencyProperties.TIME.toString(), notificationFromIntent.getTimeBetween());
		intent.putExtra(DependencyProperties.NAME.toString(), notificationFromIntent.getNotificationNameID());
		intent.putExtra(DependencyProperties.DEPENDENCY.toString(), notificationFromIntent.getDependsOnNameID());
	}

}
