/*
 * Wraps the extras bundle of a push intent, reads the body, title and collapse key from fixed
 * keys, and gives each instance its own notification id from a shared counter.
 */
package com.mellavo.eesy.notification.gcm;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationModel {
    private static final String TAG = "NotificationModel";

    private int mId = -1;
    private Bundle mExtrasBundle;

    /**
     * Reserved id for the group summary notification; message ids come from sNextId instead.
     */
    static final int TYPE_STACK = -1000;

    /**
     * Seeded with the current epoch second, and getAndIncrement gives each construction its own id
     * even when several threads construct at once.
     */
    private static final AtomicInteger sNextId = new AtomicInteger((int) (System.currentTimeMillis() / 1000L));

    NotificationModel(Bundle aExtras) {
        // convert information from GCM/FCM
        mExtrasBundle = aExtras;

        mId = sNextId.getAndIncrement();
    }

    public Bundle getBundle() {
        if (mExtrasBundle == null) {
            mExtrasBundle = new Bundle();
        }

        return mExtrasBundle;
    }

    /**
     * Unlike getBundle, these getters never replace a null bundle, so they need the intent to have
     * carried extras.
     */
    String getBody() {
        return mExtrasBundle.getString("gcm.notification.body");
    }

    public String getTitle() {
        return mExtrasBundle.getString("google.c.a.c_l");
    }

    public int getId() {
        return mId;
    }

    String getGroup() {
        return mExtrasBundle.getString("collapse_key");
    }

}
