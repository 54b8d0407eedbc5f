/*
 * Checks EESYJsonParser's readers: typed values with defaults from a Firebase DataSnapshot, cells
 * of a sheet row given as a JSONArray, and values wrapped under "$v" in a JSONObject. The first
 * test writes a session map to the database and reads it back through read(), which waits for a
 * single-value event by idling the main looper. tearDown clears Firebase apps so the next test
 * starts without one.
 */
package com.mellavo.eesylib;

import static org.junit.Assert.*;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EESYJsonParserTest {

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    private static DataSnapshot read(DatabaseReference ref) {
        // A one-element array lets the listener hand the snapshot back; it stays null if no value
        // arrives or the read is cancelled.
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The single-value event is delivered on the main looper, so the result is set only after
        // idling.
        ShadowLooper.idleMainLooper();
        return snapshot[0];
    }

    @Test
    public void snapshotValuesWithTheirDefaults() throws Exception {
        // This class has no @Before, so the test clears any app left over and initializes its own.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:123456789012:android:0123456789abcdef").setProjectId("eesylib-test").build());
        Map<String, Object> session = new HashMap<>();
        session.put("program", "Keynote");
        session.put("timeStart", 1583830800000L);
        session.put("seats", "120");
        session.put("room", "");
        session.put("bookmarked", true);
        session.put("speaker", Map.of("name", "Ann"));
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("content/EVT001/agenda/a1");
        ref.setValue(session);
        DataSnapshot snapshot = read(ref);

        assertEquals("Keynote", EESYJsonParser.toString(snapshot, "program"));
        assertNull(EESYJsonParser.toString(snapshot, "missing"));
        // a value that is not text gives the default
        assertEquals("n/a", EESYJsonParser.toString(snapshot, "timeStart", "n/a"));

        // The Long stored in timeStart reads back as the same long.
        assertEquals(1583830800000L, EESYJsonParser.toLong(snapshot, "timeStart"));
        // seats is stored as the text "120" and still parses to 120.
        assertEquals(120, EESYJsonParser.toInt(snapshot, "seats"));
        // Empty room text gives the default 7, and text that is not a number, as in program, gives
        // the default -1.
        assertEquals(7, EESYJsonParser.toInt(snapshot, "room", 7));
        assertEquals(-1, EESYJsonParser.toInt(snapshot, "program", -1));
        // A missing key reads as 0 from toLong, where toString gave null.
        assertEquals(0L, EESYJsonParser.toLong(snapshot, "missing"));
        assertTrue(EESYJsonParser.toBool(snapshot, "bookmarked"));
        // A missing boolean returns the default given, here true.
        assertTrue(EESYJsonParser.toBool(snapshot, "missing", true));

        JSONObject json = EESYJsonParser.toJsonObject(snapshot);
        assertEquals("Keynote", json.getString("program"));
        // Nested maps turn into nested JSON objects.
        assertEquals("Ann", json.getJSONObject("speaker").getString("name"));
        // A null snapshot gives null rather than an exception.
        assertNull(EESYJsonParser.toJsonObject(null));
    }

    @Test
    public void sheetCellsAndWrappedValues() throws Exception {
        // Each cell is an object whose v holds the value and whose f holds its formatted text; the
        // null second cell reads as "" for a string and -1 for a long.
        JSONArray row = new JSONArray("[{\"v\":\"Keynote\"},null,{\"v\":1.5,\"f\":\"1.50\"},{\"v\":12}]");
        assertEquals("Keynote", EESYJsonParser.getStringFromArray(row, 0));
        assertEquals("", EESYJsonParser.getStringFromArray(row, 1));
        // The formatted reader takes f, "1.50", rather than v, 1.5.
        assertEquals("1.50", EESYJsonParser.getStringFormattedFromArray(row, 2));
        assertEquals(12L, EESYJsonParser.getLongFromArray(row, 3));
        assertEquals(-1L, EESYJsonParser.getLongFromArray(row, 1));

        JSONObject json = new JSONObject("{\"title\":{\"$v\":\" Keynote \"},\"live\":{\"$v\":\"TRUE\"},"
                + "\"seats\":{\"$v\":\"120\"},\"tracks\":[\"a\",\"b\"]}");
        // Values sit under $v and strings are trimmed, so " Keynote " reads as "Keynote".
        assertEquals("Keynote", EESYJsonParser.toString(json, "title"));
        assertNull(EESYJsonParser.toString(json, "missing"));
        assertTrue(EESYJsonParser.toBoolean(json, "live"));
        // Text other than true, such as "Keynote", reads as false.
        assertFalse(EESYJsonParser.toBoolean(json, "title"));
        assertEquals(120L, EESYJsonParser.toLong(json, "seats"));
        assertEquals(120, EESYJsonParser.toInt(json, "seats"));
        // A missing key gives -1 here, where the snapshot's toLong gave 0.
        assertEquals(-1, EESYJsonParser.toInt(json, "missing"));
        // tracks is a plain array rather than a $v wrapper and comes back with its two entries.
        assertEquals(2, EESYJsonParser.toJsonArray(json, "tracks").length());
    }
}
