/*
 * Drives a sign-up screen that collects first and last name, email, a repeated email, a password
 * and an agreement checkbox, and keeps the submit button enabled only while validateForm accepts
 * the inputs. Text watchers and the checkbox listener call validateForm again on every change.
 * Submitting either creates an email/password account and then writes the profile, or, when the
 * fragment was opened from login with a signed-in user, skips account creation and writes the
 * profile for that user. A successful profile write moves on to EnterContactFragment; a failure
 * shows a toast, resets the form and revalidates.
 */
package com.mellavo.eesy.authentication;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseUser;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.ui.WebActivity;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.TextViewLinkHandler;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.Utils;

/**
 * A simple {@link Fragment} subclass.
 */
public class RegisterFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextInputLayout tilFirstName;
    private TextInputLayout tilLastName;
    private TextInputLayout tilEmail;
    private TextInputLayout tilConfirmEmail;
    private TextInputEditText etFirstName;
    private TextInputEditText etLastName;
    private TextInputEditText etEmail;
    private TextInputEditText etConfirmEmail;
    private TextInputEditText etPassword;
    private CheckBox agreeCheckbox;

    /**
     * Read once from the arguments in onCreate; true switches the screen to completing the profile
     * of an existing account, which prefills the email in onStart and limits validation to names
     * and email.
     */
    private boolean isEmailReady;
    /**
     * Set in onStart only when isEmailReady is true; attemptSignup uses it instead of creating a
     * new account.
     */
    private FirebaseUser currentUser;

    public RegisterFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the flag stays false, which is the plain registration mode.
        if (getArguments() != null) {
            isEmailReady = getArguments().getBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.container_register, container, false);

        View container_sns = view.findViewById(R.id.container_sns);
        // The social sign-in area is hidden unless the stored preference allows SNS login; the
        // Facebook and Google click listeners below are attached either way.
        if (!PreferencesWrapper.isSnsLogin(getActivity())) {
            container_sns.setVisibility(View.GONE);
        }
        formContainer = view.findViewById(R.id.container_form);
        progressView = view.findViewById(R.id.progress);
        tilFirstName = view.findViewById(R.id.input_layout_fname);
        etFirstName = view.findViewById(R.id.input_fname);
        tilLastName = view.findViewById(R.id.input_layout_lastname);
        etLastName = view.findViewById(R.id.input_lastname);
        tilEmail = view.findViewById(R.id.input_layout_email);
        etEmail = view.findViewById(R.id.input_email);
        tilConfirmEmail = view.findViewById(R.id.input_layout_confirmemail);
        etConfirmEmail = view.findViewById(R.id.input_confirmemail);
        agreeCheckbox = view.findViewById(R.id.input_check_agree);
        btnSubmit = view.findViewById(R.id.btn_submit);

        btnSubmit.setOnClickListener(this);
        agreeCheckbox.setOnCheckedChangeListener(this);

        TextView tvLoginNotice = view.findViewById(R.id.tv_login_notice);
        tvLoginNotice.setText(getText(R.string.login_notice));
        tvLoginNotice.setHighlightColor(Color.TRANSPARENT);
        // Taps on links inside the login notice go to mTextViewLinkListener instead of the default
        // link handling, and the transparent highlight keeps a tapped link from showing a colored
        // background.
        tvLoginNotice.setMovementMethod(new TextViewLinkHandler(mTextViewLinkListener));

        etPassword = view.findViewById(R.id.input_password);
        TextInputLayout tilPassword = view.findViewById(R.id.input_layout_password);
        etPassword.addTextChangedListener(new AuthInputWatcher(etPassword, tilPassword, this));
        // Set up text input watchers
        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));
        // The confirm-email watcher is also given the email field so it can relate the two inputs.
        etConfirmEmail.addTextChangedListener(new AuthInputWatcher(etConfirmEmail, etEmail, tilConfirmEmail, this));
        etLastName.addTextChangedListener(new AuthInputWatcher(etLastName, tilLastName, this));
        etFirstName.addTextChangedListener(new AuthInputWatcher(etFirstName, tilFirstName, this));

        // Set up the registration form.
        tilPassword.setVisibility(View.VISIBLE);

        ImageButton buttonFacebookLogin = view.findViewById(R.id.btn_signin_facebook);
        buttonFacebookLogin.setOnClickListener(this);

        ImageButton buttonGoogleLogin = view.findViewById(R.id.btn_signin_google);
        buttonGoogleLogin.setOnClickListener(this);

        return view;
    }

    /**
     * Opens each tapped link in WebActivity; the privacy policy and terms links also log an
     * analytics event and set a page title, while any other link opens with only its url extra.
     */
    private TextViewLinkHandler.OnMovementListener mTextViewLinkListener = new TextViewLinkHandler.OnMovementListener() {
        @Override
        public void onClick(String link) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            if (getString(R.string.privacy_policy).equals(link)) {
                AnalyticsUtils.sendEvent("read_privacy_policy");
                intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", getString(R.string.privacy));
            } else if (getString(R.string.terms_of_service).equals(link)) {
                AnalyticsUtils.sendEvent("read_terms_of_use");
                intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", getString(R.string.terms));
            }
            intent.putExtra("url", link);
            startActivity(intent);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the Facebook callback is set up again each time the fragment
        // starts; a successful Facebook login hands the access token to Firebase sign-in with the
        // shared SNS callback, while cancel and error do nothing here.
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
        if (isEmailReady) {
            currentUser = authUtils.getCurrentUser();
            if (currentUser != null) {
                // The signed-in user's email is shown and the field locked, so the profile is
                // saved under that address.
                etEmail.setText(currentUser.getEmail());
                etEmail.setEnabled(false);
            }
        }
    }

    /**
     * Proceed with sign up
     */
    private void attemptSignup() {
        // When offline the method returns before any UI, analytics or preference change, so no
        // progress view is shown.
        if (!DeviceUtils.isOnline(context)) {
            Toast.makeText(context, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // Back navigation is blocked from here until the request reports back, so the user cannot
        // leave mid-request.
        allowBackNav = false;
        btnSubmit.setEnabled(false);
        UIUtils.showProgress(true, progressView, formContainer);

        // Store event
        AnalyticsUtils.sendEvent("login", "sign_up_method", "manual");
        // Save login method to preference
        AuthUtils.saveLoginMethod(context, AuthUtils.LOGIN_METHOD_EMAIL);

        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

        // Attempt to create account
        String password = etPassword.getText().toString().trim();
        String email = etEmail.getText().toString().trim();

        UIUtils.showProgress(true, progressView, formContainer);
        // Profile-completion mode with a signed-in user: no account is created and the typed
        // password is not used.
        if (isEmailReady && currentUser != null) {
            updateProfileManually(currentUser);
            return;
        }
        authUtils.createAccount(email, password, new AuthUtils.FirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser currentUser, GoogleSignInAccount linkedGoogleAcct) {
                updateProfileManually(currentUser);
            }

            @Override
            public void onFailure(String message) {
                // Failure
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                // resetForm restores the form and validateForm then re-enables submit only if the
                // inputs are still acceptable.
                resetForm();
                validateForm();
            }

        });
    }

    /**
     * Insert manually filled-in info in DB
     *
     * @param firebaseUser FirebaseUser
     */
    private void updateProfileManually(final FirebaseUser firebaseUser) {
        // Names and email are reread from the fields when this runs, so the stored values are what
        // is on screen at that moment.
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String emailStr = etEmail.getText().toString().trim();

        // The local record is written first and its result feeds both Firebase writes, so all
        // three stores get the same values; only the database write reports success or failure.
        User localUser = User.updateUserLocal(getActivity(), userRealm, firstName, lastName, emailStr, null, null, null, null, null);
        // Update Firebase profile
        User.updateUserFirebase(firebaseUser, localUser);
        // Update Firebase DB
        User.updateUserFirebaseDb(firebaseUser, localUser, userDatabaseReference, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The write can finish after the fragment is detached; the isAdded check avoids
                // navigating through a fragment manager it no longer has.
                if (isAdded()) {
                    EnterContactFragment.createNewFragment(getFragmentManager());
                }
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                resetForm();
                validateForm();
            }
        });
    }

    @Override
    public void validateForm() {
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String confirmEmail = etConfirmEmail.getText().toString().trim();
        boolean checked = agreeCheckbox.isChecked();
        boolean ready = true;

        // In profile-completion mode the password, repeated email and agreement checkbox are not
        // required.
        if (isEmailReady) {
            if (!Utils.isNameValid(firstName) || !Utils.isNameValid(lastName) || !Utils.isEmailValid(email)) {
                ready = false;
            }
        } else {
            String emailAgain = etEmail.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            if (!checked || !Utils.isEmailValid(emailAgain) || !Utils.isPasswordValid(password)
                    || !Utils.isNameValid(firstName) || !Utils.isNameValid(lastName)
                    || !Utils.isEmailValid(email) || !confirmEmail.equals(emailAgain)) {
                ready = false;
            }
        }

        btnSubmit.setEnabled(ready);
    }

    @Override
    public void onClick(View v) {
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        switch (v.getId()) {
            case R.id.btn_submit:
                // Disabling first keeps a second tap from starting another request while
                // attemptSignup runs.
                btnSubmit.setEnabled(false);
                attemptSignup();
                break;

            default:
                // Other ids, such as the Facebook and Google buttons, are handled by the base
                // class.
                super.onClick(v);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking or unticking the agreement box revalidates, so the button follows the checkbox
        // as well as the text.
        validateForm();
    }
}
