/*
 * Checks the engagement screen's role spinner, the count request made for the chosen role, and how
 * an answer fed to the fragment ends the refresh and fills the chart. A participant sees one role
 * and one participant request, and the fixed COUNTS answer becomes eight bars. After a speaker
 * role is stored locally, a second role appears. Selecting it requests the speaker path with the
 * speaker id, and a null answer stops refreshing without chart data.
 */
package com.mellavo.eesy.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.firebase.FirebaseApp;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.info.InfoRun;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The engagement screen. Its count endpoint is a fixed outside address: the request is held
 * (never sent) and read, and the answer is handed to the fragment's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class EngagementTest {

    @Rule
    public InfoRun run = new InfoRun();

    /**
     * There are eight counters valued 1 to 8, so each bar's height shows which counter landed at
     * which position.
     */
    private static final String COUNTS = "{\"result\":{\"camfilter\":1,\"contacts\":2,\"material\":3,\"pagevisit\":4,"
            + "\"poll\":5,\"question\":6,\"rateSpeaker\":7,\"rateSession\":8}}";

    @Test
    public void participantCountsAreAskedForAndCharted() throws Exception {
        run.join();
        MainActivity home = InfoRun.home(R.id.main_info);

        EngagementActivity engagement = InfoRun.open(home, "Engagement", EngagementActivity.class);
        assertEquals("Engagement", engagement.getSupportActionBar().getTitle());
        Spinner roles = engagement.findViewById(R.id.spinner_role);
        assertEquals(1, roles.getAdapter().getCount());
        assertEquals("participant", roles.getAdapter().getItem(0));
        // Set equality means exactly one distinct count URL was requested, built from participant,
        // the event code and the user id.
        assertEquals(Set.of(countUrl("participant/ABC123/" + run.uid)), countRequests());
        SwipeRefreshLayout refresh = engagement.findViewById(R.id.swiperefresh);
        // Refreshing is on before an answer arrives and off after it.
        assertTrue(refresh.isRefreshing());

        fragment(engagement).onTaskComplete(COUNTS);

        assertFalse(refresh.isRefreshing());
        HorizontalBarChart chart = engagement.findViewById(R.id.chart);
        List<String> bars = new ArrayList<>();
        // The coordinates are cast to int so each entry reads as "x:y".
        for (BarEntry entry : chart.getData().getDataSets().get(0).getEntries()) {
            bars.add((int) entry.getX() + ":" + (int) entry.getY());
        }
        // Bars sit three apart on x, in the counters' order: camfilter is at 0 with height 1, and
        // so on through rateSession at 21 with height 8.
        assertEquals(List.of("0:1", "3:2", "6:3", "9:4", "12:5", "15:6", "18:7", "21:8"), bars);
        assertEquals("Engagement Analytics", chart.getDescription().getText());
    }

    @Test
    public void aSpeakersRoleAsksWithTheSpeakerIdAndNoAnswerLeavesNoChart() throws Exception {
        run.join();
        MainActivity home = InfoRun.home(R.id.main_info);
        Realm realm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        // Stores the user locally with the role speaker and the id ex01. This adds the second
        // spinner entry and supplies the id for its request path.
        User.updateUserLocal(RuntimeEnvironment.getApplication(), realm, "Ann", "Lee", "ann@example.com", null, null, null, "ex01", run.uid, "speaker");
        realm.close();

        EngagementActivity engagement = InfoRun.open(home, "Engagement", EngagementActivity.class);
        Spinner roles = engagement.findViewById(R.id.spinner_role);
        assertEquals(2, roles.getAdapter().getCount());
        roles.setSelection(1);
        EventRun.settle();
        // contains is used rather than equality, since the participant request may also be among
        // the recorded ones.
        assertTrue(countRequests().toString(), countRequests().contains(countUrl("speaker/ABC123/ex01/" + run.uid)));

        fragment(engagement).onTaskComplete(null);

        assertFalse(((SwipeRefreshLayout) engagement.findViewById(R.id.swiperefresh)).isRefreshing());
        assertNull(((HorizontalBarChart) engagement.findViewById(R.id.chart)).getData());
    }

    private static String countUrl(String path) {
        // The count endpoint is in us-central1, under the default app's project id.
        return "https://us-central1-" + FirebaseApp.getInstance().getOptions().getProjectId() + ".cloudfunctions.net/count/getCount/" + path;
    }

    private Set<String> countRequests() throws Exception {
        // TreeSet drops repeated URLs, so a request made twice still counts once against the
        // expected set.
        Set<String> urls = new TreeSet<>();
        for (String url : run.requests()) {
            if (url.contains("/count/getCount/")) urls.add(url);
        }
        return urls;
    }

    private static EngagementFragment fragment(EngagementActivity activity) {
        return (EngagementFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
