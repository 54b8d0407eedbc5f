/*
 * Shows one expert's profile, identified by the EXTRA_KEY_ID intent extra. onCreate checks the id,
 * wires the collapsing header and a non-scrolling sectioned list, and then attaches
 * expertEventListener to the expert's record. On each data change the listener parses the expert
 * and posts an engagement count. When EXTRA_SHOW_ASSIGNMENT allows, it fetches each assigned
 * agenda item once into agendaList, rebuilding the session section after every reply, and then
 * fills the header via updateUI, which also calls the visit-count function. onDestroy detaches the
 * listener, and tapping a session opens AgendaDetailActivity.
 */
package com.mellavo.eesy.expert;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Expert;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpertProfileActivity extends FirebaseActivity implements ListAction.OnItemListener<Agenda> {

    private String expertId;
    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;

    private AppBarLayout appBarLayout;
    private TextView tvLabel;
    private TextView tvSublabel;
    private TextView tvDescription;
    private ImageView ivHeader;
    private ImageView avatar;

    /**
     * Kept from queryListByKey so onDestroy can detach expertEventListener from the same
     * reference.
     */
    private DatabaseReference expertsDatabaseReference;
    /**
     * Shared by the per-agenda callbacks, which append to it, and by setAgendaExperts, which reads
     * it.
     */
    private List<Agenda> agendaList;
    /**
     * Null until the first snapshot is parsed; updateUI, addVisitCount and the offset listener
     * read it.
     */
    private Expert expert;

    private SectionedRecyclerViewAdapter adapter;

    public static final String EXTRA_SHOW_ASSIGNMENT = "com.mellavo.eesy.EXTRA_SHOW_ASSIGNMENT";
    private boolean showAssignment;

    /**
     * May fire again whenever the expert record changes, and each firing repeats the whole pass:
     * parse, count, fetch assignments, update the UI.
     */
    private ValueEventListener expertEventListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ExpertProfileActivity.this, "onDataChange"
                    + " dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL")
                    + "***");
            // A missing record does nothing here, so the screen keeps its empty views with no
            // message.
            if (dataSnapshot.exists()) {
                expert = Expert.parse(dataSnapshot);

                // An empty string is sent as the name when the expert failed to parse or has no
                // name.
                EngagementUtils.postCountApi(ExpertProfileActivity.this,null,"expert",
                        "",expertId, (expert != null && expert.name != null) ?
                                expert.name : "");

                if(showAssignment) {
                    // The list is reused and cleared, so a later change of the record does not
                    // append a second copy of the sessions.
                    if (agendaList == null) {
                        agendaList = new ArrayList<>();
                    } else {
                        agendaList.clear();
                    }
                    // Fetch the agenda items assigned to this expert
                    for (DataSnapshot agendaSnapshot : dataSnapshot.child("assignments").getChildren()) {
                        // Only the child keys of "assignments" are used, as agenda ids; their
                        // values are ignored.
                        String agendaId = agendaSnapshot.getKey();
                        // One one-shot query per id; each parsed item is appended when its reply
                        // is handled, so list order follows reply handling.
                        Agenda.queryByKeyOnce(contentDatabaseReference, agendaId, new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    Agenda agenda = Agenda.parse(dataSnapshot);
                                    agendaList.add(agenda);
                                }
                                // Runs for every reply, even a missing item, so with 3 assignments
                                // the section is rebuilt three times, and the header changes from
                                // "Session" to "Sessions" once a second item has arrived.
                                setAgendaExperts();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // do nothing
                            }
                        });
                    }
                }
                // Runs right after the agenda queries are issued, without waiting for their
                // replies.
                updateUI();

            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // do nothing
        }
    };

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event event) {
        // An empty URL is passed when there is no event or no header URL, with
        // default_header_banner as the fallback image.
        String headerUrl = event != null && !TextUtils.isEmpty(event.headerUrl)
                ? event.headerUrl : "";
        AppUtils.applyImageCache(this, headerUrl, ivHeader, R.drawable.default_header_banner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFunctions = FirebaseFunctions.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        setContentView(R.layout.detail_expert);
        setupActionBar(true, "");

        expertId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");

        // Returns right after finish so no view setup or database listener runs without an id.
        if (TextUtils.isEmpty(expertId)) {
            // Cannot proceed without proper data
            Toast.makeText(ExpertProfileActivity.this, "No profile to view", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        // Assignments are shown unless the caller passes false.
        showAssignment = getIntent().getBooleanExtra(EXTRA_SHOW_ASSIGNMENT,true);

        appBarLayout = findViewById(R.id.appbar);
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.collapsing_toolbar);
        ivHeader = findViewById(R.id.backdrop);
        avatar = findViewById(R.id.avatar);
        tvLabel = (TextView) findViewById(R.id.tv_name);
        tvSublabel = (TextView) findViewById(R.id.tv_affiliation);
        tvDescription= (TextView) findViewById(R.id.label_desc);

        //Set colors for collapsing toolbar
        toolbarLayout.setContentScrimColor(getResources().getColor(R.color.primaryColor));
        tvLabel.setTextColor(getResources().getColor(R.color.collapsingToolbarTitleColor));
        tvSublabel.setTextColor(getResources().getColor(R.color.collapsingToolbarSubtitleColor));

        // Scrolling is turned off in both the view and its layout manager, and auto-measure is
        // enabled, so the list takes the height of its contents inside the surrounding layout.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setScrollEnabled(false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        // Attached last because its callback writes to the views found above.
        expertsDatabaseReference = Expert.queryListByKey(contentDatabaseReference, expertId, expertEventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume with a count of 1, so returning to the screen logs another visit.
        Bundle params = new Bundle();
        params.putString("expert", expertId);
        params.putInt("expertVisitCount", 1);
        mAnalytics.logEvent("participantRatingsData", params);
    }

    /**
     * Sends the expert's name and id plus the stored event code to the "speakerProfileVisits"
     * callable function. The continuation casts the returned data to String, and getResult throws
     * for a failed call, which makes the returned task fail. expert must be non-null; it is called
     * only from updateUI's non-null branch.
     */
    private Task<String> addVisitCount() {
        Map<String,String> map = new HashMap<>();
        map.put("speakerName",expert.name);
        map.put("speakerID",expertId);
        map.put("eventCode",PreferencesWrapper.getEventCode(getApplicationContext()));

        return mFunctions
                .getHttpsCallable("speakerProfileVisits")
                .call(map)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        return (String)task.getResult().getData();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished early for a missing id.
        if (expertsDatabaseReference != null) {
            expertsDatabaseReference.removeEventListener(expertEventListener);
        }
        super.onDestroy();
    }

    /**
     * Called after each expert snapshot, so the visit count and header contents are refreshed
     * every time the record changes.
     */
    private void updateUI() {
        if (expert != null) {
            addVisitCount();
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                // -1 marks "not measured yet"; the total scroll range is read once, on the first
                // offset callback.
                int scrollRange = -1;
                boolean isShown = false;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }

                    // Fully collapsed: show the name in the toolbar instead of the header views
                    if (scrollRange + offset == 0) {
                        // isShown makes each switch happen once per transition instead of on every
                        // offset. For example, with a range of 300, an offset of -300 counts as
                        // collapsed.
                        if (!isShown) {
                            tvLabel.setVisibility(View.GONE);
                            tvSublabel.setVisibility(View.GONE);
                            avatar.setVisibility(View.GONE);
                            setToolbarTitle(expert.name);
                            isShown = true;
                        }
                        // Expanded again: restore the header views
                    } else if (isShown) {
                        avatar.setVisibility(View.VISIBLE);
                        tvLabel.setVisibility(View.VISIBLE);
                        tvSublabel.setVisibility(View.VISIBLE);
                        setToolbarTitle(" ");
                        isShown = false;
                    }
                }
            });

            // Empty name or affiliation leaves the view's existing text in place rather than
            // clearing it.
            if (!TextUtils.isEmpty(expert.name)) {
                tvLabel.setText(expert.name);
            }

            if (!TextUtils.isEmpty(expert.affiliation)) {
                tvSublabel.setText(expert.affiliation);
            }

            if (!TextUtils.isEmpty(expert.description)) {
                tvDescription.setText(expert.description);
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }

            AppUtils.applyImageCache(this, expert.imageLink, avatar, R.drawable.ic_speaker_default);

        } else {
            // Reached when Expert.parse returned null for an existing snapshot.
            Toast.makeText(this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        }
    }

    private void setAgendaExperts() {
        // All sections are removed first, so rebuilding after each agenda reply never stacks
        // duplicate sections.
        adapter.removeAllSections();

        if (agendaList != null && !agendaList.isEmpty()) {
            // With one item the header is "Session"; with two or more it is "Sessions".
            String header = agendaList.size() > 1 ?
                    "Sessions" : "Session";
            ExpertAgendaSection section = new ExpertAgendaSection(this, header, agendaList);
            section.setItemListener(this);
            adapter.addSection(section);
            adapter.notifyDataSetChanged();


        }
    }

    @Override
    public void onItemClick(Agenda agenda) {
        if (agenda != null) {
            Intent intent = new Intent(this, AgendaDetailActivity.class);
            // Passes the agenda id under the same extra key this activity reads its own id from.
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agenda.id);

            startActivity(intent);
        }
    }
}
