/*
 * Shows one day's agenda as a sectioned list: a banner row, then one section per distinct start
 * time, each with a time-range header and its items. onStart turns the date argument into that
 * day's start and end. When bookmarks are enabled it also attaches the Firebase child listener and
 * the Realm MyAgenda listener. It then refreshes the banner and launches SetContentUITask to read
 * the day's agenda JSON off the main thread. The task's sorted result replaces dataList and calls
 * updateUI, which rebuilds every section; Realm changes also call updateUI, and onStop detaches
 * both listeners.
 */
package com.mellavo.eesy.agenda;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as the item listener for each AgendaSection it builds, so taps on agenda rows arrive in
 * onItemClick.
 */
public class DayScheduleFragment extends FirebaseFragment implements ListAction.OnItemListener<Agenda> {

    /**
     * Argument key holding a timestamp within the day to show; onStart reduces it to that day's
     * start and end.
     */
    public static final String EXTRA_START = "com.mellavo.eesy.EXTRA_START";

    /**
     * Agendas for the day sorted by start time; replaced wholesale by SetContentUITask and read by
     * updateUI on the main thread.
     */
    private List<Agenda> dataList;

    private SwipeRefreshLayout refreshLayout;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private CustomLinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Event event;
    private View emptyView;
    private long dateInMillis;

    /**
     * Reference returned by Agenda.query, kept so the same listener can be detached before
     * re-querying and in onStop.
     */
    private DatabaseReference agendaChildDatabaseReference;

    private boolean isBookmarkAllowed;

