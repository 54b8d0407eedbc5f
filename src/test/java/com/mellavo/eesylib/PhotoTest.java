/*
 * Checks the photo package against two cameras registered with ShadowCamera before each test: id 0
 * faces back with sensor orientation 90, and id 1 faces front with orientation 270. CameraSaveTask
 * is run through save, which blocks until the background work ends and then idles the main looper
 * so the result callback fires. The other tests check how PhotoUtils picks cameras and
 * orientations and tells the gallery about a file. They also follow CameraPreview as it opens a
 * camera, switches to the other one and stops.
 */
package com.mellavo.eesylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;

import com.mellavo.eesylib.photo.CameraPreview;
import com.mellavo.eesylib.photo.CameraSaveTask;
import com.mellavo.eesylib.photo.PhotoReadyCallback;
import com.mellavo.eesylib.photo.PhotoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void addCameras() {
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        rear.orientation = 90;
        // The ids registered here are the values getRearCameraId and getFrontCameraId are expected
        // to return.
        ShadowCamera.addCameraInfo(0, rear);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * Quality 100; the caller picks the format, PNG for the overlay frame and JPEG for the photo.
     */
    private static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns null when the task reports failure, because onSaveFailed leaves saved[0] unset.
     */
    private File save(int orientation, boolean rear, byte[] frame, byte[] jpeg) throws Exception {
        final File[] saved = new File[1];
        new CameraSaveTask(context, orientation, rear, frame, new PhotoReadyCallback() {
            @Override
            public void onSaveFailed() {
            }

            @Override
            public void onSaveCompleted(File file) {
                saved[0] = file;
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, jpeg).get();
        ShadowLooper.idleMainLooper();
        return saved[0];
    }

    @Test
    public void cameraSaveTaskWritesTheUprightPhotoWithItsFrame() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Bitmap frame = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);

        // Sensor orientation 90 with rear=true, applied to a 40x20 landscape JPEG overlaid with a
        // 10x20 frame.
        File photo = save(90, true, encode(frame, Bitmap.CompressFormat.PNG), encode(picture, Bitmap.CompressFormat.JPEG));
        assertTrue(photo.getPath(), photo.isFile() && photo.getName().endsWith(".jpg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the dimensions of the saved file without decoding its pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        // turned a quarter: portrait
        assertEquals(20, bounds.outWidth);
        // Width and height swap from 40x20 to 20x40, and the 10x20 frame does not change the
        // output size.
        assertEquals(40, bounds.outHeight);
    }

    @Test
    public void photoUtilsPicksCamerasTurnsPhotosAndTellsTheGallery() {
        assertEquals(1, PhotoUtils.getFrontCameraId());
        assertEquals(0, PhotoUtils.getRearCameraId());
        // upright device: the sensor's own orientation; turned device: compensated (front mirrored)
        assertEquals(90, PhotoUtils.getPhotoOrientation(0, 0));
        assertEquals(270, PhotoUtils.getPhotoOrientation(1, 0));
        // Turned by 90, the rear camera's 90 and the front camera's 270 both come out as 180.
        assertEquals(180, PhotoUtils.getPhotoOrientation(0, 90));
        assertEquals(180, PhotoUtils.getPhotoOrientation(1, 90));

        File photo = new File(context.getFilesDir(), "p.jpg");
        PhotoUtils.sendGalleryBroadcast(context, photo);
        // Robolectric resets between tests, so index 0 is the broadcast sent just above.
        Intent broadcast = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcast.getAction());
        assertEquals(Uri.fromFile(photo), broadcast.getData());
    }

    @Test
    public void cameraPreviewOpensSwitchesAndReleases() {
        CameraPreview preview = new CameraPreview(context);
        // getCamera(0) opens the rear camera registered in addCameras.
        Camera rear = preview.getCamera(0);
        preview.startCameraPreview();
        assertTrue(shadowOf(rear).isPreviewing());

        // Switching must release the previous camera before the new one previews, as the next two
        // asserts check.
        Camera front = preview.switchCamera(1);
        assertTrue(shadowOf(rear).isReleased());
        assertTrue(shadowOf(front).isPreviewing());

        // stopCamera returns null, which a caller can store back as its camera reference, and
        // releases the open camera.
        assertNull(preview.stopCamera());
        assertTrue(shadowOf(front).isReleased());
    }
}
