/*
 * Downloads the raw bytes at a URL in the background, optionally behind a cancellable progress
 * dialog, and hands them to an ImageByteArrayDownloadTaskListener. doInBackground reads the URL
 * through Utilities.readStreamByteArrayFromUrl using the stored context. Progress reports become
 * dialog text via publishProgress and onProgressUpdate. The views, flag, controlId and type from
 * the full constructor are only carried through to the listener call, which receives a null array
 * after a cancel.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrifen.dev.listeners.ImageByteArrayDownloadTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

public class ImageByteArrayDownloadTask extends AsyncTask<String, String, byte[]> implements ProgressListener {
	private ProgressDialogWrapper progressDialog;
	private ImageByteArrayDownloadTaskListener listener;
	/**
	 * Optional outside progress receiver; null means this task handles progress itself.
	 */
	private ProgressListener progressListener;
	private long controlId;
	private int type;
	/**
	 * Not read by the task except for logging; passed back to the listener unchanged.
	 */
	private boolean flag;
	private boolean showProgressDialog;
	private String message;
	private String url;
	
	private Context context;
	private ImageView imageView;
	private ProgressBar progressBar;
	/**
	 * Extra views handed to the listener as given; the task never touches them.
	 */
	private View[] views;
	
	/**
	 * Leaves showProgressDialog false and every other field at its default, so no dialog appears.
	 * The listener then gets null views, zero controlId and type, and false flag.
	 */
	public ImageByteArrayDownloadTask(final Context context,
			ImageByteArrayDownloadTaskListener listener) {
		
		this.context = context;
		this.listener = listener;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.progressDialog = new ProgressDialogWrapper(context, "Downloading image...", true);
		} else {
			this.progressDialog = new ProgressDialogWrapper(context, "Downloading image...", true, 0);
		}
	}
	
	/**
	 * The full form: the dialog text falls back to "Downloading image..." when
	 * FormatUtility.isValidTrim rejects message.
	 */
	public ImageByteArrayDownloadTask(final Context context,
			ImageView imageView,
			ProgressBar progressBar,
			View[] views,
			ImageByteArrayDownloadTaskListener listener, ProgressListener progressListener,
			long controlId, int type,
			boolean flag,
			boolean showProgressDialog, String message) {
		this.context = context;
		this.imageView = imageView;
		this.progressBar = progressBar;
		this.views = views;
		this.listener = listener;
		this.progressListener = progressListener;
		this.controlId = controlId;
		this.type = type;
		this.flag = flag;
		this.showProgressDialog = showProgressDialog;
		this.message = message;
		
		// The SDK level only picks which wrapper constructor builds the dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.progressDialog = new ProgressDialogWrapper(context, !FormatUtility.isValidTrim(message) ? "Downloading image..." : message, true);
		} else {
			this.progressDialog = new ProgressDialogWrapper(context, !FormatUtility.isValidTrim(message) ? "Downloading image..." : message, true, 0);
		}
	}
	
	/** 
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// show progress dialog
		if (this.showProgressDialog) {
			// Cancelling the dialog calls cancel(true), sending completion through onCancelled
			// with a null array.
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
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected byte[] doInBackground(String... params) {
		// The first String is the URL and is kept for both completion callbacks.
		this.url = params[0];
		
		publishProgress(this.url);
		
        // Uses the stored context rather than the dialog's; an outside listener, if set, takes
        // over progress reports.
        if (this.progressListener != null) {
            return Utilities.readStreamByteArrayFromUrl(this.context, this.url, this.progressListener);
        } else {
            return Utilities.readStreamByteArrayFromUrl(this.context, this.url, this);
        }
	}
	
	/** 
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		
		if (this.showProgressDialog) {
			// Updates appear only when the dialog was requested, prefix and text joined without a
			// separator.
			this.progressDialog.setMessage((FormatUtility.isValidTrim(this.message) ? this.message : "Downloading image...") + values[0]);
		}
	}
	
	/** 
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled(byte[] result) {
		super.onCancelled();
		
		if (this.showProgressDialog && this.progressDialog.isShowing()) this.progressDialog.dismiss();

		if (this.listener != null) {
			// A cancel reports a null array with all carried-through values.
			this.listener.onImageByteArrayDownloadCompleted(this.context, this.imageView, this.progressBar, this.views, this.controlId, this.type, this.flag, this.url, null);
		}
	}
	
	/** 
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);

		DebugLog.i(this.context, "onPostExecute " +
				"controlId:" + this.controlId + "|" +
				"type:" + this.type + "|" +
				"flag:" + this.flag + "|" +
				"result:" + result + "***");
		
		// Safe for either flag value, since the dialog is shown only when showProgressDialog is
		// true.
		if (this.progressDialog.isShowing()) this.progressDialog.dismiss();
		
		if (this.listener != null) {
			
			this.listener.onImageByteArrayDownloadCompleted(this.context, this.imageView, this.progressBar, this.views, this.controlId, this.type, this.flag, this.url, result);
		}		
	}

	@Override
	public void onProgress(float dividend, float divisor) {
		DebugLog.i(this.context, "onProgress " +
				"dividend:" + dividend + "|" +
				"divisor:" + divisor + "***");
		
        // Zero divisor repeats the URL. Otherwise, for example, 1 of 8 gives 1 * 100 / 8 = 12.5
        // before two-digit formatting and "%".
        if (divisor == 0f) {
            publishProgress(this.url);
        } else {
            publishProgress(FormatUtility.getFormattedNumber(dividend * 100f / divisor, 2) + "%");
        }
	}

	@Override
	public void onComplete(Context context, boolean result) {
	    DebugLog.w(context, "onComplete " +
                "success:" + result + "***");
	}
}
