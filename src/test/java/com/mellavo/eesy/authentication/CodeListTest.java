/*
 * Starts from SplashActivity with a signed-in user and the sample event written, follows the
 * launcher's next intent into CodeListActivity, and drives its six one-character code boxes.
 * Joining by code, or by picking from the joined events, must start MainActivity and store the
 * code in preferences. Unknown codes, events without properties and short codes must do neither. A
 * join also writes the user's event record to the database and a row to the local content store.
 * Logging out from the menu clears the sign-in, the stored code and the user Realm.
 */
package com.mellavo.eesy.authentication;

import static com.mellavo.eesy.TestData.idle;
import static com.mellavo.eesy.TestData.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesy.welcome.SplashActivity;
import com.mellavo.eesylib.util.AuthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

/** Join an event by its code or from the joined events, and log out from the code list. */
@RunWith(RobolectricTestRunner.class)
public class CodeListTest {

    /**
     * One box per character, so a code longer than six would run past this array in typeCode.
     */
    private static final int[] BOXES = {R.id.codeInputChar1, R.id.codeInputChar2, R.id.codeInputChar3,
            R.id.codeInputChar4, R.id.codeInputChar5, R.id.codeInputChar6};

    /** Ann signs in, the sample event is in the database, and the launcher opens the code list. */
    private static CodeListActivity openCodeList() throws Exception {
        TestData.signIn("ann@example.com", "Ann", "Sample");
        TestData.writeSampleEvent();
        // The code list is built from the intent the splash screen started, so it receives the
        // same extras as in the app.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(CodeListActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private static void typeCode(CodeListActivity codeList, String code) {
        View form = codeList.getWindow().getDecorView();
        for (int i = 0; i < code.length(); i++) {
            // Types one character into each box in turn; substring keeps each character as a
            // String for type().
            type(form, BOXES[i], code.substring(i, i + 1));
        }
        // Lets the lookup started by a full code finish before the caller asserts.
        idle();
    }

    /**
     * Reads the boxes back in order; an empty result means the form was cleared.
     */
    private static String typedCode(CodeListActivity codeList) {
        StringBuilder code = new StringBuilder();
        for (int box : BOXES) {
            code.append(((TextView) codeList.findViewById(box)).getText());
        }
        return code.toString();
    }

    @Test
    public void joinEventByCode() throws Exception {
        CodeListActivity codeList = openCodeList();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Ann!", ((TextView) codeList.findViewById(R.id.codeListWelcomeUserText)).getText().toString());
        typeCode(codeList, TestData.EVENT_CODE);

        assertEquals(MainActivity.class.getName(), TestData.nextStarted(codeList));
        assertEquals(TestData.EVENT_CODE, PreferencesWrapper.getEventCode(codeList));
        // After the join, the app's content reference points at GANAPP/ABC123, the same node that
        // the joined record below names.
        assertEquals(MainApp.getFirebaseDatabase().getReference("GANAPP/ABC123"), MainApp.getContentDatabaseReference());
        DataSnapshot joined = TestData.read("users/attendee/" + uid + "/events/ABC123");
        assertEquals("Sample Summit", joined.child("eventName").getValue());
        assertEquals("Lunch stub", joined.child("stub/label").getValue());
        // The local content store gets a row for the event. Only the first row is read, and the
        // cursor is closed afterwards.
        Cursor events = ((MainApp) codeList.getApplication()).openContentManager().selectAllUserEvents();
        events.moveToFirst();
        assertEquals(TestData.EVENT_CODE, events.getString(events.getColumnIndex("user_event_code")));
        events.close();
    }

    @Test
    public void unknownCodeOrEventWithoutPropertiesShowsTheError() throws Exception {
        CodeListActivity codeList = openCodeList();
        typeCode(codeList, "XYZ789");
        assertEquals(codeList.getString(R.string.error_invalid_code), ShadowToast.getTextOfLatestToast());
        // A failed lookup clears the typed code, so a new one can be entered.
        assertEquals("", typedCode(codeList));

        // an event node that has no properties
        MainApp.getFirebaseDatabase().getReference("GANAPP/NOPROP/color/primaryColor").setValue("#3F51B5");
        ShadowToast.reset();
        typeCode(codeList, "NOPROP");
        assertEquals(codeList.getString(R.string.error_invalid_code), ShadowToast.getTextOfLatestToast());
        // No activity is started and no code is stored, so the user stays on the code list.
        assertNull(TestData.nextStarted(codeList));
        assertEquals("", PreferencesWrapper.getEventCode(codeList));
    }

    @Test
    public void shorterCodeIsNotLookedUp() throws Exception {
        CodeListActivity codeList = openCodeList();
        // A five-character node exists, so the absence of both a toast and a start shows that the
        // code was never looked up. The boxes keep what was typed.
        MainApp.getFirebaseDatabase().getReference("GANAPP/ABC12/properties/name").setValue("Five");
        typeCode(codeList, "ABC12");
        assertNull(ShadowToast.getLatestToast());
        assertNull(TestData.nextStarted(codeList));
        assertEquals("ABC12", typedCode(codeList));
    }

    @Test
    public void joinedEventIsPickedFromTheList() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        // as a join on this device, or the user's events after a sign-in, stored it
        app.openContentManager().insertUserEvent(app, TestData.EVENT_CODE, "Sample Summit", 1741593600000L, 1741716000000L);
        CodeListActivity codeList = openCodeList();
        ListView list = codeList.findViewById(R.id.codeListView);
        assertEquals(View.VISIBLE, codeList.findViewById(R.id.codeListLabelLayout).getVisibility());
        // Builds row 0 straight from the adapter, for both the name check and the click.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sample Summit", ((TextView) row.findViewById(R.id.codeListItemEventName)).getText().toString());

        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        idle();
        assertEquals(MainActivity.class.getName(), TestData.nextStarted(codeList));
        assertEquals(TestData.EVENT_CODE, PreferencesWrapper.getEventCode(codeList));
    }

    @Test
    public void logoutFromTheMenuClearsTheStoredEvent() throws Exception {
        CodeListActivity codeList = openCodeList();
        // Stores a code first, so the test can see the logout clear it.
        PreferencesWrapper.setEventCode(codeList, TestData.EVENT_CODE);
        // Logout asks for confirmation, and the positive button of the latest dialog confirms it.
        shadowOf(codeList).clickMenuItem(R.id.action_setting);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(WelcomeLoginActivity.class.getName(), TestData.nextStarted(codeList));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(AuthUtils.isLoggedIn(codeList));
        assertEquals("", PreferencesWrapper.getEventCode(codeList));
        // The user Realm has its own configuration, so it is opened separately from the default
        // Realm and closed after the check.
        Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        assertNull(userRealm.where(User.class).findFirst());
        userRealm.close();
    }
}
