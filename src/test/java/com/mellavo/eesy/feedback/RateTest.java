/*
 * Robolectric tests of rating a session and then one of its speakers from the agenda detail
 * screen, plus a rating with no stars and a rating whose form post fails. Each rating goes to a
 * form address stored in the event's properties, which the local web server answers. The tests
 * then check the Realm record, the recorded callable function calls and the rate button's selected
 * state. A successful post leads to a saved record and callables, while a failed post leaves none.
 */
package com.mellavo.eesy.feedback;

import static com.mellavo.eesy.home.EventRun.content;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.functions.FirebaseFunctions;
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.agenda.AgendaDetailTest;
import com.mellavo.eesy.data.model.RatingAgenda;
import com.mellavo.eesy.data.model.RatingExpert;
import com.mellavo.eesy.home.EventRun;

import io.realm.Realm;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Rate a session and a speaker (form post, callables, Realm); no stars, failed post. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {

    @Rule
    public EventRun.LocalWeb web = new EventRun.LocalWeb();

    /**
     * The recorded calls are read statically, so they are cleared before each test to keep an
     * earlier test's calls from being counted.
     */
    @Before
    public void forgetCalls() {
        FirebaseFunctions.getCalls().clear();
    }

    @Test
    public void rateSessionThenSpeaker() throws Exception {
        EventRun.join("");
        // Both forms answer 200 with an empty body.
        web.serve("/session", 200, new byte[0]);
        web.serve("/speaker", 200, new byte[0]);
        // Pointing the event's properties at the local server makes the dialogs post there.
        content().child("properties/formSessionUrl").setValue(web.url("/session"));
        content().child("properties/formSpeakerUrl").setValue(web.url("/speaker"));
        AgendaDetailActivity detail = AgendaDetailTest.open("ag01");

        // Opens the rating dialog, which rate() then fills in.
        detail.findViewById(R.id.tv_rate_session).performClick();
        rate(detail, 4, "Great talk");
        Realm realm = Realm.getDefaultInstance();
        // The record is written only after the post returns off the main thread, so the test polls
        // instead of settling once.
        EventRun.until("session rating saved", () -> realm.where(RatingAgenda.class).equalTo("sessionId", "ag01").findFirst() != null);
        RatingAgenda session = realm.where(RatingAgenda.class).equalTo("sessionId", "ag01").findFirst();
        assertEquals(4f, session.getRating(), 0f);
        assertEquals("Great talk", session.getComment());
        // The form body is URL-encoded: the rating is sent as the float 4.0, and the space in
        // "Great talk" becomes '+'.
        assertTrue(web.requests.toString(), web.requests.toString().contains("entry.1783465649=4.0&entry.1282223415=Great+talk"));
        Map<String, Object> calls = calls();
        assertEquals("ag01", data(calls, "agendaRating").get("agendaID"));
        // assertEquals compares objects here, so givenRating must be stored as a Float; a Double
        // 4.0 would not be equal.
        assertEquals(4f, data(calls, "agendaRating").get("givenRating"));
        assertEquals("Ann Lee", data(calls, "participantSessionRatings").get("userName"));
        // The rate button is marked selected only once the rating has been saved.
        assertTrue(detail.findViewById(R.id.tv_rate_session).isSelected());
        // the rate count goes to the analytics function's fixed address, which is never reached
        EventRun.until("rate count requested", () -> web.requests.toString().contains(".cloudfunctions.net:443"));

        // Row 1 is bound by the adapter on its own, so its button can be clicked even when it is
        // off screen.
        EventRun.row(detail.findViewById(R.id.recyclerview), 1).findViewById(R.id.btn_rate_expert).performClick();
        // An empty comment is accepted as long as stars are set.
        rate(detail, 5, "");
        EventRun.until("speaker rating saved", () -> realm.where(RatingExpert.class).equalTo("expertId", "ex01").findFirst() != null);
        assertEquals(5f, realm.where(RatingExpert.class).equalTo("sessionId", "ag01").findFirst().getRating(), 0f);
        assertEquals("Speaker One", data(calls(), "speakerRatings").get("speakerName"));
        assertEquals("ex01", data(calls(), "speakerRatings").get("speakerID"));
        assertTrue(calls().containsKey("participantSpeakerRatings"));

        // rated before: the dialog only shows the rating
        detail.findViewById(R.id.tv_rate_session).performClick();
        // Lets the dialog be added and its view built before it is read.
        EventRun.settle();
        View shown = dialog(detail).getView();
        // A rating that already exists reopens as a read-only bar with the stored value, and the
        // comment field is hidden.
        assertTrue(((RatingBar) shown.findViewById(R.id.ratingbar)).isIndicator());
        assertEquals(4f, ((RatingBar) shown.findViewById(R.id.ratingbar)).getRating(), 0f);
        assertEquals(View.GONE, shown.findViewById(R.id.et_comment).getVisibility());
        realm.close();
    }

    @Test
    public void noStarsCannotBeSentAndAFailedPostKeepsNothing() throws Exception {
        EventRun.join("");
        // A 500 answer is how the failed post is made to happen.
        web.serve("/session", 500, new byte[0]);
        content().child("properties/formSessionUrl").setValue(web.url("/session"));
        AgendaDetailActivity detail = AgendaDetailTest.open("ag01");
        detail.findViewById(R.id.tv_rate_session).performClick();
        EventRun.settle();
        View form = dialog(detail).getView();
        // Submit stays disabled until the bar has at least one star.
        assertFalse(form.findViewById(R.id.btn_submit).isEnabled());

        rate(detail, 3, "meh");
        EventRun.until("error shown", () -> detail.getString(R.string.error_rating).equals(ShadowToast.getTextOfLatestToast()));
        // After the error, submit is enabled again so the rating can be retried.
        assertTrue(form.findViewById(R.id.btn_submit).isEnabled());
        Realm realm = Realm.getDefaultInstance();
        assertNull(realm.where(RatingAgenda.class).findFirst());
        realm.close();
        // No callable is made when the post fails, so callables come only after a successful post.
        assertTrue(FirebaseFunctions.getCalls().isEmpty());
        assertFalse(detail.findViewById(R.id.tv_rate_session).isSelected());
    }

    /**
     * Returns null when the dialog is not shown, and callers then fail on getView().
     */
    private static DialogFragment dialog(AgendaDetailActivity detail) {
        return (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(RateDialog.FRAGMENT_TAG);
    }

    private static void rate(AgendaDetailActivity detail, int stars, String comment) {
        // Settles first so the dialog fragment opened by the preceding click exists.
        EventRun.settle();
        View form = dialog(detail).getView();
        ((RatingBar) form.findViewById(R.id.ratingbar)).setRating(stars);
        ((EditText) form.findViewById(R.id.et_comment)).setText(comment);
        form.findViewById(R.id.btn_submit).performClick();
    }

    /**
     * Keys each call by its name, so a later call with the same name replaces an earlier one.
     */
    static Map<String, Object> calls() {
        Map<String, Object> calls = new HashMap<>();
        for (FirebaseFunctions.Call call : FirebaseFunctions.getCalls()) {
            calls.put(call.name, call.data);
        }
        return calls;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> data(Map<String, Object> calls, String name) {
        return (Map<String, Object>) calls.get(name);
    }
}
