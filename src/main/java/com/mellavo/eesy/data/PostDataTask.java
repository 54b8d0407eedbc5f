/*
 * Posts a string body to a URL on a background thread and reports the outcome to a
 * DataTaskCallback on the main thread.
 */
package com.mellavo.eesy.data;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellavo.eesylib.util.HttpHelper;
import com.mellavo.eesylib.util.PrintException;

/**
 * Background task for sending data to a remote server
 */

public class PostDataTask extends AsyncTask<String, Void, Boolean> {

    private DataTaskCallback callback;

    public PostDataTask(DataTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Expects the url and then the body as the first two parameters; an empty value for either
        // returns false without sending a request.
        String url = params[0];
        String data = params[1];
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(url)) return false;
        try {
            return HttpHelper.postData(url,data).isSuccessful();
        } catch (Exception e) {
            PrintException.print(PostDataTask.class.getSimpleName(),e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        // Any exception during the request also yields false, so onFailure covers both rejected
        // posts and errors; the callback must be non-null.
        if (isSuccess) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

}
