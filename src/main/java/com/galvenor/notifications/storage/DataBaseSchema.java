package com.galvenor.notifications.storage;

import static com.galvenor.notifications.storage.DataProviderContract.*;

/**
 * Define the Notifications and Dependencies table schemas, though that doesn't mean that external
 * classes will have direct access.
 * Instead they will get access through a {@link DataProviderContract} which will be the common API to get and insert
 * data away from {@link NotificationsDataBaseHelper} which will have access to the
 * definition.
 *
 */
public class DataBaseSchema {


    /**
     * Column types are written as text into the DDL; PRIMARY_KEY_TYPE makes _id an INTEGER PRIMARY
     * KEY, which SQLite treats as the rowid alias.
     */
    private static final String TEXT_TYPE = "TEXT";
    private static final String INTEGER_TYPE = "INTEGER";
    private static final String PRIMARY_KEY_TYPE = INTEGER_TYPE + " PRIMARY KEY";

    /**
     * The column names come from the enum names through DataProviderContract, so renaming an enum
     * constant renames a column and breaks databases that already exist unless DATABASE_VERSION is
     * bumped.
     */
    static final String CREATE_NOTIFICATIONS_TABLE_SQL = "CREATE " + "TABLE " + NOTIFICATIONS_TABLE_NAME + " ( "
            + ROW_ID + " " + PRIMARY_KEY_TYPE + " ,"
            + NOTIFICATION_ID_COLUMN + " " + TEXT_TYPE + " ,"
            + NOTIFICATION_ID_NAME_COLUMN + " " + TEXT_TYPE + " ,"
            + NOTIFICATION_TITLE_COLUMN + " " + TEXT_TYPE + " ,"
            + NOTIFICATION_MESSAGE_COLUMN + " " + TEXT_TYPE + " ,"
            + NOTIFICATION_TICKER_TEXT_COLUMN + " " + TEXT_TYPE + " ,"
            + NOTIFICATION_PRIORITY_COLUMN + " " + INTEGER_TYPE + " ,"
            + NOTIFICATION_TIME_COLUMN + " " + INTEGER_TYPE + " ,"
            + NOTIFICATION_EXACT_TIME_COLUMN + " " + TEXT_TYPE + " ,"
            + NOTIFICATION_REPEAT_COLUMN + " " + INTEGER_TYPE + " ,"
            + NOTIFICATION_REPEAT_TIME_COLUMN + " " + INTEGER_TYPE + " ,"
            + NOTIFICATION_COLOR_COLUMN + " " + INTEGER_TYPE + " ,"
            + NOTIFICATION_ICON_NAME_COLUMN + " " + TEXT_TYPE + " ,"
            + NOTIFICATION_SOUND_NAME_COLUMN + " " + TEXT_TYPE + " ,"
            + NOTIFICATION_VIBRATION_PATTERN_COLUMN + " " + TEXT_TYPE + " , "
            + NOTIFICATION_ACTIVE_COLUMN + " " + INTEGER_TYPE + " , "
            + NOTIFICATION_LAST_TIME_SHOWED_COLUMN + " " + INTEGER_TYPE + " , "
            + NOTIFICATION_SHOWED_COUNTER_COLUMN + " " + INTEGER_TYPE + " , "
            + NOTIFICATION_SCHEDULED_COLUMN + " " + INTEGER_TYPE + " , "
            + NOTIFICATION_TIMESTAMP_COLUMN + " " + INTEGER_TYPE
            + ")";

    /**
     * A dependency row links a notification name to the notification it depends on, along with the
     * time between the two and an active flag stored as an integer.
     */
    static final String CREATE_DEPENDENCIES_TABLE_SQL = "CREATE " + "TABLE " + DEPENDENCIES_TABLE_NAME + " ( "
            + ROW_ID + " " + PRIMARY_KEY_TYPE + " ,"
            + ID_NOTIFICATION_COLUMN + " " + TEXT_TYPE + " ,"
            + ID_NOTIFICATION_DEPENDS_ON_COLUMN + " " + TEXT_TYPE + " ,"
            + TIME_BETWEEN_NOTIFICATIONS_COLUMN + " " + INTEGER_TYPE + " ,"
            + DEPENDENCY_ACTIVE + " " + INTEGER_TYPE
            + ")";
}
