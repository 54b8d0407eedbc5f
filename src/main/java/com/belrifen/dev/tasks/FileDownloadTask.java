/*
 * Downloads a URL into a destination file on a background thread, optionally showing a cancellable
 * dialog with the file name and percent done. doInBackground calls HttpUtility.downloadFile with
 * either the caller's ProgressListener or the task itself, whose onProgress turns value and total
 * into dialog text. onPostExecute or onCancelled then deletes an unfinished file and reports
 * controlId, type, the file and success to the listener.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.FileDownloadTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

import java.io.File;

public class FileDownloadTask extends AsyncTask<String, String, Boolean> implements ProgressListener {
	private FileDownloadTaskListener listener=null;
	private ProgressDialogWrapper progressDialog=null;
	private ProgressListener progressListener=null;
	
	private long controlId=0;
	private int type=0;
	private boolean showProgressDialog=false;
	private String message=null;
	
	private File downloadFile=null;//for reference to the file
	
	public FileDownloadTask(Context context, FileDownloadTaskListener listener, ProgressListener progressListener, long controlId, int type, boolean showProgressDialog, String message) {
		this.listener=listener;
		this.progressListener=progressListener;
		this.controlId=controlId;
		this.type=type;
		this.showProgressDialog=showProgressDialog;
		this.message=message;
		
		// The dialog is always created, even when it is never shown, because its context is what
		// later calls use as their Context.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			this.progressDialog=new ProgressDialogWrapper(context, (!FormatUtility.isValidTrim(this.message)?"Downloading file...":this.message), true);
		} else {
			this.progressDialog=new ProgressDialogWrapper(context, (!FormatUtility.isValidTrim(this.message)?"Downloading file...":this.message), true, 0);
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
	protected Boolean doInBackground(String... params) {
		// Expects the URL first and the destination path second.
		String url=params[0];
		String destinationPath=params[1];
		
		this.downloadFile=new File(destinationPath);
		// Shows the bare file name before any byte arrives.
		publishProgress(this.downloadFile.getName());
		
		if (this.progressListener!=null) {
			// A caller-supplied progress listener replaces this task's onProgress, so the dialog
			// then shows only the file name.
			return HttpUtility.downloadFile(progressDialog.getContext(), url, this.downloadFile, this.progressListener);
		}
		
		return HttpUtility.downloadFile(progressDialog.getContext(), url, this.downloadFile, this);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		
		if (this.showProgressDialog) {
			// Message and value are joined with no separator, for example Downloading file...
			// followed directly by photo.jpg.
			progressDialog.setMessage((FormatUtility.isValidTrim(this.message)?this.message:"Downloading file...")+values[0]);
		}
	}
	
	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled();
		
		if ((this.showProgressDialog) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// A cancelled download may have left part of the file, which is removed before the
		// listener gets a null file and false.
		if ((this.downloadFile!=null) && this.downloadFile.exists()) {
			this.downloadFile.delete();
		}
		
		if (this.listener!=null) {
			this.listener.onFileDownloadCompleted(progressDialog.getContext(), this.controlId, this.type, null, false);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		DebugLog.w(progressDialog.getContext(), "onPostExecute controlId:"+this.controlId+"|type:"+this.type+"|downloadFile:"+this.downloadFile+"|result:"+result+"***");
		
		if ((this.showProgressDialog) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (this.listener!=null) {
			// On failure the file is deleted but still passed to the listener, so it names the
			// target path that no longer exists.
			if ((!result.booleanValue()) && (this.downloadFile!=null) && this.downloadFile.exists()) {
				this.downloadFile.delete();
			}
			this.listener.onFileDownloadCompleted(progressDialog.getContext(), this.controlId, this.type, this.downloadFile, result.booleanValue());
		}
	}
	
	public void onProgress(float value, float total) {
		DebugLog.i(progressDialog.getContext(), "onProgress dividend:"+value+"|divisor:"+total+"***");
		
		// A zero total shows just the name and avoids dividing by zero; otherwise 512 of 2048
		// gives 25, formatted with 2 as the precision argument.
		if (total==0) {
			publishProgress(this.downloadFile.getName());
		} else {
			publishProgress((this.downloadFile!=null && this.downloadFile.exists()?this.downloadFile.getName():"---")+": "+FormatUtility.getFormattedNumber(((value*100)/total), 2)+"%");
		}
	}
	
	public void onComplete(Context context, boolean success) {
		DebugLog.w(context, "onComplete success:"+success+"***");
	}
}
