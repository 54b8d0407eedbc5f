/*
 * Shows the signed-in user's profile as text fields and a QR code, and adds scanned attendees as
 * device contacts. onStart loads the first User from Realm and redraws via updateUI whenever it
 * changes. It also listens to the current event for its name and to the user's paymentStatus node
 * for the status icon. Tapping any profile field opens EditProfileActivity. The scan button starts
 * QRScannerActivity with request code 300; onActivityResult then parses the returned text line by
 * line into contact fields and passes them to Utils.createContact.
 */
package com.mellavo.eesy.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Stub;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.Constants;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.QRScannerActivity;
import com.mellavo.eesylib.util.QRUtils;
import com.mellavo.eesylib.util.Utils;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.util.Scanner;

/**
 * Shows the user's profile with a QR code of the contact details and lets the user
 * scan another attendee's QR code to save it as a contact.
 */
public class QrProfileFragment extends FirebaseFragment implements View.OnClickListener {

    private ImageView mQRImage;
    private TextView tvFullName;
    private TextView tvEmail;
    private TextView tvPhone;
    private TextView tvCompany;
    private TextView tvJobTitle;
    private DatabaseReference userPaymentReference;
    /**
     * Taken from Realm in onStart; its change listener calls updateUI, so the displayed fields
     * follow local edits.
     */
    private User user;
    private DatabaseReference eventDatabaseReference;
    /**
     * Filled by eventListener; its name is attached to scanned contacts, and it stays null until
     * the first snapshot arrives.
     */
    private Event event;


