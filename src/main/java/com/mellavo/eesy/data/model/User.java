/*
 * Keeps a user's profile as a Realm object and moves it between local storage and Firebase.
 * updateUserLocal writes fields into the first User stored in Realm, creating it if there is none,
 * and returns that managed record. toMap flattens an instance for updateUserFirebaseDb, while
 * updateUserFirebase sends only the full name to the auth profile. Each setter logs its value
 * through DebugLog, and setSpeakerId also sets the organizer flag. Realtime Database paths are
 * built from getUserDbNode plus the user's uid.
 */
package com.mellavo.eesy.data.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Unknown keys in database data are ignored when that data is mapped onto this class.
 */
@IgnoreExtraProperties
public class User extends RealmObject {
    public static final String TAG = "User";

    private String firstName;
    private String lastName;
    /**
     * Derived from the first and last name by setFullName and has no public setter.
     */
    private String fullName;
    private String email;
    private String company;
    private String jobTitle;
    private String contactNumber;
    /**
     * Holds the speaker id with any "organizer" tag removed; see setSpeakerId.
     */
    private String speakerId;
    /**
     * Set by setSpeakerId from whether the raw id contains "organizer", or directly through
     * setOrganizer.
     */
    private boolean isOrganizer;
    private String projectId;
    private String userId;
    private String role;

    /**
     * Base path for attendee records, returned by getUserDbNode.
     */
    private static final String USERS_NODE = "users/attendee";
    private static final String ADMIN_NODE = "users/admin";

    public static final int USER_PAID = 1;
    public static final int USER_OVERRIDE = 2;
    public static final int USER_UNPAID = 3;

    public User() {
    }

    /**
     * Feeds the current getSpeakerId() back through the full overload, so isOrganizer is
     * recomputed from the stored id.
     */
    public void setData(String firstName, String lastName, String email, String company, String jobTitle, String contactNumber, String role) {
        setData(firstName, lastName, email, company, jobTitle, contactNumber, getSpeakerId(), role);
    }

    /**
     * Assigns each field through its setter and rebuilds fullName last, because setFullName reads
     * the new first and last name. Null values are stored as given, except speakerId, which
     * setSpeakerId only replaces for non-empty input.
     */
    public void setData(String firstName, String lastName, String email, String company, String jobTitle, String contactNumber, String speakerId, String role) {

        this.firstName = firstName;
        setFirstName(firstName);
        setLastName(lastName);
        setEmail(email);
        setCompany(company);
        setJobTitle(jobTitle);
        setContactNumber(contactNumber);
        setSpeakerId(speakerId);
        setRole(role);
        setFullName();
    }

    /**
     * Passes null for speakerId, which the full overload hands to setSpeakerId as "".
     */
    public static User updateUserLocal(final Context context, final Realm realm, final String firstName, final String lastName, final String emailAddress, final String company, final String jobTitle, final String contactNumber, final String userId, final String role) {
        return updateUserLocal(context, realm, firstName, lastName, emailAddress, company, jobTitle, contactNumber, null, userId, role);
    }

