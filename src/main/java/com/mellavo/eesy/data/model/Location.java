/*
 * Holds an address, coordinates string and venue name, built from JSON and written back to it.
 * Event nests a Location under its location key.
 */
package com.mellavo.eesy.data.model;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Location implements Serializable {

    public String address;
    public String coordinates;
    public String venue;

    public Location() {}

    /**
     * A null argument leaves all three fields null. Absent keys become empty strings.
     */
    public Location(JSONObjectWrapper jsonObject) {
        if (jsonObject == null)
            return;
        address     = jsonObject.get("address", "");
        coordinates = jsonObject.get("coordinates", "");
        venue       = jsonObject.get("venue", "");
    }

    /**
     * Returns null if a put throws JSONException.
     */
    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper jsonObject = new JSONObjectWrapper();
            jsonObject.put("address", address);
            jsonObject.put("coordinates", coordinates);
            jsonObject.put("venue", venue);
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

}
