/*
 * Edits the stored user's profile. onStart reads the User from the local Realm as initialUser and
 * copies it into a detached deltaUser, which updateUI shows in six fields, each watched by an
 * AuthInputWatcher with this fragment as callback. validateForm rebuilds deltaUser from the
 * trimmed text and enables Save only when it differs from initialUser and the name, email and
 * contact checks pass. Saving writes the local record first, then Firebase, and closes the
 * activity on success.
 */
package com.mellavo.eesy.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.Utils;

public class EditProfileFragment extends FirebaseFragment implements AuthInputWatcher.InputWatcherCallback {
    private TextInputLayout tilFirstName, tilLastName, tilEmail, tilPhone, tilCompany, tilPosition;
    private TextInputEditText etFirstName, etLastName, etEmail, etPhone, etCompany, etJobTitle;
    private View formContainer, progressView;
    private DatabaseReference userDatabaseReference;
    private MenuItem menuItemSave;
    /**
     * The record as read from Realm, reloaded on every onStart.
     */
    private User initialUser;
    /**
     * Working copy that holds the edits. It is built only once, so edits survive a stop and
     * restart.
     */
    private User deltaUser;


    public EditProfileFragment() {}

    /**
     * Returns false while either user is null, for example when no user is stored, so the host
     * closes without asking.
     */
    public boolean hasBeenEdited() {
        if (initialUser!=null && deltaUser!=null)
            return !initialUser.equals(deltaUser);
        else
            return false;
    }

    /** Lifecycle */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the options callbacks never run, and menuItemSave would stay null.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.container_profile_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        formContainer = view.findViewById(R.id.container_form);
        progressView = view.findViewById(R.id.progress);

        tilFirstName = (TextInputLayout) view.findViewById(R.id.input_layout_fname);
        etFirstName = (TextInputEditText) view.findViewById(R.id.input_fname);
        tilLastName = (TextInputLayout) view.findViewById(R.id.input_layout_lastname);
        etLastName = (TextInputEditText) view.findViewById(R.id.input_lastname);
        tilEmail = (TextInputLayout) view.findViewById(R.id.input_layout_email);
        etEmail = (TextInputEditText) view.findViewById(R.id.input_email);

        tilPhone = (TextInputLayout) view.findViewById(R.id.input_layout_contact_number);
        etPhone = (TextInputEditText) view.findViewById(R.id.input_contact_number);

        tilCompany = (TextInputLayout) view.findViewById(R.id.input_layout_company);
        etCompany = (TextInputEditText) view.findViewById(R.id.input_company);

