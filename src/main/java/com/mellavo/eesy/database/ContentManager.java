/*
 * Wraps one SQLite connection, held in the database field, and offers create, read, update and
 * delete calls on the user event table. The connection comes either from a database file path via
 * openDatabaseManager or from the SQLiteManager helper via openSQliteManager. Both close any open
 * connection first, and every query method assumes one of them has succeeded. insertUserEvent
 * works as an upsert keyed by event code: it looks the code up through getUserEventId and
 * selectUserEvent, updates that row if found, and inserts otherwise.
 */
package com.mellavo.eesy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

public class ContentManager {

	/**
	 * File name that SQLiteManager opens or creates in the app's database directory.
	 */
	public static final String DATABASE_FILENAME = "eesy.db";

	/**
	 * Schema version passed to SQLiteManager; raising it makes the helper run onUpgrade, which
	 * drops and recreates the tables, so stored events are lost.
	 */
	public static final int DATABASE_VERSION = 2;

	public static final String EVENT_CODE_TABLE = "event_code_table";

	public static final String USER_EVENT_TABLE = "user_event_table";
	/**
	 * Uses the Android _id column name, which SQLiteManager declares as the autoincrement primary
	 * key.
	 */
	public static final String USER_EVENT_ID = BaseColumns._ID;
	public static final String USER_EVENT_CODE = "user_event_code";
	public static final String USER_EVENT_NAME = "user_event_name";
	/**
	 * Start and end times are stored as INTEGER values in the milliseconds passed by callers.
	 */
	public static final String USER_EVENT_START_TIME = "user_event_start_time";
	public static final String USER_EVENT_END_TIME = "user_event_end_time";

	/**
	 * Shared connection used by every query; null until an open call succeeds, and set to null
	 * again when openDatabase fails.
	 */
	private SQLiteDatabase database;
	private SQLiteManager sqliteManager;