    private ValueEventListener userPaymentListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                // Defaults to 3 so that a missing or non-Long value falls through to the unpaid
                // icon; 1 selects the paid icon and 2 the override icon.
                long paymentStatus = 3L;
                try {
                    paymentStatus = (Long) dataSnapshot.getValue();
                } catch (Exception ex) {
                }
                if (1L == paymentStatus) {
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_paid, 0, 0, 0);
                } else if (2L == paymentStatus) {
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_override, 0, 0, 0);
                } else {
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_unpaid, 0, 0, 0);
                }
                tvFullName.setCompoundDrawablePadding(12);
            } else {
                // A missing paymentStatus node is shown as unpaid, the same as an unknown value.
                tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_unpaid, 0, 0, 0);
                tvFullName.setCompoundDrawablePadding(12);
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };
    private ValueEventListener eventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                event = dataSnapshot.getValue(Event.class);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    public QrProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 300 matches the request code used when the scanner is launched in onClick; cancelled
        // scans and other results are ignored.
        if (Constants.REQUEST_CONTACT == requestCode && resultCode == Activity.RESULT_OK) {
            final String qrString = data.getStringExtra("SCAN_RESULT");
            // The scan format and text are checked first; on failure the user only sees a toast
            // and no contact is created.
            if (!QRUtils.isQRStringValid(data.getStringExtra("SCAN_RESULT_FORMAT"), qrString)) {
                Toast.makeText(context, context.getString(R.string.error_qrcode_string), Toast.LENGTH_SHORT).show();
            } else {
                Scanner scanner = new Scanner(qrString);
                String FN = null;
                String LN = null;
                String EMAIL = null;
                String TEL = null;
                String COMPANY = null;
                String POSITION = null;
                // Each line is matched by its key prefix and the value after the colon is kept;
                // unknown lines are skipped, and a repeated key keeps its last value.
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("FN:")) {
                        FN = parseQRLine(line);
                    } else if (line.startsWith("LN:")) {
                        LN = parseQRLine(line);
                    } else if (line.startsWith("EMAIL:")) {
                        EMAIL = parseQRLine(line);
                    } else if (line.startsWith("TEL:")) {
                        TEL = parseQRLine(line);
                    } else if (line.startsWith("COMPANY:")) {
                        COMPANY = parseQRLine(line);
                    } else if (line.startsWith("POSITION:")) {
                        POSITION = parseQRLine(line);
                    }
                }

                String fullName = null;
                // The name parts are joined with a space and trimmed: FN "Ana" with LN "Cruz"
                // gives "Ana Cruz", LN "Cruz" alone gives "Cruz" after the trim, and with both
                // empty fullName stays null.
                if (!TextUtils.isEmpty(FN) || !TextUtils.isEmpty(LN)) {
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(FN)) {
                        sb.append(FN);
                    }
                    if (!TextUtils.isEmpty(LN)) {
                        sb.append(" ");
                        sb.append(LN);
                    }
                    fullName = sb.toString().trim();
                }
                scanner.close();
                // The event name is empty when the event snapshot has not loaded yet.
                String eventName = "";
                if (this.event != null) {
                    eventName = this.event.name;
                }
                Utils.createContact(getActivity(), fullName, EMAIL, TEL, COMPANY, POSITION, eventName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        AnalyticsUtils.sendEvent("view_profile", "item_name", PreferencesWrapper.getEventCode(getActivity()));
        View view = inflater.inflate(R.layout.container_profile_2, container, false);
        mQRImage = (ImageView) view.findViewById(R.id.image_qrcode);
        tvFullName = (TextView) view.findViewById(R.id.tv_fullname);
        tvFullName.setOnClickListener(this);
        tvEmail = (TextView) view.findViewById(R.id.tv_email);
        tvEmail.setOnClickListener(this);
        tvPhone = (TextView) view.findViewById(R.id.tv_contact_no);
        tvPhone.setOnClickListener(this);
        tvCompany = (TextView) view.findViewById(R.id.tv_company);
        tvCompany.setOnClickListener(this);
        tvJobTitle = (TextView) view.findViewById(R.id.tv_position);
        tvJobTitle.setOnClickListener(this);

        Button scanButton = (Button) view.findViewById(R.id.btn_scan);
        View editButton = view.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);

        return view;
    }

    /**
     * Rebuilds the QR code and all text fields from user. When the stub is null, its label becomes
     * "" and its value 0.
     */
    protected void updateUI() {
        if (user != null) {
            String eventCode = PreferencesWrapper.getEventCode(getActivity());
            Stub stub = PreferencesWrapper.getStub(getActivity());
            String qrString = QRUtils.buildQRString(user.getFirstName(), user.getLastName(), user.getEmail(),
                    user.getContactNumber(), user.getCompany(), user.getJobTitle(), user.getProjectId(),
                    user.getUserId(), eventCode, stub != null ? stub.label : "", stub != null ? stub.value : 0);
            Bitmap qrBitmap = QRUtils.buildQRImage(qrString);
            if (qrBitmap != null) {
                mQRImage.setImageBitmap(qrBitmap);
            }

            // Each field follows the same rule: an empty value shows a default string with
            // selected false, and a real value is shown with selected true.
            if (TextUtils.isEmpty(user.getFirstName())) {
                tvFullName.setText(getString(R.string.default_fullName));
                tvFullName.setSelected(false);
            } else {
                tvFullName.setText(user.getFullName());
                tvFullName.setSelected(true);

            }

            if (TextUtils.isEmpty(user.getEmail())) {
                tvEmail.setText(getString(R.string.default_emailAddress));
                tvEmail.setSelected(false);
            } else {
                tvEmail.setText(user.getEmail());
                tvEmail.setSelected(true);
            }

            if (TextUtils.isEmpty(user.getContactNumber())) {
                tvPhone.setText(getString(R.string.default_contact));
                tvPhone.setSelected(false);
            } else {
                tvPhone.setText(user.getContactNumber());
                tvPhone.setSelected(true);
            }

            if (TextUtils.isEmpty(user.getCompany())) {
                tvCompany.setText(getString(R.string.default_company));
                tvCompany.setSelected(false);
            } else {
                tvCompany.setText(user.getCompany());
                tvCompany.setSelected(true);
            }

            if (TextUtils.isEmpty(user.getJobTitle())) {
                tvJobTitle.setText(getString(R.string.default_jobPosition));
                tvJobTitle.setSelected(false);
            } else {
                tvJobTitle.setText(user.getJobTitle());
                tvJobTitle.setSelected(true);
            }
        } else {
            // Without a local user record, only an error toast is shown and the views keep their
            // current content.
            Toast.makeText(context, getString(R.string.error_user_profile), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        eventDatabaseReference = Event.query(contentDatabaseReference, eventListener);
        // The cast requires the host activity to be a FirebaseActivity; its auth utilities supply
        // the uid for the payment path.
        authUtils = ((FirebaseActivity) getActivity()).getAuthUtils();
        // Payment status is read from the user node, under the current uid, at the paymentStatus
        // child; this requires a signed-in user.
        userPaymentReference = firebaseDatabase.getReference(User.getUserDbNode())
                .child(authUtils.getCurrentUser().getUid())
                .child("paymentStatus");

        userPaymentReference.addValueEventListener(userPaymentListener);

        // The first User row in Realm is taken as the profile owner; isValid guards against a
        // deleted or closed object before the listener is attached.
        user = userRealm.where(User.class).findFirst();
        if (user != null && user.isValid()) {
            user.addChangeListener(new RealmChangeListener<RealmModel>() {
                @Override
                public void onChange(RealmModel element) {
                    updateUI();
                }
            });
            // Draws once immediately, since the change listener fires only on later changes.
            updateUI();
        }
    }

    @Override
    public void onStop() {
        // Detaches the listeners added in onStart.
        if (eventDatabaseReference != null && eventListener != null) {
            eventDatabaseReference.removeEventListener(eventListener);
        }
        if (userPaymentReference != null) {
            userPaymentReference.removeEventListener(userPaymentListener);
        }
        if (user != null && user.isValid()) {
            user.removeAllChangeListeners();
        }
        super.onStop();
    }

    /**
     * Keeps the text after the first colon: "TEL:12345" gives "12345", and "FN:" gives "" because
     * the split leaves a single element.
     */
    private String parseQRLine(String line) {
        String[] split = line.split(":", 2);
        return split.length > 1 ? split[1] : "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All profile text fields and the edit button share one action: opening the edit
            // screen.
            case R.id.tv_fullname:
            case R.id.tv_email:
            case R.id.tv_contact_no:
            case R.id.tv_company:
            case R.id.tv_position:
            case R.id.btn_edit:
                Intent intent = new Intent(context, EditProfileActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.btn_scan:
                AnalyticsUtils.sendEvent("exchange_contact", "item_name", PreferencesWrapper.getEventCode(getActivity()));
                Intent scanner = new Intent(context, QRScannerActivity.class);
                // Started for result so the scanned text returns through onActivityResult under
                // the same code 300.
                startActivityForResult(scanner, Constants.REQUEST_CONTACT);
                break;
            default:
                DebugLog.w(this, "action not supported");
        }

    }

}
