/*
 * Exercises ContentManager against the Robolectric application's SQLite database: stores are
 * inserted, read back through each query, updated and deleted, and then the same database file is
 * reopened by its path. The expected name orders show that the queries return rows ascending by
 * insertStore's last argument, so an update that changes that value also changes the order.
 */
package com.belrifen.dev.database;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Joins each row's branch name with a trailing ';' and closes the cursor itself, so an empty
     * result gives the empty string and callers never close it.
     */
    private static String names(Cursor cursor)
    {
        StringBuilder names = new StringBuilder();
        while (cursor.moveToNext()) names.append(cursor.getString(cursor.getColumnIndexOrThrow(ContentManager.STORE_KEY_BRANCH))).append(';');
        cursor.close();
        return names.toString();
    }

    @Test
    public void storesAreInsertedQueriedUpdatedAndDeleted()
    {
        ContentManager content = new ContentManager();
        assertTrue(content.openSQLiteManager(app));
        long north = content.insertStore(11, 14.5, 121.0, "North Mall", "1 North Rd", 300);
        long south = content.insertStore(12, 14.4, 121.1, "South Plaza", "2 South Rd", 100);
        content.insertStore(13, 14.3, 121.2, "East Mall", "3 East Rd", 900);
        // Rows come back ascending by the last insertStore argument (100, 300, 900), not in
        // insertion order.
        assertEquals("South Plaza;North Mall;East Mall;", names(content.selectAllStores()));
        // With a limit of 500 only the rows holding 100 and 300 are kept; East Mall's 900 is left
        // out.
        assertEquals("South Plaza;North Mall;", names(content.selectStoreNearMe(500)));
        // The search matches "Mall" inside names, so South Plaza is not returned.
        assertEquals("North Mall;East Mall;", names(content.searchStore("Mall")));
        assertEquals("South Plaza;", names(content.selectStoreByStoreId(12)));
        Cursor one = content.selectStore(north);
        assertTrue(one.moveToFirst());
        assertEquals(14.5, one.getDouble(one.getColumnIndexOrThrow(ContentManager.STORE_KEY_LATITUDE)), 0);
        assertEquals("1 North Rd", one.getString(one.getColumnIndexOrThrow(ContentManager.STORE_KEY_ADDRESS)));
        one.close();
        // Setting North Mall's value to 50 and South's to 60 moves North Mall ahead of the renamed
        // South Hub in the next ordered check.
        assertEquals(1, content.updateStore(north, 50));
        assertEquals(1, content.updateStore(south, 12, 14.4, 121.1, "South Hub", "2 South Rd", 60));
        assertEquals("North Mall;South Hub;East Mall;", names(content.selectAllStores()));
        assertEquals(1, content.deleteStore(north));
        // Only the two rows left after the single delete remain, so deleteStores reports 2.
        assertEquals(2, content.deleteStores());
        content.closeSQLiteManager();

        // the same file opened by path
        ContentManager byPath = new ContentManager();
        // Reopens, by its path, the file that openSQLiteManager used; it is empty because every
        // row was deleted above.
        assertTrue(byPath.openDatabaseManager(app, app.getDatabasePath(ContentManager.DATABASE_FILENAME).getPath()));
        assertEquals("", names(byPath.selectAllStores()));
        byPath.closeDatabaseManager();
        assertFalse(byPath.isDatabaseOpen());
        // A path to a file that does not exist is expected to make openDatabaseManager return
        // false.
        assertFalse(byPath.openDatabaseManager(app, app.getDatabasePath("missing.db").getPath()));
    }
}
