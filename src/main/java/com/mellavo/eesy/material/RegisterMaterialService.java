/*
 * Sends a material request for a given title and company to the current event's form URL, on a
 * background worker. startService packs the title and company into an Intent. onHandleIntent then
 * reads the first stored User, saves the title, company and a display name in fields, and queries
 * the event with eventValueListener. The listener runs later on the main thread and reads the
 * user's email and contact number again. It builds the request body from those fields and
 * detaches itself; the worker waits for it, then posts the body. The fields are the only state
 * shared between the two steps, so they must be set before the query is issued.
 */
package com.mellavo.eesy.material;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.HttpHelper;
import com.mellavo.eesylib.util.PrintException;

import io.realm.Realm;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class RegisterMaterialService extends IntentService {

    /**
     * Both startService and onHandleIntent use these keys, so the two must stay in step.
     */
    private static final String EXTRA_TITLE = "com.mellavo.eesy.service.extra.TITLE";
    private static final String EXTRA_COMPANY = "com.mellavo.eesy.service.extra.COMPANY";

    /**
     * Set in onHandleIntent and read later by eventValueListener; onHandleIntent waits for the
     * listener, so the next request does not overwrite them first.
     */
    private String title;
    private String company;
    private String name;
    private Event event;
    private String requestBody;
    private CountDownLatch eventRead;
    /**
     * Kept so the listener can detach itself after its first callback.
     */
    private DatabaseReference eventDatabaseReference;

    public RegisterMaterialService() {
        super("RegisterMaterialService");
    }

    /**
     * Any caller can use this entry point; the request is handled on the service's worker thread.
     */
    public static void startService(Context context, String title, String company) {
        Intent intent = new Intent(context, RegisterMaterialService.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_COMPANY, company);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        User user = userRealm.where(User.class).findFirst();

        // If the intent or a valid user is missing, no query is made, so nothing is ever posted.
        if (intent != null && user != null && user.isValid()) {
            this.title = intent.getStringExtra(EXTRA_TITLE);
            this.company = intent.getStringExtra(EXTRA_COMPANY);
            this.name = !TextUtils.isEmpty(user.getFullName()) ? user.getFullName() : user.getEmail();

            this.requestBody = null;
            this.eventRead = new CountDownLatch(1);

            // the event holds the form URL the request is posted to
            this.eventDatabaseReference = Event.query(MainApp.getContentDatabaseReference(), eventValueListener);

            // Database callbacks arrive on the main thread, where no network call may run, so the
            // post is made here once the listener has built the body.
            try {
                eventRead.await();
                if (requestBody != null) {
                    HttpHelper.postData(event.formMaterialUrl, requestBody);
                }
            } catch (InterruptedException | IOException e) {
                PrintException.print(this, e);
            }
        }
    }

    /**
     * Handles one delivery of the event data, builds the request body, then removes itself from
     * the reference and lets onHandleIntent go on.
     */
    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(RegisterMaterialService.this, "onDataChange " +
                    "events dataSnapshot:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL")
                    + "***");

            // If the event does not exist, no body is built and nothing is posted, but the listener
            // is still removed below.
            if (dataSnapshot.exists()) {
                Realm userRealm = null;
                User user = null;
                // These defaults are sent when there is no user or the field fails the trim check.
                String email = "none";
                String contactNumber = "none";

                userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
                if (userRealm != null) {
                    user = userRealm.where(User.class).findFirst();
                }
                if (user != null && FormatUtility.isValidTrim(user.getEmail())) {
                    email = user.getEmail().trim();
                }
                if (user != null && FormatUtility.isValidTrim(user.getContactNumber())) {
                    contactNumber = user.getContactNumber().trim();
                }

                // The event supplies formMaterialUrl, the target of the post.
                event = dataSnapshot.getValue(Event.class);

                // form field ids: full name, email, contact number, material, company
                StringBuilder builder = new StringBuilder();
                try {
                    // The five values are appended in a fixed order; only the last call passes
                    // true to appendUrlValue.
                    builder.append("entry.1075188897").append(AppUtils.appendUrlValue(name, false))
                            .append("entry.1155320870").append(AppUtils.appendUrlValue(email, false))
                            .append("entry.1970876473").append(AppUtils.appendUrlValue(contactNumber, false))
                            .append("entry.206690986").append(AppUtils.appendUrlValue(title, false))
                            .append("entry.1687204019").append(AppUtils.appendUrlValue(company, true));

                    // An IOException is logged and swallowed, and the listener is still removed
                    // afterwards.
                    requestBody = builder.toString();
                } catch (IOException e) {
                    PrintException.print(RegisterMaterialService.this, e);
                }
            }

            // Removing the listener makes this a one-shot read rather than a standing
            // subscription.
            if (RegisterMaterialService.this.eventDatabaseReference != null) {
                RegisterMaterialService.this.eventDatabaseReference.removeEventListener(eventValueListener);
            }
            eventRead.countDown();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            eventRead.countDown();
        }
    };
}
