/*
 * Drives AgendaDetailActivity after EventRun.join. It covers opening a session from the home day
 * list and its fields, bookmarking into Realm and the My Schedule tab and removing the bookmark,
 * the venue map and conference link, and how session times, type and speaker billing shape the
 * screen. Tests change the event through content() before opening screens. The LocalWeb rule's
 * url, serve and requests let them point fields at local paths and check what was requested. The
 * helpers open a session by id, read a view's text, find the bookmark menu item and reduce speaker
 * rows to known strings.
 */
package com.mellavo.eesy.agenda;

import static com.mellavo.eesy.agenda.ScheduleTest.listOf;
import static com.mellavo.eesy.agenda.ScheduleTest.session;
import static com.mellavo.eesy.home.EventRun.content;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.map.MapActivity;
import com.mellavo.eesy.profile.MySchedFragment;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

/** Jobs 3 and 9: a session's detail, bookmarks, venue map and link; then session types, ongoing sessions and speakers by billing. */
@RunWith(RobolectricTestRunner.class)
public class AgendaDetailTest {

    /**
     * As a JUnit rule it is set up and torn down around each test; the tests point event fields at
     * its url and read its requests.
     */
    @Rule
    public EventRun.LocalWeb web = new EventRun.LocalWeb();

    @Test
    public void detailFromTheDayAndBookmarkInMySchedule() throws Exception {
        EventRun.join("");
        // Set before the home screen opens, so the bookmark's form post goes to the local web and
        // shows up in web.requests.
        content().child("properties/formMyScheduleUrl").setValue(web.url("/mysched"));
        MainActivity home = EventRun.openHome().get();
        // Clicking row 2 of the first day page's list opens the session the asserts below expect,
        // Opening Keynote.
        Fragment day = ((FragmentStatePagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
        EventRun.row(ScheduleTest.list(day), 2).performClick();
        AgendaDetailActivity detail = EventRun.follow(home, AgendaDetailActivity.class).get();

        assertEquals("Opening Keynote", text(detail, R.id.tv_title));
        assertEquals("Main Hall", text(detail, R.id.tv_track));
        assertEquals("Hall A", text(detail, R.id.tv_room));
        assertEquals("Welcome and keynote.", text(detail, R.id.tv_detail));
        assertFalse(text(detail, R.id.tv_time).isEmpty());
        // Not ongoing, unlike the live session in the third test, whose times surround now.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_ongoing).getVisibility());
        // speakers drops every text but a known set, so each row is compared only by its header or
        // speaker fields.
        assertEquals(listOf(listOf("Speaker"), listOf("Speaker One", "Sample University")), speakers(detail));

        // bookmark: in My Schedule
        assertTrue(bookmark(detail).isVisible());
        // The same menu item toggles: the first selection adds the bookmark with no prompt, and
        // the second asks for confirmation before removing it.
        detail.onOptionsItemSelected(bookmark(detail));
        EventRun.settle();
        Realm realm = Realm.getDefaultInstance();
        // The bookmark is stored as a MyAgenda with the session id ag01 and the session title as
        // its program.
        assertEquals("Opening Keynote", realm.where(MyAgenda.class).equalTo("id", "ag01").findFirst().getProgram());
        // and posted to the event's My Schedule form
        EventRun.until("bookmark posted", () -> web.requests.contains("POST /mysched entry.148440129=Opening+Keynote"
                + "&entry.1711679953=ann%40example.com&entry.221970273=none&entry.1126521831=Ann+Lee&entry.1446247414=Added"));
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_profile);
        // Settling lets the profile tab's fragments attach before they are searched.
        EventRun.settle();
        MySchedFragment mySchedule = null;
        // My Schedule is among the child fragments of the fragment in the navigation container; if
        // several matched, the last one found would be kept.
        for (Fragment tab : home.getSupportFragmentManager().findFragmentById(R.id.navigation_container).getChildFragmentManager().getFragments()) {
            if (tab instanceof MySchedFragment) mySchedule = (MySchedFragment) tab;
        }
        RecyclerView myList = mySchedule.getView().findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, myList.getVisibility());
        assertTrue(EventRun.rows(myList).toString().contains("Opening Keynote"));

        // un-bookmark, after the confirmation
        ShadowAlertDialog.reset();
        // The dialogs were reset just before, so getLatestDialog returns the confirmation this
        // selection opens.
        detail.onOptionsItemSelected(bookmark(detail));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EventRun.settle();
        assertNull(realm.where(MyAgenda.class).equalTo("id", "ag01").findFirst());
        // The list found earlier hides itself once the removed session leaves it empty, without
        // reopening the tab.
        assertEquals(View.GONE, myList.getVisibility());
        realm.close();
    }

