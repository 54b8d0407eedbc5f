/*
 * Posts a JSON string to a URL through OkHttpUtility in the background and reports on the main
 * thread whether the response was successful. Execute expects the URL first, then the JSON text.
 * An invalid JSON string, a blank URL, an unsuccessful response or any exception all give false,
 * which leads to onFailure.
 */
package com.belrifen.dev.tasks;

import android.os.AsyncTask;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.OkHttpUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PrintException;

public class PostDataTask extends AsyncTask<String, Void, Boolean> {
    private DataTaskCallback callback;

    public interface DataTaskCallback {
        void onFailure();

        void onSuccess();
    }

    public PostDataTask(DataTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url = params[0];
        String jsonObject = params[1];
        if (JSONObjectWrapper.isValid(jsonObject) && FormatUtility.isValidTrim(url)) {
            try {
                return new OkHttpUtility().postData(url, new JSONObjectWrapper(jsonObject)).isSuccessful();
            } catch (Exception e) {
                PrintException.print(PostDataTask.class.getSimpleName(), e);
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }
}
