/*
 * Opens the profile editor the way the app does: ProfileTab signs in and opens the profile tab,
 * the edit button is pressed, and EditProfileActivity is built from the intent that tap started.
 * Tests type into its fields, waiting on TestData.idle after each change, then check whether the
 * toolbar's save item is enabled, the values written under users/attendee/<uid> and in the user
 * Realm, the field errors and the dialog shown before leaving with unsaved changes.
 */
package com.mellavo.eesy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.home.MainActivity;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Edit my profile, opened from my QR card: saved locally and to users/attendee/<uid>; checked as typed. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    static {
        // Set in the static block, before any test in the class runs, so the database is seeded
        // from the sample tree.
        System.setProperty("firebase.database.seed", ProfileTab.SEED);
    }

    /**
     * Filled in by openEditor, for building the database paths the save should write.
     */
    private String uid;

    private EditProfileActivity openEditor() {
        uid = ProfileTab.signIn();
        MainActivity main = ProfileTab.open().get();
        main.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        // Built from the captured intent, so the editor gets exactly what the edit button sent.
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        TestData.idle();
        return editor;
    }

    private static void type(EditProfileActivity editor, int field, String text) {
        ((EditText) editor.findViewById(field)).setText(text);
        // Idling after each change lets the text watchers validate and update the save item before
        // the next assertion.
        TestData.idle();
    }

    private static MenuItem save(EditProfileActivity editor) {
        return ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save);
    }

    @Test
    public void savedToTheDeviceAndTheDatabase() {
        EditProfileActivity editor = openEditor();
        assertEquals("Ann", ((EditText) editor.findViewById(R.id.input_fname)).getText().toString());
        // Save stays disabled until a field differs from the stored profile.
        assertFalse(save(editor).isEnabled());

        type(editor, R.id.input_fname, "Anna");
        type(editor, R.id.input_company, "Beta Corp");
        assertTrue(save(editor).isEnabled());
        shadowOf(editor).clickMenuItem(R.id.action_save);
        TestData.idle();

        assertEquals("Anna", TestData.read("users/attendee/" + uid + "/firstName").getValue());
        // fullName is rebuilt from the new first name and the last name given at sign-in.
        assertEquals("Anna Lee", TestData.read("users/attendee/" + uid + "/fullName").getValue());
        assertEquals("Beta Corp", TestData.read("users/attendee/" + uid + "/company").getValue());
        Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        // The Realm instance is closed right after reading the stored company.
        assertEquals("Beta Corp", userRealm.where(User.class).findFirst().getCompany());
        userRealm.close();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void invalidFieldsShowTheirErrorsAndCannotBeSaved() {
        EditProfileActivity editor = openEditor();
        type(editor, R.id.input_email, "ann-at-example");
        type(editor, R.id.input_contact_number, "call me");
        // Emptying the first name is invalid, like the malformed email and the letters in the
        // phone number; each field shows its own error string.
        type(editor, R.id.input_fname, "");

        assertEquals(editor.getString(R.string.error_input_email), ((TextInputLayout) editor.findViewById(R.id.input_layout_email)).getError());
        assertEquals(editor.getString(R.string.error_input_phone), ((TextInputLayout) editor.findViewById(R.id.input_layout_contact_number)).getError());
        assertEquals(editor.getString(R.string.error_input_name), ((TextInputLayout) editor.findViewById(R.id.input_layout_fname)).getError());
        assertFalse(save(editor).isEnabled());
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        EditProfileActivity editor = openEditor();
        shadowOf(editor).clickMenuItem(android.R.id.home);
        // With no edits, the home button closes the editor without a dialog.
        assertTrue(editor.isFinishing()); // nothing changed: it closes at once

        editor = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        TestData.idle();
        type(editor, R.id.input_position, "Lead");
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertFalse(editor.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.discard_profile_edit_message), shadowOf(dialog).getMessage().toString());
        // The positive button discards the change and closes the editor.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        assertTrue(editor.isFinishing());
    }
}
