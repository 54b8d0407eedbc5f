/*
 * Relays the sync result broadcast by SyncService to a SyncCallback.
 */
package com.mellavo.eesy.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncReceiver extends BroadcastReceiver {

    public interface SyncCallback {
        void onSyncCompleted(boolean isDataUpdated);
    }

    private SyncCallback callback;

    public SyncReceiver(SyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts lacking the extra, or a null callback, are ignored; true means the sync
        // completed without error, not that rows changed.
        if (intent.hasExtra(SyncService.EXTRA_MESSAGE) && callback!=null) {
            Boolean isDataUpdated = intent.getBooleanExtra(SyncService.EXTRA_MESSAGE,false);
            callback.onSyncCompleted(isDataUpdated);
        }
    }
}
