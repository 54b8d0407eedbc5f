/*
 * Copies named asset files into the app's private files directory on a background thread, showing
 * percent progress in a cancellable dialog. doInBackground first sums the sizes of all assets,
 * then copies each one in 1 KB chunks, publishing the running percentage and notifying the
 * listener per file. onPostExecute dismisses the dialog and reports overall success, while a
 * cancel from the dialog only dismisses it.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.PrintException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetsTask extends AsyncTask<String, String, Boolean> {
	private CopyAssetsTaskListener listener=null;
	private ProgressDialogWrapper progressDialog=null;
	private String message=null;
	
	public CopyAssetsTask(Context context, CopyAssetsTaskListener listener, String message) {
		this.listener=listener;
		this.message=message;
		
		// The dialog is built in the constructor, and its context is reused later as the source of
		// assets and of the files directory.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			this.progressDialog=new ProgressDialogWrapper(context, this.message);
		} else {
			this.progressDialog=new ProgressDialogWrapper(context, this.message, false, 0);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
    	InputStream in = null;
    	OutputStream out = null;
    	File file = null;
    	int totalSize = 0;
    	
    	for (String fileName : params) {
    		try {
        		in = progressDialog.getContext().getAssets().open(fileName);
        		// available() serves as the size estimate; an asset that fails to open here adds
        		// nothing and is still attempted in the copy pass.
        		totalSize += in.available();
        		in.close();
        	} catch (IOException e) {
        		PrintException.print(progressDialog.getContext(), e);
        	}
    	}
    
    	int copiedSize = 0;
    	
    	for (String fileName : params) {
    		try {
    			in = progressDialog.getContext().getAssets().open(fileName);
        	
        		// Only the last path segment names the copy, so assets with the same file name in
        		// different folders overwrite each other.
        		String destFileName=fileName.split("/")[fileName.split("/").length-1];
        	
        		file = new File(progressDialog.getContext().getFilesDir(), destFileName);
        		out = new FileOutputStream(file);
        	
        		byte[] buffer = new byte[1024];
        		int read;
        	
        		while((read = in.read(buffer)) != -1) {
        			out.write(buffer, 0, read);
            	
        			copiedSize += read;
        			// Multiplying as long keeps copiedSize times 100 from overflowing int; for
        			// example 512 of 2048 bytes gives 25, and a zero total shows 0%.
        			int value = (int) (totalSize > 0 ? copiedSize * 100L / totalSize : 0);
            
        			publishProgress(value + "%");
        		}
        	} catch (FileNotFoundException e) {
        		PrintException.print(progressDialog.getContext(), e);
            	// Any failure ends the whole task with false; files already copied stay in place.
            	return false;
            } catch (IOException e) {
            	PrintException.print(progressDialog.getContext(), e);
            	return false;
            } catch (NullPointerException e) {
            	PrintException.print(progressDialog.getContext(), e);
            	return false;
            } finally {
            	try {
            		if (in != null) {
            			in.close();
            		}
            		if (out != null) {
            			out.close();
            		}
            	} catch (IOException e) {
            		PrintException.print(progressDialog.getContext(), e);
            	}
            }
            // Reached only after a file copied without error, since every catch returns first.
            if (listener!=null) {
            	listener.onCopiedAssetFinalization(progressDialog.getContext(), file);
            }
    	}
    	return true;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		progressDialog.setMessage(message+" "+values[0]);
	}
	
	@Override
	protected void onCancelled(Boolean result) {
		// On cancel the listener gets no completion call.
		super.onCancelled();
		
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (this.listener!=null) {
			this.listener.onCopyAssetsTaskDone(progressDialog.getContext(), result.booleanValue());
		}
	}
	
	public interface CopyAssetsTaskListener {
		public abstract void onCopiedAssetFinalization(Context context, File file);
		public abstract void onCopyAssetsTaskDone(Context context, boolean success);
	}
}
