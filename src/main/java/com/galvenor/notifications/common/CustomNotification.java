/*
 * Holds one notification's settings and its display state as a mutable object. Constructors chain
 * from the name-only one up to a restoring constructor that also sets the active flag, the
 * last-shown time, the scheduled flag and the shown counter. Priority is stored as an enum and
 * converted to and from Android's Notification.PRIORITY_* integers. A call to setShowed(true)
 * moves the state forward: it uses up a repetition and moves time to repeatTime, or it deactivates
 * the notification once no repetitions remain. No method here synchronizes, so callers must not
 * share an instance across threads while changing it.
 */
package com.galvenor.notifications.common;

import android.app.Notification;
import android.net.Uri;

/**
 * 
 * Notifcation class that contains all notification attributes
 * 
 */
public class CustomNotification {

	/**
	 * Stays 0 until setId is called; no constructor sets it.
	 */
	private int id;					 // identifies the notification
	private String name;			 // name of the notification
	private boolean active = true;   // active notification ?
	private String tickerText = "";  // short text shown on the status bar
	private String title = "";       // notification title
	private String message = "";     // notfication message
	private String iconName = "";    // name of the icon resource
	private long time = 0;        // start time in ms
	private NotificationsPriority priority = NotificationsPriority.DEFAULT; // priority (influences e.g ordering in the notification list)
	/**
	 * Decremented by setShowed(true) and decrementRepeats; once it is 0 or below, the next
	 * setShowed(true) sets active to false instead of repeating.
	 */
	private int repeats = 0;         // remaining repetitions, 0=no repetition
	/**
	 * setShowed(true) copies this value into time each time it uses up a repetition.
	 */
	private long repeatTime;         // next time the notification repeats
	private String soundName;
	private long[] vibrationPattern; // e.g. new long[]{1000, 1000, 2000}
	private Uri soundUri;
	private int color; // ARGB color parsed to an integer
	/**
	 * Kept in step with showedCounter by setShowedCounter, but setShowed can also set it directly.
	 */
	private boolean showed;
	private boolean exactTime;  // use the exact time given if true
	private boolean scheduled;
	private long timestamp;  // time when the notification alarm was set for the last time
	private long lastShowedTime;
	private int  showedCounter; // is incremented each time the notification is shown

	public CustomNotification(String name) {
		this.name = name;
	}

	public int getShowedCounter() {
		return showedCounter;
	}
	
	/***
	 * Not thread safe!!
	 */
	public void setShowedCounter(int showedCounter) {
		// Derives showed from the count, for example 3 gives true and 0 or a negative count gives
		// false. Unlike setShowed, it does not touch repeats, time or active.
		this.showedCounter = showedCounter;
		if(showedCounter > 0)
			showed = true;
		else
			showed = false;
	}
	
	public boolean isScheduled() {
		return scheduled;
	}

	public void setScheduled(boolean scheduled) {
		this.scheduled = scheduled;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The int priority goes through getPriorityFromInt, so an int that matches none of the five
	 * Android constants is stored as DEFAULT.
	 */
	public CustomNotification(String name, String title, String message,
			String tickerText, boolean exactTime, long time, int priority, int repeats,
			long repeatTime, String iconID, String soundName,
			long[] vibrationPattern, int color) {
		this(name);
		this.repeatTime = repeatTime;
		this.soundName = soundName;
		this.vibrationPattern = vibrationPattern;
		this.color = color;
		this.exactTime = exactTime;
		this.title = title;
		this.message = message;
		this.time = time;
		this.priority = getPriorityFromInt(priority);
		this.repeats = repeats;
		this.tickerText = tickerText;
		// A null or empty icon id is stored as "-", so getIconName never returns null after this
		// constructor.
		if (iconID != null && !iconID.isEmpty())
			this.iconName = iconID;
		else
			this.iconName = "-"; // placeholder when no icon is given
	}

	public CustomNotification(String name, String title, String message,
			String tickerText, boolean exactTime, long time,
			NotificationsPriority priority, int repeats, long repeatTime,
			String iconID, String soundName, long[] vibrationPattern, int color) {
		// The int 0 passed here is only temporary; setPriority on the next line replaces it, so
		// the enum argument decides the stored priority.
		this(name, title, message, tickerText, exactTime, time, 0, repeats,
				repeatTime, iconID, soundName, vibrationPattern, color);
		setPriority(priority);
	}
	
	public CustomNotification(String replaceNotification, String title, String message,
			String tickerText, boolean exactTime, long time,
			NotificationsPriority priority, int repeats, long repeatTime,
			String iconID, String soundName, long[] vibrationPattern, int color, boolean active, long lastShowedTime, boolean scheduled, int showedCounter) {
		this(replaceNotification, title, message, tickerText, exactTime, time, priority, repeats, repeatTime,
				iconID, soundName, vibrationPattern, color);
		
		// These setters run after the chained constructors, so they override the defaults, for
		// example active starting as true. setShowedCounter rebuilds the showed flag from the
		// count, and setShowed is not called, so restoring saved state does not use up a
		// repetition.
		this.setActive(active);
		this.setLastShowedTime(lastShowedTime);
		this.setShowedCounter(showedCounter);
		this.setScheduled(scheduled);
	}
	
	/***
	 * Is only used if repeats > 0
	 */
	public long getRepeatTime() {
		return repeatTime;
	}

	public void setRepeatTime(long repeatTime) {
		this.repeatTime = repeatTime;
	}

	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}

