/*
 * Runs notification syncs off the main thread as a started service. syncNotifications starts it
 * with a sheet URL, and each start launches a NotifictionsSyncTask on the shared thread pool. The
 * task's result is broadcast under FILTER_ACTION for SyncReceiver to pick up, and the service then
 * stops unless a later start is still running.
 */
package com.mellavo.eesy.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.mellavo.eesy.util.SheetsUtil;

/**
 * Class for getting data from google sheets and update data in the background
 */
public class SyncService extends Service {

    public static final String FILTER_ACTION    = "com.mellavo.eesy.data.SyncService.FILTER_ACTION";
    public static final String EXTRA_MESSAGE    = "com.mellavo.eesy.data.SyncService.EXTRA_MESSAGE";
    public static final String URL              = "com.mellavo.eesy.data.SyncService.URL";

    public static void syncNotifications(Context context, String sheetUrl) {
        Intent syncIntent = new Intent(context, SyncService.class);
        syncIntent.putExtra(URL,sheetUrl);
        context.startService(syncIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts without a URL extra, including a null intent, launch nothing.
        if (intent!=null && intent.hasExtra(URL)) {
            String url = intent.getStringExtra(URL);
            //sync notifications from sheets in the background
            new NotifictionsSyncTask(startId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
        }
        // Asks the system to restart the service with the last intent if it is killed.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class NotifictionsSyncTask extends AsyncTask<String, Void, Boolean> {

        private final int startId;

        private NotifictionsSyncTask(int startId) {
            this.startId = startId;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];
            // Created here so its Realm instance is opened on the worker thread that uses it.
            NotificationHandler handler = new NotificationHandler();
            // The given sheet URL is rewritten by SheetsUtil with argument 1 before fetching.
            url = SheetsUtil.getSpreadSheetListURL(url,1);
            Log.d("JC", "url"+url);
            return handler.syncData(url);
        }

        @Override
        protected void onPostExecute(Boolean isDataUpdated) {
            super.onPostExecute(isDataUpdated);
            Intent intent = new Intent(FILTER_ACTION);
            intent.putExtra(EXTRA_MESSAGE,isDataUpdated);
            SyncService.this.sendBroadcast(intent);
            stopSelf(startId);
        }
    }
}
