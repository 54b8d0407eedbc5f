package com.mellavo.eesylib.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the app's events to Firebase Analytics
 *
 * <p>
 *     {@link #init(Context)} (called by BaseActivity) must run before the first event;
 *     events sent before it are dropped with a warning.
 * </p>
 */
public class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";

    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        }
    }

    public static void sendEvent(String event) {
        logEvent(event, null);
    }

    public static void sendEvent(String event, String paramKey, String paramValue) {
        Bundle params = new Bundle();
        params.putString(paramKey, paramValue);
        logEvent(event, params);
    }

    private static void logEvent(String event, Bundle params) {
        if (firebaseAnalytics == null) {
            DebugLog.w(TAG, "Analytics not initialised, event dropped:" + event + "***");
            return;
        }
        firebaseAnalytics.logEvent(event, params);
    }
}
