/*
 * Defines the table and column names of the notifications database. Notification columns are named
 * by the toString of NotificationProperties constants, and dependency columns by the toString of
 * DependencyProperties constants. DataBaseSchema builds its CREATE TABLE statements from these
 * names. Changing a string affects only tables created afterwards; tables that already exist keep
 * their old columns until DATABASE_VERSION changes, which drops and recreates them.
 */
package com.galvenor.notifications.storage;

import android.provider.BaseColumns;

import com.galvenor.notifications.common.DependencyProperties;
import com.galvenor.notifications.common.NotificationProperties;

/**
 * Table and column names of the Notifications database.
 * These constants are the interface with the DataBase.
 */
public final class DataProviderContract implements BaseColumns {

    /**
     * The private constructor prevents instantiation, so the class serves only as a holder of
     * constants.
     */
    private DataProviderContract() { }

    /**
     * ROW_ID reuses BaseColumns._ID and becomes the INTEGER PRIMARY KEY column of both tables.
     */
    public static final String ROW_ID = _ID;

    public static final String NOTIFICATION_ID_COLUMN = NotificationProperties.ID.toString();

    public static final String NOTIFICATION_TIMESTAMP_COLUMN = NotificationProperties.TIMESTAMP.toString();

    public static final String NOTIFICATION_TITLE_COLUMN = NotificationProperties.TITLE.toString();

    public static final String NOTIFICATION_MESSAGE_COLUMN = NotificationProperties.MESSAGE.toString();

    public static final String NOTIFICATION_TICKER_TEXT_COLUMN = NotificationProperties.TICKER.toString();

    public static final String NOTIFICATION_REPEAT_COLUMN = NotificationProperties.REPEAT.toString();

    public static final String NOTIFICATION_EXACT_TIME_COLUMN = NotificationProperties.EXACT_TIME.toString();

    public static final String NOTIFICATION_ID_NAME_COLUMN = NotificationProperties.NAME.toString();

    public static final String NOTIFICATION_COLOR_COLUMN = NotificationProperties.COLOR.toString();

    public static final String NOTIFICATION_ICON_NAME_COLUMN = NotificationProperties.ICON_NAME.toString();

    public static final String NOTIFICATION_PRIORITY_COLUMN = NotificationProperties.PRIORITY.toString();

    public static final String NOTIFICATION_SOUND_NAME_COLUMN = NotificationProperties.SOUND_NAME.toString();

    public static final String NOTIFICATION_VIBRATION_PATTERN_COLUMN = NotificationProperties.VIBRATION_PATTERN.toString();

    public static final String NOTIFICATION_REPEAT_TIME_COLUMN = NotificationProperties.REPEAT_TIME.toString();

    public static final String NOTIFICATION_TIME_COLUMN = NotificationProperties.TIME.toString();

    public static final String NOTIFICATION_ACTIVE_COLUMN = NotificationProperties.ACTIVE.toString();

    public static final String NOTIFICATION_LAST_TIME_SHOWED_COLUMN = NotificationProperties.LAST_TIME_SHOWED.toString();

    public static final String NOTIFICATION_SHOWED_COUNTER_COLUMN = NotificationProperties.SHOWED_COUNTER.toString();

    public static final String NOTIFICATION_SCHEDULED_COLUMN = NotificationProperties.SCHEDULED.toString();

    /**
     * The dependency table's columns start here. Their names come from DependencyProperties, not
     * NotificationProperties.
     */
    public static final String ID_NOTIFICATION_COLUMN = DependencyProperties.NAME.toString();

    public static final String ID_NOTIFICATION_DEPENDS_ON_COLUMN = DependencyProperties.DEPENDENCY.toString();

    public static final String TIME_BETWEEN_NOTIFICATIONS_COLUMN = DependencyProperties.TIME.toString();

    public static final String DEPENDENCY_ACTIVE = DependencyProperties.ACTIVE.toString();

    /**
     * NotificationsDataBaseHelper.dropTables repeats these table names as literals in its DROP
     * statements, so renaming a table means changing both places.
     */
    public static final String NOTIFICATIONS_TABLE_NAME = "NOTIFICATIONS";

    public static final String DEPENDENCIES_TABLE_NAME = "DEPENDENCIES";
}