    /**
     * Treats the first User in Realm as the only local user and does all writes in one
     * transaction. First name, last name and email are overwritten only when the new value is
     * non-empty; the other fields take the argument or "". The record is read again after the
     * transaction commits, so the caller gets the stored, managed object.
     */
    public static User updateUserLocal(final Context context, final Realm realm, final String firstName, final String lastName, final String emailAddress, final String company, final String jobTitle, final String contactNumber, final String speakerId, final String userId, final String role) {
        DebugLog.w(TAG, "updateUserLocal firstName:" + (firstName != null ? firstName : "NULL") + "|lastName:" + (lastName != null ? lastName : "NULL") +
                "|emailAddress:" + (emailAddress != null ? emailAddress : "NULL") + "|company:" + (company != null ? company : "NULL") +
                "|jobTitle:" + (jobTitle != null ? jobTitle : "NULL") + "|contactNumber:" + (contactNumber != null ? contactNumber : "NULL") +
                "|speakerId:" + (speakerId != null ? speakerId : "NULL") + "|userId:" + (userId != null ? userId : "NULL") +
                "|role:" + (role != null ? role : "NULL") + "***");
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // findFirst returns null when no User is stored yet, so one is created.
                User userRealm = realm.where(User.class).findFirst();
                if (userRealm == null) {
                    userRealm = realm.createObject(User.class);
                }
                if (!TextUtils.isEmpty(firstName)) {
                    userRealm.setFirstName(firstName);
                }
                if (!TextUtils.isEmpty(lastName)) {
                    userRealm.setLastName(lastName);
                }
                // Recomputed after the name updates so it combines kept and new parts. For
                // example, if "Ana Lee" is stored and the call passes firstName "Eva" and an empty
                // lastName, the result is "Eva Lee".
                userRealm.setFullName();
                if (!TextUtils.isEmpty(emailAddress)) {
                    userRealm.setEmail(emailAddress);
                }
                // Unlike the name and email fields, these three are set to "" when the argument is
                // empty, so leaving them out erases the stored values.
                userRealm.setCompany(TextUtils.isEmpty(company) ? "" : company);
                userRealm.setJobTitle(TextUtils.isEmpty(jobTitle) ? "" : jobTitle);
                userRealm.setContactNumber(TextUtils.isEmpty(contactNumber) ? "" : contactNumber);
                // Because this goes through setSpeakerId, "organizer;42" is stored as "42" with
                // isOrganizer true. An empty value keeps the stored id and sets isOrganizer false.
                userRealm.setSpeakerId(TextUtils.isEmpty(speakerId) ? "" : speakerId);
                // Read from the default FirebaseApp, which must already be initialized or
                // getInstance throws.
                String projectId = FirebaseApp.getInstance().getOptions().getProjectId();
                userRealm.setProjectId(TextUtils.isEmpty(projectId) ? "" : projectId);
                userRealm.setUserId(TextUtils.isEmpty(userId) ? "" : userId);
                userRealm.setRole(TextUtils.isEmpty(role) ? "" : role);
            }
        });

        return realm.where(User.class).findFirst();
    }

    /**
     * Joins only the non-empty parts. "Ana" and "Lee" give "Ana Lee", "Ana" and null give "Ana",
     * and an empty first name with "Lee" gives " Lee" with a leading space.
     */
    private void setFullName() {
        fullName = "";
        if (!TextUtils.isEmpty(firstName)) {
            fullName += firstName;
        }
        if (!TextUtils.isEmpty(lastName)) {
            fullName += " " + lastName;
        }

        DebugLog.w(TAG, "setFullName fullName:" + fullName + "***");
    }

    public String getFullName() {
        return fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        DebugLog.w(TAG, "setFirstName firstName:" + (firstName != null ? firstName : "NULL") + "***");

        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        DebugLog.w(TAG, "setLastName lastName:" + (lastName != null ? lastName : "NULL") + "***");
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        DebugLog.w(TAG, "setEmail email:" + (email != null ? email : "NULL") + "***");
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        DebugLog.w(TAG, "setCompany company:" + (company != null ? company : "NULL") + "***");
        this.company = company;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        DebugLog.w(TAG, "setJobTitle jobTitle:" + (jobTitle != null ? jobTitle : "NULL") + "***");
        this.jobTitle = jobTitle;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        DebugLog.w(TAG, "setContactNumber contactNumber:" + (contactNumber != null ? contactNumber : "NULL") + "***");
        this.contactNumber = contactNumber;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(String speakerId) {
        DebugLog.w(TAG, "setSpeakerId speakerId:" + (speakerId != null ? speakerId : "NULL") + "***");
        // The flag is true whenever the raw value contains "organizer" anywhere, so both
        // "organizer;42" and "42;organizer" set it.
        if (speakerId != null && speakerId.contains("organizer")) {
            setOrganizer(true);
        } else {
            setOrganizer(false);
        }

        // Only the first two parts are checked, and the id changes only when one of them is
        // exactly "organizer". Both "organizer;42" and "42;organizer" store "42". A pair such as
        // "7;8" leaves the previous id in place.
        if (speakerId != null && speakerId.contains(";") && speakerId.split(";").length > 1) {
            if (speakerId.split(";")[0].contentEquals("organizer")) {
                this.speakerId = speakerId.split(";")[1];
            } else if (speakerId.split(";")[1].contentEquals("organizer")) {
                this.speakerId = speakerId.split(";")[0];
            }
        } else if (!TextUtils.isEmpty(speakerId) && !speakerId.contentEquals("organizer")) {
            this.speakerId = speakerId;
        }
        DebugLog.w(TAG, "setSpeakerId speakerId:" + this.speakerId + "|isOrganizer:" + isOrganizer() + "***");
    }

    public boolean isOrganizer() {
        DebugLog.w(TAG, "isOrganizer:" + this.isOrganizer + "***");
        return isOrganizer;
    }

    public void setOrganizer(boolean organizer) {
        isOrganizer = organizer;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        DebugLog.w(TAG, "setProjectId projectId:" + (projectId != null ? projectId : "NULL") + "***");
        this.projectId = projectId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        DebugLog.w(TAG, "setUserId userId:" + (userId != null ? userId : "NULL") + "***");
        this.userId = userId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        DebugLog.w(TAG, "setRole role:" + (role != null ? role : "NULL") + "***");
        this.role = role;
    }

    /**
     * Writes toMap() under the user's uid below the caller's reference. setValue replaces
     * everything at that child, so keys outside toMap, such as role, are not kept there. The
     * listeners fire when the write succeeds or fails.
     */
    public static void updateUserFirebaseDb(FirebaseUser firebaseUser, User userData, DatabaseReference dbReference, OnSuccessListener<Void> onSuccessListener, OnFailureListener onFailureListener) {
        Map<String, Object> userValues = userData.toMap();
        dbReference.child(firebaseUser.getUid()).setValue(userValues)
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener);
    }

    /**
     * Copies only the full name into the auth profile's display name. The result is only logged,
     * and nothing is returned to the caller.
     */
    public static void updateUserFirebase(FirebaseUser firebaseUser, User userData) {
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(userData.getFullName())
                .build();

        firebaseUser.updateProfile(profileUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        DebugLog.w(User.class.getSimpleName(), "onComplete");
                    }
                });
    }

    /**
     * Attaches a listener to this user's record under getUserDbNode. It keeps firing on each
     * change until removed, so the caller needs the returned reference to detach it. Returns null,
     * with nothing attached, when there is no user or uid.
     */
    public static DatabaseReference addListener(FirebaseUser firebaseUser, ValueEventListener valueEventListener) {
        DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference(User.getUserDbNode());
        DatabaseReference userDbReference = null;
        if (firebaseUser != null && firebaseUser.getUid() != null) {
            userDbReference = dbReference.child(firebaseUser.getUid());

            // Add value event listener
            userDbReference.addValueEventListener(valueEventListener);
        }
        return userDbReference;
    }

    /**
     * Stores the event at users/attendee/{userId}/events/{eventCode}, so an event with the same
     * code replaces the earlier one. The UserEvent is serialized from its public fields.
     */
    public static void addUserEvent(String userId, UserEvent userEvent, DatabaseReference.CompletionListener completionListener) {
        FirebaseDatabase.getInstance().getReference(User.getUserDbNode())
                .child(userId).child("events").child(userEvent.eventCode).setValue(userEvent, completionListener);
    }

    /**
     * Builds a one-line debug string. Role is left out.
     */
    public String print() {
        return "firstName:" + this.firstName +
                "|lastName:" + this.lastName +
                "|fullName:" + this.fullName +
                "|email:" + this.email +
                "|company:" + this.company +
                "|jobTitle:" + this.jobTitle +
                "|contactNumber:" + this.contactNumber +
                "|speakerId:" + (this.speakerId != null ? this.speakerId : "NULL") +
                "|isOrganizer:" + this.isOrganizer +
                "|projectId:" + (this.projectId != null ? this.projectId : "NULL") +
                "|userId:" + (this.userId != null ? this.userId : "NULL");
    }

    /**
     * Flattens the fields for updateUserFirebaseDb. Role is not included, and the flag is written
     * under the key "isOrganizer".
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("firstName", this.firstName);
        result.put("lastName", lastName);
        result.put("fullName", fullName);
        result.put("email", this.email);
        result.put("company", this.company);
        result.put("jobTitle", this.jobTitle);
        result.put("contactNumber", this.contactNumber);
        result.put("speakerId", this.speakerId);
        result.put("isOrganizer", this.isOrganizer);
        result.put("projectId", this.projectId);
        result.put("userId", this.userId);

        return result;
    }

    /**
     * Compares field by field, but a null field on the argument matches any value. A user with
     * only email set therefore equals any user with that email. fullName and role are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof User)) {
            return false;
        }

        User compareTo = (User) o;
        boolean isEqual = true;
        isEqual = (compareTo.firstName == null || compareTo.firstName.equals(firstName)) ? isEqual : false;
        isEqual = (compareTo.lastName == null || compareTo.lastName.equals(lastName)) ? isEqual : false;
        isEqual = (compareTo.email == null || compareTo.email.equals(email)) ? isEqual : false;
        isEqual = (compareTo.company == null || compareTo.company.equals(company)) ? isEqual : false;
        isEqual = (compareTo.jobTitle == null || compareTo.jobTitle.equals(jobTitle)) ? isEqual : false;
        isEqual = (compareTo.contactNumber == null || compareTo.contactNumber.equals(contactNumber)) ? isEqual : false;
        isEqual = (compareTo.speakerId == null || compareTo.speakerId.equals(speakerId)) ? isEqual : false;
        isEqual = (compareTo.isOrganizer == isOrganizer) ? isEqual : false;
        isEqual = (compareTo.projectId == null || compareTo.projectId.equals(projectId)) ? isEqual : false;
        isEqual = (compareTo.userId == null || compareTo.userId.equals(userId)) ? isEqual : false;

        return isEqual;
    }

    /**
     * The one source of the attendee path used by addListener and addUserEvent.
     */
    public static String getUserDbNode(){
        return User.USERS_NODE;
    }
}
