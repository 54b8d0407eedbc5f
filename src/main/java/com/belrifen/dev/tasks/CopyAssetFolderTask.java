/*
 * Copies an asset folder into a destination folder on a background thread while a progress dialog
 * names each copied file. doInBackground takes the asset path and the destination path and hands
 * the task itself to Utilities.copyAssetFolder as the listener. onAssetCopied turns each reported
 * path into a progress update. onPostExecute passes the destination path, or null on failure, to
 * the caller's listener and dismisses the dialog.
 */
package com.belrifen.dev.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.CopyAssetFolderTaskListener;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

import java.io.File;

public class CopyAssetFolderTask extends AsyncTask<String, String, String> implements CopyAssetFolderTaskListener {
	private ProgressDialog progressDialog=null;
	private CopyAssetFolderTaskListener listener=null;
	private Context context=null;
	private String message=null;
	private boolean overwrite=false;
	
	public CopyAssetFolderTask(Context context, CopyAssetFolderTaskListener listener, boolean overwrite, String message) {
		this.context=context;
		this.listener=listener;
		this.overwrite=overwrite;
		this.message=message;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			progressDialog=new ProgressDialogWrapper(context, this.message);
		} else {
			progressDialog=new ProgressDialogWrapper(context, this.message, false, 0);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Expects exactly two parameters, asset folder then destination folder; a null or empty
		// value for either returns null without copying.
		String assetFolder=params[0];
		String destinationFolder=params[1];
		
		DebugLog.w(context, "doInBackground assetFolder:"+assetFolder+"|destinationFolder:"+destinationFolder+"***");
		
		if ((assetFolder==null) || assetFolder.contentEquals("")) {
			return null;
		}
		if ((destinationFolder==null) || destinationFolder.contentEquals("")) {
			return null;
		}
		
		if (!Utilities.copyAssetFolder(context, new File(assetFolder), new File(destinationFolder), this, this.overwrite)) {
			return null;
		}
		return destinationFolder;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		progressDialog.setMessage(message+" "+values[0]);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		DebugLog.w(context, "onPostExecute result:"+result+"***");
		
		if (this.listener!=null) {
			// The listener is told before the dialog is dismissed, and a null result means the
			// copy did not succeed.
			this.listener.onAssetCopied(result);
		}
		
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	public void onAssetCopied(String resultingPath) {
		DebugLog.i(context, "onAssetCopied resultingPath:"+resultingPath+"***");
		
		String[] pathParts=resultingPath.split("/");
		// Only the last path segment is shown, so a report of a/b/c.png makes the dialog read the
		// message, a space and c.png.
		publishProgress(pathParts[pathParts.length-1]);
	}
}
