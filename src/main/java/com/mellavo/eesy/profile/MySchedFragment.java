/*
 * Lists the user's saved agenda entries from the default Realm, grouped into sections by start
 * time, and shows an empty state when there are none. onStart queries MyAgenda sorted by start
 * time and then end time, redraws on every Realm change, asks MyAgenda to update the results
 * against the remote content, and attaches a Firebase child listener. onStop detaches both
 * listeners. When an agenda node is removed remotely, its matching local entry is removed, and
 * tapping an entry opens its detail screen.
 */
package com.mellavo.eesy.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.agenda.MyAgendaSection;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySchedFragment extends FirebaseFragment implements MyAgendaSection.OnMyAgendaActionListener {

    /**
     * Live query results. The ascending sort makes sections come out in time order and puts the
     * latest end time last within a start time.
     */
    private RealmResults<MyAgenda> dataList;
    private DatabaseReference agendaDatabaseReference;

    //Views
    private RecyclerView recyclerView;
    private CustomLinearLayoutManager layoutManager;
    private SectionedRecyclerViewAdapter adapter;
    private View emptyView;



    @Override
    public void onStart() {
        super.onStart();
        String[] fieldNames = {"startTime", "endTime"};
        Sort[] sorts = {Sort.ASCENDING, Sort.ASCENDING};

        // The returned reference is kept so onStop can remove the same listener.
        agendaDatabaseReference = Agenda.query(contentDatabaseReference, agendaChildListener);

        // With no default Realm, no query is made. updateUI then shows the empty state when
        // dataList is null.
        if (defaultRealm != null) {
            dataList = defaultRealm.where(MyAgenda.class).findAllSorted(fieldNames, sorts);
            dataList.addChangeListener(new RealmChangeListener<RealmResults<MyAgenda>>() {
                @Override
                public void onChange(RealmResults<MyAgenda> myAgendas) {
                    updateUI();
                }
            });

            MyAgenda.updateMyAgendaRealm(dataList, defaultRealm, contentDatabaseReference);
        }

        // Called directly because the change listener only fires on later changes.
        updateUI();
    }

    @Override
    public void onStop() {
        // Removing both listeners here balances their registration in onStart, so a restart does
        // not add duplicates.
        if (agendaDatabaseReference != null) {
            agendaDatabaseReference.removeEventListener(agendaChildListener);
        }
        if (dataList != null) {
            dataList.removeAllChangeListeners();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsUtils.sendEvent("view_myschedule", "item_name", PreferencesWrapper.getEventCode(getActivity()));
        View view = inflater.inflate(R.layout.container_recyclerview, container, false);

        // The empty-state text must contain a "+". That single character is covered by the add
        // icon.
        SpannableString spannableString = new SpannableString(getString(R.string.empty_mysched_desc));
        String string = spannableString.toString();
        int subStringIndex = string.indexOf("+");
        Drawable addIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_small);
        addIcon.setBounds(0, 0, addIcon.getIntrinsicWidth(), addIcon.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(addIcon, ImageSpan.ALIGN_BOTTOM);
        spannableString.setSpan(imageSpan, subStringIndex, subStringIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_my_sched, getString(R.string.empty_mysched_main), spannableString);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh is turned off; the list changes only through Realm updates.
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    protected void updateUI() {
        // A Realm change can arrive while the fragment is detached, and then the views may not
        // exist.
        if (!isAdded()) {
            return;
        }

        if (dataList == null || dataList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            adapter.removeAllSections();
            // LinkedHashMap keeps first-seen order, which follows the sort. For example, entries
            // at 9:00, 9:00 and 10:30 give two sections holding 2 and 1 entries.
            Map<Long, List<MyAgenda>> map = new LinkedHashMap<>();
            for (MyAgenda item : dataList) {
                if (map.containsKey(item.getStartTime())) {
                    map.get(item.getStartTime()).add(item);

                } else {
                    List<MyAgenda> list = new ArrayList<>();
                    list.add(item);
                    map.put(item.getStartTime(), list);
                }
            }

            if (map.size() > 0) {
                int ongoingPosition = 0;
                int adapterPosition = 0;
                for (Map.Entry<Long, List<MyAgenda>> entry : map.entrySet()) {
                    List<MyAgenda> myAgendaList = entry.getValue();
                    MyAgendaSection section = new MyAgendaSection(getActivity(), myAgendaList);

                    MyAgenda lastItem = myAgendaList.get(myAgendaList.size() - 1);
                    // The section ends at the last entry's end time, the latest for that start
                    // because of the sort. An end time of -1 falls back to the end of the start
                    // day.
                    long endTime = lastItem.getEndTime() != -1 ?
                            lastItem.getEndTime() : TimeUtils.getEndOfDay(entry.getKey());
                    long startTime = entry.getKey();
                    section.setSectionTime(startTime, endTime);
                    section.setItemListener(this);
                    adapter.addSection(String.valueOf(startTime), section);

                    // If several sections are ongoing, the last one wins.
                    if (TimeUtils.isSessionOnGoing(startTime, endTime)) {
                        ongoingPosition = adapterPosition;
                    }

                    // Each section takes one extra row beyond its entries. With sections of 2 and
                    // 1 entries, the second section starts at position 3.
                    adapterPosition += myAgendaList.size() + 1;
                }
                map.clear();
                adapter.notifyDataSetChanged();

                // A position of 0 means either no ongoing section or the first one, and the list
                // is already at the top in both cases.
                if (ongoingPosition > 0) {
                    layoutManager.scrollToPositionWithOffset(ongoingPosition, 0);
                }

            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewDetail(MyAgenda item) {
        // A null entry is ignored. Otherwise its id is passed as the extra that
        // AgendaDetailActivity reads.
        if (item != null) {
            Intent intent = new Intent(getActivity(), AgendaDetailActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.getId());
            startActivity(intent);
        }
    }


    /** ChildEventListener */

    private ChildEventListener agendaChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) { }
        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) { }
        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            // Process node removed
            Agenda item = Agenda.parse(dataSnapshot);
            MyAgenda.removeNonExistentEntry(item.id, defaultRealm);
        }
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) { }
        @Override
        public void onCancelled(DatabaseError databaseError) { }
    };
}
