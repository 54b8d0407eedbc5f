/*
 * Shows an email form that requests a password-reset email, in one of two flows picked by a
 * boolean argument: resetting from the login screen, or setting an initial password during account
 * creation. The fragment is passed to an AuthInputWatcher on the email field as its callback, and
 * its validateForm enables the submit button only for a valid email. Submitting disables the form,
 * calls resetPassword with the trimmed email, and then either returns to the previous screen
 * (login flow) or opens ReEnterCredentialsFragment with that email. A failure restores the form
 * and shows the error text.
 */
package com.mellavo.eesy.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mellavo.eesy.R;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.Utils;

public class ChangePwdFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback {
    /**
     * Set once in onCreate and false without arguments, so a missing flag selects the
     * account-creation title, label and follow-up screen.
     */
    private boolean fromLogin;
    private TextInputEditText etEmail;
    private Button btnSubmit;
    private View progressView, formContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fromLogin = getArguments().getBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_change_pwd, container, false);
        // Passing 0 for both animation resources shows the pending activity transition without
        // animation.
        getActivity().overridePendingTransition(0, 0);

        TextView title = view.findViewById(R.id.tv_title);
        if (fromLogin) {
            title.setText(getString(R.string.reset_password_notice));
        } else {
            title.setText(getString(R.string.create_account));
        }

        progressView = view.findViewById(R.id.progress);
        formContainer = view.findViewById(R.id.container_form);

        TextView label = view.findViewById(R.id.tv_label);
        if (fromLogin) {
            label.setText(getString(R.string.note_change_pwd));
        } else {
            label.setText(getString(R.string.note_init_pwd));
        }

        TextInputLayout tilEmail = view.findViewById(R.id.til_email);
        etEmail = view.findViewById(R.id.input_email);
        // The fragment is the watcher's callback, which is how validateForm is reached as the
        // email text changes.
        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));

        btnSubmit = view.findViewById(R.id.btn_next);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processPwdChange();
            }
        });

        return view;
    }

    private void processPwdChange() {
        UIUtils.hideKeyboard(etEmail, getActivity());
        UIUtils.showProgress(true, progressView, formContainer);
        // Disabled so a second tap cannot send a second request while one is pending; only
        // onFailure re-enables it, since success moves off this screen.
        btnSubmit.setEnabled(false);

        // Declared final so the anonymous callback can pass the same address to the next fragment.
        final String emailAddress = etEmail.getText().toString().trim();
        authUtils.resetPassword(emailAddress, new AuthUtils.FirebaseResetPwdCallback() {
            @Override
            public void onSuccess() {
                // The reply can arrive after the fragment is detached, and getString or
                // getFragmentManager would then fail.
                if (!isAdded()) return;
                UIUtils.hideProgress(progressView, formContainer);
                Toast.makeText(context, getString(R.string.email_sent), Toast.LENGTH_SHORT).show();
                if (fromLogin) {
                    getFragmentManager().popBackStack();
                } else {
                    ReEnterCredentialsFragment fragment = new ReEnterCredentialsFragment();
                    Bundle args = new Bundle();
                    args.putString("com.mellavo.eesy.EXTRA_EMAIL", emailAddress);
                    fragment.setArguments(args);

                    // commitAllowingStateLoss lets the switch go through even after the activity
                    // has saved its state, and the "initial_password" back-stack entry lets Back
                    // return to this form.
                    getFragmentManager().beginTransaction()
                                        .replace(R.id.main_container, fragment, "reenter_credential")
                                        .addToBackStack("initial_password")
                                        .commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                btnSubmit.setEnabled(true);
                UIUtils.hideProgress(progressView, formContainer);
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The email is trimmed before the check, matching the trimmed value that processPwdChange
     * sends.
     */
    @Override
    public void validateForm() {
        boolean isValidEmail = Utils.isEmailValid(etEmail.getText().toString().trim());
        if (isValidEmail) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }
}
