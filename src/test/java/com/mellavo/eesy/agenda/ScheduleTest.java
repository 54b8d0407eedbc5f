/*
 * Drives the home screen under Robolectric to check the agenda. Each test writes event data
 * through EventRun's content() reference and notices through Realm, then starts MainActivity with
 * EventRun.openHome(). EventRun.settle() and until() let the asynchronous loads finish before any
 * view is read. The first test covers the day tabs, the poll page, the unread badge and beacon
 * monitoring across the activity lifecycle. The second rewrites the tabs and agenda to check day
 * boundaries, the ongoing marker, ordering by start time, bookmark upkeep and an empty day. The
 * helpers turn tabs and recycler rows into lists of strings, so a whole page compares in one
 * assertEquals.
 */
package com.mellavo.eesy.agenda;

import static com.mellavo.eesy.home.EventRun.content;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.service.BeaconManager;
import com.google.android.material.tabs.TabLayout;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.feedback.PollFragment;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.notification.NotificationActivity;
import com.mellavo.eesylib.util.TimeUtils;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.*;

/** The schedule; then day boundaries, ongoing sessions and the order by time. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * As a JUnit rule it wraps every test method in this class, so each test gets its own
     * instance.
     */
    @Rule
    public EventRun.LocalWeb web = new EventRun.LocalWeb();

    @Test
    public void scheduleShowsDaysPollUnreadBellAndBeacons() throws Exception {
        EventRun.join("");
        long now = System.currentTimeMillis();
        // The pattern uses the default time zone and drops seconds, so the window stays around
        // now. At 14:30:45, for example, the test writes 13:30 as the start and 15:30 as the end,
        // which keeps now inside the first tab's window.
        SimpleDateFormat window = new SimpleDateFormat("M/d/yyyy HH:mm");
        content().child("tabs/0/startDate").setValue(window.format(new Date(now - 3600000)));
        content().child("tabs/0/endDate").setValue(window.format(new Date(now + 3600000)));
        // Two unread notices and one read one. The badge must show 2, so the read notice checks
        // that only unread notices are counted.
        notice(1, true);
        notice(2, true);
        notice(3, false);
        // Bluetooth LE support, the location permission and an enabled adapter are all set before
        // the home screen opens, so the beacon checks after the restart have what they need.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();

        ActivityController<MainActivity> controller = EventRun.openHome();
        MainActivity home = controller.get();

        // Two day tabs are followed by the poll tab, so adapter page 2 is the PollFragment checked
        // below.
        assertEquals(listOf("Day 1", "Day 2", "Poll"), titles(home.findViewById(R.id.tabs)));
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        // Each inner list is the text of one session row as EventRun.texts returns it, and
        // sessions() leaves out the rows that have no title view.
        assertEquals(listOf(listOf("Main Hall", "Opening Keynote", "Hall A"), listOf("Coffee Break")), sessions(pages.getItem(0)));
        assertEquals(listOf(listOf("Room B", "Panel: The Future", "Room B")), sessions(pages.getItem(1)));
        assertTrue(pages.getItem(2) instanceof PollFragment);

        // the bell counts the unread announcements until they are read
        assertEquals("2", ((TextView) home.findViewById(R.id.badge_text)).getText().toString());
        // Opening the notifications clears the count. After EventRun.follow has run
        // NotificationActivity, the whole badge container is gone rather than showing zero.
        home.findViewById(R.id.action_notification).performClick();
        EventRun.follow(home, NotificationActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.badge_container_text).getVisibility());

        // the check-in window is open: from the next start the event's beacon region is monitored
        controller.pause().stop().restart().resume();
        // Lets the work started by the restart and resume finish before the monitored regions are
        // read.
        EventRun.settle();
        List<BeaconRegion> regions = BeaconManager.getMonitoredRegions();
        // Exactly one region must be monitored, identified by its name and its proximity UUID.
        assertEquals(1, regions.size());
        assertEquals("entrance", regions.get(0).getIdentifier());
        assertEquals("b9407f30-f5f8-466e-aff9-25556b57fe6d", regions.get(0).getProximityUUID().toString());
        // Stopping the activity again must end monitoring, so the region list has to be empty
        // afterwards.
        controller.pause().stop();
        assertTrue(BeaconManager.getMonitoredRegions().isEmpty());
    }

    @Test
    public void dayBoundariesOngoingSessionAndTimeOrder() throws Exception {
        EventRun.join("");
        long now = System.currentTimeMillis();
        // today is the start of the current day and endOfToday is its end. The later days come
        // from getNthDayInMillis with offsets 1 to 3, and each tab is written with a date-only
        // pattern.
        long today = TimeUtils.getStartOfDay(now);
        long tomorrow = TimeUtils.getNthDayInMillis(now, 1);
        long endOfToday = TimeUtils.getEndOfDay(now);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Removes any existing tabs first, so the four written below are the only ones.
        content().child("tabs").setValue(null);
        content().child("tabs/0/date").setValue(day.format(new Date(today)));
        content().child("tabs/0/title").setValue("Today");
        content().child("tabs/1/date").setValue(day.format(new Date(tomorrow)));
        content().child("tabs/1/title").setValue("Tomorrow");
        long dayAfter = TimeUtils.getNthDayInMillis(now, 2);
        content().child("tabs/2/date").setValue(day.format(new Date(dayAfter)));
        content().child("tabs/2/title").setValue("Day after");
        // The fourth day gets no session, which the empty-view check at the end relies on.
        content().child("tabs/3/date").setValue(day.format(new Date(TimeUtils.getNthDayInMillis(now, 3))));
        content().child("tabs/3/title").setValue("Free day");
        // With the poll off, no poll tab follows the day tabs, and the title list below confirms
        // it.
        content().child("properties/isPollActivated").setValue(false);
        Map<String, Object> agenda = new HashMap<>();
        // k1 starts exactly at tomorrow's start, so it must be listed under Tomorrow and not under
        // Today.
        agenda.put("k1", session("Midnight start", tomorrow, tomorrow + 1800000));
        // k2 starts 59999 ms before endOfToday, just under a minute before the day ends, and must
        // still count as today.
        agenda.put("k2", session("Late talk", endOfToday - 59999, endOfToday));
        // k3 spans the whole day, so it is going on whenever the test runs.
        agenda.put("k3", session("All day", today, endOfToday));
        // k4 runs from 8 h to 9 h after today's start.
        agenda.put("k4", session("Morning", today + 8 * 3600000, today + 9 * 3600000));
        agenda.put("k5", session("Closing", dayAfter + 3600000, dayAfter + 7200000));
        // listed by its start, though stored with a later time
        Map<String, Object> opening = session("Opening", dayAfter + 1800000, dayAfter + 3600000);
        // Opening starts at +30 min but its time field says +90 min, while Closing has +60 min in
        // both fields. Ordering by time would put Closing first, so the expected order of Opening
        // then Closing shows that the start is used.
        opening.put("time", String.valueOf(dayAfter + 5400000));
        agenda.put("k6", opening);
        // The agenda is a HashMap, so the order of its keys says nothing about the order expected
        // on screen.
        content().child("agenda").setValue(agenda);

        MainActivity home = EventRun.openHome().get();

        assertEquals(listOf("Today", "Tomorrow", "Day after", "Free day"), titles(home.findViewById(R.id.tabs)));
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter();
        // Today is ordered by start: All day at 0 h, Morning at +8 h, then Late talk in the last
        // minute of the day.
        assertEquals(listOf(listOf("All day"), listOf("Morning"), listOf("Late talk")), sessions(pages.getItem(0)));
        assertEquals(listOf(listOf("Midnight start")), sessions(pages.getItem(1)));
        // the time section going on now is marked
        List<List<String>> rows = EventRun.rows(list(pages.getItem(0)));
        // The row texts are passed as the failure message. All day covers now at any hour, which
        // gives row 1 an ongoing section to show whenever the test runs.
        assertTrue(rows.get(1).toString(), rows.get(1).contains(home.getString(R.string.label_ongoing)));
        assertFalse(rows.get(5).toString(), rows.get(5).contains(home.getString(R.string.label_ongoing)));
        // a session moved later in the day keeps its bookmark; a removed one loses it
        Realm realm = Realm.getDefaultInstance();
        // Bookmarks k3 and k4 before the agenda changes.
        realm.executeTransaction(r -> {
            MyAgenda.createOrReturn(r, "k3");
            MyAgenda.createOrReturn(r, "k4");
        });
        // k4 moves to 30 s before endOfToday, which is still today, so its bookmark must survive.
        // k3's node is deleted, so its bookmark must go.
        content().child("agenda/k4/time").setValue(String.valueOf(endOfToday - 30000));
        content().child("agenda/k3").setValue(null);
        EventRun.settle();
        assertEquals(1, realm.where(MyAgenda.class).equalTo("id", "k4").count());
        assertEquals(0, realm.where(MyAgenda.class).equalTo("id", "k3").count());
        realm.close();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The pager is moved to the day after and allowed to settle before that page's rows are
        // read.
        EventRun.settle();
        assertEquals(listOf(listOf("Opening"), listOf("Closing")), sessions(pages.getItem(2)));
        // a day without sessions stops loading and shows the empty view
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(3);
        EventRun.settle();
        View free = pages.getItem(3).getView();
        // Loading must stop even though no session arrives for this date.
        assertFalse(((SwipeRefreshLayout) free.findViewById(R.id.swiperefresh)).isRefreshing());
        assertEquals(View.VISIBLE, free.findViewById(android.R.id.empty).getVisibility());
    }

    /**
     * Opens and closes its own default Realm, so it can run before the activity exists. The third
     * value is id minutes before now; notice 2, for example, gets now minus 120000 ms.
     */
    public static void notice(long id, boolean unread) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            Notification notification = r.createObject(Notification.class);
            notification.setNoticeInfo(id, 0, System.currentTimeMillis() - id * 60000, "Notice " + id, "");
            notification.setUnread(unread);
        });
        realm.close();
    }

    /**
     * time and timeStart both hold the start, and timeEnd holds the end, all as decimal strings of
     * epoch milliseconds. A caller can overwrite time to make the two fields differ.
     */
    static Map<String, Object> session(String program, long start, long end) {
        Map<String, Object> session = new HashMap<>();
        session.put("program", program);
        session.put("time", String.valueOf(start));
        session.put("timeStart", String.valueOf(start));
        session.put("timeEnd", String.valueOf(end));
        session.put("sessionType", 2);
        session.put("schedType", 1);
        return session;
    }

    /**
     * Returns the tab texts in tab order. String.valueOf turns a tab with no text into "null"
     * instead of failing.
     */
    private static List<String> titles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The list of a day page, once its sessions are shown. */
    public static RecyclerView list(Fragment day) {
        RecyclerView list = day.getView().findViewById(R.id.recyclerview);
        // The list must hold more than one item before this returns, which is why the free day is
        // checked through its view rather than through this helper.
        EventRun.until("sessions shown", () -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** The session rows of a day page (without the banner and the time headers). */
    private static List<List<String>> sessions(Fragment day) {
        RecyclerView list = list(day);
        List<List<String>> sessions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = EventRun.row(list, i);
            // Positions shift with the header rows, but the result holds only session rows, in
            // adapter order.
            if (row.findViewById(R.id.tv_title) != null) {
                sessions.add(EventRun.texts(row));
            }
        }
        return sessions;
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        // Copied into an ArrayList so callers get a resizable list.
        return new ArrayList<>(Arrays.asList(items));
    }
}
