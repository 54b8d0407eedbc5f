/*
 * The application. On start it initialises Firebase, the Facebook SDK, Realm (the default
 * configuration holds the event data, a second configuration the signed-in user), the Remote
 * Config defaults and the content reference of the event stored in preferences. It keeps the
 * image caches, the local SQLite content manager, the rate-app state and the beacon monitoring
 * that screens share.
 */
package com.mellavo.eesy;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.belrifen.dev.entities.BitmapCache;
import com.belrifen.dev.entities.ImageCache;
import com.belrifen.dev.utilities.FormatUtility;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.service.BeaconManager;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.eesy.database.ContentManager;
import com.mellavo.eesy.estimote.EstimoteManager;
import com.mellavo.eesy.realm.RealmUtil;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.Constants;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MainApp extends Application {

    /**
     * Name of the file behind the user Realm, which keeps it apart from the default Realm that
     * holds the event data.
     */
    private static final String USER_REALM_FILENAME = "user.realm";
    // version 2 added User.fullName (see RealmUtil.UserRealmMigration)
    private static final long USER_REALM_SCHEMA_VERSION = 2;
    /**
     * Schema version of the default Realm; raising it makes Realm run ContentRealmMigration when
     * it opens an older file, as USER_REALM_SCHEMA_VERSION does for UserRealmMigration.
     */
    private static final long CONTENT_REALM_SCHEMA_VERSION = 1;

    /**
     * Key in the default shared preferences; a missing key reads as false, so a fresh install
     * counts as not having shown the prompt.
     */
    private static final String RATE_APP_SHOWN = "rate_app_shown";

    /**
     * Static so other code can reach it through getUserRealmConfiguration without the application
     * instance; it is null until onCreate builds it.
     */
    private static RealmConfiguration userRealmConfiguration;
    /**
     * Static root of the current event's content; it stays null while no usable event code is
     * stored, so callers must check it before use.
     */
    private static DatabaseReference contentDatabaseReference;

    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Created on the first openContentManager call and then reused for the life of the process.
     */
    private ContentManager contentManager;

    // one bitmap cache keyed by name and size type; byte caches per size
    private BitmapCache bitmapCache;
    /**
     * Byte cache for full-size images; imageCacheDownSized holds the downsized ones, picked by the
     * downSized flag of getCachedByte and addCachedByte.
     */
    private ImageCache imageCache;
    private ImageCache imageCacheDownSized;

    /**
     * Non-null exactly while beacon notifications are enabled; isBeaconNotificationsEnabled reads
     * this, and addBeaconRegion forwards regions to it only then.
     */
    private EstimoteManager estimoteManager;
    /**
     * Every region added so far, kept across enable and disable so a new manager can be given all
     * of them; no method here removes one.
     */
    private List<BeaconRegion> beaconRegions = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase is initialised before anything asks for a database reference, since
        // setContentDatabaseReference at the end of this method needs the default app.
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Realm.init must run before any RealmConfiguration.Builder is used.
        Realm.init(this);
        // The default configuration is what Realm.getDefaultInstance opens, so the event data
        // needs no configuration passed around.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(CONTENT_REALM_SCHEMA_VERSION)
                .modules(new RealmUtil.EventModule())
                .migration(new RealmUtil.ContentRealmMigration())
                .build());
        // The user Realm lives in its own file with its own schema version and module, so it is
        // opened with Realm.getInstance(getUserRealmConfiguration()).
        userRealmConfiguration = new RealmConfiguration.Builder()
                .name(USER_REALM_FILENAME)
                .schemaVersion(USER_REALM_SCHEMA_VERSION)
                .modules(new RealmUtil.UserModule())
                .migration(new RealmUtil.UserRealmMigration())
                .build();

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults from the XML resource answer every key until fetched values are activated.
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // The caches start empty in each new process.
        bitmapCache = new BitmapCache();
        imageCache = new ImageCache();
        imageCacheDownSized = new ImageCache();

        // The event joined before the process was ended stays the content root; none without one.
        String eventCode = PreferencesWrapper.getEventCode(this);
        DebugLog.w(this, "onCreate eventCode:" + eventCode + "***");
        // Cleared first so that a missing or rejected code leaves no content root.
        contentDatabaseReference = null;
        if (FormatUtility.isValidTrim(eventCode)) {
            // For example a stored code ABC123 gives the path FIREBASE_PROJECT_ROOT + "/ABC123".
            setContentDatabaseReference(Constants.FIREBASE_PROJECT_ROOT + "/" + eventCode);
        }
    }

    //************************************************************************************************************************************************//
    //******************************************************************* FIREBASE *******************************************************************//
    //************************************************************************************************************************************************//
    public static FirebaseDatabase getFirebaseDatabase() {
        // Returns the database of the default Firebase app, which onCreate initialises.
        return FirebaseDatabase.getInstance();
    }

    public static DatabaseReference getContentDatabaseReference() {
        return contentDatabaseReference;
    }

    /**
     * Points the content root to the given path of the database, e.g. "GANAPP/ABC123".
     */
    public static void setContentDatabaseReference(String path) {
        // Replaces the previous root; code still holding the old reference keeps reading the old
        // path.
        contentDatabaseReference = getFirebaseDatabase().getReference(path);
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return firebaseRemoteConfig;
    }

    //************************************************************************************************************************************************//
    //********************************************************************* REALM ********************************************************************//
    //************************************************************************************************************************************************//
    public static RealmConfiguration getUserRealmConfiguration() {
        // Null until onCreate has run.
        return userRealmConfiguration;
    }

    //************************************************************************************************************************************************//
    //******************************************************************** SQLITE ********************************************************************//
    //************************************************************************************************************************************************//

    /**
     * Returns the content manager with its database open, or null when it cannot be opened.
     */
    public ContentManager openContentManager() {
        if (contentManager == null) {
            contentManager = new ContentManager();
        }
        // The open call runs only when the database is not open yet; a failed open returns null,
        // so every caller must check the result, and since the manager is kept the next call tries
        // opening it again.
        if (!contentManager.isDatabaseOpen() && !contentManager.openSQliteManager(this)) {
            DebugLog.w(this, "openContentManager failed");
            return null;
        }
        return contentManager;
    }

    //************************************************************************************************************************************************//
    //******************************************************************** CACHES ********************************************************************//
    //************************************************************************************************************************************************//
    public Bitmap getCachedBitmap(boolean downSized, String filename) {
        // The flag maps to size type 1 for downsized and 0 for full size, so one filename can hold
        // two bitmaps.
        return bitmapCache.get(this, filename, downSized ? 1 : 0);
    }

    public void addCachedBitmap(boolean downSized, String filename, Bitmap bitmap) {
        bitmapCache.add(this, filename, downSized ? 1 : 0, bitmap);
    }

    public byte[] getCachedByte(boolean downSized, String filename) {
        // Reads from the byte cache that matches the flag, so a filename added with one flag is
        // not found with the other.
        return (downSized ? imageCacheDownSized : imageCache).get(this, filename);
    }

    public void addCachedByte(boolean downSized, String filename, byte[] imageData) {
        (downSized ? imageCacheDownSized : imageCache).add(this, filename, imageData);
    }

    //************************************************************************************************************************************************//
    //******************************************************************* RATE APP *******************************************************************//
    //************************************************************************************************************************************************//
    public boolean rateAppShown() {
        // False until doShowRateApp runs, and false again after resetRateAppShown.
        return PreferencesWrapper.getDefaultSharedPreferences(this).getBoolean(RATE_APP_SHOWN, false);
    }

    public void resetRateAppShown() {
        // apply writes to disk in the background, but rateAppShown reads the new value at once.
        PreferencesWrapper.getDefaultSharedPreferences(this).edit().putBoolean(RATE_APP_SHOWN, false).apply();
    }

    /**
     * Asks the user to rate the app in the store; marks the prompt as shown.
     */
    public void doShowRateApp(final Activity activity) {
        // A missing or finishing activity cannot host the popup, so nothing is shown and the flag
        // stays unset.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DebugLog.w(this, "doShowRateApp");
        // Marked before the popup shows, so it counts as shown even when the user dismisses it
        // without rating.
        PreferencesWrapper.getDefaultSharedPreferences(this).edit().putBoolean(RATE_APP_SHOWN, true).apply();

        // The app name fills the format argument of the message; only the positive button gets a
        // listener here.
        UIUtils.createTwoButtonPopup(activity, getString(R.string.rate_app_title),
                String.format(getString(R.string.rate_app_message), getString(R.string.app_name)),
                getString(R.string.rate_app_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market URI is handled by an installed store app; with none,
                            // ActivityNotFoundException is caught and a toast is shown instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, R.string.error_app_launch, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
    }

    //************************************************************************************************************************************************//
    //******************************************************************** BEACONS *******************************************************************//
    //************************************************************************************************************************************************//

    /**
     * Adds a region to monitor; a region already known by its identifier is not added again.
     * While notifications are enabled, the region is monitored at once.
     */
    public void addBeaconRegion(BeaconRegion beaconRegion) {
        // A null region is ignored.
        if (beaconRegion == null) {
            return;
        }
        for (BeaconRegion region : beaconRegions) {
            // Regions match only by a non-null identifier: with identifiers A and null stored,
            // adding A returns here, but a region whose identifier is null never matches and is
            // stored again each time.
            if (region.getIdentifier() != null && region.getIdentifier().equals(beaconRegion.getIdentifier())) {
                return;
            }
        }
        DebugLog.w(this, "addBeaconRegion identifier:" + beaconRegion.getIdentifier() + "***");
        // Stored even while notifications are off, so a later enableBeaconNotifications monitors
        // it.
        beaconRegions.add(beaconRegion);

        if (estimoteManager != null) {
            // While enabled, the new region goes to the running manager and monitoring is started
            // again to include it.
            estimoteManager.addBeaconRegion(beaconRegion);
            estimoteManager.startMonitoring();
        }
    }

    public boolean isBeaconNotificationsEnabled() {
        return estimoteManager != null;
    }

    /**
     * Starts monitoring the known regions; the listener hears every enter and exit.
     */
    public void enableBeaconNotifications(BeaconManager.BeaconMonitoringListener listener) {
        // Any running manager is stopped first, so two calls in a row never leave two managers
        // monitoring.
        disableBeaconNotifications();

        estimoteManager = new EstimoteManager(this, listener);
        // Every known region is given to the new manager, in the order they were added.
        for (BeaconRegion region : beaconRegions) {
            estimoteManager.addBeaconRegion(region);
        }
        // Monitoring starts with the first region when none is known yet.
        if (!beaconRegions.isEmpty()) {
            estimoteManager.startMonitoring();
        }
        DebugLog.w(this, "enableBeaconNotifications regions:" + beaconRegions.size() + "***");
    }

    public void disableBeaconNotifications() {
        if (estimoteManager != null) {
            // Monitoring stops and the manager is dropped, but beaconRegions keeps the regions for
            // the next enable.
            estimoteManager.stopMonitoring();
            estimoteManager = null;
        }
    }
}
