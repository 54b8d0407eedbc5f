package com.mellavo.eesy.welcome;

import static com.mellavo.eesy.home.EventRun.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rate-app prompt shows once while the event's willRateEESY is true. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    @Rule
    public EventRun.LocalWeb web = new EventRun.LocalWeb();

    private static long update = 1740823200000L;

    /** The event's properties change (with a newer lastupdate), then the app is started from the launcher; the prompt shown, or null. */
    private static String startWith(boolean willRateEESY) {
        content().child("properties/willRateEESY").setValue(willRateEESY);
        content().child("lastupdate/properties/updateTimestamp").setValue(++update);
        ShadowAlertDialog.reset();
        ActivityController<MainActivity> home = EventRun.openHome();
        String prompt = ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
        home.pause().stop().destroy();
        return prompt;
    }

    @Test
    public void promptShowsOnceWhileTheEventAsksForIt() throws Exception {
        EventRun.join("");
        String title = RuntimeEnvironment.getApplication().getString(R.string.rate_app_title);

        assertEquals(title, startWith(true));
        assertNull(startWith(true));
        // the event stops asking, then asks again
        assertNull(startWith(false));
        assertEquals(title, startWith(true));
    }
}
