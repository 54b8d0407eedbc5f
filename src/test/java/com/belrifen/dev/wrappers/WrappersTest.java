/*
 * Tests the JSON, notification, permission, timer and shared-preference wrappers under
 * Robolectric, using the shared Application. The JSON wrappers are checked for typed reads with
 * defaults, validity checks, parse failures and Java serialization. Timers are driven by advancing
 * the main looper's clock through idle, so no real time passes and the callback counts are exact.
 * seen collects the timer callbacks and is cleared between the two timer checks.
 */
package com.belrifen.dev.wrappers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.*;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class WrappersTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> seen = new ArrayList<>();

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due within that
     * span.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Writes the value with Java serialization and reads it back, so this throws unless the object
     * and everything it holds can be serialized.
     */
    private static Object roundTrip(Object value) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) { out.writeObject(value); }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void jsonWrappersReadValuesOrDefaults() throws Exception
    {
        JSONObjectWrapper json = new JSONObjectWrapper("{\"count\":3,\"name\":\"x\",\"on\":true,\"big\":9000000000,\"rate\":1.5,\"user\":{\"id\":7},\"items\":[{\"id\":1},2]}");
        // The default picks the type of the read. An int default reads 3, a missing key returns
        // its default 5, and a string read with an int default gives 0. A long default keeps
        // 9000000000, which an int can't hold.
        assertEquals(Arrays.asList(3, 5, 0, "x", true, 9000000000L, 1.5), Arrays.asList(json.get("count", 0), json.get("missing", 5), json.get("name", 0),
                json.get("name", "-"), json.get("on", Boolean.FALSE), json.get("big", 0L), json.get("rate", 0.0)));
        assertEquals(7, json.get("user", (JSONObjectWrapper) null).get("id", 0));
        // A value of another type, read where an object is asked for, gives null.
        assertNull(json.get("name", (JSONObjectWrapper) null));
        JSONArrayWrapper items = json.get("items", (JSONArrayWrapper) null);
        assertEquals(1, items.getJSONObjectWrapper(0).get("id", 0));
        // Element 1 is the number 2 rather than an object, and index 5 is past the end; both give
        // null.
        assertNull(items.getJSONObjectWrapper(1));
        assertNull(items.getJSONObjectWrapper(5));
        // both keep their content when serialized and read back
        assertEquals(json.toString(), roundTrip(json).toString());
        assertEquals(items.toString(), roundTrip(items).toString());
        assertTrue(JSONObjectWrapper.isValid(json) && JSONObjectWrapper.isValid("{\"a\":1}") && JSONArrayWrapper.isValid("[1]"));
        // Null, blank text, the empty object, the literal null and array text all fail the object
        // check.
        for (String invalid : new String[]{null, " ", "{ }", "null", "[1]"}) assertFalse(invalid, JSONObjectWrapper.isValid(invalid));
        // The array check likewise rejects null, an empty array, the literal null and object text.
        for (String invalid : new String[]{null, "[ ]", "null", "{\"a\":1}"}) assertFalse(invalid, JSONArrayWrapper.isValid(invalid));
        // An empty object is not valid, even when it is passed as a JSONObject.
        assertFalse(JSONObjectWrapper.isValid(new JSONObject()));
        // Truncated text throws JSONException from either constructor; fail runs only if no
        // exception came.
        for (String invalid : new String[]{"{\"count\":", "[1,"}) {
            try {
                if (invalid.startsWith("{")) new JSONObjectWrapper(invalid); else new JSONArrayWrapper(invalid);
                fail(invalid);
            } catch (JSONException expected) { }
        }
    }

    @Test
    public void notificationMessagePostsOnItsOwnChannelAndCancels()
    {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3 also names the channel notifChannel_3; 2 becomes the notification's number, and
        // payload travels in the content intent's extra.
        NotificationMessage.notify(app, 3, Activity.class, android.R.drawable.ic_dialog_info, "Title", "Text", 2, "payload", new NotificationCompat.BigTextStyle());
        Notification posted = shadowOf(manager).getNotification(3);
        assertEquals("notifChannel_3", posted.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("notifChannel_3").getImportance());
        assertEquals(Arrays.asList("Title", "Text", 2), Arrays.asList(posted.extras.getString(Notification.EXTRA_TITLE),
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), posted.number));
        // The light, vibration and sound defaults are all set.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, posted.defaults);
        assertEquals("payload", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra(NotificationMessage.NOTIFICATION_INTENT_EXTRA));
        // as EstimoteManager calls it
        NotificationMessage.notify(app, 4, Activity.class, android.R.drawable.ic_dialog_info, "T", "U", 0, null);
        assertEquals("notifChannel_4", shadowOf(manager).getNotification(4).getChannelId());
        // cancel removes only the given id; cancelAll then empties the manager.
        NotificationMessage.cancel(app, 3);
        assertNull(shadowOf(manager).getNotification(3));
        NotificationMessage.cancelAll(app);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void permissionFunctionsCheckAndAskForTheirOwnPermission() throws Exception
    {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each row pairs a method-name stem with the permission that method handles. The methods
        // are found by reflection, so renaming one breaks the lookup.
        String[][] rows = {{"Call", Manifest.permission.CALL_PHONE}, {"Camera", Manifest.permission.CAMERA}, {"Location", Manifest.permission.ACCESS_FINE_LOCATION},
                {"RecordAudio", Manifest.permission.RECORD_AUDIO}, {"ReadContacts", Manifest.permission.READ_CONTACTS}, {"ReadSms", Manifest.permission.READ_SMS},
                {"WriteContacts", Manifest.permission.WRITE_CONTACTS}, {"WriteExternalStorage", Manifest.permission.WRITE_EXTERNAL_STORAGE}};
        for (String[] row : rows) {
            java.lang.reflect.Method has = PermissionFunctions.class.getMethod("has" + row[0] + "Permission", FragmentActivity.class);
            java.lang.reflect.Method ask = PermissionFunctions.class.getMethod("ask" + row[0] + "Permission", FragmentActivity.class, int.class);
            // Before the grant both calls return false, and the ask records a single request for
            // exactly that permission, with code 40.
            assertEquals(row[1], Arrays.asList(false, false), Arrays.asList(has.invoke(null, activity), ask.invoke(null, activity, 40)));
            assertArrayEquals(new String[]{row[1]}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertEquals(40, shadowOf(activity).getLastRequestedPermission().requestCode);
            // The grant is made on the application, and the activity's check then sees it.
            shadowOf(app).grantPermissions(row[1]);
            // After the grant both calls return true, and a null activity makes both false.
            assertEquals(row[1], Arrays.asList(true, true, false, false), Arrays.asList(has.invoke(null, activity), ask.invoke(null, activity, 41),
                    has.invoke(null, (Object) null), ask.invoke(null, null, 41)));
        }
    }

    @Test
    public void secondsTickAndTimerFireOnTheMainLooperUntilStopped()
    {
        SecondsTick tick = new SecondsTick(seen::add);
        tick.startScanning();
        // Starting delivers one tick at once; 2500 ms later two more ticks have come, one second
        // apart.
        assertEquals(1, seen.size());
        idle(2500);
        assertEquals(3, seen.size());
        assertTrue(tick.isRunning());
        tick.stopScanning();
        // After stopping, three more seconds add nothing.
        idle(3000);
        assertEquals(3, seen.size());
        assertFalse(tick.isRunning());

        seen.clear();
        // Id 3 and the 500 ms period are echoed in every callback.
        Timer timer = new Timer(3, 500, (id, period, elapsed) -> seen.add(id + ":" + period + ":" + elapsed));
        assertTrue(timer.startTimer(true));
        idle(1600);
        // Within 1600 ms of a repeating start three callbacks arrive, with the third field 0 and
        // then 1 twice.
        assertEquals(Arrays.asList("3:500:0", "3:500:1", "3:500:1"), seen);
        assertTrue(timer.isRunning() && timer.isRepeating());
        // Restarting as non-repeating yields one more callback, after which the timer is no longer
        // running.
        timer.restartTimer(false);
        idle(2000);
        assertEquals(Arrays.asList("3:500:0", "3:500:1", "3:500:1", "3:500:0"), seen);
        assertFalse(timer.isRunning());
        timer.startTimer(true);
        // Stopping right after a start, before a period has elapsed, adds no callback.
        timer.stopTimer();
        idle(2000);
        assertEquals(4, seen.size());
    }

    @Test
    public void sharedPreferencesWrapperKeepsTheSession()
    {
        // With nothing stored, the session reads as logged out with timestamp 0.
        assertEquals(Arrays.asList(false, 0L), Arrays.asList(SharedPreferencesWrapper.getSessionIsLoggedIn(app), SharedPreferencesWrapper.getSessionTimestamp(app)));
        long before = System.currentTimeMillis();
        // Setting the session stores the flag and a timestamp no earlier than just before the
        // call.
        assertTrue(SharedPreferencesWrapper.setSession(app, true));
        assertTrue(SharedPreferencesWrapper.getSessionIsLoggedIn(app) && SharedPreferencesWrapper.getSessionTimestamp(app) >= before);
        // The flag is written to the preferences file preferenceFilename under the key
        // sessionIsLoggedIn.
        assertTrue(app.getSharedPreferences("preferenceFilename", 0).getBoolean("sessionIsLoggedIn", false));
    }
}
