/*
 * Runs one HTTP GET off the main thread through HttpHelper.getData, taking the URL as the first
 * execute argument, and hands the body text to the callback on the main thread. An IOException is
 * reported as a null response instead of being thrown.
 */
package com.mellavo.eesylib.util;

import android.os.AsyncTask;

import java.io.IOException;

public class GetTask extends AsyncTask<String, Void, String> {

	private GetTaskCallback listener;
	
	public GetTask(GetTaskCallback listener){
		this.listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String uRL = params[0];
		String response;
        try {
            response = HttpHelper.getData(uRL);
        } catch (IOException e) {
            return null;
        }
        return response;
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		// Runs on the main thread; a null response means the request failed with an IOException.
		listener.onTaskCompleted(response);
	}

	public interface GetTaskCallback{
		void onTaskCompleted(String response);
	}
}
