/*
 * Creates and versions the on-device stores database through SQLiteOpenHelper. It takes the file
 * name, version, table and column names from ContentManager. SQLite calls onCreate on first open,
 * and calls onUpgrade when DATABASE_VERSION rises.
 */
package com.belrifen.dev.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteManager extends SQLiteOpenHelper {

    public SQLiteManager(Context context) {
        super(context, ContentManager.DATABASE_FILENAME, null, ContentManager.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Latitude and longitude have TEXT affinity, so the doubles ContentManager inserts are
        // stored as text. Only distance is an integer column.
        String createStoresTable =
                "CREATE TABLE " + ContentManager.STORES_TABLE + " (" +
                        ContentManager.STORE_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        ContentManager.STORE_KEY_STORE_ID + " TEXT NOT NULL, " +
                        ContentManager.STORE_KEY_LATITUDE + " TEXT NOT NULL, " +
                        ContentManager.STORE_KEY_LONGITUDE + " TEXT NOT NULL, " +
                        ContentManager.STORE_KEY_BRANCH + " TEXT NOT NULL, " +
                        ContentManager.STORE_KEY_ADDRESS + " TEXT NOT NULL, " +
                        ContentManager.STORE_KEY_DISTANCE + " INTEGER" +
                        ");";

        sqLiteDatabase.execSQL(createStoresTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading drops all stored rows and rebuilds the empty table from the current schema.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ContentManager.STORES_TABLE);
        onCreate(sqLiteDatabase);
    }

    @Override
    public void close() {
        // Closes any database the helper has opened.
        super.close();
    }
}
