/*
 * Stores notifications and the dependencies between them in two SQLite tables, NOTIFICATIONS and
 * DEPENDENCIES, and rebuilds CustomNotification objects from their rows. Writes go through
 * ContentValues keyed by DataProviderContract column names. Reads map each cursor row the same
 * way: flags are stored as 1 or 0 and read back by comparing with 1, vibration patterns are packed
 * into one '#'-joined text column, and id and timestamp are set after construction. Whether a
 * notification is ready is decided in SQL. It must be active and still have showings left, and
 * either none of its prerequisites may still be pending or it must have no active dependency.
 */
package com.galvenor.notifications.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

import com.galvenor.notifications.INotificationServiceManager;
import com.galvenor.notifications.common.CustomNotification;
import com.galvenor.notifications.common.Logger;
import com.galvenor.notifications.common.NotificationDependency;

import java.util.Vector;

/**
 * Implements INotificationServiceManager on top of SQLite. Most lookups and updates key on the
 * notification's name column, while setNotificationsActive(int, boolean), removeNotification(int)
 * and getNotification(int) key on the numeric id column.
 */
public class NotificationsManager implements INotificationServiceManager{
	/**
	 * Packs a long[] into a single text column. String.split treats it as a regular expression,
	 * and '#' has no special meaning there, so it splits literally.
	 */
	private final String ARRAY_SEPARATOR = "#"; 
	private final String TAG = "NotificationsManager";
	
	private Vector<CustomNotification> notificationsToShowLater;
	/**
	 * Every method asks this helper for a database on each call instead of keeping a handle of its
	 * own.
	 */
	private NotificationsDataBaseHelper dbHelper;

	/**
	 * Column list used only by getNotification(String, String[]). A column read by that method's
	 * mapping but missing here makes getColumnIndexOrThrow throw IllegalArgumentException there.
	 * The other readers use SELECT * and are not affected by this list.
	 */
	private String[] allColumnsProjection = {
			DataProviderContract.NOTIFICATION_ID_COLUMN,
			DataProviderContract.NOTIFICATION_ID_NAME_COLUMN,
			DataProviderContract.NOTIFICATION_TITLE_COLUMN,
			DataProviderContract.NOTIFICATION_MESSAGE_COLUMN,
			DataProviderContract.NOTIFICATION_TICKER_TEXT_COLUMN,
			DataProviderContract.NOTIFICATION_EXACT_TIME_COLUMN, 
			DataProviderContract.NOTIFICATION_TIME_COLUMN, 
			DataProviderContract.NOTIFICATION_PRIORITY_COLUMN, 
			DataProviderContract.NOTIFICATION_REPEAT_COLUMN,
			DataProviderContract.NOTIFICATION_REPEAT_TIME_COLUMN,
			DataProviderContract.NOTIFICATION_ICON_NAME_COLUMN,
			DataProviderContract.NOTIFICATION_SOUND_NAME_COLUMN,
			DataProviderContract.NOTIFICATION_VIBRATION_PATTERN_COLUMN,
			DataProviderContract.NOTIFICATION_COLOR_COLUMN,
			DataProviderContract.NOTIFICATION_ACTIVE_COLUMN,
			DataProviderContract.NOTIFICATION_LAST_TIME_SHOWED_COLUMN,
			DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN,
			DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN,
			DataProviderContract.NOTIFICATION_TIMESTAMP_COLUMN};
	
	
	/**
	 * The constructor only builds the helper; the database is first requested by the methods
	 * below.
	 */
	public NotificationsManager(Context context) {
		dbHelper = new NotificationsDataBaseHelper(context);
	}

