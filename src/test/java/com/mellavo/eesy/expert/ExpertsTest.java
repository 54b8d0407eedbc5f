/*
 * Opens Speakers from the info menu of a joined event, then opens the first speaker's profile and
 * checks its texts and sessions. It also checks that a live session edit keeps the session count,
 * and that the visit is reported both as a callable and as an analytics request. A second test
 * replaces the speaker content and checks the list's order.
 */
package com.mellavo.eesy.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.functions.FirebaseFunctions;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.info.InfoRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Speakers from the info menu, ordered by billing, and a speaker's profile. */
@RunWith(RobolectricTestRunner.class)
public class ExpertsTest {

    @Rule
    public InfoRun run = new InfoRun();

    @Test
    public void speakersOpenTheirProfileWithSessions() throws Exception {
        run.join();
        MainActivity home = InfoRun.home(R.id.main_info);

        ExpertActivity experts = InfoRun.open(home, "Speakers", ExpertActivity.class);
        assertEquals("Speakers", experts.getSupportActionBar().getTitle());
        RecyclerView list = experts.findViewById(R.id.recyclerview);
        // There are two speakers, with no header row before them, so row 0 is the first speaker.
        assertEquals(List.of(List.of("Speaker One"), List.of("Speaker Two")), EventRun.rows(list));

        EventRun.row(list, 0).performClick();
        ExpertProfileActivity profile = EventRun.follow(experts, ExpertProfileActivity.class).get();
        List<String> texts = EventRun.texts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Speaker One", "Sample University", "Keynote speaker")));
        List<List<String>> sessions = EventRun.rows(profile.findViewById(R.id.recyclerview));
        // A "Sessions" header comes first, then one row per session, so three rows means two
        // sessions.
        assertEquals(List.of("Sessions"), sessions.get(0));
        assertTrue(sessions.get(1).toString(), sessions.get(1).contains("Opening Keynote"));
        assertTrue(sessions.get(2).toString(), sessions.get(2).contains("Panel: The Future"));
        assertEquals(3, sessions.size());
        // a later change to a session does not list it twice
        EventRun.content().child("agenda/ag01/details").setValue("Updated details");
        // settle lets the edit reach the open profile before the rows are counted.
        EventRun.settle();
        assertEquals(3, EventRun.rows(profile.findViewById(R.id.recyclerview)).size());

        // the profile visit: callable, and the engagement count request (held, never sent)
        FirebaseFunctions.Call visit = FirebaseFunctions.getCalls().get(0);
        // Index 0 is the first callable recorded in this test.
        assertEquals("speakerProfileVisits", visit.name);
        Map<String, String> data = new HashMap<>();
        data.put("speakerName", "Speaker One");
        data.put("speakerID", "ex01");
        data.put("eventCode", TestData.EVENT_CODE);
        assertEquals(data, visit.data);
        // The URL is built from the default app's project id, and the name is form-encoded, so a
        // space becomes +. contains finds it anywhere among the recorded requests.
        String count = "https://us-central1-" + FirebaseApp.getInstance().getOptions().getProjectId()
                + ".cloudfunctions.net/analytics/postCount?event=ABC123&userid=" + run.uid + "&category=expert&id=ex01&name=Speaker+One";
        assertTrue(run.requests().toString(), run.requests().contains(count));
    }

    @Test
    public void speakersAreOrderedByBilling() throws Exception {
        run.join();
        // Keys a, b and c hold billings 3, 1 and 2, so neither key order nor insertion order
        // yields First, Second, Third; only billing does.
        Map<String, Object> experts = new HashMap<>();
        experts.put("a", expert("Third", 3));
        experts.put("b", expert("First", 1));
        experts.put("c", expert("Second", 2));
        EventRun.content().child("info/expert").setValue(experts);
        MainActivity home = InfoRun.home(R.id.main_info);

        ExpertActivity list = InfoRun.open(home, "Speakers", ExpertActivity.class);

        assertEquals(List.of(List.of("First"), List.of("Second"), List.of("Third")), EventRun.rows(list.findViewById(R.id.recyclerview)));
    }

    /**
     * Builds a speaker record with just the name that is shown and the billing that is sorted on.
     */
    private static Map<String, Object> expert(String name, long billing) {
        Map<String, Object> expert = new HashMap<>();
        expert.put("name", name);
        expert.put("billing", billing);
        return expert;
    }
}
