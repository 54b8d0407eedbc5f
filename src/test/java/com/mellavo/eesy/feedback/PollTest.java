/*
 * Votes through a helper that clicks an option row, presses submit, confirms the dialog and
 * settles. The session poll is opened from the ag01 detail, and a second screen of the same poll
 * is built before voting. After one vote, the count and the per-user response are stored, submit
 * is hidden and percentages appear. A vote from the stale screen shows a failure toast and leaves
 * the count at 1. The event poll is the home pager's third page.
 */
package com.mellavo.eesy.feedback;

import static com.mellavo.eesy.agenda.ScheduleTest.listOf;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.agenda.AgendaDetailTest;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Vote in a session poll and in the event poll, see the results; a second vote is not counted. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    @Rule
    public EventRun.LocalWeb web = new EventRun.LocalWeb();

    @Test
    public void sessionPollVoteCountsOnce() throws Exception {
        String uid = EventRun.join("");
        AgendaDetailActivity detail = AgendaDetailTest.open("ag01");
        detail.findViewById(R.id.tv_poll).performClick();
        PollActivity poll = EventRun.follow(detail, PollActivity.class).get();
        // a second screen of the same poll, opened before the vote
        PollActivity stale = Robolectric.buildActivity(PollActivity.class, poll.getIntent()).setup().get();
        EventRun.settle();

        assertEquals("Did you enjoy the keynote?", AgendaDetailTest.text(poll, R.id.tv_question));
        RecyclerView options = poll.findViewById(R.id.recyclerview);
        assertEquals(listOf(listOf("Yes"), listOf("No")), EventRun.rows(options));
        assertFalse(poll.findViewById(R.id.btn_submit).isEnabled());
        // Option index 1 is "No", stored as o2.
        vote(poll, 1);
        assertEquals(1L, count("poll-ag01/options/o2/responseCount"));
        // Each voter is recorded under the option's responses by uid, with the value true.
        assertEquals(Boolean.TRUE, value("poll-ag01/options/o2/responses/" + uid));
        assertEquals(View.GONE, poll.findViewById(R.id.btn_submit).getVisibility());
        // Once the vote is in, each row gains a percentage after its label.
        assertEquals(listOf(listOf("Yes", "50%"), listOf("No", "50%")), EventRun.rows(options));

        vote(stale, 1);
        assertEquals(stale.getString(R.string.fail_send_poll), ShadowToast.getTextOfLatestToast());
        assertEquals(1L, count("poll-ag01/options/o2/responseCount"));
    }

    @Test
    public void eventPollInTheSchedule() throws Exception {
        EventRun.join("");
        MainActivity home = EventRun.openHome().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        EventRun.settle();
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(page instanceof PollFragment);
        assertEquals("Which day was best?", ((android.widget.TextView) page.getView().findViewById(R.id.tv_question)).getText().toString());
        vote(page.getView(), 1);
        assertEquals(1L, count("poll-general/options/o2/responseCount"));
        assertEquals(listOf(listOf("Day 1", "0%"), listOf("Day 2", "100%")), EventRun.rows(page.getView().findViewById(R.id.recyclerview)));
    }

    private static void vote(PollActivity poll, int option) {
        // The options and submit are searched only inside the activity's main_container.
        vote(poll.findViewById(R.id.main_container), option);
    }

    private static void vote(View screen, int option) {
        RecyclerView options = screen.findViewById(R.id.recyclerview);
        EventRun.row(options, option).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EventRun.settle();
    }

    private static Object value(String path) {
        // Poll data lives under GANAPP/<event code>/pollList/<path>.
        return TestData.read("GANAPP/" + TestData.EVENT_CODE + "/pollList/" + path).getValue();
    }

    private static long count(String path) {
        // Counts are read back as Long values.
        return (Long) value(path);
    }
}
