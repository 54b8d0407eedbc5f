/*
 * Runs a form POST through HttpHelper.postData off the main thread and reports to the callback on
 * the main thread with a tag chosen by the outcome. execute needs four arguments in this order:
 * URL, encoded body, success tag and failure tag. The result array holds the tag at index 0 and
 * the body at index 1; an IOException gives the failure tag and a null body.
 */
package com.mellavo.eesylib.util;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.Response;

public class PostTask extends AsyncTask<String, Void, String[]> {

    private PostTaskCallback listener;

    public PostTask(PostTaskCallback listener){
        this.listener = listener;
    }

    @Override
    protected String[] doInBackground(String[] params) {
        String uRL = params[0];
        String data = params[1];
        String returnTag = params[2];
        String returnTagFailed = params[3];
        Response serverResponse;

        String[] respo = new String[2];
        try {
            serverResponse = HttpHelper.postData(uRL, data);
            // An HTTP error status still counts as success; only an IOException while connecting
            // or reading the body selects the failure tag.
            respo[1] = serverResponse.body().string();
        } catch (IOException e) {
            respo[0] = returnTagFailed;
            respo[1] = null;
            return respo;
        }
        respo[0] = returnTag;
        return respo;
    }

    @Override
    protected void onPostExecute(String[] response) {
        super.onPostExecute(response);
        listener.onTaskCompleted(response[0], response[1]);
    }

    public interface PostTaskCallback{
        void onTaskCompleted(String returnTag, String response);
    }
}
