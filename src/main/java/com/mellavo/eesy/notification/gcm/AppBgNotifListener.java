package com.mellavo.eesy.notification.gcm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class AppBgNotifListener extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // app is in the background

        new NotifCommand().execute(context, intent);

        // prevent default handler in FCM SDK from giving notification, as this is customized to manage notifications
        abortBroadcast();

    }
}
