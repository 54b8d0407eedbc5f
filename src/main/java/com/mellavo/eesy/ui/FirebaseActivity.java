/*
 * Base activity that opens the Realm databases and Firebase handles shared by screens and their
 * fragments, and delivers event properties to subclasses. When a subclass opts in through
 * listenToEvent, onStart first delivers the properties cached in preferences. If the device is
 * online, it then listens to a last-update record and, depending on its timestamp, either reuses
 * the cache or queries the event node, caches the result and delivers it again. Every delivery
 * goes through sendEventOutput, which manages the rate-app prompt before calling eventOutput.
 * Listeners are removed in onStop and the Realms are closed in onDestroy.
 */
package com.mellavo.eesy.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.LastUpdate;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.resources.Res;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.LocaleManager;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import io.realm.Realm;

import org.json.JSONException;

public abstract class FirebaseActivity extends BaseActivity {

    /**
     * Latest event delivered, from either the cache or the database; null until the first
     * delivery.
     */
    public Event event;
    protected DatabaseReference contentDatabaseReference;
    protected FirebaseDatabase firebaseDatabase;
    protected FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Both Realms are opened in onCreate and closed in onDestroy; fragments borrow them through
     * the getters and do not own them.
     */
    protected Realm defaultRealm;
    protected Realm userRealm;

    private DatabaseReference lastUpdateDatabaseReference;
    private DatabaseReference eventDatabaseReference;
    private Res resources;

    /**
     * Set when the last-update record exists; tells eventValueListener to detach after its first
     * result instead of staying attached.
     */
    private boolean lastUpdateDetected = false;

