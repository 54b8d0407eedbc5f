/*
 * Form for asking a question about one agenda slot. Its arguments carry the agenda id and the
 * target expert. onStart loads the signed-in user from Realm and attaches a listener for the
 * agenda record. When the agenda arrives, updateUI fills in the track and topic, sets up the
 * anonymous checkbox and wires up the submit button. Submitting logs an analytics event and then
 * writes a Question through Question.sendQuestion, and the completion callback fires two counting
 * cloud functions after a successful write and resets or re-enables the form. The listener is
 * removed in onStop.
 */
package com.mellavo.eesy.feedback;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Question;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class AskQuestionFragment extends FirebaseFragment {
    private TextView tvTrack;
    private TextView tvTopic;
    private TextInputEditText etQuestion;
    private CheckBox cbAnonymous;
    private View btnSubmit;
    private View containerForm;
    private ProgressBar progressBar;

    /**
     * Stays null until the first snapshot that exists arrives. The submit handler is installed
     * only after that, so doSendQuestion can rely on agenda being set.
     */
    private Agenda agenda;

    /**
     * Read from the arguments in onCreate. A missing value becomes an empty string rather than
     * null.
     */
    private String agendaId;
    private String expertId;
    private String expertName;
    private String eventCode;

    private DatabaseReference agendaDatabaseReference;
    /**
     * Fires whenever the agenda node changes. Each snapshot that exists is parsed again and runs
     * updateUI again. A snapshot that does not exist, or a cancellation, leaves the form as it
     * was.
     */
    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(AskQuestionFragment.this,
                    "onDataChange dataSnapshotExists:" +
                            (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            if (dataSnapshot.exists()) {
                // Agenda/Event/Schedule Detail Object
                agenda = Agenda.parse(dataSnapshot);
                // Update Main UI Data
                updateUI();
                // End Update Main UI Data
                // End Agenda/Event/Schedule Detail Object
            }
        }

        // A cancelled read does nothing, so the form keeps showing its empty labels and the submit
        // button stays without a click handler.
        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };

    /**
     * Changed only by the anonymous checkbox listener. When the agenda disallows anonymity, that
     * listener is never set and this stays false.
     */
    private boolean isAnonymous;
    /**
     * Loaded in onStart as the first User record in Realm. doSendQuestion checks it for null and
     * validity before reading its fields.
     */
    private User user;

    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;

    /**
     * The bundle is attached as the fragment's arguments. onCreate expects the agenda id under
     * EXTRA_KEY_ID, and the expert id, expert name and node under the secondary keys.
     */
    public static Fragment getNewInstance(Bundle extras) {
        FirebaseFragment fragment = new AskQuestionFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Runs on every agenda snapshot. A null agenda gets only an error toast. Otherwise it fills in
     * the labels, configures anonymity, wires the submit click and toggles the button on text
     * changes.
     */
    protected void updateUI() {
        if (agenda == null) {
            Toast.makeText(getActivity(), getString(R.string.error_invalid_data),
                    Toast.LENGTH_SHORT).show();
        } else {
            AnalyticsUtils.sendEvent("ask_question", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + agenda.id);

            // Start Agenda Details
            tvTrack.setText(agenda.track);
            tvTopic.setText(agenda.program);
            // End Agenda Details

            // Start Anonymous Switch
            if (!agenda.allowAnonymous) {
                // The checkbox is hidden when the agenda disallows anonymity, which leaves
                // isAnonymous at false so the question always carries the user's identity.
                cbAnonymous.setVisibility(View.GONE);
            } else {
                // Mirrors the checkbox into isAnonymous, which doSendQuestion reads when it
                // chooses the name and email to send.
                cbAnonymous.setOnCheckedChangeListener(new CompoundButton
                        .OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isAnonymous = isChecked;
                    }
                });
            }
            // End Anonymous Switch

            // Start Submit Button
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //CUSTOM EVENT
                    Bundle bundle = new Bundle();
                    // The user id is sent only when onStart found a User record.
                    bundle.putString("userID", user != null ? user.getUserId() : null);
                    // Each submit counts as one question in this analytics event.
                    bundle.putFloat("questionCount", 1);
                    mAnalytics.logEvent("participantRatingsData", bundle);
                    //CUSTOM EVENT

                    // The two counting functions are started only after the question is stored.
                    doSendQuestion();
                }
            });
            // End Submit Button

            // Start Form Submit Validation
            etQuestion.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // The button is enabled only while the field holds text. This also disables it
                    // again when a successful send clears the field.
                    if (TextUtils.isEmpty(s))
                        btnSubmit.setEnabled(false);
                    else
                        btnSubmit.setEnabled(true);
                }
            });
            // End Form Submit Validation
        }
    }

    /**
     * Calls the participantTotalQuestions cloud function with the user's id, name and stored event
     * code. The continuation casts the function's returned data to a String, so other return types
     * fail that task.
     */
    private Task<String> addParticipantQuestionCount() {
        Map<String, Object> mData = new HashMap<>();
        mData.put("userID", user.getUserId());
        mData.put("userName", user.getFullName());
        mData.put("eventCode", PreferencesWrapper.getEventCode(context));

        return mFunctions.getHttpsCallable("participantTotalQuestions").call(mData).continueWith(new Continuation<HttpsCallableResult, String>() {
            @Override
            public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                // getResult throws if the call failed, which makes the returned task fail as well.
                String result = (String) task.getResult().getData();

                return result;
            }
        });
    }

    /**
     * Calls the speakerQuestions cloud function with the expert name and id taken from the
     * arguments, which are empty strings if they were absent. It also sends the stored event code.
     */
    private Task<String> addSpeakerQuestionCount() {
        Map<String, Object> mData = new HashMap<>();
        mData.put("speakerName", expertName);
        mData.put("speakerID", expertId);
        mData.put("eventCode", PreferencesWrapper.getEventCode(context));

        return mFunctions.getHttpsCallable("speakerQuestions").call(mData).continueWith(new Continuation<HttpsCallableResult, String>() {
            @Override
            public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                String result = (String) task.getResult().getData();

                return result;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start Get Arguments
        Bundle bundle = getArguments();
        // end Get Arguments

        mFunctions = FirebaseFunctions.getInstance();
        // The functions and analytics clients are created before argument validation, so they are
        // set even when the activity is about to finish.
        mAnalytics = FirebaseAnalytics.getInstance(context);

        // Start Argument Key Validation
        if (bundle == null || !bundle.containsKey("com.mellavo.eesy.EXTRA_KEY_ID")) {
            // Without an agenda id the host activity is finished. This method still returns
            // normally, and the id fields stay null.
            getActivity().finish();
        } else {
            // Only the primary key is required. The other keys default to empty strings when
            // missing.
            agendaId = bundle.getString("com.mellavo.eesy.EXTRA_KEY_ID", "");
            expertId = bundle.getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", "");
            expertName = bundle.getString("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", "");
            eventCode = bundle.getString("com.mellavo.eesy.EXTRA_DB_NODE", "");
            DebugLog.w(this, "agendaId:" + agendaId + "|expertId:" + expertId + "|expertName:" + expertName + "***");

        }
        // End Argument Key Validation
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.container_question, container, false);
        containerForm = root.findViewById(R.id.container_form);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);

        // Start Question Details
        tvTopic = (TextView) root.findViewById(R.id.tv_title);
        tvTrack = (TextView) root.findViewById(R.id.tv_track);
        etQuestion = (TextInputEditText) root.findViewById(R.id.input_question);
        cbAnonymous = (CheckBox) root.findViewById(R.id.cb_anonymous);
        // End Question Details

        // Start Submit Question Button
        btnSubmit = root.findViewById(R.id.btn_submit);
        // The button starts disabled because the question field is empty. The text watcher added
        // in updateUI enables it later.
        btnSubmit.setEnabled(false);
        AppUtils.applyDrawableBackground(getActivity(), btnSubmit.getBackground());
        // End Submit Question Button
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips setup when the fragment is not attached, since both getActivity and the cast below
        // need a host.
        if (!isAdded()) {
            return;
        }
        // Start User Realm
        if (userRealm == null) {
            // The host must be a FirebaseActivity, because the Realm instance is borrowed from it
            // the first time it is needed.
            userRealm = ((FirebaseActivity) getActivity()).getUserRealm();
        }
        // End User Realm

        // Start User Profile
        user = userRealm.where(User.class).findFirst();
        // End User Profile

        // Start Firebase Database List
        agendaDatabaseReference = Agenda.queryByKey(contentDatabaseReference, agendaId,
                agendaEventListener);
        // End Firebase Database List
    }

    @Override
    public void onStop() {
        if (agendaDatabaseReference != null) {
            // Detaches the same listener that onStart attached, so agenda updates stop reaching a
            // stopped fragment.
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        }
        super.onStop();
    }

    private void doSendQuestion() {
        // When offline, only a toast is shown. Nothing is sent and the button stays enabled for a
        // retry.
        if (!DeviceUtils.isOnline(context)) {
            Toast.makeText(getActivity(), getString(R.string.error_network_desc), Toast
                    .LENGTH_SHORT).show();
        } else {
            UIUtils.hideKeyboard(getActivity().getCurrentFocus(), getActivity());
            UIUtils.showProgress(true, progressBar, containerForm);
            // The button is disabled while the write is pending so a second tap cannot send a
            // duplicate question.
            btnSubmit.setEnabled(false);

            String question = etQuestion.getText().toString().trim();
            String userName = getString(R.string.anonymous);
            String userEmail = getString(R.string.anonymous);
            // Both name and email start as the anonymous string. They are replaced only when the
            // user did not choose anonymity and the Realm user is still valid.
            if (!isAnonymous && user != null && user.isValid()) {
                userEmail = TextUtils.isEmpty(user.getEmail()) ? userEmail :
                        user.getEmail();
                // An empty full name falls back to the email value chosen just above, which may
                // itself still be the anonymous string.
                userName = TextUtils.isEmpty(user.getFullName()) ? userEmail : user
                        .getFullName();
            }
            String questionTitle = tvTopic.getText().toString().trim();
            final String firebaseUserId = getFirebaseUserId();
            // Milliseconds are divided down to whole seconds, so 5,500 ms becomes 5.
            long currentTimeSeconds = System.currentTimeMillis() / 1000;

            // Start Question Object
            Question data = new Question(agendaId, userName, userEmail, question, expertId, expertName, agenda.timeStart, currentTimeSeconds, questionTitle);
            Question.sendQuestion(contentDatabaseReference, data, new DatabaseReference
                    .CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference
                        databaseReference) {
                    DebugLog.w(AskQuestionFragment.this, "onComplete firebaseUserId:" + ((firebaseUserId != null) ? firebaseUserId : "NULL") + "|databaseReference:" + ((databaseReference != null) ? databaseReference.getKey() : "NULL") + "|databaseError:" + ((databaseError != null) ? databaseError.getMessage() : "NULL") + "***");
                    // The write can finish after the fragment has been detached. Returning early
                    // avoids touching views and getString without a host.
                    if (!isAdded()) {
                        return;
                    }
                    // A DatabaseError whose message is blank is treated as success, the same as no
                    // error at all.
                    if (databaseError == null || databaseError.getMessage().trim().contentEquals
                            ("")) {
                        UIUtils.hideProgress(progressBar, containerForm);
                        if (user != null && user.isValid()) {
                            addParticipantQuestionCount();
                        }
                        addSpeakerQuestionCount();
                        // Clearing the text runs the watcher, which leaves the button disabled
                        // until a new question is typed.
                        etQuestion.setText("");
                        cbAnonymous.setChecked(false);
                        Toast.makeText(getActivity(), getString(R.string.success_ask_question),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        UIUtils.hideProgress(progressBar, containerForm);
                        // On failure the form is shown again and the button is re-enabled so the
                        // same text can be resent.
                        btnSubmit.setEnabled(true);
                        Toast.makeText(getActivity(), getString(R.string.error_send_message),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // End Question Object
        }
    }
}
