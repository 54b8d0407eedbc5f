/*
 * Checks QRUtils and QRScannerActivity. PROFILE is built once from nine fields and serves as the
 * expected text throughout. The first test fixes the exact profile format and its validation
 * rules, then renders the string as a QR bitmap and reads it back with ZXing. The scanner tests
 * build the activity with and without the camera permission. With it, a preview frame containing
 * the code is fed straight into the ZBar view and the activity must finish with the scan as its
 * result. Without it, a permission request is made, and a refusal ends the activity with a toast
 * and no result.
 */
package com.mellavo.eesylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.QRScannerActivity;
import com.mellavo.eesylib.util.QRUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

@RunWith(RobolectricTestRunner.class)
public class QRTest {

    private static final String PROFILE = QRUtils.buildQRString("Ann", "Lee", "ann@example.org", "+6391712345",
            "Acme", "CTO", "proj-1", "uid-1", "EVT001");

    /**
     * Copies the bitmap into a row-major ARGB array with a stride of one full row.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * HybridBinarizer turns the luminance into black and white before QRCodeReader runs; decode
     * throws if no code is found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels(bitmap));
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void qrUtilsBuildsAndValidatesAProfileCode() throws Exception {
        // Fields appear in a fixed order between the BEGIN and END lines, separated by CRLF.
        assertEquals("BEGIN:EESY_PROFILE\r\nFN:Ann\r\nLN:Lee\r\nEMAIL:ann@example.org\r\nTEL:+6391712345\r\n"
                + "COMPANY:Acme\r\nPOSITION:CTO\r\nPROJECTID:proj-1\r\nUSERID:uid-1\r\nEVENTCODE:EVT001\r\n"
                + "END:EESY_PROFILE", PROFILE);
        // empty fields are left out; a stub label needs a positive value
        assertEquals("BEGIN:EESY_PROFILE\r\nFN:Ann\r\nSTUBLABEL:Meal\r\nSTUBVALUE:2\r\nEND:EESY_PROFILE",
                QRUtils.buildQRString("Ann", "", null, null, null, null, null, null, null, "Meal", 2));
        // With every field null and a stub value of 0, neither the stub label nor the stub value
        // is written, so only the two framing lines remain.
        assertEquals("BEGIN:EESY_PROFILE\r\nEND:EESY_PROFILE",
                QRUtils.buildQRString(null, null, null, null, null, null, null, null, null, "Meal", 0));

        assertTrue(QRUtils.isQRStringValid(QRUtils.SCANNER_TYPE_QR, PROFILE));
        // Validation checks the scanner format as well as the text, so a correct profile from
        // another format is rejected.
        assertFalse(QRUtils.isQRStringValid("EAN13", PROFILE));
        // A different BEGIN header or an empty string both fail.
        assertFalse(QRUtils.isQRStringValid(QRUtils.SCANNER_TYPE_QR, "BEGIN:VCARD"));
        assertFalse(QRUtils.isQRStringValid(QRUtils.SCANNER_TYPE_QR, ""));

        Bitmap image = QRUtils.buildQRImage(PROFILE);
        // The image is 250x250; the frame-copy loop below relies on that width of 250.
        assertEquals(250, image.getWidth());
        assertEquals(250, image.getHeight());
        assertEquals(PROFILE, decode(image));
    }

    @Test
    public void scannerReturnsTheScanThroughItsResultHandler() {
        // The permission is granted before the activity is built, so the scanner starts straight
        // away and the notice view is visible.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRScannerActivity activity = Robolectric.buildActivity(QRScannerActivity.class, new Intent()).setup().get();
        assertEquals(activity.getString(R.string.navigation_scan), activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_notif).getVisibility());

        // a preview frame (Y plane) with the code in it
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame is width*height bytes of luminance followed by half as many chroma
        // bytes, hence 3/2. Filling it with 0xFF makes the background white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        int[] code = pixels(QRUtils.buildQRImage(PROFILE));
        for (int i = 0; i < code.length; i++) {
            // Pixel i goes to row i/250+20 and column i%250+20, so the code sits 20 pixels in from
            // the top-left corner; for example i=251 lands at row 21, column 21. The cast keeps
            // the low byte of the ARGB value, which for the black and white modules gives 0x00 or
            // 0xFF. The preview must be at least 270 pixels in each direction.
            frame[(i / 250 + 20) * size.width + i % 250 + 20] = (byte) code[i];
        }
        ((ZBarScannerView) activity.findViewById(R.id.scanner_view)).onPreviewFrame(frame, camera);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(PROFILE, result.getStringExtra(QRUtils.SCAN_RESULT));
        // The format reported alongside the text must itself pass validation, tying the scanner's
        // output to isQRStringValid.
        assertTrue(QRUtils.isQRStringValid(result.getStringExtra(QRUtils.SCAN_RESULT_FORMAT),
                result.getStringExtra(QRUtils.SCAN_RESULT)));
    }

    @Test
    public void scannerWithoutCameraPermissionAsksThenLeaves() {
        QRScannerActivity activity = Robolectric.buildActivity(QRScannerActivity.class, new Intent()).setup().get();
        // Without the permission the activity asks for it with CAMERA_REQ_CODE and keeps the
        // notice hidden.
        assertEquals(DeviceUtils.CAMERA_REQ_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_notif).getVisibility());

        // Simulates the user denying the request.
        activity.onRequestPermissionsResult(DeviceUtils.CAMERA_REQ_CODE, DeviceUtils.SCANNER_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.error_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The activity finishes without setting any result intent.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