	/**
	 * There is no check at zero, so calling this when repeats is 0 gives -1.
	 */
	public void decrementRepeats() {
		--repeats;
	}

	public String getTickerText() {
		return tickerText;
	}

	public void setTickerText(String tickerText) {
		this.tickerText = tickerText;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Returns the enum constant's name; CustomNotificationFactory writes this string to an intent
	 * and reads it back with NotificationsPriority.valueOf.
	 */
	public String getPriorityString() {
		return priority.toString();
	}
	
	public NotificationsPriority getPriority()
	{
		return priority;
	}
	
	/**
	 * Maps each enum constant to the matching Android priority constant. The argument must not be
	 * null, because equals is called on it.
	 */
	public static int getPriorityInt(NotificationsPriority priority) {
		if (priority.equals(NotificationsPriority.DEFAULT)) {
			return Notification.PRIORITY_DEFAULT;
		} else if (priority.equals(NotificationsPriority.LOW)) {
			return Notification.PRIORITY_LOW;
		} else if (priority.equals(NotificationsPriority.MIN)) {
			return Notification.PRIORITY_MIN;
		} else if (priority.equals(NotificationsPriority.MAX)) {
			return Notification.PRIORITY_MAX;
		} else if (priority.equals(NotificationsPriority.HIGH)) {
			return Notification.PRIORITY_HIGH;
		}
		return Notification.PRIORITY_DEFAULT;
	}
	
	/**
	 * Compares the argument with getPriorityInt's result for each constant, so the two mappings
	 * cannot drift apart. For example, the int for HIGH maps back to HIGH, and any unmatched int
	 * gives DEFAULT.
	 */
	public static NotificationsPriority getPriorityFromInt(int priorityInt)
	{
		if (priorityInt == getPriorityInt(NotificationsPriority.DEFAULT))
			return NotificationsPriority.DEFAULT;
		if (priorityInt == getPriorityInt(NotificationsPriority.LOW))
			return NotificationsPriority.LOW;
		if (priorityInt == getPriorityInt(NotificationsPriority.MIN))
			return NotificationsPriority.MIN;
		if (priorityInt == getPriorityInt(NotificationsPriority.MAX))
			return NotificationsPriority.MAX;
		if (priorityInt == getPriorityInt(NotificationsPriority.HIGH))
			return NotificationsPriority.HIGH;
	
		return NotificationsPriority.DEFAULT;
	}

	/**
	 * Applies the same mapping as the static overload to this object's priority, which must not be
	 * null.
	 */
	public int getPriorityInt() {
		if (priority.equals(NotificationsPriority.DEFAULT)) {
			return Notification.PRIORITY_DEFAULT;
		} else if (priority.equals(NotificationsPriority.LOW)) {
			return Notification.PRIORITY_LOW;
		} else if (priority.equals(NotificationsPriority.MIN)) {
			return Notification.PRIORITY_MIN;
		} else if (priority.equals(NotificationsPriority.MAX)) {
			return Notification.PRIORITY_MAX;
		} else if (priority.equals(NotificationsPriority.HIGH)) {
			return Notification.PRIORITY_HIGH;
		}
		return Notification.PRIORITY_DEFAULT;
	}

	public int getRepeats() {
		return repeats;
	}

	public String getIconName() {
		return iconName;
	}

	public int getId() {
		return id;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public boolean isActive() {
		return active;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPriority(NotificationsPriority priority) {
		this.priority = priority;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setRepeats(int repeats) {
		this.repeats = repeats;
	}

	public long[] getVibrationPattern() {
		return vibrationPattern;
	}

	public void setVibrationPattern(long[] vibrationPattern) {
		this.vibrationPattern = vibrationPattern;
	}

	public Uri getSoundUri() {
		return soundUri;
	}

	public void setSoundUri(Uri parse) {
		this.soundUri = parse;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Trace with repeats 2: the call sets repeats to 1, sets time to repeatTime, leaves active
	 * true and raises the counter by one. With repeats 0, it sets active to false instead.
	 * repeatTime itself is left unchanged. setShowed(false) only clears the flag and keeps the
	 * counter and the last-shown time.
	 */
	public void setShowed(boolean showed) {
		this.showed = showed;
		if(showed)
		{
			// Wall-clock milliseconds at the moment the notification is marked as shown.
			lastShowedTime = System.currentTimeMillis();
			
			if(repeats > 0)
			{
				--repeats;
				time = repeatTime;
			}
			else
			{
				active = false;
			}
			
			++showedCounter;
		}
		
	}
	
	
	public boolean wasShowed()
	{
		return showed;
	}

	public boolean isExactTime() {
		return exactTime;
	}

	public void setExactTime(boolean exactTime) {
		this.exactTime = exactTime;
	}

	public long getLastShowedTime() {
		return lastShowedTime;
	}

	public void setLastShowedTime(long lastShowedTime) {
		this.lastShowedTime = lastShowedTime;
	}

}
