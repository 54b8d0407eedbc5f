/*
 * Abstract base for rating dialogs. The layout starts with progress showing and the form hidden
 * until a subclass calls updateUI with any existing rating, or processOnError. onViewCreated loads
 * the content database reference, the default Realm and the first stored User from the
 * FirebaseActivity host for subclasses to use. Subclasses implement submitRating, and
 * DataTaskCallback.onFailure restores the form after a failed save.
 */
package com.mellavo.eesy.feedback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.DataTaskCallback;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.resources.ButtonLightTextStates;
import com.mellavo.eesy.ui.FirebaseActivity;

import io.realm.Realm;

/**
 * Base class for rating classes
 */
public abstract class RateDialog extends DialogFragment implements DataTaskCallback {

    /**
     * Passed to onRateResult to say which kind of item was rated.
     */
    public enum Category {
        EXPERT,
        AGENDA
    }

    public static final String FRAGMENT_TAG = "rate_dialog";

    protected TextView tvDialogTitle, tvComment;
    protected Button btnSubmit, btnCancel;
    protected View formContainer, progress;
    protected RatingBar ratingBar;
    protected EditText etComment;

    /**
     * Read from the comment field when submit is clicked, just before submitRating.
     */
    protected String ratingComment;
    /**
     * Shown as the comment hint only when there is no existing rating, so subclasses set it before
     * calling updateUI.
     */
    protected String inputHint;
    /**
     * Holds the bar's rating truncated to a whole number.
     */
    protected float ratingValue;
    /**
     * Stays null when the host context does not implement OnRateActionListener.
     */
    protected OnRateActionListener rateListener;
    protected DatabaseReference databaseReference;
    protected Realm defaultRealm;
    protected User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rating, container, false);
        tvDialogTitle = (TextView) view.findViewById(R.id.label_title);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
        etComment = (EditText) view.findViewById(R.id.et_comment);
        tvComment = (TextView) view.findViewById(R.id.tv_comment);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        formContainer = view.findViewById(R.id.container_form);
        progress = view.findViewById(R.id.progress);
        btnCancel.setTextColor(new ButtonLightTextStates(getActivity()));
        btnSubmit.setTextColor(new ButtonLightTextStates(getActivity()));

        // Add loading for initial data loading state
        formContainer.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        databaseReference = MainApp.getContentDatabaseReference();
        defaultRealm = ((FirebaseActivity) getActivity()).getDefaultRealm();
        // Realm's findFirst gives null when no User is stored, so subclasses must allow for a null
        // user.
        user = ((FirebaseActivity) getActivity()).getUserRealm()
                .where(User.class)
                .findFirst();
    }

    /**
     * Used when loaded data cannot be shown: toasts and closes the dialog.
     */
    protected void processOnError() {
        Toast.makeText(getActivity(),
                getString(R.string.error_invalid_data),
                Toast.LENGTH_SHORT).show();
        dismiss();
    }

    void updateUI(float rating, String comment, long ratingCount) {
        formContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        // A rating of 0 means the item is not rated yet, so the editable form is shown; any other
        // value shows the saved rating read-only.
        if (rating == 0) {
            tvComment.setVisibility(View.GONE);
            etComment.setHint(inputHint);

            btnSubmit.setEnabled(false);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingComment = etComment.getText().toString();
                    submitRating();
                }
            });

            ratingBar.setIsIndicator(false);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The cast drops fractions, so 3.5 stars are stored as 3.0.
                    ratingValue = (int) rating;
                    // Clearing the bar back to 0 disables submit again.
                    if (rating == 0) {
                        btnSubmit.setEnabled(false);
                    } else {
                        btnSubmit.setEnabled(true);
                    }
                }
            });

        } else {
            // The indicator mode makes the bar read-only. Submit becomes an OK button that only
            // dismisses, and cancel is hidden.
            ratingBar.setIsIndicator(true);
            ratingBar.setRating(rating);

            etComment.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(comment)) {
                tvComment.setText(comment);
                tvComment.setVisibility(View.VISIBLE);
            } else {
                // For ui placement purposes
                tvComment.setVisibility(View.INVISIBLE);
            }

            btnSubmit.setText(getString(android.R.string.ok));
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            btnCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        // The instanceof check keeps the cast from failing, and rateListener is left null for
        // hosts without the interface.
        super.onAttach(context);
        try {
            if (context instanceof OnRateActionListener) {
                this.rateListener = (OnRateActionListener) context;
            }
        } catch (ClassCastException ex) {
            throw new ClassCastException(" must implement OnRateActionListener");
        }
    }

    protected abstract void submitRating();

    /**
     * Restores the form and re-enables submit so the user can retry, but only while the dialog is
     * still attached.
     */
    @Override
    public void onFailure() {
        if (isAdded()) {
            btnSubmit.setEnabled(true);
            formContainer.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            Toast.makeText(getActivity(),
                    getString(R.string.error_rating),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Implemented by the host context to learn whether a rating of the given category succeeded.
     */
    public interface OnRateActionListener {
        /**
         * @param success status of the rating request
         * @param category category that was rated
         */
        void onRateResult(boolean success, Category category);
    }
}
