/*
 * Hosts the main screen: a bottom navigation bar swaps schedule, profile, map and information
 * fragments in one container, and its camera item launches a separate camera activity. When the
 * network is available, creation waits for a one-time colors read before building the UI;
 * otherwise the UI is built at once. Realtime Database listeners are tied to the lifecycle: the
 * camera-filter listener lives from onStart to onStop, and the user listener from onResume to
 * onPause. Each user update starts a one-time last-update read for features. That read either
 * reapplies the cached features JSON or fetches fresh features, writing each feature's billing,
 * status and label into preferences.
 */
package com.mellavo.eesy.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.ScheduleFragment;
import com.mellavo.eesy.data.model.CamFilter;
import com.mellavo.eesy.data.model.Colors;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Feature;
import com.mellavo.eesy.data.model.LastUpdate;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.feedback.PollFragment;
import com.mellavo.eesy.info.InformationFragment;
import com.mellavo.eesy.map.VenueMapFragment;
import com.mellavo.eesy.photo.PBCameraActivity;
import com.mellavo.eesy.profile.ProfileFragment;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own navigation listener. selectedFragment and currentMenuId together record what the
 * container shows and which item was last picked. The last two picked ids are also mirrored into
 * preferences so onResume can switch away from the camera item after the camera activity returns.
 */
