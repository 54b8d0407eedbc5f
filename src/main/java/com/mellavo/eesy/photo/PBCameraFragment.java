/*
 * Runs a camera screen that shows a live preview with a selectable frame image laid over it, lets
 * the user switch between front and rear cameras, cycle the flash, and capture a photo. Frames are
 * read from preferences (at most five) in onAttach, before onCreateView hands that list to the
 * frame selection dialog, and a frame restored in onCreate replaces the default first frame.
 * onResume checks for a camera and for permissions before it builds the preview views and opens
 * the camera. A capture passes the JPEG bytes and the cached frame bytes to CameraSaveTask, then
 * opens PhotoPreviewActivity. When a chosen frame's image is not cached, its URLs are fetched once
 * from the database, cached and written back to preferences.
 */
package com.mellavo.eesy.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.CamFilter;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.photo.CameraPreview;
import com.mellavo.eesylib.photo.CameraSaveTask;
import com.mellavo.eesylib.photo.PhotoReadyCallback;
import com.mellavo.eesylib.photo.PhotoUtils;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PBCameraFragment extends Fragment implements View.OnClickListener, FrameSelectionAdapter.FrameItemListener {

    private static final String TAG = PBCameraFragment.class.getSimpleName();

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_CAMERA_ID = "key_camera_id";
    private static final String KEY_CAMERA_FRAME = "key_camera_frame";
    private static final String KEY_CAMERA_REAR = "key_camera_rear";

    private View viewParent;
    private ViewGroup containerCamera;
    private CameraPreview cameraPreview;
    private ImageView frameView;
    private ImageButton btnFlash;

    /**
     * Hardware id of the camera in use, taken from PhotoUtils' front or rear id and kept across
     * recreation.
     */
    private int cameraId;
    /**
     * Open camera handle taken from CameraPreview; onResume reopens the camera only while this is
     * null.
     */
    private Camera camera;
    /**
     * Starts off, so the first tap on the flash button turns it to auto.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private ProgressBar progressBar;
    /**
     * Gate for capture: set when a preview starts or a save fails, cleared on pause and as soon as
     * a capture begins, so a second tap cannot start another takePicture.
     */
    private boolean isSafeToTakePhoto = false;
    /**
     * Tracks which camera faces the user; setFlash applies flash only while this is true.
     */
    private boolean isCameraRear = false;

    /**
     * Replaced with a new list on every loadFrames call; the dialog keeps the list it was last
     * given through setData.
     */
    private ArrayList<Frame> framesList;

    /**
     * Runs before onCreate, so the first frame chosen here is only a default that a restored frame
     * overrides; its portrait image is pre-cached with no target view.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        ArrayList<Frame> frames = loadFrames();
        if (!frames.isEmpty()) {
            this.currentFrame = frames.get(0);
            AppUtils.applyImageCache(getActivity(), this.currentFrame.portUrl, null, R.drawable.download_arrow);
        }
    }

    /**
     * Only builds the controls; the preview and overlay views are added later by initPreviewLayout
     * once permissions are granted. Every button routes to onClick, and the dialog gets the
     * framesList that onAttach already filled.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        viewParent = layoutInflater.inflate(R.layout.container_camera, viewGroup, false);
        containerCamera = (ViewGroup) viewParent.findViewById(R.id.container_screen);
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) containerCamera.getLayoutParams();
        llParams.gravity = Gravity.CENTER;
        containerCamera.setLayoutParams(llParams);

        viewParent.findViewById(R.id.change_camera).setOnClickListener(this);
        viewParent.findViewById(R.id.frame_selection).setOnClickListener(this);
        viewParent.findViewById(R.id.ic_close).setOnClickListener(this);

        btnFlash = (ImageButton) viewParent.findViewById(R.id.flash);
        btnFlash.setOnClickListener(this);

        viewParent.findViewById(R.id.capture_image_button).setOnClickListener(this);

        dialogFrameSelection = new FrameSelectionSheetDialog();
        dialogFrameSelection.setData(framesList);
        dialogFrameSelection.setOnItemListener(this);

        return viewParent;
    }

    /**
     * A fresh start always uses the front camera; on recreation the camera id, facing and frame
     * come from the saved bundle, and a missing saved frame keeps the default from onAttach.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            cameraId = PhotoUtils.getFrontCameraId();
        } else {
            cameraId = savedInstanceState.getInt(KEY_CAMERA_ID);
            isCameraRear = savedInstanceState.getBoolean(KEY_CAMERA_REAR, false);
            Frame savedFrame = (Frame) savedInstanceState.getSerializable(KEY_CAMERA_FRAME);
            if (savedFrame != null) {
                currentFrame = savedFrame;
            }
        }
    }

    /**
     * The camera check comes first and finishes the activity, so nothing else runs on devices
     * without one. Request code 200 is the one onRequestPermissionsResult handles.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!DeviceUtils.hasCamera(getActivity())) {
            Toast.makeText(getActivity(), "Camera feature not found!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        if (!DeviceUtils.arePermissionsGranted(getActivity(), DeviceUtils.CAMERA_STORAGE_PERMISSIONS)) {
            DeviceUtils.requestPermissions(getActivity(), DeviceUtils.CAMERA_STORAGE_PERMISSIONS, 200, getString(R.string.error_permission), viewParent);
        } else {
            // The preview views are added to the container once, so later resumes only reopen the
            // camera.
            if (cameraPreview == null) {
                initPreviewLayout();
            }
            if (camera == null) {
                restartPreview();
            }
        }
    }

    /**
     * The gate is cleared before the camera is stopped so no capture can reach a stopped camera;
     * camera takes whatever stopCamera returns.
     */
    @Override
    public void onPause() {
        isSafeToTakePhoto = false;

        if (cameraPreview != null)
            camera = cameraPreview.stopCamera();

        super.onPause();
    }

    /**
     * Saves the same three values that onCreate restores; the frame goes in as a Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CAMERA_ID, cameraId);
        outState.putSerializable(KEY_CAMERA_FRAME, currentFrame);
        outState.putBoolean(KEY_CAMERA_REAR, isCameraRear);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (R.id.capture_image_button == viewId) {
            // Capture needs both the gate and an open camera; the gate is cleared at once and
            // stays cleared until onSaveFailed reopens it or a preview restarts.
            if (isSafeToTakePhoto && camera != null) {
                AnalyticsUtils.sendEvent("capture_photo", "item_name", PreferencesWrapper.getEventCode(getActivity()));
                isSafeToTakePhoto = false;
                progressBar.setVisibility(View.VISIBLE);
                camera.takePicture(null, null, pictureCallback);
            }
        } else if (R.id.change_camera == viewId) {
            // Does nothing on single-camera devices. Each tap flips the facing, picks the matching
            // id and reapplies flash, which hides the flash button for the front camera.
            if (Camera.getNumberOfCameras() > 1) {
                isCameraRear = !isCameraRear;
                if (isCameraRear) {
                    cameraId = PhotoUtils.getRearCameraId();
                } else {
                    cameraId = PhotoUtils.getFrontCameraId();
                }

                if (cameraPreview != null) {
                    camera = cameraPreview.switchCamera(cameraId);
                    isSafeToTakePhoto = true;
                    setFlash();
                }
            }
        } else if (R.id.flash == viewId) {
            // Cycles off, auto, on, then back to off; setFlash then applies the mode only if the
            // camera supports it.
            if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
                flashMode = Camera.Parameters.FLASH_MODE_ON;
            } else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
            } else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
                flashMode = Camera.Parameters.FLASH_MODE_AUTO;
            }
            setFlash();
        } else if (R.id.frame_selection == viewId) {
            // The same button both opens and closes the sheet.
            if (dialogFrameSelection != null) {
                if (dialogFrameSelection.isVisible()) {
                    dialogFrameSelection.dismiss();
                } else {
                    dialogFrameSelection.show(getFragmentManager(), dialogFrameSelection.getTag());
                }
            }
        } else if (R.id.ic_close == viewId) {
            getActivity().finish();
        } else {
            DebugLog.w(TAG, "Option not supported");
        }
    }

    /**
     * Adds one frame per index while the stored count is above that index, so a count of 3 gives
     * camF0, camF1 and camF2, a count of 0 or less gives an empty list, and any count above 5
     * still gives five frames. The ids camF0 to camF4 are the same keys onFrameSelected queries.
     */
    private ArrayList<Frame> loadFrames() {
        framesList = new ArrayList<>();

        int framesCount = PreferencesWrapper.getFramesCount(getActivity());

        DebugLog.w(TAG, "loadFrames framesCount:" + framesCount + "***");

        if (framesCount > 0) {
            final String f0PortUrl = PreferencesWrapper.getPortUrlF0(getActivity());
            DebugLog.w(TAG, "loadFrames f0PortUrl:" + (FormatUtility.isValidTrim(f0PortUrl) ? f0PortUrl : "NULL") + "***");

            final String f0ThumbUrl = PreferencesWrapper.getThumbUrlF0(getActivity());
            DebugLog.w(TAG, "loadFrames f0ThumbUrl:" + (FormatUtility.isValidTrim(f0ThumbUrl) ? f0ThumbUrl : "NULL") + "***");

            framesList.add(new Frame("camF0", f0PortUrl, f0ThumbUrl, Frame.F0));
        }

        if (framesCount > 1) {
            final String f1PortUrl = PreferencesWrapper.getPortUrlF1(getActivity());
            DebugLog.w(TAG, "loadFrames f1PortUrl:" + (FormatUtility.isValidTrim(f1PortUrl) ? f1PortUrl : "NULL") + "***");

            final String f1ThumbUrl = PreferencesWrapper.getThumbUrlF1(getActivity());
            DebugLog.w(TAG, "loadFrames f1ThumbUrl:" + (FormatUtility.isValidTrim(f1ThumbUrl) ? f1ThumbUrl : "NULL") + "***");

            framesList.add(new Frame("camF1", f1PortUrl, f1ThumbUrl, Frame.F1));
        }

        if (framesCount > 2) {
            final String f2PortUrl = PreferencesWrapper.getPortUrlF2(getActivity());
            DebugLog.w(TAG, "loadFrames f2PortUrl:" + (FormatUtility.isValidTrim(f2PortUrl) ? f2PortUrl : "NULL") + "***");

            final String f2ThumbUrl = PreferencesWrapper.getThumbUrlF2(getActivity());
            DebugLog.w(TAG, "loadFrames f2ThumbUrl:" + (FormatUtility.isValidTrim(f2ThumbUrl) ? f2ThumbUrl : "NULL") + "***");

            framesList.add(new Frame("camF2", f2PortUrl, f2ThumbUrl, Frame.F2));
        }

        if (framesCount > 3) {
            final String f3PortUrl = PreferencesWrapper.getPortUrlF3(getActivity());
            DebugLog.w(TAG, "loadFrames f3PortUrl:" + (FormatUtility.isValidTrim(f3PortUrl) ? f3PortUrl : "NULL") + "***");

            final String f3ThumbUrl = PreferencesWrapper.getThumbUrlF3(getActivity());
            DebugLog.w(TAG, "loadFrames f3ThumbUrl:" + (FormatUtility.isValidTrim(f3ThumbUrl) ? f3ThumbUrl : "NULL") + "***");

            framesList.add(new Frame("camF3", f3PortUrl, f3ThumbUrl, Frame.F3));
        }

        if (framesCount > 4) {
            final String f4PortUrl = PreferencesWrapper.getPortUrlF4(getActivity());
            DebugLog.w(TAG, "loadFrames f4PortUrl:" + (FormatUtility.isValidTrim(f4PortUrl) ? f4PortUrl : "NULL") + "***");

            final String f4ThumbUrl = PreferencesWrapper.getThumbUrlF4(getActivity());
            DebugLog.w(TAG, "loadFrames f4ThumbUrl:" + (FormatUtility.isValidTrim(f4ThumbUrl) ? f4ThumbUrl : "NULL") + "***");

            framesList.add(new Frame("camF4", f4PortUrl, f4ThumbUrl, Frame.F4));
        }

        return framesList;
    }

    /**
     * Children are added in drawing order: preview at the bottom, frame overlay above it, progress
     * bar on top.
     */
    private void initPreviewLayout() {
        DebugLog.w(TAG, "initPreviewLayout");
        cameraPreview = new CameraPreview(getActivity());
        containerCamera.addView(cameraPreview);

        frameView = new ImageView(getActivity());
        containerCamera.addView(frameView);

        Log.d(TAG, "cam:" + cameraPreview.getHeight() + "|w:" + cameraPreview.getWidth());
        Log.d(TAG, "cam frame:" + frameView.getHeight() + "|w:" + frameView.getWidth());

        // One params object fills the container for both the preview and the overlay, so the frame
        // covers the preview exactly.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameView.setAdjustViewBounds(true);

        cameraPreview.setLayoutParams(params);
        frameView.setLayoutParams(params);

        // The listener removes itself on its first call, so the frame image loads once, after
        // frameView has been laid out and has a size.
        frameView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        frameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (currentFrame != null) {
                            AppUtils.applyImageCache(getActivity(), currentFrame.portUrl, frameView, R.drawable.download_arrow);
                        }
                    }
                }
        );

        // Stays hidden until a capture starts.
        progressBar = new ProgressBar(getActivity(), null, 0, R.style.ProgressBar);
        progressBar.setVisibility(View.GONE);
        containerCamera.addView(progressBar);
    }

    /**
     * Flash is applied only for the rear camera and only when the device lists the mode; otherwise
     * the button is hidden, so a front camera never shows it. Called after every camera open or
     * switch and every flash tap.
     */
    private void setFlash() {
        if (camera == null) {
            return;
        }

        Camera.Parameters params = camera.getParameters();

        List<String> flashModes = params.getSupportedFlashModes();

        if (flashModes != null && flashModes.contains(flashMode) && isCameraRear) {
            params.setFlashMode(flashMode);
            camera.setParameters(params);
            btnFlash.setVisibility(View.VISIBLE);
            setFlashIcon();
        } else {
            btnFlash.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the icon that matches flashMode; any other value leaves the current icon.
     */
    private void setFlashIcon() {
        if (Camera.Parameters.FLASH_MODE_AUTO.equalsIgnoreCase(flashMode)) {
            btnFlash.setImageResource(R.drawable.ic_camera_flash_auto);
        } else if (Camera.Parameters.FLASH_MODE_ON.equalsIgnoreCase(flashMode)) {
            btnFlash.setImageResource(R.drawable.ic_camera_flash_on);
        } else if (Camera.Parameters.FLASH_MODE_OFF.equalsIgnoreCase(flashMode)) {
            btnFlash.setImageResource(R.drawable.ic_camera_flash_off);
        }
    }

    /**
     * Stops any held camera, opens the one for cameraId, starts the preview, then opens the
     * capture gate and reapplies flash; does nothing before initPreviewLayout has run.
     */
    private void restartPreview() {
        if (cameraPreview == null) {
            return;
        }

        cameraPreview.stopCamera();
        camera = cameraPreview.getCamera(cameraId);
        cameraPreview.startCameraPreview();
        isSafeToTakePhoto = true;
        setFlash();
    }

    /**
     * Receives the JPEG after takePicture. The frame bytes are looked up in the app cache under a
     * .jpg filename derived from the current frame's portrait URL, and both byte arrays go to
     * CameraSaveTask.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            progressBar.setVisibility(View.VISIBLE);

            int orientation = PhotoUtils.getPhotoOrientation(cameraId, 0);

            final String filename = FormatUtility.getFilenameFromUrl(currentFrame.portUrl, ".jpg");
            byte[] portImageData = ((MainApp) getActivity().getApplication()).getCachedByte(false, filename);

            DebugLog.w(getActivity(), "onPictureTaken currentFrame.portUrl:" + currentFrame.portUrl + "|filename:" + (FormatUtility.isValidTrim(filename) ? filename : "NULL") + "|portImageData:" + (portImageData != null ? portImageData.length : "NULL") + "***");

            // SERIAL_EXECUTOR runs save tasks one after another rather than in parallel.
            new CameraSaveTask(getActivity(), orientation, isCameraRear, portImageData, new PhotoReadyCallback() {
                @Override
                public void onSaveFailed() {
                    // The fragment may be detached by the time the save finishes, so the UI is
                    // touched only while it is added.
                    if (!PBCameraFragment.this.isAdded()) return;
                    Toast.makeText(getActivity(), "Image not created", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    // The gate is reopened and the preview resumed, since android.hardware.Camera
                    // stops the preview after takePicture.
                    isSafeToTakePhoto = true;

                    if (PBCameraFragment.this.camera == null) {
                        restartPreview();
                    } else {
                        PBCameraFragment.this.camera.startPreview();
                    }
                }

                @Override
                public void onSaveCompleted(File file) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, "Image saved", Toast.LENGTH_LONG).show();
                        PhotoUtils.sendGalleryBroadcast(activity, file);
                    }

                    if (PBCameraFragment.this.isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        isSafeToTakePhoto = false;

                        Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                        intent.putExtra("com.mellavo.eesylib.EXTRA_FILEPATH", file.getAbsolutePath());
                        PBCameraFragment.this.startActivity(intent);

                        // The host activity must be a PBCameraActivity for this cast; the frame id
                        // is passed for both id arguments.
                        EngagementUtils.postCountApi(
                            (PBCameraActivity) PBCameraFragment.this.getActivity(),
                            null, "camfilter", "",
                            PBCameraFragment.this.currentFrame.id, PBCameraFragment.this.currentFrame.id
                        );
                    }
                }
            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, data);
        }
    };

    /**
     * Switches the overlay to the chosen frame: the overlay is cleared, then filled from the cache
     * if possible. Otherwise a download event is logged and the database is queried with the key
     * that matches the tag; for example, an uncached F2 frame logs the event code plus "_camF2"
     * and queries "camF2". The dialog is dismissed in every case.
     */
    public void onFrameSelected(Frame frame) {
        DebugLog.w(this, "onFrameSelected frame:" + (frame != null ? frame.portUrl : "NULL") + "***");

        this.currentFrame = frame;

        AnalyticsUtils.sendEvent(
            "change_photo_frame", "item_name",
            PreferencesWrapper.getEventCode(getActivity()) + "_" + this.currentFrame.tag
        );

        // frameView is null until initPreviewLayout runs; then only currentFrame changes, and the
        // layout listener loads its image later.
        if (frameView != null) {
            frameView.setImageDrawable(null);
            boolean success = AppUtils.imageCached(getActivity(), this.currentFrame.portUrl, frameView);
            DebugLog.w(this, "onFrameSelected success:" + success + "***");

            if (!success) {
                DatabaseReference databaseReference = MainApp.getContentDatabaseReference();

                // Each tag maps to the same key string loadFrames gave that frame.
                switch (this.currentFrame.tag) {
                    case Frame.F0:
                        AnalyticsUtils.sendEvent(
                            "download_frame", "item_name",
                            PreferencesWrapper.getEventCode(getActivity()) + "_camF0"
                        );

                        this.camFilterDatabaseReference = CamFilter.queryByKey(
                            databaseReference, "camF0", camFilterValueListener
                        );
                        break;
                    case Frame.F1:
                        AnalyticsUtils.sendEvent(
                            "download_frame", "item_name",
                            PreferencesWrapper.getEventCode(getActivity()) + "_camF1"
                        );

                        this.camFilterDatabaseReference = CamFilter.queryByKey(
                            databaseReference, "camF1", camFilterValueListener
                        );
                        break;
                    case Frame.F2:
                        AnalyticsUtils.sendEvent(
                            "download_frame", "item_name",
                            PreferencesWrapper.getEventCode(getActivity()) + "_camF2"
                        );
                        this.camFilterDatabaseReference = CamFilter.queryByKey(
                            databaseReference, "camF2", camFilterValueListener
                        );
                        break;
                    case Frame.F3:
                        AnalyticsUtils.sendEvent(
                            "download_frame", "item_name",
                            PreferencesWrapper.getEventCode(getActivity()) + "_camF3"
                        );
                        this.camFilterDatabaseReference = CamFilter.queryByKey(
                            databaseReference, "camF3", camFilterValueListener
                        );
                        break;
                    case Frame.F4:
                        AnalyticsUtils.sendEvent(
                            "download_frame", "item_name",
                            PreferencesWrapper.getEventCode(getActivity()) + "_camF4"
                        );
                        this.camFilterDatabaseReference = CamFilter.queryByKey(
                            databaseReference, "camF4", camFilterValueListener
                        );
                        break;
                }
            }
        }

        if (dialogFrameSelection != null) {
            dialogFrameSelection.dismiss();
        }
    }

    /**
     * Closing the sheet without a choice keeps the current frame.
     */
    public void onCancelled() {
        if (dialogFrameSelection != null) {
            dialogFrameSelection.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 200 is the request code used in onResume. An empty result array returns without acting,
        // any denied permission finishes the activity, and only when every permission is granted
        // are the preview views built and the camera opened.
        if (requestCode == 200) {
            int len = grantResults.length;
            if (len == 0) return;
            for (int i = 0; i < len; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, "This app needs permissions enable to continue", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                    return;
                }
            }

            initPreviewLayout();

            if (camera == null) {
                restartPreview();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reference returned by the latest frame query, kept so its listener can be removed after the
     * first result.
     */
    private DatabaseReference camFilterDatabaseReference;
    /**
     * Acts as a one-shot read: on data it parses the frame record, loads the portrait image into
     * the overlay and the thumbnail into the cache, and each successful load updates the frame and
     * its preferences entry. The listener then detaches itself.
     */
    private ValueEventListener camFilterValueListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(getActivity(), "onDataChange cameraFilter dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

            if (dataSnapshot.exists()) {
                CamFilter camFilter = CamFilter.parse(dataSnapshot);

                if (camFilter != null) {
                    String port = camFilter.port;
                    String thumb = camFilter.thumb;
                    // Captured when the data arrives, so URLs are saved to this frame even if the
                    // user picks another one before the images finish loading.
                    final Frame targetFrame = currentFrame;

                    AppUtils.applyImageCache(
                        getActivity(), port, frameView, new AppUtils.ApplyImageListener() {
                            @Override
                            public void onImageCacheApplied(Context context, String url, boolean success) {
                                DebugLog.w(getActivity(), "onImageCacheApplied success:" + success + "|currentFrameTag:" + currentFrame.tag + "|portUrl:" + (url != null ? url : "NULL") + "***");

                                // Writing the URL to preferences lets the next loadFrames build
                                // this frame with the downloaded address.
                                if (success && targetFrame != null) {
                                    targetFrame.portUrl = url;

                                    switch (targetFrame.tag) {
                                        case Frame.F0:
                                            PreferencesWrapper.setPortUrlF0(context, url);
                                            break;
                                        case Frame.F1:
                                            PreferencesWrapper.setPortUrlF1(context, url);
                                            break;
                                        case Frame.F2:
                                            PreferencesWrapper.setPortUrlF2(context, url);
                                            break;
                                        case Frame.F3:
                                            PreferencesWrapper.setPortUrlF3(context, url);
                                            break;
                                        case Frame.F4:
                                            PreferencesWrapper.setPortUrlF4(context, url);
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void onImageCacheFileSaved(Context context, String path, boolean success) {
                            }
                        }
                    );

                    AppUtils.applyImageCache(
                        getActivity(), thumb, null, new AppUtils.ApplyImageListener() {
                            @Override
                            public void onImageCacheApplied(Context context, String url, boolean success) {
                                DebugLog.w(getActivity(), "onImageCacheApplied success:" + success + "|currentFrameTag:" + currentFrame.tag + "|thumbUrl:" + (url != null ? url : "NULL") + "***");

                                if (success && targetFrame != null) {
                                    targetFrame.thumbUrl = url;

                                    switch (targetFrame.tag) {
                                        case Frame.F0:
                                            PreferencesWrapper.setThumbUrlF0(context, url);
                                            break;
                                        case Frame.F1:
                                            PreferencesWrapper.setThumbUrlF1(context, url);
                                            break;
                                        case Frame.F2:
                                            PreferencesWrapper.setThumbUrlF2(context, url);
                                            break;
                                        case Frame.F3:
                                            PreferencesWrapper.setThumbUrlF3(context, url);
                                            break;
                                        case Frame.F4:
                                            PreferencesWrapper.setThumbUrlF4(context, url);
                                            break;
                                    }
                                }

                                // Runs whether or not the thumbnail loaded, rebuilding the
                                // dialog's list from preferences so it shows any URLs just saved.
                                dialogFrameSelection.setData(loadFrames());
                            }

                            @Override
                            public void onImageCacheFileSaved(Context context, String path, boolean success) {
                            }
                        }
                    );
                }
            }

            // Removing the listener after the first snapshot stops later database changes from
            // reloading images.
            if (camFilterDatabaseReference != null) {
                camFilterDatabaseReference.removeEventListener(camFilterValueListener);
            }
        }

        // Errors are ignored; the overlay stays cleared from onFrameSelected.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }

    };

    /**
     * Created in onCreateView; shown and hidden by the frame button, and dismissed after a
     * selection or cancel.
     */
    private FrameSelectionSheetDialog dialogFrameSelection;
    /**
     * Frame used for the overlay, for the cached bytes merged into a capture, and for the id
     * posted after a save; set in onAttach, onCreate and onFrameSelected.
     */
    private Frame currentFrame;

}
