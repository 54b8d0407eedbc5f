package com.mellavo.eesylib.photo;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import java.io.IOException;

/**
 * Surface showing the preview of one {@link Camera}
 *
 * <p>
 *     The owner opens the camera with {@link #getCamera(int)}, shows it with {@link #startCameraPreview()},
 *     and releases it with {@link #stopCamera()} (e.g. in onPause).
 * </p>
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private int cameraId;

    public CameraPreview(Context context) {
        super(context);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Opens a camera
     *
     * @return the opened camera, or null if it could not be opened
     */
    public Camera getCamera(int cameraId) {
        this.cameraId = cameraId;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            PrintException.print(TAG, e);
            camera = null;
        }
        return camera;
    }

    /**
     * Shows the opened camera's preview on this surface, turned to match the display
     */
    public void startCameraPreview() {
        if (camera == null) return;

        try {
            camera.setDisplayOrientation(PhotoUtils.getDisplayOrientation(cameraId, getDisplayRotation()));
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            PrintException.print(TAG, e);
        }
    }

    /**
     * Stops the preview and releases the camera
     *
     * @return null: the camera is no longer usable
     */
    public Camera stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        return null;
    }

    /**
     * Releases the current camera and shows another one
     *
     * @return the newly opened camera, or null if it could not be opened
     */
    public Camera switchCamera(int cameraId) {
        stopCamera();
        getCamera(cameraId);
        startCameraPreview();
        return camera;
    }

    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null || camera == null) return;

        DebugLog.w(TAG, "surfaceChanged width:" + width + "|height:" + height + "***");
        // the preview must be stopped before the surface is changed
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            // preview was not running
        }
        startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the owner releases the camera through stopCamera()
    }
}
