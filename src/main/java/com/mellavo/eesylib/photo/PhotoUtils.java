package com.mellavo.eesylib.photo;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

import java.io.File;

/**
 * Camera ids, photo orientation and gallery refresh for the photo booth
 */
public class PhotoUtils {

    /**
     * @return id of the first front-facing camera, or 0 (the first camera) when there is none
     */
    public static int getFrontCameraId() {
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * @return id of the first back-facing camera, or 0 (the first camera) when there is none
     */
    public static int getRearCameraId() {
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static int getCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    /**
     * Degrees the camera's picture must be turned clockwise to stand upright
     *
     * @param cameraId camera that took the picture
     * @param deviceOrientation device rotation in degrees (0 = natural portrait)
     */
    public static int getPhotoOrientation(int cameraId, int deviceOrientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int orientation = ((deviceOrientation + 45) / 90 * 90) % 360;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        }
        return (info.orientation + orientation) % 360;
    }

    /**
     * Degrees the preview must be turned so that it matches the display
     *
     * @param displayRotation display rotation in degrees
     */
    public static int getDisplayOrientation(int cameraId, int displayRotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front preview is mirrored: turn it the other way
            return (360 - (info.orientation + displayRotation) % 360) % 360;
        }
        return (info.orientation - displayRotation + 360) % 360;
    }

    /**
     * Asks the media scanner to add a saved photo to the gallery
     */
    public static void sendGalleryBroadcast(Context context, File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }
}
