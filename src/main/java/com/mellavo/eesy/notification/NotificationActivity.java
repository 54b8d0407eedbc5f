/*
 * Shows the notifications stored in the default Realm, newest first, and pulls new ones from the
 * current event. The activity logs a view event and adds NoticeListFragment only on a fresh start.
 * onStart first calls doLoadData, which shows the stored list and marks every unread notification
 * as read. It then calls onRefreshData, which reads the current event once. The event's
 * notifSheetKey goes through syncNotifications to doRefreshData. When that reports success through
 * onRefreshDataFinished, doLoadData runs again, and the adapter's live results show the new rows.
 */
package com.mellavo.eesy.notification;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dgreenhalgh.android.simpleitemdecoration.linear.DividerItemDecoration;
import com.dgreenhalgh.android.simpleitemdecoration.linear.EndOffsetItemDecoration;
import com.dgreenhalgh.android.simpleitemdecoration.linear.StartOffsetItemDecoration;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.realm.RealmUtil;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.RefreshFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class NotificationActivity extends FirebaseActivity {
    private static final String TAG = "NOTIF_ACT";

    public NotificationActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);
        // Passes true with the notifications title; the fragment is placed in main_container of
        // this layout.
        setupActionBar(true, getString(R.string.navigation_notif));

        // Tags the analytics event with the stored event code.
        AnalyticsUtils.sendEvent("view_notifications", "item_name",
                PreferencesWrapper.getEventCode(this));

        // The fragment is added only when the layout has the container.
        if (findViewById(R.id.main_container) != null) {
            // However, if we're being restored from a previous state, then we don't need to do
            // anything and should return or else we could end up with overlapping fragments.
            if (savedInstanceState != null) {
                // On restore, the fragment manager re-creates the fragment itself, so adding
                // another would stack two.
                return;
            }
            // Create a new Fragment to be placed in the activity layout
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                    new NoticeListFragment(), "notifications").commit();
        }
    }

    /**
     * Left empty on purpose: this screen gets no event pushed in, because the fragment fetches the
     * event itself.
     */
    @Override
    public void eventOutput(Event event) {
    }

    /**
     * Returns false; the fragment runs its own one-time event query instead.
     */
    @Override
    public boolean listenToEvent() {
        return false;
    }

    /**
     * Fragment listing the stored notifications.
     */
    public static class NoticeListFragment extends RefreshFragment {
        private RecyclerView recyclerView;
        /**
         * Created on the first doLoadData and reused after that, so later loads only swap its
         * data.
         */
        private NotificationAdapter notificationAdapter;
        private SwipeRefreshLayout refreshLayout;
        private View emptyView;
        /**
         * Held so eventValueListener can remove itself after its first callback.
         */
        private DatabaseReference eventDatabaseReference;
        /**
         * Live, sorted results that the adapter shares; it also decides whether the empty view is
         * shown.
         */
        private RealmResults<Notification> noticeList;

        public NoticeListFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.container_recyclerview, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // component initialization
            emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_notif,
                    getString(R.string.empty_notif_main), getString(R.string.empty_notif_desc));

            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
            // A manual pull runs the same path as onStart: fetch the event, then sync.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshData();
                }
            });

            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

            // context is supplied by RefreshFragment.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
            recyclerView.addItemDecoration(new DividerItemDecoration(divider));

            // The same padding goes before the first row and after the last row.
            int padding = getResources().getDimensionPixelSize(R.dimen.list_vertical_padding);
            recyclerView.addItemDecoration(new StartOffsetItemDecoration(padding));
            recyclerView.addItemDecoration(new EndOffsetItemDecoration(padding));
        }

        @Override
        public void onStart() {
            super.onStart();

            // Loading local data first shows stored notifications at once; the network refresh
            // then adds to them.
            doLoadData();
            onRefreshData();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        /**
         * Shows either the list or the empty view, based on whether noticeList has rows. It also
         * stops the spinner.
         */
        public void updateUI() {
            refreshLayout.setRefreshing(false);

            if (!RealmUtil.isRealmResultEmpty(noticeList)) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            refreshLayout.setRefreshing(false);
        }

        @Override
        protected void onRefreshDataFinished(boolean success) {
            // The callback can arrive after the fragment is detached, when getActivity would be
            // null in doLoadData; the isAdded check skips the reload then.
            if (success && isAdded()) {
                doLoadData();
            } else {
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onRefreshData() {
            // The spinner stays on until a refresh finishes, is cancelled, or doLoadData calls
            // updateUI.
            refreshLayout.setRefreshing(true);

            // retrieve new Event and this will refresh the UI
            this.eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
        }

        /**
         * Starts a sheet sync only when the event has a non-null, non-empty notifSheetKey; a null
         * event or an empty key only stops the spinner.
         */
        private void syncNotifications(Event event) {
            DebugLog.w(this, "syncNotifications event.notifSheetKey:" +
                    ((event != null && event.notifSheetKey != null && !event.notifSheetKey.contentEquals("")) ?
                            event.notifSheetKey : "NULL") + "***");

            if (event != null && event.notifSheetKey != null && !event.notifSheetKey.contentEquals("")) {
                // The callback turns off the spinner if the refresh is cancelled.
                doRefreshData(event.notifSheetKey, new RefreshFragment.OnRefreshCallback() {
                    @Override
                    public void onRefreshCancelled() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            } else {
                refreshLayout.setRefreshing(false);
            }
        }


        /**
         * Receives the current event and syncs its notifications.
         */
        private ValueEventListener eventValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DebugLog.w(NoticeListFragment.this, "onDataChange " +
                        "dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");

                // A missing event skips the sync, but the listener is still detached below.
                if (dataSnapshot.exists()) {
                    Event event = dataSnapshot.getValue(Event.class);
                    syncNotifications(event);
                } else {
                    refreshLayout.setRefreshing(false);
                }

                // Detaching after the first delivery keeps each refresh to a single read.
                if (eventDatabaseReference != null) {
                    eventDatabaseReference.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                refreshLayout.setRefreshing(false);
                if (eventDatabaseReference != null) {
                    eventDatabaseReference.removeEventListener(this);
                }
            }
        };

        /**
         * Queries all notifications, marks them read, hands them to the adapter, and updates the
         * view.
         */
        private void doLoadData() {
            refreshLayout.setRefreshing(true);

            // The Realm is taken lazily from the hosting activity, which must be a
            // FirebaseActivity.
            if (defaultRealm == null) {
                defaultRealm = ((FirebaseActivity) getActivity()).getDefaultRealm();
            }

            // Newest first: a notification with timeposted 2000 is listed before one with 1000.
            noticeList = defaultRealm.where(Notification.class).findAllSorted("timeposted", Sort.DESCENDING);

            Log.d(TAG, "JC: " + noticeList.size());
            for (Notification notif : noticeList) {
                Log.d(TAG, "JC: notif: " + notif.getMessage() + "|" + notif.getExtralink());
            }

            // Opening the list clears every unread flag in one transaction; the adapter's change
            // listener then rebinds the rows.
            if (noticeList.size() > 0) {
                defaultRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<Notification> unreads = defaultRealm.where(Notification.class)
                                .equalTo("isUnRead", true).findAll();
                        for (Notification n : unreads) {
                            n.setUnread(false);
                        }
                    }
                });
            }

            // On later loads the adapter moves its change listener to the new results instead of
            // being rebuilt.
            if (notificationAdapter == null) {
                notificationAdapter = new NotificationAdapter(getActivity(), noticeList);
                recyclerView.setAdapter(notificationAdapter);
            } else {
                notificationAdapter.updateData(noticeList);
            }
            updateUI();
        }
    }
}
