/*
 * Covers the company lists opened from the info menu. The exhibitor test clicks a company row and
 * checks, in order, the analytics request it issues, the profile's texts, the profile-visit
 * callable with its data, and the feedback screen with the form it loads. The partner test
 * replaces the partner content before opening home and checks how the rows are grouped and sorted.
 */
package com.mellavo.eesy.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.functions.FirebaseFunctions;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.info.InfoRun;
import com.mellavo.eesy.ui.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Partners and exhibitors from the info menu, grouped by category, and a company's profile. */
@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

    @Rule
    public InfoRun run = new InfoRun();

    @Test
    public void exhibitorOpensItsProfileAndFeedback() throws Exception {
        run.join();
        MainActivity home = InfoRun.home(R.id.main_info);

        CompaniesActivity exhibitors = InfoRun.open(home, "Exhibitors", CompaniesActivity.class);
        assertEquals("Exhibitors", exhibitors.getSupportActionBar().getTitle());
        RecyclerView list = exhibitors.findViewById(R.id.recyclerview);
        // Each category gets a header row with its label before its companies, so the company is
        // row 1.
        assertEquals(List.of(List.of("Gold"), List.of("Exhibitor One")), EventRun.rows(list));

        EventRun.row(list, 1).performClick();
        // Only the most recent request is checked. The name is form-encoded, so a space becomes +.
        assertTrue(run.requests().toString(), run.requests().get(run.requests().size() - 1)
                .endsWith("/analytics/postCount?event=ABC123&userid=" + run.uid + "&category=exhibitor&id=co01&name=Exhibitor+One"));
        CompanyProfileActivity profile = EventRun.follow(exhibitors, CompanyProfileActivity.class).get();
        List<String> texts = EventRun.texts(profile.findViewById(R.id.main_container));
        assertEquals(List.of("Exhibitor One", "Booth 1", "Website: https://exhibitor.example", "Feedback"), texts);
        // The visit is the first callable recorded by FirebaseFunctions in this test.
        FirebaseFunctions.Call visit = FirebaseFunctions.getCalls().get(0);
        assertEquals("sponsorProfileVisits", visit.name);
        Map<String, String> data = new HashMap<>();
        data.put("sponsorID", "co01");
        data.put("sponsorName", "Exhibitor One");
        data.put("eventCode", TestData.EVENT_CODE);
        assertEquals(data, visit.data);

        profile.findViewById(R.id.action_feedback).performClick();
        WebActivity feedback = EventRun.follow(profile, WebActivity.class).get();
        assertEquals("Feedback", feedback.getSupportActionBar().getTitle());
        assertEquals("https://forms.example/exhibitor", shadowOf(feedback.webView).getLastLoadedUrl());
    }

    @Test
    public void partnersAreGroupedByCategoryAndOrderedByBillingWithin() throws Exception {
        run.join();
        // Traced: category 1 holds Gold A (billing 1) and Gold B (billing 2), and category 2 holds
        // Silver B (billing 1) and Silver A (billing 2). The expected order puts Silver B before
        // Silver A, which shows that billing, not name, orders rows within a group. HashMap order
        // plays no part.
        Map<String, Object> partners = new HashMap<>();
        partners.put("p1", company("p1", "Silver A", 2, "Silver", 2));
        partners.put("p2", company("p2", "Gold B", 1, "Gold", 2));
        partners.put("p3", company("p3", "Silver B", 2, "Silver", 1));
        partners.put("p4", company("p4", "Gold A", 1, "Gold", 1));
        // Replaces the whole info/partner node with these four records.
        EventRun.content().child("info/partner").setValue(partners);
        MainActivity home = InfoRun.home(R.id.main_info);

        CompaniesActivity list = InfoRun.open(home, "Partners", CompaniesActivity.class);

        assertEquals(List.of(List.of("Gold"), List.of("Gold A"), List.of("Gold B"), List.of("Silver"), List.of("Silver B"), List.of("Silver A")),
                EventRun.rows(list.findViewById(R.id.recyclerview)));
    }

    /**
     * Builds one partner record with the fields the list groups by (category, categoryLabel) and
     * sorts by (billing).
     */
    private static Map<String, Object> company(String id, String name, long category, String label, long billing) {
        Map<String, Object> company = new HashMap<>();
        company.put("id", id);
        company.put("name", name);
        company.put("category", category);
        company.put("categoryLabel", label);
        company.put("billing", billing);
        return company;
    }
}
