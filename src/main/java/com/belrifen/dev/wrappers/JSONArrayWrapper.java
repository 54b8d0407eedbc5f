/*
 * Extends org.json.JSONArray with Java serialization, null-safe object access and a cheap text
 * check for a usable array. Serialization stores the array as JSON text, and reading it back
 * reparses that text and appends each element to this instance. The isValid checks only inspect
 * the text's shape and do not parse it.
 */
package com.belrifen.dev.wrappers;

import com.belrifen.dev.utilities.FormatUtility;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayWrapper extends JSONArray implements Serializable {
    /**
     * Fixed so that streams keep matching this class as long as its serialized form, a single JSON
     * string, stays the same.
     */
    private static final long serialVersionUID = -625598271230210874L;

    public JSONArrayWrapper() {
        super();
    }
    public JSONArrayWrapper(String json) throws JSONException {
        super(json);
    }
    public JSONArrayWrapper(JSONArray jsonArray) throws JSONException {
        // Copies by round-tripping through text, so later changes to the source array do not show
        // up here.
        super(jsonArray.toString());
    }
    public JSONArrayWrapper(ArrayList<JSONObjectWrapper> list) throws JSONException {
        super(list);
    }
    public JSONObjectWrapper getJSONObjectWrapper(int position) {
        JSONObjectWrapper jsonObjectWrapper;
        try {
            // Returns null when the position is out of range or the element is not an object,
            // because getJSONObject throws JSONException in those cases.
            jsonObjectWrapper = new JSONObjectWrapper(super.getJSONObject(position));
        } catch (final JSONException e) {
            jsonObjectWrapper = null;
        }
        return jsonObjectWrapper;
    }
    public static boolean isValid(JSONArray jsonArray) {
        if (jsonArray == null) {
            return false;
        }
        // An empty array counts as invalid before any text is built.
        if (jsonArray.length() == 0) {
            return false;
        }
        return isValid(jsonArray.toString());
    }
    public static boolean isValid(String jsonArrayString) {
        if (!FormatUtility.isValidTrim(jsonArrayString)) {
            return false;
        }
        // Rejects "[]" and arrays holding only spaces, then the literal "null", then any text
        // wrapped in braces, such as {"a":1}. Anything else, including malformed text, returns
        // true.
        if (jsonArrayString.trim().matches("\\[[ ]*\\]")) {
            return false;
        }
        if (jsonArrayString.trim().equalsIgnoreCase("null")) {
            return false;
        }
        if (jsonArrayString.trim().matches("\\{.+\\}")) {
            return false;
        }
        return true;
    }
    /**
     * JSONArray is not Serializable and holds the elements, so they are written as JSON text and
     * read back into this wrapper
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(toString());
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // JSONArray is not Serializable, so its no-arg constructor runs before this method and
            // leaves the list empty. That lets put append each element in its original order.
            JSONArray jsonArray = new JSONArray((String) in.readObject());
            for (int i = 0; i < jsonArray.length(); i++) {
                put(jsonArray.get(i));
            }
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
