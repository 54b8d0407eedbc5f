/*
 * Brings e-mail/password, Google and Facebook sign-ins to one FirebaseAuthCallback. Each provider
 * path produces a Firebase credential or task, and completeSignIn turns its completion into
 * onSuccess or onFailure with a readable message. Google needs setupGoogleClient before
 * doGoogleSignIn. Facebook needs setupFacebookClient before results are fed through
 * onFacebookActivityResult. An instance also remembers the signed-in user id for its auth state
 * listener. removeListener and doFirebaseSignOut undo the listener, the Google connection and the
 * sign-ins. The static members only forward login status and method to PreferencesWrapper.
 */
package com.mellavo.eesylib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.mellavo.eesylib.wrappers.PreferencesWrapper;

import java.util.Arrays;

/**
 * Sign-in helper: e-mail/password, Google and Facebook accounts, all signed in to Firebase Auth
 *
 * <p>
 *     The login status and method are kept in the default SharedPreferences (see PreferencesWrapper).
 *     Google sign-in results come back to onActivityResult with {@link #RC_GOOGLE_SIGN_IN};
 *     Facebook results are handed to {@link #onFacebookActivityResult(int, int, Intent)}.
 * </p>
 */
public class AuthUtils {

    private static final String TAG = "AuthUtils";

    /**
     * The activity's onActivityResult matches this code to pick out the result of the account
     * picker that doGoogleSignIn starts.
     */
    public static final int RC_GOOGLE_SIGN_IN = 9001;

    /**
     * Values meant for saveLoginMethod; they are stored as given, with no check here that one of
     * these three is used.
     */
    public static final int LOGIN_METHOD_GOOGLE = 0;
    public static final int LOGIN_METHOD_FACEBOOK = 1;
    public static final int LOGIN_METHOD_EMAIL = 2;

    /**
     * Built and connected by setupGoogleClient. removeListener disconnects it, and
     * doFirebaseSignOut uses it only while it is connected.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Created by setupFacebookClient; onFacebookActivityResult ignores results while it is null.
     */
    private CallbackManager callbackManager;
    /**
     * Kept so that a later addAuthStateListener or removeListener can unregister it, leaving at
     * most one registration per instance.
     */
    private FirebaseAuth.AuthStateListener authStateListener;
    // user signed in when the state listener last looked
    private String signedInUserId;

    public static boolean isLoggedIn(Context context) {
        return PreferencesWrapper.isLoggedIn(context);
    }

    public static void saveLoginStatus(Context context) {
        PreferencesWrapper.saveLoginStatus(context);
    }

    /**
     * @param loginMethod LOGIN_METHOD_GOOGLE, LOGIN_METHOD_FACEBOOK or LOGIN_METHOD_EMAIL
     */
    public static void saveLoginMethod(Context context, int loginMethod) {
        PreferencesWrapper.saveLoginMethod(context, loginMethod);
    }

    public FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Builds the Google sign-in client, asking for an ID token for Firebase Auth
     *
     * @param webClientId OAuth client id of the Firebase project's web client
     */
    public void setupGoogleClient(Activity activity, String webClientId) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();