        tilPosition = (TextInputLayout) view.findViewById(R.id.input_layout_position);
        etJobTitle = (TextInputEditText) view.findViewById(R.id.input_position);
    }


    /**
     * Needs a non-null deltaUser. The fields are filled from the working copy, not initialUser, so
     * pending edits reappear after a restart.
     */
    public void updateUI() {
        etFirstName.setText(deltaUser.getFirstName());
        etLastName.setText(deltaUser.getLastName());
        etEmail.setText(deltaUser.getEmail());
        etPhone.setText(deltaUser.getContactNumber());
        etCompany.setText(deltaUser.getCompany());
        etJobTitle.setText(deltaUser.getJobTitle());

        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));
        etFirstName.addTextChangedListener(new AuthInputWatcher(etFirstName, tilFirstName, this));
        etLastName.addTextChangedListener(new AuthInputWatcher(etLastName, tilLastName, this));
        etPhone.addTextChangedListener(new AuthInputWatcher(etPhone, tilPhone, this));
        etCompany.addTextChangedListener(new AuthInputWatcher(etCompany, tilCompany, this));
        etJobTitle.addTextChangedListener(new AuthInputWatcher(etJobTitle, tilPosition, this));
    }


    @Override
    public void onStart() {
        super.onStart();
        userDatabaseReference = firebaseDatabase.getReference(User.getUserDbNode());

        // findFirst gives null when the table is empty. deltaUser then stays null and the fields
        // stay blank.
        initialUser = userRealm.where(User.class).findFirst();
        if (deltaUser == null && initialUser != null) {
            deltaUser = new User();
            // Copies seven fields but not the user id. updateProfile takes the id from initialUser
            // instead.
            deltaUser.setData(initialUser.getFirstName(),
                    initialUser.getLastName(),
                    initialUser.getEmail(),
                    initialUser.getCompany(),
                    initialUser.getJobTitle(),
                    initialUser.getContactNumber(),
                    initialUser.getRole());
        }

        // isValid guards against a Realm object that has been deleted or whose Realm is closed.
        if (initialUser!=null && initialUser.isValid())
            updateUI();
    }


    /** Instance methods */

    private void updateProfile() {
        // When offline, a toast is shown and nothing else changes: the form stays visible and Save
        // stays enabled.
        if (!DeviceUtils.isOnline(context)) {
            Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            return;
        }

        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        formContainer.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // Disabling Save while the request runs prevents a second submission. Both Firebase
        // callbacks enable it again.
        menuItemSave.setEnabled(false);

        // The local record is written first, and the User it returns is what gets pushed to
        // Firebase under the current auth user.
        final User user = User.updateUserLocal(getActivity(), userRealm, deltaUser.getFirstName(), deltaUser.getLastName(), deltaUser.getEmail(),
                deltaUser.getCompany(), deltaUser.getJobTitle(), deltaUser.getContactNumber(), initialUser.getUserId(), deltaUser.getRole());
        User.updateUserFirebaseDb(authUtils.getCurrentUser(), user, userDatabaseReference,
                new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        menuItemSave.setEnabled(true);
                        // On success the activity closes, and then the user's events are
                        // refreshed.
                        doPostEdit(true);
                        AppUtils.updateUserEvents(getActivity(), authUtils);
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        menuItemSave.setEnabled(true);
                        doPostEdit(false);
                    }
                });
    }

    private void doPostEdit(boolean success) {
        // The Firebase callback can arrive after the fragment has been detached. Returning here
        // avoids touching a missing activity.
        if (!isAdded()) {
            return;
        }

        if (formContainer != null && progressView != null) {
            UIUtils.hideProgress(progressView, formContainer);
        }

        // On failure the form comes back with the entered values so the user can try again.
        if (success) {
            getActivity().finish();
        }
    }


    /** Toolbar options */

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Save starts disabled each time the menu is prepared, and only validateForm enables it.
        menuItemSave = menu.findItem(R.id.action_save);
        menuItemSave.setEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            // The analytics event is sent before updateProfile, so it is logged even when the save
            // stops for lack of network.
            AnalyticsUtils.sendEvent("update_profile", "item_name", PreferencesWrapper.getEventCode(getActivity()));
            updateProfile();
            return true;
        } else {
            DebugLog.e(this, "Action not supported");
            return super.onOptionsItemSelected(item);
        }
    }


    /** Other overrides */

    @Override
    public void validateForm() {
        // The values are trimmed before comparing, so " Ann" and "Ann" count as unchanged. The
        // role always comes from initialUser.
        String fname = etFirstName.getText().toString().trim();
        String lname = etLastName.getText().toString().trim();
        String contact = etPhone.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String company = etCompany.getText().toString().trim();
        String position = etJobTitle.getText().toString().trim();

        deltaUser.setData(fname, lname, email, company, position, contact, initialUser.getRole());

        // Company and position take part only in change detection. Changing just the company
        // enables Save if the other four checks pass, and typing the old value back disables it
        // again.
        if (!initialUser.equals(deltaUser)
                && Utils.isNameValid(fname)
                && Utils.isNameValid(lname)
                && Utils.isEmailValid(email)
                && Utils.isContactNumberValid(contact)) {
            menuItemSave.setEnabled(true);

        } else {
            menuItemSave.setEnabled(false);
        }
    }

}
