/*
 * Robolectric test of the three about screens opened from the info menu, with the event joined
 * through InfoRun. It checks each screen's title and the visible texts it builds from the event's
 * properties, including after the event name is blanked. On the app screen it checks the contact
 * text and that the two social buttons start VIEW intents for their web pages.
 */
package com.mellavo.eesy.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.mellavo.eesy.R;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** About the event, the organiser and the app, from the info menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivitiesTest {

    /**
     * Holds the app's background tasks and serves requests locally while each test runs.
     */
    @Rule
    public InfoRun run = new InfoRun();

    @Test
    public void aboutPagesShowTheEventsPropertiesAndTheAppsLinks() throws Exception {
        // Joins the sample event as speaker ex01.
        run.join();
        MainActivity home = InfoRun.home(R.id.main_info);

        // Taps the info entry by its shown title, and open() fails unless that exact activity
        // class was started.
        AboutEventActivity event = InfoRun.open(home, "About the event", AboutEventActivity.class);
        assertEquals("About the event", event.getSupportActionBar().getTitle());
        List<String> texts = EventRun.texts(event.findViewById(R.id.main_container));
        // Only visible, non-empty TextViews are collected, in layout order, so empty or hidden
        // fields do not appear here.
        assertEquals(List.of("Sample Summit", "A two-day sample event.", "Website: https://event.example"), texts);

        // the organizer's page rests on the organizer's name, not the event's
        EventRun.content().child("properties/name").setValue("");
        // The name is blanked before this screen is built, so the screen reads the changed
        // content.
        AboutMellavoActivity organiser = InfoRun.open(home, "About the company", AboutMellavoActivity.class);
        assertEquals("About the company", organiser.getSupportActionBar().getTitle());
        texts = EventRun.texts(organiser.findViewById(R.id.main_container));
        assertEquals(List.of("Sample Organizer", "Organizer description", "Website: https://org.example"), texts);

        AboutGanAppActivity app = InfoRun.open(home, "About the app", AboutGanAppActivity.class);
        // The whole decor view is read because the contact text is not under main_container.
        texts = EventRun.texts(app.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("support@company.example"));
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.contains("1.35")));
        // Facebook page in a browser; Instagram's web page when its app is not installed
        ResolveInfo browser = new ResolveInfo();
        // A browser activity registered for the fb link's VIEW intent gives the shadow package
        // manager a handler to resolve.
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sampleapp"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(facebook, browser);
        app.findViewById(R.id.btn_app_fb).performClick();
        assertEquals(facebook.getData(), shadowOf(app).getNextStartedActivity().getData());
        // No handler is registered for the ig app here, so the web address is used.
        app.findViewById(R.id.btn_app_ig).performClick();
        Intent instagram = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("http://instagram.com/sampleapp"), instagram.getData());
        // A null package means the intent is not aimed at any particular app.
        assertNull(instagram.getPackage());
    }
}
