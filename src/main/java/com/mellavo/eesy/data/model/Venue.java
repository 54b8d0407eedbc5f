/*
 * Describes a venue with an id, name and url. It can be built from a JSON wrapper, turned back
 * into one, or mapped from database data. query attaches a listener to venue data under the "maps"
 * node.
 */
package com.mellavo.eesy.data.model;

import android.text.TextUtils;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Venue implements Serializable {

    /**
     * Child of the caller's reference that holds all venues.
     */
    private final static String KEY_NODE = "maps";

    public String id;
    public String name;
    public String url;

    public Venue() {
    }

    /**
     * A null object leaves all three fields null; otherwise each field is read with "" passed as
     * the fallback.
     */
    public Venue(JSONObjectWrapper jsonObject) {
        if(jsonObject == null){
            return;
        }

        id = jsonObject.get("id", "");
        name = jsonObject.get("name", "");
        url = jsonObject.get("url", "");
    }

    /**
     * Returns null rather than a partial object if any put throws JSONException.
     */
    public JSONObjectWrapper getJSONObject(){
        JSONObjectWrapper jsonVenue = null;
        try {
            jsonVenue = new JSONObjectWrapper();
            jsonVenue.put("id", id);
            jsonVenue.put("name", name);
            jsonVenue.put("url", url);
        } catch (JSONException e) {
            return null;
        }

        return jsonVenue;
    }

    /**
     * Listens on every venue when venueId is null or empty, and otherwise on that one venue. The
     * listener stays attached, and the caller needs the returned reference to remove it.
     */
    public static DatabaseReference query(DatabaseReference dbReference, String venueId, ValueEventListener firebaseValueQueryListener) {
        DatabaseReference dbMaps = null;
        if (TextUtils.isEmpty(venueId)) {
            dbMaps = dbReference.child(KEY_NODE);
        } else {
            dbMaps = dbReference.child(KEY_NODE).child(venueId);
        }
        dbMaps.addValueEventListener(firebaseValueQueryListener);
        return dbMaps;
    }
}
