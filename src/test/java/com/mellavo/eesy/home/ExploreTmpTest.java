package com.mellavo.eesy.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesy.welcome.SplashActivity;
import com.mellavo.eesylib.util.AuthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExploreTmpTest {
    static { System.setProperty("firebase.database.seed", "stubs/sample-database.json"); }

    @Test
    public void explore() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> u = new HashMap<>();
        u.put("firstName", "Ann"); u.put("lastName", "Lee"); u.put("fullName", "Ann Lee"); u.put("email", "ann@example.com");
        u.put("speakerId", "ex01;organizer"); u.put("userId", uid);
        FirebaseDatabase.getInstance().getReference("users/attendee/" + uid).setValue(u);
        AuthUtils.saveLoginStatus(app);
        PreferencesWrapper.setEventCode(app, "ABC123");
        MainApp.setContentDatabaseReference("GANAPP/ABC123");
        ActivityController<SplashActivity> s = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(s.get()).getNextStartedActivity();
        System.out.println("NEXT " + next);
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class, next).setup();
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); }
        StringBuilder sb = new StringBuilder();
        dump(m.get().getWindow().getDecorView(), sb, 0);
        System.out.println("SCREEN\n" + sb);
        System.out.println("PRIMARY " + Integer.toHexString(m.get().getResources().getColor(com.mellavo.eesy.R.color.primaryColor)));
        System.out.println("PREFS " + android.preference.PreferenceManager.getDefaultSharedPreferences(app).getAll());
        System.out.println("IID " + app.getSharedPreferences("com.google.android.gms.appid", 0).getAll());
    }

    static void dump(View v, StringBuilder sb, int d) {
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append("  ".repeat(d)).append(v.getClass().getSimpleName());
        try { sb.append(" ").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) {}
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        sb.append("\n");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, d + 1);
    }
}
