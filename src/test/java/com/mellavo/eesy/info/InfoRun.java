package com.mellavo.eesy.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.functions.FirebaseFunctions;
import com.mellavo.eesy.R;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;

import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs of the info and map tabs: the sample event joined by a signed-in speaker (EventRun), the
 * home screen's tabs, and the app's background tasks (HTTP requests, image downloads) held instead
 * of run; the address each held request would have asked for can be read. Any other request to
 * another host goes to EventRun's local web server, so nothing leaves this machine.
 */
public class InfoRun extends ExternalResource {

    public final EventRun.LocalWeb web = new EventRun.LocalWeb();
    public final List<Runnable> held = new ArrayList<>();
    public String uid;

    @Override
    public Statement apply(Statement base, Description description) {
        return web.apply(super.apply(base, description), description);
    }

    @Override
    protected void before() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        FirebaseFunctions.getCalls().clear();
    }

    /** Signs a speaker (ex01) in and joins the sample event. */
    public void join() throws Exception {
        uid = EventRun.join("ex01");
    }

    /** Opens the home screen (after join) and shows the given tab. */
    public static MainActivity home(int tab) {
        MainActivity home = EventRun.openHome().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(tab);
        EventRun.settle();
        return home;
    }

    /** The info menu's entries as its rows show them. */
    public static List<String> titles(MainActivity home) {
        ListView list = home.findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return titles;
    }

    /** Taps the info entry with that title and returns what it started (null if nothing). */
    public static Intent tap(MainActivity home, String title) {
        ListView list = home.findViewById(R.id.listView);
        int position = titles(home).indexOf(title);
        list.performItemClick(null, position, position);
        return shadowOf(home).peekNextStartedActivity();
    }

    /** Taps the info entry and opens the screen it started. */
    public static <T extends Activity> T open(MainActivity home, String title, Class<T> expected) {
        tap(home, title);
        return EventRun.follow(home, expected).get();
    }

    /** The first argument (the address) of each held task, oldest first. */
    public List<String> requests() throws Exception {
        List<String> urls = new ArrayList<>();
        for (Runnable runnable : held) {
            // the held runnable is the task's FutureTask, an inner class of AsyncTask
            Field outer = runnable.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            Field worker = AsyncTask.class.getDeclaredField("mWorker");
            worker.setAccessible(true);
            Object callable = worker.get(outer.get(runnable));
            Class<?> type = callable.getClass();
            while (!hasField(type, "mParams")) type = type.getSuperclass();
            Field params = type.getDeclaredField("mParams");
            params.setAccessible(true);
            urls.add(String.valueOf(((Object[]) params.get(callable))[0]));
        }
        return urls;
    }

    private static boolean hasField(Class<?> type, String name) {
        for (Field field : type.getDeclaredFields()) {
            if (field.getName().equals(name)) return true;
        }
        return false;
    }
}
