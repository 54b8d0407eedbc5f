/*
 * Uploads a local file to a URL in the background while always showing a cancellable progress
 * dialog. execute takes the file path and the URL string. doInBackground passes them to
 * Utilities.uploadFile with this task as the progress receiver. Percentages become dialog text
 * through publishProgress. The String returned by the upload reaches the FileUploadTaskListener
 * from onPostExecute, or from onCancelled after a cancel.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.FileUploadTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

public class FileUploadTask extends AsyncTask<String, String, String> implements ProgressListener {
    private ProgressDialogWrapper progressDialog;
    private FileUploadTaskListener listener;
    private long controlId;
    private String message;
    /**
     * Assigned from the second execute argument and reported back with the result.
     */
    private String urlString;
    
    public FileUploadTask(Context context,
            FileUploadTaskListener listener,
            long controlId,
            String message) {
        this.listener = listener;
        this.controlId = controlId;
        this.message = message;
        
        // Uses "Uploading file to server..." when FormatUtility.isValidTrim rejects message; the
        // SDK check only chooses the wrapper constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.progressDialog = new ProgressDialogWrapper(context, !FormatUtility.isValidTrim(message) ? "Uploading file to server..." : message, true);
        } else {
            this.progressDialog = new ProgressDialogWrapper(context, !FormatUtility.isValidTrim(message) ? "Uploading file to server..." : message, true, 0);
        }
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // Unlike the save tasks, the dialog is shown without a flag; cancelling it calls
        // cancel(true), so onCancelled runs instead of onPostExecute.
        super.onPreExecute();
        // show progress dialog
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        
        if (!this.progressDialog.isShowing()) this.progressDialog.show();
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(String... params) {
        // execute must receive the file path first and the URL second; fewer than two arguments
        // fail on indexing.
        String filePath = params[0];
        this.urlString = params[1];

        // No outside progress listener exists here, so this task always receives progress itself.
        return Utilities.uploadFile(this.progressDialog.getContext(), this.urlString, filePath, this);
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        
        // Always updates the dialog, since it is always shown; the percentage is appended with no
        // separator.
        this.progressDialog.setMessage((FormatUtility.isValidTrim(this.message) ? this.message : "Uploading file to server...") + values[0]);
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled(String result) {
        super.onCancelled();
        
        if (this.progressDialog.isShowing()) this.progressDialog.dismiss();
        
        if (this.listener != null) {
            // On cancel AsyncTask supplies doInBackground's result if it finished, else null, and
            // that value is forwarded unchanged.
            this.listener.onFileUploadCompleted(this.progressDialog.getContext(), this.controlId, this.urlString, result);
        }
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(Result)
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    
        DebugLog.w(this.progressDialog.getContext(), "onPostExecute " +
                "controlId:" + this.controlId + "|" +
                "urlString:" + this.urlString + "|" +
                "result:" + result + "***");
        
        if (this.progressDialog.isShowing()) this.progressDialog.dismiss();
        
        if (this.listener != null) {
            this.listener.onFileUploadCompleted(this.progressDialog.getContext(), this.controlId, this.urlString, result);
        }       
    }

    @Override
    public void onProgress(float dividend, float divisor) {
        DebugLog.i(this.progressDialog.getContext(), "onProgress " +
                "dividend:" + dividend + "|" +
                "divisor:" + divisor + "***");
        
        // A zero divisor publishes nothing, so the dialog keeps its last text; e.g. 3 and 12 give
        // 3 * 100 / 12 = 25 before formatting and "%".
        if (divisor != 0f) {
            publishProgress(FormatUtility.getFormattedNumber(dividend * 100f / divisor, 2) + "%");
        }
    }

    @Override
    public void onComplete(Context context, boolean result) {
        DebugLog.w(context, "onComplete " +
                "success:" + result + "***");
    }
}
