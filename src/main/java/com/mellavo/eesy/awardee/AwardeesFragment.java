/*
 * Lists all awardees in a recycler view and shows an empty-state view when there are none. While
 * the fragment is started, awardeeEventListener is registered on the awardee list. Each update
 * rebuilds dataList from the snapshot's children and calls updateUI, which switches between the
 * list and the empty view and stops the refresh spinner. Tapping an awardee logs an analytics
 * event and opens AwardeeProfileActivity for that id; the question and rating callbacks do
 * nothing.
 */
package com.mellavo.eesy.awardee;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Awardee;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

public class AwardeesFragment extends FirebaseFragment implements ListAction.OnAwardeeItemListener {

    private View emptyView;
    private AwardeeAdapter adapter;
    private List<Awardee> dataList;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DatabaseReference awardeesDatabaseReference;
    /**
     * Called on the first load and on every change while registered, that is, between onStart and
     * onStop.
     */
    private ValueEventListener awardeeEventListener = new ValueEventListener() {
        public void onDataChange(DataSnapshot snapshot) {
            DebugLog.w(AwardeesFragment.this, "onDataChange dataSnapshotExists:" + (snapshot != null ? snapshot.toString() : "NULL") + "***");
            if (snapshot.exists()) {
                if (dataList == null) {
                    dataList = new ArrayList();
                } else {
                    dataList.clear();
                }

                for (DataSnapshot child : snapshot.getChildren()) {
                    // Each child is parsed separately; a failure is logged and skipped, so one
                    // malformed record does not drop the others.
                    try {
                        dataList.add(Awardee.parse(child));
                    } catch (Exception e) {
                        PrintException.print(AwardeesFragment.this, e);
                    }
                }
            } else if (dataList != null) {
                dataList.clear();
            }
            updateUI();
        }

        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(AwardeesFragment.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
            // updateUI still runs so the spinner started in onStart stops and the views match
            // whatever data is held.
            updateUI();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_recyclerview, container, false);

        emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_empty_sched,
                getString(R.string.empty_speaker_main), getString(R.string.empty_speaker_desc));

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        // The spinner is driven only from code; pull-to-refresh is disabled, so the user cannot
        // trigger a reload.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AwardeeAdapter(context, this, true);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinner stays on until the first data or cancellation callback, since both of them
        // reach updateUI.
        refreshLayout.setRefreshing(true);
        awardeesDatabaseReference = Awardee.queryList(contentDatabaseReference, awardeeEventListener);
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so no updates arrive while the fragment is
        // stopped; the next onStart queries again.
        if (awardeesDatabaseReference != null) {
            awardeesDatabaseReference.removeEventListener(awardeeEventListener);
        }
        super.onStop();
    }

    protected void updateUI() {
        if (dataList == null || dataList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter receives data only when the list is non-empty; in the empty case it
            // keeps its previous items behind the hidden list.
            adapter.updateData(dataList);
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onViewProfile(Awardee item) {
        if (item == null) {
            return;
        }
        // Logs the profile view with the awardee's name before navigating.
        AnalyticsUtils.sendEvent("view_awardee_detail", "item_name", item.name);
        Intent intent = new Intent(getActivity(), AwardeeProfileActivity.class);
        // The same extra key that AwardeeProfileActivity.onCreate reads; a null or empty id makes
        // that activity close at once.
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.id);
        getActivity().startActivity(intent);
    }

    @Override
    public void onAskAwardeeQuestion(Awardee item) {

    }

    @Override
    public void onRateAwardee(String rating) {

    }
}
