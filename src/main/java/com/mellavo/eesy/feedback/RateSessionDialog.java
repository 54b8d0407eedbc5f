/*
 * Shows a dialog where the user rates a whole agenda session. showDialogFragment passes only the
 * session id, which onCreate stores as agendaId. onViewCreated reads the agenda record once, and
 * the listener picks the comment hint by session type and fills the form from any RatingAgenda
 * saved in Realm. submitRating posts a URL-encoded body to the event's session form URL through
 * PostDataTask. onSuccess then calls one or two callable cloud functions, logs analytics, stores
 * the rating locally and dismisses the dialog.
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
import com.mellavo.eesy.data.model.RatingAgenda;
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

public class RateSessionDialog extends RateDialog implements DataTaskCallback {
    /**
     * Session key from the arguments; it is used for the database query, the Realm record and the
     * analytics values.
     */
    private String agendaId;

    /**
     * Kept so onDestroy can remove the listener that was passed to the one-time query.
     */
    private DatabaseReference agendaDatabaseReference;

    /**
     * Set only when the snapshot exists; submitRating treats a null agenda as an error.
     */
    private Agenda agenda;
    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;

    public RateSessionDialog() {
    }

    /**
     * An empty or null sessionId shows an error toast and returns without creating the dialog.
     */
    public static void showDialogFragment(Context context, FragmentManager fragmentManager, String sessionId) {
        DebugLog.w(context, "sessionId : " + sessionId);
        if (TextUtils.isEmpty(sessionId)) {
            Toast.makeText(context, context.getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle b = new Bundle();
        b.putString("com.mellavo.eesy.EXTRA_KEY_ID", sessionId);
        RateSessionDialog rateDialog = new RateSessionDialog();
        rateDialog.setArguments(b);
        rateDialog.show(fragmentManager, "rate_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFunctions = FirebaseFunctions.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Without arguments agendaId stays null and the query in onViewCreated has no key.
        if (getArguments() != null) {
            agendaId = getArguments().getString("com.mellavo.eesy.EXTRA_KEY_ID");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvDialogTitle.setText(getString(R.string.rate_session));
        // The title is set first, then the agenda record is requested with queryByKeyOnce; the
        // result arrives later through agendaEventListener.
        agendaDatabaseReference = Agenda.queryByKeyOnce(databaseReference, agendaId, agendaEventListener);
    }

    @Override
    public void onDestroy() {
        // The listener is removed even for the one-time query, so a late result cannot reach a
        // destroyed fragment.
        if (agendaDatabaseReference != null && agendaEventListener != null) {
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        }
        super.onDestroy();
    }

    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(RateSessionDialog.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            // A missing record leaves agenda null and the hint and form unchanged.
            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);

                // session type 1 is a break
                if (agenda.sessionType == Agenda.BREAK) {
                    // Breaks get their own comment hint; every other session type uses the general
                    // comment hint.
                    inputHint = getString(R.string.hint_comment_break);
                } else
                    inputHint = getString(R.string.hint_comment);

                // The lookup uses agenda.id from the parsed snapshot, while onSuccess saves under
                // agendaId from the arguments.
                RatingAgenda ratingAgenda = defaultRealm.where(RatingAgenda.class).equalTo("sessionId", agenda.id).findFirst();
                String comment = null;
                // With no stored rating, or an invalid one, the form starts at rating 0 with no
                // comment.
                float ratingValue = 0f;
                if (ratingAgenda != null && ratingAgenda.isValid()) {
                    comment = ratingAgenda.getComment();
                    ratingValue = ratingAgenda.getRating();
                }
                updateUI(ratingValue, comment, agenda.getTimeStart());
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A cancelled read is handled as a failure of the dialog.
            processOnError();
        }
    };

    @Override
    protected void submitRating() {
        // Offline re-enables the button after a toast; a null agenda calls processOnError;
        // otherwise the form is hidden, progress is shown and the post is started.
        if (!DeviceUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            btnSubmit.setEnabled(true);
        } else if (agenda == null) {
            processOnError();
        } else {
            formContainer.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
            btnSubmit.setEnabled(false);
            // Each user field defaults to "none", and ratedBy falls back to the trimmed email, or
            // to "none" when both name and email are blank.
            String ratedBy = "none";
            String ratedByEmail = "none";
            String ratedByContact = "none";
            if (user != null && user.isValid()) {
                ratedByEmail = FormatUtility.isValidTrim(user.getEmail()) ? user.getEmail().trim() : "none";
                ratedByContact = FormatUtility.isValidTrim(user.getContactNumber()) ? user.getContactNumber().trim() : "none";
                ratedBy = FormatUtility.isValidTrim(user.getFullName()) ? user.getFullName().trim() : ratedByEmail;
            }
            try {
                // Pairs each fixed entry key with the encoded value that follows it: rater name,
                // email, contact, session program, rating (4 becomes "4.0") and comment, the last
                // appended with true.
                String body = "entry.785119285" +
                        AppUtils.appendUrlValue(ratedBy, false) +
                        "entry.1353856932" +
                        AppUtils.appendUrlValue(ratedByEmail, false) +
                        "entry.2079023021" +
                        AppUtils.appendUrlValue(ratedByContact, false) +
                        "entry.299033276" +
                        AppUtils.appendUrlValue(agenda.program, false) +
                        "entry.1783465649" +
                        AppUtils.appendUrlValue(String.valueOf(ratingValue), false) +
                        "entry.1282223415" +
                        AppUtils.appendUrlValue(ratingComment, true);

                // Requires the host to be AgendaDetailActivity and reads the session form URL from
                // its event.
                String url = ((AgendaDetailActivity) getActivity()).event.formSessionUrl;
                // This dialog receives the task's callbacks, and the thread pool executor keeps
                // the post from queueing behind serial AsyncTasks.
                PostDataTask postDataTask = new PostDataTask(this);
                postDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, body);
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure the exception is logged and the button is enabled again.
                PrintException.print(this, e);
                btnSubmit.setEnabled(true);
            }
        }
    }

    @Override
    public void onSuccess() {

        // These calls and the analytics event run before the isAdded check, so they are made even
        // if the dialog has been detached. sendSessionRatingData reads agenda.program, which
        // submitRating has already checked is non-null.
        sendSessionRatingData();
        if (user != null && user.isValid())
            sendParticpantSessionRatingData();

        Bundle ratings = new Bundle();
        ratings.putString("agendaID", agendaId);
        ratings.putFloat("givenRating", ratingValue);
        mAnalytics.logEvent("sessionRatingDAta", ratings);

        // Realm writes, the listener, dismissal and the remaining analytics only run while the
        // fragment is still attached.
        if (isAdded()) {
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Creates or updates the RatingAgenda keyed by agendaId with the submitted
                    // comment and rating.
                    RatingAgenda ratingAgenda = RatingAgenda.createOrReturn(defaultRealm, agendaId);
                    ratingAgenda.setComment(ratingComment);
                    ratingAgenda.setRating(ratingValue);
                }
            });
            // Reports a successful session rating to the listener set on RateDialog, if there is
            // one.
            if (rateListener != null)
                rateListener.onRateResult(true, Category.AGENDA);
            UIUtils.hideProgress(progress, formContainer);
            dismiss();
            AnalyticsUtils.sendEvent("rate_session", FirebaseAnalytics.Param.ITEM_NAME, PreferencesWrapper.getEventCode(getActivity()) + "_" + agendaId);
            AnalyticsUtils.sendEvent("rate_session", FirebaseAnalytics.Param.SCORE, PreferencesWrapper.getEventCode(getActivity()) + "_" + ratingValue);
            // The rating is cut to an int, and the program name falls back to an empty string when
            // the agenda or its program is null.
            EngagementUtils.postRateApi(((AgendaDetailActivity) getActivity()), null, "rate", "session", "", agendaId, agenda != null && agenda.program != null ? agenda.program : "", (int) ratingValue);
        }
    }

    /**
     * Calls the agendaRating function with the session's program name and id, the event code and
     * the rating; the continuation casts the result data to String.
     */
    private Task<String> sendSessionRatingData() {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("agendaName", agenda.program);
        data.put("agendaID", agendaId);
        data.put("eventCode", PreferencesWrapper.getEventCode(getContext()));
        data.put("givenRating", ratingValue);


        return mFunctions
                .getHttpsCallable("agendaRating")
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
     * Calls participantSessionRatings with the user id, name, event code and rating; the caller
     * invokes it only for a valid user.
     */
    private Task<String> sendParticpantSessionRatingData() {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("userID", user.getUserId());
        data.put("userName", user.getFullName());
        data.put("eventCode", PreferencesWrapper.getEventCode(getContext()));
        data.put("givenRating", ratingValue);


        return mFunctions
                .getHttpsCallable("participantSessionRatings")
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
