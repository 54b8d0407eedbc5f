/*
 * Shows a dialog where the user rates one speaker (expert) of one agenda session.
 * showDialogFragment packs the session id, expert id and expert name into the fragment arguments,
 * and onCreate reads them back. onViewCreated subscribes to the session's agenda record, and the
 * listener fills the form with any rating already saved in Realm for that session and expert pair.
 * submitRating posts a URL-encoded body to the event's speaker form URL through PostDataTask.
 * onSuccess then calls two callable cloud functions, logs analytics, stores the rating locally and
 * dismisses the dialog; nothing is posted until the agenda has loaded.
 */
package com.mellavo.eesy.feedback;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.data.DataTaskCallback;
import com.mellavo.eesy.data.PostDataTask;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.RatingExpert;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.PrintException;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RateExpertDialog extends RateDialog implements DataTaskCallback {
    /**
     * Read from the arguments in onCreate; they stay null when the dialog is created without
     * arguments.
     */
    private String expertId;
    private String expertName;
    private String sessionId;
    /**
     * Kept so onDestroy can detach the same listener that onViewCreated registered.
     */
    private DatabaseReference agendaDatabaseReference;
    /**
     * Null until the listener receives an existing snapshot; submitRating refuses to send while it
     * is null.
     */
    private Agenda agenda;

    /**
     * Both instances are obtained in onCreate, so they are ready before any submit or success
     * callback runs.
     */
    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;

    public RateExpertDialog() {
    }

    /**
     * Static entry point: an empty or null sessionId only shows an error toast and no dialog is
     * created, while a null expertId or expertName is accepted and just logged as NULL.
     */
    public static void showDialogFragment(Context context, FragmentManager childFragmentManager, String sessionId, String expertId, String expertName) {
        DebugLog.w(context, "showDialogFragment expertId:" + (expertId != null ? expertId : "NULL") + "|sessionId:" + (sessionId != null ? sessionId : "NULL") + "|expertName:" + (expertName != null ? expertName : "NULL") + "***");
        if (TextUtils.isEmpty(sessionId)) {
            Toast.makeText(context, context.getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle b = new Bundle();
        b.putString("com.mellavo.eesy.EXTRA_KEY_ID", sessionId);
        b.putSerializable("com.mellavo.eesy.EXTRA_EXPERT_ID", expertId);
        b.putString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", expertName);
        RateExpertDialog rateDialog = new RateExpertDialog();
        rateDialog.setArguments(b);
        rateDialog.show(childFragmentManager, "rate_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFunctions = FirebaseFunctions.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(getContext());
        // A dialog created by the no-argument constructor alone has no arguments, and the id and
        // name fields then remain null.
        if (getArguments() != null) {
            sessionId = getArguments().getString("com.mellavo.eesy.EXTRA_KEY_ID");
            expertId = getArguments().getString("com.mellavo.eesy.EXTRA_EXPERT_ID");
            expertName = getArguments().getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID");
        }
        DebugLog.w(this, "onCreate expertId:" + (expertId != null ? expertId : "NULL") + "|expertName:" + (expertName != null ? expertName : "NULL") + "|sessionId:" + (sessionId != null ? sessionId : "NULL") + "***");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputHint = getString(R.string.hint_comment);
        // Uses the databaseReference inherited from RateDialog; the returned reference is stored
        // for unsubscribing in onDestroy.
        agendaDatabaseReference = Agenda.queryByKey(databaseReference, sessionId, agendaEventListener);
        tvDialogTitle.setText(getString(R.string.rate_speaker));
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops agenda callbacks from reaching a fragment that is being
        // destroyed.
        if (agendaDatabaseReference != null && agendaEventListener != null) {
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        }
        super.onDestroy();
    }

    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A missing record is ignored, so agenda stays null and a later submit goes to
            // processOnError.
            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);

                // The saved rating is looked up by both sessionId and expertId; onSuccess writes
                // under the same pair, so reopening the dialog shows the last submitted values.
                RatingExpert ratingExpert = defaultRealm.where(RatingExpert.class)
                        .equalTo("sessionId", sessionId)
                        .equalTo("expertId", expertId)
                        .findFirst();
                // With no stored rating, or one that is no longer valid, the form starts at rating
                // 0 with no comment.
                String comment = null;
                float ratingValue = 0f;
                if (ratingExpert != null && ratingExpert.isValid()) {
                    comment = ratingExpert.getComment();
                    ratingValue = ratingExpert.getRating();
                }
                updateUI(ratingValue, comment, agenda.getTimeStart());
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A cancelled read is treated as a failure of the whole dialog.
            processOnError();
        }
    };


    @Override
    protected void submitRating() {
        DebugLog.w(this, "submitRating expertName:" + (expertName != null ? expertName : "NULL") + "|agenda:" + (agenda != null ? agenda.program : "NULL") + "***");
        if (!DeviceUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            btnSubmit.setEnabled(true);
        } else if (agenda == null || expertName == null) {
            processOnError();
        } else {
            UIUtils.hideKeyboard(etComment, getActivity());
            btnSubmit.setEnabled(false);
            formContainer.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
            String ratedBy = "none";
            String ratedByEmail = "none";
            String ratedByContact = "none";
            if (user != null && user.isValid()) {
                ratedByEmail = FormatUtility.isValidTrim(user.getEmail()) ? user.getEmail().trim() : "none";
                ratedByContact = FormatUtility.isValidTrim(user.getContactNumber()) ? user.getContactNumber().trim() : "none";
                ratedBy = FormatUtility.isValidTrim(user.getFullName()) ? user.getFullName().trim() : ratedByEmail;
            }
            DebugLog.w(this, "submitRating ratedBy:" + (ratedBy != null ? ratedBy : "NULL") + "***");
            try {
                // Each fixed entry key is followed by its encoded value in the same order, and
                // only the comment is appended with true as the second argument. ratingValue goes
                // through String.valueOf, so a rating of 4 is sent as "4.0".
                String body = "entry.600560518" +
                        AppUtils.appendUrlValue(ratedBy, false) +
                        "entry.1590564121" +
                        AppUtils.appendUrlValue(ratedByEmail, false) +
                        "entry.1227988492" +
                        AppUtils.appendUrlValue(ratedByContact, false) +
                        "entry.1452367274" +
                        AppUtils.appendUrlValue(expertName, false) +
                        "entry.1125095116" +
                        AppUtils.appendUrlValue(agenda.program, false) +
                        "entry.1846387892" +
                        AppUtils.appendUrlValue(String.valueOf(ratingValue), false) +
                        "entry.109590058" +
                        AppUtils.appendUrlValue(ratingComment, true);

                // The cast requires the host activity to be AgendaDetailActivity; any other host
                // throws ClassCastException here.
                String url = ((AgendaDetailActivity) getActivity()).event.formSpeakerUrl;
                DebugLog.w(this, "submitRating body:" + (body != null ? body : "NULL") + "|url:" + (url != null ? url : "NULL") + "***");

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, expertName);
                params.putInt(FirebaseAnalytics.Param.SCORE, (int) ratingValue);
                // The dialog is passed as the DataTaskCallback, and the executor is the thread
                // pool, so this post does not wait behind other AsyncTasks on the default serial
                // executor.
                PostDataTask postDataTask = new PostDataTask(this);
                postDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, body);
            } catch (UnsupportedEncodingException e) {
                PrintException.print(this, e);
                btnSubmit.setEnabled(true);
            }
        }
    }

    @Override
    public void onSuccess() {
        if (isAdded()) {
            // The participant call reads the user id and name, so it only runs for a valid user;
            // the speaker call runs in every case. Neither returned task is kept, so the dialog
            // continues without waiting for them.
            if (user != null && user.isValid())
                sendParticpantSpeakerRatingData();
            sendSpeakerRatingData();

            if (user != null && user.isValid()) {
                // Two events share the name participantRatingsData: one carries the user id and
                // the other the expert id, each with the given rating.
                final Bundle ratings = new Bundle();
                ratings.putString("userID", user.getUserId());
                ratings.putFloat("givenRating", ratingValue);
                mAnalytics.logEvent("participantRatingsData", ratings);
            }

            final Bundle expertRatings = new Bundle();
            expertRatings.putString("expert", expertId);
            expertRatings.putFloat("givenRating", ratingValue);
            mAnalytics.logEvent("participantRatingsData", expertRatings);
            // Creates the RatingExpert for this session and expert, or updates the existing one,
            // with the submitted comment and rating.
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RatingExpert ratingExpert = RatingExpert.createOrReturn(defaultRealm, sessionId, expertId);
                    ratingExpert.setComment(ratingComment);
                    ratingExpert.setRating(ratingValue);
                }
            });
            // Reports a successful expert rating to the listener set on RateDialog, if there is
            // one.
            if (rateListener != null)
                rateListener.onRateResult(true, Category.EXPERT);
            UIUtils.hideProgress(progress, formContainer);
            dismiss();
            // Values are prefixed with the stored event code, so event code ABC with rating 4
            // sends "ABC_4.0" as the score.
            AnalyticsUtils.sendEvent("rate_expert", FirebaseAnalytics.Param.ITEM_NAME, PreferencesWrapper.getEventCode(getActivity()) + "_" + expertId);
            AnalyticsUtils.sendEvent("rate_expert", FirebaseAnalytics.Param.SCORE, PreferencesWrapper.getEventCode(getActivity()) + "_" + ratingValue);
            // The rating is cut to an int, so 4.5 becomes 4, and a null expert name is sent as an
            // empty string.
            EngagementUtils.postRateApi(((AgendaDetailActivity) getActivity()), null, "rate", "speaker", "", sessionId, expertName == null ? "" : expertName, (int) ratingValue);
        }
    }

    /**
     * Calls the participantSpeakerRatings function with user id, user name, event code and rating;
     * callers must check that user is valid first.
     */
    private Task<String> sendParticpantSpeakerRatingData() {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("userID", user.getUserId());
        data.put("userName", user.getFullName());
        data.put("eventCode", PreferencesWrapper.getEventCode(getContext()));
        data.put("givenRating", ratingValue);


        return mFunctions
                .getHttpsCallable("participantSpeakerRatings")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        String result = (String) task.getResult().getData();
                        return result;
                    }
                });
    }


    /**
     * Calls the speakerRatings function with the expert's name and id, the event code and the
     * rating. The continuation casts the function's returned data to String, and a failed call
     * fails the returned task.
     */
    private Task<String> sendSpeakerRatingData() {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("speakerName", expertName);
        data.put("speakerID", expertId);
        data.put("eventCode", PreferencesWrapper.getEventCode(getContext()));
        data.put("givenRating", ratingValue);


        return mFunctions
                .getHttpsCallable("speakerRatings")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        String result = (String) task.getResult().getData();
                        return result;
                    }
                });
    }
}
