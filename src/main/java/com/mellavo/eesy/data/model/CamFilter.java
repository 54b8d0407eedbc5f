/*
 * Reads camera filter entries (id, port, thumb) from the "camfilter" node. It offers live
 * listeners on the whole node or on one key, and parse builds an entry from a snapshot.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class CamFilter implements Serializable{

    private static final String KEY_NODE = "camfilter";

    public static final String CHILD_KEY_F0 = "camF0";
    public static final String CHILD_KEY_F1 = "camF1";
    public static final String CHILD_KEY_F2 = "camF2";
    public static final String CHILD_KEY_F3 = "camF3";
    public static final String CHILD_KEY_F4 = "camF4";

    public String id;
    public String port;
    public String thumb;

    public static DatabaseReference query(DatabaseReference root, ValueEventListener eventListener) {
        DatabaseReference ref = root.child(KEY_NODE);
        ref.addValueEventListener(eventListener);
        return ref;
    }

    public static DatabaseReference queryByKey(DatabaseReference root, String key, ValueEventListener eventListener) {
        // Listens to one child of the node and stays attached until the listener is removed from
        // the returned reference.
        DatabaseReference ref = root.child(KEY_NODE).child(key);
        ref.addValueEventListener(eventListener);
        return ref;
    }

    public static CamFilter parse(DataSnapshot dataSnapshot) {
        CamFilter camFilter = new CamFilter();
        // id is read from an "id" child rather than the snapshot key, so an entry without that
        // child gets whatever toString returns for a missing value.
        camFilter.id = EESYJsonParser.toString(dataSnapshot,"id");
        camFilter.port = EESYJsonParser.toString(dataSnapshot,"port");
        camFilter.thumb = EESYJsonParser.toString(dataSnapshot,"thumb");
        return camFilter;
    }
}