    private ValueEventListener luEventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            DebugLog.w(FirebaseActivity.this, "onDataChange lastUpdate Properties:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");
            try {

                // Reset on every callback, so a record that disappears turns the one-shot
                // behaviour off again.
                lastUpdateDetected = false;
                if (dataSnapshot.exists()) {
                    lastUpdateDetected = true;
                    LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);

                    // A true result from the timestamp comparison means the cached properties are
                    // treated as out of date, so the event is read again from the database.
                    if (PreferencesWrapper.compareLastUpdateProperties(FirebaseActivity.this, lastUpdate.updateTimestamp)) {
                        fetchProperties();
                    } else {
                        // check if data is available; otherwise fetch again
                        String encodedProperties = PreferencesWrapper.getContentProperties(FirebaseActivity.this);
                        if (JSONObjectWrapper.isValid(encodedProperties)) {
                            JSONObjectWrapper propertiesJSON = new JSONObjectWrapper(encodedProperties);
                            event = new Event(propertiesJSON);
                            sendEventOutput(event);
                        } else {
                            // The cached value is missing or invalid, so the database is queried
                            // even though the timestamp check did not ask for it.
                            fetchProperties();
                        }
                    }
                } else {
                    // With no last-update record, the event is queried directly;
                    // lastUpdateDetected stays false, so that listener keeps receiving live
                    // changes.
                    fetchProperties();
                }

            } catch (JSONException e) {
                PrintException.print(FirebaseActivity.this, e);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }

    };

    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(FirebaseActivity.this, "onDataChange event:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");

            if (dataSnapshot.exists()) {
                event = dataSnapshot.getValue(Event.class);
                JSONObjectWrapper propertiesJSON = event.getJSONObject();
                // Stored encoded, so the next onStart or a matching timestamp can deliver it
                // without a network read.
                PreferencesWrapper.setContentProperties(FirebaseActivity.this, propertiesJSON.toString());

                sendEventOutput(event);
            }

            // When a last-update record drives refreshes, one read is enough, so the listener is
            // removed after its first result or cancellation.
            if (lastUpdateDetected && eventDatabaseReference != null) {
                eventDatabaseReference.removeEventListener(eventValueListener);
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(FirebaseActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");

            if (lastUpdateDetected && eventDatabaseReference != null) {
                eventDatabaseReference.removeEventListener(eventValueListener);
            }
        }
    };

    private void fetchProperties() {
        DebugLog.w(this, "fetchProperties");
        // The reference is kept so onStop and the callbacks can remove the listener.
        eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
    }

    private void sendEventOutput(Event event) {
        MainApp mainApp = (MainApp) getApplication();
        DebugLog.w(this, "sendEventOutput rateAppShown:" + mainApp.rateAppShown() + "|event:" + (event != null ? event.getJSONObject() : "NULL") + "***");

        if (event != null) {

            // The rate prompt shows at most once while willRateEESY stays true; a false value
            // resets the shown flag so the prompt can appear again once the flag returns to true.
            if (event.willRateEESY) {
                if (!mainApp.rateAppShown()) {
                    mainApp.doShowRateApp(FirebaseActivity.this);
                }
            }

            if (!event.willRateEESY) {
                mainApp.resetRateAppShown();
            }
        }

        // Subclasses receive the event before its banner image is cached.
        eventOutput(event);
        // load cache
        AppUtils.applyImageCache(this, event.bannerUrl, null, null);
    }

    /**
     * Return true to receive event properties through eventOutput; false skips the cache read, the
     * listeners and delivery.
     */
    protected abstract boolean listenToEvent();

    protected abstract void eventOutput(Event event);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status and navigation bar colours can only be set from API 21 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.secondaryColor));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.secondaryColor));
        }

        setToolbarColor(getResources().getColor(R.color.primaryColor));

        defaultRealm = Realm.getDefaultInstance();
        // Separate Realm holding the signed-in user, opened with the application's user
        // configuration.
        userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        contentDatabaseReference = MainApp.getContentDatabaseReference();
        firebaseDatabase = MainApp.getFirebaseDatabase();
        firebaseRemoteConfig = ((MainApp) getApplicationContext()).getFirebaseRemoteConfig();
        authUtils.setupGoogleClient(this, getString(R.string.default_web_client_id));

        User user = userRealm.where(User.class).findFirst();
        // The auth listener is added only when the auth helper reports a login and a user record
        // is stored; any later state change then signs the user out.
        if (AuthUtils.isLoggedIn(this) && user != null) {
            authUtils.addAuthStateListener(new AuthUtils.OnStateChangedCallback() {
                @Override
                public void onUserStateChanged() {
                    disableUserAuth();
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored locale so resources load in the chosen language.
        super.attachBaseContext(LocaleManager.updateResources(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cached properties are delivered synchronously first, so the screen has data even when
        // offline.
        if (listenToEvent()) {
            try {
                String encodedProperties = PreferencesWrapper.getContentProperties(this);
                if (JSONObjectWrapper.isValid(encodedProperties)) {
                    JSONObjectWrapper propertiesJSON = new JSONObjectWrapper(encodedProperties);
                    event = new Event(propertiesJSON);
                    sendEventOutput(event);
                }
            } catch (JSONException e) {
                PrintException.print(this, e);
            }

            // Attach listener
            if (HardwareUtility.isInternetAvailable(this)) {
                lastUpdateDatabaseReference = LastUpdate.query(contentDatabaseReference, luEventValueListener, "properties");
            }
        }

    }

    @Override
    public void onStop() {
        // Both listeners are removed here so no callback reaches a stopped activity; onStart
        // attaches them again.
        if (lastUpdateDatabaseReference != null) lastUpdateDatabaseReference.removeEventListener(luEventValueListener);
        if (eventDatabaseReference != null) eventDatabaseReference.removeEventListener(eventValueListener);

        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reopens the default Realm if it was closed while the activity stayed alive.
        if (defaultRealm == null || defaultRealm.isClosed()) {
            defaultRealm = Realm.getDefaultInstance();
        }
    }

    @Override
    protected void onDestroy() {
        authUtils.removeListener();

        // The isClosed checks prevent closing a Realm twice; change listeners are removed before
        // each close.
        if (!defaultRealm.isClosed()) {
            defaultRealm.removeAllChangeListeners();
            defaultRealm.close();
        }

        if (!userRealm.isClosed()) {
            userRealm.removeAllChangeListeners();
            userRealm.close();
        }

        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        // Wraps the platform resources once, lazily; every later call returns the same Res
        // wrapper.
        if (resources == null)
            resources = new Res(this, super.getResources());

        return resources;
    }

    private void disableUserAuth() {
        // Called after an auth state change; post-logout handling and clearing of cached event
        // data run only once sign-out reports completion.
        Toast.makeText(this, getString(R.string.error_authentication), Toast.LENGTH_SHORT)
                .show();
        authUtils.doFirebaseSignOut(this, new AuthUtils.OnSignOutListener() {
            @Override
            public void onPostLogout() {
                AppUtils.doPostLogout(FirebaseActivity.this);
                PreferencesWrapper.clearAllEventData(FirebaseActivity.this);
            }
        });
    }

    public Realm getDefaultRealm() {
        return defaultRealm;
    }

    public Realm getUserRealm() {
        return userRealm;
    }

    public AuthUtils getAuthUtils() {
        return authUtils;
    }

    @Override
    public Toolbar setupActionBar(boolean applyBackHome, String title) {
        // The inherited two-argument form always applies the primary toolbar colour.
        return setupActionBar(applyBackHome, title, true);
    }

    public Toolbar setupActionBar(boolean applyBackHome, String title, boolean useStartColor) {
        Toolbar toolbar = super.setupActionBar(applyBackHome, title);
        if (toolbar != null && useStartColor) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.primaryColor));
        }

        return toolbar;
    }

}
