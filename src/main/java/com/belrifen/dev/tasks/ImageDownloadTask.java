/*
 * Downloads a bitmap from a URL on a background thread at a given width and height, through
 * Utilities.getBitmapFromUrlToFile with a cache directory chosen at construction, and can show a
 * cancellable progress dialog while it runs. The task passes itself as the ProgressListener, so
 * onProgress turns progress values into percentage text that onProgressUpdate appends to the
 * dialog message. When a bitmap arrives, onPostExecute puts it into the target ImageView only if
 * that view still carries this URL as its tag, then notifies the listener and tags the parent
 * view. The dialog is built in every constructor because it also supplies the Context for the
 * background call.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.PrintException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageDownloadTask extends AsyncTask<String, String, Bitmap> implements ProgressListener {
    /**
     * Weak so that a pending download does not keep the ImageView from being collected; it is null
     * when only the view-less constructor is used, and then no view is updated.
     */
    private WeakReference<ImageView> imageReference;
    private ImageDownloadTaskListener listener;
    /**
     * A 90x90 target size applies to the first constructor only; the others overwrite both values
     * with the caller's.
     */
    private int width = 90;
    private int height = 90;
    /**
     * tag is copied onto parent after a successful load, and message replaces the default dialog
     * text only when it has non-blank content.
     */
    private String url, tag, message;
    private ProgressDialogWrapper progressDialog;
    private long controlId;
    private int type;
    private String appName;
    private boolean showProgressDialog;
    private View parent;
    private File cacheDir;

    public ImageDownloadTask(Context context, ImageDownloadTaskListener listener, ImageView image, String url, String appName, long controlId, int type, boolean showProgressDialog, String message) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        this.listener = listener;
        this.imageReference = new WeakReference<ImageView>(image);
        this.url = url;
        this.appName = appName;
        this.controlId = controlId;
        this.type = type;
        this.showProgressDialog = showProgressDialog;
        this.message = message;
        // Stamps the view with the URL so that onPostExecute can tell whether the view was given a
        // different URL before this download finished.
        image.setTag(url);
        setCacheInfo(context);
        if (this.progressDialog == null) {
            // The ProgressDialogWrapper constructor is picked by platform level, and both branches
            // use message when it has non-whitespace text and the default text otherwise.
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                this.progressDialog = new ProgressDialogWrapper(context, (FormatUtility.isValidTrim(message) ? message : "Downloading image..."), true);
            } else {
                this.progressDialog = new ProgressDialogWrapper(context, (FormatUtility.isValidTrim(message) ? message : "Downloading image..."), true, 0);
            }
        }
    }

    public ImageDownloadTask(Context context, ImageDownloadTaskListener listener, String url, int height, int width, String appName, long controlId, int type, boolean showProgressDialog, String message) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        this.listener = listener;
        this.url = url;
        this.width = width;
        this.height = height;
        this.appName = appName;
        this.controlId = controlId;
        this.type = type;
        this.showProgressDialog = showProgressDialog;
        this.message = message;
        this.imageReference = null;
        setCacheInfo(context);
        if (this.progressDialog == null) {
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                this.progressDialog = new ProgressDialogWrapper(context, (FormatUtility.isValidTrim(message) ? message : "Downloading image..."), true);
            } else {
                this.progressDialog = new ProgressDialogWrapper(context, (FormatUtility.isValidTrim(message) ? message : "Downloading image..."), true, 0);
            }
        }
    }

    public ImageDownloadTask(Context context, ImageDownloadTaskListener listener, String url, int height, int width, String appName, ImageView image, View parent, String tag, long controlId, int type, boolean showProgressDialog, String message) {
        // Reuses the view-less constructor for size, cache and dialog setup, then replaces the
        // null image reference it set.
        this(context, listener, url, height, width, appName, controlId, type, showProgressDialog, message);
        this.imageReference = new WeakReference<ImageView>(image);
        this.parent = parent;
        this.tag = tag;
        image.setTag(url);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (this.showProgressDialog) {
            // Cancelling the dialog cancels the task with interruption, so onPostExecute does not
            // run for this task.
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    ImageDownloadTask.this.cancel(true);
                }
            });
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        }
    }

    protected Bitmap doInBackground(String... urls) {
        // Uses the URL stored by the constructor, not the execute arguments; the dialog serves
        // only as the Context source, and this task receives the progress callbacks.
        return Utilities.getBitmapFromUrlToFile(progressDialog.getContext(), this.url, this.cacheDir, this.width, this.height, this);
    }

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        if (this.showProgressDialog) {
            // The published text is appended directly to the base message, so an empty string
            // leaves the base text unchanged.
            this.progressDialog.setMessage((FormatUtility.isValidTrim(this.message) ? this.message : "Downloading image...") + progress[0]);
        }
    }

    protected void onPostExecute(Bitmap image) {
        super.onPostExecute(image);
        if (this.imageReference != null && image != null) {
            ImageView imageView = this.imageReference.get();
            // A tag mismatch means the view now belongs to another URL, so the bitmap, the
            // listener call and the parent tag are all skipped.
            if (imageView != null && imageView.getTag().equals(this.url)) {
                imageView.setImageBitmap(image);
                if (this.listener != null) {
                    this.listener.onImageDownloadCompleted(this.controlId, this.type);
                }
                if (this.parent != null) {
                    this.parent.setTag(this.tag);
                }
            }
        }
        // Dismissed whether or not showProgressDialog was set, and also when the download returned
        // null.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Uses an appName/cache folder under external storage when HardwareUtility reports it
     * writable, and otherwise the app's internal cache directory. If resolving the canonical path
     * throws, the error is reported and cacheDir keeps its earlier value, which is null on first
     * use.
     */
    private File setCacheInfo(Context context) {
        if (HardwareUtility.isStorageWritable()) {
            File storageDir = Environment.getExternalStorageDirectory();
            try {
                this.cacheDir = new File(new StringBuilder(String.valueOf(storageDir.getCanonicalPath())).toString(), this.appName + "/cache");
                this.cacheDir.mkdirs();
            } catch (IOException e) {
                PrintException.print(context, e);
            }
        } else {
            this.cacheDir = context.getCacheDir();
            if (!this.cacheDir.exists()) {
                this.cacheDir.mkdirs();
            }
        }
        return this.cacheDir;
    }

    /**
     * Turns a progress pair into percent text: a dividend of 512 and a divisor of 2048 give
     * 512*100/2048 = 25, formatted with 2 and suffixed with %. A zero divisor publishes an empty
     * string, so no division by zero takes place.
     */
    public void onProgress(float dividend, float divisor) {
        DebugLog.i(progressDialog.getContext(), "onProgress dividend:" + dividend + "|divisor:" + divisor + "***");
        if (divisor == 0.0F) {
            this.publishProgress("");
        } else {
            this.publishProgress(new String[]{FormatUtility.getFormattedNumber(dividend * 100.0F / divisor, 2) + "%"});
        }
    }

    /**
     * Only logs the outcome; the result reaches the UI through onPostExecute.
     */
    public void onComplete(Context context, boolean result) {
        DebugLog.w(context, "onComplete success:" + result + "***");
    }

    /**
     * Fired only after a bitmap was set on a view whose tag still matches, and carries back the
     * controlId and type given to the constructor.
     */
    public interface ImageDownloadTaskListener {
        void onImageDownloadCompleted(long controlId, int type);
    }
}
