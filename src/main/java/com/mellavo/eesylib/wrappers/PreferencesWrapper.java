package com.mellavo.eesylib.wrappers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mellavo.eesylib.util.AuthUtils;

/**
 * SharedPreferences Wrapper Class
 *
 * <p>
 *     Contains reusable values of SharedPreferences
 * </p>
 *
 */

public class PreferencesWrapper {

    // Saved signed status of user
    private static final String KEY_SIGNIN_STAT = "com.mellavo.eesylib.KEY_SIGNIN_STAT";

    // Saved method of login by user
    private static final String KEY_SIGNIN_TYPE = "com.mellavo.eesylib.KEY_SIGNIN_TYPE";

    /**
     * Retrieves default SharedPreferences of App
     *
     * @param context
     *
     * @return SharedPreferences
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        SharedPreferences preferences = null;

        if (context != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return preferences;
    }

    /**
     * Saves that user is logged in to the app
     *
     * @param context
     */
    public static void saveLoginStatus(Context context) {
        if (context == null) return;

        SharedPreferences sharePref = getDefaultSharedPreferences(context);
        sharePref.edit().putBoolean(KEY_SIGNIN_STAT, true).apply();
    }

    /**
     * Checks if user is logged in by checking saved signed status
     *
     * @param context
     */
    public static boolean isLoggedIn(Context context) {
        if (context == null) return false;

        SharedPreferences sharePref = getDefaultSharedPreferences(context);
        return sharePref.getBoolean(KEY_SIGNIN_STAT, false);
    }

    /**
     * Saves user's login method.
     *
     * @param context
     *
     * @param loginMethod
     */
    public static void saveLoginMethod(Context context, int loginMethod) {
        if (context == null) return;

        SharedPreferences sharePref = getDefaultSharedPreferences(context);
        sharePref.edit()
                .putInt(KEY_SIGNIN_TYPE, loginMethod).apply();
    }

    /**
     * Gets user's login method
     *
     * @param context
     *
     * @return defaults to 2, or -1 without a context
     */
    public static int getLoginMethod(Context context) {
        if (context == null) return -1;

        SharedPreferences sharePref = getDefaultSharedPreferences(context);

        return sharePref.getInt(KEY_SIGNIN_TYPE, AuthUtils.LOGIN_METHOD_EMAIL);
    }
}
