/*
 * Shows one agenda session and keeps it live from a Firebase Realtime Database node, keyed by the
 * id in the launching intent. The user can also bookmark the session into a local Realm schedule,
 * rate it, read or ask questions, open a poll or the venue map, and follow a conference link.
 * onResume attaches three listeners and onPause removes them, so updates arrive only while the
 * screen is in front: the agenda node, its conferenceLink child on the same reference, and the
 * questions list. The agenda and questions listeners both write shared fields (agenda,
 * questionsList, the unread count) and then call updateUI, which redraws every view from those
 * fields once an agenda exists. Adding or removing a bookmark writes or deletes a MyAgenda record
 * and posts a form submission to the event's schedule URL.
 */
package com.mellavo.eesy.agenda;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.DataTaskCallback;
import com.mellavo.eesy.data.PostDataTask;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Expert;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.data.model.Question;
import com.mellavo.eesy.data.model.RatingAgenda;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.expert.ExpertProfileActivity;
import com.mellavo.eesy.feedback.AskQuestionActivity;
import com.mellavo.eesy.feedback.PollActivity;
import com.mellavo.eesy.feedback.RateDialog;
import com.mellavo.eesy.feedback.RateExpertDialog;
import com.mellavo.eesy.feedback.RateSessionDialog;
import com.mellavo.eesy.map.MapActivity;
import com.mellavo.eesy.questions.QuestionsListActivity;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The activity is itself the click handler for the poll, rate, questions and venue labels, the
 * receiver of rating results, and the listener handed to each expert section.
 */
public class AgendaDetailActivity extends FirebaseActivity implements View.OnClickListener, RateDialog.OnRateActionListener, ListAction.OnExpertItemListener {

    private static ArrayList<String> eventTitle = new ArrayList<>();
    private AppBarLayout appBarLayout;
    private TextView tvLabel, tvSublabel, tvTime, tvOngoing, tvRateSession, tvQuestions, tvPoll, tvVenue, tvDesc;
    private View containerTime;
    private ImageView ivHeader;


    /**
     * Returned by Agenda.queryByKey in fetchConferenceLink. Both agendaValueListener and
     * conferenceValueListener are registered on this one reference, and onPause removes both from
     * it.
     */
    private DatabaseReference agendaDatabaseReference;
    private DatabaseReference questionsDatabaseReference;

    /**
     * Read from the intent extra in onCreate and used as the key for the database query, the Realm
     * lookups and the extras passed to child screens. It is null if the extra was not supplied.
     */
    private String agendaId;
    /**
     * Taken from the first stored User on every onResume. The questions listener keeps only
     * questions whose speaker id equals this value, so while it is null no question is listed.
     */
    private String speakerId;
    private String speakerName;
    private Agenda agenda;
    /**
     * Looked up once in onCreate. A non-null value marks the rate-session label as selected in
     * updateUI, while onRateResult sets the selection directly without reloading this field.
     */
    private RatingAgenda ratingAgenda;

