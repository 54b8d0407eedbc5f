/*
 * Shows an event's schedule either as a tabbed pager of day pages, with an optional poll page, or
 * as a single day page. The page list comes from tab records in the Firebase content database or,
 * failing that, from the event's day count and start date. On start it listens for the user
 * profile and beacon records; the user answer leads to fetchTabs, whose result is compared with
 * the tabs cached in preferences before setTabs and updateView build the pages. Each day page
 * starts a last-update check that may run fetchAgenda, which stores the day's items on a
 * background task and restarts the visible pages. It also keeps a notification badge in step with
 * unread Realm notifications and, while a tab's registration window is open, runs beacon
 * monitoring that offers a form-based check-in.
 */
package com.mellavo.eesy.agenda;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.DataTaskCallback;
import com.mellavo.eesy.data.PostDataTask;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Beacons;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.LastUpdate;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.data.model.Tab;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.feedback.PollFragment;
import com.mellavo.eesy.notification.NotificationActivity;
import com.mellavo.eesy.notification.gcm.AppFgNotifListener;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the foreground notification callback so that onMessageReceived can recount unread
 * notifications whenever the receiver registered in onStart sees an incoming push intent.
 */
public class ScheduleFragment extends FirebaseFragment implements AppFgNotifListener.NotificationCallback {
    private ViewPager viewPager;

    private MenuItem menuItem;
    private ImageView ivNotif;
    private View containerBadgeCnt;
    private TextView tvBadgCnt;

    private ViewGroup containerFrame;
    private TabLayout tabLayout;

    /**
     * Most recently created page fragment. Every populateFragments call and the single-day
     * branches overwrite it, so in pager mode it ends up holding the last page built, which is the
     * poll page when polls are on. updateUI uses it only when the pager has no adapter.
     */
    public FirebaseFragment dayFragment;

    /**
     * Query references are kept so that listeners can detach themselves after their first answer,
     * and so that onStop can detach the long-lived ones.
     */
    private DatabaseReference tabsDatabaseReference;
    private DatabaseReference agendaDatabaseReference;
    private final List<DatabaseReference> agendaReferences = new ArrayList<>();
    private final List<ValueEventListener> agendaListeners = new ArrayList<>();
    private DatabaseReference userDatabaseReference;
    private DatabaseReference eventDatabaseReference;
    private DatabaseReference beaconsDatabaseReference;
    private DatabaseReference luTabsDatabaseReference;
    private DatabaseReference luAgendaDatabaseReference;
    /**
     * True when any tab's registration window contains the current time. setTabs recomputes it and
     * checkRegistrationRequirements reads it, so before the first setTabs run it is still false.
     */
    private boolean neededRegistration = false;
    /**
     * Set by the tabs last-update listener when a last-update record exists. Only then does
     * tabsValueListener detach after its first answer; otherwise it stays attached until onStop.
     */
    private boolean tabsLastUpdateDetected = false;
    /**
     * Same role for the agenda: set by the last-update check in createSchedFragment, and only when
     * it is true do agenda listeners detach after one answer.
     */
    private boolean agendaLastUpdateDetected = false;
    private AppFgNotifListener notifReceiver;
    private RealmResults<Notification> notifRealmResults;

    /**
     * Unread notification count shown on the menu badge; checkNotifCount and its Realm change
     * listener keep it current.
     */
    private int unreadNotifCount;
    /**
     * Pager position the user last selected, -1 until a page is selected. updateView and updateUI
     * restore it in preference to today's tab.
     */
    private int lastTab = -1;
    /**
     * Start-of-day timestamps whose agenda snapshot has already been handed to a
     * SetContentAgendaTask in the current window. Further answers for those days are skipped until
     * fetchRunnable replaces the list.
     */
    private ArrayList<Long> currentAgendaFetch;
    private Handler fetchHandler = new Handler();
    /**
     * Runs 10 seconds after the most recent new day was queued and empties the set of queued days,
     * so a later server change for the same day is stored again.
     */
    private Runnable fetchRunnable = new Runnable() {
        public void run() {
            DebugLog.w(ScheduleFragment.this, "fetchRunnable clear list");
            if(currentAgendaFetch!=null)
                currentAgendaFetch.clear();
            currentAgendaFetch = new ArrayList<>();
        }
    };
    /**
     * Beacon records from the latest beacons snapshot; checkRegistrationRequirements registers
     * their regions again after enabling monitoring.
     */
    private List<Beacons> beaconsList;

