/*
 * Holds one game notification's title, message, time, priority, icon name, id and a repeat
 * counter. The constructor sets every field once, and the getters read them back. Only the repeat
 * count can change afterwards.
 */
package com.galvenor.gameNotifications;

/**
 * One game notification: its time is in seconds after the service init time, and Update uses one
 * of its repeats.
 */
public class GameNotification 
{
	private String _gameNotificationTitle;
	private String _gameNotificationMessage;
	private int _gameNotificationTime;
	private int _gameNotificationPriority;
	/**
	 * Remaining repeats. It starts at the constructor's value, and only Update changes it.
	 */
	private int _gameNotificationRepeats;
	private String _gameNotificationIconName;
	private int _gameNotificationId;
	
	public GameNotification(String title, String message, int time, int priority, int repeats, String icon, int id)
	{
		_gameNotificationTitle = title;
		_gameNotificationMessage = message;
		_gameNotificationTime = time;
		_gameNotificationPriority = priority;
		_gameNotificationRepeats = repeats;
		_gameNotificationIconName = icon;
		_gameNotificationId = id;
	}
	
	/**
	 * The count has no lower bound: called at 0 it gives -1, so callers read
	 * get_gameNotificationRepeats before using the notification again.
	 */
	public void Update()
	{
		_gameNotificationRepeats--;
	}

	public String get_gameNotificationTitle() { return _gameNotificationTitle; }
	public String get_gameNotificationMessage() { return _gameNotificationMessage; }
	public int get_gameNotificationTime() { return _gameNotificationTime; }
	public int get_gameNotificationPriority() { return _gameNotificationPriority; }
	public int get_gameNotificationRepeats() { return _gameNotificationRepeats; }
	public String get_gameNotificationIconName() { return _gameNotificationIconName; }
	public int get_gameNotificationId() { return _gameNotificationId; }
}
