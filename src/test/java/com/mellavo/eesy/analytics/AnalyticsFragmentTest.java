/*
 * Signs in through ProfileTab, switches the analytics feature on and sets a primary colour in the
 * event's database node, then opens MainActivity and moves to page 2, where AnalyticsFragment is
 * checked. The cards are checked for the colour, and the loaded values are checked through
 * ShadowLog lines under their log tags. A later database write shows that the agenda ratings are
 * read live.
 */
package com.mellavo.eesy.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.profile.ProfileTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Analytics tab: reads the event's analytics/participants, speakers and agenda (live) and shows its cards. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsFragmentTest {
    static {
        // A static block runs when the class loads, so the property is set before any test in this
        // class touches FirebaseDatabase.
        System.setProperty("firebase.database.seed", ProfileTab.SEED);
    }

    /**
     * Returns only the message texts for one tag, in the order they were logged, so they compare
     * directly with a List.
     */
    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void readsTheEventAnalyticsAndShowsItsCards() {
        ProfileTab.signIn();
        FirebaseDatabase.getInstance().getReference("GANAPP/ABC123/features/profSettings/analytics/status").setValue(true);
        FirebaseDatabase.getInstance().getReference("GANAPP/ABC123/color/primaryColor").setValue("#00897B");
        MainActivity main = ProfileTab.open().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        TestData.idle();

        View page = ProfileTab.page(main, AnalyticsFragment.class).getView();
        for (int card : new int[] {R.id.card_parent_1, R.id.card_parent_2, R.id.card_parent_3, R.id.card_parent_4}) {
            // 0xFF00897B is #00897B with full alpha, the ARGB form that getDefaultColor returns.
            assertEquals(0xFF00897B, ((GradientDrawable) page.findViewById(card).getBackground()).getColor().getDefaultColor());
        }
        assertEquals(List.of("VALUE : Sample Attendee, 1"), logged("SKRAA - P Questions"));
        assertEquals(List.of("VALUE : Sample Attendee, 5.0"), logged("SKRAA - P Session Rates"));
        assertEquals(List.of("VALUE: Speaker One, 3"), logged("SKRAA - S Visits"));
        assertEquals(List.of("VALUE: Opening Keynote, 5.0"), logged("SKRAA - A Rates"));

        // a new rating arrives while the tab is open
        Map<String, Object> ratings = new HashMap<>();
        ratings.put("name", "Panel: The Future");
        ratings.put("agendaAverageRating", 3.5);
        // Writing under ag03 while the tab is open must add a new log line, so the fragment has to
        // keep listening rather than read the ratings once.
        FirebaseDatabase.getInstance().getReference("GANAPP/ABC123/analytics/agenda/ag03/ratings").setValue(ratings);
        TestData.idle();
        assertTrue(logged("SKRAA - A Rates").contains("VALUE: Panel: The Future, 3.5"));
    }
}
