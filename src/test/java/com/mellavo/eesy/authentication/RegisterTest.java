/*
 * Drives sign-up under Robolectric, reaching RegisterActivity through the welcome screen's
 * register action. Form helpers call idle() after typing, so field errors and the submit button's
 * enabled state are settled before any assertion. Results are read back from the signed-in
 * Firebase user, the record under users/attendee/<uid>, the local Realm user and the next activity
 * started.
 */
package com.mellavo.eesy.authentication;

import static com.mellavo.eesy.TestData.idle;
import static com.mellavo.eesy.TestData.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.data.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import io.realm.Realm;

/** Create an account from the welcome screen, then add contact details or skip them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Clicks register on a set-up welcome screen, then builds RegisterActivity from the intent
     * that click started, so the activity receives whatever extras the welcome screen put on it.
     */
    private static RegisterActivity openRegister() {
        WelcomeLoginActivity welcome = Robolectric.buildActivity(WelcomeLoginActivity.class).setup().get();
        welcome.findViewById(R.id.action_register).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    /**
     * The names are fixed, so only email, confirmation and password vary between calls. A later
     * call overwrites every field typed by an earlier one.
     */
    private static void fillForm(View form, String email, String confirmEmail, String password) {
        type(form, R.id.input_fname, "Ann");
        type(form, R.id.input_lastname, "Sample");
        type(form, R.id.input_email, email);
        type(form, R.id.input_confirmemail, confirmEmail);
        type(form, R.id.input_password, password);
        idle();
    }

    /**
     * Returns the error text of a TextInputLayout, or null when the field shows no error.
     */
    private static CharSequence error(View form, int layoutId) {
        return ((TextInputLayout) form.findViewById(layoutId)).getError();
    }

    @Test
    public void createAccountThenAddContactDetails() {
        RegisterActivity register = openRegister();
        fillForm(register.getWindow().getDecorView(), "ann@example.com", "ann@example.com", "secret1");
        ((CheckBox) register.findViewById(R.id.input_check_agree)).setChecked(true);
        register.findViewById(R.id.btn_submit).performClick();
        idle();

        // The contact step replaces the content of main_container inside the same RegisterActivity
        // rather than starting another activity.
        assertTrue(register.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof EnterContactFragment);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The display name is the first and last name from fillForm, joined by one space.
        assertEquals("Ann Sample", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("ann@example.com", TestData.read("users/attendee/" + uid + "/email").getValue());

        // Contact fields are looked up inside the fragment's view, since the registration form
        // also uses the btn_submit id.
        View contact = register.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        type(contact, R.id.input_contact_number, "09171234567");
        type(contact, R.id.input_company, "Sample Co");
        type(contact, R.id.input_position, "Engineer");
        idle();
        contact.findViewById(R.id.btn_submit).performClick();
        idle();

        // One record holds both steps: firstName comes from registration, and the position field
        // is stored as jobTitle.
        DataSnapshot record = TestData.read("users/attendee/" + uid);
        assertEquals("Ann", record.child("firstName").getValue());
        assertEquals("09171234567", record.child("contactNumber").getValue());
        assertEquals("Sample Co", record.child("company").getValue());
        assertEquals("Engineer", record.child("jobTitle").getValue());
        Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        User user = userRealm.where(User.class).findFirst();
        assertEquals("Ann", user.getFirstName());
        assertEquals("Sample Co", user.getCompany());
        userRealm.close();
        assertEquals(CodeListActivity.class.getName(), TestData.nextStarted(register));
    }

    @Test
    public void invalidFieldsShowTheirErrors() {
        RegisterActivity register = openRegister();
        View form = register.getWindow().getDecorView();
        View submit = register.findViewById(R.id.btn_submit);
        ((CheckBox) register.findViewById(R.id.input_check_agree)).setChecked(true);
        // Each value breaks one rule: the email domain has no dot, the confirmation differs from
        // the email, the password has five characters, and the first name is then set to a single
        // space.
        fillForm(form, "ann@example", "ann@example.org", "12345");
        type(form, R.id.input_fname, " ");
        idle();

        assertEquals(register.getString(R.string.error_input_email), error(form, R.id.input_layout_email));
        assertEquals(register.getString(R.string.error_input_confirm_email), error(form, R.id.input_layout_confirmemail));
        assertEquals(register.getString(R.string.error_input_password), error(form, R.id.input_layout_password));
        assertEquals(register.getString(R.string.error_input_name), error(form, R.id.input_layout_fname));
        assertFalse(submit.isEnabled());

        // Refilling also overwrites the blank first name, and a six-character password passes, so
        // the errors clear and submit turns on.
        fillForm(form, "ann@example.org", "ann@example.org", "123456");
        assertNull(error(form, R.id.input_layout_email));
        assertNull(error(form, R.id.input_layout_password));
        assertTrue(submit.isEnabled());
        // the terms must be accepted
        ((CheckBox) register.findViewById(R.id.input_check_agree)).setChecked(false);
        assertFalse(submit.isEnabled());
    }

    @Test
    public void contactDetailsCanBeSkipped() {
        // Signs a user in directly instead of going through the form; the final check looks under
        // this user's uid.
        String uid = TestData.signIn("ann@example.com", "Ann", "Sample").getUid();
        RegisterActivity register = openRegister();
        // Shows the contact step straight away, skipping the registration form.
        EnterContactFragment.createNewFragment(register.getSupportFragmentManager());
        idle();
        View contact = register.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        // Letters make the number invalid, and that also disables submit.
        type(contact, R.id.input_contact_number, "12ab");
        idle();
        assertEquals(register.getString(R.string.error_input_phone), error(contact, R.id.input_layout_contact_number));
        assertFalse(contact.findViewById(R.id.btn_submit).isEnabled());

        contact.findViewById(R.id.btn_skip).performClick();
        // Skipping opens a confirmation dialog. Confirming with its positive button moves on to
        // the code list and leaves no contactNumber in the record.
        AlertDialog skip = ShadowAlertDialog.getLatestAlertDialog();
        skip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(CodeListActivity.class.getName(), TestData.nextStarted(register));
        assertFalse(TestData.read("users/attendee/" + uid).hasChild("contactNumber"));
    }
}
