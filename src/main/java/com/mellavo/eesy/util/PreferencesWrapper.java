/*
 * Persists app and event state in Android SharedPreferences through static helpers, spread over
 * three stores: a base file named by PREFERENCE_FILE_NAME, a per-event file whose name adds "-"
 * and the current event code, and the app's default preferences, plus one small separate file for
 * the contact prompt. The stub, event code and locale language live in the base file. Content
 * caches, update timestamps, camera filter URLs, colours, counters and flags live in the per-event
 * file, which each of those methods finds by calling getEventCode first. So setEventCode must run
 * before event data is written or read, and changing the code moves every event-scoped method to
 * another file while the old one stays on disk. Remote config switches, billing and status values,
 * menu ids and the push setting sit in the default preferences, and most writes use commit and
 * return its result.
 */
package com.mellavo.eesy.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.eesy.data.model.Colors;
import com.mellavo.eesy.data.model.Stub;
import com.mellavo.eesylib.util.DebugLog;

public class PreferencesWrapper {

    /**
     * Base file name. getSharedPreferencesMethod appends "-" and the event code to it for
     * event-scoped data, so for event code "ABC" the file is "preferenceFilename-ABC".
     */
    private static final String PREFERENCE_FILE_NAME = "preferenceFilename";

    /**
     * The stub, event code and locale keys are read and written in the base file only, so they
     * survive a change of event code. The remaining keys are stored in the per-event file.
     */
    private static final String USER_STUB_LABEL = "userStubLabel";
    private static final String USER_STUB_VALUE = "userStubValue";
    private static final String EVENT_CODE = "eventCode";
    private static final String LOCALE_LANGUAGE = "localeLanguage";
    /**
     * Holds seconds written by setTimestamp, not milliseconds.
     */
    private static final String LAST_TIMESTAMP = "lastTimestamp";
    private static final String FIRST_CONTACT_DETAILS = "firstContactDetails";
    private static final String FIRST_TIP = "firstTip";
    /**
     * Keys for compareLastUpdate. Each keeps the newest timestamp seen for one kind of content in
     * the current event's file.
     */
    private static final String LAST_UPDATE_AGENDA = "lastUpdateAgenda";
    private static final String LAST_UPDATE_PROPERTIES = "lastUpdateProperties";
    private static final String LAST_UPDATE_FEATURES = "lastUpdateFeatures";
    private static final String LAST_UPDATE_TABS = "lastUpdateTabs";

    /**
     * Keys for cached content strings in the per-event file. The agenda key is extended with the
     * start and end times, so each time window gets its own entry.
     */
    private static final String CONTENT_AGENDA = "contentAgenda";
    private static final String CONTENT_PROPERTIES = "contentProperties";
    private static final String CONTENT_INFO_FEATURES = "contentInfoFeatures";
    private static final String CONTENT_PROF_FEATURES = "contentProfFeatures";
    private static final String CONTENT_TABS = "contentTabs";


    /**
     * Five filter slots, numbered 0 to 4, each with a thumbnail URL and a port URL.
     * clearCameraFilters writes all ten keys as one batch.
     */
    private static final String CAMERA_FILTER_F0_THUMB_URL = "f0ThumbUrlKey";
    private static final String CAMERA_FILTER_F0_PORT_URL = "f0PortUrlKey";

    private static final String CAMERA_FILTER_F1_THUMB_URL = "f1ThumbUrlKey";
    private static final String CAMERA_FILTER_F1_PORT_URL = "f1PortUrlKey";

    private static final String CAMERA_FILTER_F2_THUMB_URL = "f2ThumbUrlKey";
    private static final String CAMERA_FILTER_F2_PORT_URL = "f2PortUrlKey";

    private static final String CAMERA_FILTER_F3_THUMB_URL = "f3ThumbUrlKey";
    private static final String CAMERA_FILTER_F3_PORT_URL = "f3PortUrlKey";

    private static final String CAMERA_FILTER_F4_THUMB_URL = "f4ThumbUrlKey";
    private static final String CAMERA_FILTER_F4_PORT_URL = "f4PortUrlKey";

    /**
     * Stored per event. getFramesCount falls back to 1 when it is absent.
     */
    private static final String CAMERA_FRAMES_COUNT = "cameraFramesCount";

    /**
     * Colour values are stored with every '#' removed, as hex digits only. getIntColor puts one
     * '#' back before parsing.
     */
    private static final String COLOR_PRIMARY = "colorPrimary";
    private static final String COLOR_SECONDARY = "colorSecondary";
    private static final String COLOR_ONGOING = "colorOnGoing";
    private static final String COLOR_HEADER_TITLE = "colorHeaderTitle";
    private static final String COLOR_HEADER_LABEL = "colorHeaderLabel";

    /**
     * Public key in the default preferences, read by isPushNotifEnabled. The setting counts as
     * enabled when it was never written.
     */
    public static final String SETTINGS_PUSH_NOTIF = "pref_key_pushnotif";

    /**
     * Shortcut for the base file. The stub, event code and locale methods use it because they must
     * not depend on the current event.
     */
    private static SharedPreferences getSharedPreferencesMethod(Context context) {
        return getSharedPreferencesMethod(context, null);
    }

