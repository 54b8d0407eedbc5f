/*
 * Drives the photo booth through the home screen on Robolectric, with the camera shadowed by
 * DeviceCamera, which records every opened Camera and answers takePicture with the bytes in
 * DeviceCamera.picture. Before each test, device() registers a rear camera (id 0) and a front
 * camera (id 1), grants the permissions, roots external storage and clears FileProvider's root
 * cache. frame() serves frame images on the local web rule and writes a camfilter entry pointing
 * at them into the content. Tests open the booth, choose frames in the sheet, capture, then follow
 * into PhotoPreviewActivity to check its share intents.
 */
package com.mellavo.eesy.photo;

import static com.mellavo.eesy.home.EventRun.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mellavo.eesy.R;
import com.mellavo.eesy.home.EventRun;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.photo.CameraPreview;
import com.mellavo.eesylib.util.DeviceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The photo booth opened by the home screen's camera button, on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoBoothTest.DeviceCamera.class)
public class PhotoBoothTest {

    /**
     * Local HTTP rule: frame() serves images through it, and its requests list shows which hosts
     * the app tried to reach.
     */
    @Rule
    public EventRun.LocalWeb web = new EventRun.LocalWeb();

    /** Robolectric's camera, keeping the cameras opened and taking {@link #picture} as the JPEG. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Every Camera handed out by open, in call order, so a test takes the last entry as the
         * camera now in use; device() clears it before each test.
         */
        static final List<Camera> opened = new ArrayList<>();
        /**
         * Bytes given to the JPEG callback on each capture; a test may swap them, for example for
         * an empty array to make the save fail.
         */
        static byte[] picture;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to ShadowCamera so getLastOpenedCameraId, isPreviewing and isReleased keep
            // working on the returned camera.
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, at once and with a null camera; the shutter and
            // raw callbacks are never used.
            jpeg.onPictureTaken(picture, null);
        }
    }

    @Before
    public void device() throws Exception {
        // The rear camera is id 0 and the front is id 1, so a last opened id of 1 means the booth
        // started on the front camera.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        DeviceCamera.opened.clear();
        // A landscape 40x30 JPEG; photoIsSavedPreviewedAndShared expects the saved file to be
        // 30x40.
        DeviceCamera.picture = encode(40, 30, Color.BLUE, Bitmap.CompressFormat.JPEG);
        // Camera feature and all four permissions present, so the booth opens without asking; the
        // denial test revokes them first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device: no bitmap from data that is no image; Pictures inside the external storage
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider keeps the roots of the first call; each test has its own storage folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // If the field is absent, getDeclaredField throws and every test fails in setup.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        EventRun.join("ex01");
    }

    /**
     * Registers the camera's facing and sensor orientation with ShadowCamera, so
     * Camera.getCameraInfo reports them for that id.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Fills a w x h bitmap with one colour and compresses it at quality 100; PNG keeps the colour
     * exact, so pixel checks such as 0xFFFF0000 hold, while the JPEG camera picture is only
     * checked for size.
     */
    private static byte[] encode(int w, int h, int color, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /** camfilter/camF<n>: a 30x40 frame of the colour and a green 6x8 thumbnail, served on 127.0.0.1. */
    private void frame(int n, int color) {
        // Example: frame(1, Color.YELLOW) serves /f1.png and /f1_t.png and writes camfilter/camF1
        // with id camF1 and the two URLs as port and thumb.
        web.serve("/f" + n + ".png", 200, encode(30, 40, color, Bitmap.CompressFormat.PNG));
        web.serve("/f" + n + "_t.png", 200, encode(6, 8, Color.GREEN, Bitmap.CompressFormat.PNG));
        Map<String, Object> entry = new HashMap<>();
        entry.put("id", "camF" + n);
        entry.put("port", web.url("/f" + n + ".png"));
        entry.put("thumb", web.url("/f" + n + "_t.png"));
        content().child("camfilter/camF" + n).setValue(entry);
    }

    /** The home screen, its camera button, the photo booth. */
    private static PBCameraActivity openBooth() {
        MainActivity home = EventRun.openHome().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_camera);
        return EventRun.follow(home, PBCameraActivity.class).get();
    }

    /** The frame laid over the preview (the view after the CameraPreview), as a bitmap or null. */
    private static Bitmap overlay(PBCameraActivity booth) {
        // The overlay is found by position, so child 0 must be the CameraPreview and child 1 an
        // ImageView, or the cast in bitmap fails.
        ViewGroup screen = booth.findViewById(R.id.container_screen);
        assertTrue(screen.getChildAt(0) instanceof CameraPreview);
        return bitmap(screen.getChildAt(1));
    }

    private static Bitmap bitmap(View view) {
        ImageView image = (ImageView) view;
        // Null when the ImageView has no drawable or one that is not a BitmapDrawable.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** Taps the frames button and returns the sheet's list. */
    private static RecyclerView openFrames(PBCameraActivity booth) {
        booth.findViewById(R.id.frame_selection).performClick();
        EventRun.settle();
        for (Fragment fragment : booth.getSupportFragmentManager().getFragments()) {
            // The fragment manager can still hold a sheet from an earlier opening, so only one
            // whose dialog is showing counts.
            if (fragment instanceof FrameSelectionSheetDialog && ((FrameSelectionSheetDialog) fragment).getDialog().isShowing()) {
                return ((FrameSelectionSheetDialog) fragment).getDialog().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("no frame sheet shown");
    }

    private static Intent capture(PBCameraActivity booth) {
        booth.findViewById(R.id.capture_image_button).performClick();
        EventRun.settle();
        // peek leaves the intent in place, so EventRun.follow can still pick up the started
        // activity; null when the capture started nothing.
        return shadowOf(booth).peekNextStartedActivity();
    }

    @Test
    public void boothAsksForItsPermissionsAndClosesWhenDenied() throws Exception {
        // Denied before the booth opens, so it has to request them, which it does with request
        // code 200.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(DeviceUtils.CAMERA_STORAGE_PERMISSIONS);
        PBCameraActivity booth = openBooth();
        ShadowActivity.PermissionsRequest request = shadowOf(booth).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertFalse(booth.isFinishing());

        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Answering every requested permission with PERMISSION_DENIED makes the booth finish and
        // show its toast.
        booth.onRequestPermissionsResult(200, request.requestedPermissions, denied);
        assertTrue(booth.isFinishing());
        assertEquals("This app needs permissions enable to continue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boothPreviewsTheFrontCameraSwitchesToTheRearAndCountsTheFrames() throws Exception {
        frame(0, Color.RED);
        content().child("properties/framesCount").setValue(3);
        PBCameraActivity booth = openBooth();

        // the front camera's preview with camF0, cached by the home screen, laid over it
        Camera front = DeviceCamera.opened.get(DeviceCamera.opened.size() - 1);
        // Id 1 is the front camera registered in device().
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isPreviewing());
        // Red pixel of camF0's 30x40 frame, laid over the preview without the sheet being opened.
        assertEquals(0xFFFF0000, overlay(booth).getPixel(1, 1));
        ImageButton flash = booth.findViewById(R.id.flash);
        // Hidden while the front camera is in use.
        assertEquals(View.GONE, flash.getVisibility());

        booth.findViewById(R.id.change_camera).performClick();
        Camera rear = DeviceCamera.opened.get(DeviceCamera.opened.size() - 1);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Switching releases the front camera before the rear one previews.
        assertTrue(shadowOf(front).isReleased());
        assertTrue(shadowOf(rear).isPreviewing());
        // the rear camera has a flash: off, then auto
        assertEquals(View.VISIBLE, flash.getVisibility());
        // One tap moves the rear camera's flash from off to auto.
        flash.performClick();
        assertEquals(R.drawable.ic_camera_flash_auto, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // the event's three frames; camF0's thumbnail from the cache, the others still to download
        RecyclerView frames = openFrames(booth);
        // Three rows, following properties/framesCount, though only camF0 exists in camfilter.
        assertEquals(3, frames.getAdapter().getItemCount());
        // Width 6 is the green thumbnail served by frame(0, ...).
        assertEquals(6, bitmap(EventRun.row(frames, 0)).getWidth());
        // Row 2 has no served frame behind it, so it shows no bitmap.
        assertNull(bitmap(EventRun.row(frames, 2)));
    }

    @Test
    public void chosenFrameIsDownloadedAndLaidOverThePreview() throws Exception {
        frame(0, Color.RED);
        frame(1, Color.YELLOW);
        content().child("properties/framesCount").setValue(2);
        PBCameraActivity booth = openBooth();

        EventRun.row(openFrames(booth), 1).performClick();
        // The chosen frame's thumbnail URL reaching the preferences is the sign that the choice
        // went through; settle then lets the overlay update.
        EventRun.until("camF1 kept", () -> web.url("/f1_t.png").equals(PreferencesWrapper.getThumbUrlF1(booth)));
        EventRun.settle();
        Bitmap chosen = overlay(booth);
        assertEquals(30, chosen.getWidth());
        // Yellow from /f1.png, and its width of 30 shows that the full frame, not the 6x8
        // thumbnail, is laid over the preview.
        assertEquals(0xFFFFFF00, chosen.getPixel(1, 1));
        assertEquals(web.url("/f1.png"), PreferencesWrapper.getPortUrlF1(booth));
        // the sheet went away; opened again, it shows camF1's thumbnail
        RecyclerView frames = openFrames(booth);
        // Row 1 now shows the 6-wide thumbnail of the downloaded camF1.
        assertEquals(6, bitmap(EventRun.row(frames, 1)).getWidth());
    }

    @Test
    public void photoIsSavedPreviewedAndShared() throws Exception {
        frame(0, Color.RED);
        PBCameraActivity booth = openBooth();
        // Nothing goes to the analytics host before a photo is taken.
        assertFalse(web.requests.toString().contains(".cloudfunctions.net"));

        Intent next = capture(booth);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        File photo = new File(next.getStringExtra("com.mellavo.eesylib.EXTRA_FILEPATH"));
        // The photo lands in the public Pictures directory under the storage root set in device().
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertTrue(photo.getName().endsWith(".jpg"));
        assertEquals(30, bounds.outWidth); // the 40x30 picture stood upright
        assertEquals(40, bounds.outHeight);
        // The first broadcast is the media scan of the new file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // the count goes to the analytics function (refused here: no outside host is reached)
        EventRun.until("count posted", () -> web.requests.toString().contains(".cloudfunctions.net:443"));

        PhotoPreviewActivity review = EventRun.follow(booth, PhotoPreviewActivity.class).get();
        EventRun.until("photo shown", () -> bitmap(review.findViewById(R.id.preview)) != null);
        // With no activity for ACTION_CHOOSER the share tap starts nothing, so one is registered
        // first.
        resolve(new Intent(Intent.ACTION_CHOOSER), "android"); // the system's chooser
        review.findViewById(R.id.btn_share).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only what
        // the following tap started.
        Intent chooser = shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("#SampleSummit", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content://com.mellavo.eesy.provider/external/Pictures/" + photo.getName(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Facebook (its app when the share dialog cannot show), Twitter and Instagram
        int[] buttons = {R.id.btn_share_fb, R.id.btn_share_twitter, R.id.btn_share_ig};
        String[] apps = {"com.facebook.katana", "com.twitter.android", "com.instagram.android"};
        for (int i = 0; i < apps.length; i++) {
            review.findViewById(buttons[i]).performClick();
            // Before its app is registered, a tap starts nothing.
            assertNull(shadowOf(review).getNextStartedActivity()); // not installed
            // Registers an activity for an image ACTION_SEND bound to that package; the second tap
            // then starts an intent with that package and the hashtag.
            resolve(new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(apps[i]), apps[i]);
            review.findViewById(buttons[i]).performClick();
            send = shadowOf(review).getNextStartedActivity();
            assertEquals(apps[i], send.getPackage());
            assertEquals("#SampleSummit", send.getStringExtra(Intent.EXTRA_TEXT));
        }

        // signed in with Facebook, the share dialog shows the photo with the hashtag
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1234567890123456", "fb-user", Collections.<String>emptyList(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000L), null, null));
        review.findViewById(R.id.btn_share_fb).performClick();
        Intent dialog = shadowOf(review).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        // The hashtag is read from the params bundle inside the METHOD_ARGS extra.
        Bundle params = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("#SampleSummit", params.getString("hashtag"));
    }

    /** Installs an app with an activity for the intent. */
    private static void resolve(Intent intent, String app) {
        // Registers this ResolveInfo for the given intent with the shadow package manager, so
        // queries for that intent find an activity of the app.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app + ".Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void withoutFramesTheBoothShowsThePlaceholderAndSavesThePlainPhoto() throws Exception {
        // Removing camfilter leaves the event with no frames at all.
        content().child("camfilter").setValue(null);
        PBCameraActivity booth = openBooth();

        assertNull(overlay(booth));
        RecyclerView frames = openFrames(booth);
        // A single row remains; choosing it puts no frame over the preview and stores an empty URL
        // for camF0.
        assertEquals(1, frames.getAdapter().getItemCount());
        EventRun.row(frames, 0).performClick();
        EventRun.settle();
        assertNull(overlay(booth));
        assertEquals("", PreferencesWrapper.getPortUrlF0(booth));

        Intent next = capture(booth);
        // Without a frame the capture still saves a file and moves on to the preview screen.
        assertEquals(PhotoPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(next.getStringExtra("com.mellavo.eesylib.EXTRA_FILEPATH")).isFile());
    }

    @Test
    public void failedSaveStaysInTheBoothAndCanTakeAgain() throws Exception {
        PBCameraActivity booth = openBooth();
        // Invalid image data is refused in device(), so these empty bytes give no bitmap and the
        // save fails.
        DeviceCamera.picture = new byte[0];

        // A failed save starts no activity and leaves the booth open.
        assertNull(capture(booth));
        assertEquals("Image not created", ShadowToast.getTextOfLatestToast());
        assertFalse(booth.isFinishing());

        // With a valid picture back, the next capture in the same booth succeeds.
        DeviceCamera.picture = encode(40, 30, Color.BLUE, Bitmap.CompressFormat.JPEG);
        assertNotNull(capture(booth));
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
    }
}
