/*
 * Reads typed values from two kinds of input: org.json objects and arrays whose entries are small
 * wrapper objects holding the value under a fixed key, and the children of a Firebase
 * DataSnapshot. The JSON readers return "", -1, null or false when a tag or index is absent, but
 * they throw JSONException when an entry has the wrong shape. The snapshot readers catch every
 * exception and return a default supplied by the caller, which the short overloads set to null, 0
 * or false. toJsonObject links the two by serializing a snapshot's value with Gson and parsing it
 * again as a JSONObject.
 */
package com.mellavo.eesylib.util;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EESYJsonParser {

    /**
     * Key that holds the value inside each wrapper object for the tag-based readers; the array
     * readers read "v" instead.
     */
    private static final String VALUE_TAG = "$v";

    public static String getStringFromArray(JSONArray array, int index) throws JSONException{
        // An index that holds null or is out of range makes isNull true, so the result is ""
        // rather than an exception; a present slot must be an object with a "v" string.
        return array.isNull(index) ? "" : array.getJSONObject(index).getString("v");
    }

    public static String getStringFormattedFromArray(JSONArray array, int index) throws JSONException{
        // Takes "f" when the object has it and "v" otherwise; for example, {"v":"3","f":"3.0"}
        // yields "3.0" and {"v":"3"} yields "3".
        return array.isNull(index) ? "" : array.getJSONObject(index).has("f") ? array.getJSONObject(index).getString("f") : array.getJSONObject(index).getString("v");
    }

    public static JSONArray toJsonArray(JSONObject json, String tag) throws JSONException{
        return json.getJSONArray(tag);
    }

    public static String toString(JSONObject json, String tag) throws JSONException {
        // A missing tag gives null, unlike the array readers' ""; a present tag must hold an
        // object, and optString turns a missing "$v" inside it into "" before the trim.
        return json.has(tag) ? json.getJSONObject(tag).optString(VALUE_TAG).trim() : null;
    }

    public static boolean toBoolean(JSONObject json, String tag) throws JSONException {
        String result = json.has(tag) ? json.getJSONObject(tag).optString(VALUE_TAG).trim() : null;
        // Only a trimmed "$v" equal to "true" in any letter case gives true; a missing tag, an
        // empty value or any other text gives false.
        return !TextUtils.isEmpty(result) && result.equalsIgnoreCase("true");
    }

    public static long toLong(JSONObject json, String tag) throws JSONException, NumberFormatException {
        // A missing tag gives -1, which cannot be told apart from a stored -1; a present tag with
        // a missing or non-numeric "$v" gives 0, from optLong.
        return json.has(tag) ? json.getJSONObject(tag).optLong(VALUE_TAG) : -1;
    }

    public static long getLongFromArray(JSONArray array, int index) throws JSONException {
            // A null or out-of-range slot gives -1; otherwise the object's "v" must convert to a
            // long, or getLong throws JSONException.
            return array.isNull(index) ? -1 : array.getJSONObject(index).getLong("v");
    }

    public static int toInt(JSONObject json, String tag) throws JSONException, NumberFormatException {
        // Same rules as the long reader: -1 for a missing tag and 0, from optInt, for a missing or
        // non-numeric "$v".
        return json.has(tag) && json.getJSONObject(tag) != null ? json.getJSONObject(tag).optInt(VALUE_TAG) : -1;
    }

    /**
     * Any failure returns null. For example, a snapshot whose value is a list, a single primitive
     * or null serializes to text that is not a JSON object, so the JSONObject constructor throws.
     */
    public static JSONObject toJsonObject(final DataSnapshot pSnapshot){
        try {
            Gson gson = new Gson();
            String json = gson.toJson(pSnapshot.getValue());
            JSONObject jObject = new JSONObject(json);
            return jObject;
        } catch (Exception e){
            return null;
        }
    }
    public static String toString(final DataSnapshot pSnapshot, final String pChild){
        return toString(pSnapshot, pChild, null);
    }
    /**
     * The value is cast, not converted, so a child holding a number or boolean throws
     * ClassCastException and the default is returned; a null snapshot, a missing child or a null
     * value also give the default.
     */
    public static String toString(final DataSnapshot pSnapshot, final String pChild, final String pDefaultValue){
        try {
            if (pSnapshot != null && pSnapshot.hasChild(pChild) && pSnapshot.child(pChild).getValue() != null)
                return (String) pSnapshot.child(pChild).getValue();
        } catch (Exception e){
            return pDefaultValue;
        }
        return pDefaultValue;
    }
    public static int toInt(final DataSnapshot pSnapshot, final String pChild){
        // With the default of 0, a missing child and a stored 0 give the same result.
        return toInt(pSnapshot, pChild, 0);
    }
    /**
     * The child's value is turned into text with toString and trimmed; blank text or the word
     * "null" in any case gives the default. Integer.valueOf then throws on text such as "42.0" or
     * a number outside int range, and the catch turns that into the default. For example, a stored
     * Long 42 becomes "42" and returns 42, and a stored Double 42.0 returns the default.
     */
    public static int toInt(final DataSnapshot pSnapshot, final String pChild, final int pDefaultValue){
        try {
            if (pSnapshot != null && pSnapshot.hasChild(pChild) && pSnapshot.child(pChild).getValue() != null
                    && !pSnapshot.child(pChild).getValue().toString().trim().contentEquals("")
                    && !pSnapshot.child(pChild).getValue().toString().trim().equalsIgnoreCase("null"))
                return Integer.valueOf(pSnapshot.child(pChild).getValue().toString().trim());
        } catch (Exception e){
            return pDefaultValue;
        }
        return pDefaultValue;
    }
    public static long toLong(final DataSnapshot pSnapshot, final String pChild){
        return toLong(pSnapshot, pChild, 0);
    }
    /**
     * Same steps as the int reader but parsed with Long.valueOf, so values beyond int range such
     * as "3000000000" are accepted.
     */
    public static long toLong(final DataSnapshot pSnapshot, final String pChild, final long pDefaultValue){
        try {
            if (pSnapshot != null && pSnapshot.hasChild(pChild) && pSnapshot.child(pChild).getValue() != null
                    && !pSnapshot.child(pChild).getValue().toString().trim().contentEquals("")
                    && !pSnapshot.child(pChild).getValue().toString().trim().equalsIgnoreCase("null"))
                return Long.valueOf(pSnapshot.child(pChild).getValue().toString().trim());
        } catch (Exception e){
            return pDefaultValue;
        }
        return pDefaultValue;
    }
    public static boolean toBool(final DataSnapshot pSnapshot, final String pChild){
        return toBool(pSnapshot, pChild, false);
    }
    /**
     * Boolean.valueOf never throws and maps any non-blank text other than "true" (any case) to
     * false, not to the default; for example, "yes" gives false even when the default is true.
     */
    public static boolean toBool(final DataSnapshot pSnapshot, final String pChild, final boolean pDefaultValue){
        try {
            if (pSnapshot != null && pSnapshot.hasChild(pChild) && pSnapshot.child(pChild).getValue() != null
                    && !pSnapshot.child(pChild).getValue().toString().trim().contentEquals("")
                    && !pSnapshot.child(pChild).getValue().toString().trim().equalsIgnoreCase("null"))
                return Boolean.valueOf(pSnapshot.child(pChild).getValue().toString().trim());
        } catch (Exception e){
            return pDefaultValue;
        }
        return pDefaultValue;
    }
}
