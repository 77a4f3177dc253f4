/*
 * Opens the SQLite file Notifications.db at schema version 1 and creates both tables from
 * DataBaseSchema's statements when the file is first created. Any version change, up or down, logs
 * a warning, drops both tables and recreates them empty. Stored notifications and dependencies
 * therefore do not survive a version change.
 */
package com.galvenor.notifications.storage;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvenor.notifications.common.Logger;

/**
 * A database adapter for Notifications database
 *
 */
public class NotificationsDataBaseHelper extends SQLiteOpenHelper {

    /**
     * Changing this value triggers onUpgrade or onDowngrade on the next open, which erases all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "Notifications.db";

    public NotificationsDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public NotificationsDataBaseHelper(Context context, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DataBaseSchema.CREATE_NOTIFICATIONS_TABLE_SQL);
        database.execSQL(DataBaseSchema.CREATE_DEPENDENCIES_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.warning(DataBaseSchema.class.getName(), "Upgrading database from version " +
                oldVersion + " to "
                + newVersion + ", which will destroy all the existing data");
        // The tables are dropped before onCreate runs because the CREATE TABLE statements lack IF
        // NOT EXISTS and would fail on tables that still exist.
        dropTables(database);
        // Recreates the tables
        onCreate(database);
    }

    private void dropTables(SQLiteDatabase db) {
        // IF EXISTS keeps the drop from failing when a table was never created.
        db.execSQL("DROP TABLE IF EXISTS NOTIFICATIONS");
        db.execSQL("DROP TABLE IF EXISTS DEPENDENCIES");
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.warning(DataBaseSchema.class.getName(), "Downgrading database from version " +
                oldVersion + " to "
                + newVersion + ", which will destroy all the existing data");

        dropTables(database);
        // Recreates the tables
        onCreate(database);
    }
}
