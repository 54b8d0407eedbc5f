/*
 * Drives Google and Facebook sign-in and decides where the user goes next. onClick records the
 * chosen method and starts the provider flow. Google results return through onActivityResult,
 * which shows progress and hands the account to authUtils with snsAuthCallback, while Facebook
 * results are forwarded to authUtils. On success, the callback reads the user's database node
 * once. A known user's profile is copied locally and doPostLogin syncs or activates remote config
 * before opening the code list. A new user is written locally and to the database, then sent to
 * EnterContactFragment. Database, Realm, config and context are set in onAttach and authUtils in
 * onStart, so the click and result paths rely on both.
 */
package com.mellavo.eesy.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.BaseFragment;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;

import io.realm.Realm;

public class BaseAuthFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set to true on attach and by resetForm and exposed through isBackNavAllowed. formContainer
     * and progressView are not assigned in this class, which is why the code null-checks them.
     */
    protected boolean                                   allowBackNav;
    protected Button                                    btnSubmit;
    private FirebaseRemoteConfig                        firebaseRemoteConfig;

    protected AuthUtils                                 authUtils;
    protected Context                                   context;
    protected FirebaseDatabase                          firebaseDatabase;
    protected DatabaseReference                         userDatabaseReference;
    protected Realm                                     userRealm;
    protected View                                      formContainer;
    protected View                                      progressView;

    /**
     * Runs when the remote-config sync finishes. Fetched values are activated only on success, but
     * config is saved and the code list launched either way, so a failed fetch still proceeds with
     * the previously active values.
     */
    private OnCompleteListener<Void>                    remoteConfigListener = new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
            if (!isAdded()) return;
            if (task.isSuccessful()) firebaseRemoteConfig.activateFetched();
            PreferencesWrapper.saveConfig(getActivity(), firebaseRemoteConfig);
            if (progressView != null) progressView.setVisibility(View.GONE);
            AppUtils.launchCodeList(getActivity());
        }
    };

    protected AuthUtils.FirebaseAuthCallback            snsAuthCallback = new AuthUtils.FirebaseAuthCallback() {
        @Override
        public void onSuccess(final FirebaseUser firebaseUser, final GoogleSignInAccount googleSignInAccount) {

            // check if fragment is already added
            // this will prevent illegal state exception, if the fragment is not attached
            if (!isAdded()) return;

            // hide keyboard, if visible
            UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

            // The uid comes from authUtils' current user, not the firebaseUser argument, and keys
            // the single read of that user's node below.
            String firebaseUserId = authUtils.getCurrentUser().getUid();
            userDatabaseReference.child(firebaseUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DebugLog.w(BaseAuthFragment.this, "onDataChange dataSnapshotExists:" + (dataSnapshot !=null ? dataSnapshot.toString():"NULL") + "***");
                    // An existing node means a returning user: their stored profile is copied
                    // locally before post-login routing.
                    if (dataSnapshot.exists()) {
                        updateProfile(dataSnapshot);
                        doPostLogin(getActivity());
                    } else {
                        // Names and email come from the Google account when present. Otherwise,
                        // such as after a Facebook login, the whole display name becomes firstName
                        // and lastName is empty.
                        String firstName = googleSignInAccount != null ? googleSignInAccount.getGivenName() : firebaseUser.getDisplayName();
                        String lastName = googleSignInAccount != null ? googleSignInAccount.getFamilyName() : "";
                        String userEmail = googleSignInAccount != null ? googleSignInAccount.getEmail() : firebaseUser.getEmail();

                        User user = User.updateUserLocal(getActivity(), userRealm, firstName, lastName, userEmail, null, null, null, null, null);
                        // The contact screen opens only after the database write succeeds. A
                        // failed write restores the form instead.
                        User.updateUserFirebaseDb(firebaseUser, user, userDatabaseReference, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                if (!isAdded()) return;
                                EnterContactFragment.createNewFragment(getFragmentManager());
                            }
                        }, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                resetForm();
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    DebugLog.w(BaseAuthFragment.this, "onCancelled databaseError:" + (databaseError !=null ? databaseError.getDetails():"NULL") + "***");
                    resetForm();
                }
            });
        }

        @Override
        public void onFailure(String errorMessage) {
            DebugLog.w(BaseAuthFragment.this, errorMessage);
            if (isAdded()) {
                Toast.makeText(context, String.format(getString(R.string.error_login_message), errorMessage), Toast.LENGTH_SHORT).show();
                resetForm();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        firebaseDatabase = MainApp.getFirebaseDatabase();
        // Every user read in this class is a child of this node, keyed by Firebase uid.
        userDatabaseReference = firebaseDatabase.getReference(User.getUserDbNode());
        userRealm = ((FirebaseActivity) getActivity()).getUserRealm();
        firebaseRemoteConfig = ((MainApp) getActivity().getApplicationContext()).getFirebaseRemoteConfig();
        allowBackNav = true;
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetched in onStart rather than onAttach; onClick and onActivityResult use it without a
        // null check.
        authUtils = ((FirebaseActivity)getActivity()).getAuthUtils();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        // Cancelled or failed provider screens stop here, after the keyboard is hidden, leaving
        // the form as it was.
        if (resultCode != Activity.RESULT_OK) return;

        // Progress is shown before dispatching, and it is hidden again only through resetForm or
        // navigation.
        UIUtils.showProgress(true, progressView, formContainer);
        if (requestCode == AuthUtils.RC_GOOGLE_SIGN_IN) {
            // Auth.GoogleSignInApi.getSignInIntent result
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // snsAuthCallback receives the outcome; its onSuccess is given this Google
                // account, which drives the name and email choice for new users.
                authUtils.handleFirebaseGoogleSignIn(account, snsAuthCallback);
            }  else {
                DebugLog.w(this, result.getStatus().getStatusMessage());
            }
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            // FacebookSdk.isFacebookRequestCode recognises the SDK's own request codes, and those
            // results are passed on to authUtils untouched.
            authUtils.onFacebookActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Undoes the progress state so the user can try again; the view part is skipped when either
     * view is missing.
     */
    protected void resetForm() {
        allowBackNav = true;
        if (formContainer != null && progressView != null) {
            UIUtils.hideProgress(progressView, formContainer);
            formContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void updateProfile(DataSnapshot dataSnapshot) {
        AppUtils.updateProfile((FirebaseActivity) getActivity(), userRealm, dataSnapshot);
    }

    /**
     * Returns early when detached, since the steps below need the activity. Online, the remote
     * config is synced and navigation waits for remoteConfigListener. Offline, config is activated
     * and saved only if none was saved before, and the code list opens at once.
     */
    protected void doPostLogin(Activity activity) {
        if (!isAdded()) return;
        // An IllegalStateException from any step is printed and not rethrown.
        try {
            UIUtils.hideKeyboard(activity.getCurrentFocus(), activity);
            AuthUtils.saveLoginStatus(context);
            if (DeviceUtils.isOnline(getActivity())) {
                AppUtils.sync(FacebookSdk.getApplicationContext(), firebaseRemoteConfig, remoteConfigListener);
            } else {
                if (!PreferencesWrapper.isConfigSet(activity)) {
                    firebaseRemoteConfig.activateFetched();
                    PreferencesWrapper.saveConfig(activity, firebaseRemoteConfig);
                }
                AppUtils.launchCodeList(getActivity());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public boolean isBackNavAllowed() {
        return allowBackNav;
    }

    @Override
    public void onClick(View v) {
        // Each branch sends an analytics event and saves the login method before starting the
        // flow. Google receives the activity and Facebook receives this fragment; any other id
        // only logs a warning.
        switch (v.getId()) {
            case R.id.btn_signin_google:
                AnalyticsUtils.sendEvent("login", "sign_up_method", "google");
                AuthUtils.saveLoginMethod(context, AuthUtils.LOGIN_METHOD_GOOGLE);
                authUtils.doGoogleSignIn(getActivity());
                break;
            case R.id.btn_signin_facebook:
                AnalyticsUtils.sendEvent("login", "sign_up_method", "facebook");
                AuthUtils.saveLoginMethod(context, AuthUtils.LOGIN_METHOD_FACEBOOK);
                authUtils.doFacebookSignIn(this);
                break;
            default:
                DebugLog.w(this, "action not supported");
        }
    }
}