        // A connection failure is only logged, not reported to any caller.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        DebugLog.w(TAG, "Google client connection failed:" + connectionResult + "***");
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
        // Connects at once. doFirebaseSignOut signs out of Google only if this connection is up
        // when it runs.
        googleApiClient.connect();
    }

    /**
     * Starts Google's account picker; the result comes to the activity's onActivityResult
     */
    public void doGoogleSignIn(Activity activity) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The account taken from this result is what handleFirebaseGoogleSignIn expects.
        activity.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    /**
     * Registers the callback that receives Facebook login results
     */
    public void setupFacebookClient(FacebookCallback<LoginResult> callback) {
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered on the shared LoginManager under a new CallbackManager on
        // every call. Only the latest manager is kept for onFacebookActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /**
     * Starts Facebook login; the result comes to the fragment's onActivityResult
     */
    public void doFacebookSignIn(Fragment fragment) {
        // Passing the fragment sends the login result to that fragment's onActivityResult, which
        // must hand it to onFacebookActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("email", "public_profile"));
    }

    public void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void handleFirebaseGoogleSignIn(GoogleSignInAccount account, FirebaseAuthCallback callback) {
        // Uses the ID token that requestIdToken in setupGoogleClient asked for; no access token is
        // given.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // The account is carried through so that onSuccess receives it next to the Firebase user.
        completeSignIn(FirebaseAuth.getInstance().signInWithCredential(credential), account, callback);
    }

    public void handleFirebaseFacebookSignIn(AccessToken token, FirebaseAuthCallback callback) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        // Facebook and e-mail paths pass no Google account, so onSuccess gets null as its second
        // argument.
        completeSignIn(FirebaseAuth.getInstance().signInWithCredential(credential), null, callback);
    }

    public void doEmailPwdSignIn(String email, String password, FirebaseAuthCallback callback) {
        completeSignIn(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password), null, callback);
    }

    public void createAccount(String email, String password, FirebaseAuthCallback callback) {
        // On success Firebase Auth also signs the new user in, so onSuccess receives that user.
        completeSignIn(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password), null, callback);
    }

    /**
     * Every sign-in path ends here. The callback is called on completion and must not be null.
     */
    private void completeSignIn(Task<AuthResult> task, final GoogleSignInAccount account,
                                final FirebaseAuthCallback callback) {
        task.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    callback.onSuccess(task.getResult().getUser(), account);
                } else {
                    callback.onFailure(getErrorMessage(task));
                }
            }
        });
    }

    public void resetPassword(String email, final FirebaseResetPwdCallback callback) {
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(getErrorMessage(task));
                }
            }
        });
    }

    /**
     * Uses the exception's localized message, or a fixed text when the failed task holds no
     * exception.
     */
    private static String getErrorMessage(Task<?> task) {
        Exception e = task.getException();
        return e != null ? e.getLocalizedMessage() : "Authentication failed";
    }

    /**
     * Calls back when the signed-in user is lost (signed out, deleted, or replaced by another user);
     * not when the listener is added, nor on sign-in
     */
    public void addAuthStateListener(final OnStateChangedCallback callback) {
        // Unregistering the earlier listener first keeps repeated calls from delivering the
        // callback more than once per change.
        if (authStateListener != null) {
            FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
        }

        FirebaseUser user = getCurrentUser();
        // Seeds the id before registering. The first onAuthStateChanged, which Firebase delivers
        // on registration, then sees no change and stays silent.
        signedInUserId = user != null ? user.getUid() : null;

        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser currentUser = firebaseAuth.getCurrentUser();
                String currentUserId = currentUser != null ? currentUser.getUid() : null;
                // A user counts as lost when a known id changes: "a" to null (sign-out) or "a" to
                // "b" both count. null to "a" (sign-in) and "a" to "a" do not.
                boolean userLost = signedInUserId != null && !signedInUserId.equals(currentUserId);
                // Updated before the callback, so the next change is compared with the current
                // user rather than the one seen at registration.
                signedInUserId = currentUserId;
                if (userLost) {
                    DebugLog.w(TAG, "onAuthStateChanged user lost***");
                    callback.onUserStateChanged();
                }
            }
        };
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener);
    }

    /**
     * Stops listening to auth state changes and releases the Google client's connection
     */
    public void removeListener() {
        if (authStateListener != null) {
            FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
            authStateListener = null;
        }
        // Disconnects only a client that is connected or still connecting.
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Signs out of Firebase, Facebook and Google, then calls back
     */
    public void doFirebaseSignOut(Activity activity, final OnSignOutListener listener) {
        FirebaseAuth.getInstance().signOut();

        // The Facebook logout is skipped when the Facebook SDK is not initialised.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }

        // The Firebase and Facebook sign-outs happen at once. onPostLogout waits for Google's
        // sign-out result only while the client is connected; otherwise it runs right away on the
        // calling thread.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    // Runs whatever status Google returns, success or failure.
                    listener.onPostLogout();
                }
            });
        } else {
            listener.onPostLogout();
        }
    }

    /**
     * onSuccess's second argument is the Google account on the Google path and null on every other
     * path.
     */
    public interface FirebaseAuthCallback {
        void onSuccess(FirebaseUser firebaseUser, GoogleSignInAccount googleSignInAccount);

        void onFailure(String errorMessage);
    }

    public interface FirebaseResetPwdCallback {
        void onSuccess();

        void onFailure(String errorMessage);
    }

    public interface OnStateChangedCallback {
        void onUserStateChanged();
    }

    public interface OnSignOutListener {
        void onPostLogout();
    }
}
