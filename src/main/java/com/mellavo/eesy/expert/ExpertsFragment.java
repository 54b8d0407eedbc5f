/*
 * Shows the list of experts from the Firebase database and opens an expert's profile when one is
 * tapped. onStart attaches expertEventListener through Expert.queryList and keeps the returned
 * reference, and onStop detaches the listener from that same reference. Each data or cancel
 * callback rebuilds dataList and calls updateUI. updateUI shows either the filled list or the
 * empty view, and it also stops the loading spinner. The adapter receives this fragment as its
 * item listener, so profile taps come back to onViewProfile while the rate and ask callbacks do
 * nothing.
 */
package com.mellavo.eesy.expert;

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
import com.mellavo.eesy.data.model.Expert;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class to retrieve expert profile list from firebase database
 */
public class ExpertsFragment extends FirebaseFragment
        implements ListAction.OnExpertItemListener {
    /**
     * Stores the reference returned by Expert.queryList in onStart, so that onStop can detach the
     * listener from the same node it was attached to.
     */
    private DatabaseReference expertsDatabaseReference;

    private RecyclerView recyclerView;
    private ExpertAdapter adapter;
    /**
     * Created lazily on the first snapshot that exists and reused after that. It stays null until
     * then, which updateUI treats the same as an empty list.
     */
    private List<Expert> dataList;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;

    /**
     * Listener shared by onStart and onStop. Both callbacks end in updateUI, so the loading
     * indicator switched on in onStart is always turned off, even when the read is cancelled.
     */
    private ValueEventListener expertEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ExpertsFragment.this, "onDataChange dataSnapshotExists:" +
                    (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            // Expert/Agenda list object
            if (dataSnapshot.exists()) {
                // Later snapshots clear and refill the same list, so each one replaces the
                // previous contents instead of adding to them. A snapshot that does not exist
                // empties it.
                if (dataList == null) {
                    dataList = new ArrayList<>();
                } else {
                    dataList.clear();
                }
                // Each child is parsed on its own, and a failure is logged and skipped. One
                // malformed record therefore leaves out only that expert, not the whole list.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    try {
                        dataList.add(Expert.parse(ds));
                    } catch (Exception e) {
                        PrintException.print(ExpertsFragment.this, e);
                    }
                }
            } else if (dataList != null) {
                dataList.clear();
            }
            // Called whether or not the snapshot exists, so the view always moves out of its
            // loading state.
            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ExpertsFragment.this,
                    "onCancelled databaseError:" + ((databaseError != null) ?
                            databaseError.getDetails() : "NULL") + "***");
            updateUI();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.container_recyclerview, container, false);
        emptyView = UIUtils.setEmptyView(root, R.drawable.ic_empty_sched,
                getString(R.string.empty_speaker_main), getString(R.string.empty_speaker_desc));
        // Expert Profile List Container
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swiperefresh);
        // The swipe layout is used only as a loading indicator. The pull gesture is turned off,
        // and refreshing is switched on programmatically in onStart.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter calls back into this fragment through ListAction.OnExpertItemListener.
        adapter = new ExpertAdapter(context, this, true);
        recyclerView.setAdapter(adapter);
        // End Profile List Container
        return root;
    }

    @Override
    public void onStart() {
        // The spinner is switched on before the listener is attached, so it is visible until the
        // first callback reaches updateUI.
        super.onStart();
        // Start Loading Indicator
        refreshLayout.setRefreshing(true);
        // End Loading Indicator
        // Start Firebase Database
        expertsDatabaseReference = Expert.queryList(contentDatabaseReference, expertEventListener);
        // End Firebase Database
    }

    @Override
    public void onStop() {
        // The reference is null if onStart never completed the query, and the check stops the
        // detach call from failing in that case.
        if (expertsDatabaseReference != null) {
            expertsDatabaseReference.removeEventListener(expertEventListener);
        }
        super.onStop();
    }

    /**
     * Shows the list when at least one expert was parsed. Otherwise, for a null list or one with
     * zero items, it shows the empty view. Either way it stops the refresh spinner.
     */
    protected void updateUI() {
        if (dataList != null && !dataList.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Hands the fragment's own list instance to the adapter after it has been refilled.
            adapter.updateData(dataList);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onViewProfile(Expert expert) {
        // A null expert is ignored, so no analytics event is sent and no screen is opened.
        if (expert == null) {
            return;
        }
        // The item name joins the stored event code and the expert name with an underscore. For
        // example, code "E1" and name "Smith" give "E1_Smith".
        AnalyticsUtils.sendEvent("view_expert_detail", "item_name",
                PreferencesWrapper.getEventCode(getActivity()) + "_" + expert.name);
        // Start Expert Profile View
        Intent intent = new Intent(getActivity(), ExpertProfileActivity.class);
        // ExpertProfileActivity receives only the expert id under this key, not the whole Expert
        // object.
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", expert.id);
        getActivity().startActivity(intent);
        // End Expert Profile View
    }

    @Override
    public void onRateExpert(String expertId, String expertName) {
        // EMPTY CALLBACK
    }

    @Override
    public void onAskExpertQuestion(Expert expert) {
        // EMPTY CALLBACK
    }
}