	@Override
	public void clearNotifications() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The where clause "1" is true for every row, so both tables are emptied. With the
		// dependency rows gone, nothing is held back by a prerequisite afterwards.
		db.delete("NOTIFICATIONS", "1", null);
		db.delete("DEPENDENCIES","1", null);
	}

	/**
	 * Matches the numeric id column, passed as text through LIKE. Any result other than exactly
	 * one changed row is only logged and not reported to the caller, whether the id is unknown or
	 * several rows share it.
	 */
	@Override
	public void setNotificationsActive(int id, boolean active) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// ContentValues keeps the Boolean, and SQLite stores it as 1 or 0, which matches the "= 1"
		// tests in the read queries.
		values.put(DataProviderContract.NOTIFICATION_ACTIVE_COLUMN,active);
		
		int affectedRows = db.update("NOTIFICATIONS", values,
				DataProviderContract.NOTIFICATION_ID_COLUMN + " LIKE ?", new String[]{String.valueOf(id)});
		
		if (affectedRows != 1)
			Logger.log(TAG, "DB update error!");
		else
			Logger.log(TAG, "DB update successfully!!");
	}

	/**
	 * Sets the active flag on every notification row at once, writing the value into the SQL text
	 * as a literal 1 or 0.
	 */
	@Override
	public void setNotificationsActive(boolean active) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DataProviderContract.NOTIFICATION_ACTIVE_COLUMN,active);
		db.execSQL("UPDATE NOTIFICATIONS" +
				" SET " + DataProviderContract.NOTIFICATION_ACTIVE_COLUMN + " = " + (active ? 1 : 0));
	}
	
	/**
	 * Transform a array of longs into a string to store it into the DB 
	 * @param longs values to join
	 * @return the values separated by ARRAY_SEPARATOR, or null if longs is null or empty
	 */
	private String longArrayToString(long[] longs){
		
		// Null and empty arrays both become a null column, which stringToLongArray turns back into
		// null.
		if (longs == null || longs.length == 0) 
			return null;
		
		String result = new String();
		
		// Every element but the last is followed by the separator. So {0, 200, 100} becomes
		// "0#200#100", and a single element {500} becomes "500" with no separator.
		for(int i = 0; i < longs.length - 1; i++){
			result += longs[i] + ARRAY_SEPARATOR;
		}
		result += longs[longs.length - 1];
		
		return result;
	}
	
	/**
	 * Gets stored value in string which is supposed to be the long[] (vibration patterns use this)
	 * @param arrayValue values separated by ARRAY_SEPARATOR
	 * @return the parsed values, or null if arrayValue is null or empty
	 */
	private long[] stringToLongArray(String arrayValue){
		// Null or empty text yields null, mirroring longArrayToString.
		if (arrayValue == null || arrayValue.isEmpty() || arrayValue.equals("")) {
			return null;
		}
		else{
			// split drops trailing empty parts, so "5#" parses to {5}. A part that is not a valid
			// long makes Long.valueOf throw NumberFormatException, which is not caught here.
			String[] vals = arrayValue.split(ARRAY_SEPARATOR);
			long[] result = new long[vals.length];
			for(int i = 0; i < vals.length; i++)
				result[i] = Long.valueOf(vals[i]);
			
			return result;			
		}
	}
	
	/**
	 * Inserts one row from the given fields. The timestamp column is set to the current time
	 * instead of being taken from the caller, and the vibration pattern is packed with
	 * longArrayToString. The id column is written as given, so it is independent of the row id
	 * that insert returns.
	 */
	@Override
	public void addNotification(int id, String name, String title,
	String message, String tickerText, boolean exactTime, long time,
			int priorityInt, int repeats, long repeatTime, String iconName,
			String soundPath, long[] vibrationPattern, int color, int showedCounter,
			long lastTimeShowed, boolean scheduled, boolean active) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(DataProviderContract.NOTIFICATION_ID_COLUMN, id);
		values.put(DataProviderContract.NOTIFICATION_ID_NAME_COLUMN, name);
		values.put(DataProviderContract.NOTIFICATION_TITLE_COLUMN, title);
		values.put(DataProviderContract.NOTIFICATION_MESSAGE_COLUMN, message);
		values.put(DataProviderContract.NOTIFICATION_TICKER_TEXT_COLUMN, tickerText);
		// exactTime is written as an explicit 1 or 0 int, while the other flags go in as Boolean.
		// Both forms end up as 1 or 0 and are read back by comparing with 1.
		values.put(DataProviderContract.NOTIFICATION_EXACT_TIME_COLUMN, exactTime ? 1 : 0);
		values.put(DataProviderContract.NOTIFICATION_TIME_COLUMN, time);
		values.put(DataProviderContract.NOTIFICATION_PRIORITY_COLUMN, priorityInt);
		values.put(DataProviderContract.NOTIFICATION_REPEAT_COLUMN, repeats);
		values.put(DataProviderContract.NOTIFICATION_REPEAT_TIME_COLUMN, repeatTime);
		values.put(DataProviderContract.NOTIFICATION_ICON_NAME_COLUMN, iconName);
		values.put(DataProviderContract.NOTIFICATION_SOUND_NAME_COLUMN, soundPath);
		values.put(DataProviderContract.NOTIFICATION_VIBRATION_PATTERN_COLUMN, longArrayToString(vibrationPattern));
		values.put(DataProviderContract.NOTIFICATION_COLOR_COLUMN, color);
		values.put(DataProviderContract.NOTIFICATION_ACTIVE_COLUMN, active);
		values.put(DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN, showedCounter);
		values.put(DataProviderContract.NOTIFICATION_LAST_TIME_SHOWED_COLUMN, lastTimeShowed);
		values.put(DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN, scheduled);
		values.put(DataProviderContract.NOTIFICATION_TIMESTAMP_COLUMN, System.currentTimeMillis());

		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert("NOTIFICATIONS", null, values);
		
		// db.insert returns -1 on failure instead of throwing. The failure is only logged, and the
		// dependency step below still runs.
		if (newRowId == -1)
			Logger.log(TAG, "DB insert error!");
		else {
			
			Logger.log(TAG, "DB insert successfully!! ID:" + newRowId);
			// After each successful insert, the whole table is read and written to the log.
			Logger.log("Notifications", getTableAsString("NOTIFICATIONS"));
		}
		
		
		// A notification stored as already shown releases its dependents, because
		// updateDependenciesOf deactivates every dependency naming it as a prerequisite. Example:
		// X depends on Y, and Y is added with showedCounter 1. The X-to-Y row gets ACTIVE 0. If X
		// has no other active dependency, it then passes the readiness test through the
		// no-active-dependency branch.
		if (showedCounter > 0)
			this.updateDependenciesOf(name);
		
	}
	

	/**
	 * Sets DEPENDENCY_ACTIVE to 0 on every dependency row whose prerequisite matches
	 * notificationName through LIKE. The changed-row count is not checked, so the success message
	 * is logged even when nothing matched.
	 */
	private void updateDependenciesOf(String notificationName){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put(DataProviderContract.DEPENDENCY_ACTIVE, 0);
		
		db.update("DEPENDENCIES", vals, 
				DataProviderContract.ID_NOTIFICATION_DEPENDS_ON_COLUMN + " LIKE ?", new String[]{notificationName});
		
		Logger.log(TAG, "DB updateDependenciesOf " + notificationName + " successfully!!");
		Logger.log(TAG, getTableAsString("DEPENDENCIES"));
	}

	/**
	 * Unpacks the object into the field-based overload, so both entry points share the same insert
	 * and dependency handling. The sound column receives getSoundName().
	 */
	public void addNotification(CustomNotification n){
		addNotification(n.getId(), n.getName(), n.getTitle(), n.getMessage(), n.getTickerText(), n.isExactTime(),
				n.getTime(), n.getPriorityInt(), n.getRepeats(), n.getRepeatTime(), n.getIconName(), n.getSoundName(),
				n.getVibrationPattern(),
				n.getColor(), n.getShowedCounter(), n.getLastShowedTime(), n.isScheduled(), n.isActive());
	}
	/**
	 * Reads every notification row, with no filter and no ordering. Flag integers become booleans
	 * by comparing with 1, and the priority integer goes through
	 * CustomNotification.getPriorityFromInt. An empty table gives an empty Vector because
	 * moveToFirst returns false.
	 */
	@Override
	public Vector<CustomNotification> getNotificationsList() {
		Vector<CustomNotification> result = new Vector<CustomNotification>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM NOTIFICATIONS", null);
		
		if (cursor.moveToFirst()) {
			do{
				CustomNotification n = new CustomNotification(
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ID_NAME_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TITLE_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_MESSAGE_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TICKER_TEXT_COLUMN)),
						(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_EXACT_TIME_COLUMN)) == 1),
						cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TIME_COLUMN)),
						CustomNotification.getPriorityFromInt(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_PRIORITY_COLUMN))),
						cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_REPEAT_COLUMN)),
						cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_REPEAT_TIME_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ICON_NAME_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SOUND_NAME_COLUMN)),
						stringToLongArray(cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_VIBRATION_PATTERN_COLUMN))),
						cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_COLOR_COLUMN)),
						(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ACTIVE_COLUMN)) == 1),
						cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_LAST_TIME_SHOWED_COLUMN)),
						(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN)) == 1),
						cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN)));
				
				// Id and timestamp are restored after construction because the constructor has no
				// parameters for them.
				n.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ID_COLUMN)));
				n.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TIMESTAMP_COLUMN)));
				
				result.add(n);
			}while(cursor.moveToNext());
		}
		
		cursor.close();
		
		return result;
	}

	/**
	 * Deletes by the numeric id column, compared as text through LIKE. Dependency rows that
	 * mention the notification's name stay in DEPENDENCIES.
	 */
	@Override
	public void removeNotification(int id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		db.delete("NOTIFICATIONS",
				DataProviderContract.NOTIFICATION_ID_COLUMN + " LIKE ?",
				new String[]{String.valueOf(id)});
	}

	
	/**
	 * Checks if the notification is registered based on its name
	 * @param n notification to look for
	 * @return the row _id if exactly one notification matches, -1 otherwise
	 */
	public int contains(CustomNotification n){
		int res = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor c = db.query("NOTIFICATIONS",
				new String[] {DataProviderContract.NOTIFICATION_ID_NAME_COLUMN, DataProviderContract.NOTIFICATION_ID_COLUMN, BaseColumns._ID}, //columns
				DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " = ?", //selectons
				new String[] {n.getName()}, //selection args
				null, //group by
				null, //having
				null
				);
		
		// Zero matches and a name stored more than once both leave -1, so a caller cannot tell
		// them apart. The number returned comes from BaseColumns._ID, which the query selects
		// alongside NOTIFICATION_ID_COLUMN.
		if (c.getCount() == 1) {
			c.moveToFirst();
			
			res = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
		}
		
		c.close();
		
		return res;
	}
	
	/**
	 * Deletes every notification whose name matches through LIKE. Like the id variant, it leaves
	 * DEPENDENCIES untouched.
	 */
	public void removeNotification(String name) {
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		db.delete("NOTIFICATIONS",
				DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " LIKE ?",
				new String[]{name});
		
	}
	
	/**
	 * Selects a notification based on a selection and selection arguments.
	 * @param selection where clause
	 * @param selectionArgs arguments for the where clause
	 * @return null if there's no notification that matches in DB or if selection results in more than one element
	 */
	public CustomNotification getNotification(String selection, String[] selectionArgs){
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = db.query("NOTIFICATIONS",
				allColumnsProjection, //columns
				selection, //selectons
				selectionArgs, //selection args
				null, //group by
				null, //having
				null //order by
		);
		
		CustomNotification result = null;
		
		// Only a single match is mapped. Zero rows or several rows leave result null, so a
		// duplicated name or id reads as absent.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			
			// The mapping is the same as in getNotificationsList, but it reads through the fixed
			// allColumnsProjection rather than SELECT *.
			result = new CustomNotification(
					cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ID_NAME_COLUMN)),
					cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TITLE_COLUMN)),
					cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_MESSAGE_COLUMN)),
					cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TICKER_TEXT_COLUMN)),
					(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_EXACT_TIME_COLUMN)) == 1),
					cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TIME_COLUMN)),
					CustomNotification.getPriorityFromInt(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_PRIORITY_COLUMN))),
					cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_REPEAT_COLUMN)),
					cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_REPEAT_TIME_COLUMN)),
					cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ICON_NAME_COLUMN)),
					cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SOUND_NAME_COLUMN)),
					stringToLongArray(cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_VIBRATION_PATTERN_COLUMN))),
					cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_COLOR_COLUMN)),
					(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ACTIVE_COLUMN)) == 1),
					cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_LAST_TIME_SHOWED_COLUMN)),
					(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN)) == 1),
					cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN)));
			
			result.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ID_COLUMN)));
			result.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TIMESTAMP_COLUMN)));
		}
			
		cursor.close();
		
		return result;
		
	}
	
	/**
	 * Looks up by the name of n only and ignores its other fields. Calling it with a null n throws
	 * NullPointerException at getName.
	 */
	public CustomNotification getNotification(CustomNotification n){
		
		String selection = DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " = ?";
		
		String[] selectionArgs = {n.getName()};
		
		return getNotification(selection, selectionArgs);
		
	}

	public CustomNotification getNotification(String name){
		
		String selection = DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " = ?";
		
		String[] selectionArgs = {name};
	
		return getNotification(selection, selectionArgs);
	}

	/**
	 * Looks up by the numeric id column, passed as text. Null is returned when no row, or more
	 * than one row, carries that id.
	 */
	public CustomNotification getNotification(int id){
		
		String selection = DataProviderContract.NOTIFICATION_ID_COLUMN + " = ?";
		
		String[] selectionArgs = {String.valueOf(id)};
	
		return getNotification(selection, selectionArgs);
	}

	
	/**
	 * Passes 1 to the EXACT_TIME filter, so only notifications flagged exact-time are considered.
	 */
	public Vector<CustomNotification> getNotificationsToShowNow(){
		return getNotificationsToShow(1);
	}
	
	/**
	 * Adds a new dependency to the DB
	 * @param dep dependency to store
	 * @return the ID of the element saved
	 */
	public int addNotificationDependency(NotificationDependency dep){
		//First removes any previous dependency of the notification to not be duplicated
		removeNotificationDependency(dep);
		
		// The insert runs only after the matching pair has been removed, so this path keeps at
		// most one row per (notification, prerequisite) pair.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		
		vals.put(DataProviderContract.ID_NOTIFICATION_COLUMN, dep.getNotificationNameID());
		vals.put(DataProviderContract.ID_NOTIFICATION_DEPENDS_ON_COLUMN, dep.getDependsOnNameID());
		vals.put(DataProviderContract.TIME_BETWEEN_NOTIFICATIONS_COLUMN, dep.getTimeBetween());
		vals.put(DataProviderContract.DEPENDENCY_ACTIVE, dep.isActive());
		
		// The row id is cast to int, and -1 still tells the caller that the insert failed.
		long res = db.insert("DEPENDENCIES", null, vals);
		
		if (res == -1)
			Logger.log(TAG, "DB insert error!");
		else {
			Logger.log(TAG, "DB insert successfully!! ID:" + res);
			Logger.log("Notifications", getTableAsString("DEPENDENCIES"));
		}
		
		return (int) res;
		
	}

	/**
	 * Remove notification dependency from DB
	 * @param dependsOnNameID name of the notification the dependencies depend on
	 */
	public void removeNotificationDependency(String dependsOnNameID) {
		// Removes every dependency row with this prerequisite, active or not. Dependents lose the
		// requirement entirely, where updateDependenciesOf only deactivates it.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		db.delete("DEPENDENCIES",
				DataProviderContract.ID_NOTIFICATION_DEPENDS_ON_COLUMN + " LIKE ?",
				new String[] {dependsOnNameID});
	}


	/**
	 * Remove notification dependency from DB
	 * @param notificationDependency dependency to remove
	 */
	public void removeNotificationDependency(NotificationDependency notificationDependency) {
		// Both names must match, so only the row linking this exact pair is removed. The
		// time-between value and the active flag play no part in the match.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		db.delete("DEPENDENCIES",
				DataProviderContract.ID_NOTIFICATION_COLUMN + " LIKE ? AND " +
				DataProviderContract.ID_NOTIFICATION_DEPENDS_ON_COLUMN + " LIKE ?",
				new String[] {notificationDependency.getNotificationNameID(),
						notificationDependency.getDependsOnNameID()});
	}

	/**
	 * Overwrites active, scheduled, repeats and time on the row matched by name. Other columns,
	 * including the showed counter, keep their values. A result other than one changed row is only
	 * logged.
	 */
	public void updateNotificationSentData(String notificationNameID, boolean scheduled, boolean active,
			int repeats, long time){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(DataProviderContract.NOTIFICATION_ACTIVE_COLUMN,active);
		values.put(DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN,scheduled);
		values.put(DataProviderContract.NOTIFICATION_REPEAT_COLUMN,repeats);
		values.put(DataProviderContract.NOTIFICATION_TIME_COLUMN, time);
		
		int affectedRows = db.update("NOTIFICATIONS", values,
				DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " LIKE ?", new String[]{notificationNameID});
		
		if (affectedRows != 1)
			Logger.log(TAG, "DB update error!");
		else{
			Logger.log(TAG, "DB update successfully!!");
			Logger.log("Notifications", getTableAsString("NOTIFICATIONS"));
		}
	}

	/**
	 * Writes the boolean into the showed counter column, where SQLite stores it as 1 or 0. The
	 * counter therefore reads 1 after true and 0 after false instead of being incremented. With 0
	 * and the row active and unscheduled, the row again satisfies the never-shown branch of the
	 * readiness test.
	 */
	public void updateNotificationSetShowed(String notificationNameID, boolean showed) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN, showed);
		
		int affectedRows = db.update("NOTIFICATIONS", values,
				DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " LIKE ?", new String[]{notificationNameID});
		
		if (affectedRows != 1)
			Logger.log(TAG, "DB update error!");
		else{
			Logger.log(TAG, "DB update successfully!!");
			Logger.log("Notifications", getTableAsString("NOTIFICATIONS"));
		}
	}

	/**
	 * Rewrites the row matched by n's name with n's current fields and a fresh timestamp. The id,
	 * name and last-time-showed columns are not written, so they keep their stored values.
	 */
	public void updateNotification(CustomNotification n){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put(DataProviderContract.NOTIFICATION_TITLE_COLUMN, n.getTitle());
		values.put(DataProviderContract.NOTIFICATION_MESSAGE_COLUMN, n.getMessage());
		values.put(DataProviderContract.NOTIFICATION_TICKER_TEXT_COLUMN, n.getTickerText());
		values.put(DataProviderContract.NOTIFICATION_EXACT_TIME_COLUMN, n.isExactTime() ? 1 : 0);
		values.put(DataProviderContract.NOTIFICATION_TIME_COLUMN, n.getTime());
		values.put(DataProviderContract.NOTIFICATION_PRIORITY_COLUMN, n.getPriorityInt());
		values.put(DataProviderContract.NOTIFICATION_REPEAT_COLUMN, n.getRepeats());
		values.put(DataProviderContract.NOTIFICATION_REPEAT_TIME_COLUMN, n.getRepeatTime());
		values.put(DataProviderContract.NOTIFICATION_ICON_NAME_COLUMN, n.getIconName());
		values.put(DataProviderContract.NOTIFICATION_SOUND_NAME_COLUMN, n.getSoundName());
		values.put(DataProviderContract.NOTIFICATION_VIBRATION_PATTERN_COLUMN, longArrayToString(n.getVibrationPattern()));
		values.put(DataProviderContract.NOTIFICATION_COLOR_COLUMN, n.getColor());
		values.put(DataProviderContract.NOTIFICATION_ACTIVE_COLUMN, n.isActive() );
		values.put(DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN, n.getShowedCounter());
		values.put(DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN, n.isScheduled());
		values.put(DataProviderContract.NOTIFICATION_TIMESTAMP_COLUMN, System.currentTimeMillis());
		
		int affectedRows = db.update("NOTIFICATIONS", values, 
				DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " LIKE ?", new String[]{n.getName()});
		
		if (affectedRows != 1)
			Logger.log(TAG, "DB update error!");
		else{
			Logger.log(TAG, "DB update successfully!!");
			Logger.log("Notifications", getTableAsString("NOTIFICATIONS"));
		}
	}

	/**
	 * Turns rows that are scheduled but never shown back into unscheduled, active rows, so
	 * getNotificationsToShow can pick them up again. Rows shown at least once keep their scheduled
	 * flag. When no row qualifies, the result is logged as an error message.
	 */
	public void rescheduleNotifications() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put(DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN, 0);
		values.put(DataProviderContract.NOTIFICATION_ACTIVE_COLUMN, 1);
		

		// LIKE compares the stored integers in their text form. A scheduled value of 1 matches
		// "1", and a counter of 10 does not match "0".
		int affectedRows = db.update("NOTIFICATIONS", values, 
				DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN + " LIKE ? AND " +
				DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN + " LIKE ?", new String[]{"1", "0"});
		
		if (affectedRows == 0)
			Logger.log(TAG, "DB update error! no notifications updated for reschedule");
		else{
			Logger.log(TAG, "DB update successfully!!");
			Logger.log("Notifications", getTableAsString("NOTIFICATIONS"));
		}
	}
	/**
	 * Sets the notification to "was scheduled to show later"
	 * @param n notification to update
	 */
	public void updateNotificationToShowLater(CustomNotification n){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// Only the scheduled flag changes. Once it is 1, the row drops out of
		// getNotificationsToShow, is listed by getScheduledNotifications while active, and counts
		// as a pending prerequisite for its dependents.
		values.put(DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN, 1);
		
		int affectedRows = db.update("NOTIFICATIONS", values, 
				DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " LIKE ?", new String[]{n.getName()});
		
		if (affectedRows != 1)
			Logger.log(TAG, "DB update error!");
		else{
			Logger.log(TAG, "DB update successfully!!");
		}
	}
	
	/**
	 * exactTime is pasted into the SQL and compared with the EXACT_TIME column, so callers pass 1
	 * or 0, as the two wrappers do. If the database cannot be opened, the SQLiteException is
	 * caught and an empty Vector is returned.
	 */
	public Vector<CustomNotification> getNotificationsToShow(int exactTime){
		Vector<CustomNotification> result = new Vector<CustomNotification>();
		SQLiteDatabase db;
		try{
		    db = dbHelper.getReadableDatabase();
		}
		catch(SQLiteException e){
		    return result;
		}
		
		// Active, unscheduled notifications still to show whose dependencies (if any) are all satisfied
		String query =
				"SELECT * FROM NOTIFICATIONS a " + 
				"WHERE " +
				"a." + DataProviderContract.NOTIFICATION_ACTIVE_COLUMN  + " = 1 " +
				" AND " +
				DataProviderContract.NOTIFICATION_EXACT_TIME_COLUMN + " = " + exactTime  +
				" AND " +
				"(" +
					"a." + DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN + " = 0 OR " +
					"a." + DataProviderContract.NOTIFICATION_REPEAT_COLUMN + " > 0 " +
				") " +
				" AND " +
				"a." + DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN + " = 0 " +
				" AND " +
				"(a." + DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " " +
					"IN ( " +
						"SELECT distinct " + DataProviderContract.ID_NOTIFICATION_COLUMN + " FROM DEPENDENCIES b " +
						"WHERE b." + DataProviderContract.DEPENDENCY_ACTIVE + " = 1 AND " +
						"NOT EXISTS ( " +
							"SELECT * FROM NOTIFICATIONS c " +
							"WHERE " +
								"(c." + DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN + " = 1 OR c." + DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN  + " = 0 OR c." + DataProviderContract.NOTIFICATION_REPEAT_COLUMN + " > 0) " +
								" AND " +
								"c." + DataProviderContract.NOTIFICATION_ACTIVE_COLUMN + " = 1 " +
								"AND " +
								"c." + DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " " +
								"IN (" +
									"SELECT " + DataProviderContract.ID_NOTIFICATION_DEPENDS_ON_COLUMN + " FROM DEPENDENCIES d " +
									"WHERE " +
									"d." + DataProviderContract.ID_NOTIFICATION_COLUMN + " = b." + DataProviderContract.ID_NOTIFICATION_COLUMN +
									" )" +
							")" +
						") " +
					" OR a." + DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " " +
						"NOT IN (" +
							"SELECT distinct " + DataProviderContract.ID_NOTIFICATION_COLUMN + " FROM DEPENDENCIES e " +
							"WHERE e.ACTIVE = 1" +
				"))";
		
		// In the dependency test, row b is an active dependency of candidate a. a's prerequisites
		// are the depends-on names of every dependency row d for a, active or not. a passes when
		// none of those prerequisites is active and pending (scheduled, never shown, or with
		// repeats left), or when a has no active dependency at all. Example: A depends on B, and B
		// is active with counter 0, so A is held back. Once B has counter 1, repeats 0 and
		// scheduled 0, A is returned.
		Logger.log(TAG, query);
		
		Cursor cursor = db.rawQuery(query, null);
		
		// getCount is checked before moveToFirst, so an empty result skips the mapping loop
		// entirely.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			do{
				CustomNotification n = new CustomNotification(
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ID_NAME_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TITLE_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_MESSAGE_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TICKER_TEXT_COLUMN)),
						(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_EXACT_TIME_COLUMN)) == 1),
						cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TIME_COLUMN)),
						CustomNotification.getPriorityFromInt(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_PRIORITY_COLUMN))),
						cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_REPEAT_COLUMN)),
						cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_REPEAT_TIME_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ICON_NAME_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SOUND_NAME_COLUMN)),
						stringToLongArray(cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_VIBRATION_PATTERN_COLUMN))),
						cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_COLOR_COLUMN)),
						(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ACTIVE_COLUMN)) == 1),
						cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_LAST_TIME_SHOWED_COLUMN)),
						(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN)) == 1),
						cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN)));
				
				n.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ID_COLUMN)));
				n.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TIMESTAMP_COLUMN)));
				
				result.add(n);
			}while(cursor.moveToNext());
			
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Applies the same readiness test to notifications whose EXACT_TIME column is 0.
	 */
	public Vector<CustomNotification> getNotificationsToShowLater(){
		return getNotificationsToShow(0);
	
	}
	
	/**
	 * gets a table as string, printing column name and values
	 * @param table: table name
	 * @return The table as string
	 */
	public String getTableAsString(String table) {

	    Logger.log(TAG, "getTableAsString called");
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    String tableString = String.format("Table %s:\n", table);
	    // The table name is concatenated into the SQL, so a name that does not exist makes
	    // rawQuery throw SQLiteException.
	    Cursor allRows  = db.rawQuery("SELECT * FROM " + table, null);
	    if (allRows.moveToFirst() ){
	        String[] columnNames = allRows.getColumnNames();
	        do {
	            for (String name: columnNames) {
	                // Each row becomes one "column: value" line per column, followed by a blank
	                // line. getString renders numbers as text, and a NULL value is printed as
	                // "null" by String.format.
	                tableString += String.format("%s: %s\n", name, 
	                                             allRows.getString(allRows.getColumnIndex(name)));
	            }
	            tableString += "\n";

	        } while (allRows.moveToNext());
	    }
	    
	    allRows.close();
	    
	    return tableString;
	}
	
	/**
	 * Closes the helper's database handle.
	 */
	public void dispose(){
		dbHelper.close();
	}


	/**
	 * Replaces the numeric id of the row found by name. From then on, getNotification(int),
	 * removeNotification(int) and setNotificationsActive(int, boolean) reach that row by the new
	 * id.
	 */
	public void updateNotificationId(String name, int id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put(DataProviderContract.NOTIFICATION_ID_COLUMN, id);

		int affectedRows = db.update("NOTIFICATIONS", values, 
				DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " LIKE ?", new String[]{name});

		if (affectedRows != 1)
			Logger.log(TAG, "DB update error!");
		else
			Logger.log(TAG, "DB update successfully!!");

	}

	/**
	 * Runs the same active, showings-left and dependency test as getNotificationsToShow, but for
	 * one name bound as a parameter and without the EXACT_TIME and SCHEDULED filters. A
	 * notification already flagged scheduled can therefore still yield true. Failure to open the
	 * database yields false.
	 */
	public boolean canBeShowedFinally(String notificationNameID) {
		SQLiteDatabase db;
		try{
		    db = dbHelper.getReadableDatabase();
		}
		catch(SQLiteException e){
		    return false;
		}
		
		String query =
				"SELECT * FROM NOTIFICATIONS a " + 
				"WHERE " +
				"a." + DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " = ? AND " +
				" a." + DataProviderContract.NOTIFICATION_ACTIVE_COLUMN  + " = 1 " +
				" AND " +
				"(" +
					"a." + DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN  + " = 0 OR " +
					"a." + DataProviderContract.NOTIFICATION_REPEAT_COLUMN + " > 0 " +
				") " +
				" AND " +
				"(a." + DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " " +
					"IN ( " +
						"SELECT distinct " + DataProviderContract.ID_NOTIFICATION_COLUMN + " FROM DEPENDENCIES b " +
						"WHERE b." + DataProviderContract.DEPENDENCY_ACTIVE + " = 1 AND " +
						"NOT EXISTS ( " +
							"SELECT * FROM NOTIFICATIONS c " +
							"WHERE " +
								"(c." + DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN + " = 1 OR c." + DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN  + " = 0 OR c." + DataProviderContract.NOTIFICATION_REPEAT_COLUMN + " > 0) " +
								" AND " +
								"c." + DataProviderContract.NOTIFICATION_ACTIVE_COLUMN + " = 1 " +
								"AND " +
								"c." + DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " " +
								"IN (" +
									"SELECT " + DataProviderContract.ID_NOTIFICATION_DEPENDS_ON_COLUMN + " FROM DEPENDENCIES d " +
									"WHERE " +
									"d." + DataProviderContract.ID_NOTIFICATION_COLUMN + " = b." + DataProviderContract.ID_NOTIFICATION_COLUMN +
									" )" +
							")" +
						") " +
					" OR a." + DataProviderContract.NOTIFICATION_ID_NAME_COLUMN +
						" NOT IN (" +
							"SELECT distinct " + DataProviderContract.ID_NOTIFICATION_COLUMN + " FROM DEPENDENCIES e " +
							"WHERE e.ACTIVE = 1" +
				"))";
		
		Logger.log(TAG, query);
		
		Cursor cursor = db.rawQuery(query, new String[]{notificationNameID});
		
		// Only whether at least one row matches matters, and the cursor is closed on both paths
		// before returning.
		if (cursor.getCount() > 0) {
			cursor.close();
			
			return true;
		}
		else {
			cursor.close();
			
			return false;
		}

	}
	
	/**
	 * Returns every dependency that names dependsOnName as its prerequisite, including deactivated
	 * ones, each built from the four dependency columns. No match gives an empty Vector.
	 */
	public Vector<NotificationDependency> getUnlockedNotificationsBy(String dependsOnName){
		Vector<NotificationDependency> result = new Vector<NotificationDependency>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String query = "SELECT * FROM DEPENDENCIES WHERE " +
				DataProviderContract.ID_NOTIFICATION_DEPENDS_ON_COLUMN + " = ?";
		
		Logger.log(TAG, "getUnlockedNotificationsBy: " + dependsOnName + " query: " + query);
		
		Cursor cursor = db.rawQuery(query, new String[]{dependsOnName});
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			NotificationDependency dep;
			do{
				dep = new NotificationDependency(
	            		cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.ID_NOTIFICATION_COLUMN)), 
	            		cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.ID_NOTIFICATION_DEPENDS_ON_COLUMN)), 
	            		cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.TIME_BETWEEN_NOTIFICATIONS_COLUMN)), 
	            		(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.DEPENDENCY_ACTIVE)) == 1)
	            		);
				
				result.add(dep);
			}while(cursor.moveToNext());
		}
		//otherwise return the empty vector
		cursor.close();
		
		return result;
	}

	/**
	 * Returns active notifications with the scheduled flag set, regardless of exact-time, counters
	 * or dependencies. It uses the same row mapping as the other readers.
	 */
	public Vector<CustomNotification> getScheduledNotifications() {
		Vector<CustomNotification> result = new Vector<CustomNotification>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String query = "SELECT * FROM NOTIFICATIONS a " + 
				"WHERE " +
				"a." + DataProviderContract.NOTIFICATION_ACTIVE_COLUMN  + " = 1 " +
				"AND " +
				DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN + " =  1";
		
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			do{
				CustomNotification n = new CustomNotification(
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ID_NAME_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TITLE_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_MESSAGE_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TICKER_TEXT_COLUMN)),
						(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_EXACT_TIME_COLUMN)) == 1),
						cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TIME_COLUMN)),
						CustomNotification.getPriorityFromInt(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_PRIORITY_COLUMN))),
						cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_REPEAT_COLUMN)),
						cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_REPEAT_TIME_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ICON_NAME_COLUMN)),
						cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SOUND_NAME_COLUMN)),
						stringToLongArray(cursor.getString(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_VIBRATION_PATTERN_COLUMN))),
						cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_COLOR_COLUMN)),
						(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ACTIVE_COLUMN)) == 1),
						cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_LAST_TIME_SHOWED_COLUMN)),
						(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN)) == 1),
						cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_SHOWED_COUNTER_COLUMN)));
				
				n.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_ID_COLUMN)));
				n.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(DataProviderContract.NOTIFICATION_TIMESTAMP_COLUMN)));
				
				result.add(n);
			}while(cursor.moveToNext());

		}
		cursor.close();
		
		return result;

	}

	/**
	 * Works like the five-argument overload but changes only the active and scheduled flags,
	 * leaving repeats and time untouched.
	 */
	public void updateNotificationSentData(String notificationNameID, boolean scheduled, boolean active) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(DataProviderContract.NOTIFICATION_ACTIVE_COLUMN,active);
		values.put(DataProviderContract.NOTIFICATION_SCHEDULED_COLUMN,scheduled);
		
		int affectedRows = db.update("NOTIFICATIONS", values,
				DataProviderContract.NOTIFICATION_ID_NAME_COLUMN + " LIKE ?", new String[]{notificationNameID});
		
		if (affectedRows != 1)
			Logger.log(TAG, "DB update error!");
		else{
			Logger.log(TAG, "DB update successfully!!");
			Logger.log("Notifications", getTableAsString("NOTIFICATIONS"));
		}
	
	}

	
}
