/*
 * Asks the user to sign in again with email and password and, on success, moves on to
 * RegisterFragment with EXTRA_FROM_LOGIN set to true. The email can arrive prefilled through the
 * fragment arguments. The button's click handler runs the sign-in through AuthUtils and restores
 * the form on either outcome. validateForm keeps the Next button enabled only while both fields
 * pass their checks.
 */
package com.mellavo.eesy.authentication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseUser;
import com.mellavo.eesy.R;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.Utils;

/**
 * Fragment that asks the user to sign in again with email and password
 * before continuing to the registration form.
 *
 * @see BaseAuthFragment
 */

public class ReEnterCredentialsFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback {
    /**
     * Email passed in the arguments; null when the key is absent.
     */
    private String emailAddres;
    private TextInputEditText etEmail;
    private TextInputEditText etPassword;
    private Button btnSubmit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, since the bundle is read without
        // a null check.
        Bundle bundle = getArguments();
        emailAddres = bundle.getString("com.mellavo.eesy.EXTRA_EMAIL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_reenter_credentials, container, false);
        progressView = parentView.findViewById(R.id.progress);
        formContainer = parentView.findViewById(R.id.container_form);

        TextInputLayout textInputLayout = parentView.findViewById(R.id.input_layout_email);
        etEmail = parentView.findViewById(R.id.input_email);
        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, textInputLayout, this));
        // The watcher is attached before the prefill, so setText also goes through the watcher.
        if (!TextUtils.isEmpty(emailAddres)) {
            etEmail.setText(emailAddres);
        }

        textInputLayout = parentView.findViewById(R.id.input_layout_password);
        etPassword = parentView.findViewById(R.id.input_password);
        etPassword.addTextChangedListener(new AuthInputWatcher(etPassword, textInputLayout, this));

        btnSubmit = parentView.findViewById(R.id.btn_next);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.hideKeyboard(getActivity().getCurrentFocus(), getActivity());
                // Progress is shown and the button is disabled before signing in, so repeated taps
                // cannot start parallel sign-ins.
                progressView.setVisibility(View.VISIBLE);
                formContainer.setVisibility(View.INVISIBLE);
                btnSubmit.setEnabled(false);

                String password = etPassword.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                authUtils.doEmailPwdSignIn(email, password, new AuthUtils.FirebaseAuthCallback() {
                    @Override
                    public void onSuccess(FirebaseUser firebaseUser, GoogleSignInAccount googleSignInAccount) {
                        // On success the form is made visible again before RegisterFragment
                        // replaces this fragment. The "reenter_credential" back stack entry lets
                        // Back return here.
                        progressView.setVisibility(View.GONE);
                        formContainer.setVisibility(View.VISIBLE);
                        RegisterFragment registerFragment = new RegisterFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN", true);
                        registerFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.main_container, registerFragment, "register_profile")
                                .addToBackStack("reenter_credential")
                                .commit();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // On failure the button and form are restored so the user can retry, and
                        // the error text is shown as it was received.
                        btnSubmit.setEnabled(true);
                        progressView.setVisibility(View.GONE);
                        formContainer.setVisibility(View.VISIBLE);
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        return parentView;
    }

    @Override
    public void validateForm() {
        String password = etPassword.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        // Next is enabled only when the trimmed email passes Utils.isEmailValid and the trimmed
        // password passes Utils.isPasswordValid; otherwise it is disabled.
        if (Utils.isEmailValid(email) && Utils.isPasswordValid(password)) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }
}
