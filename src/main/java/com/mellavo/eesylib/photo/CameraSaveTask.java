package com.mellavo.eesylib.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.mellavo.eesylib.util.IOUtils;
import com.mellavo.eesylib.util.PrintException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves a camera picture (JPEG data) as an upright photo with the frame overlay drawn over it
 *
 * <p>
 *     The photo goes to the public pictures directory; the callback gets the file,
 *     or {@link PhotoReadyCallback#onSaveFailed()} if the picture could not be decoded or written.
 * </p>
 */
public class CameraSaveTask extends AsyncTask<byte[], Void, File> {

    private static final String TAG = "CameraSaveTask";
    private static final int JPEG_QUALITY = 90;

    private Context context;
    private int orientation;
    private boolean isCameraRear;
    private byte[] frameData;
    private PhotoReadyCallback callback;

    /**
     * @param orientation degrees the picture is turned clockwise to stand upright
     * @param isCameraRear false for the front camera, whose picture is mirrored to match its preview
     * @param frameData encoded frame image drawn over the photo, or null for none
     */
    public CameraSaveTask(Context context, int orientation, boolean isCameraRear, byte[] frameData,
                          PhotoReadyCallback callback) {
        this.context = context;
        this.orientation = orientation;
        this.isCameraRear = isCameraRear;
        this.frameData = frameData;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(byte[]... params) {
        byte[] data = params[0];
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (picture == null) return null;

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        if (!isCameraRear) {
            matrix.postScale(-1, 1);
        }
        Bitmap photo = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true)
                .copy(Bitmap.Config.ARGB_8888, true);

        if (frameData != null) {
            Bitmap frame = BitmapFactory.decodeByteArray(frameData, 0, frameData.length);
            if (frame != null) {
                new Canvas(photo).drawBitmap(frame, null, getCropRect(frame, photo), null);
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = IOUtils.getPhotoFromPublicDir("EESY_" + timeStamp + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!photo.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) return null;
        } catch (IOException e) {
            PrintException.print(context, TAG, e);
            return null;
        }
        return file;
    }

    /**
     * Where the frame is drawn: scaled to cover the whole photo and centred, as the preview shows it
     */
    private static Rect getCropRect(Bitmap frame, Bitmap photo) {
        float scale = Math.max((float) photo.getWidth() / frame.getWidth(),
                (float) photo.getHeight() / frame.getHeight());
        int width = Math.round(frame.getWidth() * scale);
        int height = Math.round(frame.getHeight() * scale);
        int left = (photo.getWidth() - width) / 2;
        int top = (photo.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        if (file != null) {
            callback.onSaveCompleted(file);
        } else {
            callback.onSaveFailed();
        }
    }
}
