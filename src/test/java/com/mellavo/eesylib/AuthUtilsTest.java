package com.mellavo.eesylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Context;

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
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a library: no app Application
public class AuthUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private AuthUtils authUtils;
    private Activity activity;

    @Before
    public void setUp() {
        // a fresh app, so a fresh set of accounts, for every test
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:123456789012:android:0123456789abcdef").setProjectId("eesylib-test").build());
        authUtils = new AuthUtils();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    private AuthUtils.FirebaseAuthCallback record() {
        return new AuthUtils.FirebaseAuthCallback() {
            @Override
            public void onSuccess(FirebaseUser firebaseUser, GoogleSignInAccount googleSignInAccount) {
                events.add("in:" + firebaseUser.getUid());
            }

            @Override
            public void onFailure(String errorMessage) {
                events.add("failed:" + errorMessage);
            }
        };
    }

    private void signOut() {
        authUtils.doFirebaseSignOut(activity, () -> events.add("out"));
    }

    @Test
    public void emailAccountCreatedSignedOutAndSignedIn() {
        authUtils.createAccount("ann@example.org", "secret1", record());
        ShadowLooper.idleMainLooper();
        String uid = authUtils.getCurrentUser().getUid();
        assertEquals("ann@example.org", authUtils.getCurrentUser().getEmail());

        signOut();
        assertNull(authUtils.getCurrentUser());

        authUtils.doEmailPwdSignIn("ann@example.org", "wrong-pwd", record());
        ShadowLooper.idleMainLooper();
        assertNull(authUtils.getCurrentUser());
        authUtils.doEmailPwdSignIn("ann@example.org", "secret1", record());
        ShadowLooper.idleMainLooper();

        assertEquals(4, events.size());
        assertEquals("in:" + uid, events.get(0));
        assertEquals("out", events.get(1));
        assertTrue(events.get(2), events.get(2).startsWith("failed:") && events.get(2).length() > 7);
        assertEquals("in:" + uid, events.get(3));
    }

    @Test
    public void passwordResetOnlyForAKnownEmail() {
        authUtils.createAccount("ann@example.org", "secret1", record());
        AuthUtils.FirebaseResetPwdCallback callback = new AuthUtils.FirebaseResetPwdCallback() {
            @Override
            public void onSuccess() {
                events.add("sent");
            }

            @Override
            public void onFailure(String errorMessage) {
                events.add("failed:" + errorMessage);
            }
        };
        authUtils.resetPassword("ann@example.org", callback);
        authUtils.resetPassword("bob@example.org", callback);
        ShadowLooper.idleMainLooper();

        assertEquals("sent", events.get(1));
        assertTrue(events.get(2), events.get(2).startsWith("failed:") && events.get(2).length() > 7);
    }

    @Test
    public void stateListenerCallsBackOnlyWhenTheUserIsLost() {
        final int[] lost = {0};
        authUtils.createAccount("ann@example.org", "secret1", record());
        ShadowLooper.idleMainLooper();

        authUtils.addAuthStateListener(() -> lost[0]++);
        ShadowLooper.idleMainLooper();
        authUtils.doEmailPwdSignIn("ann@example.org", "secret1", record());
        ShadowLooper.idleMainLooper();
        assertEquals(0, lost[0]);

        FirebaseAuth.getInstance().signOut();
        ShadowLooper.idleMainLooper();
        assertEquals(1, lost[0]);

        // removed: no more calls
        authUtils.doEmailPwdSignIn("ann@example.org", "secret1", record());
        ShadowLooper.idleMainLooper();
        authUtils.removeListener();
        signOut();
        ShadowLooper.idleMainLooper();
        assertEquals(1, lost[0]);
    }

    @Test
    public void loginStatusAndMethodAreKept() {
        assertFalse(AuthUtils.isLoggedIn(context));
        AuthUtils.saveLoginStatus(context);
        AuthUtils.saveLoginMethod(context, AuthUtils.LOGIN_METHOD_FACEBOOK);
        assertTrue(AuthUtils.isLoggedIn(context));
        assertEquals(AuthUtils.LOGIN_METHOD_FACEBOOK, PreferencesWrapper.getLoginMethod(context));
    }

    @Test
    public void googleSignInStartsForItsRequestCodeAndFacebookTokenSignsIn() {
        authUtils.setupGoogleClient(activity, context.getString(R.string.default_web_client_id));
        authUtils.doGoogleSignIn(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AuthUtils.RC_GOOGLE_SIGN_IN, started.requestCode);
        assertNotNull(started.intent);

        // Facebook results come back through the callback manager
        FacebookSdk.setExecutor(runnable -> { });
        FacebookSdk.setApplicationId("1234567890123456");
        FacebookSdk.sdkInitialize(context);
        authUtils.setupFacebookClient(new FacebookCallback<LoginResult>() {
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
        });
        authUtils.onFacebookActivityResult(FacebookSdk.getCallbackRequestCodeOffset(), Activity.RESULT_CANCELED, null);
        assertEquals("fb:cancel", events.get(0));

        AccessToken token = new AccessToken("fb-token", "1234567890123456", "fb-user",
                null, null, null, null, null, null, null);
        authUtils.handleFirebaseFacebookSignIn(token, record());
        ShadowLooper.idleMainLooper();
        assertEquals("in:" + authUtils.getCurrentUser().getUid(), events.get(1));

        signOut();
        assertNull(authUtils.getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