    /**
     * Decides from the tabs last-update record whether tabs must come from the server or can be
     * rendered from the cached tab JSON in preferences.
     */
    private ValueEventListener luTabsValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ScheduleFragment.this, "onDataChange lastUpdate Tabs:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL")
                    + "|dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.exists() : "NULL")
                    + "***");

            try {
                // Reset on every answer so that a record that has disappeared makes
                // tabsValueListener stay attached.
                tabsLastUpdateDetected = false;
                String contentProperties = PreferencesWrapper.getContentTabs(getActivity());
                if (dataSnapshot.exists()) {
                    tabsLastUpdateDetected = true;
                    LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);
                    // A true result means the server copy is newer than what was stored, so the
                    // cache is bypassed.
                    boolean needsUpdate = PreferencesWrapper.compareLastUpdateTabs(getActivity(), lastUpdate.updateTimestamp);
                    if(needsUpdate) {
                        fetchTabs();
                    } else {
                        // Even when current, the cache is used only if it still parses as a JSON
                        // array; anything else falls back to a server fetch.
                        if(JSONArrayWrapper.isValid(contentProperties)) {
                            JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper(contentProperties);
                            setTabs(jsonArrayWrapper);
                        } else {
                            fetchTabs();
                        }
                    }
                } else {
                    // Without a last-update record, a fetch happens only when the cached tabs are
                    // missing or blank and no cached event properties exist either; in every other
                    // case this listener renders nothing.
                    if(!JSONArrayWrapper.isValid(contentProperties) || !FormatUtility.isValidTrim(contentProperties)) {
                        if(!JSONObjectWrapper.isValid(PreferencesWrapper.getContentProperties(getActivity()))) {
                            fetchTabs();
                        }
                    }
                }
            } catch (JSONException e) {
                PrintException.print(ScheduleFragment.this, e);
            }

            // Detaches after the first answer so the decision is made once per registration.
            if (luTabsDatabaseReference != null) {
                luTabsDatabaseReference.removeEventListener(luTabsValueListener);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL")
                    + "***");

            if (luTabsDatabaseReference != null) {
                luTabsDatabaseReference.removeEventListener(luTabsValueListener);
            }
        }
    };

    /**
     * Turns the tab children into a JSON array and compares its text with the cached tabs. When
     * they match it renders from the cache; otherwise it caches the new text and renders from the
     * new array.
     */
    private ValueEventListener tabsValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ScheduleFragment.this, "onDataChange Tabs:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL")
                    + "***");

            try {
                if (dataSnapshot.exists()) {
                    JSONArray jsonArray = new JSONArray();
                    if (dataSnapshot.hasChildren()) {
                        for (DataSnapshot tabDataSnapshot : dataSnapshot.getChildren()) {
                            jsonArray.put(EESYJsonParser.toJsonObject(tabDataSnapshot));
                        }
                    }

                    String contentTabs = PreferencesWrapper.getContentTabs(getActivity());
                    JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper(jsonArray);

                    // A match needs a non-blank cache whose text is exactly equal, so a reordered
                    // but otherwise equal array counts as a change and rewrites the cache.
                    boolean isSame = FormatUtility.isValidTrim(contentTabs)
                            && contentTabs.contentEquals(jsonArrayWrapper.toString());

                    if(isSame) {
                        // Equal text parses to the same tabs, so rendering from the cache gives
                        // the same pages as rendering the new array.
                        loadLocalTabs();
                    } else {
                        PreferencesWrapper.setContentTabs(getActivity(), jsonArrayWrapper.toString());
                        setTabs(jsonArrayWrapper);
                    }
                } else {
                    // A missing tabs node renders the cached tabs or, with none cached, the
                    // setTabs(null) fallback from the event's day count.
                    loadLocalTabs();
                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }

            // Without a last-update record the listener stays attached, so later tab edits on the
            // server re-render the pages until onStop removes it.
            if(tabsLastUpdateDetected && tabsDatabaseReference != null) {
                tabsDatabaseReference.removeEventListener(tabsValueListener);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL")
                    + "***");

            if(tabsLastUpdateDetected && tabsDatabaseReference != null) {
                tabsDatabaseReference.removeEventListener(tabsValueListener);
            }
            // A cancelled query still shows something by rendering from the cache.
            loadLocalTabs();
        }
    };

    /**
     * Syncs the local profile from the user node or, when the node is absent, writes a local user
     * built from the Firebase auth account. In both cases, and also on cancel, it starts the tab
     * fetch, so when online, tab loading follows the user lookup.
     */
    private ValueEventListener userValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ScheduleFragment.this, "onDataChange user dataSnapshot:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL")
                    + "***");
            if (dataSnapshot.exists()) {
                AppUtils.updateProfile(((FirebaseActivity) getActivity()), userRealm, dataSnapshot);
            } else {
                FirebaseUser user = authUtils.getCurrentUser();
                User.updateUserLocal(getActivity(), userRealm, user.getDisplayName(), null, user.getEmail(), null, null, null, user.getUid(), null);
            }
            fetchTabs();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL")
                    + "***");
            // Tabs are still fetched when the user read fails, so the schedule does not depend on
            // the profile.
            fetchTabs();
        }
    };

    /**
     * Rebuilds beaconsList from every child and registers one beacon region per record with the
     * application.
     */
    private ValueEventListener beaconsValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ScheduleFragment.this, "onDataChange beacons dataSnapshot:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL")
                    + "***");
            if (dataSnapshot.exists()) {
                beaconsList = new ArrayList<>();

                MainApp app = ((MainApp) getActivity().getApplication());
                for (DataSnapshot beaconDataSnapshot : dataSnapshot.getChildren()) {
                    Beacons beacons = Beacons.parse(beaconDataSnapshot);
                    beaconsList.add(beacons);

                    DebugLog.w(ScheduleFragment.this, "onDataChange beacon - " + beacons.print());

                    if (beacons != null) {
                        // UUID.fromString throws IllegalArgumentException for text that is not in
                        // UUID form; major and minor are narrowed to int by the casts.
                        app.addBeaconRegion(new BeaconRegion(beacons.identifier, UUID.fromString(beacons.uuid), (int)beacons.major, (int)beacons.minor));
                    }
                }

            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On cancel beaconsList keeps its previous value, which may be null if no snapshot has
            // arrived yet.
            DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL")
                    + "***");
        }
    };

    /**
     * Attaches tabsValueListener to the tabs query and keeps the returned reference; each call
     * replaces the stored reference, and onStop detaches only the latest one.
     */
    private void fetchTabs() {
        DebugLog.w(this, "fetchTabs");
        tabsDatabaseReference = Tab.query(MainApp.getContentDatabaseReference(), tabsValueListener);
    }

    /**
     * Renders pages from a tab array and recomputes neededRegistration. A null or empty array
     * falls back to the event's day count and start date. The return value only says whether an
     * array was passed, so an empty array still returns true.
     */
    private boolean setTabs(JSONArrayWrapper jsonArrayWrapper) {
        DebugLog.w(this, "setTabs jsonArrayWrapper:" + ((jsonArrayWrapper != null) ? jsonArrayWrapper.toString() : "NULL")
                + "***");
        boolean hasTabs = (jsonArrayWrapper != null);
        if (hasTabs && jsonArrayWrapper.length() > 0) {
            List<Tab> tabs = new ArrayList<>();
            for (int ctr = 0; ctr < jsonArrayWrapper.length(); ctr++) {
                Tab tab = Tab.parse(jsonArrayWrapper.getJSONObjectWrapper(ctr));
                tabs.add(tab);
                DebugLog.w(this, "onDataChange tab - " + tab.print());
            }
            updateView(tabs);

            // Cleared before the loop because the result is built by OR-ing each tab's window into
            // it.
            neededRegistration = false;

            for (Tab tab : tabs) {
                if (FormatUtility.isValidTrim(tab.registrationStartTime)
                        && FormatUtility.isValidTrim(tab.registrationEndTime)
                        ) {
                    // Both bounds are parsed with the pattern "M/d/yyyy HH:mm"; if either fails to
                    // parse, that tab is skipped.
                    Date startDateTime = FormatUtility.getFormattedDate(getActivity(), null, tab.registrationStartTime, "M/d/yyyy HH:mm");
                    Date endDateTime = FormatUtility.getFormattedDate(getActivity(), null, tab.registrationEndTime, "M/d/yyyy HH:mm");
                    if (startDateTime != null && endDateTime != null) {
                        long startTime = startDateTime.getTime();
                        long endTime = endDateTime.getTime();
                        long currentTime = System.currentTimeMillis();
                        // Both comparisons are strict, so a current time equal to either bound
                        // does not count. For example, with start 1000, end 5000 and current time
                        // 3000 this gives true, while a current time of 5000 gives false.
                        neededRegistration |= (startTime < currentTime) && (currentTime < endTime);

                        DebugLog.w(this, "onDataChange tab neededRegistration:" + neededRegistration
                                + "|currentTime:" + currentTime
                                + "|registrationStartTime:" + startTime + "=" + FormatUtility.getFormattedDate(startTime, "yyyy.MM.dd HH:mm")
                                + "|registrationEndTime:" + endTime + "=" + FormatUtility.getFormattedDate(endTime, "yyyy.MM.dd HH:mm")
                                + "***");
                    }

                    // Stops at the first open window, since OR-ing further tabs cannot turn the
                    // flag back to false.
                    if (neededRegistration) {
                        break;
                    }
                }

            }
        } else {
            // No usable tabs: fall back to the event's day count and start date
            try {
                // Without tabs, cached event properties supply the day count and start date.
                String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
                if (JSONObjectWrapper.isValid(contentProperties)) {
                    JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(contentProperties);
                    Event event = new Event(jsonObjectWrapper);

                    long startDate = event.getStartDate();
                    // The integer overload builds one page per consecutive day starting at
                    // startDate.
                    updateView(event.tabs, startDate);
                } else {
                    // With no cached properties, the event record is read from the server once,
                    // cached, and then rendered.
                    eventDatabaseReference = Event.query(MainApp.getContentDatabaseReference(), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            DebugLog.w(ScheduleFragment.this, "onDataChange event dataSnapshot:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL")
                                    + "***");
                            if (dataSnapshot.exists()) {
                                Event event = dataSnapshot.getValue(Event.class);

                                JSONObjectWrapper jsonObjectWrapper = event.getJSONObject();
                                // Caching the properties lets later fallbacks, and the poll flag
                                // read in updateView, take the cached path.
                                PreferencesWrapper.setContentProperties(getActivity(), jsonObjectWrapper.toString());


                                // Defaults that would be used if no event were parsed: no days and
                                // start -1.
                                long startDate = -1;
                                int tabs = 0;
                                if (event != null) {
                                    startDate = event.getStartDate();
                                    tabs = event.tabs;
                                }

                                updateView(tabs, startDate);
                            }

                            // The listener removes itself after its first answer, whether or not
                            // the record existed.
                            if (eventDatabaseReference != null) {
                                eventDatabaseReference.removeEventListener(this);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            if (eventDatabaseReference != null) {
                                eventDatabaseReference.removeEventListener(this);
                            }
                        }
                    });

                }
            } catch (JSONException e) {
                // A malformed cached properties string is only logged, and no pages are built.
                PrintException.print(getActivity(), e);
            }
        }

        return hasTabs;
    }

    /**
     * Queries agenda items between the start and end of the day containing startTime. Each answer
     * is handed to SetContentAgendaTask unless that day was already queued within the current
     * 10-second window. Without connectivity nothing is requested and the day page relies on
     * whatever agenda is cached.
     */
    private void fetchAgenda(final long startTime) {
        final long startOfDay = TimeUtils.getStartOfDay(startTime);
        final long endOfDay = TimeUtils.getEndOfDay(startTime);
        DebugLog.w(this, "fetchAgenda startOfDay:" + startOfDay + "|endOfDay:" + endOfDay
                + "***");

        // Created lazily because fetchRunnable may not have run yet.
        if (currentAgendaFetch == null) {
            currentAgendaFetch = new ArrayList<>();
        }

        if(HardwareUtility.isInternetAvailable(getActivity())) {
                final ValueEventListener agendaListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        DebugLog.w(ScheduleFragment.this, "onDataChange startOfDay:" + startOfDay + "|" + "endOfDay:" + endOfDay + "|Agenda:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL")
                                + "|dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.exists() : "NULL")
                                + "***");

                        // Skip days already being stored; the list is cleared after a delay
                        if (!currentAgendaFetch.contains(startOfDay)) {
                            currentAgendaFetch.add(startOfDay);
                            // Removing the pending runnable before posting restarts the timer, so
                            // the list is cleared 10 seconds after the latest newly queued day,
                            // not after the first.
                            fetchHandler.removeCallbacks(fetchRunnable);
                            fetchHandler.postDelayed(fetchRunnable, 10000);

                            // The thread pool executor lets several days' snapshots be parsed at
                            // the same time instead of queuing behind other tasks on the default
                            // serial executor.
                            new SetContentAgendaTask(startOfDay, endOfDay)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataSnapshot);
                        }

                        // As with tabs, the listener stays attached, and keeps storing server
                        // changes, when no agenda last-update record exists.
                        if(agendaLastUpdateDetected) {
                            removeAgendaListener(this);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL")
                                + "***");

                        if(agendaLastUpdateDetected) {
                            removeAgendaListener(this);
                        }
                    }
                };
                agendaDatabaseReference = Agenda.query(contentDatabaseReference, startOfDay, endOfDay, agendaListener);
                agendaReferences.add(agendaDatabaseReference);
                agendaListeners.add(agendaListener);
        }
    }

    private void removeAgendaListener(ValueEventListener listener) {
        int index = agendaListeners.indexOf(listener);
        if (index >= 0) {
            DatabaseReference reference = agendaReferences.remove(index);
            agendaListeners.remove(index);
            if (reference != null) {
                reference.removeEventListener(listener);
            }
        }
    }

    /**
     * Builds the page for one day and, as a side effect, starts a one-shot agenda last-update
     * check. That check runs fetchAgenda when the record reports a newer update, when nothing is
     * cached for the day, or when no record exists.
     */
    private DayScheduleFragment createSchedFragment(long startTime) {
        luAgendaDatabaseReference = LastUpdate.query(contentDatabaseReference, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DebugLog.w(ScheduleFragment.this, "onDataChange lastUpdate Agenda:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL")
                        + "|dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.exists() : "NULL")
                        + "***");
                // Reset per answer; fetchAgenda's listener reads this flag to decide whether to
                // detach after one answer.
                agendaLastUpdateDetected = false;

                if (dataSnapshot.exists()) {
                    agendaLastUpdateDetected = true;

                    LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);
                    boolean needsUpdate = PreferencesWrapper.compareLastUpdateAgenda(getActivity(), lastUpdate.updateTimestamp);
                    if(needsUpdate) {
                        fetchAgenda(startTime);
                    } else {

                        long startOfDay = TimeUtils.getStartOfDay(startTime);
                        long endOfDay = TimeUtils.getEndOfDay(startTime);
                        String contentAgenda = PreferencesWrapper.getContentAgenda(getActivity(), startOfDay, endOfDay);

                        // Even when the record says the stored data is current, a day with no
                        // cached agenda text is fetched.
                        if(!FormatUtility.isValidTrim(contentAgenda)) {
                            fetchAgenda(startTime);
                        }
                    }
                } else {
                    fetchAgenda(startTime);
                }


                // The check detaches itself after its first answer.
                if (luAgendaDatabaseReference != null) {
                    luAgendaDatabaseReference.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL")
                        + "***");

                if (luAgendaDatabaseReference != null) {
                    luAgendaDatabaseReference.removeEventListener(this);
                }
            }
        }, "agenda");

        // A new page is always created; pages are not reused between calls.
        DayScheduleFragment schedFragment = new DayScheduleFragment();

        Bundle b = new Bundle();
        // The start time is passed as a fragment argument rather than a field, so it survives when
        // the fragment manager recreates the page.
        b.putLong("com.mellavo.eesy.EXTRA_START", startTime);
        schedFragment.setArguments(b);

        DebugLog.w(this, "createSchedFragment startTime:" + startTime + "|dayFragment:OKAY***");

        return schedFragment;
    }

    /**
     * Requests an options menu so that onCreateOptionsMenu builds the notification badge, and logs
     * a view event tagged with the stored event code.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AnalyticsUtils.sendEvent("view_schedule", "item_name", PreferencesWrapper.getEventCode(getActivity()));
    }

    /**
     * Inflates a layout that holds both the tab strip with pager and a single-page container;
     * updateView decides which of them is visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_toolbar_tab_fragment, container, false);
        setupCustomActionBar(view, getActivity().getResources().getColor(R.color.primaryColor), false, getString(R.string.navigation_schedule));

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        containerFrame = (ViewGroup) view.findViewById(R.id.main_container);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Remembers the chosen page so that rebuilding the adapter or refreshing pages returns
            // to it.
            @Override
            public void onPageSelected(int position) {
                lastTab = position;
                DebugLog.w(ScheduleFragment.this, "onPageSelected lastTab:" + lastTab
                        + "***");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Applies the app's drawable styling to the tab strip background.
        AppUtils.applyDrawableBackground(getActivity(), tabLayout.getBackground());

        return view;
    }

    /**
     * Online, it attaches the user and beacon listeners, and the user answer later leads to
     * fetchTabs. Offline, it stores the auth account locally and renders the cached tabs. In both
     * cases it then registers the push receiver, refreshes the badge and checks the registration
     * requirements.
     */
    @Override
    public void onStart() {
        super.onStart();

        FirebaseUser firebaseUser = null;
        if(authUtils != null) {
            firebaseUser = authUtils.getCurrentUser();
        }

        if(HardwareUtility.isInternetAvailable(getActivity())) {
            userDatabaseReference = User.addListener(firebaseUser, userValueListener);
            beaconsDatabaseReference = Beacons.query(MainApp.getContentDatabaseReference(), beaconsValueListener);
        } else {
            if(firebaseUser != null) {
                User.updateUserLocal(getActivity(), userRealm, firebaseUser.getDisplayName(), null, firebaseUser.getEmail(), null, null, null, firebaseUser.getUid(), null);
            }
        }

        // A separate offline check that renders the cached tabs immediately, since no user answer
        // will arrive to start the tab fetch.
        if(!HardwareUtility.isInternetAvailable(getActivity())) {
            loadLocalTabs();
        }

        notifReceiver = new AppFgNotifListener();
        notifReceiver.setCallback(this);

        // A priority of 10 places this receiver ahead of lower-priority receivers of ordered
        // broadcasts for the same action.
        IntentFilter intentFilter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        intentFilter.setPriority(10);
        getActivity().registerReceiver(notifReceiver, intentFilter);

        checkNotifCount();
        // Passing false lets the Bluetooth prompt appear. neededRegistration holds whatever the
        // last setTabs run computed, so on a first start this check does nothing.
        checkRegistrationRequirements(false);
    }

    /**
     * Undoes onStart: it unregisters the receiver, detaches the long-lived listeners and turns off
     * beacon notifications before the superclass stops.
     */
    @Override
    public void onStop() {
        getActivity().unregisterReceiver(notifReceiver);
        if(userDatabaseReference != null) {
            userDatabaseReference.removeEventListener(userValueListener);
        }
        if(beaconsDatabaseReference != null) {
            beaconsDatabaseReference.removeEventListener(beaconsValueListener);
        }
        if(tabsDatabaseReference != null) {
            tabsDatabaseReference.removeEventListener(tabsValueListener);
        }

        for (int i = 0; i < agendaListeners.size(); i++) {
            if (agendaReferences.get(i) != null) {
                agendaReferences.get(i).removeEventListener(agendaListeners.get(i));
            }
        }
        agendaReferences.clear();
        agendaListeners.clear();
        if (notifRealmResults != null) {
            notifRealmResults.removeAllChangeListeners();
        }

        ((MainApp) getActivity().getApplication()).disableBeaconNotifications();
        super.onStop();
    }

    /**
     * A custom action view does not route its clicks to onOptionsItemSelected, so a click listener
     * forwards them. The badge views are captured here, and updateNotifBadgeCount does nothing
     * until menuItem is set.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_notification, menu);
        menuItem = menu.findItem(R.id.action_notification);

        View actionView = MenuItemCompat.getActionView(menuItem);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        ivNotif = (ImageView) actionView.findViewById(R.id.menu_badge_icon);
        containerBadgeCnt = actionView.findViewById(R.id.badge_container_text);
        tvBadgCnt = (TextView) containerBadgeCnt.findViewById(R.id.badge_text);

        updateNotifBadgeCount();
    }

    /**
     * The notification action opens the notification list; every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_notification:
                startActivity(new Intent(getActivity(), NotificationActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Called after an agenda day has been stored. It re-runs the start logic of every page in the
     * pager and then restores lastTab; in single-page mode it re-runs dayFragment's start logic
     * instead.
     */
    protected void updateUI() {
        DebugLog.w(ScheduleFragment.this, "updateUI lastTab:" + lastTab
                + "|viewPager:" + ((viewPager != null) ? "OKAY" : "NULL")
                + "|viewPagerAdapter:" + ((viewPager.getAdapter() != null) ? "OKAY" : "NULL")
                + "|dayFragment:" + ((dayFragment != null) ? "OKAY" : "NULL")
                + "***");

        if(viewPager != null && viewPager.getAdapter() != null) {
            // The adapter keeps the fragments it created, so the same instances shown on screen
            // are restarted.
            List<FirebaseFragment> fragments = ((ViewPagerAdapter) viewPager.getAdapter()).getFragmentsList();
            for (FirebaseFragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onStart();
                }
            }

            if(lastTab >= 0) {
                viewPager.setCurrentItem(lastTab);
            }
        } else if(dayFragment != null) {
            dayFragment.onStart();
        }
    }

    /**
     * Renders from the cached tab JSON; with no valid cache, setTabs(null) takes the event
     * day-count fallback.
     */
    private void loadLocalTabs() {
        try {
            String contentProperties = PreferencesWrapper.getContentTabs(getActivity());
            if(JSONArrayWrapper.isValid(contentProperties)) {
                JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper(contentProperties);
                setTabs(jsonArrayWrapper);
            } else {
                setTabs(null);
            }

        } catch (JSONException e) {
            // A cache that isValid accepted but the constructor rejects is only logged, and
            // nothing is rendered.
            PrintException.print(this, e);
        }
    }

    /**
     * Holds page fragments that are all built ahead of time by populateFragments. With a tab list,
     * the count and titles come from the tabs; otherwise they come from numberOfDays and
     * tabTitles.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count for the day-count mode; each populateFragments call overwrites it with the
         * total passed in.
         */
        private int numberOfDays = 0;
        private List<FirebaseFragment> scheduleFragments;
        private List<Tab> tabList;
        private List<String> tabTitles;

        private ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            scheduleFragments = new ArrayList<>();
            tabTitles = new ArrayList<>();
        }

        private ViewPagerAdapter(FragmentManager fm, List<Tab> tabList) {
            super(fm);
            this.tabList = tabList;
            scheduleFragments = new ArrayList<>();
            tabTitles = new ArrayList<>();
        }

        /**
         * Appends one page with its title, either a poll page titled "Poll" or a day page titled
         * with an abbreviated date without the year.
         */
        private void populateFragments(long startTime, int numberOfDays, boolean isPoll) {
            if(isPoll) {
                dayFragment = PollFragment.getNewInstance();
                tabTitles.add("Poll");
            } else {
                dayFragment = createSchedFragment(startTime);
                tabTitles.add(TimeUtils.formatDate(getActivity(), startTime, startTime, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
            }
            scheduleFragments.add(dayFragment);
            this.numberOfDays = numberOfDays;
        }

        /**
         * Appends one page for a tab and returns its start time, or -1 for the poll page or a date
         * that does not parse; -1 falls on no current day, so isToday never picks such a page.
         */
        private long populateFragments(Tab tab, boolean isPoll) {
            if(isPoll) {
                dayFragment = PollFragment.getNewInstance();
                scheduleFragments.add(dayFragment);
                return -1;
            } else {
                // Tab dates use the pattern "yyyy-MM-dd" and the resulting time is the start of
                // that date as parsed.
                Date dateInstance = FormatUtility.getFormattedDate(getActivity(), null, tab.date, "yyyy-MM-dd");

                long startTime = dateInstance != null ? dateInstance.getTime() : -1;

                dayFragment = createSchedFragment(startTime);
                scheduleFragments.add(dayFragment);

                return startTime;
            }
        }

        public List<FirebaseFragment> getFragmentsList() {
            return scheduleFragments;
        }

        /**
         * Returns the instance built earlier instead of creating one, so getItem and
         * getFragmentsList refer to the same fragments.
         */
        @Override
        public Fragment getItem(int position) {
            return scheduleFragments.get(position);
        }

        @Override
        public int getCount() {
            // In tab mode the count is the number of fragments built: the tabs and the poll page.
            return (tabList != null) ? scheduleFragments.size() : numberOfDays;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (tabList != null) ? (position < tabList.size() ? tabList.get(position).title : "Poll") : tabTitles.get(position);
        }
    }

    /**
     * Chooses the layout. It uses the pager when there is more than one tab or polls are on, and
     * the single container when there is exactly one tab; zero tabs without a poll changes
     * nothing. It returns early when the fragment is not attached, because the child fragment
     * manager and the activity are needed.
     */
    private void updateView(List<Tab> tabs) {
        if(!isAdded()) {
            return;
        }

        if(tabs == null) {
            return;
        }

        boolean isPollActivated = false;
        try {
            // The poll flag comes from the cached event properties; missing or unparsable
            // properties leave it false.
            String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
            DebugLog.w(this, "contentProperties:" + ((contentProperties != null) ? contentProperties : "NULL")
                    + "***");
            if (JSONObjectWrapper.isValid(contentProperties)) {
                JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(contentProperties);
                Event event = new Event(jsonObjectWrapper);
                isPollActivated = event.isPollActivated;
            }
        } catch (JSONException e) {
            PrintException.print(this, e);
        }

        DebugLog.w(this, "isPollActivated:" + isPollActivated
                + "***");

        if(tabs.size() > 1 || isPollActivated) {
            if(viewPager != null) {
                DebugLog.w(ScheduleFragment.this, "updateView lastTab:" + lastTab
                        + "***");
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                containerFrame.setVisibility(View.GONE);
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), tabs);

                // One extra slot for the poll: for example, 3 tabs with polls on gives 4 pages,
                // and the last one, index 3, is the poll page.
                int tabCount = (isPollActivated) ? tabs.size() + 1 : tabs.size();
                int todayTabIndex = 0;
                for (int ctr = 0; ctr < tabCount; ctr++) {
                    // The extra poll slot has no matching tab
                    Tab tab = (ctr < tabs.size()) ? tabs.get(ctr) : null;
                    long startTime = viewPagerAdapter.populateFragments(tab, (isPollActivated && ctr == tabCount - 1));

                    // The last page whose date is today becomes the default page.
                    if(DateUtils.isToday(startTime)) {
                        todayTabIndex = ctr;
                    }
                }

                viewPager.setAdapter(viewPagerAdapter);
                viewPager.setCurrentItem(todayTabIndex);
                // A page the user picked earlier overrides today's page.
                if(lastTab >= 0) {
                    viewPager.setCurrentItem(lastTab);
                }
            }

            // Binds the tab strip to the adapter so its tabs and titles follow getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        } else {
            if(tabs.size() == 1) {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                containerFrame.setVisibility(View.VISIBLE);

                Tab tab = tabs.get(0);
                Date dateInstance = FormatUtility.getFormattedDate(getActivity(), null, tab.date, "yyyy-MM-dd");

                DebugLog.w(this, "dateInstance:" + ((dateInstance != null) ? dateInstance.getTime() : "NULL")
                        + "***");
                if (dateInstance == null) {
                    return;
                }
                dayFragment = createSchedFragment(dateInstance.getTime());
                // commitAllowingStateLoss lets the commit go through when a database callback
                // arrives after the activity saved its state, instead of throwing
                // IllegalStateException, at the cost of the change not being kept in that saved
                // state.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.main_container, dayFragment, "day schedule")
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Day-count variant: the pages are consecutive days from startTime computed with
     * getNthDayInMillis. For example, 2 days with polls on gives 3 pages, days 0 and 1 followed by
     * the poll page. The other branch shows a single day page for startTime.
     */
    private void updateView(int tabs, long startTime) {
        if(!isAdded()) {
            return;
        }

        boolean isPollActivated = false;
        try {
            String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
            DebugLog.w(this, "contentProperties:" + ((contentProperties != null) ? contentProperties : "NULL")
                    + "***");
            if (JSONObjectWrapper.isValid(contentProperties)) {
                JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(contentProperties);
                Event event = new Event(jsonObjectWrapper);
                isPollActivated = event.isPollActivated;
            }
        } catch (JSONException e) {
            PrintException.print(this, e);
        }

        DebugLog.w(this, "isPollActivated:" + isPollActivated
                + "***");

        if(tabs > 1 || isPollActivated) {
            if(viewPager != null) {
                DebugLog.w(ScheduleFragment.this, "updateView lastTab:" + lastTab
                        + "***");
                viewPager.setVisibility(View.VISIBLE);
                containerFrame.setVisibility(View.GONE);
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

                // pageCount is the total page count and is passed on each call so the adapter's
                // count matches the pages built.
                int pageCount = (isPollActivated) ? tabs + 1 : tabs;
                int todayTabIndex = 0;
                for (int ctr = 0; ctr < pageCount; ctr++) {
                    long selectedDay = TimeUtils.getNthDayInMillis(startTime, ctr);
                    viewPagerAdapter.populateFragments(selectedDay, pageCount, (isPollActivated && ctr == pageCount - 1));

                    if(DateUtils.isToday(selectedDay)) {
                        todayTabIndex = ctr;
                    }
                }

                viewPager.setAdapter(viewPagerAdapter);
                viewPager.setCurrentItem(todayTabIndex);
                if(lastTab >= 0) {
                    viewPager.setCurrentItem(lastTab);
                }
            }

            // The tab strip is made visible here even when viewPager is null; the list overload
            // sets it inside the null check.
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // One day or fewer with no poll: the page for startTime is placed in the single
            // container without a tab strip.
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            containerFrame.setVisibility(View.VISIBLE);

            dayFragment = createSchedFragment(startTime);

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.main_container, dayFragment, "day schedule")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Acts only while registration is open and the user has not registered today. With Bluetooth
     * off and force false it shows a popup whose button calls again with force true; otherwise it
     * checks the beacon requirements and enables monitoring whose region entries offer a check-in.
     */
    private void checkRegistrationRequirements(boolean force) {
        // Registration is keyed by today's date string, so the registered state lapses each
        // calendar day.
        String lastRegistrationDate = FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy-MM-dd");

        boolean isRegistered = PreferencesWrapper.isRegistered(getActivity(), lastRegistrationDate);
        boolean isBluetoothEnabled = HardwareUtility.isBluetoothEnabled(getActivity());
        DebugLog.w(getActivity(), "checkRegistrationRequirements orientedUser:"+force+"|neededRegistration:" + neededRegistration
                + "|isRegistered:" + (isRegistered)
                + "|isBluetoothEnabled:" + (isBluetoothEnabled)
                + "***");

        // force is true only when called again from the popup, so the Bluetooth prompt appears at
        // most once per attempt and the second call goes on to the requirement check.
        if (!force && neededRegistration && !isRegistered && !isBluetoothEnabled) {
            UIUtils.createOneButtonPopup(getActivity(), "Enable Bluetooth", "To register, You must allow your bluetooth to be enabled to catch the attendance beacon.",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            checkRegistrationRequirements(true);
                        }
                    }).show();
        } else if (neededRegistration && !isRegistered) {
            final MainApp app = (MainApp) getActivity().getApplication();
            // checkWithDefaultDialogs shows the Estimote dialogs for any unmet requirement and
            // returns false; in that case the method returns and the next onStart tries again.
            boolean checkWithDefaultDialogs = SystemRequirementsChecker.checkWithDefaultDialogs(getActivity());
            boolean beaconNotificationsEnabled = app.isBeaconNotificationsEnabled();
            DebugLog.w(getActivity(), "checkRegistrationRequirements checkWithDefaultDialogs:"+checkWithDefaultDialogs+"|beaconNotificationsEnabled:"+beaconNotificationsEnabled+"***");
            if (!checkWithDefaultDialogs) {
                DebugLog.e(this, "Can't scan for beacons, some pre-conditions were not met." +
                        "Read more about what's required at: http://estimote.github.io/Android-SDK/JavaDocs/com/estimote/sdk/SystemRequirementsChecker.html." +
                        "If this is fixable, you should see a popup on the app's screen right now, asking to enable what's necessary"
                );
                return;
            } else if (!beaconNotificationsEnabled) {
                app.enableBeaconNotifications(new BeaconManager.BeaconMonitoringListener() {
                    @Override
                    public void onEnteredRegion(BeaconRegion beaconRegion, List<Beacon> list) {
                        DebugLog.w(getActivity(), "onEnteredRegion beaconRegion:"+((beaconRegion != null) ? beaconRegion.getIdentifier()+":"+beaconRegion.getProximityUUID()+":"+beaconRegion.getMajor()+":"+beaconRegion.getMinor() : "NULL")
                                + "|beaconsSize:" + ((list != null) ? list.size() : "NULL")
                                + "***");
                        // Every region entry shows a check-in popup; nothing is posted until its
                        // button is pressed.
                        UIUtils.createOneButtonPopup(getActivity(), "Check In", "Hi!, You need to check in before attending this event.",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The first local user supplies the form fields, and
                                            // the registration form address comes from the
                                            // activity's event.
                                            User user = userRealm.where(User.class).findFirst();
                                            if (user != null && getActivity() != null
                                                    && ((FirebaseActivity) getActivity()).event != null
                                                    && FormatUtility.isValidTrim(((FirebaseActivity) getActivity()).event.formRegistrationUrl)) {

                                                String formRegistrationUrl = ((FirebaseActivity) getActivity()).event.formRegistrationUrl;

                                                String mFullname = user.getFullName();
                                                String mEmail = user.getEmail();
                                                String mCompanyName = user.getCompany();
                                                String mJobTitle = user.getJobTitle();
                                                String mContactNumber = user.getContactNumber();

                                                // Each form field key is followed by its value from
                                                // appendUrlValue, which can throw the
                                                // UnsupportedEncodingException caught below; only
                                                // the last field passes true.
                                                String body = "entry.2049471890"+ AppUtils.appendUrlValue(mFullname, false)
                                                        +"entry.1005469247"+AppUtils.appendUrlValue(mEmail, false)
                                                        +"entry.867512325"+AppUtils.appendUrlValue(mCompanyName, false)
                                                        +"entry.587421463"+AppUtils.appendUrlValue(mJobTitle, false)
                                                        +"entry.684609204"+AppUtils.appendUrlValue(mContactNumber, true);

                                                DebugLog.w(getActivity(), "body:"+body
                                                + "***");
                                                // Posts the body to the registration form address.
                                                // On success it stops beacon notifications and
                                                // records today's registration, so later checks skip
                                                // the whole flow for the rest of the day.
                                                new PostDataTask(new DataTaskCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        app.disableBeaconNotifications();
                                                        PreferencesWrapper.setRegistered(getActivity(), lastRegistrationDate);
                                                        UIUtils.createOneButtonPopup(getActivity(), "Check In", "Success! You've checked in!", null).show();
                                                    }

                                                    // A failed post changes nothing, so the next region
                                                    // entry offers the check-in again.
                                                    @Override
                                                    public void onFailure() {

                                                    }
                                                }).execute(formRegistrationUrl, body);
                                            }


                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, "Check me in!").show();
                    }

                    @Override
                    public void onExitedRegion(BeaconRegion beaconRegion) {
                        DebugLog.w(getActivity(), "onExitedRegion beaconRegion:"+((beaconRegion != null) ? beaconRegion.getIdentifier()+":"+beaconRegion.getProximityUUID()+":"+beaconRegion.getMajor()+":"+beaconRegion.getMinor() : "NULL")
                                + "***");
                    }
                });

                // The regions are added again after monitoring is enabled; beaconsList is null
                // when no beacons snapshot has arrived yet, and then no regions are added here.
                if (beaconsList != null) {
                    for(Beacons beacons : beaconsList) {
                        if (beacons != null) {
                            app.addBeaconRegion(new BeaconRegion(beacons.identifier, UUID.fromString(beacons.uuid), (int)beacons.major, (int)beacons.minor));
                        }
                    }
                }

            }
        }
    }

    /**
     * Counts unread notifications in the activity's Realm, keeps the count live through a change
     * listener on the results, and sets the initial value right away.
     */
    private void checkNotifCount() {
        if (notifRealmResults != null) {
            notifRealmResults.removeAllChangeListeners();
        }
        notifRealmResults = ((FirebaseActivity) getActivity()).getDefaultRealm().where(Notification.class)
                .equalTo("isUnRead", true)
                .findAll();

        notifRealmResults.addChangeListener(new RealmChangeListener<RealmResults<Notification>>() {
            @Override
            public void onChange(RealmResults<Notification> results) {
                unreadNotifCount = results.size();
                updateNotifBadgeCount();
            }
        });

        unreadNotifCount = notifRealmResults.size();
        updateNotifBadgeCount();
    }

    /**
     * Does nothing until the menu exists. A count of 3, for example, shows the filled icon with
     * "3" in the badge, while 0 shows the empty icon and hides the badge.
     */
    public void updateNotifBadgeCount() {
        if(menuItem != null) {
            if(unreadNotifCount > 0) {
                ivNotif.setImageResource(R.drawable.ic_notifications);
                tvBadgCnt.setText(String.valueOf(unreadNotifCount));
                containerBadgeCnt.setVisibility(View.VISIBLE);
            } else {
                ivNotif.setImageResource(R.drawable.ic_notifications_none);
                containerBadgeCnt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recounts unread notifications and invalidates the menu so it is rebuilt and the badge
     * redrawn.
     */
    @Override
    public void onMessageReceived() {
        checkNotifCount();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Converts a day's agenda snapshot into a JSON array off the main thread and stores it in
     * preferences under that day's start and end. On success it calls updateUI on the main thread;
     * a missing snapshot returns false and nothing is refreshed.
     */
    private class SetContentAgendaTask extends AsyncTask<DataSnapshot, Void, Boolean> {
        private long startOfDay;
        private long endOfDay;

        public SetContentAgendaTask(long startOfDay, long endOfDay) {
            this.startOfDay = startOfDay;
            this.endOfDay = endOfDay;
        }

        @Override
        protected Boolean doInBackground(DataSnapshot... params) {
            Boolean isSuccessful = false;
            if (params[0].exists()) {
                JSONArrayWrapper jsonArray = new JSONArrayWrapper();

                for (DataSnapshot agendaDataSnapshot : params[0].getChildren()) {

                    Agenda agenda = Agenda.parse(agendaDataSnapshot);
                    JSONObjectWrapper jsonObject = agenda.getJSONObject();
                    jsonArray.put(jsonObject);

                    DebugLog.w(ScheduleFragment.this, "SetContentAgendaTask agenda id:"+agenda.id
                            + "|title:" + ((agenda.program != null) ? agenda.program : "NULL")
                            + "***");
                }

                // The day range is the key, so it must match the range createSchedFragment uses
                // when it reads the cached agenda.
                isSuccessful = PreferencesWrapper.setContentAgenda(getActivity(), startOfDay, endOfDay, jsonArray.toString());
            }
            return isSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            super.onPostExecute(isSuccessful);
            // Pages are restarted only after a successful store.
            if (isSuccessful) {
                updateUI();
            }
        }
    }
}
