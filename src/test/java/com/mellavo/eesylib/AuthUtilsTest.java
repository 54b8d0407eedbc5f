/*
 * Exercises AuthUtils against Firebase Auth and against Google and Facebook sign-in under
 * Robolectric. The test class is itself the Firebase and Facebook callback, and each callback
 * appends a tag to events. Tests check outcomes by the order of tags such as "in:<uid>", "out",
 * "failed:<message>" or "fb:cancel". setUp gives each test a fresh FirebaseApp and a new
 * AuthUtils. run() performs a call and then idles the main looper so callbacks of finished tasks
 * are delivered before the next assertion.
 */
package com.mellavo.eesylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.wrappers.PreferencesWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthUtilsTest implements AuthUtils.FirebaseAuthCallback, AuthUtils.FirebaseResetPwdCallback,
        FacebookCallback<LoginResult> {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this list starts empty and assertion indexes
     * count from the start of that test.
     */
    private final List<String> events = new ArrayList<>();
    private AuthUtils authUtils;
    private Activity activity;

    @Override
    public void onSuccess(FirebaseUser firebaseUser, GoogleSignInAccount googleSignInAccount) {
        // The tag carries the signed-in user's uid so tests can match it against getCurrentUser().
        events.add("in:" + firebaseUser.getUid());
    }

    @Override
    public void onSuccess() {
        events.add("sent");
    }

    @Override
    public void onFailure(String errorMessage) {
        events.add("failed:" + errorMessage);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        events.add("fb:success");
    }

    @Override
    public void onCancel() {
        events.add("fb:cancel");
    }

    @Override
    public void onError(FacebookException error) {
        events.add("fb:error");
    }

    @Before
    public void setUp() {
        // a fresh app, so a fresh set of accounts, for every test
        FirebaseApp.clearInstancesForTest();
        // Only an application id and a project id are set.
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:123456789012:android:0123456789abcdef").setProjectId("eesylib-test").build());
        authUtils = new AuthUtils();
        // A plain activity for the calls that need one, such as sign-out and Google sign-in.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    private void run(Runnable call) {
        call.run();
        // Task results are posted to the main looper, so without idling the callbacks would not
        // have run yet.
        ShadowLooper.idleMainLooper();
    }

    private void assertFailed(String event) {
        // "failed:" is 7 characters, so a length above 7 requires a non-empty error message; the
        // event itself becomes the assertion message.
        assertTrue(event, event.startsWith("failed:") && event.length() > 7);
    }

    @Test
    public void emailAccountCreatedSignedOutAndSignedIn() {
        // Creating an account also signs it in, since the current user is read right after.
        run(() -> authUtils.createAccount("ann@example.org", "secret1", this));
        String uid = authUtils.getCurrentUser().getUid();
        assertEquals("ann@example.org", authUtils.getCurrentUser().getEmail());
        // The sign-out callback runs without idling, so "out" is already the second event.
        authUtils.doFirebaseSignOut(activity, () -> events.add("out"));
        assertNull(authUtils.getCurrentUser());

        // A wrong password leaves no user and records a failure, the third event.
        run(() -> authUtils.doEmailPwdSignIn("ann@example.org", "wrong-pwd", this));
        assertNull(authUtils.getCurrentUser());
        run(() -> authUtils.doEmailPwdSignIn("ann@example.org", "secret1", this));

        assertEquals(List.of("in:" + uid, "out"), events.subList(0, 2));
        assertFailed(events.get(2));
        assertEquals("in:" + uid, events.get(3));
    }

    @Test
    public void passwordResetOnlyForAKnownEmail() {
        // events[0] is the in: tag from creating the account, so the two reset results land at 1
        // and 2.
        run(() -> authUtils.createAccount("ann@example.org", "secret1", this));
        run(() -> authUtils.resetPassword("ann@example.org", this));
        // An email with no account fails.
        run(() -> authUtils.resetPassword("bob@example.org", this));
        assertEquals("sent", events.get(1));
        assertFailed(events.get(2));
    }

    @Test
    public void stateListenerCallsBackOnlyWhenTheUserIsLost() {
        // A one-element array lets the lambda change the count.
        final int[] lost = {0};
        run(() -> authUtils.createAccount("ann@example.org", "secret1", this));
        run(() -> authUtils.addAuthStateListener(() -> lost[0]++));
        run(() -> authUtils.doEmailPwdSignIn("ann@example.org", "secret1", this));
        // Signing in does not call the listener, even though it was added while signed in.
        assertEquals(0, lost[0]);

        // Signing out through FirebaseAuth directly, not through AuthUtils, still reaches the
        // listener.
        run(() -> FirebaseAuth.getInstance().signOut());
        assertEquals(1, lost[0]);

        // removed: no more calls
        run(() -> authUtils.doEmailPwdSignIn("ann@example.org", "secret1", this));
        // After removeListener the next sign-out leaves the count at 1.
        authUtils.removeListener();
        run(() -> FirebaseAuth.getInstance().signOut());
        assertEquals(1, lost[0]);
    }

    @Test
    public void loginStatusAndMethodAreKept() {
        // A fresh Robolectric app has nothing saved, so the status starts false.
        assertFalse(AuthUtils.isLoggedIn(context));
        AuthUtils.saveLoginStatus(context);
        AuthUtils.saveLoginMethod(context, AuthUtils.LOGIN_METHOD_FACEBOOK);
        assertTrue(AuthUtils.isLoggedIn(context));
        assertEquals(AuthUtils.LOGIN_METHOD_FACEBOOK, PreferencesWrapper.getLoginMethod(context));
    }

    @Test
    public void googleSignInStartsForItsRequestCodeAndFacebookTokenSignsIn() {
        authUtils.setupGoogleClient(activity, "123456789012-abc.apps.googleusercontent.com");
        authUtils.doGoogleSignIn(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The Google intent is started for a result under RC_GOOGLE_SIGN_IN.
        assertEquals(AuthUtils.RC_GOOGLE_SIGN_IN, started.requestCode);

        // Facebook login results come back through the callback manager
        FacebookSdk.setExecutor(runnable -> { });
        FacebookSdk.setApplicationId("1234567890123456");
        FacebookSdk.sdkInitialize(context);
        authUtils.setupFacebookClient(this);
        // The result arrives at Facebook's callback request code offset; RESULT_CANCELED with no
        // data reaches onCancel, which is the first event.
        authUtils.onFacebookActivityResult(FacebookSdk.getCallbackRequestCodeOffset(), Activity.RESULT_CANCELED, null);
        assertEquals("fb:cancel", events.get(0));

        // A token built by hand, given only the token string, application id and user id.
        AccessToken token = new AccessToken("fb-token", "1234567890123456", "fb-user",
                null, null, null, null, null, null, null);
        // Signing in to Firebase with the token records in: for the new user as the second event.
        run(() -> authUtils.handleFirebaseFacebookSignIn(token, this));
        assertEquals("in:" + authUtils.getCurrentUser().getUid(), events.get(1));

        authUtils.doFirebaseSignOut(activity, () -> events.add("out"));
        assertNull(authUtils.getCurrentUser());
        assertEquals("out", events.get(2));
    }
}
