/*
 * Shared constants: preference keys, activity request codes, a notification id, and intent extra
 * keys. The extra keys are prefixed with the app package name so they stay apart from extras under
 * other names.
 */
package com.mellavo.eesy.util;

public class Constants {
    /* ========== General ========== */
    public static final String KEY_SHARED_PREF = "KEY_SHARED_PREF";
    /**
     * The stored key is this string value, whose word order differs from the constant's name.
     */
    public static final String KEY_PREF_CONTACT = "KEY_CONTACT_PREF";
    public static final String DOUBLE_PIPE = "||";
    public static final int DOWNSIZE_VALUE = 64;

    /* ========== Activity Result Code ========== */
    public static final int REQUEST_BROCHURE = 100;
    /**
     * The request codes have distinct values (100, 200, 300), so a returned result can be matched
     * to the request that started it.
     */
    public static final int REQUEST_PRESENTATION = 200;
    public static final int REQUEST_CONTACT = 300;

    /* ========== Notification ========== */
    public static final int NOTIFICATION_ID_CONSTANT = 99;

    /* ========== Extra Key ========== */
    public static final String EXTRA_EMAIL = "com.mellavo.eesy.EXTRA_EMAIL";
    public static final String EXTRA_FROM_NOTIF = "com.mellavo.eesy.EXTRA_FROM_NOTIF";
    public static final String EXTRA_FROM_LOGIN = "com.mellavo.eesy.EXTRA_FROM_LOGIN";
    public static final String EXTRA_EXPERT_ID = "com.mellavo.eesy.EXTRA_EXPERT_ID";
    public static final String EXTRA_VENUE_ID = "com.mellavo.eesy.EXTRA_VENUE_ID";
    public static final String EXTRA_POLL_KEY = "com.mellavo.eesy.EXTRA_POLL_KEY";
    /**
     * WebActivity reads this extra to set its action bar title.
     */
    public static final String EXTRA_TITLE = "com.mellavo.eesy.EXTRA_TITLE";
    public static final String EXTRA_KEY_ID = "com.mellavo.eesy.EXTRA_KEY_ID";
    public static final String EXTRA_SECONDARY_KEY_ID = "com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID";
    public static final String EXTRA_TERTIARY_KEY_ID = "com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID";
    public static final String EXTRA_DB_NODE = "com.mellavo.eesy.EXTRA_DB_NODE";

    public static final String FIREBASE_PROJECT_ROOT = "GANAPP";

    /* ========== Shared Pref Key ========== */
    public static final String PREF_LOGOUT = "pref_key_logout";
    public static final String PREF_EXIT_EVENT = "pref_key_exit_event";

    public static final int MATERIAL_PARAMETER_CNT = 5;
}
