package com.mellavo.eesy.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesy.welcome.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support for the profile area: an attendee signed in who joined event ABC123 of the sample
 * tree (tests name it in -Dfirebase.database.seed through {@link #SEED}), and the app started at its
 * launcher up to the home screen's profile tab.
 */
public final class ProfileTab {
    public static final String SEED = "stubs/sample-database.json";

    private static final List<Runnable> HELD_TASKS = new ArrayList<>();

    private ProfileTab() {
    }

    /** Signs Ann in (users/attendee with company, job and phone) and stores event ABC123 as joined. */
    public static String signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // background tasks (image downloads, engagement counts to fixed outside addresses) are held, never run
        HELD_TASKS.clear();
        ShadowPausedAsyncTask.overrideExecutor(HELD_TASKS::add);
        String uid = TestData.signIn("ann@example.com", "Ann", "Lee").getUid();
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("users/attendee/" + uid);
        user.child("company").setValue("Acme");
        user.child("jobTitle").setValue("Engineer");
        user.child("contactNumber").setValue("09171234567");
        PreferencesWrapper.setEventCode(app, TestData.EVENT_CODE);
        MainApp.setContentDatabaseReference("GANAPP/" + TestData.EVENT_CODE);
        TestData.idle();
        return uid;
    }

    /** Starts the launcher, opens the home screen it leads to and selects its profile tab. */
    public static ActivityController<MainActivity> open() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        TestData.idle();
        ((BottomNavigationViewEx) main.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.main_profile);
        TestData.idle();
        return main;
    }

    /** The profile tab's fragment in the home screen. */
    public static ProfileFragment fragment(MainActivity main) {
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("main_profile");
    }

    /** The page of the profile tab of the given type (a tab of the pager, or the single view). */
    public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment page : fragment(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        return null;
    }

    /** The parameters of the held AsyncTasks of the given type (for a PostTask: url, body, ...). */
    public static List<String[]> heldTasks(Class<?> type) {
        List<String[]> found = new ArrayList<>();
        for (Runnable future : HELD_TASKS) {
            Object task = ReflectionHelpers.getField(future, "this$0");
            if (type.isInstance(task)) {
                found.add(ReflectionHelpers.getField(ReflectionHelpers.getField(task, "mWorker"), "mParams"));
            }
        }
        return found;
    }
}
