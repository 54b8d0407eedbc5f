/*
 * Opens Awardees from the info menu of a joined event, opens the single awardee's profile by
 * clicking its row, and checks the profile texts and its session list. It then edits a session in
 * the event content to check that a live update keeps the list at the same size.
 */
package com.mellavo.eesy.awardee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.info.InfoRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Awardees from the info menu and an awardee's profile. */
@RunWith(RobolectricTestRunner.class)
public class AwardeesTest {

    @Rule
    public InfoRun run = new InfoRun();

    @Test
    public void awardeesOpenTheirProfileWithSessions() throws Exception {
        run.join();
        MainActivity home = InfoRun.home(R.id.main_info);

        AwardeeActivity awardees = InfoRun.open(home, "Awardees", AwardeeActivity.class);
        assertEquals("Awardees", awardees.getSupportActionBar().getTitle());
        RecyclerView list = awardees.findViewById(R.id.recyclerview);
        // rows gives each row's texts as a list, so one awardee is one row with a single text.
        assertEquals(List.of(List.of("Awardee One")), EventRun.rows(list));

        EventRun.row(list, 0).performClick();
        AwardeeProfileActivity profile = EventRun.follow(awardees, AwardeeProfileActivity.class).get();
        List<String> texts = EventRun.texts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Awardee One", "Sample Foundation", "Lifetime award")));
        // Row 0 is a "Session" header, so two rows means the header plus one session.
        List<List<String>> sessions = EventRun.rows(profile.findViewById(R.id.recyclerview));
        assertEquals(List.of("Session"), sessions.get(0));
        assertTrue(sessions.get(1).toString(), sessions.get(1).contains("Opening Keynote"));
        assertEquals(2, sessions.size());
        // a later change to the session does not list it twice
        EventRun.content().child("agenda/ag01/details").setValue("Updated details");
        // settle lets the edit reach the open profile before its rows are counted again.
        EventRun.settle();
        assertEquals(2, EventRun.rows(profile.findViewById(R.id.recyclerview)).size());
    }
}