    /**
     * Builds the file name from the base name. When extension passes FormatUtility.isValidTrim, a
     * "-" and the extension are added; otherwise the base file itself is opened. Returns null for
     * a null context, which is why each public caller checks the context before chaining edit() or
     * a getter on the result.
     */
    private static SharedPreferences getSharedPreferencesMethod(Context context, String extension) {
        if(context != null) {
            DebugLog.w(context, "getSharedPreferencesMethod extension:" + (extension != null ? extension : "NULL") + "***");

            return context.getSharedPreferences(PREFERENCE_FILE_NAME + (FormatUtility.isValidTrim(extension) ? ("-" + extension) : ""), Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Returns the app-wide default preferences, shared with any other code in the app that uses
     * PreferenceManager. Returns null for a null context.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        if(context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        return null;
    }

    //************************************************************************************************************************************************//
    //************************************************************************************************************************************************//
    //**************************************************************** EVENT DATA ******************************************************************//
    //************************************************************************************************************************************************//
    //************************************************************************************************************************************************//
    public static boolean setPreferencesString(Context context, String key, String value) {
        if(context == null) return false;

        DebugLog.w(context, "setPreferencesString key:" + (key != null ? key : "NULL") + "|value:" + (value != null ? value : "NULL") + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putString(key, value).commit();
    }

    /**
     * Reads from the per-event file. Returns "" both for a null context and for a missing key, so
     * callers can't tell the two apart.
     */
    public static String getPreferencesString(Context context, String key) {
        if(context == null) return "";

        String res = getSharedPreferencesMethod(context, getEventCode(context)).getString(key, "");
        DebugLog.w(context, "getPreferencesString key:" + key + "|value:" + res + "***");
        return res;
    }

    /**
     * Wipes every key in the default preferences: remote config copies, billing, status, labels,
     * menu ids and the push setting. It uses apply, so the disk write happens in the background.
     * Then it clears the event data held in the base and per-event files.
     */
    public static void clearAllOnLogout(Context context) {
        getDefaultSharedPreferences(context).edit().clear().apply();
        clearAllEventData(context);
    }

    /**
     * Clears the stored event data: event code, camera filters, colors,
     * stub and tabs content.
     */
    public static boolean clearAllEventData(Context context) {
        DebugLog.w(context, "clearAllEventData");
        // Uses the non-short-circuit & so every clear step runs even after one fails; the result
        // is true only if all five report success. setContentTabs reports false when the stored
        // tabs already equal the new value, and that also makes res false.
        boolean res = true;
        res = res & clearCameraFilters(context);
        res = res & clearColors(context);
        res = res & clearStub(context);
        res = res & setContentTabs(context, "");
        // The event code is cleared last because the steps above locate the per-event file through
        // getEventCode. Clearing it first would send them to a different file and leave this
        // event's data in place.
        res = res & clearEventCode(context);

        DebugLog.w(context, "clearAllEventData success:" + res + "***");
        return res;
    }

    //************************************************************************************************************************************************//
    //*********************************************************************** STUB *******************************************************************//
    //************************************************************************************************************************************************//
    public static boolean setStub(Context context, Stub stub) {
        if(context == null) return false;
        if(stub == null) return false;

        DebugLog.w(context, "setStub stub:" + (stub != null ? (stub.label + "--" + stub.value) : "NULL") + "***");
        return getSharedPreferencesMethod(context).edit().putString(USER_STUB_LABEL, stub.label).putInt(USER_STUB_VALUE, stub.value).commit();
    }

    /**
     * Reads both stub fields from the base file; the count defaults to 0 when it was never
     * written. A Stub is built only when the label passes FormatUtility.isValidTrim or the count
     * is above 0. Otherwise the method returns null, which callers must handle.
     */
    public static Stub getStub(Context context) {
        if(context == null) return null;

        Stub stub = null;
        String label = getSharedPreferencesMethod(context).getString(USER_STUB_LABEL, "");
        int val = getSharedPreferencesMethod(context).getInt(USER_STUB_VALUE, 0);
        if(FormatUtility.isValidTrim(label) || val > 0) {
            stub = new Stub(label, val);
        }

        DebugLog.w(context, "getStub stub:" + (stub != null ? (stub.label + "--" + stub.value) : "NULL") + "***");
        return stub;
    }

    /**
     * Loads the stored stub, calls decrement on it, and saves it back only when decrement returns
     * true. Because && short-circuits, a false result leaves storage unchanged and is returned as
     * false.
     */
    public static boolean decrementStub(Context context) {
        if(context == null) return false;

        String gotLabel = getSharedPreferencesMethod(context).getString(USER_STUB_LABEL, "");
        int gotVal = getSharedPreferencesMethod(context).getInt(USER_STUB_VALUE, 0);

        Stub stub = new Stub(gotLabel, gotVal);
        return stub.decrement() && setStub(context, stub);
    }

    /**
     * Overwrites both keys with a blank label and 0 instead of removing them. getStub then treats
     * the stub as absent unless that label passes isValidTrim.
     */
    public static boolean clearStub(Context context) {
        return setStub(context, new Stub("", 0));
    }

    //************************************************************************************************************************************************//
    //****************************************************************** EVENT CODE ******************************************************************//
    //************************************************************************************************************************************************//
    public static boolean setEventCode(Context context, String eventCode) {
        if(context == null) return false;
        if(!FormatUtility.isValidTrim(eventCode)) return false;

        DebugLog.w(context, "setEventCode eventCode:" + eventCode + "***");
        return getSharedPreferencesMethod(context).edit().putString(EVENT_CODE, eventCode).commit();
    }

    /**
     * Nearly every event-scoped method calls this to choose its file, so it also logs once per
     * such access. Returns "" for a null context or when no code was stored.
     */
    public static String getEventCode(Context context) {
        if(context == null) return "";

        String gotEventCode = getSharedPreferencesMethod(context).getString(EVENT_CODE, "");
        DebugLog.w(context, "getEventCode eventCode:" + gotEventCode + "***");
        return gotEventCode;
    }

    /**
     * Stores "" rather than removing the key. getEventCode returns the same value either way.
     */
    public static boolean clearEventCode(Context context) {
        if(context == null) return false;

        DebugLog.w(context, "clearEventCode");
        return getSharedPreferencesMethod(context).edit().putString(EVENT_CODE, "").commit();
    }

    //************************************************************************************************************************************************//
    //*************************************************************** LOCALE LANGUAGE ****************************************************************//
    //************************************************************************************************************************************************//
    public static boolean setLocaleLanguage(Context context, String language) {
        // Kept in the base file, so the chosen language persists across events. Values failing
        // FormatUtility.isValidTrim are rejected.
        if(context == null) return false;
        if(!FormatUtility.isValidTrim(language)) return false;

        DebugLog.w(context, "setLocaleLanguage language:" + language + "***");
        return getSharedPreferencesMethod(context).edit().putString(LOCALE_LANGUAGE, language).commit();
    }

    /**
     * Returns "" when no language has been saved or the context is null.
     */
    public static String getLocaleLanguage(Context context) {
        if(context == null) return "";

        String gotLanguage = getSharedPreferencesMethod(context).getString(LOCALE_LANGUAGE, "");
        DebugLog.w(context, "getLocaleLanguage language:" + gotLanguage + "***");
        return gotLanguage;
    }

    //************************************************************************************************************************************************//
    //************************************************************* CONTENTS LAST UPDATE *************************************************************//
    //************************************************************************************************************************************************//
    private static boolean setLastUpdate(Context context, String type, long timestamp) {
        if(context == null) return false;

        DebugLog.w(context, "setLastUpdate key:" + (type != null ? type : "NULL") + "|timestamp:" + timestamp + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putLong(type, timestamp).commit();
    }

    /**
     * Returns true only when newTimestamp is strictly greater than the stored one and the new
     * value was committed, so true means the caller has newer content. The stored default is -1. A
     * first call with 1000 stores 1000 and returns true. A repeat with 1000 returns false, because
     * 1000 < 1000 fails. A later call with 1200 returns true again. Timestamps are tracked per
     * event file.
     */
    public static boolean compareLastUpdate(Context context, String type, long newTimestamp) {
        if(context == null) return false;

        long timestamp = getSharedPreferencesMethod(context, getEventCode(context)).getLong(type, -1);

        DebugLog.w(context, "compareLastUpdate key:" + (type != null ? type : "NULL") + "|newTimestamp:" + newTimestamp+ "|timestamp:" + timestamp + "***");
        // The strict < means an equal timestamp counts as already seen and is not rewritten.
        if(timestamp < newTimestamp)
        {
            boolean res = setLastUpdate(context, type, newTimestamp);

            DebugLog.w(context, "compareLastUpdate setLastUpdate:" + res + "***");
            return res;
        }

        DebugLog.w(context, "compareLastUpdate setLastUpdate:false***");
        return false;
    }

    /**
     * Each wrapper fixes the key, so the four content kinds are tracked independently: an agenda
     * update does not mark the properties as current.
     */
    public static boolean compareLastUpdateAgenda(Context context, long newTimestamp) {
        return compareLastUpdate(context, LAST_UPDATE_AGENDA, newTimestamp);
    }

    public static boolean compareLastUpdateProperties(Context context, long newTimestamp) {
        return compareLastUpdate(context, LAST_UPDATE_PROPERTIES, newTimestamp);
    }

    public static boolean compareLastUpdateFeatures(Context context, long newTimestamp) {
        return compareLastUpdate(context, LAST_UPDATE_FEATURES, newTimestamp);
    }

    public static boolean compareLastUpdateTabs(Context context, long newTimestamp) {
        return compareLastUpdate(context, LAST_UPDATE_TABS, newTimestamp);
    }

    //************************************************************************************************************************************************//
    //***************************************************************************** CONTENTS *********************************************************//
    //************************************************************************************************************************************************//
    public static boolean setContent(Context context, String key, String content) {
        // Generic content write under the caller's key in the per-event file. Under the
        // SharedPreferences contract, a null content removes the key. Returns false for a null
        // context.
        if(context == null) return false;

        DebugLog.w(context, "setContent key:"+ (key != null ? key : "NULL") + "|content:" + (content != null ? content : "NULL") + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putString(key, content).commit();
    }

    public static String getContent(Context context, String key) {
        // Returns null for a null context but "" for a missing key. getPreferencesString instead
        // returns "" in both cases.
        if(context == null) return null;

        String res = getSharedPreferencesMethod(context, getEventCode(context)).getString(key, "");
        DebugLog.w(context, "getContent key:" + (key == null ? "NULL" : key) + "|content:" + (res != null ? res : "NULL") + "***");
        return res;
    }

    /**
     * Compares with the text cached for the same time window and skips the write when the strings
     * match, returning false. So false means either unchanged data or a failed write. With
     * startTime 100 and endTime 200, the key is "contentAgenda-100-200". A null content skips the
     * comparison and is passed on to setContent.
     */
    public static boolean setContentAgenda(Context context, long startTime, long endTime, String content) {
        String gotContent = getContentAgenda(context, startTime, endTime);
        boolean sameData = false;
        if(gotContent != null && content != null) {
            if(gotContent.contentEquals(content)) {
                sameData = true;
            }
        }
        DebugLog.w(context, "setContentAgenda isSameContent:" + sameData + "|timeStart:" + startTime + "|timeEnd:" + endTime + "|content:" + (content != null ? content : "NULL") + "***");
        if(!sameData) {
            return setContent(context, CONTENT_AGENDA + "-" + startTime + "-" + endTime, content);
        }
        return false;
    }

    /**
     * Same compare-then-write pattern as setContentAgenda, for the single properties key.
     */
    public static boolean setContentProperties(Context context, String content) {
        String gotContent = getContentProperties(context);
        boolean sameData = false;
        if(gotContent != null && content != null) {
            if(gotContent.contentEquals(content)) {
                sameData = true;
            }
        }
        DebugLog.w(context, "setContentProperties isSameContent:" + sameData + "|content:" + (content != null ? content : "NULL") + "***");
        if(!sameData) {
            return setContent(context, CONTENT_PROPERTIES, content);
        }
        return false;
    }

    /**
     * Same compare-then-write pattern, for the info features key.
     */
    public static boolean setContentInfoFeatures(Context context, String content) {
        String gotContent = getContentInfoFeatures(context);
        boolean sameData = false;
        if(gotContent != null && content != null) {
            if(gotContent.contentEquals(content)) {
                sameData = true;
            }
        }
        DebugLog.w(context, "setContentInfoFeatures isSameContent:" + sameData + "|content:" + (content != null ? content : "NULL") + "***");
        if(!sameData) {
            return setContent(context, CONTENT_INFO_FEATURES, content);
        }
        return false;
    }

    /**
     * Same compare-then-write pattern, for the prof features key.
     */
    public static boolean setContentProfFeatures(Context context, String content) {
        String gotContent = getContentProfFeatures(context);
        boolean sameData = false;
        if(gotContent != null && content != null) {
            if(gotContent.contentEquals(content)) {
                sameData = true;
            }
        }
        DebugLog.w(context, "setContentProfFeatures isSameContent:" + sameData + "|content:" + (content != null ? content : "NULL") + "***");
        if(!sameData) {
            return setContent(context, CONTENT_PROF_FEATURES, content);
        }
        return false;
    }

    /**
     * Same compare-then-write pattern. clearAllEventData also calls it to reset the tabs content.
     */
    public static boolean setContentTabs(Context context, String content) {
        String gotContent = getContentTabs(context);
        boolean sameData = false;
        if(gotContent != null && content != null) {
            if(gotContent.contentEquals(content)) {
                sameData = true;
            }
        }
        DebugLog.w(context, "setContentTabs isSameContent:" + sameData + "|content:" + (content != null ? content : "NULL") + "***");
        if(!sameData) {
            return setContent(context, CONTENT_TABS, content);
        }
        return false;
    }

    /**
     * Must get the same startTime and endTime that were used when saving, since both are part of
     * the key. Any other pair reads a different entry.
     */
    public static String getContentAgenda(Context context, long startTime, long endTime) {
        return getContent(context, CONTENT_AGENDA + "-" + startTime + "-" + endTime);
    }

    public static String getContentProperties(Context context) {
        return getContent(context, CONTENT_PROPERTIES);
    }

    public static String getContentInfoFeatures(Context context) {
        return getContent(context, CONTENT_INFO_FEATURES);
    }

    public static String getContentProfFeatures(Context context) {
        return getContent(context, CONTENT_PROF_FEATURES);
    }

    public static String getContentTabs(Context context) {
        return getContent(context, CONTENT_TABS);
    }

    //************************************************************************************************************************************************//
    //**************************************************************** FRAMES COUNT ******************************************************************//
    //************************************************************************************************************************************************//
    public static boolean setFramesCount(Context context, int frameCount) {
        if(context == null) return false;
        // Rejects zero and negative counts, so any value written here is at least 1.
        if(frameCount <= 0) return false;

        DebugLog.w(context, "setFramesCount framesCount:" + frameCount + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putInt(CAMERA_FRAMES_COUNT, frameCount).commit();
    }

    public static int getFramesCount(Context context) {
        // A null context returns 1, the same value used when nothing is stored, which matches the
        // lower bound kept by setFramesCount.
        if(context == null) return 1;

        int gotCount = getSharedPreferencesMethod(context, getEventCode(context)).getInt(CAMERA_FRAMES_COUNT, 1);
        DebugLog.w(context, "getFramesCount framesCount:" + gotCount + "***");
        return gotCount;
    }

    //************************************************************************************************************************************************//
    //****************************************************************** CAMERA FILTER ***************************************************************//
    //************************************************************************************************************************************************//
    public static boolean setPortUrlF0(Context context, String portUrl) {
        // Every camera filter setter and getter goes through setPreferencesString or
        // getPreferencesString. They therefore store in the current event's file, and a getter
        // returns "" for an unset slot.
        return setPreferencesString(context, CAMERA_FILTER_F0_PORT_URL, portUrl);
    }

    public static boolean setThumbUrlF0(Context context, String thumbUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F0_THUMB_URL, thumbUrl);
    }

    public static boolean setPortUrlF1(Context context, String portUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F1_PORT_URL, portUrl);
    }

    public static boolean setThumbUrlF1(Context context, String thumbUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F1_THUMB_URL, thumbUrl);
    }

    public static boolean setPortUrlF2(Context context, String portUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F2_PORT_URL, portUrl);
    }

    public static boolean setThumbUrlF2(Context context, String thumbUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F2_THUMB_URL, thumbUrl);
    }

    public static boolean setPortUrlF3(Context context, String portUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F3_PORT_URL, portUrl);
    }

    public static boolean setThumbUrlF3(Context context, String thumbUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F3_THUMB_URL, thumbUrl);
    }

