package com.galvenor.notifications.common;

public enum DependencyProperties {

	ID, // primary key
	NAME, // notification
	DEPENDENCY, // notification it depends on
	/**
	 * Delay in milliseconds.
	 */
	TIME, // start after xy milliseconds
	ACTIVE
}
