/*
 * Checks the QR card on the profile tab and the scanning of another attendee's card. The shown
 * code is decoded back to text with ZXing and must carry the signed-in attendee's fields in
 * EESY_PROFILE form. scan() registers an activity that takes ACTION_INSERT for raw contacts, taps
 * Scan, presses the dialog's negative button, expects QRScannerActivity to start and answers it
 * with SCAN_RESULT. A valid card leads to a contact insert intent plus a held analytics PostTask;
 * any other text shows an error toast and leads to neither.
 */
package com.mellavo.eesy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesylib.util.PostTask;
import com.mellavo.eesylib.util.QRScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My QR card: the code carries my profile; scanning someone's card adds that person to the contacts. */
@RunWith(RobolectricTestRunner.class)
public class QrProfileFragment2Test {
    static {
        // Set before any test in the class runs, so the database starts from the sample tree.
        System.setProperty("firebase.database.seed", ProfileTab.SEED);
    }

    @Test
    public void myCardEncodesMyProfile() throws Exception {
        ProfileTab.signIn();
        MainActivity main = ProfileTab.open().get();

        // The card's bitmap is read pixel by pixel and decoded with ZXing's QRCodeReader, so the
        // check covers what a scanner would read.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();

        assertTrue(text, text.startsWith("BEGIN:EESY_PROFILE"));
        // The first name, last name, email, company and event code all have to be present as
        // tagged lines.
        assertTrue(text, text.contains("FN:Ann") && text.contains("LN:Lee") && text.contains("EMAIL:ann@example.com")
                && text.contains("COMPANY:Acme") && text.contains("EVENTCODE:ABC123"));
    }

    /** Taps Scan (accepting the disclosure the first time) and answers the scanner with the given code. */
    private MainActivity scan(String contents) throws Exception {
        ProfileTab.signIn();
        MainActivity main = ProfileTab.open().get();
        // a contacts app that takes new contacts
        IntentFilter filter = new IntentFilter(Intent.ACTION_INSERT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(ContactsContract.RawContacts.CONTENT_TYPE);
        ComponentName contacts = new ComponentName("com.example.contacts", "com.example.contacts.Insert");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(contacts);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(contacts, filter);

        main.findViewById(R.id.btn_scan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestData.idle();
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), scanner.getComponent().getClassName());

        // The scanner's answer arrives as an activity result whose SCAN_RESULT extra holds the
        // scanned text.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QRCODE"));
        TestData.idle();
        return main;
    }

    @Test
    public void scannedCardIsAddedToTheContacts() throws Exception {
        MainActivity main = scan("BEGIN:EESY_PROFILE\nFN:Bob\nLN:Cruz\nEMAIL:bob@example.com\nTEL:0917000\n"
                + "COMPANY:Beta\nPOSITION:Head: QA\nEVENTCODE:ABC123\nEND:EESY_PROFILE");

        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Bob Cruz", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("bob@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("0917000", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Beta", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        // a value that holds a colon is kept whole
        assertEquals("Head: QA", insert.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        // The notes hold the event name, not the event code given on the card.
        assertEquals("Sample Summit", insert.getStringExtra(ContactsContract.Intents.Insert.NOTES));
        // the exchange is counted for the event (the request is held, never sent)
        assertTrue(contactsCounted());
    }

    @Test
    public void codeThatIsNotAProfileShowsTheError() throws Exception {
        MainActivity main = scan("https://example.com/not-a-card");

        // Text that is not a profile card starts no activity and shows the error string.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_qrcode_string), ShadowToast.getTextOfLatestToast());
        assertFalse(contactsCounted());
    }

    private static boolean contactsCounted() {
        // Reads the held PostTasks (ProfileTab.signIn holds background tasks instead of running
        // them) and matches the URL in params[0] on the event and category parts of its query.
        return ProfileTab.heldTasks(PostTask.class).stream().anyMatch(params -> params[0].contains("/analytics/postCount?event=ABC123&")
                && params[0].contains("&category=contacts&"));
    }
}
