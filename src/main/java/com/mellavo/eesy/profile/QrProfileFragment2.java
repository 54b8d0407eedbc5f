/*
 * Shows the stored user's profile as a QR code and as read-only labelled fields, and scans other
 * people's QR codes to save them as phone contacts. onStart loads the first User from the
 * inherited userRealm, attaches a change listener that calls updateUI, and runs updateUI once;
 * onStop detaches that listener. The scan button launches QRScannerActivity, but only after a
 * one-time disclosure dialog has been accepted. onActivityResult parses the scanned text line by
 * line and hands the fields to Utils.createContact.
 */
package com.mellavo.eesy.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.android.material.textfield.TextInputLayout;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Stub;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.Constants;
import com.mellavo.eesy.util.EngagementUtils;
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
 * The EditText fields only display data; editing goes through EditProfileActivity. user and
 * userListener are set in onStart and cleared in onStop, so they are only live while the fragment
 * is started.
 */
public class QrProfileFragment2 extends FirebaseFragment implements View.OnClickListener {
    private TextInputLayout tilFirstName, tilLastName, tilEmail, tilPhone, tilCompany, tilJobTitle, tilStub;
    private EditText etFirstName, etLastName, etEmail, etPhone, etCompany, etJobTitle, etStub;
    private ImageView mQRImage;
    private User user;
    /**
     * Held so onStop can remove the same listener instance that onStart added.
     */
    private RealmChangeListener<RealmModel> userListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or with a non-OK result code such as a cancelled
        // scan, are ignored.
        if(Constants.REQUEST_CONTACT == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                String format = data.getStringExtra("SCAN_RESULT_FORMAT");
                // A scan that fails QRUtils validation only shows a toast, and no contact is
                // created.
                if(!QRUtils.isQRStringValid(format, contents)) {
                    Toast.makeText(context, context.getString(R.string.error_qrcode_string), Toast.LENGTH_SHORT).show();
                } else {
                    // Every field starts as null, so a key missing from the scan reaches
                    // createContact as null.
                    String firstname = null;
                    String lastname = null;
                    String email = null;
                    String phone = null;
                    String company = null;
                    String position = null;
                    String projectId = null;
                    String userId = null;
                    String eventCode = null;
                    String stubLabel = null;
                    // Stays 0 unless a STUBVALUE line holds only digits.
                    int stubValue = 0;

                    Scanner reader = new Scanner(contents);
                    // Each line is matched by its key prefix. A repeated key overwrites the
                    // earlier value, so the last occurrence wins. Lines with no known prefix are
                    // skipped.
                    while(reader.hasNextLine()) {
                        String line = reader.nextLine();
                        if(line.startsWith("FN:")) {
                            firstname = parseQRLine(line);
                            continue;
                        }
                        if(line.startsWith("LN:")) {
                            lastname = parseQRLine(line);
                            continue;
                        }
                        if(line.startsWith("EMAIL:")) {
                            email = parseQRLine(line);
                            continue;
                        }
                        if(line.startsWith("TEL:")) {
                            phone = parseQRLine(line);
                            continue;
                        }
                        if(line.startsWith("COMPANY:")) {
                            company = parseQRLine(line);
                            continue;
                        }
                        if(line.startsWith("POSITION:")) {
                            position = parseQRLine(line);
                            continue;
                        }
                        if(line.startsWith("PROJECTID:")) {
                            projectId = parseQRLine(line);
                            continue;
                        }
                        if(line.startsWith("USERID:")) {
                            userId = parseQRLine(line);
                            continue;
                        }
                        if(line.startsWith("EVENTCODE:")) {
                            eventCode = parseQRLine(line);
                            continue;
                        }
                        if(line.startsWith("STUBLABEL:")) {
                            stubLabel = parseQRLine(line);
                            continue;
                        }
                        if(line.startsWith("STUBVALUE:")) {
                            String stubValueString = parseQRLine(line);
                            // The value is trimmed before matching, so "STUBVALUE: 12 " gives 12,
                            // while "STUBVALUE:-3" or "STUBVALUE:1a" leave stubValue at 0.
                            if(FormatUtility.isValidTrim(stubValueString) && stubValueString.trim().matches("[0-9]+")) {
                                stubValue = Integer.valueOf(stubValueString.trim());
                            }
                        }
                    }

                    // name stays null only when both first and last names are empty.
                    String name = null;
                    if(!TextUtils.isEmpty(firstname) || !TextUtils.isEmpty(lastname)) {
                        StringBuilder nameBuilder = new StringBuilder();
                        if (!TextUtils.isEmpty(firstname)) {
                            nameBuilder.append(firstname);
                        }
                        if (!TextUtils.isEmpty(lastname)) {
                            // The space is always added before the last name, and the trim below
                            // removes it when there is no first name. For example, FN "Ann" and LN
                            // "Lee" give "Ann Lee"; LN "Lee" alone gives " Lee", which is trimmed
                            // to "Lee"; FN "Ann" alone gives "Ann".
                            nameBuilder.append(" ");
                            nameBuilder.append(lastname);
                        }
                        name = nameBuilder.toString().trim();
                    }
                    reader.close();

                    // Defaults to an empty string when the host activity has no event, so
                    // createContact always receives a non-null event name.
                    String eventName = "";
                    // Assumes the host activity is a FirebaseActivity; the cast would throw for
                    // any other host.
                    if(getActivity() != null && ((FirebaseActivity)getActivity()).event != null) {
                        eventName = ((FirebaseActivity)getActivity()).event.name;
                    }
                    Utils.createContact(getActivity(), name, email, phone, company, position, eventName);
                    // Runs after the contact is handed to createContact, and casts the host
                    // activity to MainActivity.
                    EngagementUtils.postCountApi((MainActivity) getActivity(), "contacts", "" + "");
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Logs a profile view, tagged with the stored event code, each time the view is inflated.
        AnalyticsUtils.sendEvent("view_profile", "item_name", PreferencesWrapper.getEventCode(getActivity()));
        View view = inflater.inflate(com.mellavo.eesy.R.layout.container_profile_2,container,false);

        mQRImage = view.findViewById(R.id.image_qrcode);
        Button btnEdit = view.findViewById(R.id.btn_edit);
        Button btnScan = view.findViewById(R.id.btn_scan);

        tilFirstName = view.findViewById(R.id.input_layout_fname);
        tilLastName = view.findViewById(R.id.input_layout_lastname);
        tilEmail = view.findViewById(R.id.input_layout_email);
        tilPhone = view.findViewById(R.id.input_layout_contact_no);
        tilCompany = view.findViewById(R.id.input_layout_company);
        tilJobTitle = view.findViewById(R.id.input_layout_position);
        tilStub = view.findViewById(R.id.input_layout_stub);

        etFirstName = view.findViewById(R.id.input_fname);
        // Focusability is turned off and the background removed on each field, so it reads as a
        // plain label that cannot take keyboard input. Text is set only by updateUI.
        etFirstName.setFocusable(false);
        etFirstName.setFocusableInTouchMode(false);
        etFirstName.setBackground(null);

        etLastName = view.findViewById(R.id.input_lastname);
        etLastName.setFocusable(false);
        etLastName.setFocusableInTouchMode(false);
        etLastName.setBackground(null);

        etEmail = view.findViewById(R.id.input_email);
        etEmail.setFocusable(false);
        etEmail.setFocusableInTouchMode(false);
        etEmail.setBackground(null);

        etPhone = view.findViewById(R.id.input_contact_no);
        etPhone.setFocusable(false);
        etPhone.setFocusableInTouchMode(false);
        etPhone.setBackground(null);

        etCompany = view.findViewById(R.id.input_company);
        etCompany.setFocusable(false);
        etCompany.setFocusableInTouchMode(false);
        etCompany.setBackground(null);

        etJobTitle = view.findViewById(R.id.input_position);
        etJobTitle.setFocusable(false);
        etJobTitle.setFocusableInTouchMode(false);
        etJobTitle.setBackground(null);

        etStub = view.findViewById(R.id.input_stub);
        etStub.setFocusable(false);
        etStub.setFocusableInTouchMode(false);
        etStub.setBackground(null);

        // The fragment handles both buttons itself; onClick tells them apart by view id.
        btnScan.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        AppUtils.applyDrawableBackground(getActivity(), btnScan.getBackground());
        AppUtils.applyDrawableBackground(getActivity(), btnEdit.getBackground());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the first User object in the realm. With no realm, user is null and the screen
        // keeps whatever the layout shows.
        if(userRealm != null) {
            user = userRealm.where(User.class).findFirst();
        } else {
            user = null;
        }

        // Logs user.print() when a user exists, otherwise "NULL".
        DebugLog.w(this, "User print -" + ((user != null) ? user.print() : "NULL"));
        // The listener is attached only to a valid managed object. updateUI then runs once
        // immediately, because the listener fires only on later changes.
        if(user != null && user.isValid()) {
            userListener = new RealmChangeListener<RealmModel>() {
                @Override
                public void onChange(RealmModel realmModel) {
                    updateUI();
                }
            };
            user.addChangeListener(userListener);
            updateUI();
        }
    }

    @Override
    public void onStop() {
        // The null and validity checks mirror onStart. userListener is cleared in every case so a
        // stale listener is never reused.
        if(user != null && user.isValid() && userListener != null) {
            user.removeChangeListener(userListener);
        }
        userListener = null;
        super.onStop();
    }

    /**
     * Rebuilds the QR image and every field from the current user, so it can be called again on
     * each Realm change.
     */
    protected void updateUI() {
        if(user != null) {
            // Get stored event code
            String eventCode = PreferencesWrapper.getEventCode(getActivity());
            // Get stub data
            Stub stub = PreferencesWrapper.getStub(getActivity());
            // When no stub is stored, the QR payload gets an empty label and value 0. The event
            // code comes from preferences rather than from the user object.
            String qrString = QRUtils.buildQRString(user.getFirstName(), user.getLastName(), user.getEmail(), user.getContactNumber(),
                    user.getCompany(), user.getJobTitle(), user.getProjectId(), user.getUserId(), eventCode,
                    (stub!=null)?stub.label:"", (stub!=null)?stub.value:0);

            DebugLog.w(this, "updateUI qrString:" + ((qrString != null) ? qrString : "NULL") + "***");

            // If building the image returns null, the previous bitmap stays in place.
            Bitmap bitmap = QRUtils.buildQRImage(qrString);
            if(bitmap != null) {
                mQRImage.setImageBitmap(bitmap);
            }
            // Each field's layout is shown only when the value passes isValidTrim, and is hidden
            // otherwise. A hidden field keeps its old text, because setText runs only in the
            // visible branch.
            if(FormatUtility.isValidTrim(user.getFirstName())) {
                tilFirstName.setVisibility(View.VISIBLE);
                etFirstName.setText(user.getFirstName());
            } else {
                tilFirstName.setVisibility(View.GONE);
            }

            if(FormatUtility.isValidTrim(user.getLastName())) {
                tilLastName.setVisibility(View.VISIBLE);
                etLastName.setText(user.getLastName());
            } else {
                tilLastName.setVisibility(View.GONE);
            }

            if(FormatUtility.isValidTrim(user.getEmail())) {
                tilEmail.setVisibility(View.VISIBLE);
                etEmail.setText(user.getEmail());
            } else {
                tilEmail.setVisibility(View.GONE);
            }

            if(FormatUtility.isValidTrim(user.getContactNumber())) {
                tilPhone.setVisibility(View.VISIBLE);
                etPhone.setText(user.getContactNumber());
            } else {
                tilPhone.setVisibility(View.GONE);
            }

            if(FormatUtility.isValidTrim(user.getCompany())) {
                tilCompany.setVisibility(View.VISIBLE);
                etCompany.setText(user.getCompany());
            } else {
                tilCompany.setVisibility(View.GONE);
            }

            if(FormatUtility.isValidTrim(user.getJobTitle())) {
                tilJobTitle.setVisibility(View.VISIBLE);
                etJobTitle.setText(user.getJobTitle());
            } else {
                tilJobTitle.setVisibility(View.GONE);
            }

            // Log the stub data
            DebugLog.w(this, "stub:"+((stub!=null)? stub.label + '=' + stub.value :"NULL")+'|'+
                    "stubLabel:"+((stub!=null)? stub.label :"NULL")+'|'+
                    "stubValue:"+((stub!=null)? stub.value :"NULL")+'|'+
                    "userId:"+(user.getUserId()!=null? user.getUserId():"NULL")
                    + "***");

            // If stub is available
            if(stub != null && stub.value > 0) {
                // The stub row appears only for a value above 0, so a stored stub with value 0 is
                // hidden. The hint is changed only when the label passes isValidTrim, so a blank
                // label keeps the layout's existing hint.
                tilStub.setVisibility(View.VISIBLE);
                tilStub.setHintEnabled(true);
                if(FormatUtility.isValidTrim(stub.label)) {
                    tilStub.setHint(stub.label);
                }
                etStub.setText(String.valueOf(stub.value));
            } else {
                tilStub.setVisibility(View.GONE);
            }
        } else {
            // Reached when onStart found no user in the realm.
            Toast.makeText(context, getString(R.string.error_user_profile), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_scan:
                // Once the disclosure has been accepted, the scanner opens directly. Otherwise the
                // dialog is shown first, and it opens the scanner itself on acceptance.
                if (PreferencesWrapper.isContactPromptFinished((Activity) context) == true) {
                    AnalyticsUtils.sendEvent("exchange_contact", "item_name", PreferencesWrapper.getEventCode(getActivity()));
                    Intent contactsIntent = new Intent(context, QRScannerActivity.class);
                    // The result returns to onActivityResult under REQUEST_CONTACT, which is the
                    // only request code that method handles.
                    startActivityForResult(contactsIntent, Constants.REQUEST_CONTACT);
                } else {
                    setContactInAppDisclosure();
                }
                break;
            case R.id.btn_edit:
                Intent intent = new Intent(context, EditProfileActivity.class);
                getActivity().startActivity(intent);
                break;
            default:
                DebugLog.w(this, "action not supported");
                break;
        }
    }

    /**
     * A limit of 2 splits only at the first colon, so "EMAIL:a:b" yields "a:b" and "FN:" yields
     * "". A line with no colon at all yields "".
     */
    private String parseQRLine(String line) {
        String qrArr[] = line.split(":", 2);
        if(qrArr.length > 1) {
            return qrArr[1];
        } else {
            return "";
        }
    }

    public void setContactInAppDisclosure(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled from outside; one of the two buttons must be pressed.
        builder.setCancelable(false);
        builder.setTitle("Add Contact");
        builder.setMessage("By using this feature, you agree to save the contact information you have scanned to your contact list on your phone with the official event hashtag as the search filter.");
        // Acceptance is wired to the negative button. It stores the flag before starting the
        // scanner, so later scan clicks skip the dialog.
        builder.setNegativeButton("I UNDERSTAND", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i){
                dialog.dismiss();
                PreferencesWrapper.setContactPrompt((Activity) context, true);
                AnalyticsUtils.sendEvent("exchange_contact", "item_name", PreferencesWrapper.getEventCode(getActivity()));
                Intent contactsIntent = new Intent(context, QRScannerActivity.class);
                startActivityForResult(contactsIntent, Constants.REQUEST_CONTACT);
            }
        });


        // Cancel only dismisses the dialog and stores nothing, so the dialog appears again on the
        // next scan click.
        builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
