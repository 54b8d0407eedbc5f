/*
 * Models an expert record read from the info/expert node of the Firebase Realtime Database, and
 * can also be converted to and from JSON. The query methods attach a listener either to the whole
 * list ordered by billing or to one child by key. parse turns a snapshot into an Expert, while the
 * JSONObjectWrapper constructor and getJSONObject round-trip the same fields. Sorter orders loaded
 * experts by billing.
 */
package com.mellavo.eesy.data.model;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;

@IgnoreExtraProperties
public class Expert implements Serializable {

    private static final String EXPERT_KEY_NODE = "info/expert";
    public static final String KEY_AGENDA_EXPERT_NODE = "expert";

    /**
     * Starts true, and every reading path below also defaults it to true when the source data has
     * no value.
     */
    public boolean isRatable = true;

    public String id;
    public String name;
    public String affiliation;
    public String description;
    public String imageLink;
    public long billing;
    public String role;

    public Expert() {}

    /**
     * A null argument leaves every field at its default, with isRatable still true. Otherwise
     * absent keys fall back to empty strings, true, and a billing of 1. Unlike parse, this reads
     * id from a stored id entry.
     */
    public Expert(JSONObjectWrapper jsonObject) {
        if (jsonObject == null)
            return;
        id          = jsonObject.get("id", "");
        name        = jsonObject.get("name", "");
        affiliation = jsonObject.get("affiliation", "");
        description = jsonObject.get("description", "");
        imageLink   = jsonObject.get("imageLink", "");
        role        = jsonObject.get("role", "");
        isRatable   = jsonObject.get("isRatable", true);
        billing     = jsonObject.get("billing", 1);
    }

    /**
     * Writes the same keys the JSON constructor reads. Returns null if a put throws JSONException.
     */
    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper jsonObject = new JSONObjectWrapper();
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("affiliation", affiliation);
            jsonObject.put("description", description);
            jsonObject.put("imageLink", imageLink);
            jsonObject.put("role", role);
            jsonObject.put("isRatable", isRatable);
            jsonObject.put("billing", billing);
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * The listener stays attached and fires with the list ordered by billing, now and after each
     * change. The returned value is the unordered node.
     */
    public static DatabaseReference queryList(DatabaseReference root, ValueEventListener listener) {
        DatabaseReference node = root.child(EXPERT_KEY_NODE);
        Query query = node.orderByChild("billing");
        query.addValueEventListener(listener);
        return node;
    }

    /**
     * Same ordered read as queryList, but the listener fires once and is then removed.
     */
    public static DatabaseReference queryListOnce(DatabaseReference root, ValueEventListener listener) {
        DatabaseReference node = root.child(EXPERT_KEY_NODE);
        Query query = node.orderByChild("billing");
        query.addListenerForSingleValueEvent(listener);
        return node;
    }

    /**
     * Reads a single expert once; key names the child under the expert list.
     */
    public static DatabaseReference queryListByKey(DatabaseReference root, String key, ValueEventListener listener) {
        DatabaseReference node = root.child(EXPERT_KEY_NODE).child(key);
        node.addListenerForSingleValueEvent(listener);
        return node;
    }


    /**
     * The id comes from the snapshot key here, not from a stored field. isRatable defaults to true
     * when absent.
     */
    public static Expert parse(DataSnapshot itemSnapshot) {
        Expert expert = new Expert();
        expert.id = itemSnapshot.getKey();
        expert.name = EESYJsonParser.toString(itemSnapshot, "name");
        expert.affiliation = EESYJsonParser.toString(itemSnapshot, "affiliation");
        expert.description = EESYJsonParser.toString(itemSnapshot, "description");
        expert.imageLink = EESYJsonParser.toString(itemSnapshot, "imageLink");
        expert.billing = EESYJsonParser.toLong(itemSnapshot, "billing");
        expert.isRatable = EESYJsonParser.toBool(itemSnapshot, "isRatable", true);
        expert.role = EESYJsonParser.toString(itemSnapshot, "role");
        return expert;
    }

    /**
     * Orders by billing ascending by subtracting the two values. For example, billing 3 against 7
     * gives -4, so the first sorts earlier. A null on either side compares as equal.
     */
    public static class Sorter implements Comparator<Expert> {
        @Override
        public int compare(Expert expertOne, Expert expertTwo) {
            int result = 0;
            if (expertOne == null || expertTwo == null) {
                result = 0;
            } else {
                result = (int)(expertOne.billing - expertTwo.billing);
            }
            return result;
        }
    }
}
