/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (old Firebase Instance ID; the
 * rest of com.google.firebase.iid is the served library): a Service that calls onTokenRefresh,
 * off the main thread, for each com.google.firebase.INSTANCE_ID_EVENT intent it is started with.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Called when the instance ID token is (re)made; the token is FirebaseInstanceId's getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        onTokenRefresh();
                    } finally {
                        stopSelf(startId);
                    }
                }
            });
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
