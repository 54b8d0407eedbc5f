/*
 * Checks, under Robolectric, that a speaker sees the questions put to a session along with an
 * unread count, and that an organizer sees every session's questions grouped under their speakers.
 * Each test writes question records into the event content through content(), opens screens, and
 * calls EventRun.settle() before reading views so that database deliveries have landed. question()
 * builds the record map both tests store, and texts() turns the recycler rows into lists of cell
 * texts.
 */
package com.mellavo.eesy.questions;

import static com.mellavo.eesy.agenda.ScheduleTest.listOf;
import static com.mellavo.eesy.home.EventRun.content;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.agenda.AgendaDetailTest;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.util.NavigationUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

/** A speaker's questions of a session and the unread count; an organizer's questions of every session. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    @Rule
    public EventRun.LocalWeb web = new EventRun.LocalWeb();

    @Test
    public void speakerReadsTheSessionsQuestionsAndTheUnreadCountClears() throws Exception {
        // Joins as ex01, the speaker id that q3 is later addressed to.
        EventRun.join("ex01");
        // Addressed to ex02, so it is absent from the one-row list asserted once the questions
        // screen is open.
        content().child("question/ag01/q2").setValue(question("ag01", "Bob", "To the other one?", "ex02", "Speaker Two", 1741599000L, "Opening Keynote"));
        // Opens session ag01's detail screen by passing its id in the extra the activity reads.
        ActivityController<AgendaDetailActivity> controller = Robolectric.buildActivity(AgendaDetailActivity.class,
                new Intent().putExtra("com.mellavo.eesy.EXTRA_KEY_ID", "ag01")).setup();
        EventRun.settle();
        AgendaDetailActivity detail = controller.get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.questions_layout).getVisibility());
        // One unread question counts for ex01 before the list has been opened.
        assertEquals("1", AgendaDetailTest.text(detail, R.id.tv_agenda_detail_unread_questions_count));

        detail.findViewById(R.id.tv_questions).performClick();
        QuestionsListActivity list = EventRun.follow(detail, QuestionsListActivity.class).get();
        // Only the session's question to this speaker is listed, with its asker; q2 is not.
        assertEquals(listOf(listOf("What is next?", "Sample Attendee")), texts(list));

        // The detail screen is paused and resumed after the list was viewed, and the circle is
        // then expected hidden, so viewing the list marked the questions read.
        controller.pause().resume();
        EventRun.settle();
        assertEquals(View.GONE, detail.findViewById(R.id.agenda_detail_unread_questions_count_circle).getVisibility());
        // The timestamp is in seconds and 60 s ahead of now; for example, now at 1741600000 gives
        // 1741600060. That makes it newer than the moment the list was read, so it counts as
        // unread for ex01 again.
        content().child("question/ag01/q3").setValue(question("ag01", "Cy", "And later?", "ex01", "Speaker One", System.currentTimeMillis() / 1000 + 60, "Opening Keynote"));
        EventRun.settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.agenda_detail_unread_questions_count_circle).getVisibility());
        assertEquals("1", AgendaDetailTest.text(detail, R.id.tv_agenda_detail_unread_questions_count));
    }

    @Test
    public void organizerReadsEverySessionsQuestionsFromInfo() throws Exception {
        // Joins with the organizer user, whose Info menu offers the questions of all sessions.
        EventRun.join("organizer");
        content().child("question/ag03/q1").setValue(question("ag03", "Bob", "Which future?", "ex02", "Speaker Two", 1741684000L, "Panel: The Future"));
        // a question asked without a speaker is listed too
        Map<String, Object> open = question("ag03", "Dee", "Anyone?", null, "Everyone", 1741685000L, "Panel: The Future");
        // question() always puts speakerId, as null here; removing it stores a record with no
        // speakerId key at all.
        open.remove("speakerId");
        content().child("question/ag03/q2").setValue(open);
        MainActivity home = EventRun.openHome().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_info);
        EventRun.settle();
        ListView info = home.findViewById(R.id.listView);
        // Scans the Info list for the QUESTIONS entry and clicks it; getView supplies the row view
        // that performItemClick needs.
        for (int i = 0; i < info.getAdapter().getCount(); i++) {
            if (info.getAdapter().getItem(i) == NavigationUtils.INFO_NAV.QUESTIONS) {
                info.performItemClick(info.getAdapter().getView(i, null, info), i, i);
            }
        }
        QuestionsAgendaActivity all = EventRun.follow(home, QuestionsAgendaActivity.class).get();

        assertEquals("Questions", all.getSupportActionBar().getTitle());
        // Groups are headed by a one-cell speaker row, in the order Everyone, Speaker One, Speaker
        // Two, and each question row gives its text and "asker - topic". The speakerless question
        // falls under Everyone, the speakerName stored with it.
        assertEquals(listOf(listOf("Everyone"), listOf("Anyone?", "Dee - Panel: The Future"),
                listOf("Speaker One"), listOf("What is next?", "Sample Attendee - Opening Keynote"),
                listOf("Speaker Two"), listOf("Which future?", "Bob - Panel: The Future")), texts(all));
    }

    /** The rows of the questions list without their relative times. */
    private static List<List<String>> texts(AppCompatActivity screen) {
        // Only three-cell rows lose their first cell; one-cell speaker headers pass through
        // unchanged.
        List<List<String>> rows = EventRun.rows(screen.findViewById(R.id.recyclerview));
        for (List<String> row : rows) {
            if (row.size() == 3) {
                row.remove(0);
            }
        }
        return rows;
    }

    static Map<String, Object> question(String agendaId, String asker, String text, String speakerId, String speakerName, long timestamp, String topic) {
        Map<String, Object> question = new HashMap<>();
        question.put("agendaId", agendaId);
        question.put("asker", asker);
        question.put("askerEmail", asker.toLowerCase() + "@example.com");
        question.put("question", text);
        question.put("speakerId", speakerId);
        question.put("speakerName", speakerName);
        question.put("timeStart", "1741597200000");
        question.put("timestamp", timestamp);
        question.put("topic", topic);
        return question;
    }
}
