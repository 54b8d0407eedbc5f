/*
 * Shows an optional contact form (phone, company, job title) after sign-in, saves what the user
 * enters to the local Realm user and to the Firebase user record, then hands off to doPostLogin.
 * onCreateView wires the three fields to input watchers and starts a one-shot read of the event's
 * user-added-info settings under "GANAPP/" plus the stored event code, passing any contactNumber,
 * company or jobTitle child to Feature.parseFeature. Submit runs updateContactDetail, while Skip
 * asks for confirmation and goes to doPostLogin without saving anything. The views found in
 * onCreateView must exist before validateForm or updateContactDetail run, since both read the
 * fields and btnSubmit directly.
 */
package com.mellavo.eesy.authentication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Feature;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.resources.ButtonLightTextStates;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.Utils;

/**
 * Fragment that displays a form to enter contact details
 *
 * @see BaseAuthFragment
 */

public class EnterContactFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback, View.OnClickListener {
    private TextInputEditText mPhoneView;
    private TextInputEditText mCompanyView;
    private TextInputEditText mPositionView;
    /**
     * Reference returned by Feature.queryUserAddedInfo, kept so the listener can detach itself
     * after its first data delivery.
     */
    private DatabaseReference userAddedInfoDatabaseReference;


    /**
     * Replaces whatever is in main_container with a new instance tagged "subprofile" and pushes it
     * on the back stack as "profile", so Back returns to the previous screen.
     * commitAllowingStateLoss lets this run even after the activity has saved its state, but then
     * the transaction can be lost if that state is restored.
     */
    public static void createNewFragment(FragmentManager fragmentManager) {
        EnterContactFragment subProfileFragment = new EnterContactFragment();
        fragmentManager.beginTransaction().
                replace(R.id.main_container, subProfileFragment, "subprofile")
                .addToBackStack("profile")
                .commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_subregister, container, false);

        // progressView and formContainer are inherited fields that UIUtils.showProgress toggles
        // later, so they must be set here before any submit or skip.
        formContainer = rootView.findViewById(R.id.container_form);
        progressView = rootView.findViewById(R.id.progress);

        // The three fields are wired the same way: each gets an AuthInputWatcher holding its edit
        // text, its TextInputLayout and this fragment as callback.
        TextInputLayout tilPhone = rootView.findViewById(R.id.input_layout_contact_number);
        mPhoneView = rootView.findViewById(R.id.input_contact_number);
        mPhoneView.addTextChangedListener(new AuthInputWatcher(mPhoneView, tilPhone, this));

        TextInputLayout tilCompany = rootView.findViewById(R.id.input_layout_company);
        mCompanyView = rootView.findViewById(R.id.input_company);
        mCompanyView.addTextChangedListener(new AuthInputWatcher(mCompanyView, tilCompany, this));

        TextInputLayout tilPostion = rootView.findViewById(R.id.input_layout_position);
        mPositionView = rootView.findViewById(R.id.input_position);
        mPositionView.addTextChangedListener(new AuthInputWatcher(mPositionView, tilPostion, this));

        btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        Button btnSkip = rootView.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(this);
        btnSkip.setTextColor(new ButtonLightTextStates(getActivity()));
        String eventCode = PreferencesWrapper.getEventCode(getActivity());
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("GANAPP/" + eventCode);
        // The listener handles a single delivery and then removes itself. If onDataChange ran
        // before queryUserAddedInfo returned, this field would still be null, and the null check
        // below would skip the removal.
        userAddedInfoDatabaseReference = Feature.queryUserAddedInfo(databaseReference, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DebugLog.w(EnterContactFragment.this, "onDataChange userAddedInfofeatures dataSnapshot:"
                        + (dataSnapshot != null ? dataSnapshot.toString() : "NULL")
                        + "***");

                // Only the three children that match this form's fields are parsed; a missing
                // snapshot or a missing child is passed over.
                if(dataSnapshot.exists()) {
                    if(dataSnapshot.hasChild("contactNumber")) {
                        Feature.parseFeature(getActivity(), dataSnapshot.child("contactNumber"));
                    }
                    if(dataSnapshot.hasChild("company")) {
                        Feature.parseFeature(getActivity(), dataSnapshot.child("company"));
                    }
                    if(dataSnapshot.hasChild("jobTitle")) {
                        Feature.parseFeature(getActivity(), dataSnapshot.child("jobTitle"));
                    }
                }
                if(userAddedInfoDatabaseReference != null) {
                    userAddedInfoDatabaseReference.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                DebugLog.w(EnterContactFragment.this, "onCancelled databaseError:"
                        + (databaseError != null ? databaseError.getDetails() : "NULL")
                        + "***");
            }
        });
        // This runs on every view creation, whether or not the user later submits or skips.
        PreferencesWrapper.setFirstContactDetails(getActivity());
        return rootView;
    }


    @Override
    public void validateForm() {
        // Submit is enabled when at least one field is usable: a phone number passing
        // Utils.isContactNumberValid, or a company or position that is non-blank after trimming.
        // For example, an empty phone, a company of "   " and a position of "Manager" give false
        // || false || true, so the button is enabled; three blank fields leave it disabled.
        String contactNum = mPhoneView.getText().toString().trim();
        String company = mCompanyView.getText().toString().trim();
        String position = mPositionView.getText().toString().trim();
        boolean enable = (Utils.isContactNumberValid(contactNum)) || !TextUtils.isEmpty(company)
                || !TextUtils.isEmpty(position);
        btnSubmit.setEnabled(enable);
    }

    /**
     * Does nothing when there is no signed-in Firebase user. Otherwise it shows progress and
     * writes the trimmed fields into the local user through User.updateUserLocal, keeping the
     * first and last name of the first Realm User, or null when there is none. It then pushes that
     * user to Firebase, and success continues to doPostLogin.
     */
    private void updateContactDetail() {
        FirebaseUser firebaseUser = authUtils.getCurrentUser();
        if(firebaseUser != null) {
            UIUtils.showProgress(true, progressView, formContainer);
            // Disabled so that a second tap cannot start another update while this one is pending.
            btnSubmit.setEnabled(false);
            String contactNum = mPhoneView.getText().toString().trim();
            String company = mCompanyView.getText().toString().trim();
            String jobTitle = mPositionView.getText().toString().trim();

            User currentUser = userRealm.where(User.class).findFirst();
            final String firebaseUserId = firebaseUser.getUid();
            DebugLog.w(this,"updateContactDetail firebaseUserId:"
                    +(firebaseUserId!=null?firebaseUserId:"NULL")
                    +"|currentUser:"+(currentUser!=null?currentUser.print():"NULL")
                    +"***");
            User user = User.updateUserLocal(getActivity(), userRealm,
                    currentUser != null ? currentUser.getFirstName() : null,
                    currentUser != null ? currentUser.getLastName() : null, firebaseUser.getEmail(),
                    company, jobTitle, contactNum, firebaseUserId, null);
            User.updateUserFirebaseDb(firebaseUser, user, userDatabaseReference,
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            doPostLogin(getActivity());
                        }
                    }, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the error is shown and the form is reset, and
                            // validateForm then re-derives Submit's state from whatever text
                            // remains.
                            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            // reset business logic
                            resetForm();
                            validateForm();
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        switch (view.getId()) {
            case R.id.btn_submit:
                updateContactDetail();
                break;
            case R.id.btn_skip:
                // Skip proceeds only after the user confirms in the dialog; nothing typed in the
                // form is saved on this path.
                UIUtils.createTwoButtonPopup(context, getString(R.string.skip_subprofile_title),getString(R.string.skip_subprofile_message),
                        getString(R.string.skip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                UIUtils.showProgress(true, progressView, formContainer);
                                doPostLogin(getActivity());
                            }
                        }).show();
                break;

            default:
                super.onClick(view);
                break;
        }
    }
}
