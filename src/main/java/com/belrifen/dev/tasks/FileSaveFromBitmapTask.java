/*
 * Compresses a bitmap into a destination file on a background thread, optionally behind a
 * cancellable dialog. doInBackground takes the file as its single parameter and calls
 * Utilities.bitmapCompress with or without an explicit quality. onPostExecute removes the file if
 * saving failed and reports controlId, type, the file and the result to the listener. onCancelled
 * instead reports a null file and false.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

import java.io.File;

public class FileSaveFromBitmapTask extends AsyncTask<File, String, Boolean> {
	private FileSaveTaskListener listener=null;
	private ProgressDialogWrapper progressDialog=null;
	
	private long controlId=0;
	private int type=0;
	private boolean showProgressDialog=false;
	private String message=null;
	
	private Bitmap bitmap=null;
	/**
	 * -1 means no quality was given, which selects the bitmapCompress overload without a quality
	 * argument.
	 */
	private int imageQuality=-1;
	
	private File destinationFile=null;//for reference to the file
	
	public FileSaveFromBitmapTask(Context context, FileSaveTaskListener listener, long controlId, int type, boolean showProgressDialog, String message, Bitmap bitmap) {
		// Delegates with -1 so the default compression path is used.
		this(context, listener, controlId, type, showProgressDialog, message, bitmap, -1);
	}
	
	public FileSaveFromBitmapTask(Context context, FileSaveTaskListener listener, long controlId, int type, boolean showProgressDialog, String message, Bitmap bitmap, int imageQuality) {
		this.listener=listener;
		this.controlId=controlId;
		this.type=type;
		this.showProgressDialog=showProgressDialog;
		this.message=message;
		this.bitmap=bitmap;
		this.imageQuality=imageQuality;
		
		// The dialog is created whether or not it is shown, since its context serves as the
		// Context for the save and the callbacks.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			this.progressDialog=new ProgressDialogWrapper(context, (!FormatUtility.isValidTrim(this.message)?"Saving file...":this.message), true);
		} else {
			this.progressDialog=new ProgressDialogWrapper(context, (!FormatUtility.isValidTrim(this.message)?"Saving file...":this.message), true, 0);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (this.showProgressDialog) {
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}
	
	@Override
	protected Boolean doInBackground(File... params) {
		this.destinationFile=params[0];
		// Shows the target file's name before compression starts; the dialog text joins the
		// message and the name with no separator.
		publishProgress(this.destinationFile.getName());
		
		if (this.imageQuality==-1) {
			return Utilities.bitmapCompress(progressDialog.getContext(), this.bitmap, this.destinationFile);
		}
		
		return Utilities.bitmapCompress(progressDialog.getContext(), this.bitmap, this.imageQuality, this.destinationFile);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		
		if (this.showProgressDialog) {
			progressDialog.setMessage((FormatUtility.isValidTrim(this.message)?this.message:"Saving file...")+values[0]);
		}
	}
	
	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled();
		
		if ((this.showProgressDialog) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// A cancelled save leaves any written file in place and reports a null file with false.
		if (this.listener!=null) {
			this.listener.onFileSaveCompleted(progressDialog.getContext(), this.controlId, this.type, null, false);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		DebugLog.w(progressDialog.getContext(), "onPostExecute controlId:"+this.controlId+"|type:"+this.type+"|downloadFile:"+this.destinationFile.getAbsolutePath()+"|result:"+result+"***");
		
		if ((this.showProgressDialog) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (this.listener!=null) {
			// The file is deleted only when a listener exists, and that listener still receives
			// the deleted File together with false.
			if ((!result.booleanValue()) && (this.destinationFile!=null) && this.destinationFile.exists()) {
				this.destinationFile.delete();
			}
			this.listener.onFileSaveCompleted(progressDialog.getContext(), this.controlId, this.type, this.destinationFile, result.booleanValue());
		}
	}
}
