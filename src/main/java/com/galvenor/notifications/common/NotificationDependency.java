package com.galvenor.notifications.common;

/**
 * 
 * to define dependencies of notifications: a notification that starts a defined time after another one.
 * 
 */
public class NotificationDependency {

	private int id; // primary key!
	private String notificationNameID; // the dependent notification
	private String dependsOnNameID; // the notification it depends on
	private long timeBetween; // start after xy milliseconds
	private boolean active;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * The id stays 0 until setId is called.
	 */
	public NotificationDependency(String notificationNameID,
			String dependsOnNameID, long timeBetween, boolean active) {
		this.notificationNameID = notificationNameID;
		this.dependsOnNameID = dependsOnNameID;
		this.timeBetween = timeBetween;
		this.active = active;
	}

	public String getNotificationNameID() {
		return notificationNameID;
	}

	public void setNotificationNameID(String notificationNameID) {
		this.notificationNameID = notificationNameID;
	}

	public String getDependsOnNameID() {
		return dependsOnNameID;
	}

	public void setDependsOnNameID(String dependsOnNameID) {
		this.dependsOnNameID = dependsOnNameID;
	}

	public long getTimeBetween() {
		return timeBetween;
	}

	public void setTimeBetween(long timeBetween) {
		this.timeBetween = timeBetween;
	}

}
