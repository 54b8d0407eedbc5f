/*
 * Creates and upgrades the database schema for ContentManager through the SQLiteOpenHelper hooks,
 * using the file name and version constants from that class.
 */
package com.mellavo.eesy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteManager extends SQLiteOpenHelper {

	public SQLiteManager(Context context) {
		super(context, ContentManager.DATABASE_FILENAME, null, ContentManager.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Code and name are NOT NULL, so inserts without them fail; AUTOINCREMENT keeps ids from
		// being reused after deletes.
		String query = "CREATE TABLE " + ContentManager.USER_EVENT_TABLE + " (" +
				ContentManager.USER_EVENT_ID	+	" INTEGER PRIMARY KEY AUTOINCREMENT, " +
				ContentManager.USER_EVENT_CODE	+	" TEXT NOT NULL, " +
				ContentManager.USER_EVENT_NAME +	" TEXT NOT NULL, " +
				ContentManager.USER_EVENT_START_TIME +	" INTEGER, " +
				ContentManager.USER_EVENT_END_TIME +	" INTEGER" +
				");";

		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop the old tables and recreate the schema.
		db.execSQL("DROP TABLE IF EXISTS " + ContentManager.EVENT_CODE_TABLE);
		// An upgrade discards all stored events instead of migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + ContentManager.USER_EVENT_TABLE);

		onCreate(db);
	}

	@Override
	public void close() {
		super.close();
	}
}