	/**
	 * Opens an existing file at dbLocation; the flags omit CREATE_IF_NECESSARY, so a missing file
	 * raises SQLException, which is printed and turned into null.
	 */
	private SQLiteDatabase openDatabase(Context context, String dbLocation) {
		try {
			return SQLiteDatabase.openDatabase(dbLocation, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLException e) {
			PrintException.print(context, e);
			return null;
		}
	}

	/**
	 * Returns true only when the path opened; on failure the field is null and isDatabaseOpen
	 * reports false.
	 */
	public boolean openDatabaseManager(Context context, String dbLocation) {
		if (isDatabaseOpen()) {
			closeDatabase();
		}

		database = openDatabase(context, dbLocation);
		return isDatabaseOpen();
	}

	public void closeDatabaseManager() {
		closeDatabase();
	}

	public boolean isDatabaseOpen() {
		if (database == null) {
			return false;
		}
		return database.isOpen();
	}

	/**
	 * Leaves the field pointing at the closed object rather than null; isDatabaseOpen still
	 * reports false afterwards because it checks isOpen.
	 */
	private void closeDatabase() {
		if (database != null) {
			if(database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * The old connection is closed before the null-context check, so a null context leaves no open
	 * connection and returns false. getWritableDatabase creates the file and runs onCreate or
	 * onUpgrade as needed; any exception is printed and gives false.
	 */
	public boolean openSQliteManager(Context context) {
		if (isDatabaseOpen()) {
			closeDatabase();
		}

		if (context == null) {
			return false;
		}

		try {
			sqliteManager = new SQLiteManager(context);
			database = sqliteManager.getWritableDatabase();

			return isDatabaseOpen();
		} catch (SQLException e) {
			PrintException.print(context, e);
		} catch(Exception e) {
			PrintException.print(context, e);
		}

		return false;
	}

	public void closeSQLiteManager() {
		sqliteManager.close();
	}

	/**
	 * simpleQueryForLong reads the first column of the first row, which suits SELECT COUNT(*)
	 * queries. An empty result raises SQLiteDoneException, which maps to 0, and the long is cast
	 * to int.
	 */
	private int returnCountByCompileStatement(String sqlQuery) {
		SQLiteStatement sqLiteStatement;
		try {
			sqLiteStatement = database.compileStatement(sqlQuery);
			if (sqLiteStatement != null) {
				return (int) sqLiteStatement.simpleQueryForLong();
			}
		} catch (SQLiteDoneException e) {
		}

		return 0;
	}

	public int deleteAllLocalData() {
		int eventCount = 0;
		eventCount += deleteAllUserEvents();
		return eventCount;
	}

	/**
	 * Example: if code A already has row 7, the update changes row 7 and 7 is returned; if no row
	 * has A, or the update touches no rows, a new row is inserted. insert returns -1 on failure,
	 * for instance when a null name breaks the NOT NULL column.
	 */
	public long insertUserEvent(Context context, final String eventCode, final String eventName, final long eventStartTimeInMillis, final long eventEndTimeInMillis) {
		long rowId = getUserEventId(context, eventCode);
		if (rowId != -1) {
			if(updateUserEvent(context, rowId, eventCode, eventName, eventStartTimeInMillis, eventEndTimeInMillis) > 0) {
				return rowId;
			}
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(USER_EVENT_CODE, eventCode);
		initialValues.put(USER_EVENT_NAME, eventName);
		initialValues.put(USER_EVENT_START_TIME, eventStartTimeInMillis);
		initialValues.put(USER_EVENT_END_TIME, eventEndTimeInMillis);

		rowId = database.insert(USER_EVENT_TABLE, null, initialValues);
		DebugLog.w(context, "insertUserEvent rowId:" + rowId + "|eventCode:" + (eventCode == null? "NULL" : eventCode) + "|eventName:" + (eventName == null? "NULL" : eventName) + "|startTimeInMillis:" + eventStartTimeInMillis + "|endTimeInMillis:" + eventEndTimeInMillis + "***");
		return rowId;
	}

	/**
	 * Returns the _id of the first matching row, or -1 when none match; the cursor is closed here,
	 * so callers get a plain number.
	 */
	public long getUserEventId(Context context, String eventCode) {
		long rowId = -1;
		Cursor cursor = selectUserEvent(eventCode);
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			rowId = cursor.getLong(cursor.getColumnIndex(USER_EVENT_ID));
		}
		if (cursor != null) {
			cursor.close();
		}
		DebugLog.w(context, "getUserEventId rowId:" + rowId + "|eventCode:" + (eventCode == null? "NULL" : eventCode) + "***");
		return rowId;
	}

	/**
	 *
	 * SELECT queries
	 */

	public Cursor selectUserEvent(long id) {
		// Leaves _id out of the returned columns; the caller owns the cursor and must close it.
		String[] projection = {
				USER_EVENT_CODE,
				USER_EVENT_NAME,
				USER_EVENT_START_TIME,
				USER_EVENT_END_TIME,
		};

		String selection = USER_EVENT_ID + " = ?";
		String selectionArgs[] = {
				String.valueOf(id)
		};

		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;

		return database.query(
				true,			/* true for SELECT DISTINCT */
				USER_EVENT_TABLE,		/* The table to query */
				projection,		/* The columns to return */
				selection,		/* The columns for the WHERE clause */
				selectionArgs,	/* The values for the WHERE clause */
				groupBy,		/* don't group the rows */
				having,			/* don't filter by row groups */
				orderBy,		/* The sort order */
				limit			/* The limit */
		);
	}

	/**
	 * Used by getUserEventId, which reads the _id included here. Because _id differs on every row,
	 * DISTINCT never merges rows in this query.
	 */
	public Cursor selectUserEvent(final String eventCode) {
		String[] projection = {
				USER_EVENT_ID,
				USER_EVENT_CODE,
				USER_EVENT_NAME,
				USER_EVENT_START_TIME,
				USER_EVENT_END_TIME,
		};

		String selection = USER_EVENT_CODE + " = ?";
		String selectionArgs[] = {
				eventCode
		};

		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;

		return database.query(
				true,			/* true for SELECT DISTINCT */
				USER_EVENT_TABLE,		/* The table to query */
				projection,		/* The columns to return */
				selection,		/* The columns for the WHERE clause */
				selectionArgs,	/* The values for the WHERE clause */
				groupBy,		/* don't group the rows */
				having,			/* don't filter by row groups */
				orderBy,		/* The sort order */
				limit			/* The limit */
		);
	}

	/**
	 * Returns every event, newest start time first; the caller owns the cursor and must close it.
	 */
	public Cursor selectAllUserEvents() {
		String[] projection = {
				USER_EVENT_ID,
				USER_EVENT_CODE,
				USER_EVENT_NAME,
				USER_EVENT_START_TIME,
				USER_EVENT_END_TIME,
		};

		String selection = null;
		String selectionArgs[] = null;

		String groupBy = null;
		String having = null;
		String orderBy = USER_EVENT_START_TIME + " DESC";	// Order by latest start time (Desc order)
		String limit = null;

		return database.query(
				true,			/* true for SELECT DISTINCT */
				USER_EVENT_TABLE,		/* The table to query */
				projection,		/* The columns to return */
				selection,		/* The columns for the WHERE clause */
				selectionArgs,	/* The values for the WHERE clause */
				groupBy,		/* don't group the rows */
				having,			/* don't filter by row groups */
				orderBy,		/* The sort order */
				limit			/* The limit */
		);
	}

	/**
	 *
	 * UPDATE queries
	 */

	public int updateUserEvent(Context context, long rowId, final String eventCode, final String eventName, final long eventStartTimeInMillis, final long eventEndTimeInMillis) {
		// Overwrites all four columns of row rowId, with the long id concatenated straight into
		// the WHERE clause. Returns 0 when no row has that id, which makes insertUserEvent fall
		// through to an insert.
		ContentValues args = new ContentValues();
		args.put(USER_EVENT_CODE, eventCode);
		args.put(USER_EVENT_NAME, eventName);
		args.put(USER_EVENT_START_TIME, eventStartTimeInMillis);
		args.put(USER_EVENT_END_TIME, eventEndTimeInMillis);

		int rowsAffected = database.update(USER_EVENT_TABLE, args, USER_EVENT_ID + "=" + rowId, null);
		DebugLog.w(context, "updateUserEvent rowsAffected:" + rowsAffected + "|eventCode:" + (eventCode == null? "NULL" : eventCode) + "|eventName:" + (eventName == null? "NULL" : eventName) + "|startTimeInMillis:" + eventStartTimeInMillis + "|endTimeInMillis:" + eventEndTimeInMillis + "***");
		return rowsAffected;
	}

	/**
	 *
	 * DELETE queries
	 *
	 */

	public int deleteUserEvent(long rowId) {
		// Returns the number of rows removed, 0 or 1 since _id is the primary key.
		return database.delete(USER_EVENT_TABLE, USER_EVENT_ID + "=" + rowId, null);
	}

	public int deleteAllUserEvents() {
		// A null WHERE clause deletes every row of the table.
		return database.delete(USER_EVENT_TABLE, null, null);
	}
}
