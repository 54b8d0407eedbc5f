/*
 * Joins an event, opens the ag01 session detail and follows the ask button in its second row to
 * AskQuestionActivity. Blank input keeps submit off and writes nothing. A real question is pushed
 * under the session's question node with the asker, speaker, topic and a timestamp in seconds; the
 * input is then cleared and two callables are recorded. With the anonymous box ticked, the asker
 * is stored as the anonymous string.
 */
package com.mellavo.eesy.feedback;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.functions.FirebaseFunctions;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.agenda.AgendaDetailTest;
import com.mellavo.eesy.home.EventRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

/** Ask a speaker of a session a question. */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {

    @Rule
    public EventRun.LocalWeb web = new EventRun.LocalWeb();

    @Test
    public void questionIsWrittenUnderTheSessionAndAnEmptyOneIsNot() throws Exception {
        EventRun.join("");
        // Clears the recorded callables so that later lookups by name see only this test's calls.
        FirebaseFunctions.getCalls().clear();
        AgendaDetailActivity detail = AgendaDetailTest.open("ag01");
        EventRun.row(detail.findViewById(R.id.recyclerview), 1).findViewById(R.id.btn_ask_expert).performClick();
        AskQuestionActivity ask = EventRun.follow(detail, AskQuestionActivity.class).get();

        assertEquals("Opening Keynote", AgendaDetailTest.text(ask, R.id.tv_title));
        EditText input = ask.findViewById(R.id.input_question);
        assertFalse(ask.findViewById(R.id.btn_submit).isEnabled());
        input.setText("   ");
        input.setText("");
        // After whitespace and then empty text, submit stays off, and the one question already
        // stored remains the only one.
        assertFalse(ask.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(1, questions().size());

        input.setText("What comes next?");
        assertTrue(ask.findViewById(R.id.btn_submit).isEnabled());
        ask.findViewById(R.id.btn_submit).performClick();
        EventRun.settle();
        assertEquals(ask.getString(R.string.success_ask_question), ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> questions = questions();
        assertEquals(2, questions.size());
        Map<String, Object> question = questions.get(1);
        assertEquals("What comes next?", question.get("question"));
        assertEquals("Ann Lee", question.get("asker"));
        assertEquals("ann@example.com", question.get("askerEmail"));
        assertEquals("ex01", question.get("speakerId"));
        assertEquals("Speaker One", question.get("speakerName"));
        assertEquals("Opening Keynote", question.get("topic"));
        // The timestamp is in seconds and must be within 5 of the current time.
        assertEquals(System.currentTimeMillis() / 1000, (Long) question.get("timestamp"), 5);
        assertEquals("", input.getText().toString());
        // The RateTest helpers find the data of a recorded callable by its name.
        assertEquals("ex01", RateTest.data(RateTest.calls(), "speakerQuestions").get("speakerID"));
        assertEquals("Ann Lee", RateTest.data(RateTest.calls(), "participantTotalQuestions").get("userName"));

        // anonymous: the session allows it, so the box shows
        assertEquals(View.VISIBLE, ask.findViewById(R.id.cb_anonymous).getVisibility());
        ((CheckBox) ask.findViewById(R.id.cb_anonymous)).setChecked(true);
        // The same input and the ticked box are reused, so this becomes the third question, at
        // index 2.
        input.setText("Who pays?");
        ask.findViewById(R.id.btn_submit).performClick();
        EventRun.settle();
        assertEquals(ask.getString(R.string.anonymous), questions().get(2).get("asker"));
    }

    /** The questions of ag01 in push order. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> questions() {
        // Reads GANAPP/<event code>/question/ag01 and casts each child's value to a map, hence the
        // unchecked suppression.
        List<Map<String, Object>> out = new ArrayList<>();
        for (DataSnapshot question : TestData.read("GANAPP/" + TestData.EVENT_CODE + "/question/ag01").getChildren()) {
            out.add((Map<String, Object>) question.getValue());
        }
        return out;
    }
}
