/*
 * Shows one awardee's profile in a collapsing-toolbar layout, with an optional list of that
 * awardee's agenda sessions; the awardee is chosen by the id extra. onCreate binds the views and
 * the adapter, then registers awardeeEventListener on the awardee's record. Each update parses the
 * awardee and fills the header through updateUI. When assignments are shown, it also looks up
 * every key under "assignments" once and rebuilds the session section after each lookup returns.
 * The listener stays registered until onDestroy removes it, and tapping a session opens
 * AgendaDetailActivity with that session's id.
 */
package com.mellavo.eesy.awardee;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Awardee;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.expert.ExpertAgendaSection;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AwardeeProfileActivity extends FirebaseActivity implements ListAction.OnItemListener<Agenda> {

    /**
     * Boolean extra; when it is absent, onCreate treats it as true, so sessions are loaded unless
     * the caller passes false.
     */
    public static final String EXTRA_SHOW_ASSIGNMENT = "com.mellavo.eesy.EXTRA_SHOW_ASSIGNMENT";

    private Awardee mAwardee;

    private String mAwardeeId;
    private List<Agenda> mAgendaList;
    private SectionedRecyclerViewAdapter mAdapter;

    private TextView mTvLabel;
    private TextView mTvSublabel;
    private TextView mTvDescription;
    private ImageView mIvHeader;
    private ImageView mAvatar;
    private AppBarLayout appBarLayout;

    private boolean mShowAssignment;
    private DatabaseReference awardeesDatabaseReference;
    /**
     * Fires on the first load and again whenever the awardee record changes; if the record does
     * not exist, the screen is left as it was.
     */
    private ValueEventListener awardeeEventListener = new ValueEventListener() {
        public void onDataChange(DataSnapshot snapshot) {
            DebugLog.w(AwardeeProfileActivity.this, "onDataChange dataSnapshotExists:" + (snapshot != null ? snapshot.toString() : "NULL") + "***");
            if (snapshot.exists()) {
                mAwardee = Awardee.parse(snapshot);
                if (mShowAssignment) {
                    // Reused and cleared so that each update rebuilds the session list from empty.
                    if (mAgendaList == null) {
                        mAgendaList = new ArrayList();
                    } else {
                        mAgendaList.clear();
                    }
                    // Only the keys of the assignment children are used; each key is resolved with
                    // a one-time query against contentDatabaseReference.
                    Iterator it = snapshot.child("assignments").getChildren().iterator();
                    while (it.hasNext()) {
                        Agenda.queryByKeyOnce(contentDatabaseReference, ((DataSnapshot) it.next()).getKey(), new ValueEventListener() {
                            public void onDataChange(DataSnapshot agendaSnapshot) {
                                if (agendaSnapshot.exists()) {
                                    mAgendaList.add(Agenda.parse(agendaSnapshot));
                                }
                                // Runs after every lookup, found or not, so the section is redrawn
                                // as results arrive. With three assignments it is rebuilt three
                                // times, and the last rebuild holds every session that exists.
                                setAgendaExperts();
                            }

                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
                // The header is filled at once and does not wait for the agenda lookups.
                updateUI();
            }
        }

        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event event) {
        // Starts empty, so with no event or no header URL an empty URL is passed together with the
        // default banner drawable.
        String url = "";
        if (event != null && !TextUtils.isEmpty(event.headerUrl)) {
            url = event.headerUrl;
        }
        AppUtils.applyImageCache(this, url, mIvHeader, R.drawable.default_header_banner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_expert);
        setupActionBar(true, "");

        // The same extra key that AwardeesFragment and onItemClick use to pass an id.
        mAwardeeId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");
        // Without an id there is nothing to query, so the activity closes before any view or
        // listener is set up, and onDestroy then finds awardeesDatabaseReference null.
        if (TextUtils.isEmpty(mAwardeeId)) {
            Toast.makeText(this, "No profile to view", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mShowAssignment = getIntent().getBooleanExtra(EXTRA_SHOW_ASSIGNMENT, true);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mIvHeader = (ImageView) findViewById(R.id.backdrop);
        mAvatar = (ImageView) findViewById(R.id.avatar);
        mTvLabel = (TextView) findViewById(R.id.tv_name);
        mTvSublabel = (TextView) findViewById(R.id.tv_affiliation);
        mTvDescription = (TextView) findViewById(R.id.label_desc);

        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.primaryColor));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The list sits inside the scrolling collapsing layout, so its own scrolling is turned off
        // and it is auto-measured to full height, leaving the outer layout to do the scrolling.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setScrollEnabled(false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(mAdapter);

        // The returned reference is kept so that onDestroy can detach this same listener.
        awardeesDatabaseReference = Awardee.queryListByKey(contentDatabaseReference, mAwardeeId, awardeeEventListener);
    }

    @Override
    protected void onDestroy() {
        if (awardeesDatabaseReference != null) {
            awardeesDatabaseReference.removeEventListener(awardeeEventListener);
        }
        super.onDestroy();
    }

    private void updateUI() {
        if (mAwardee != null) {
            // Swaps the large name, affiliation and avatar for a toolbar title once the app bar is
            // fully collapsed, and swaps them back when it opens again.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShown = false;
                int scrollRange = -1;

                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The total scroll range is read once, on the first offset callback, and
                    // reused after that.
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // verticalOffset runs from 0 when expanded down to minus the scroll range when
                    // collapsed; with a range of 300, an offset of -300 sums to 0 and counts as
                    // collapsed.
                    if (scrollRange + verticalOffset == 0) {
                        // isShown means views change only when crossing between collapsed and not
                        // collapsed, not on every offset callback.
                        if (!isShown) {
                            mTvLabel.setVisibility(View.GONE);
                            mTvSublabel.setVisibility(View.GONE);
                            mAvatar.setVisibility(View.GONE);
                            setToolbarTitle(mAwardee.name);
                            isShown = true;
                        }
                    } else if (isShown) {
                        mAvatar.setVisibility(View.VISIBLE);
                        mTvLabel.setVisibility(View.VISIBLE);
                        mTvSublabel.setVisibility(View.VISIBLE);
                        setToolbarTitle(" ");
                        isShown = false;
                    }
                }
            });
            // If the record's name or affiliation is empty, that view keeps its existing text,
            // whereas an empty description hides its view.
            if (!TextUtils.isEmpty(mAwardee.name)) {
                mTvLabel.setText(mAwardee.name);
            }
            if (!TextUtils.isEmpty(mAwardee.affiliation)) {
                mTvSublabel.setText(mAwardee.affiliation);
            }
            if (!TextUtils.isEmpty(mAwardee.description)) {
                mTvDescription.setText(mAwardee.description);
                mTvDescription.setVisibility(View.VISIBLE);
            } else {
                mTvDescription.setVisibility(View.GONE);
            }

            AppUtils.applyImageCache(this, mAwardee.imageLink, mAvatar, R.drawable.ic_speaker_default);
        } else {
            Toast.makeText(this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        }
    }

    private void setAgendaExperts() {
        // Removing sections first makes each call replace the session section rather than stack a
        // new one; an empty list leaves the list blank.
        mAdapter.removeAllSections();
        if (mAgendaList != null && !mAgendaList.isEmpty()) {
            // One session gives the heading "Session"; two or more give "Sessions".
            String title = mAgendaList.size() > 1 ? "Sessions" : "Session";
            ExpertAgendaSection agendaSection = new ExpertAgendaSection(this, title, mAgendaList);
            agendaSection.setItemListener(this);
            mAdapter.addSection(agendaSection);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(Agenda item) {
        if (item != null) {
            Intent intent = new Intent(this, AgendaDetailActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.id);
            startActivity(intent);
        }
    }
}
