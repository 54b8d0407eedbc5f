package com.mellavo.eesy.notification.gcm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class AppFgNotifListener extends WakefulBroadcastReceiver {

    public interface NotificationCallback {
        void onMessageReceived();
    }

    private NotificationCallback notificationCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        // app is in the foreground

        new NotifCommand().execute(context, intent);

        notificationCallback.onMessageReceived();

        // prevent default handler in FCM SDK from giving notification, as this is customized to manage notifications
        abortBroadcast();

    }

    public void setCallback( NotificationCallback callback) {
        notificationCallback = callback;
    }
}