    public static boolean setPortUrlF4(Context context, String portUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F4_PORT_URL, portUrl);
    }

    public static boolean setThumbUrlF4(Context context, String thumbUrl) {
        return setPreferencesString(context, CAMERA_FILTER_F4_THUMB_URL, thumbUrl);
    }

    public static String getPortUrlF0(Context context) {
        // Returns "" when the slot was never set, was cleared, or the context is null.
        return getPreferencesString(context, CAMERA_FILTER_F0_PORT_URL);
    }

    public static String getPortUrlF1(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F1_PORT_URL);
    }

    public static String getPortUrlF2(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F2_PORT_URL);
    }

    public static String getPortUrlF3(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F3_PORT_URL);
    }

    public static String getPortUrlF4(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F4_PORT_URL);
    }

    public static String getThumbUrlF0(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F0_THUMB_URL);
    }

    public static String getThumbUrlF1(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F1_THUMB_URL);
    }

    public static String getThumbUrlF2(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F2_THUMB_URL);
    }

    public static String getThumbUrlF3(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F3_THUMB_URL);
    }

    public static String getThumbUrlF4(Context context) {
        return getPreferencesString(context, CAMERA_FILTER_F4_THUMB_URL);
    }

    /**
     * Blanks all ten filter URLs through one editor, so they are committed together. The keys are
     * overwritten with "" rather than removed.
     */
    public static boolean clearCameraFilters(Context context) {
        if(context == null) return false;

        DebugLog.w(context, "clearCameraFilters");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putString(CAMERA_FILTER_F0_PORT_URL, "").putString(CAMERA_FILTER_F0_THUMB_URL, "")
                .putString(CAMERA_FILTER_F1_PORT_URL, "").putString(CAMERA_FILTER_F1_THUMB_URL, "")
                .putString(CAMERA_FILTER_F2_PORT_URL, "").putString(CAMERA_FILTER_F2_THUMB_URL, "")
                .putString(CAMERA_FILTER_F3_PORT_URL, "").putString(CAMERA_FILTER_F3_THUMB_URL, "")
                .putString(CAMERA_FILTER_F4_PORT_URL, "").putString(CAMERA_FILTER_F4_THUMB_URL, "").commit();
    }

    //************************************************************************************************************************************************//
    //********************************************************************* COLORS *******************************************************************//
    //************************************************************************************************************************************************//
    public static boolean setColors(Context context, Colors colors) {
        // Unpacks a Colors model into the string overload. A null model returns false without
        // touching storage.
        if(colors == null) return false;
        return setColors(context, colors.primaryColor, colors.secondaryColor, colors.onGoingColor, colors.headerTitleColor, colors.headerLabelColor);
    }

    /**
     * Each colour is turned from null into "" and has every '#' removed, so "#1A2B3C" is stored as
     * "1A2B3C". All five values go into the per-event file in one commit, replacing the whole
     * previous set even when some arguments are null.
     */
    public static boolean setColors(Context context, String primaryColor, String secondaryColor, String onGoingColor, String headerTitleColor, String headerLabelColor) {
        if(context == null) return false;
        String tempPrimColor, tempSecColor, tempOnGoingColor, tempHeaderTitleColor, tempHeaderLabelColor;
        // String.replace with a char sequence removes every occurrence of '#', not just the first
        // one.
        tempPrimColor = (primaryColor == null ? "" : primaryColor).replace("#", "");
        tempPrimColor = tempPrimColor.replaceAll("#", "");
        tempPrimColor = tempPrimColor.replaceFirst("#", "");
        tempPrimColor = tempPrimColor.replaceAll("\\#", "");
        tempPrimColor = tempPrimColor.replaceFirst("\\#", "");

        tempSecColor = (secondaryColor == null ? "" : secondaryColor).replace("#", "");
        tempSecColor = tempSecColor.replaceAll("#", "");
        tempSecColor = tempSecColor.replaceFirst("#", "");
        tempSecColor = tempSecColor.replaceAll("\\#", "");
        tempSecColor = tempSecColor.replaceFirst("\\#", "");

        tempOnGoingColor = (onGoingColor == null ? "" : onGoingColor).replace("#", "");
        tempOnGoingColor = tempOnGoingColor.replaceAll("#", "");
        tempOnGoingColor = tempOnGoingColor.replaceFirst("#", "");
        tempOnGoingColor = tempOnGoingColor.replaceAll("\\#", "");
        tempOnGoingColor = tempOnGoingColor.replaceFirst("\\#", "");

        tempHeaderTitleColor = (headerTitleColor == null ? "" : headerTitleColor).replace("#", "");
        tempHeaderTitleColor = tempHeaderTitleColor.replaceAll("#", "");
        tempHeaderTitleColor = tempHeaderTitleColor.replaceFirst("#", "");
        tempHeaderTitleColor = tempHeaderTitleColor.replaceAll("\\#", "");
        tempHeaderTitleColor = tempHeaderTitleColor.replaceFirst("\\#", "");

        tempHeaderLabelColor = (headerLabelColor == null ? "" : headerLabelColor).replace("#", "");
        tempHeaderLabelColor = tempHeaderLabelColor.replaceAll("#", "");
        tempHeaderLabelColor = tempHeaderLabelColor.replaceFirst("#", "");
        tempHeaderLabelColor = tempHeaderLabelColor.replaceAll("\\#", "");
        tempHeaderLabelColor = tempHeaderLabelColor.replaceFirst("\\#", "");

        DebugLog.w(context, "setColors primaryColor:" + (primaryColor == null ? "NULL" : primaryColor) + "|finalPrimaryColor:" + (tempPrimColor != null ? tempPrimColor : "NULL")
                + "|secondaryColor:" + (secondaryColor == null ? "NULL" : secondaryColor) + "|finalSecondaryColor:" + (tempSecColor != null ? tempSecColor : "NULL")
                + "|onGoingColor:" + (onGoingColor == null ? "NULL" : onGoingColor) + "|finalOnGoingColor:" + (tempOnGoingColor != null ? tempOnGoingColor : "NULL")
                + "|headerTitleColor:" + (headerTitleColor == null ? "NULL" : headerTitleColor) + "|finalHeaderTitleColor:" + (tempHeaderTitleColor != null ? tempHeaderTitleColor : "NULL")
                + "|headerLabelColor:" + (headerLabelColor == null ? "NULL" : headerLabelColor) + "|finalLeaderLabelColor:" + (tempHeaderLabelColor != null ? tempHeaderLabelColor : "NULL") + "***");
        // Writes the five cleaned values in a single editor, so the colour set is never left half
        // updated by this method.
        return getSharedPreferencesMethod(context, getEventCode(context)).edit()
                .putString(COLOR_PRIMARY, (tempPrimColor == null ? "" : tempPrimColor))
                .putString(COLOR_SECONDARY, (tempSecColor == null ? "" : tempSecColor))
                .putString(COLOR_ONGOING, (tempOnGoingColor == null ? "" : tempOnGoingColor))
                .putString(COLOR_HEADER_TITLE, (tempHeaderTitleColor == null ? "" : tempHeaderTitleColor))
                .putString(COLOR_HEADER_LABEL, (tempHeaderLabelColor == null ? "" : tempHeaderLabelColor)).commit();
    }

    /**
     * Returns -1 for a null context or when no colour is stored; otherwise returns the parsed
     * colour int. The four getters below follow the same steps, each with its own key.
     */
    public static int getPrimaryColorInt(Context context) {
        if(context == null) return -1;

        String colorString = getSharedPreferencesMethod(context, getEventCode(context)).getString(COLOR_PRIMARY, "");
        DebugLog.w(context, "getPrimaryColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getSecondaryColorInt(Context context) {
        if(context == null) return -1;

        String colorString = getSharedPreferencesMethod(context, getEventCode(context)).getString(COLOR_SECONDARY, "");
        DebugLog.w(context, "getSecondaryColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getOnGoingColorInt(Context context) {
        if(context == null) return -1;

        String colorString = getSharedPreferencesMethod(context, getEventCode(context)).getString(COLOR_ONGOING, "");
        DebugLog.w(context, "getOnGoingColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getHeaderTitleColorInt(Context context) {
        if(context == null) return -1;

        String colorString = getSharedPreferencesMethod(context, getEventCode(context)).getString(COLOR_HEADER_TITLE, "");
        DebugLog.w(context, "getHeaderTitleColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    public static int getHeaderLabelColorInt(Context context) {
        if(context == null) return -1;

        String colorString = getSharedPreferencesMethod(context, getEventCode(context)).getString(COLOR_HEADER_LABEL, "");
        DebugLog.w(context, "getHeaderLabelColorInt colorString:" + colorString + "***");
        return getIntColor(context, colorString);
    }

    private static int getIntColor(Context context, String colorString) {
        // An empty stored string returns -1 without parsing. A colour that was never set reads as
        // "" here, because the getters pass "" as their default.
        if(colorString.contentEquals("")) return -1;
        // Puts back the '#' that setColors removed. Color.parseColor accepts RRGGBB or AARRGGBB
        // hex, so "FF0000" gives 0xFFFF0000. A string it can't parse makes it throw
        // IllegalArgumentException, which is not caught here.
        int mColor = Color.parseColor("#" + colorString);

        DebugLog.w(context, "getIntColor colorString:" + colorString + "|colorInt:" + mColor  + "***");
        return mColor;
    }

    /**
     * Blanks the five colour keys in one commit, after which every colour getter returns -1.
     */
    public static boolean clearColors(Context context) {
        if(context == null) return false;

        DebugLog.w(context, "clearColors");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit()
                .putString(COLOR_PRIMARY, "").putString(COLOR_SECONDARY, "").putString(COLOR_ONGOING, "").putString(COLOR_HEADER_TITLE, "")
                .putString(COLOR_HEADER_LABEL, "").commit();
    }

    //************************************************************************************************************************************************//
    //*********************************************************************** OTHERS *****************************************************************//
    //************************************************************************************************************************************************//
    public static boolean setQuestionAgendaCounter(Context context, String agendaId, int newQuestionCount) {
        // agendaId itself is the key in the per-event file, so it shares the key space with the
        // other per-event keys. Ids failing FormatUtility.isValidTrim are rejected.
        if(context == null) return false;
        if(!FormatUtility.isValidTrim(agendaId)) return false;

        DebugLog.w(context, "setQuestionAgendaCounter agendaId:" + agendaId + "|newQuestionsCount:" + newQuestionCount + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putInt(agendaId, newQuestionCount).commit();
    }

    /**
     * Returns 0 when the agenda has no stored count, and -1 only for a null context. Unlike the
     * setter, it does not check agendaId.
     */
    public static int getQuestionAgendaCounter(Context context, String agendaId) {
        if(context == null) return -1;

        int gotCount = getSharedPreferencesMethod(context, getEventCode(context)).getInt(agendaId, 0);
        return gotCount;
    }

    /**
     * Reads, adds one, and writes back: a stored 2 becomes 3, and an unset id goes from 0 to 1.
     * Returns the commit result, or false when agendaId fails the setter's check.
     */
    public static boolean incrementQuestionAgendaCounter(Context context, String agendaId) {
        if(context == null) return false;

        int val = getQuestionAgendaCounter(context, agendaId);
        int nVal = (val + 1);
        return setQuestionAgendaCounter(context, agendaId, nVal);
    }

    /**
     * Stores 0 instead of removing the key; that reads the same as a counter that was never set.
     */
    public static boolean clearQuestionAgendaCounter(Context context, String agendaId) {
        DebugLog.w(context, "clearQuestionAgendaCounter agendaId:" + agendaId + "***");
        return setQuestionAgendaCounter(context, agendaId, 0);
    }

    /**
     * Stores true under the caller's key in the per-event file, so registration is tracked
     * separately for each event. No method here sets it back to false.
     */
    public static boolean setRegistered(Context context, String key) {
        if(context == null) return false;

        DebugLog.w(context, "setRegistered");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putBoolean(key, true).commit();
    }

    /**
     * Returns false when the key is absent or the context is null.
     */
    public static boolean isRegistered(Context context, String key) {
        if(context == null) return false;

        boolean gotIsRegistered = getSharedPreferencesMethod(context, getEventCode(context)).getBoolean(key, false);
        DebugLog.w(context, "isRegistered isRegistered:" + gotIsRegistered + "***");
        return gotIsRegistered;
    }

    /**
     * One-way flag in the per-event file. No method here writes false, and clearAllEventData does
     * not touch it, so it stays true for that event.
     */
    public static boolean setFirstContactDetails(Context context) {
        if(context == null) return false;

        DebugLog.w(context, "setFirstContactDetails");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putBoolean(FIRST_CONTACT_DETAILS, true).commit();
    }

    /**
     * Returns false until setFirstContactDetails has run for the current event code.
     */
    public static boolean getFirstContactDetails(Context context) {
        if(context == null) return false;

        return getSharedPreferencesMethod(context, getEventCode(context)).getBoolean(FIRST_CONTACT_DETAILS, false);
    }

    /**
     * Same one-way flag pattern as setFirstContactDetails, with its own key.
     */
    public static boolean setFirstTip(Context context) {
        if(context == null) return false;

        DebugLog.w(context, "setFirstTip");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putBoolean(FIRST_TIP, true).commit();
    }

    public static boolean getFirstTip(Context context) {
        if(context == null) return false;

        return getSharedPreferencesMethod(context, getEventCode(context)).getBoolean(FIRST_TIP, false);
    }

    public static boolean setTimestamp(Context context) {
        if(context == null) return false;

        // Whole seconds: the milliseconds are divided by 1000 and truncated, so 5999 ms becomes 5.
        long timestamp = (System.currentTimeMillis() / 1000);
        DebugLog.w(context, "setTimestamp timestamp:" + timestamp + "***");
        return getSharedPreferencesMethod(context, getEventCode(context)).edit().putLong(LAST_TIMESTAMP, timestamp).commit();
    }

    /**
     * Returns -1 when no timestamp was recorded or the context is null. Values are in seconds.
     */
    public static long getTimestamp(Context context) {
        if(context == null) return -1;

        return getSharedPreferencesMethod(context, getEventCode(context)).getLong(LAST_TIMESTAMP, -1);
    }

    /**
     * Copies five Remote Config booleans into the default preferences and sets "is_config_set", so
     * isConfigSet can tell saved values from the getters' defaults. It uses apply: readers in this
     * process see the values at once while the disk write happens in the background.
     * firebaseRemoteConfig is dereferenced without a check.
     */
    public static void saveConfig(Context context, FirebaseRemoteConfig firebaseRemoteConfig) {
        if(context == null) return;

        DebugLog.w(context, "saveConfig");
        getDefaultSharedPreferences(context).edit()
                .putBoolean("is_config_set", true)
                .putBoolean("enable_login_via_sns", firebaseRemoteConfig.getBoolean("enable_login_via_sns"))
                .putBoolean("enable_profile_qr", firebaseRemoteConfig.getBoolean("enable_profile_qr"))
                .putBoolean("enable_profile_mysched", firebaseRemoteConfig.getBoolean("enable_profile_mysched"))
                .putBoolean("enable_profile_materials", firebaseRemoteConfig.getBoolean("enable_profile_materials"))
                .putBoolean("enable_profile_logout", firebaseRemoteConfig.getBoolean("enable_profile_logout"))
                .apply();
    }

    /**
     * False until saveConfig has run after the default preferences were last cleared, for example
     * by clearAllOnLogout.
     */
    public static boolean isConfigSet(Context context) {
        if(context == null) return false;
        boolean isConfigSet = getDefaultSharedPreferences(context).getBoolean("is_config_set", false);

        DebugLog.w(context, "isConfigSet isConfigSet:" + isConfigSet + "***");
        return isConfigSet;
    }

    public static boolean isSnsLogin(Context context) {
        if(context == null) return false;
        // Defaults to true when saveConfig has never run, so the SNS login option stays on until a
        // saved config turns it off.
        boolean isSnsLogin = getDefaultSharedPreferences(context).getBoolean("enable_login_via_sns", true);

        DebugLog.w(context, "isSnsLogin isSnsLogin:" + isSnsLogin + "***");
        return isSnsLogin;
    }

    public static boolean isBookmarkAllowed(Context context) {
        if(context == null) return false;

        // Reads the "enable_profile_mysched" switch saved by saveConfig, defaulting to true when
        // it is absent.
        boolean isBookmarkAllowed = getDefaultSharedPreferences(context).getBoolean("enable_profile_mysched", true);

        DebugLog.w(context, "isBookmarkAllowed isBookmarkAllowed:" + isBookmarkAllowed + "***");
        return isBookmarkAllowed;
    }

    /**
     * Stores a long under the caller's key in the default preferences, so the value is app-wide
     * and is wiped by clearAllOnLogout. Reading a key of one type with a getter of another type
     * makes SharedPreferences throw ClassCastException.
     */
    public static boolean setInfoBilling(Context context, String key, long val) {
        if(context == null) return false;

        DebugLog.w(context, "setInfoBilling billing:" + (key != null ? key : "NULL") + "|value:" + val + "***");
        return getDefaultSharedPreferences(context).edit().putLong(key, val).commit();
    }

    /**
     * Returns -1 both when the key is missing and for a null context.
     */
    public static long getInfoBilling(Context context, String key) {
        if(context == null) return -1;

        long val = getDefaultSharedPreferences(context).getLong(key, -1);
        DebugLog.w(context, "getInfoBilling value:" + val + "***");
        return val;
    }

    /**
     * App-wide boolean under the caller's key. Like the other default-preference values, it is
     * cleared on logout.
     */
    public static boolean setInfoStatus(Context context, String key, boolean val) {
        if(context == null) return false;

        DebugLog.w(context, "setInfoStatus status:" + (key != null ? key : "NULL") + "|value:" + val + "***");
        return getDefaultSharedPreferences(context).edit().putBoolean(key, val).commit();
    }

    public static boolean getInfoStatus(Context context, String key) {
        if(context == null) return false;

        // Defaults to false for an absent key.
        boolean val = getDefaultSharedPreferences(context).getBoolean(key, false);
        DebugLog.w(context, "getInfoStatus value:" + val + "***");
        return val;
    }

    /**
     * App-wide string under the caller's key. A null val removes the key, under the
     * SharedPreferences contract.
     */
    public static boolean setInfoLabel(Context context, String key, String val) {
        if(context == null) return false;

        DebugLog.w(context, "setInfoLabel label:" + (key != null ? key : "NULL") + "|value:" + (val != null ? val : "NULL") + "***");
        return getDefaultSharedPreferences(context).edit().putString(key, val).commit();
    }

    /**
     * val is the fallback returned when the key is absent. A null context returns "" instead of
     * that fallback.
     */
    public static String getInfoLabel(Context context, String key, String val) {
        if(context == null) return "";

        String value = getDefaultSharedPreferences(context).getString(key, val);
        DebugLog.w(context, "getInfoLabel value:" + value + "***");
        return value;
    }

    /**
     * Saves both ids in one apply, so they always change together.
     */
    public static void setPrevCurrentMenuId(Context context, int prevMenuId, int currMenuId) {
        if(context == null) return;

        DebugLog.w(context, "setPrevCurrentMenuId previousMenuId:" + prevMenuId + "|currentMenuId" + currMenuId + "***");
        getDefaultSharedPreferences(context).edit().putInt("prev_menu_id", prevMenuId).putInt("curr_menu_id", currMenuId).apply();
    }

    /**
     * menuId is returned when no id is stored or the context is null.
     */
    public static int getCurrentMenuId(Context context, int menuId) {
        if(context == null) return menuId;

        int menu = getDefaultSharedPreferences(context).getInt("curr_menu_id", menuId);
        DebugLog.w(context, "getCurrentMenuId menuId:" + menu + "***");
        return menu;
    }

    /**
     * menuId is returned when no previous id is stored or the context is null.
     */
    public static int getPrevMenuId(Context context, int menuId) {
        if(context == null) return menuId;

        int menu = getDefaultSharedPreferences(context).getInt("prev_menu_id", menuId);
        DebugLog.w(context, "getPrevMenuId menuId:" + menu + "***");
        return menu;
    }

    public static boolean isPushNotifEnabled(Context context) {
        DebugLog.w(context, "isPushNotifEnabled");
        // True unless the SETTINGS_PUSH_NOTIF setting has been stored as false.
        return getDefaultSharedPreferences(context).getBoolean(SETTINGS_PUSH_NOTIF, true);
    }

    /**
     * Registers on the default preferences only, so the callback sees changes made there but not
     * in the base, per-event or contact prompt files. SharedPreferences holds listeners by weak
     * reference, so the caller must keep its own reference to the callback.
     */
    public static void registerPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener callback) {
        DebugLog.w(context, "registerPreferenceChangeListener");
        getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(callback);
    }

    /**
     * Must receive the same callback instance that was given to registerPreferenceChangeListener.
     */
    public static void unRegisterPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener callback) {
        DebugLog.w(context, "unRegisterPreferenceChangeListener");
        getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(callback);
    }

    public static void setContactPrompt(Activity context, boolean contactPromptDialog) {
        // Uses its own "KEY_SHARED_PREF" file rather than the default or event preferences, so
        // neither clearAllOnLogout nor clearAllEventData resets this flag. It is written with
        // apply.
        SharedPreferences prefs = context.getSharedPreferences("KEY_SHARED_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("KEY_CONTACT_PREF", contactPromptDialog);
        editor.apply();
    }

    public static boolean isContactPromptFinished(Activity context) {
        // Returns false until setContactPrompt has stored true.
        SharedPreferences prefs = context.getSharedPreferences("KEY_SHARED_PREF", Context.MODE_PRIVATE);
        return prefs.getBoolean( "KEY_CONTACT_PREF", false );
    }
}
