/*
 * AsyncTask base that shows a cancelable loading dialog for the task's lifetime and hands the
 * stored Context to subclass hooks. The framework callbacks first manage the dialog and then call
 * the abstract Context-taking overloads. Canceling the dialog cancels the task, which routes to
 * onCancelled instead of onPostExecute.
 */
package com.belrifen.dev.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.views.ProgressDialogWrapper;

public abstract class BasicTask extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    /**
     * Created in onPreExecute, so the dismiss checks in the later callbacks rely on it having run.
     */
    private ProgressDialogWrapper progressDialog;

    public BasicTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Devices older than Honeycomb get the four-argument wrapper constructor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.progressDialog = new ProgressDialogWrapper(this.context, "Loading...", true);
        } else {
            this.progressDialog = new ProgressDialogWrapper(this.context, "Loading...", true, 0);
        }
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Passing true lets the worker thread be interrupted, and AsyncTask then calls
                // onCancelled(Boolean) instead of onPostExecute.
                BasicTask.this.cancel(true);
            }
        });
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
        // The subclass hook runs only after the dialog is already visible.
        onPreExecute(this.context);
    }

    @Override
    protected Boolean doInBackground(String... parameters) {
        // Runs on the worker thread, and its Boolean becomes the result given to onPostExecute or
        // onCancelled.
        return doInBackground(this.context, parameters);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        onProgressUpdate(this.context, progress);
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled();
        // The dialog is closed before the subclass sees the cancellation.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        onCancelled(this.context, result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The dialog is dismissed before the subclass handles the result.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        onPostExecute(this.context, result);
    }

    protected abstract Boolean doInBackground(Context context, String... parameters);

    protected abstract void onPreExecute(Context context);

    protected abstract void onProgressUpdate(Context context, Integer... progress);

    protected abstract void onCancelled(Context context, Boolean result);

    protected abstract void onPostExecute(Context context, Boolean result);
}