    /**
     * Read once in onCreate. When false, onCreateOptionsMenu inflates nothing, and
     * onPrepareOptionsMenu skips the bookmark item entirely.
     */
    private boolean isBookmarkAllowed;
    /**
     * Set from the count of MyAgenda records with this id on each agenda snapshot, and flipped by
     * add and remove. It decides both the menu icon and which of the two actions the menu item
     * runs.
     */
    private boolean isBookmarked;
    /**
     * Captured in onPrepareOptionsMenu. updateBookmarkStatus calls methods on it, so the menu must
     * have been prepared before that call.
     */
    private MenuItem menuItem;

    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private RelativeLayout questionsLayout, unreadQuestionsCircle;
    private TextView tvUnreadQuestionsCount;
    /**
     * Rebuilt from scratch on each non-empty questions snapshot. It stays null until the first
     * one, and while it is null or empty updateUI hides the questions layout.
     */
    private ArrayList<Question> questionsList;
    private TextView tvConfLink;
    /**
     * Holds the newest link read from the snapshot, possibly with its scheme rewritten. The click
     * listener reads this field when tapped, so it always opens the latest value.
     */
    private String confLink;
    private ValueEventListener conferenceValueListener;
    /**
     * Kept so that updateUI can remove the previous listener before adding a new one. Otherwise
     * each redraw would stack another listener on the app bar.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;



    @Override
    public void eventOutput(final Event event) {
        // When the event or its header URL is missing, an empty URL is passed together with the
        // default banner drawable.
        String headerUrl = event != null && !TextUtils.isEmpty(event.headerUrl) ? event.headerUrl : "";
        AppUtils.applyImageCache(this, headerUrl, ivHeader, R.drawable.default_header_banner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate only binds views and reads the intent and preferences. Every database listener
        // is attached later, in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_agenda);
        setupActionBar(true, "");

        appBarLayout = findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

        tvLabel = findViewById(R.id.tv_title);
        tvSublabel = findViewById(R.id.tv_track);
        tvLabel.setTextColor(getResources().getColor(R.color.collapsingToolbarTitleColor));
        tvSublabel.setTextColor(getResources().getColor(R.color.collapsingToolbarSubtitleColor));

        ivHeader = findViewById(R.id.backdrop);

        containerTime = findViewById(R.id.container_time);
        tvOngoing = findViewById(R.id.tv_ongoing);
        tvTime = findViewById(R.id.tv_time);
        tvVenue = findViewById(R.id.tv_room);
        tvPoll = findViewById(R.id.tv_poll);
        tvRateSession = findViewById(R.id.tv_rate_session);
        questionsLayout = findViewById(R.id.questions_layout);
        unreadQuestionsCircle = findViewById(R.id.agenda_detail_unread_questions_count_circle);
        tvUnreadQuestionsCount = findViewById(R.id.tv_agenda_detail_unread_questions_count);
        tvQuestions = findViewById(R.id.tv_questions);
        tvDesc = findViewById(R.id.tv_detail);

        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.primaryColor));

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        // The list sits inside a scrolling parent. Nested scrolling is switched off, and the
        // layout manager below disables its own scrolling and auto-measures, so the list takes its
        // full height and scrolls with the page.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this);
        linearLayoutManager.setScrollEnabled(false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        agendaId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");
        isBookmarkAllowed = PreferencesWrapper.isBookmarkAllowed(this);

        // The stored rating for this session, if any. This lookup happens only once per activity
        // instance.
        ratingAgenda = defaultRealm.where(RatingAgenda.class).equalTo("sessionId", agendaId).findFirst();

        tvConfLink = findViewById(R.id.tv_conference);
    }


    /**
     * Agenda.queryByKey registers agendaValueListener and returns the reference, and a second
     * listener is then added to that same reference to watch the conferenceLink child. It runs on
     * every onResume, and onPause removes both listeners, so they do not pile up across resumes.
     */
    private void fetchConferenceLink() {
        agendaDatabaseReference = Agenda.queryByKey(contentDatabaseReference, agendaId, agendaValueListener);

        // addValueEventListener returns the listener it was given, which is stored so that onPause
        // can remove it.
        conferenceValueListener = agendaDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // When the child is absent, the label keeps whatever visibility and text it
                // already had.
                if(dataSnapshot.child("conferenceLink").exists()){
                    tvConfLink.setVisibility(View.VISIBLE);
                    tvConfLink.setText("Join conference");
                    confLink = dataSnapshot.child("conferenceLink").getValue(String.class);

                    // String.replace rewrites every occurrence of https in the link, not only the
                    // scheme prefix, so the link opens through whichever app handles the zoomus
                    // scheme.
                    if (confLink.contains("zoom")) {
                        // open Zoom links in the Zoom app
                        confLink = confLink.replace("https", "zoomus");
                    }
                    tvConfLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_VIEW lets the system choose the app that handles the link's
                            // scheme.
                            Uri uri = Uri.parse(confLink);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    });
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are attached here rather than in onCreate, because onPause detaches them on
        // every pause.
        fetchConferenceLink();

        // If no user is stored, speakerId and speakerName keep their previous values, which are
        // null on the first resume.
        User user = userRealm.where(User.class).findFirst();
        if (user != null) {
            speakerId = user.getSpeakerId();
            speakerName = user.getFullName();
            DebugLog.w(this, "Agenda agendaId:" + (agendaId != null ? agendaId : "NULL") + "|speakerId:" + (speakerId != null ? speakerId : "NULL") + "|speakerName:" + (speakerName != null ? speakerName : "NULL") + "***");
        }

