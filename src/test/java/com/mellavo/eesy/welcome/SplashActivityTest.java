/*
 * Checks where the launch screen sends the user. It goes to the code list when signed in with no
 * stored event, to the home screen once an event code is stored, and to the welcome screen when a
 * saved login status has no Firebase user behind it. launch() builds SplashActivity and returns
 * the class name of the activity it started.
 */
package com.mellavo.eesy.welcome;

import static org.junit.Assert.assertEquals;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.authentication.CodeListActivity;
import com.mellavo.eesy.authentication.WelcomeLoginActivity;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.util.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes by sign-in and stored event; MainApp restores the event's content reference. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static String launch() {
        return TestData.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void signedInGoesToCodeListThenToTheStoredEvent() {
        TestData.signIn("ann@example.com", "Ann", "Sample");
        // Signed in, but no event has been joined yet.
        assertEquals(CodeListActivity.class.getName(), launch());

        // the app starts again with an event joined before
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        PreferencesWrapper.setEventCode(app, TestData.EVENT_CODE);
        // Calling onCreate again makes MainApp read the stored code, as a fresh start would.
        app.onCreate();
        // The content reference is expected at GANAPP/ followed by the event code.
        assertEquals(FirebaseDatabase.getInstance().getReference("GANAPP/" + TestData.EVENT_CODE), MainApp.getContentDatabaseReference());
        TestData.signIn("ann@example.com", "Ann", "Sample");
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void loginStatusWithoutFirebaseUserGoesToWelcome() {
        TestData.signIn("ann@example.com", "Ann", "Sample");
        // Signing out of Firebase leaves only the login status that signIn saved; the launcher
        // still goes to welcome, so it checks the Firebase user as well.
        FirebaseAuth.getInstance().signOut();
        assertEquals(WelcomeLoginActivity.class.getName(), launch());
    }
}
