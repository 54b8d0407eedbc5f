/*
 * Tests announcements under Robolectric, with EventRun.LocalWeb as a rule that serves HTTP locally
 * and records its requests. Notices are stored in Realm through ScheduleTest.notice. The sheet
 * sync is driven by calling syncData on NotificationHandler through reflection against bodies
 * built by row and sheet. Pushes are simulated as ordered RECEIVE broadcasts, and asynchronous
 * work is awaited with EventRun.settle and EventRun.until.
 */
package com.mellavo.eesy.notification;

import static com.mellavo.eesy.agenda.ScheduleTest.listOf;
import static com.mellavo.eesy.agenda.ScheduleTest.notice;
import static com.mellavo.eesy.home.EventRun.content;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.SyncService;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.notification.gcm.MyFirebaseInstanceIDService;

import io.realm.Realm;
import io.realm.Sort;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

/** Announcements: the list, the sheet sync, pushes and the token service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Rule
    public EventRun.LocalWeb web = new EventRun.LocalWeb();

    @Test
    public void listIsNewestFirstAndReadOnceOpenedAndSyncsTheEventsSheet() throws Exception {
        EventRun.join("");
        // Notices are stored in the order 3, 1, 2, so the assertion checks the list's own ordering
        // rather than insertion order.
        notice(3, true);
        notice(1, false);
        notice(2, true);
        content().child("properties/notifSheetKey").setValue("sheet-1");
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        EventRun.settle();

        List<String> titles = new ArrayList<>();
        for (List<String> row : EventRun.rows(list.findViewById(R.id.recyclerview))) {
            // Column 1 of each row holds the notice's title.
            titles.add(row.get(1));
        }
        assertEquals(listOf("Notice 1", "Notice 2", "Notice 3"), titles);
        Realm realm = Realm.getDefaultInstance();
        // Opening the list leaves no notice unread.
        assertEquals(0, realm.where(Notification.class).equalTo("isUnRead", true).count());
        realm.close();

        // the refresh starts the sync of the event's sheet, whose fixed address is never reached
        Intent sync = null;
        // Keeps the last started service that carries the sheet URL extra.
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (started.hasExtra(SyncService.URL)) sync = started;
        }
        assertEquals("sheet-1", sync.getStringExtra(SyncService.URL));
        // Started with the sheet key; the local web rule then sees a CONNECT tunnel to the sheet
        // host on port 443, which it does not answer.
        SyncService service = Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1).get();
        EventRun.until("sheet requested", () -> web.requests.contains("CONNECT docs.google.com:443 "));
        // the failed sync stops the spinner, and the finished sync stops the service
        EventRun.until("spinner stopped", () -> !((SwipeRefreshLayout) list.findViewById(R.id.swiperefresh)).isRefreshing());
        // The service stops itself once the failed sync has finished.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refreshStopsWhenTheEventHasNoSheet() throws Exception {
        EventRun.join("");
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        EventRun.settle();
        // With no notifSheetKey set, the refresh spinner is already off once the screen has
        // settled.
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swiperefresh)).isRefreshing());
    }

    @Test
    public void sheetRowsAreStoredAndLaterRowsAdded() throws Exception {
        EventRun.join("");
        // Offsets are in milliseconds: 7200000 is two hours, 3600000 one hour, and 86400000 one
        // day.
        long now = System.currentTimeMillis();
        // Row 3 is 120 days old and row 4 has an empty message; neither is stored, so only rows 2
        // and 1 remain, newest first.
        web.serve("/sheet", 200, sheet(row(1, now - 7200000, "Doors open", "https://event.example/doors"),
                row(2, now - 3600000, "Keynote in Hall A", null), row(3, now - 120L * 86400000, "Too old", null), row(4, now, "", null)));
        assertTrue(sync());
        assertEquals(listOf("Keynote in Hall A", "Doors open"), messages());

        // The second sheet repeats rows 1 and 2 and adds row 5; the earlier rows are kept and the
        // new one is added, with all three unread.
        web.serve("/sheet", 200, sheet(row(1, now - 7200000, "Doors open", "https://event.example/doors"),
                row(2, now - 3600000, "Keynote in Hall A", null), row(5, now - 60000, "Lunch is served", null)));
        assertTrue(sync());
        assertEquals(listOf("Lunch is served", "Keynote in Hall A", "Doors open"), messages());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(3, realm.where(Notification.class).equalTo("isUnRead", true).count());
        // Column D's link is stored as the notice's extra link.
        assertEquals("https://event.example/doors", realm.where(Notification.class).equalTo("id", 1L).findFirst().getExtralink());
        realm.close();

        // An empty sheet leaves no stored notices, so notices missing from the sheet are removed.
        web.serve("/sheet", 200, sheet());
        assertTrue(sync());
        assertEquals(listOf(), messages());
    }

    @Test
    public void pushShowsANotificationOpeningTheList() throws Exception {
        EventRun.join("");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notice(1, true);
        content().child("properties/notifSheetKey").setValue("sheet-1");
        ActivityController<MainActivity> home = EventRun.openHome();

        // on the schedule: its receiver takes the push first, and the event's sheet is synced
        shadowOf(app).clearStartedServices();
        push(app, "Keynote moved to Hall B");
        // Started services were cleared before the push, so the next started service is the sync
        // the push triggered.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals("sheet-1", sync.getStringExtra(SyncService.URL));
        // The notification is posted asynchronously, so its count is polled until it reaches one.
        EventRun.until("notified", () -> shadowOf(manager).getAllNotifications().size() == 1);
        android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Keynote moved to Hall B", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        // contentIntent is a PendingIntent; the intent saved in it opens NotificationActivity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opens.getComponent().getClassName());

        // in the background: the manifest's receiver
        home.pause().stop();
        Thread.sleep(1000); // a notification's id is the second it came in
        push(app, "Lunch is served");
        // The wait before this push gives the second notification a different id, so both are kept
        // and the count reaches two.
        EventRun.until("notified again", () -> shadowOf(manager).getAllNotifications().size() == 2);
    }

    @Test
    public void tokenServiceTakesANewToken() {
        // Resolving the INSTANCE_ID_EVENT intent for this package shows that the manifest
        // registers MyFirebaseInstanceIDService for it.
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MyFirebaseInstanceIDService.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name);
        ServiceController<MyFirebaseInstanceIDService> service = Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create();
        service.startCommand(0, 7);
        // The service stops itself once it has handled the new token.
        EventRun.until("token taken", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    private static void push(Context context, String body) {
        Bundle extras = new Bundle();
        extras.putString("gcm.notification.body", body);
        extras.putString("collapse_key", context.getPackageName());
        // The category and collapse_key are both the package name, so the broadcast is addressed
        // to this app's receivers.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName()).putExtras(extras);
        // Sent ordered, so receivers take it one after another by priority rather than all at
        // once.
        context.sendOrderedBroadcast(push, null);
        EventRun.settle();
    }

    private boolean sync() throws Exception {
        // Builds the handler by reflection; syncData takes the sheet URL and returns whether the
        // sync succeeded.
        Constructor<?> constructor = Class.forName("com.mellavo.eesy.data.NotificationHandler").getDeclaredConstructor();
        constructor.setAccessible(true);
        Object handler = constructor.newInstance();
        boolean synced = (Boolean) handler.getClass().getMethod("syncData", String.class).invoke(handler, web.url("/sheet"));
        // Settles after the call so work the sync left pending has finished before Realm is read.
        EventRun.settle();
        return synced;
    }

    private static List<String> messages() {
        Realm realm = Realm.getDefaultInstance();
        List<String> messages = new ArrayList<>();
        // Sorted by timeposted, newest first, the order the assertions expect.
        for (Notification notification : realm.where(Notification.class).findAllSorted("timeposted", Sort.DESCENDING)) {
            messages.add(notification.getMessage());
        }
        realm.close();
        return messages;
    }

    private static String row(long id, long posted, String message, String link) {
        // Builds one gviz row: the id as a number with its formatted text, the timestamp as
        // yyyy-MM-dd HH:mm:ss in the default time zone, the message, then a link cell or null. For
        // example row(2, t, "Keynote", null) gives {"c":[{"v":2.0,"f":"2"},{"v":"<t
        // formatted>"},{"v":"Keynote"},null]}. Messages are inserted unescaped, so they must not
        // contain quotes.
        return "{\"c\":[{\"v\":" + id + ".0,\"f\":\"" + id + "\"},{\"v\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(posted))
                + "\"},{\"v\":\"" + message + "\"}," + (link == null ? "null" : "{\"v\":\"" + link + "\"}") + "]}";
    }

    /** The sheet's gviz answer (columns A id, B timestamp, C message, D link). */
    private static byte[] sheet(String... rows) {
        // Joins the rows into a setResponse(...) call with status ok and parsedNumHeaders 1; the
        // column list is left empty and only the rows carry data.
        return ("/*O_o*/\ngoogle.visualization.Query.setResponse({\"version\":\"0.6\",\"status\":\"ok\",\"table\":{\"cols\":[],\"rows\":["
                + String.join(",", rows) + "],\"parsedNumHeaders\":1}});").getBytes(StandardCharsets.UTF_8);
    }
}