public class MainActivity extends FirebaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private BottomNavigationViewEx bottomNavigationView;
    /**
     * Fragment last put in the container, or null before buildUI runs; onResume and eventOutput
     * branch on its type.
     */
    private Fragment selectedFragment = null;
    /**
     * Id of the last selected navigation item. buildUI sets it to the schedule item, and every
     * selection updates it, including the camera item.
     */
    private int currentMenuId;

    /**
     * The references returned by the query helpers are kept so the matching listener can be
     * detached later; each stays null until its query has been issued.
     */
    private DatabaseReference colorsDatabaseReference;
    private DatabaseReference camFilterDatabaseReference;
    private DatabaseReference featuresDatabaseReference;
    private DatabaseReference luFeaturesDatabaseReference;
    private DatabaseReference userDatabaseReference;

    /**
     * Stays attached between onStart and onStop, so it runs on every change of the camF0 entry.
     * For a parsed filter, it runs the port and thumb URLs through the image cache separately.
     * Each URL is stored in preferences only once the cache reports it as used.
     */
    private ValueEventListener camFilterValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(MainActivity.this, "onDataChange cameraFilter dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");
            if (dataSnapshot.exists()) {
                final CamFilter camF = CamFilter.parse(dataSnapshot);
                if (camF != null) {
                    String urlPortSnapshot = camF.port;
                    String urlThumbSnapshot = camF.thumb;

                    AppUtils.applyImageCache(MainActivity.this, urlPortSnapshot, null, new AppUtils.ApplyImageListener() {
                        @Override
                        public void onImageCacheFileSaved(Context context, String imageUrl, boolean isSaved) {
                            //NOP
                        }
                        @Override
                        public void onImageCacheApplied(Context context, String imageUrl, boolean isUsed) {
                            // Reached only when the cache step reports the image as used;
                            // otherwise the previously stored port URL stays in preferences.
                            if (isUsed) {
                                //camF0
                                PreferencesWrapper.setPortUrlF0(context, imageUrl);
                            }
                        }
                    });

                    AppUtils.applyImageCache(MainActivity.this, urlThumbSnapshot, null, new AppUtils.ApplyImageListener() {
                        @Override
                        public void onImageCacheFileSaved(Context context, String imageUrl, boolean isSaved) {
                            //NOP
                        }
                        @Override
                        public void onImageCacheApplied(Context context, String imageUrl, boolean isUsed) {
                            // Same rule as for the port URL, applied to the thumbnail preference.
                            if (isUsed) {
                                //camF0
                                PreferencesWrapper.setThumbUrlF0(context, imageUrl);
                            }
                        }
                    });
                }
            }
        }
        @Override
        public void onCancelled(DatabaseError error) {
            //NOP
        }
    };

    /**
     * One-shot listener: whatever the outcome, it detaches itself, so it reacts to a single read
     * of the features last-update entry, issued from userValueListener.
     */
    private ValueEventListener luFeaturesValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(MainActivity.this, "onDataChange lastUpdate Feature:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");
            try {
                // Starts true so that a missing last-update entry leads straight to a fresh fetch.
                boolean fetchContent = true;
                if (dataSnapshot.exists()) {
                    final LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);
                    // The comparison result becomes fetchContent directly: false means the cached
                    // copy is applied below, true leads to fetchFeatures.
                    fetchContent = PreferencesWrapper.compareLastUpdateFeatures(MainActivity.this, lastUpdate.updateTimestamp);
                    if (!fetchContent) {
                        String savedFeatures = PreferencesWrapper.getContentInfoFeatures(MainActivity.this);
                        if (JSONObjectWrapper.isValid(savedFeatures)) {
                            JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(savedFeatures);
                            if (!saveInfoFeatures(jsonObjectWrapper)) {
                                fetchContent = true;
                            }
                        }
                        else {
                            // Nothing usable is cached, for example when the preference was never
                            // written, so the features are read from the database instead.
                            fetchContent = true;
                        }
                    }
                }
                if (fetchContent) {
                    fetchFeatures();
                }
            }
            catch (JSONException jsonException) {
                // A JSONException from the cached string ends the work here without a fetch; the
                // listener is still removed below.
                PrintException.print(MainActivity.this, jsonException);
            }
            // Detaching after the first callback keeps later changes of the entry from running
            // this logic again.
            if (luFeaturesDatabaseReference != null) {
                luFeaturesDatabaseReference.removeEventListener(luFeaturesValueListener);
            }
        }
        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(MainActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
            if (luFeaturesDatabaseReference != null) {
                luFeaturesDatabaseReference.removeEventListener(luFeaturesValueListener);
            }
        }
    };

    /**
     * One-shot listener for the features node, attached by fetchFeatures; like the last-update
     * listener, it removes itself on both data and cancellation.
     */
    private ValueEventListener featuresValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(MainActivity.this, "onDataChange features dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");
            try {
                if (dataSnapshot.exists()) {
                    // The snapshot is converted to JSON so that the same saveInfoFeatures path
                    // serves both fresh data and the cached string.
                    JSONObject jsonObject = EESYJsonParser.toJsonObject(dataSnapshot);
                    JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(jsonObject);
                    boolean validInfo = saveInfoFeatures(jsonObjectWrapper);
                    // saveInfoFeatures returns true for any non-null wrapper, so the JSON is
                    // cached whenever the conversion succeeded. The next luFeaturesValueListener
                    // pass can then reuse it when the timestamp comparison says no fetch is
                    // needed.
                    if (validInfo) {
                        PreferencesWrapper.setContentInfoFeatures(MainActivity.this, jsonObjectWrapper.toString());
                    }
                }
            }
            catch (JSONException exception) {
                PrintException.print(MainActivity.this, exception);
            }
            if (featuresDatabaseReference != null) {
                featuresDatabaseReference.removeEventListener(featuresValueListener);
            }
        }
        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(MainActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
            if (featuresDatabaseReference != null) {
                featuresDatabaseReference.removeEventListener(featuresValueListener);
            }
        }
    };

    /**
     * Issues the features query and keeps the reference so featuresValueListener can detach
     * itself; the result arrives later through that listener.
     */
    private void fetchFeatures() {
        featuresDatabaseReference = Feature.queryInfoSettings(contentDatabaseReference, featuresValueListener);
    }

    /**
     * Writes each known feature block into preferences and returns whether a wrapper was given at
     * all. Thirteen keys are checked in turn. A present key stores its billing, status and label
     * under fixed preference names. An absent key only sets its status to false and leaves the
     * earlier billing and label as stored. Example: {"expert":{...}} writes the three expert
     * values, disables the other twelve features, and returns true.
     */
    private boolean saveInfoFeatures(final JSONObjectWrapper jsonObjectWrapper) {
        DebugLog.w(MainActivity.this, "saveInfoFeatures jsonObjectWrapper:" + (jsonObjectWrapper != null ? jsonObjectWrapper.toString() : "NULL") + "***");
        Feature feature;
        // Null input disables every feature through the else branches and makes the method return
        // false.
        boolean validInfo = (jsonObjectWrapper != null);
        if (validInfo && jsonObjectWrapper.has("expert")) {
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("expert", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_experts", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_experts", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_experts_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_experts", false);
        }
        if (validInfo && jsonObjectWrapper.has("partner")) {
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("partner", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_partners", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_partners", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_partners_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_partners", false);
        }
        if (validInfo && jsonObjectWrapper.has("exhibitor")) {
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("exhibitor", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_exhibitors", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_exhibitors", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_exhibitors_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_exhibitors", false);
        }
        if (validInfo && jsonObjectWrapper.has("awardees")) { //Awardees...
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("awardees", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_awardees", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_awardees", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_awardess_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_awardees", false);
        }
        if (validInfo && jsonObjectWrapper.has("aboutEvent")) { //About event...
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("aboutEvent", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_about_event", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_event", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_about_event_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_event", false);
        }
        if (validInfo && jsonObjectWrapper.has("aboutGanapp")) { //About the app...
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("aboutGanapp", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_about_ganapp", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_ganapp", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_about_ganapp_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_ganapp", false);
        }
        if (validInfo && jsonObjectWrapper.has("aboutMellavo")) { //About the company...
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("aboutMellavo", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_about_mellavo", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_mellavo", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_about_mellavo_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_mellavo", false);
        }
        if (validInfo && jsonObjectWrapper.has("eventFeedback")) { //Event feedback...
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("eventFeedback", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_event_feedback", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_event_feedback", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_event_feedback_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_event_feedback", false);
        }
        if (validInfo && jsonObjectWrapper.has("privacyPolicy")) { //Privacy policy...
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("privacyPolicy", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_privacy_policy", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_privacy_policy", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_privacy_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_privacy_policy", false);
        }
        if (validInfo && jsonObjectWrapper.has("termsOfUse")) { //Terms of use...
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("termsOfUse", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_terms_of_use", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_terms_of_use", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_terms_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_terms_of_use", false);
        }
        if (validInfo && jsonObjectWrapper.has("survey")) { //Survey...
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("survey", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_survey", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_survey", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_survey_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_survey", false);
        }
        // The first locally stored user decides the question feature, which is enabled only for
        // organizers. Other users get it disabled even when the key is present.
        final User user = userRealm.where(User.class).findFirst();
        if (validInfo && jsonObjectWrapper.has("question") && user.isOrganizer()) { //Questions...
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("question", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_questions", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_questions", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_questions_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_questions", false);
        }
        if (validInfo && jsonObjectWrapper.has("engagement")) { //engagement...
            JSONObjectWrapper featureJson = jsonObjectWrapper.get("engagement", new JSONObjectWrapper());
            feature = Feature.parseFeature(this, featureJson);
            PreferencesWrapper.setInfoBilling(this, "info_billing_engagement", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_engagement", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_engagement_title", feature.title);
        }
        else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_engagement", false);
        }
        // The result reflects only the null check, not which keys were found or what values they
        // held.
        return validInfo;
    }

    /**
     * Receives an event from the base class and stores its frame count. If the schedule tab
     * currently shows a poll page, that page's onStart is called directly so it runs its start
     * logic again. A non-blank notification topic is then subscribed to through Firebase Cloud
     * Messaging.
     */
    @Override
    public void eventOutput(Event event) {
        DebugLog.w(MainActivity.this, "eventOutput event:" + (event != null ? event.getJSONObject() : "NULL") + "***");
        if (event != null) {
            PreferencesWrapper.setFramesCount(MainActivity.this, event.framesCount);
            //Poll fragment...
            if (selectedFragment != null && (selectedFragment instanceof ScheduleFragment)) {
                if (((ScheduleFragment) selectedFragment).dayFragment != null
                        && (((ScheduleFragment) selectedFragment).dayFragment instanceof PollFragment)) {
                    ((ScheduleFragment) selectedFragment).dayFragment.onStart();
                }
            }
            
            //Fcm Notif...
            if (FormatUtility.isValidTrim(event.notifTopic)) {
                // The four listeners attached below only log the outcome; no state here depends on
                // whether the subscription succeeds.
                Task<Void> subscribeTask = FirebaseMessaging.getInstance().subscribeToTopic(event.notifTopic);
                subscribeTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String message = "subscribeToTopic onComplete";
                        DebugLog.w(MainActivity.this, message);
                    }
                });
                subscribeTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        String message = "subscribeToTopic onSuccess";
                        DebugLog.w(MainActivity.this, message);
                    }
                });
                subscribeTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        String message = "subscribeToTopic onFailure";
                        DebugLog.w(MainActivity.this, message);
                    }
                });
                subscribeTask.addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        String message = "subscribeToTopic onCanceled";
                        DebugLog.w(MainActivity.this, message);
                    }
                });
                // Logged right after the request is issued, usually before any of the listeners
                // above have run.
                DebugLog.w(MainActivity.this, "subscribeToTopic notifTopic:" + event.notifTopic + "***");
            }
        }
    }

    /**
     * When the network is available, the UI is built only after the colors read answers, either
     * with data or with cancellation, so any updated colors are set before the layout is inflated.
     * When offline, the UI is built straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean doCreate = true;
        if (HardwareUtility.isInternetAvailable(this)) {
            colorsDatabaseReference = Colors.query(contentDatabaseReference, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DebugLog.w(MainActivity.this, "onDataChange colors dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
                    if (dataSnapshot.exists()) {
                        Colors colorsInstance = dataSnapshot.getValue(Colors.class);
                        DebugLog.w(MainActivity.this, "onDataChange colorsInstance" + " primaryColor:" + (colorsInstance != null && colorsInstance.primaryColor != null ? colorsInstance.primaryColor : "NULL")
                                + "|secondaryColor:" + (colorsInstance != null && colorsInstance.secondaryColor != null ? colorsInstance.secondaryColor : "NULL")
                                + "|onGoingColor:" + (colorsInstance != null && colorsInstance.onGoingColor != null ? colorsInstance.onGoingColor : "NULL")
                                + "|headerTitleColor:" + (colorsInstance != null && colorsInstance.headerTitleColor != null ? colorsInstance.headerTitleColor : "NULL")
                                + "|headerLabelColor:" + (colorsInstance != null && colorsInstance.headerLabelColor != null ? colorsInstance.headerLabelColor : "NULL") + "***");

                        // Window and toolbar colors are changed only when setColors reports a
                        // change; the values applied come from the color resources.
                        boolean isUpdated = PreferencesWrapper.setColors(MainActivity.this, colorsInstance);
                        if (isUpdated) {
                            // setStatusBarColor and setNavigationBarColor exist only from API 21
                            // (Lollipop).
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor(getResources().getColor(R.color.secondaryColor));
                                getWindow().setNavigationBarColor(getResources().getColor(R.color.secondaryColor));
                            }
                            setToolbarColor(getResources().getColor(R.color.primaryColor));
                        }
                    }

                    if (colorsDatabaseReference != null) {
                        // Inside the anonymous listener, this is the listener itself, so the
                        // colors query acts as a one-time read.
                        colorsDatabaseReference.removeEventListener(this);
                    }
                    // buildUI runs from this callback, which may come after onStart and onResume;
                    // that is why onResume checks bottomNavigationView for null.
                    buildUI();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    buildUI();
                }
            });
            // Skips the direct buildUI call below, since one of the callbacks above will make it.
            doCreate = false;
        }
        if (doCreate) {
            buildUI();
        }
    }

    /**
     * Inflates the layout, configures the navigation bar and shows the schedule tab. Each call
     * inflates the layout anew and commits a fresh ScheduleFragment into the container.
     */
    private void buildUI() {
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setContentView(R.layout.main);
        setupActionBar(true, getString(R.string.navigation_schedule));

        bottomNavigationView = (BottomNavigationViewEx) findViewById(R.id.navigation);
        bottomNavigationView.enableAnimation(true);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        // Android picks the first state set that matches, and the empty set matches anything, so
        // it must stay last. Selected or checked items get primaryColor; all others get
        // navigation_default.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.primaryColor),
                getResources().getColor(R.color.primaryColor),
                getResources().getColor(R.color.navigation_default)
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        bottomNavigationView.setItemTextColor(colorStateList);
        bottomNavigationView.setItemIconTintList(colorStateList);

        // Matches the schedule fragment committed below. A later selection callback for the
        // schedule item is therefore treated as a reselection and keeps this fragment instead of
        // replacing it.
        currentMenuId = R.id.main_sched;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new ScheduleFragment();
        selectedFragment = fragment;
        fragmentTransaction.replace(R.id.navigation_container, fragment);
        fragmentTransaction.commit();
        //Select the first (schedule) tab
        bottomNavigationView.setCurrentItem(0);
    }

    @Override
    public boolean listenToEvent() {
        return true;
    }

    /**
     * Attaches camFilterValueListener on every start. onStop detaches it, so the two calls stay
     * balanced across stop and restart.
     */
    @Override
    public void onStart() {
        super.onStart();

        camFilterDatabaseReference = CamFilter.queryByKey(contentDatabaseReference, "camF0", camFilterValueListener);
    }

    /**
     * Attached in onResume and detached in onPause, so it runs on the initial read and on every
     * change while the activity is resumed. The local user is updated from the snapshot, or from
     * the signed-in account when the node is empty. It then issues the features last-update read,
     * so features are rechecked after every user update.
     */
    private ValueEventListener userValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            //The method gets called when the data is first initialized and when it changes.
            DebugLog.w(MainActivity.this, "onDataChange user dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            if (dataSnapshot.exists()) {
                //A DataSnapshot instance contains data from a Firebase Database location.
                AppUtils.updateProfile(MainActivity.this, userRealm, dataSnapshot);
            }
            else {
                FirebaseUser firebaseUser = authUtils.getCurrentUser();
                // With no stored profile, the local user is written from the account's display
                // name, email and uid, with the other fields passed as null.
                User.updateUserLocal(MainActivity.this, userRealm, firebaseUser.getDisplayName(), null, firebaseUser.getEmail(), null, null, null, firebaseUser.getUid(), null);
            }
            luFeaturesDatabaseReference = LastUpdate.query(contentDatabaseReference, luFeaturesValueListener, "features");
        }
        @Override
        public void onCancelled(DatabaseError databaseError) {
            //Something went wrong when getting the data. You can check the error to determine what went wrong with the toException() method.
            DebugLog.w(MainActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
        }
    };
    
    /**
     * Switches the selection back after the camera activity, checks that an account is signed in,
     * and attaches the user listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        // These locals shadow the field and come from the preferences written by
        // onNavigationItemSelected; the schedule id is the default when nothing is stored.
        int currentMenuId = PreferencesWrapper.getCurrentMenuId(this, R.id.main_sched);
        int prevMenuId = PreferencesWrapper.getPrevMenuId(this, R.id.main_sched);
        // Example: on the map tab the user taps camera, so preferences hold prev as map and
        // current as camera. On return, the camera item is unchecked and the map item is selected
        // again. That goes through the selection listener, and because the field currentMenuId
        // holds the camera id, a new map fragment is committed.
        if (currentMenuId == R.id.main_camera) {
            if (bottomNavigationView != null) {
                bottomNavigationView.getMenu().findItem(R.id.main_camera).setChecked(false);
                MenuItem menuItem = bottomNavigationView.getMenu().findItem(prevMenuId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                    bottomNavigationView.setSelectedItemId(prevMenuId);
                }
            }
        }

        FirebaseUser firebaseUser = authUtils.getCurrentUser();
        DebugLog.w(this, "onResume firebaseUserNotNull:" + ((firebaseUser != null) ? "Okay" : "NULL") + "***");
        if (firebaseUser == null) {
            // A missing account is handed to the post-logout routine.
            AppUtils.doPostLogout(MainActivity.this);
        }

        // While the schedule tab is showing, the user listener is not attached. Before buildUI has
        // run, selectedFragment is null, which fails instanceof, so the listener is attached in
        // that case.
        if (!(selectedFragment instanceof ScheduleFragment)) {
            userDatabaseReference = User.addListener(firebaseUser, userValueListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the listener attached in onResume; the reference itself stays set until the
        // next attach replaces it.
        if (userDatabaseReference != null) {
            userDatabaseReference.removeEventListener(userValueListener);
        }
    }

    @Override
    public void onStop() {
        // Removed before super.onStop, matching the attach made in onStart.
        if (camFilterDatabaseReference != null) {
            camFilterDatabaseReference.removeEventListener(camFilterValueListener);
        }
        super.onStop();
    }

    /**
     * Swaps the container fragment for the tapped item, or opens the camera activity for the
     * camera item. It then records the previous and current ids in the field and in preferences.
     * Reselecting the current item builds a new fragment but discards it, restoring the one
     * already attached.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        String tag = null;
        // Kept so a reselection can restore the fragment that is actually in the container.
        Fragment attachedFragment = selectedFragment;
        switch (menuItem.getItemId()) {
            case R.id.main_sched:
                tag = "main_sched";
                selectedFragment = new ScheduleFragment();
                break;
            case R.id.main_profile:
                tag = "main_profile";
                selectedFragment = new ProfileFragment();
                break;
            case R.id.main_maps:
                tag = "main_maps";
                selectedFragment = new VenueMapFragment();
                break;
            case R.id.main_info:
                tag = "main_info";
                selectedFragment = new InformationFragment();
                break;
            // The camera item leaves selectedFragment untouched and only starts the activity;
            // onResume later moves the selection back to the previous item.
            case R.id.main_camera:

                Intent intent = new Intent(this, PBCameraActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

        //The camera item opens an activity and leaves the fragment as it is
        if (selectedFragment != null && menuItem.getItemId() != R.id.main_camera) {
            // Example: on the schedule tab, tapping profile differs from currentMenuId and commits
            // a ProfileFragment. Tapping schedule again matches, so the new ScheduleFragment is
            // dropped.
            if (currentMenuId != menuItem.getItemId()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.navigation_container, selectedFragment, tag);
                // commitAllowingStateLoss does not throw when the activity state has already been
                // saved; in that case the change can be lost on restore instead.
                fragmentTransaction.commitAllowingStateLoss();
            }
            else {
                selectedFragment = attachedFragment;
            }
        }
        // Runs for every item, camera included. After a camera tap, prev holds the tab to return
        // to and current holds the camera id that onResume checks.
        int prevMenuId = currentMenuId;
        currentMenuId = menuItem.getItemId();
        PreferencesWrapper.setPrevCurrentMenuId(this, prevMenuId, currentMenuId);
        // Returning true marks the item as selected in the navigation bar.
        return true;
    }
}
