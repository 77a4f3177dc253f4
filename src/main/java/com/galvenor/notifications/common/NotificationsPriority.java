/*
 * Priority levels, converted to Android priority constants by CustomNotification.
 */
package com.galvenor.notifications.common;

public enum NotificationsPriority
{
	MIN,
	LOW,
	DEFAULT,
	HIGH,
	MAX;
}
