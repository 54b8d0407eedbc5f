/*
 * Stores a logged-in flag and the time it was last set in the app's private preferences file.
 * setSession writes both values together, and the two getters read them back.
 */
package com.belrifen.dev.wrappers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesWrapper
{
    private static final String PREFERENCE_FILE_NAME = "preferenceFilename";
    private static final String SESSION_IS_LOGGED_IN = "sessionIsLoggedIn";
    private static final String SESSION_UPDATE_TIMESTAMP = "sessionUpdateTimestamp";

    private static SharedPreferences getSharedPreferencesMethod(Context context)
    {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean setSession(Context context, boolean isLoggedIn)
    {
        DebugLog.w(context, "setSession isLoggedIn:" + isLoggedIn + "***");
        SharedPreferences.Editor preferencesEditor = getSharedPreferencesMethod(context).edit();
        // Both keys go into one commit, and its boolean result tells whether the write reached
        // storage.
        return preferencesEditor.putBoolean(SESSION_IS_LOGGED_IN, isLoggedIn).putLong(SESSION_UPDATE_TIMESTAMP, System.currentTimeMillis()).commit(); //commit writes synchronously, unlike apply
    }

    public static boolean getSessionIsLoggedIn(Context context)
    {
        // Defaults apply when no session was ever saved: false here and 0 for the timestamp.
        return getSharedPreferencesMethod(context).getBoolean(SESSION_IS_LOGGED_IN, false);
    }

    public static long getSessionTimestamp(Context context)
    {
        return getSharedPreferencesMethod(context).getLong(SESSION_UPDATE_TIMESTAMP, 0);
    }
}
