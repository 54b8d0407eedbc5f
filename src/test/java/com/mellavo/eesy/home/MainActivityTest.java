/*
 * Robolectric tests of the event home screen opened through the launcher after joining the sample
 * event. The first test writes a camera filter and a primary colour into the event's content. It
 * then checks the resources, preferences, cached image bytes and a topic subscription log that the
 * home screen produces from them. It also walks the bottom navigation through each section. The
 * second test shows that the speakerId written at join decides whether the questions entry is
 * enabled.
 */
package com.mellavo.eesy.home;

import static com.mellavo.eesy.home.EventRun.content;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.ScheduleFragment;
import com.mellavo.eesy.info.InformationFragment;
import com.mellavo.eesy.map.VenueMapFragment;
import com.mellavo.eesy.photo.PBCameraActivity;
import com.mellavo.eesy.profile.ProfileFragment;
import com.mellavo.eesy.util.PreferencesWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** The event home the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Serves the filter images locally, and any other host gets 404.
     */
    @Rule
    public EventRun.LocalWeb web = new EventRun.LocalWeb();

    @Test
    public void homeAppliesTheEventsSettingsAndSwitchesSections() throws Exception {
        // The speakerId carries an organizer marker, which enables the questions entry checked
        // below.
        EventRun.join("ex01;organizer");
        // The same few bytes are served as both the full image and the thumbnail, so the cached
        // copy can be compared byte for byte.
        byte[] frame = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        web.serve("/f0.png", 200, frame);
        web.serve("/f0t.png", 200, frame);
        Map<String, Object> camF0 = new HashMap<>();
        camF0.put("port", web.url("/f0.png"));
        camF0.put("thumb", web.url("/f0t.png"));
        content().child("camfilter/camF0").setValue(camF0);
        content().child("color/primaryColor").setValue("#123456");

        MainActivity home = EventRun.openHome().get();

        // The written colour string becomes an opaque colour int, while secondaryColor, which was
        // not written, reads as the fixed value asserted.
        assertEquals(0xFF123456, home.getResources().getColor(R.color.primaryColor));
        assertEquals(0xFF303F9F, home.getResources().getColor(R.color.secondaryColor));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals("Speakers", prefs.getString("info_experts_title", null));
        assertEquals(3L, PreferencesWrapper.getInfoBilling(home, "info_billing_exhibitors"));
        assertTrue(prefs.getBoolean("enable_info_questions", false));
        // The filter addresses are stored by a background task, so the test polls for the
        // thumbnail address first.
        EventRun.until("camF0 cached", () -> web.url("/f0t.png").equals(PreferencesWrapper.getThumbUrlF0(home)));
        assertEquals(web.url("/f0.png"), PreferencesWrapper.getPortUrlF0(home));
        // The full image is cached under the last segment of its path.
        assertArrayEquals(frame, ((MainApp) home.getApplication()).getCachedByte(false, "f0.png"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> String.valueOf(log.msg).contains("subscribeToTopic notifTopic:ABC123")));

        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        assertTrue(section(home) instanceof ScheduleFragment);
        navigation.setSelectedItemId(R.id.main_profile);
        assertTrue(section(home) instanceof ProfileFragment);
        navigation.setSelectedItemId(R.id.main_maps);
        assertTrue(section(home) instanceof VenueMapFragment);
        navigation.setSelectedItemId(R.id.main_info);
        assertTrue(section(home) instanceof InformationFragment);
        navigation.setSelectedItemId(R.id.main_sched);
        assertTrue(section(home) instanceof ScheduleFragment);
        // The camera item starts a separate activity instead of switching sections, and follow()
        // fails if any other activity was started.
        navigation.setSelectedItemId(R.id.main_camera);
        EventRun.follow(home, PBCameraActivity.class);
        // The section shown before the camera was chosen stays in place.
        assertTrue(section(home) instanceof ScheduleFragment);
    }

    @Test
    public void questionsItemIsOnlyForOrganizers() throws Exception {
        EventRun.join("ex01");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EventRun.openHome().get());
        // With a plain speakerId, questions are off but the survey entry is still enabled.
        assertFalse(prefs.getBoolean("enable_info_questions", true));
        assertTrue(prefs.getBoolean("enable_info_survey", false));
    }

    private static Fragment section(MainActivity home) {
        // Settles first so pending fragment transactions from the last selection have run.
        EventRun.settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
    }
}
