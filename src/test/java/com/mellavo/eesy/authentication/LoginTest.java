/*
 * Opens LoginActivity through the welcome screen's sign-in button and checks which fragment
 * main_container shows as each sign-in path succeeds or fails. The e-mail tests create an account
 * and its users/attendee record through TestData, then sign out, so the login screen opens with
 * nobody signed in. The Google and Facebook tests hand a prepared result back to the activity
 * through Robolectric's receiveResult. They then check that Firebase Auth has a user, that the
 * user's record exists and that EnterContactFragment follows. The forgot-password and
 * re-enter-credentials tests cover ChangePwdFragment in its two uses. idle() runs the pending work
 * between a step and its checks, and one test acts on purpose before that work runs.
 */
package com.mellavo.eesy.authentication;

import static com.mellavo.eesy.TestData.idle;
import static com.mellavo.eesy.TestData.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesylib.util.AuthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;

/** Sign in with e-mail and password, Google or Facebook; forgot password and signing in again. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Goes through the welcome button rather than building LoginActivity directly, so the activity
     * gets the intent the button sends.
     */
    private static LoginActivity openLogin() {
        WelcomeLoginActivity welcome = Robolectric.buildActivity(WelcomeLoginActivity.class).setup().get();
        welcome.findViewById(R.id.btn_login).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    /**
     * The fragment currently in main_container, which each step of the flow replaces.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** An e-mail account with its users/attendee record, signed out, nothing stored on this device. */
    private static String account(String email) {
        String uid = TestData.createAccount(email).getUid();
        Map<String, Object> record = new HashMap<>();
        record.put("firstName", "Ann");
        record.put("lastName", "Sample");
        record.put("email", email);
        record.put("company", "Sample Co");
        // The record sits under the account's uid, where the sign-in reads the profile from.
        MainApp.getFirebaseDatabase().getReference("users/attendee/" + uid).setValue(record);
        // signOut followed by idle leaves the account signed out, with its record already written,
        // before any login screen opens.
        FirebaseAuth.getInstance().signOut();
        idle();
        return uid;
    }

    /**
     * Both fields are typed and idled before the click, so anything that reacts to typing has
     * already run.
     */
    private static void signIn(View form, String email, String password) {
        type(form, R.id.input_email, email);
        type(form, R.id.input_password, password);
        idle();
        form.findViewById(R.id.btn_login).performClick();
        idle();
    }

    @Test
    public void signInWithEmailAndPassword() {
        String uid = account("ann@example.com");
        LoginActivity login = openLogin();
        signIn(shown(login).getView(), "ann@example.com", TestData.PASSWORD);

        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        // The company exists only in the database record, so finding it in the user Realm shows
        // that the record was fetched after sign-in.
        assertEquals("Sample Co", userRealm.where(User.class).findFirst().getCompany());
        userRealm.close();
        assertTrue(AuthUtils.isLoggedIn(login));
        assertEquals(CodeListActivity.class.getName(), TestData.nextStarted(login));
    }

    @Test
    public void wrongPasswordShowsTheFailure() {
        account("ann@example.com");
        LoginActivity login = openLogin();
        View form = shown(login).getView();
        signIn(form, "ann@example.com", "wrong-password");

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The error format holds a %s placeholder. Removing it leaves the fixed text, which must
        // start the toast whatever failure detail fills the placeholder.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.error_login_message).replace("%s", "")));
        // The form stays visible and no activity starts, so the user can try again.
        assertEquals(View.VISIBLE, form.findViewById(R.id.container_form).getVisibility());
        assertNull(TestData.nextStarted(login));
    }

    @Test
    public void googleResultIsHandedToFirebaseAuth() {
        LoginActivity login = openLogin();
        shown(login).getView().findViewById(R.id.btn_signin_google).performClick();
        // The Google button starts SignInHubActivity for a result, under the request code that
        // AuthUtils defines.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AuthUtils.RC_GOOGLE_SIGN_IN, request.requestCode);
        assertEquals(SignInHubActivity.class.getName(), request.intent.getComponent().getClassName());

        // Google's sign-in screen answers with the chosen account
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", googleAccount()));
        // Lets Firebase finish the credential sign-in and the record write before they are read.
        idle();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The first name matches the account's given name, and both fields are read back from the
        // new user's record.
        assertEquals("Gina", TestData.read("users/attendee/" + user.getUid() + "/firstName").getValue());
        assertEquals("gina@example.com", TestData.read("users/attendee/" + user.getUid() + "/email").getValue());
        assertTrue(shown(login) instanceof EnterContactFragment);
    }

    @Test
    public void facebookResultIsHandedToFirebaseAuth() throws Exception {
        // the SDK's own event logging would send to Facebook
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        LoginActivity login = openLogin();
        shown(login).getView().findViewById(R.id.btn_signin_facebook).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());

        // Facebook's login screen answers with an access token for the permissions asked
        Parcelable loginRequest = request.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-user-1",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Values are written in the order that the Result CREATOR reads them: the code, the token,
        // two null strings, the request, then two null string maps. Any other order would give the
        // reader the wrong fields.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("SUCCESS");
        parcel.writeParcelable(token, 0);
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeParcelable(loginRequest, 0);
        Utility.writeStringMapToParcel(parcel, null);
        Utility.writeStringMapToParcel(parcel, null);
        // Rewinds the parcel, so the CREATOR reads from the first value written.
        parcel.setDataPosition(0);
        // The CREATOR is read as a static field by reflection, and the result is built with it
        // from the parcel.
        Parcelable.Creator<?> results = (Parcelable.Creator<?>) Class.forName("com.facebook.login.LoginClient$Result").getField("CREATOR").get(null);
        // The extra key is the one the login screen's result is read under.
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) results.createFromParcel(parcel));
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The sign-in must create the user's record; only its existence is checked.
        assertTrue(TestData.read("users/attendee/" + user.getUid()).exists());
        assertTrue(shown(login) instanceof EnterContactFragment);
    }

    @Test
    public void welcomeSignInButtonTextTakesTheEventColour() {
        WelcomeLoginActivity welcome = Robolectric.buildActivity(WelcomeLoginActivity.class).setup().get();
        TextView login = welcome.findViewById(R.id.btn_login);
        // The button text must take the app's primaryColor resource.
        assertEquals(welcome.getResources().getColor(R.color.primaryColor), login.getCurrentTextColor());
    }

    @Test
    public void forgotPasswordSendsTheResetForAKnownEmail() {
        account("ann@example.com");
        LoginActivity login = openLogin();
        shown(login).getView().findViewById(R.id.btn_forgot_password).performClick();
        idle();
        assertTrue(shown(login) instanceof ChangePwdFragment);
        View form = shown(login).getView();

        // An address with no account must keep the form open, keep the button enabled and not
        // report an email as sent.
        type(form, R.id.input_email, "nobody@example.com");
        idle();
        form.findViewById(R.id.btn_next).performClick();
        idle();
        assertTrue(shown(login) instanceof ChangePwdFragment);
        assertTrue(form.findViewById(R.id.btn_next).isEnabled());
        // assertNotEquals still passes if a toast with other text was shown.
        assertNotEquals(login.getString(R.string.email_sent), ShadowToast.getTextOfLatestToast());

        type(form, R.id.input_email, "ann@example.com");
        idle();
        form.findViewById(R.id.btn_next).performClick();
        idle();
        // A known address gets the sent message, and the flow returns to LoginFragment.
        assertEquals(login.getString(R.string.email_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(login) instanceof LoginFragment);
    }

    @Test
    public void leavingTheResetFormBeforeTheAnswerArrivesKeepsTheLoginScreen() {
        account("ann@example.com");
        LoginActivity login = openLogin();
        shown(login).getView().findViewById(R.id.btn_forgot_password).performClick();
        idle();
        View form = shown(login).getView();
        type(form, R.id.input_email, "ann@example.com");
        idle();
        form.findViewById(R.id.btn_next).performClick();
        // The back stack is popped right after the click and before idle, so the reset answer
        // arrives after the form has gone; it must not replace the login screen.
        login.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertTrue(shown(login) instanceof LoginFragment);
    }

    @Test
    public void reEnterCredentialsSignsInAgain() {
        String uid = account("ann@example.com");
        LoginActivity login = openLogin();
        // the reset form in its other use: setting a password before completing the registration
        login.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new ChangePwdFragment()).commit();
        idle();
        type(shown(login).getView(), R.id.input_email, "ann@example.com");
        idle();
        // In this use of the form, a known address leads to ReEnterCredentialsFragment with the
        // address carried over.
        shown(login).getView().findViewById(R.id.btn_next).performClick();
        idle();

        assertTrue(shown(login) instanceof ReEnterCredentialsFragment);
        View form = shown(login).getView();
        assertEquals("ann@example.com", ((TextView) form.findViewById(R.id.input_email)).getText().toString());
        type(form, R.id.input_password, "wrong-password");
        idle();
        form.findViewById(R.id.btn_next).performClick();
        idle();
        // A wrong password signs nobody in and keeps the same fragment, so the same form view is
        // reused for the second try.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(shown(login) instanceof ReEnterCredentialsFragment);

        type(form, R.id.input_password, TestData.PASSWORD);
        idle();
        form.findViewById(R.id.btn_next).performClick();
        idle();
        // The right password signs in the existing uid and moves on to RegisterFragment.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(shown(login) instanceof RegisterFragment);
        // the signed-in account completes its profile without a new sign-up
        View profile = shown(login).getView();
        type(profile, R.id.input_fname, "Ann");
        type(profile, R.id.input_lastname, "Lee");
        idle();
        // Submit must be enabled once both names have been typed and idled.
        assertTrue(profile.findViewById(R.id.btn_submit).isEnabled());
        profile.findViewById(R.id.btn_submit).performClick();
        idle();
        assertTrue(shown(login) instanceof EnterContactFragment);
    }

    /** The account Google's client hands over, built as the client restores it from its preferences. */
    private static GoogleSignInAccount googleAccount() {
        // Writes the account under the preference keys that the Google client's Storage reads,
        // then asks Storage for the saved default account. The object is therefore built by the
        // client's own parser from this JSON.
        Context context = RuntimeEnvironment.getApplication();
        String json = "{\"id\":\"g-1\",\"tokenId\":\"google-id-token-1\",\"email\":\"gina@example.com\",\"displayName\":\"Gina Sample\","
                + "\"givenName\":\"Gina\",\"familyName\":\"Sample\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"g-1\","
                + "\"grantedScopes\":[\"email\",\"profile\"]}";
        context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit()
                .putString("defaultGoogleSignInAccount", "g-1")
                .putString("googleSignInAccount:g-1", json)
                .commit();
        return Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
    }
}
