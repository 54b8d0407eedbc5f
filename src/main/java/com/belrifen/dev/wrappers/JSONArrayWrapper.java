package com.belrifen.dev.wrappers;

import com.belrifen.dev.utilities.FormatUtility;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayWrapper extends JSONArray implements Serializable {
    private static final long serialVersionUID = -625598271230210874L;

    public JSONArrayWrapper() {
        super();
    }
    public JSONArrayWrapper(String json) throws JSONException {
        super(json);
    }
    public JSONArrayWrapper(JSONArray jsonArray) throws JSONException {
        super(jsonArray.toString());
    }
    public JSONArrayWrapper(ArrayList<JSONObjectWrapper> list) throws JSONException {
        super(list);
    }
    public JSONObjectWrapper getJSONObjectWrapper(int position) {
        JSONObjectWrapper jsonObjectWrapper;
        try {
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
        if (jsonArray.length() == 0) {
            return false;
        }
        return isValid(jsonArray.toString());
    }
    public static boolean isValid(String jsonArrayString) {
        if (!FormatUtility.isValidTrim(jsonArrayString)) {
            return false;
        }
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
}
