/*
 * Checks the app's start with nobody signed in. The application is a MainApp whose remote config
 * reports enable_profile_mysched as true. SplashActivity, once set up, starts WelcomeLoginActivity
 * and finishes itself. The controller is closed by try-with-resources after the checks.
 */
package com.mellavo.eesy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mellavo.eesy.authentication.WelcomeLoginActivity;
import com.mellavo.eesy.welcome.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the manifest's application, then the launcher with nobody signed in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensWelcomeWhenNobodySignedIn() {
        // instanceof also holds for TestMainApp, the subclass Robolectric creates in MainApp's
        // place.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);
        assertTrue(((MainApp) RuntimeEnvironment.getApplication()).getFirebaseRemoteConfig().getBoolean("enable_profile_mysched"));

        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            // getNextStartedActivity takes the earliest start not yet read, so this is the first
            // activity the splash launched.
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(WelcomeLoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(controller.get().isFinishing());
        }
    }
}
