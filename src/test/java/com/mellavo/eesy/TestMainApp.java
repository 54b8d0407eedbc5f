package com.mellavo.eesy;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric creates this in place of the manifest's MainApp (same package, "Test" prefix). Each
 * test starts with no FirebaseApp left from an earlier one, and the Facebook SDK's background
 * tasks (fetches from Facebook's servers) are kept instead of run, and every activity's resources
 * load system drawables inside Robolectric's sandbox (see TestData.sandboxResources).
 */
public class TestMainApp extends MainApp {

    public final List<Runnable> heldFacebookTasks = new ArrayList<>();

    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        FacebookSdk.setExecutor(heldFacebookTasks::add);
        super.onCreate();
        TestData.sandboxResources();
    }
}