    @Test
    public void venueMapAndConferenceLink() throws Exception {
        EventRun.join("");
        // A three-byte body is served at /hallA.png, and both the event's hallA map and the
        // session's venue point to it.
        web.serve("/hallA.png", 200, new byte[] {1, 2, 3});
        content().child("maps/hallA/url").setValue(web.url("/hallA.png"));
        content().child("agenda/ag01/venue/url").setValue(web.url("/hallA.png"));
        AgendaDetailActivity detail = open("ag01");

        detail.findViewById(R.id.tv_room).performClick();
        MapActivity map = EventRun.follow(detail, MapActivity.class).get();
        assertTrue(EventRun.texts(map.findViewById(R.id.tv_single_venue)).contains("Hall A"));
        // The image request is waited for because loading happens later, and the check matches the
        // request text only.
        EventRun.until("map image loaded", () -> web.requests.toString().contains("GET /hallA.png"));

        assertEquals("Join conference", text(detail, R.id.tv_conference));
        detail.findViewById(R.id.tv_conference).performClick();
        // The conference link opens as an ACTION_VIEW intent on the session's link URL.
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("zoomus://zoom.example/j/123", link.getDataString());
    }

    @Test
    public void sessionTypesOngoingAndSpeakersByBilling() throws Exception {
        EventRun.join("");
        // The session runs from ten minutes before now to ten minutes after (now minus and plus
        // 600000 ms), so it is ongoing whenever the test runs.
        long now = System.currentTimeMillis();
        Map<String, Object> live = session("Live panel", now - 600000, now + 600000);
        Map<String, Object> experts = new HashMap<>();
        // Billing, not insertion or name order, sets the listing: Zed (1) then Amy (2) under the
        // panelist header, then Mo (3) under Moderator.
        experts.put("a1", expert("Amy", "Panelist", 2));
        experts.put("m1", expert("Mo", "Moderator", 3));
        experts.put("z1", expert("Zed", "Panelist", 1));
        live.put("expert", experts);
        // isRatable is what the rate-session view's visibility is checked against below, alongside
        // the poll view.
        live.put("isRatable", true);
        content().child("agenda/live").setValue(live);

        AgendaDetailActivity session = open("live");
        assertEquals(View.VISIBLE, session.findViewById(R.id.tv_ongoing).getVisibility());
        assertEquals(View.VISIBLE, session.findViewById(R.id.tv_poll).getVisibility());
        assertEquals(View.VISIBLE, session.findViewById(R.id.tv_rate_session).getVisibility());
        assertTrue(bookmark(session).isVisible());
        assertEquals(listOf(listOf("Panelists"), listOf("Zed"), listOf("Amy"), listOf("Moderator"), listOf("Mo")), speakers(session));

        // ag02 from the sample data is the contrast: a coffee break with no poll, rating, room or
        // bookmark.
        AgendaDetailActivity coffee = open("ag02");
        assertEquals("Coffee Break", text(coffee, R.id.tv_title));
        assertEquals(View.GONE, coffee.findViewById(R.id.tv_poll).getVisibility());
        assertEquals(View.GONE, coffee.findViewById(R.id.tv_rate_session).getVisibility());
        assertEquals(View.GONE, coffee.findViewById(R.id.tv_room).getVisibility());
        assertFalse(bookmark(coffee).isVisible());
    }

    /**
     * Passes the id in the extra the activity reads, then settles so data that loads after
     * creation reaches the views before any assertion.
     */
    public static AgendaDetailActivity open(String agendaId) {
        Intent intent = new Intent().putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agendaId);
        AgendaDetailActivity detail = Robolectric.buildActivity(AgendaDetailActivity.class, intent).setup().get();
        EventRun.settle();
        return detail;
    }

    static android.view.MenuItem bookmark(AgendaDetailActivity detail) {
        // The bookmark item is looked up in the toolbar's own menu.
        return ((androidx.appcompat.widget.Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_bookmark);
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<List<String>> speakers(AgendaDetailActivity detail) {
        // retainAll changes each row's list in place, so rows must return lists that can be
        // modified. A row with none of the known texts becomes an empty list and stays in the
        // result.
        List<List<String>> rows = EventRun.rows(detail.findViewById(R.id.recyclerview));
        for (List<String> row : rows) {
            row.retainAll(listOf("Speaker", "Speaker One", "Sample University", "Panelists", "Zed", "Amy", "Moderator", "Mo"));
        }
        return rows;
    }

    /**
     * One expert entry holding a name, a role and an integer billing rank, which sets the speaker
     * order.
     */
    private static Map<String, Object> expert(String name, String role, int billing) {
        Map<String, Object> expert = new HashMap<>();
        expert.put("name", name);
        expert.put("role", role);
        expert.put("billing", billing);
        return expert;
    }
}