    /**
     * Live Realm results whose change listener triggers updateUI; set to null in onStop so a later
     * onStart registers afresh.
     */
    private RealmResults<MyAgenda> myAgendaResults;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields -1; with no bundle at all the field keeps its default of 0.
            dateInMillis = bundle.getLong(EXTRA_START, -1L);
        }

        DebugLog.w(this,"dateInMillis:" + dateInMillis + "***");

        dataList = new ArrayList<>();
        // Read once per creation from default shared preferences, defaulting to true. When false,
        // no Firebase or Realm listeners are attached and sections are built without the Realm.
        isBookmarkAllowed = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("enable_profile_mysched", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.container_recyclerview, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Swipe-to-refresh is disabled, so the spinner only signals loading: it is turned on in
        // onStart and off at the end of updateUI.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        emptyView = UIUtils.setEmptyView(view,
                R.drawable.ic_empty_sched,
                getString(R.string.empty_schedule_main),
                getString(R.string.empty_schedule_desc));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        try {
            long start = TimeUtils.getStartOfDay(dateInMillis);
            long end = TimeUtils.getEndOfDay(dateInMillis);

            if (isBookmarkAllowed) {
                // Detach any earlier registration first so a repeated onStart does not leave the
                // listener attached twice.
                if (agendaChildDatabaseReference != null) {
                    agendaChildDatabaseReference.removeEventListener(agendaChildListener);
                }
                agendaChildDatabaseReference = Agenda.query(contentDatabaseReference, start, end, agendaChildListener);

                RealmQuery<MyAgenda> query = defaultRealm.where(MyAgenda.class);
                if (query != null && query.findAll() != null) {
                    // Listeners on an earlier result set are dropped before it is replaced, for
                    // the same reason.
                    if (myAgendaResults != null) {
                        myAgendaResults.removeAllChangeListeners();
                    }
                    myAgendaResults = query.findAll();
                    // Any change to stored MyAgenda rows rebuilds the list, so bookmark state is
                    // redrawn from the same data.
                    myAgendaResults.addChangeListener(new RealmChangeListener<RealmResults<MyAgenda>>() {
                        @Override
                        public void onChange(RealmResults<MyAgenda> myAgendas) {
                            updateUI();
                        }
                    });
                }
            }

            String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
            // The banner is only refreshed here if updateUI has already added a banner section;
            // that section is always added first, hence item position 0.
            if (JSONObjectWrapper.isValid(contentProperties)) {
                JSONObjectWrapper json = new JSONObjectWrapper(contentProperties);
                event = new Event(json);

                BannerSection bannerSection = (BannerSection) sectionedRecyclerViewAdapter.getSection("banner");
                if (bannerSection != null && event != null) {
                    bannerSection.setImageUrl(event.bannerUrl);
                    sectionedRecyclerViewAdapter.notifyItemChanged(0);
                }
            }

            // start and end are passed as varargs and read back as longs[0] and longs[1] in
            // doInBackground.
            SetContentUITask uiTask = new SetContentUITask();
            uiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, start, end);
        } catch (JSONException e) {
            PrintException.print(getActivity(), e);
        }
    }

    @Override
    public void onStop() {
        if (agendaChildDatabaseReference != null) {
            agendaChildDatabaseReference.removeEventListener(agendaChildListener);
        }
        if (myAgendaResults != null) {
            myAgendaResults.removeAllChangeListeners();
            myAgendaResults = null;
        }

        super.onStop();
    }

    @Override
    public void onItemClick(Agenda item) {
        // Rows without an id are ignored. The analytics item name joins the event code and the id
        // with an underscore, e.g. code ABC and id 42 give ABC_42.
        if (item != null && !TextUtils.isEmpty(item.id)) {
            AnalyticsUtils.sendEvent("view_session_detail",
                    "item_name",
                    PreferencesWrapper.getEventCode(getActivity()) + "_" + item.id);

            Intent intent = new Intent(context, AgendaDetailActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.id);
            startActivity(intent);
        }
    }

    protected void updateUI() {
        // Posting defers the rebuild to a later turn of the calling thread's looper, so the
        // fragment may have been detached by then; isAdded is checked first.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                boolean isAdded = isAdded();
                DebugLog.w(DayScheduleFragment.this, "updateUI isAdded:" + isAdded + "***");
                if (!isAdded) {
                    return;
                }

                // With no data, the empty view is shown in place of the list.
                if (dataList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Every rebuild starts from no sections, so the banner is re-added as the
                    // first section each time.
                    sectionedRecyclerViewAdapter.removeAllSections();
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    BannerSection bannerSection = new BannerSection(context, R.layout.item_banner);
                    bannerSection.setImageUrl(event == null ? null : event.bannerUrl);
                    sectionedRecyclerViewAdapter.addSection("banner", bannerSection);

                    // LinkedHashMap keeps keys in insertion order. Since dataList is sorted by
                    // start time, sections come out in ascending start time, and all items sharing
                    // a start time land in one section.
                    Map<Long, List<Agenda>> dateMap = new LinkedHashMap<>();
                    List<Agenda> agendasToGroup = new ArrayList<>();

                    for (Agenda item : dataList) {
                        agendasToGroup.add(item);
                    }

                    // Group agenda items by their start time
                    ListIterator<Agenda> iterator = agendasToGroup.listIterator();
                    while (iterator.hasNext()) {
                        Agenda item = iterator.next();
                        DebugLog.w(DayScheduleFragment.this,
                                "updateUI mapping agendaTime:" + item.timeStart
                                        + "|title:" + item.program
                                        + "***");
                        if (dateMap.containsKey(item.getTimeStart())) {
                            List<Agenda> list = dateMap.get(item.getTimeStart());
                            list.add(item);
                        } else {
                            List<Agenda> list = new ArrayList<>();
                            list.add(item);
                            dateMap.put(item.getTimeStart(), list);
                        }
                    }

                    int scrollPosition = 0;
                    // Adapter position of the next section header: position 0 is the banner, and
                    // each section takes one header row plus its items. E.g. sections of 3 and 2
                    // items put their headers at 1 and 5.
                    int itemCount = 1;
                    for (Map.Entry<Long, List<Agenda>> entry: dateMap.entrySet()) {
                        List<Agenda> itemList = entry.getValue();
                        // Within a section, items are ordered by id.
                        Collections.sort(itemList, new Comparator<Agenda>() {
                            public int compare(Agenda lhs, Agenda rhs) {
                                return lhs.id.compareTo(rhs.id);
                            }
                        });

                        AgendaSection agendaSection;
                        if (isBookmarkAllowed) {
                            agendaSection = new AgendaSection(itemList, defaultRealm);
                        } else {
                            agendaSection = new AgendaSection(itemList);
                        }

                        // The section end comes from the last item after the id sort. An end of -1
                        // means none is set, so the end of that start time's day is used instead.
                        Agenda lastAgenda = itemList.get(itemList.size() - 1);
                        long endTime = lastAgenda.getTimeEnd() != -1L ?
                                lastAgenda.getTimeEnd() : TimeUtils.getEndOfDay(entry.getKey());

                        agendaSection.setSectionTime(entry.getKey(), endTime);
                        agendaSection.setItemListener(DayScheduleFragment.this);
                        sectionedRecyclerViewAdapter.addSection(agendaSection);

                        // Remember the position of the section currently in progress (header plus items)
                        if (TimeUtils.isSessionOnGoing(entry.getKey(), endTime)) {
                            // If several sections are ongoing, the last one wins because each
                            // overwrites scrollPosition.
                            scrollPosition = itemCount;
                        }
                        itemCount += itemList.size() + 1;
                    }
                    dateMap.clear();
                    sectionedRecyclerViewAdapter.notifyDataSetChanged();

                    // Position 0 is never a section header, so 0 means nothing was ongoing and the
                    // list keeps its position.
                    if (scrollPosition > 0) {
                        layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
                    }
                }

                // Reached on both branches, so the spinner turned on in onStart stops once
                // updateUI runs while attached.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Reads the day's stored agenda JSON on a pool thread and returns it sorted by start time. It
     * returns null when the stored string is not a valid array or parsing fails.
     */
    private class SetContentUITask extends AsyncTask<Long, Void, List<Agenda>> {

        @Override
        protected List<Agenda> doInBackground(Long... longs) {
            long start = longs[0];
            long end = longs[1];
            try {
                String contentJSON = PreferencesWrapper.getContentAgenda(getActivity(), start, end);
                if (JSONArrayWrapper.isValid(contentJSON)) {
                    JSONArrayWrapper jsonArray = new JSONArrayWrapper(contentJSON);

                    List<Agenda> agendas = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObjectWrapper json = jsonArray.getJSONObjectWrapper(i);
                        Agenda agenda = new Agenda(json);
                        DebugLog.w(DayScheduleFragment.this,
                                "SetContentUITask agenda id:" + agenda.id
                                        + "|title:" + (agenda.program != null ? agenda.program : "NULL")
                                        + "***");
                        agendas.add(agenda);
                    }

                    List<Agenda> sortedAgendas = new ArrayList<Agenda>();
                    for (Agenda item : agendas) {
                        sortedAgendas.add(item);
                    }

                    // Collections.sort is stable, so items with equal start times keep their JSON
                    // order until updateUI re-sorts each group by id.
                    Collections.sort(sortedAgendas, new Comparator<Agenda>() {
                        public int compare(Agenda item1, Agenda item2) {
                            return Long.compare(item1.getTimeStart(), item2.getTimeStart());
                        }
                    });

                    return sortedAgendas;
                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Agenda> agendas) {
            super.onPostExecute(agendas);
            // A null result keeps the previous list, but updateUI still runs so the spinner is
            // stopped.
            if (agendas != null) {
                dataList = agendas;
            }
            updateUI();
        }
    }

    /**
     * Only removals are handled: the removed child's id is passed with the Realm to
     * MyAgenda.removeNonExistentEntry, and the other callbacks are left empty.
     */
    private ChildEventListener agendaChildListener = new ChildEventListener() {

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousKeyName) {
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousKeyName){
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            MyAgenda.removeNonExistentEntry(Agenda.parse(dataSnapshot).id, defaultRealm);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };
}
