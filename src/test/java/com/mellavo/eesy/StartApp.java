/*
 * Starts the app under Robolectric as a device launch would. It prints the events the database
 * holds under GANAPP, walks the launcher's chain of routing activities and prints the screen it
 * ends on. The database read delivers its result through a listener, and the main-looper idle
 * after it lets that callback run before the first screen is built. collectTexts then gathers the
 * visible texts of the last screen, using hints for empty input fields.
 */
package com.mellavo.eesy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (kept out of the test run by its name): under Robolectric, starts the
 * manifest's launcher activity in the application (MainApp) on the stand-in database loaded from
 * the file named by -Dfirebase.database.seed, follows the screens it opens and prints the one it
 * reaches: activity, title and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The printed class name shows which application Robolectric made, such as TestMainApp in
        // place of MainApp.
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry; if there is none it is null and the
        // loop below does not run.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application: " + app.getClass().getName()
                + " | database seed: " + System.getProperty("firebase.database.seed"));
        // A single read of GANAPP: each child is printed with its key and its properties/name
        // value, which is null for a child without that path.
        MainApp.getFirebaseDatabase().getReference("GANAPP").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot events) {
                for (DataSnapshot event : events.getChildren()) {
                    System.out.println("event in the database: " + event.getKey() + " " + event.child("properties/name").getValue());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.out.println("database: " + error.getMessage());
            }
        });
        // Running what is posted to the main looper lets the read's callback print before any
        // activity starts.
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = null;
        // the launcher routes on: follow each screen that starts another one and finishes
        for (int screen = 0; intent != null && screen < 5; screen++) {
            // Only the component's class name is used to pick the activity; the intent itself is
            // passed along so its extras reach the new screen.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started: " + type.getName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // An activity that stays open ends the walk. One that is finishing hands over the next
            // intent it started, and a null there ends the loop as well.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("title: " + activity.getTitle());
        System.out.println("texts: " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view is skipped together with all its children, so texts inside a GONE or
        // INVISIBLE container are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText reports its hint instead. Buttons, being TextViews, add their
            // labels too.
            if ((text == null || text.length() == 0) && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // Children are visited depth first in index order, so texts come out in the order of the
        // view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
