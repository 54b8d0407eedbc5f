/*
 * Owns one SQLite connection to the stores table and offers the insert, query, update and delete
 * calls on it. The connection is opened either straight from a file path or through SQLiteManager,
 * which creates the schema when needed. Each open method first closes any connection already open.
 * Every data method uses the database field directly, so one of the open methods must succeed
 * first.
 */
package com.belrifen.dev.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.belrifen.dev.wrappers.PrintException;

public class ContentManager {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_FILENAME = "aplitdev.db";

    public final static String STORES_TABLE = "stores_table";
    public final static String STORE_KEY_ID = BaseColumns._ID;
    public final static String STORE_KEY_STORE_ID = "store_locations_ID";
    public final static String STORE_KEY_LATITUDE = "store_locations_latitude";
    public final static String STORE_KEY_LONGITUDE = "store_locations_longitude";
    public final static String STORE_KEY_BRANCH = "store_locations_name";
    public final static String STORE_KEY_ADDRESS = "store_locations_address";
    public final static String STORE_KEY_DISTANCE = "distance";
    /**
     * Set only by openSQLiteManager, which closeSQLiteManager needs to have been called first.
     */
    private SQLiteManager sqliteManager;
    private SQLiteDatabase database;

    private SQLiteDatabase openDatabase(Context context, String filePath) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // Opens an existing file read-write without creating it. On SQLException the error is
            // printed and null is returned.
            sqLiteDatabase = SQLiteDatabase.openDatabase(filePath,
                    null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            PrintException.print(context, e);
        }
        return sqLiteDatabase;
    }

    public boolean openDatabaseManager(Context context, String filePath) {
        if (isDatabaseOpen()) {
            closeDatabase();
        }
        // A failed open leaves database null, so the method returns false.
        database = openDatabase(context, filePath);

        return isDatabaseOpen();
    }

    public void closeDatabaseManager() {
        closeDatabase();
    }

    public boolean isDatabaseOpen() {
        if (this.database == null) {
            return false;
        }

        return this.database.isOpen();
    }

    private void closeDatabase() {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    public boolean openSQLiteManager(Context context) {
        if (isDatabaseOpen()) {
            closeDatabase();
        }
        sqliteManager = new SQLiteManager(context);

        try {
            // This may create the table or upgrade the schema through SQLiteManager's callbacks.
            // Any failure is printed and false is returned.
            this.database = sqliteManager.getWritableDatabase();
            return isDatabaseOpen();
        } catch (SQLException e) {
            PrintException.print(context, e);
        } catch (Exception e) {
            PrintException.print(context, e);
        }
        return false;
    }

    public void closeSQLiteManager() {
        this.sqliteManager.close();
    }

    public long insertStore(long storeId, double lat, double lng, String name, String address, int distance) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("store_locations_ID", storeId);
        initialValues.put("store_locations_latitude", lat);
        initialValues.put("store_locations_longitude", lng);
        initialValues.put("store_locations_name", name);
        initialValues.put("store_locations_address", address);
        initialValues.put("distance", distance);
        // Returns the new row's _id, or -1 if the insert fails.
        return this.database.insert("stores_table", null, initialValues);
    }

    public Cursor selectStore(long id) {
        String[] columns = {"_id", "store_locations_ID", "store_locations_latitude", "store_locations_longitude",
                "store_locations_name", "store_locations_address", "distance"};

        // The distinct query on _id returns at most one row.
        return this.database.query(true,
                "stores_table",
                columns,
                "_id = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                "distance ASC, _id ASC",
                null);
    }

    public Cursor selectStoreByStoreId(long store_id) {
        String[] columns = {"_id", "store_locations_ID", "store_locations_latitude", "store_locations_longitude",
                "store_locations_name", "store_locations_address", "distance"};

        // Several rows can share a store ID. They come back nearest first, with ties broken by
        // _id.
        return this.database.query(true,
                "stores_table",
                columns,
                "store_locations_ID = ?",
                new String[]{String.valueOf(store_id)},
                null,
                null,
                "distance ASC, _id ASC",
                null);
    }

    public Cursor selectStoreNearMe(int distance) {
        // The limit is strict, so a distance of 500 excludes rows at exactly 500. The cursor has
        // no _id column.
        String sql = "Select distinct store_locations_ID,store_locations_latitude,store_locations_longitude,store_locations_name,store_locations_address,distance from stores_table where distance < " + distance + " ORDER BY distance ASC, _id ASC;";
        return this.database.rawQuery(sql, null);
    }

    public Cursor searchStore(String query) {
        String[] columns = {"_id", "store_locations_ID", "store_locations_latitude", "store_locations_longitude",
                "store_locations_name", "store_locations_address", "distance"};

        return this.database.query(true,
                "stores_table",
                columns,
                "store_locations_name like ?",
                new String[]{"%" + query + "%"},
                null,
                null,
                "distance ASC, _id ASC",
                null);
    }

    public Cursor selectAllStores() {
        String[] columns = {"_id", "store_locations_ID", "store_locations_latitude", "store_locations_longitude",
                "store_locations_name", "store_locations_address", "distance"};

        return this.database.query(true,
                "stores_table",
                columns,
                null,
                null,
                null,
                null,
                "distance ASC, _id ASC",
                null);
    }

    public int updateStore(long id, int distance) {
        ContentValues args = new ContentValues();
        args.put("distance", distance);
        // Changes only the distance column and returns the number of rows updated, which is 0 if
        // the id is absent.
        return database.update("stores_table", args, "_id=" + id, null);
    }

    /**
     * Overwrites every column except _id for the matching row.
     */
    public int updateStore(long id, long storeId, double lat, double lng, String name, String address, int distance) {
        ContentValues args = new ContentValues();
        args.put("store_locations_ID", storeId);
        args.put("store_locations_latitude", lat);
        args.put("store_locations_longitude", lng);
        args.put("store_locations_name", name);
        args.put("store_locations_address", address);
        args.put("distance", distance);
        return this.database.update("stores_table", args, "_id=" + id, null);
    }

    public int deleteStore(long id) {
        return this.database.delete("stores_table", "_id=" + id, null);
    }

    public int deleteStores() {
        // A null where clause removes every row in the table.
        return this.database.delete("stores_table", null, null);
    }
}
