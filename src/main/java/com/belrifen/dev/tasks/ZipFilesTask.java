/*
 * Zips the files passed to execute into one destination file on a background thread via
 * Utilities.zip. This task acts as the ProgressListener, so progress arrives as percentage text
 * shown in an optional cancellable dialog. Whether the task finishes or is cancelled, the dialog
 * is dismissed if it is showing, and the SimpleTaskListener receives the Boolean result with -1 as
 * its third argument. The dialog is built in the constructor regardless of showProgressDialog
 * because its Context is used by the background call, the logs and the listener.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.listeners.SimpleTaskListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

import java.io.File;

public class ZipFilesTask extends AsyncTask<File, String, Boolean> implements ProgressListener {
    private ProgressDialogWrapper progressDialog;
    private String message;
    private SimpleTaskListener listener;
    private File destinationZipFile;
    private boolean showProgressDialog;

    public ZipFilesTask(Context context, SimpleTaskListener listener, File destinationZipFile, boolean showProgressDialog, String message) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        this.listener = listener;
        this.destinationZipFile = destinationZipFile;
        this.showProgressDialog = showProgressDialog;
        this.message = message;
        // The wrapper constructor is picked by platform level, and message overrides the default
        // text only when it has non-blank content.
        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            this.progressDialog = new ProgressDialogWrapper(context, (FormatUtility.isValidTrim(message) ? message : "Zipping files..."), true);
        } else {
            this.progressDialog = new ProgressDialogWrapper(context, (FormatUtility.isValidTrim(message) ? message : "Zipping files..."), true, 0);
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (this.showProgressDialog) {
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancelling with interruption sends completion through onCancelled instead of
                    // onPostExecute.
                    ZipFilesTask.this.cancel(true);
                }
            });
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        }
    }

    protected Boolean doInBackground(File... zipFiles) {
        // Every File given to execute is passed to Utilities.zip together with the destination,
        // and the returned flag becomes the task result.
        return Utilities.zip(this.progressDialog.getContext(), zipFiles, this.destinationZipFile, this);
    }

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        if (this.showProgressDialog) {
            // Appends the percentage directly to the base text, and an empty progress string
            // leaves the base text as it is.
            this.progressDialog.setMessage((FormatUtility.isValidTrim(this.message) ? this.message : "Zipping files...") + progress[0]);
        }
    }

    /**
     * Runs in place of onPostExecute after a cancel. The result is whatever doInBackground
     * returned and can be null if it never completed; it is still forwarded to the listener.
     */
    protected void onCancelled(Boolean result) {
        super.onCancelled();
        if (this.showProgressDialog && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (this.listener != null) {
            this.listener.onTaskDone(this.progressDialog.getContext(), result, -1);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        DebugLog.w(progressDialog.getContext(), "onPostExecute result:" + result + "|destinationZipFile:" + destinationZipFile.getAbsolutePath() + "***");
        if (this.showProgressDialog && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (this.listener != null) {
            this.listener.onTaskDone(progressDialog.getContext(), result, -1);
        }
    }

    /**
     * Same percentage rule as in downloads: 3 of 4 units gives 75, formatted with 2 and suffixed
     * with %. A zero divisor publishes empty text.
     */
    public void onProgress(float dividend, float divisor) {
        DebugLog.i(this.progressDialog.getContext(), "onProgress dividend:" + dividend + "|divisor:" + divisor + "***");
        if (divisor == 0.0F) {
            this.publishProgress("");
        } else {
            this.publishProgress(new String[]{FormatUtility.getFormattedNumber(dividend * 100.0F / divisor, 2) + "%"});
        }
    }

    /**
     * Only logs; the listener is told the outcome by onPostExecute or onCancelled.
     */
    public void onComplete(Context context, boolean result) {
        DebugLog.w(context, "onComplete success:" + result + "***");
    }
}
