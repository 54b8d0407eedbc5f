/*
 * Resolves a shortened URL off the main thread while a progress dialog is shown. onPreExecute
 * opens the dialog, and doInBackground passes the first parameter to HttpHelper.expandUrl.
 * onPostExecute then closes the dialog and reports back through UrlExpandCallback with the
 * requestCode given to the constructor.
 */
package com.mellavo.eesylib.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;

public class UrlExpandTask extends AsyncTask<String, Void, String>{

    public interface UrlExpandCallback {
        public String onUrlExpanded(String finalUrl, int requestCode);
    }

    private Context context;
    private UrlExpandCallback mCallback;
    private ProgressDialog mProgressDialog;
    private int requestCode;
    /**
     * Set on the background thread when an IOException occurs; AsyncTask makes the value visible
     * to onPostExecute.
     */
    private boolean mFailed;

    public UrlExpandTask(Context context, UrlExpandCallback callback, int requestCode) {
        this.context = context;
        this.mCallback = callback;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // An indeterminate dialog, so the context must be able to host a dialog.
        mProgressDialog = ProgressDialog.show(context,
                null, "Checking...", true);
    }

    @Override
    protected String doInBackground(String... params) {
        String condensedUrl = params[0];
        String result = null;

        // Null or empty input skips the request and leaves mFailed false.
        if(!TextUtils.isEmpty(condensedUrl)){
            try {
                result = HttpHelper.expandUrl(condensedUrl);
            } catch (IOException e) {
                e.printStackTrace();
                mFailed = true;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mProgressDialog.dismiss();

        // There are three outcomes: the expanded URL, null after an IOException, or no callback at
        // all when the input was empty or nothing came back. The callback's return value is
        // ignored.
        if(!TextUtils.isEmpty(result)){
            mCallback.onUrlExpanded(result, requestCode);
        } else if (mFailed) {
            mCallback.onUrlExpanded(null, requestCode);
        }
    }
}
