/*
 * Shows one poll, either for an agenda item or for the whole event, lets the signed-in user choose
 * an option and vote, and then shows the response counts. onStart picks the source. With an agenda
 * id it watches the agenda, whose pollKey leads to the poll. Otherwise it reads the stored content
 * properties and uses the event's pollUrl. pollEventListener fills in the question and options,
 * and once the user has voted it hands over to optionEventListener for live counts. The three
 * reference fields hold the listener registrations, which are replaced before each re-query and
 * all removed in onStop.
 */
package com.mellavo.eesy.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Poll;
import com.mellavo.eesy.data.model.PollOption;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class PollFragment extends FirebaseFragment implements PollAdapter.OnItemInteractionListener {

    /**
     * The bundle must contain the EXTRA_KEY_ID key, or onCreate finishes the host activity.
     */
    public static FirebaseFragment getNewInstance(Bundle data) {
        FirebaseFragment fragment = new PollFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Passes an empty agenda id. The key is still present, so onCreate accepts it, and onStart's
     * trim check then routes to the event-wide poll.
     */
    public static FirebaseFragment getNewInstance() {
        return getNewInstance("");
    }

    public static FirebaseFragment getNewInstance(String agendaId) {
        return getNewInstance(agendaId, "");
    }

    public static FirebaseFragment getNewInstance(String agendaId, String pollKey) {
        Bundle args = new Bundle();
        args.putString("com.mellavo.eesy.EXTRA_KEY_ID", agendaId);
        args.putString("com.mellavo.eesy.EXTRA_POLL_KEY", pollKey);
        FirebaseFragment fragment = new PollFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private PollAdapter adapter;
    private View emptyView;
    private View formView;
    private View progress;
    private TextView tvTrack, tvTitle, tvQuestion;
    private Button btnSubmit;

    /**
     * Set only by onItemClicked and used by submitVote as the child key of the option being voted
     * for.
     */
    private String selectedOptionId;
    private String agendaId;
    private Agenda agenda;
    private Poll poll;
    /**
     * Each holds the reference a listener was attached to, so that listener can be detached before
     * re-querying and in onStop.
     */
    private DatabaseReference pollDatabaseReference, agendaDatabaseReference, optionsDatabaseReference;
    /**
     * Set only in onStart's event fallback from isPollImageEnabled, so it stays false for agenda
     * polls.
     */
    private boolean showItemImages;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Only the key's presence is checked, so an empty agenda id is accepted here and handled
        // in onStart.
        if (args != null && args.containsKey("com.mellavo.eesy.EXTRA_KEY_ID")) {
            agendaId = args.getString("com.mellavo.eesy.EXTRA_KEY_ID");
        } else {
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_poll, container, false);
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_poll, getString(R.string.empty_poll), null);
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

        formView = view.findViewById(R.id.container_form);
        progress = view.findViewById(R.id.progress);
        tvTrack = (TextView) view.findViewById(R.id.tv_track);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvQuestion = (TextView) view.findViewById(R.id.tv_question);

        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        // Asks for confirmation first; only the positive button calls submitVote.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.poll_message))
                        .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitVote();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        AppUtils.applyDrawableBackground(getActivity(), btnSubmit.getBackground());

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The cast requires a FirebaseActivity host, and this fragment receives the adapter's
        // onItemClicked callbacks.
        adapter = new PollAdapter((FirebaseActivity) getActivity(), this);
        recyclerView.setAdapter(adapter);
        return view;
    }


    // Data Loaders
    protected void updateUI() {
        // Does nothing until the agenda listener has parsed an agenda. The track line is hidden
        // when the track is empty.
        if (agenda != null) {
            if (TextUtils.isEmpty(agenda.track)) {
                tvTrack.setVisibility(View.GONE);
            } else {
                tvTrack.setVisibility(View.VISIBLE);
                tvTrack.setText(agenda.track);
            }
            tvTitle.setText(agenda.program);
        }
    }

    /**
     * Re-parses the agenda on every change. An empty pollKey or a missing agenda shows the empty
     * view. Otherwise the old poll listener is removed before the new poll query, so only one poll
     * listener is registered at a time.
     */
    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(PollFragment.this, "onDataChange snapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            // Skips updates delivered while the fragment is not attached to its activity, when
            // views and resources cannot be used.
            if (!isAdded()) {
                return;
            }
            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);
                updateUI();
                if (TextUtils.isEmpty(agenda.pollKey)) {
                    setContainerVisibility(false, true);
                } else {
                    // Clears the previous poll so stale data is not shown while the new key loads.
                    poll = null;
                    if (pollDatabaseReference != null) {
                        pollDatabaseReference.removeEventListener(pollEventListener);
                    }
                    pollDatabaseReference = Poll.queryByKey(contentDatabaseReference, agenda.pollKey, pollEventListener);
                }
            } else {
                setContainerVisibility(false, true);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(PollFragment.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
        }
    };

    /**
     * Live view of the options after a vote. It sums responseCount over all options to get the
     * total, for example 3, 5 and 2 give 10. It marks as selected the option whose responses
     * contain the current user, hides submit once voted, and ignores a missing snapshot.
     */
    private ValueEventListener optionEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(PollFragment.this, "onDataChange snapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            if (!isAdded()) {
                return;
            }
            if (dataSnapshot.exists()) {
                List<PollOption> list = new ArrayList<>();
                int count = 0;
                boolean hasVoted = false;
                String selectedOptId = null;

                PollOption option;
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    option = PollOption.parse(data);
                    count += option.responseCount;

                    list.add(option);
                    // A vote is recorded as the user's id key under the option's responses child.
                    if (data.child("responses").hasChild(getFirebaseUserId())) {
                        selectedOptId = option.id;
                        hasVoted = true;
                    }
                }

                btnSubmit.setVisibility(hasVoted ? View.GONE : View.VISIBLE);
                adapter.setHasAnsweredPoll(hasVoted);
                adapter.setSelectedOptionId(selectedOptId);
                adapter.setTotalCount(count);
                adapter.updateDataList(list);
                adapter.showItemImages(showItemImages);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Rebuilds the poll from each snapshot. If any option's responses already hold the current
     * user, it switches to the options listener for counts. Otherwise it shows the selectable list
     * with submit visible. A missing poll shows the empty view.
     */
    private ValueEventListener pollEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(PollFragment.this, "onDataChange snapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            if (!isAdded()) {
                return;
            }
            if (dataSnapshot.exists()) {
                poll = Poll.parse(dataSnapshot);
                // A fresh list on each change keeps repeated callbacks from appending duplicate
                // options.
                poll.options = new ArrayList<>();

                // The first successful load swaps the empty view for the form.
                if (formView.getVisibility() == View.GONE) {
                    setContainerVisibility(true, false);
                }

                tvQuestion.setText(poll.question);

                boolean hasVoted = false;
                for (DataSnapshot data : dataSnapshot.child("options").getChildren()) {
                    PollOption option = PollOption.parse(data);
                    boolean voted = data.child("responses").hasChild(getFirebaseUserId());
                    // OR-accumulating means a single matching option is enough to count as voted.
                    hasVoted |= voted;

                    poll.options.add(option);
                }

                if (hasVoted) {
                    // Observe the options
                    if (optionsDatabaseReference != null) {
                        optionsDatabaseReference.removeEventListener(optionEventListener);
                    }
                    // Options are queried under the poll's own reference. The earlier registration
                    // is removed first so counts are not delivered twice.
                    optionsDatabaseReference = PollOption.query(pollDatabaseReference, optionEventListener);
                } else {
                    adapter.setHasAnsweredPoll(false);
                    adapter.updateDataList(poll.options);
                    adapter.showItemImages(showItemImages);
                    btnSubmit.setVisibility(View.VISIBLE);
                }

            } else {
                setContainerVisibility(false, true);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            updateUI();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // A null, empty or blank id such as "  " falls through to the event poll from the stored
        // content properties.
        if (agendaId != null && agendaId.trim().length() > 0) {
            agendaDatabaseReference = Agenda.queryByKey(contentDatabaseReference, agendaId, agendaEventListener);
        } else {
            try {
                String properties = PreferencesWrapper.getContentProperties(getActivity());
                DebugLog.w(this, "onStart contentProperties:" + (properties != null ? properties : "NULL") + "***");
                // With invalid properties or no pollUrl, no poll query is started.
                if (JSONObjectWrapper.isValid(properties)) {
                    JSONObjectWrapper jsonProp = new JSONObjectWrapper(properties);
                    Event event = new Event(jsonProp);
                    if (FormatUtility.isValidTrim(event.pollUrl)) {
                        showItemImages = event.isPollImageEnabled;
                        poll = null;
                        if (pollDatabaseReference != null) {
                            pollDatabaseReference.removeEventListener(pollEventListener);
                        }
                        pollDatabaseReference = Poll.queryByKey(contentDatabaseReference, event.pollUrl, pollEventListener);
                    }
                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }
        }
    }

    /**
     * Detaches all three listeners. onStart re-attaches the agenda or poll listener, and the
     * options listener comes back through the poll listener when the user has voted.
     */
    @Override
    public void onStop() {
        if (agendaDatabaseReference != null) {
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        }
        if (optionsDatabaseReference != null) {
            optionsDatabaseReference.removeEventListener(optionEventListener);
        }
        if (pollDatabaseReference != null) {
            pollDatabaseReference.removeEventListener(pollEventListener);
        }
        super.onStop();
    }

    /**
     * Logs the answer with the event code and poll id, shows progress, and disables submit so the
     * vote is sent only once while the transaction runs.
     */
    private void submitVote() {
        AnalyticsUtils.sendEvent("answer_poll",
                "item_name",
                PreferencesWrapper.getEventCode(getActivity()) + "_"
                        + (poll != null ? poll.id : ""));

        UIUtils.showProgress(true, progress, formView);
        btnSubmit.setEnabled(false);

        pollDatabaseReference.child("options")
                .child(selectedOptionId)
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        // A Firebase transaction handler can first run without a cached value.
                        // Returning success unchanged lets the database rerun it with the server's
                        // current data.
                        PollOption option = mutableData.getValue(PollOption.class);
                        if (option == null) {
                            return Transaction.success(mutableData);
                        }

                        if (option.responses == null) {
                            option.responses = new HashMap<>();
                        }

                        // A user already in responses aborts the transaction, which reports
                        // committed as false and shows the failure toast.
                        if (option.responses.containsKey(getFirebaseUserId())) {

                            return Transaction.abort();
                        } else {
                            // For example, a count of 4 becomes 5 and the user's id is added with
                            // true, so later snapshots detect the vote.
                            option.responseCount += 1;
                            option.responses.put(getFirebaseUserId(), true);

                            // Set value and report transaction success
                            mutableData.setValue(option);
                            return Transaction.success(mutableData);
                        }
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError,
                                           boolean committed,
                                           DataSnapshot dataSnapshot) {
                        if (!isAdded()) {
                            return;
                        }
                        UIUtils.hideProgress(progress, formView);
                        // On commit, the options listener is attached so the view switches to
                        // counts with the user's choice marked.
                        if (committed) {
                            optionsDatabaseReference = PollOption.query(pollDatabaseReference, optionEventListener);
                        } else {
                            Toast.makeText(context,
                                    getString(R.string.fail_send_poll),
                                    Toast.LENGTH_SHORT).show();
                            btnSubmit.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Shows the poll form or the empty view; callers pass opposite flags.
     */
    private void setContainerVisibility(boolean showForm, boolean showEmpty) {
        formView.setVisibility(showForm ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClicked(PollOption item) {
        // A null item keeps the previous selection, but submit is still enabled.
        if (item != null) {
            selectedOptionId = item.id;
        }
        if (!btnSubmit.isEnabled()) {
            btnSubmit.setEnabled(true);
        }
    }
}
