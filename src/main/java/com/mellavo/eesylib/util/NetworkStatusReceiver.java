/*
 * On each broadcast it receives, checks connectivity through DeviceUtils.isOnline and calls the
 * listener's connected or disconnected method. setListener must be called before the first
 * broadcast arrives, because onReceive calls mListener without checking it.
 */
package com.mellavo.eesylib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusReceiver extends BroadcastReceiver {

    private NetworkChangeListener mListener;


    @Override
    public void onReceive(Context context, Intent intent) {
        int status = DeviceUtils.isOnline(context) ? 1:0;
        if (status == 1)
            mListener.onNetworkConnected();
        else
            mListener.onNetworkDisconnected();
    }

    public interface NetworkChangeListener {
        void onNetworkConnected();
        void onNetworkDisconnected();
    }

    public void setListener(final NetworkChangeListener pListener) {
        this.mListener = pListener;
    }


}