        // Attached after speakerId is read, because the listener's filter compares each question
        // against that field.
        questionsDatabaseReference = Question.addListener(contentDatabaseReference, agendaId, questionsValueListener);
    }

    @Override
    protected void onPause() {
        // The reference is null only if fetchConferenceLink never ran. Both agenda-side listeners
        // live on this reference.
        if (agendaDatabaseReference != null) {
            agendaDatabaseReference.removeEventListener(agendaValueListener);
            agendaDatabaseReference.removeEventListener(conferenceValueListener);
        }

        if (questionsDatabaseReference != null)
            questionsDatabaseReference.removeEventListener(questionsValueListener);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Each snapshot replaces the whole Agenda object with a freshly parsed one. Its
     * unreadQuestionsCount is whatever Agenda.parse leaves it as until the next questions snapshot
     * recounts it.
     */
    private ValueEventListener agendaValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);
                // Whether the session is bookmarked is decided only by the local MyAgenda table,
                // not by the database.
                isBookmarked = defaultRealm.where(MyAgenda.class).equalTo("id", agenda.id).count() > 0;

                updateUI();

            } else {
                // A missing node means the id does not resolve, so the screen shows an error toast
                // and closes.
                Toast.makeText(AgendaDetailActivity.this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Keeps the questions addressed to the current user's speaker id and counts as unread those
     * newer than the stored timestamp that also belong to this agenda. Example: with a stored
     * timestamp of 1000 and matching questions at 900, 1200 and 1500, the list holds 3 and the
     * unread count is 2. A snapshot that does not exist leaves the list and the count unchanged
     * and skips the redraw.
     */
    private ValueEventListener questionsValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(AgendaDetailActivity.this, "onDataChange questions dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "|exists:" + dataSnapshot.exists() + "***");

            if (dataSnapshot.exists()) {
                Question question;

                if (agenda != null) {
                    // The count is reset before recounting, so repeated snapshots do not add to
                    // it.
                    agenda.unreadQuestionsCount = 0;
                }

                // A single timestamp from preferences is the cut-off for every agenda, not a value
                // stored per session.
                long agendaTimestamp = PreferencesWrapper.getTimestamp(AgendaDetailActivity.this);
                questionsList = new ArrayList<>();
                for (DataSnapshot questionSnapshot : dataSnapshot.getChildren()) {
                    question = Question.parse(questionSnapshot);
                    if (null == question) {
                        continue;
                    }

                    DebugLog.w(AgendaDetailActivity.this, "onDataChange questionItem speakerId:" + question.getSpeakerId() + "|agendaId:" + question.getAgendaId() + "|asker:" + question.getAsker() + "***");
                    // Only questions whose speaker id matches the user's are listed. While
                    // speakerId is null, nothing is added.
                    if (speakerId != null && question.getSpeakerId().contentEquals(speakerId)) {
                        questionsList.add(question);

                        // The comparison is strict, so a question whose timestamp equals the
                        // stored one counts as read.
                        if (question.getTimestamp() > agendaTimestamp) {
                            String questionsAgendaId = question.getAgendaId();
                            if (agenda != null && agenda.id != null && questionsAgendaId != null && agenda.id.contentEquals(questionsAgendaId)) {
                                agenda.unreadQuestionsCount++;
                            }
                        }
                    }
                }

                DebugLog.w(AgendaDetailActivity.this, "onDataChange questions questionsListSize:" + questionsList.size() + "***");
                // If the agenda has not arrived yet, updateUI does nothing. The list is kept and
                // shown once the agenda listener calls updateUI.
                updateUI();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Redraws everything from the current fields and can be called repeatedly. It does nothing
     * until an agenda exists. invalidateOptionsMenu makes onPrepareOptionsMenu refresh the
     * bookmark icon.
     */
    private void updateUI() {
        if (agenda != null) {
            invalidateOptionsMenu();

            tvLabel.setText(agenda.program);
            if (TextUtils.isEmpty(agenda.track)) {
                tvSublabel.setVisibility(View.GONE);
            } else {
                tvSublabel.setVisibility(View.VISIBLE);
                tvSublabel.setText(agenda.track);
            }
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                // The value -1 means the range has not been read yet. It is measured on the first
                // offset callback and then cached.
                int scrollRange = -1;

                boolean isShown = false;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // The bar is fully collapsed when the offset equals minus the range. For
                    // example, with a range of 400 and an offset of -400 the sum is 0, so the
                    // title moves into the toolbar. isShown makes each switch run once, not on
                    // every scroll event.
                    if (scrollRange + verticalOffset == 0) {
                        if (!isShown) {
                            tvLabel.setVisibility(View.GONE);
                            tvSublabel.setVisibility(View.GONE);
                            // Reads the agenda field when the callback fires, so it shows the
                            // latest parsed program.
                            setToolbarTitle(agenda.program);
                            isShown = true;
                        }
                    } else if (isShown) {
                        tvLabel.setVisibility(View.VISIBLE);
                        tvSublabel.setVisibility(TextUtils.isEmpty(agenda.track) ? View.GONE : View.VISIBLE);
                        setToolbarTitle(" ");
                        isShown = false;
                    }
                }
            });

            // An end time of -1 means there is no end, so the start time is passed as both ends of
            // the formatted range.
            long endTime = agenda.getTimeEnd() == -1 ? agenda.getTimeStart() : agenda.getTimeEnd();
            tvTime.setText(TimeUtils.formatDate(this, agenda.getTimeStart(), endTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR));
            // The ongoing check gets the raw end time, which may be -1, whereas the formatting
            // above uses the substituted one.
            if (TimeUtils.isSessionOnGoing(agenda.getTimeStart(), agenda.getTimeEnd())) {
                tvOngoing.setVisibility(View.VISIBLE);
                containerTime.setSelected(true);
            } else {
                tvOngoing.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(agenda.description)) {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(agenda.description);
            } else {
                tvDesc.setVisibility(View.GONE);
            }

            // Break sessions get no poll. onPrepareOptionsMenu likewise hides the bookmark for
            // them.
            if (Agenda.BREAK == agenda.sessionType) {
                tvPoll.setVisibility(View.GONE);

            } else {
                tvPoll.setVisibility(View.VISIBLE);
                tvPoll.setOnClickListener(this);
            }

            if (agenda.isRatable) {
                // Selected means a rating for this session was found in Realm when the activity
                // was created.
                tvRateSession.setSelected(ratingAgenda != null);
                tvRateSession.setVisibility(View.VISIBLE);
                tvRateSession.setOnClickListener(this);
            } else {
                tvRateSession.setVisibility(View.GONE);
            }

            if (questionsList != null && questionsList.size() > 0) {
                questionsLayout.setVisibility(View.VISIBLE);
                tvQuestions.setOnClickListener(this);

            } else {
                questionsLayout.setVisibility(View.GONE);
            }

            // The count comes from the questions listener. Zero or less hides the badge.
            if (agenda.unreadQuestionsCount > 0) {
                unreadQuestionsCircle.setVisibility(View.VISIBLE);
                tvUnreadQuestionsCount.setText(String.valueOf(agenda.unreadQuestionsCount));
            } else {
                unreadQuestionsCircle.setVisibility(View.GONE);
            }

            if (agenda.venue != null && !TextUtils.isEmpty(agenda.venue.name)) {
                tvVenue.setVisibility(View.VISIBLE);
                tvVenue.setText(agenda.venue.name);

                // The venue label is made clickable only when the venue has a URL, while the click
                // itself opens the map using venue.id.
                if (!TextUtils.isEmpty(agenda.venue.url)) {
                    tvVenue.setOnClickListener(this);
                }
            } else {
                tvVenue.setVisibility(View.GONE);
            }

            // A local variable that shadows the field. It is re-read from Realm, so the sections
            // receive the current user's speaker id.
            String speakerId = null;
            User user = userRealm.where(User.class).findFirst();
            if (user != null)
                speakerId = user.getSpeakerId();

            // Sections are rebuilt from scratch on every redraw, so experts are never listed
            // twice.
            sectionedRecyclerViewAdapter.removeAllSections();

            if (agenda.expert != null && agenda.expert.size() > 0) {
                int roleCount;
                String role;
                // The first pass counts experts per role to decide whether a section title is
                // plural. For example, two Speaker experts and one Moderator produce the titles
                // Speakers and Moderator.
                HashMap<String, Integer> roleCounts = new HashMap<>();
                for (Expert expert : agenda.expert) {
                    role = expert.role;
                    roleCount = null != roleCounts.get(role) ? roleCounts.get(role) : 0;
                    roleCounts.put(role, ++roleCount);
                }

                // Sorts agenda.expert in place. Sections are created in the order their role first
                // appears after sorting.
                Collections.sort(agenda.expert, new Expert.Sorter());

                AgendaExpertSection agendaExpertSection;
                for (Expert expert : agenda.expert) {
                    DebugLog.w(this, "Agenda expert isRatable:" + expert.isRatable + "|name:" + expert.name + "***");

                    // Sections are tagged by the role string. A null result means no section has
                    // been registered under this role yet.
                    agendaExpertSection = (AgendaExpertSection) sectionedRecyclerViewAdapter.getSection(expert.role);
                    if (agendaExpertSection == null) {
                        role = expert.role;
                        roleCount = null != roleCounts.get(role) ? roleCounts.get(role) : 0;
                        // The title is the role followed by an s when more than one expert shares
                        // that role.
                        String sectionTitle = new StringBuilder().append(role).append(roleCount > 1 ? "s" : "").toString();
                        agendaExpertSection = new AgendaExpertSection(sectionTitle, agenda, speakerId, defaultRealm, this);
                        agendaExpertSection.updateDataList(expert);
                        sectionedRecyclerViewAdapter.addSection(expert.role, agendaExpertSection);

                    } else {
                        agendaExpertSection.updateDataList(expert);
                    }
                }

                // A single notification is sent after all sections are added.
                sectionedRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs after each invalidateOptionsMenu call. The bookmark item is hidden until the agenda
     * loads, and also for break sessions. Otherwise it shows a check icon when bookmarked and a
     * plus icon when not.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isBookmarkAllowed) {
            menuItem = menu.findItem(R.id.action_bookmark);
            if (null != agenda && Agenda.BREAK != agenda.sessionType) {
                if (isBookmarked) {
                    menuItem.setIcon(R.drawable.ic_check);
                } else {
                    menuItem.setIcon(R.drawable.ic_add);
                }

            } else {
                menuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when bookmarks are allowed, which matches the same guard in
        // onPrepareOptionsMenu, where findItem would otherwise find nothing.
        if (isBookmarkAllowed) {
            getMenuInflater().inflate(R.menu.menu_agenda_detail, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are ignored until the agenda has loaded. The bookmark item toggles between
        // adding and removing.
        if (null != agenda) {
            if (item.getItemId() == R.id.action_bookmark) {
                if (isBookmarked) {
                    removeFromMySchedule();
                } else {
                    addToMySchedule();
                }

                return true;

            } else {
                DebugLog.w(this, "action not supported");
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries calendar instances between the session's start and end whose searchable text matches
     * the event name, a comma, and the program. It then sets the icon to match: any hit counts as
     * saved.
     */
    @SuppressWarnings("deprecation")
    private boolean isSavedToCalendar() {
        long timeStart = agenda.getTimeStart();
        long timeEnd = agenda.getTimeEnd();
        String[] projection = new String[]{CalendarContract.Events.TITLE};

        Cursor cursor = CalendarContract.Instances.query(getContentResolver(), projection, timeStart, timeEnd, event.name + ", " + agenda.program);
        int eventsCount = cursor.getCount();

        if (eventsCount > 0) {
            updateBookmarkStatus(true);
            return true;

        } else {
            updateBookmarkStatus(false);
            return false;
        }
    }

    /**
     * Marks the session bookmarked, writes or updates the MyAgenda record in a Realm transaction,
     * shows feedback, and posts an Added status.
     */
    private void addToMySchedule() {
        AnalyticsUtils.sendEvent("add_to_mysched", "item_name", PreferencesWrapper.getEventCode(this) + "_" + agenda.id);

        isBookmarked = true;
        defaultRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Realm's executeTransaction hands its own instance to execute, so defaultRealm
                // and realm refer to the same Realm here.
                MyAgenda myAgenda = MyAgenda.createOrReturn(defaultRealm, agendaId);
                myAgenda.setStartTime(agenda.getTimeStart());
                myAgenda.setEndTime(agenda.getTimeEnd());
                myAgenda.setProgram(agenda.program);
                myAgenda.setSessionType(agenda.sessionType);
                myAgenda.setSchedType(agenda.schedType);
                myAgenda.setTrack(agenda.track);

                // The venue name is stored only when one exists.
                if (null != agenda.venue && !TextUtils.isEmpty(agenda.venue.name)) {
                    myAgenda.setVenue(agenda.venue.name);
                }

                // The tip popup appears only until setFirstTip has been recorded. After that, each
                // add shows a toast instead.
                if (!PreferencesWrapper.getFirstTip(AgendaDetailActivity.this)) {
                    UIUtils.createOneButtonPopup(AgendaDetailActivity.this,
                            "Tip",
                            "Session has been added. You can go to Profile > My Schedule to view your added schedule.",
                            null).show();

                    PreferencesWrapper.setFirstTip(AgendaDetailActivity.this);
                } else {
                    Toast.makeText(AgendaDetailActivity.this, "Session has been added to your schedule.", Toast.LENGTH_LONG).show();
                }

                // The form post is started inside the transaction block, but it runs as a separate
                // task.
                sendPostData("Added");
            }
        });
        isBookmarked = true;
        // Triggers onPrepareOptionsMenu, which switches the icon to the check mark.
        invalidateOptionsMenu();
    }

    /**
     * Nothing changes until the user confirms in the dialog. The delete and the icon update happen
     * only if a record exists, while the Removed post and the toast run in either case.
     */
    private void removeFromMySchedule() {
        UIUtils.createTwoButtonPopup(this, getString(R.string.remove_bookmark_label), String.format(getString(R.string.remove_bookmark_desc), agenda.program), getString(R.string.remove), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                isBookmarked = false;

                AnalyticsUtils.sendEvent("remove_from_mysched", "item_name", PreferencesWrapper.getEventCode(AgendaDetailActivity.this) + "_" + agenda.id);

                defaultRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        MyAgenda myAgenda = defaultRealm.where(MyAgenda.class).equalTo("id", agenda.id).findFirst();
                        if (null != myAgenda) {
                            myAgenda.deleteFromRealm();

                            updateBookmarkStatus(false);
                        }

                        sendPostData("Removed");

                        Toast.makeText(AgendaDetailActivity.this, "This Session has been removed from My Schedule", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).show();
    }

    /**
     * Sets the icon directly on the stored menu item, without invalidating the menu, so
     * onPrepareOptionsMenu must already have run.
     */
    private void updateBookmarkStatus(boolean isAdded) {
        if (isAdded) {
            menuItem.setIcon(R.drawable.ic_check);

        } else {
            menuItem.setIcon(R.drawable.ic_add);
        }
    }

    /**
     * Posts the session name, email, contact number, full name and status as form fields, but only
     * when a user, an event and a non-blank schedule form URL all exist. A blank email or contact
     * number is sent as none.
     */
    private void sendPostData(String status) {
        try {
            User user = userRealm.where(User.class).findFirst();
            DebugLog.w(this, "sendPostData status:" + (status != null ? status : "NULL") + "|user:" + (user != null ? user.getFullName() : "NULL") + "|formMyScheduleUrl:" + (event != null ? event.formMyScheduleUrl : "NULL") + "***");

            if (user != null && event != null && FormatUtility.isValidTrim(event.formMyScheduleUrl)) {
                String eventName = agenda.program;

                String fullName = user.getFullName();
                String email = FormatUtility.isValidTrim(user.getEmail()) ? user.getEmail().trim() : "none";
                String contactNumber = FormatUtility.isValidTrim(user.getContactNumber()) ? user.getContactNumber().trim() : "none";

                // Each field is appended through AppUtils.appendUrlValue. The last call passes
                // true and the others pass false, and these calls can throw the
                // UnsupportedEncodingException caught below.
                String body = "entry." + "148440129" + AppUtils.appendUrlValue(eventName, false) + "entry." + "1711679953" + AppUtils.appendUrlValue(email, false) + "entry." + "221970273" + AppUtils.appendUrlValue(contactNumber, false) + "entry." + "1126521831" + AppUtils.appendUrlValue(fullName, false) + "entry." + "1446247414" + AppUtils.appendUrlValue(status, true);

                DebugLog.w(this, "body:" + body + "***");
                // Both callbacks are empty, so the outcome of the post does not affect this
                // screen.
                PostDataTask postDataTask = new PostDataTask(new DataTaskCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });

                // Runs the task with the form URL and the encoded body.
                postDataTask.execute(event.formMyScheduleUrl, body);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the ask-question screen with the agenda id, the expert id and the expert name in the
     * three key extras.
     */
    private void askQuestion(final Expert expert) {
        DebugLog.w(this, "askQuestion expert:" + (expert != null ? expert.name : "NULL") + "***");

        Intent questionsIntent = new Intent(this, AskQuestionActivity.class);
        questionsIntent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agenda.id);

        questionsIntent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", expert.id);
        questionsIntent.putExtra("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", expert.name);
        startActivity(questionsIntent);
    }

    private void poll() {
        Intent pollIntent = new Intent(this, PollActivity.class);
        // The poll screen receives the session id together with the agenda's poll key.
        pollIntent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agenda.id);
        pollIntent.putExtra("com.mellavo.eesy.EXTRA_POLL_KEY", agenda.pollKey);
        startActivity(pollIntent);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the agenda has loaded.
        if (agenda != null) {
            switch (v.getId()) {
                case R.id.tv_questions:
                    Intent questionsIntent = new Intent(this, QuestionsListActivity.class);
                    // The speaker id and name come from the user read in onResume, so the list
                    // screen shows the same subset of questions counted here.
                    questionsIntent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agendaId);

                    questionsIntent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", speakerId);
                    questionsIntent.putExtra("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", speakerName);
                    startActivity(questionsIntent);
                    break;

                case R.id.tv_poll:
                    poll();
                    break;

                case R.id.tv_room:
                    Intent mapIntent = new Intent(this, MapActivity.class);
                    mapIntent.putExtra("com.mellavo.eesy.EXTRA_VENUE_ID", agenda.venue.id);
                    startActivity(mapIntent);
                    break;

                case R.id.tv_rate_session:
                    // The dialog reports its outcome back through onRateResult.
                    RateSessionDialog.showDialogFragment(this, getSupportFragmentManager(), agenda.id);
                    break;

                default:
                    DebugLog.w(this, "action not supported");
            }
        }
    }

    @Override
    public void onRateResult(boolean result, RateDialog.Category category) {
        if (result) {
            if (RateDialog.Category.AGENDA == category) {
                tvRateSession.setSelected(true);

            } else if (RateDialog.Category.EXPERT == category) {
                sectionedRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRateExpert(String expertId, String expertName) {
        DebugLog.w(this, "onRateExpert expertId:" + (expertId != null ? expertId : "NULL") + "|expertName:" + (expertName != null ? expertName : "NULL") + "|agendaId:" + (agendaId != null ? agendaId : "NULL") + "***");
        // Invoked from an expert row, and opens the expert rating dialog scoped to this session.
        RateExpertDialog.showDialogFragment(this, getSupportFragmentManager(), agendaId, expertId, expertName);
    }

    @Override
    public void onViewProfile(Expert expert) {
        // A null expert is ignored. Otherwise the view is logged and the profile opens by expert
        // id.
        if (expert != null) {
            AnalyticsUtils.sendEvent("view_expert_detail", "item_name", PreferencesWrapper.getEventCode(this) + "_" + expert.name);

            Intent intent = new Intent(this, ExpertProfileActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", expert.id);
            startActivity(intent);
        }
    }

    @Override
    public void onAskExpertQuestion(Expert expert) {
        // Delegates to askQuestion with the expert from the tapped row.
        askQuestion(expert);
    }
}
