/*
 * Copies the content behind a Uri into a destination file in the background, with an optional
 * cancellable progress dialog. The Uri is fixed at construction, and the target File is passed to
 * execute. doInBackground delegates to Utilities.copyUriFile. Progress reports become dialog text
 * through publishProgress. The FileSaveTaskListener hears the result from onPostExecute, or from
 * onCancelled, which first removes any partly copied destination file.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

import java.io.File;

public class FileSaveFromUriTask extends AsyncTask<File, String, Boolean> implements ProgressListener {
	private ProgressDialogWrapper progressDialog;
	private FileSaveTaskListener listener;
	/**
	 * When set, receives copy progress instead of this task, leaving the dialog showing only the
	 * file name.
	 */
	private ProgressListener progressListener;
	private long controlId;
	private int type;
	private boolean showProgressDialog;
	private String message;
	/**
	 * Source of the copy, read only inside doInBackground.
	 */
	private Uri uri;
	/**
	 * Null until doInBackground runs, which is why onCancelled checks it before deleting.
	 */
	private File destinationFile;
	
	public FileSaveFromUriTask(final Context context, FileSaveTaskListener listener, ProgressListener progressListener, 
			long controlId, int type,
			boolean showProgressDialog, String message,
			Uri uri) {
		this.listener = listener;
		this.progressListener = progressListener;
		this.controlId = controlId;
		this.type = type;
		this.showProgressDialog = showProgressDialog;
		this.message = message;
		this.uri = uri;
		
		// Falls back to "Saving file..." when FormatUtility.isValidTrim rejects message; the SDK
		// level only picks which wrapper constructor is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.progressDialog = new ProgressDialogWrapper(context, !FormatUtility.isValidTrim(message) ? "Saving file..." : message, true);
		} else {
			this.progressDialog = new ProgressDialogWrapper(context, !FormatUtility.isValidTrim(message) ? "Saving file..." : message, true, 0);
		}
	}
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// show progress dialog
		if (this.showProgressDialog) {
			// Cancelling the dialog calls cancel(true), which routes completion through
			// onCancelled.
			this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			
			if (!this.progressDialog.isShowing()) this.progressDialog.show();
		}		
	}
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Boolean doInBackground(File... params) {
		// execute needs at least one File; any extra ones are ignored.
		this.destinationFile = params[0];
		
		publishProgress(this.destinationFile.getName());

		// The task passes itself as the receiver only when no outside listener was given, so its
		// onProgress drives the dialog.
		if (this.progressListener != null) {
            return Utilities.copyUriFile(this.progressDialog.getContext(), this.uri, this.destinationFile, this.progressListener, true); 
		} else {
            return Utilities.copyUriFile(this.progressDialog.getContext(), this.uri, this.destinationFile, this, true);
		}
	}
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		
		if (this.showProgressDialog) {
			// Message or default prefix followed directly by the published text, e.g. "Saving
			// file..." then "b.png: 50%".
			this.progressDialog.setMessage((FormatUtility.isValidTrim(this.message) ? this.message : "Saving file...") + values[0]);
		}
	}
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled();
		
		if (this.showProgressDialog && this.progressDialog.isShowing()) this.progressDialog.dismiss();

		// A cancel removes the partial copy before the listener is told, with a null file and
		// false.
		if (this.destinationFile != null && this.destinationFile.exists()) this.destinationFile.delete();

		if (this.listener != null) this.listener.onFileSaveCompleted(this.progressDialog.getContext(), this.controlId, this.type, null, false);
	}
	
	/**
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		DebugLog.w(this.progressDialog.getContext(), "onPostExecute " +
				"controlId:" + this.controlId + "|" +
				"type:" + this.type + "|" +
				"downloadFile:" + this.destinationFile.getAbsolutePath() + "|" +
				"result:" + result + "***");
		
		if (this.showProgressDialog && this.progressDialog.isShowing()) this.progressDialog.dismiss();
		
		if (this.listener != null) {
			// Deletion on failure happens only when a listener is set; the listener then gets the
			// path of a file that no longer exists.
			if (result == false && this.destinationFile != null && this.destinationFile.exists()) this.destinationFile.delete();
			
			this.listener.onFileSaveCompleted(this.progressDialog.getContext(), this.controlId, this.type, this.destinationFile, result);
		}		
	}

	@Override
	public void onProgress(float dividend, float divisor) {
		DebugLog.i(this.progressDialog.getContext(), "onProgress " +
				"dividend:" + dividend + "|" +
				"divisor:" + divisor + "***");
		
        // With divisor 0 only the name is published. Otherwise, for example, 3 of 4 gives 3 * 100
        // / 4 = 75 before formatting to 2 digits and adding "%".
        if (divisor == 0f) {
            publishProgress(this.destinationFile.getName());
        } else {
            publishProgress(this.destinationFile.getName() + ": " + FormatUtility.getFormattedNumber(dividend * 100f / divisor, 2) + "%");
        }
	}

	@Override
	public void onComplete(Context context, boolean result) {
	    DebugLog.w(context, "onComplete " +
                "success:" + result + "***");
	}
}
