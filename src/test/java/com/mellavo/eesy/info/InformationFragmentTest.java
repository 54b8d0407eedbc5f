/*
 * Robolectric tests of the info tab's menu, with the event joined through InfoRun. One test checks
 * the default entries shown to a non-organizer and the intent that the Speakers entry starts. The
 * other replaces features/infoSettings, orders the entries by billing and drops disabled or absent
 * ones.
 */
package com.mellavo.eesy.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mellavo.eesy.R;
import com.mellavo.eesy.expert.ExpertActivity;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The info tab's menu from features/infoSettings. */
@RunWith(RobolectricTestRunner.class)
public class InformationFragmentTest {

    @Rule
    public InfoRun run = new InfoRun();

    @Test
    public void menuShowsTheEventsEntriesAndOpensThem() throws Exception {
        // Joins as speaker ex01, who is not an organizer.
        run.join();
        MainActivity home = InfoRun.home(R.id.main_info);

        // "question" is left out for a user who is not an organizer
        assertEquals(Arrays.asList("Speakers", "Partners", "Exhibitors", "Awardees", "About the event", "About the app",
                "About the company", "Event feedback", "Privacy policy", "Terms of use", "Survey", "Engagement"), InfoRun.titles(home));
        assertTrue(EventRun.texts(home.findViewById(R.id.toolbar)).contains("Info"));

        // tap() peeks at the started intent without consuming it.
        Intent speakers = InfoRun.tap(home, "Speakers");
        assertEquals(ExpertActivity.class.getName(), speakers.getComponent().getClassName());
        assertEquals("Speakers", speakers.getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));
    }

    @Test
    public void entriesFollowBillingAndDisabledOrMissingOnesAreLeftOut() throws Exception {
        run.join();
        Map<String, Object> settings = new HashMap<>();
        settings.put("engagement", feature(1, true, "My engagement"));
        settings.put("expert", feature(3, true, "Experts"));
        settings.put("survey", feature(2, true, "Quick survey"));
        settings.put("partner", feature(4, false, "Partners"));
        // Replaces the whole infoSettings node, so every entry not written here is absent.
        EventRun.content().child("features/infoSettings").setValue(settings);

        MainActivity home = InfoRun.home(R.id.main_info);
        // Billings 1, 2 and 3 give this order; partner has status false and is dropped, and the
        // entries left out of the map are not shown.
        assertEquals(Arrays.asList("My engagement", "Quick survey", "Experts"), InfoRun.titles(home));
    }

    /**
     * Billing is stored as a long, matching the node's billing, status and title fields.
     */
    private static Map<String, Object> feature(long billing, boolean status, String title) {
        Map<String, Object> feature = new HashMap<>();
        feature.put("billing", billing);
        feature.put("status", status);
        feature.put("title", title);
        return feature;
    }
}
