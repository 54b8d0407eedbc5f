/*
 * Shows the email/password login form plus optional social sign-in buttons, and routes a
 * successful sign-in either straight to doPostLogin or, when the user has no database record yet,
 * through forceSaveCredentials. Email login in onClick checks connectivity, blocks back
 * navigation, signs in through AuthUtils, then reads the user's node under userDatabaseReference
 * to choose the path. Facebook sign-in is set up in onStart, and its token is handed on through
 * the inherited snsAuthCallback. allowBackNav is set to false when a sign-in starts, and the
 * failure paths that hide the progress view set it back to true.
 */
package com.mellavo.eesy.authentication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.Utils;

/**
 * Fragment that displays the login form
 *
 * @see BaseAuthFragment
 */
public class LoginFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback, View.OnClickListener {
    private TextInputLayout tilEmail;
    private TextInputEditText etEmail;
    private TextInputLayout tilPassword;
    private TextInputEditText etPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_login, container, false);
        // Passing 0 for both animations turns off the activity transition animation.
        getActivity().overridePendingTransition(0, 0);

        View socialLogins = rootView.findViewById(R.id.container_sns);
        // The social sign-in container is hidden unless the stored preference says SNS login is
        // enabled.
        if(!PreferencesWrapper.isSnsLogin(getActivity())) {
            socialLogins.setVisibility(View.GONE);
        }

        progressView = rootView.findViewById(R.id.progress);
        formContainer = rootView.findViewById(R.id.container_form);

        tilEmail = rootView.findViewById(R.id.input_layout_email);
        etEmail = rootView.findViewById(R.id.input_email);

        tilPassword = rootView.findViewById(R.id.input_layout_password);
        etPassword = rootView.findViewById(R.id.input_password);

        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));
        etPassword.addTextChangedListener(new AuthInputWatcher(etPassword, tilPassword, this));

        btnSubmit = rootView.findViewById(R.id.btn_login);
        btnSubmit.setOnClickListener(this);

        TextView tvForgotPassword = rootView.findViewById(R.id.btn_forgot_password);
        tvForgotPassword.setOnClickListener(this);
        tvForgotPassword.setTextColor(getActivity().getResources().getColor(R.color.primaryColor));

        ImageButton facebookButton = rootView.findViewById(R.id.btn_signin_facebook);
        Intent facebookApp = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://...."));
        facebookButton.setOnClickListener(this);

        View googleButton = rootView.findViewById(R.id.btn_signin_google);
        googleButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Facebook callback is set up again on every start. Only onSuccess acts, passing the
        // Facebook access token to handleFirebaseFacebookSignIn; cancel and error are ignored.
        authUtils.setupFacebookClient(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                authUtils.handleFirebaseFacebookSignIn(loginResult.getAccessToken(), snsAuthCallback);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        // Re-checks the fields on each start so the login button matches any text already present,
        // such as restored input.
        validateForm();
    }

    /**
     * Used when sign-in succeeded but no database record exists. It builds a local user from the
     * Firebase profile, with the display name as first name and every other profile field null,
     * then writes it to Firebase. Success continues to doPostLogin; failure logs the error, allows
     * back navigation again and hides the progress view, leaving the user on the form.
     */
    private void forceSaveCredentials(FirebaseUser firebaseUser) {
        User.updateUserFirebaseDb(firebaseUser,
                User.updateUserLocal(getActivity(), userRealm, firebaseUser.getDisplayName(), null, firebaseUser.getEmail(),
                        null, null, null, firebaseUser.getUid(), null),
                userDatabaseReference, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // proceed 2 main
                        doPostLogin(getActivity());

                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        DebugLog.e(LoginFragment.this, e.getMessage());
                        allowBackNav = true;
                        UIUtils.hideProgress(progressView, formContainer);
                    }
                });
    }


    @Override
    public void validateForm() {
        // Both checks must pass to enable login. For example, a valid email with a password
        // failing Utils.isPasswordValid leaves the button disabled. Both values are trimmed first,
        // so surrounding spaces never count.
        String password = etPassword.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        if (!Utils.isEmailValid(email) || !Utils.isPasswordValid(password)) {
            btnSubmit.setEnabled(false);
        } else {
            btnSubmit.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        switch (view.getId()) {
            case R.id.btn_login:
                // The offline check comes before any state change, so a failed check leaves the
                // form, back navigation and progress view untouched.
                if(!DeviceUtils.isOnline(context)) {
                    Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
                    return;
                }
                UIUtils.showProgress(true, progressView, formContainer);
                // Back navigation stays blocked until a failure path sets this back to true.
                allowBackNav = false;
                // The analytics event and the saved login method are recorded before the sign-in
                // result is known, so they are also recorded for attempts that fail.
                AnalyticsUtils.sendEvent("login", "sign_up_method", "manual");
                AuthUtils.saveLoginMethod(context, AuthUtils.LOGIN_METHOD_EMAIL);

                String email = etEmail.getText().toString().trim();
                // The password is trimmed like the email, so leading or trailing spaces the user
                // typed are not sent.
                String pwd = etPassword.getText().toString().trim();
                authUtils.doEmailPwdSignIn(email, pwd, new AuthUtils.FirebaseAuthCallback() {
                    @Override
                    public void onSuccess(FirebaseUser firebaseUser, GoogleSignInAccount googleSignInAccount) {
                        // If the user's record exists in the db, proceed; otherwise save it first
                        userDatabaseReference.child(authUtils.getCurrentUser().getUid())
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // The record is looked up by the current user's uid. If
                                        // data exists there, updateProfile applies it before login
                                        // continues.
                                        if (dataSnapshot.exists()) {
                                            updateProfile(dataSnapshot);
                                            // proceed 2 main
                                            doPostLogin(getActivity());

                                        } else {
                                            forceSaveCredentials(firebaseUser);

                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // A cancelled read resets the form, and validateForm then
                                        // sets the button from the current fields.
                                        resetForm();
                                        validateForm();
                                        DebugLog.w(LoginFragment.this, "onCancelled " + databaseError.getMessage());
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // The callback can arrive after the fragment is detached; isAdded guards
                        // the getString call and the view changes, which need an attached
                        // fragment.
                        if (isAdded()) {
                            DebugLog.e(LoginFragment.this, errorMessage);
                            // reset business logic
                            Toast.makeText(context, String.format(getString(R.string.error_login_message), errorMessage), Toast.LENGTH_SHORT).show();
                            allowBackNav = true;
                            UIUtils.hideProgress(progressView, formContainer);
                        }
                    }
                });
                break;
            case R.id.btn_forgot_password:// move to ForgotPassword
                // Opens the password screen with EXTRA_FROM_LOGIN set to true and puts it on the
                // back stack as "login", so Back returns to this form.
                ChangePwdFragment changePwdFragment = new ChangePwdFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN", true);
                changePwdFragment.setArguments(bundle);

                getFragmentManager().beginTransaction()
                        .replace(R.id.main_container, changePwdFragment, "change_password")
                        .addToBackStack("login")
                        .commitAllowingStateLoss();
                break;

            default:
                super.onClick(view);
                break;
        }
    }


}
