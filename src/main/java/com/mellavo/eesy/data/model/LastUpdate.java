/*
 * Reads update markers from the lastupdate branch of the Firebase Realtime Database. query keeps a
 * listener on one child, named by a key such as the KEY_NODE_* constants. parse copies that
 * snapshot's id, lastSync string, timestamp and user id into a LastUpdate.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class LastUpdate implements Serializable {
    private static final String KEY_NODE = "lastupdate";

    public static final String KEY_NODE_FEATURES = "features";
    public static final String KEY_NODE_TABS = "tabs";
    public static final String KEY_NODE_AGENDA = "agenda";
    public static final String KEY_NODE_PROPERTIES = "properties";

    public String id;
    public String lastSync;
    public long updateTimestamp;
    public String userId;

    /**
     * The key is appended under lastupdate; for example, KEY_NODE_AGENDA gives lastupdate/agenda.
     * The listener fires now and after each change.
     */
    public static DatabaseReference query(DatabaseReference root, ValueEventListener listener, String key) {
        DatabaseReference node = root.child(KEY_NODE).child(key);
        node.addValueEventListener(listener);
        return node;
    }

    /**
     * The id comes from a stored id field, not from the snapshot key.
     */
    public static LastUpdate parse(DataSnapshot dataSnapshot) {
        LastUpdate lastUpdate = new LastUpdate();

        lastUpdate.id = EESYJsonParser.toString(dataSnapshot, "id");
        lastUpdate.lastSync = EESYJsonParser.toString(dataSnapshot, "lastSync");
        lastUpdate.updateTimestamp = EESYJsonParser.toLong(dataSnapshot, "updateTimestamp");
        lastUpdate.userId = EESYJsonParser.toString(dataSnapshot, "userId");
        return lastUpdate;
    }
}
