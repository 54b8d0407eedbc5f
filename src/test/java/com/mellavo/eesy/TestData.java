package com.mellavo.eesy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesylib.util.AuthUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/** Test data shared by the app's tests: the sample event and a signed-in user, written through the app's APIs. */
public final class TestData {

    /** The event of the sample tree (stubs/sample-database.json). */
    public static final String EVENT_CODE = "ABC123";
    public static final String PASSWORD = "secret1";

    private TestData() {}

    /**
     * Call before building activities that make their own Resources (FirebaseActivity's Res). Such
     * Resources load framework drawables named by class (a ProgressBar's) through the JVM's class
     * loader, which under Robolectric is outside its sandbox, so the inflation fails; this hands
     * them the sandbox's class loader, as a device's own class loader would be.
     */
    public static void sandboxResources() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                try {
                    Field classLoader = Resources.class.getDeclaredField("mClassLoader");
                    classLoader.setAccessible(true);
                    classLoader.set(activity.getResources(), Resources.class.getClassLoader());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /** Writes the sample tree's event to GANAPP/ABC123 through the Firebase API and returns its reference. */
    public static DatabaseReference writeSampleEvent() throws Exception {
        JSONObject tree = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sample-database.json")), StandardCharsets.UTF_8));
        DatabaseReference event = FirebaseDatabase.getInstance().getReference("GANAPP/" + EVENT_CODE);
        event.setValue(toValue(tree.getJSONObject("GANAPP").getJSONObject(EVENT_CODE)));
        idle();
        return event;
    }

    /**
     * Leaves a user as a finished e-mail sign-in does: the account signed in to Firebase Auth, its
     * users/attendee record, the user in the user Realm and the stored login status.
     */
    public static FirebaseUser signIn(String email, String firstName, String lastName) {
        FirebaseUser user = createAccount(email);
        Map<String, Object> record = new HashMap<>();
        record.put("firstName", firstName);
        record.put("lastName", lastName);
        record.put("email", email);
        record.put("userId", user.getUid());
        FirebaseDatabase.getInstance().getReference("users/attendee").child(user.getUid()).setValue(record);
        Realm realm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        User.updateUserLocal(RuntimeEnvironment.getApplication(), realm, firstName, lastName, email, null, null, null, user.getUid(), null);
        realm.close();
        AuthUtils.saveLoginStatus(RuntimeEnvironment.getApplication());
        idle();
        return user;
    }

    /** Creates an e-mail account with PASSWORD; it stays signed in. */
    public static FirebaseUser createAccount(String email) {
        FirebaseUser user = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD).getResult().getUser();
        idle();
        return user;
    }

    /** Runs what is posted to the main looper within a second (database and task listeners, the input checks after typing). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types the text into the view with the given id under root. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** One read of the value at the database path. */
    public static DataSnapshot read(String path) {
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        idle();
        return read[0];
    }

    /** The name of the activity the given one started last, or null. */
    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toValue(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json;
    }
}
