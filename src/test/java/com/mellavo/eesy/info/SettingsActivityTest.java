/*
 * Robolectric tests of the settings screen, reached through the profile tab's menu action.
 * openSettings() signs in, opens the main screen and clicks the settings item. It checks that the
 * started intent targets SettingsActivity, then builds that activity and idles. The tests then tap
 * preference rows or the delete button, confirm the latest dialog, and check the resulting
 * preferences, authentication state, user Realm and started activities. The push test feeds a
 * notification intent to NotifCommand to see whether the toggle blocks it.
 */
package com.mellavo.eesy.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.authentication.CodeListActivity;
import com.mellavo.eesy.authentication.WelcomeLoginActivity;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.notification.gcm.NotifCommand;
import com.mellavo.eesy.profile.ProfileTab;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesy.welcome.SplashActivity;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Settings, opened from the profile tab's menu: push toggle, exit the event, log out, delete the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    static {
        // Set in a static initializer so the property is in place when the class loads, before any
        // test builds the app's database.
        System.setProperty("firebase.database.seed", ProfileTab.SEED);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails early if the menu action starts anything other than SettingsActivity.
     */
    private SettingsActivity openSettings() {
        ProfileTab.signIn();
        MainActivity main = ProfileTab.open().get();
        shadowOf(main).clickMenuItem(R.id.action_setting);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        TestData.idle();
        return activity;
    }

    /** Taps the preference row with the given key. */
    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are Preferences, and every row whose key matches is clicked, not
            // just the first.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        TestData.idle();
    }

    /**
     * Assumes the latest dialog is an AlertDialog and presses its positive button, then idles so
     * the action runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
    }

    private static List<String> started(SettingsActivity settings) {
        List<String> names = new ArrayList<>();
        // Drains the started activities until nextStarted returns null, so a second call finds
        // none.
        for (String name = TestData.nextStarted(settings); name != null; name = TestData.nextStarted(settings)) {
            names.add(name);
        }
        return names;
    }

    @Test
    public void exitEventGoesBackToTheEventList() {
        SettingsActivity settings = openSettings();
        tap(settings, "pref_key_exit_event");
        confirm();

        assertEquals("", PreferencesWrapper.getEventCode(app));
        // Exactly one activity, the event list, is started.
        assertEquals(List.of(CodeListActivity.class.getName()), started(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logoutGoesBackToTheWelcomeScreen() {
        SettingsActivity settings = openSettings();
        tap(settings, "pref_key_logout");
        confirm();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(started(settings).contains(WelcomeLoginActivity.class.getName()));
        Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        // Logging out also empties the user Realm.
        assertEquals(0, userRealm.where(User.class).count());
        userRealm.close();
    }

    @Test
    public void deleteAccountRemovesItAndRestartsTheApp() {
        SettingsActivity settings = openSettings();
        // Account deletion is a button in the layout, not a preference row.
        settings.findViewById(R.id.delete_account).performClick();
        confirm();

        assertTrue(started(settings).contains(SplashActivity.class.getName()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing in with the old password fails because the account is gone.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", TestData.PASSWORD).isSuccessful());
    }

    @Test
    public void pushToggleTurnsEventNotificationsOffAndOn() {
        SettingsActivity settings = openSettings();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent push = new Intent().putExtra("gcm.notification.body", "Keynote starts in 10 minutes");

        // The first tap turns push off, so it starts enabled.
        tap(settings, "pref_key_pushnotif");
        assertFalse(PreferencesWrapper.isPushNotifEnabled(app));
        new NotifCommand().execute(app, push);
        // With push off, the command posts no notification.
        assertEquals(0, shadowOf(notifications).size());

        tap(settings, "pref_key_pushnotif");
        assertTrue(PreferencesWrapper.isPushNotifEnabled(app));
        new NotifCommand().execute(app, push);
        // With push on again, the same intent posts one notification.
        assertEquals(1, shadowOf(notifications).size());
    }
}
