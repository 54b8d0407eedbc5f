/*
 * Fragment base that starts a data refresh through SyncService and hears the result through a
 * registered SyncReceiver.
 */
package com.mellavo.eesy.ui;

import android.widget.Toast;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.SyncReceiver;
import com.mellavo.eesy.data.SyncService;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesylib.util.DeviceUtils;

/**
 * Base fragment handling auto refresh requests
 */

public abstract class RefreshFragment extends FirebaseFragment implements SyncReceiver.SyncCallback {

    private SyncReceiver syncReceiver;

    @Override
    public void onSyncCompleted(boolean isSuccessful) {
        onRefreshDataFinished(isSuccessful);
        // Unregistered after each completion, so every doRefreshData call registers a fresh
        // receiver.
        if (syncReceiver != null) {
            AppUtils.unregisterSyncListener(context, syncReceiver);
            syncReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        if (syncReceiver != null) {
            AppUtils.unregisterSyncListener(context, syncReceiver);
            syncReceiver = null;
        }
        super.onDestroy();
    }

    public void doRefreshData(String syncType, final OnRefreshCallback callback) {
        // Uses the context stored in onAttach, so call this only while the fragment is attached.
        if (DeviceUtils.isOnline(context)) {
            if (syncReceiver != null) {
                AppUtils.unregisterSyncListener(context, syncReceiver);
            }
            syncReceiver = AppUtils.registerSyncListener(context, this);
            SyncService.syncNotifications(context, syncType);
        } else {
            Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            // The callback is used only when offline; online results arrive through
            // onRefreshDataFinished instead.
            callback.onRefreshCancelled();
        }
    }

    protected abstract void onRefreshData();

    protected abstract void onRefreshDataFinished(boolean isSuccessful);

    public interface OnRefreshCallback {
        void onRefreshCancelled();
    }

}
