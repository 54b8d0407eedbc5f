/*
 * Validates one auth form field shortly after the user stops typing, then shows or clears the
 * error on its TextInputLayout. Each edit to the watched field restarts a 500 ms delay on a
 * Handler. When the delay ends, verifyInput picks a rule from the field's view id, updates the
 * layout's error and calls the callback so the owner can recheck the whole form. The confirm-email
 * rule also reads a second field, which only the four-argument constructor supplies.
 */
package com.mellavo.eesy.ui;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mellavo.eesy.R;
import com.mellavo.eesylib.util.Utils;

/**
 * Helper class to display error to input fields
 */
public class AuthInputWatcher implements TextWatcher {

    /**
     * Set only by the four-argument constructor; the input_confirmemail check reads it, so that
     * field must be watched through that constructor.
     */
    private TextInputEditText confirmEditText;
    private TextInputEditText editText;
    private TextInputLayout textInputLayout;
    private InputWatcherCallback callback;

    /**
     * Bound to the Looper of the thread that builds the watcher, so verifyInput runs on that
     * thread, where the views are updated.
     */
    private Handler mHandler = new Handler();
    /**
     * Taken from the watched field and used only to load error strings.
     */
    private Context context;

    public AuthInputWatcher(TextInputEditText editText, TextInputLayout textInputLayout, AuthInputWatcher.InputWatcherCallback callback) {
        this.editText = editText;
        this.textInputLayout = textInputLayout;
        this.callback = callback;
        context = editText.getContext();
    }

    public AuthInputWatcher(TextInputEditText editText, TextInputEditText confirmEditText, TextInputLayout textInputLayout, AuthInputWatcher.InputWatcherCallback callback) {
        this.confirmEditText = confirmEditText;
        this.editText = editText;
        this.textInputLayout = textInputLayout;
        this.callback = callback;
        context = editText.getContext();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing here
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Drops any check still waiting, so rapid typing gives one check 500 ms after the last
        // keystroke; for example, keys at 0, 200 and 400 ms give a single check at 900 ms.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(verifyInput, 500);
    }

    private Runnable verifyInput = new Runnable() {
        @Override
        public void run() {
            // Trimmed, so leading or trailing spaces never make a value fail, and a
            // whitespace-only entry counts as empty for the required-field default.
            String text = editText.getText().toString().trim();
            switch (editText.getId()) {
                case R.id.input_email:
                    if (!Utils.isEmailValid(text)) {
                        textInputLayout.setError(context.getString(R.string.error_input_email));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                case R.id.input_confirmemail:
                    // Here editText is the confirm field, and confirmEditText holds the address it
                    // must match exactly after trimming.
                    String emailText = confirmEditText.getText().toString().trim();
                    if (!emailText.equals(text)) {
                        textInputLayout.setError(context.getString(R.string.error_input_confirm_email));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                case R.id.input_password:
                    if (!Utils.isPasswordValid(text)) {
                        textInputLayout.setError(context.getString(R.string.error_input_password));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                case R.id.input_fname:
                    if (!Utils.isNameValid(text)) {
                        textInputLayout.setError(context.getString(R.string.error_input_name));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                case R.id.input_lastname:
                    if (!Utils.isNameValid(text)) {
                        textInputLayout.setError(context.getString(R.string.error_input_lastname));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                case R.id.input_contact_number:
                    if (!Utils.isContactNumberValid(text)) {
                        textInputLayout.setError(context.getString(R.string.error_input_phone));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                // These two fields are optional and never get an error.
                case R.id.input_company:
                case R.id.input_position:
                    break;
                // Any other field id is only checked for being non-empty.
                default:
                    if (TextUtils.isEmpty(text)) {
                        textInputLayout.setError(context.getString(R.string.error_required_field));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
            }
            // Runs after every check, whatever the outcome, so the owner can enable or disable
            // submission.
            callback.validateForm();
        }
    };

    public interface InputWatcherCallback {
        void validateForm();
    }

}
