/*
 * Describes one beacon (identifier, major, minor, uuid) stored under "properties/beacons". It
 * offers live listeners on the whole list or on one key, and parse builds an instance from a
 * snapshot.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class Beacons implements Serializable {

    public String identifier;
    public long major;
    public long minor;
    public String uuid;

    /**
     * Debug text, e.g. identifier a, major 1, minor 2, uuid u gives
     * "identifier:a|major:1|minor:2|uuid:u***".
     */
    public String print() {
        String format = "identifier:"+identifier+"|" +
                        "major:"+major+"|" +
                        "minor:"+minor+"|" +
                        "uuid:"+uuid+"***";
        return format;
    }

    private static final String KEY_NODE = "properties/beacons";

    public static DatabaseReference query(DatabaseReference root, ValueEventListener eventListener) {
        DatabaseReference ref = root.child(KEY_NODE);
        // The listener stays attached and fires again on every change until removed from the
        // returned reference.
        ref.addValueEventListener(eventListener);
        return ref;
    }

    public static DatabaseReference queryByKey(DatabaseReference root, String key, ValueEventListener eventListener) {
        DatabaseReference ref = root.child(KEY_NODE).child(key);
        ref.addValueEventListener(eventListener);
        return ref;
    }

    /**
     * Unlike Agenda and Awardee, the snapshot key is not kept; only the four child values are
     * read.
     */
    public static Beacons parse(DataSnapshot dataSnapshot) {
        Beacons beacons = new Beacons();
        beacons.identifier = EESYJsonParser.toString(dataSnapshot,"identifier");
        beacons.major = EESYJsonParser.toLong(dataSnapshot,"major");
        beacons.minor = EESYJsonParser.toLong(dataSnapshot,"minor");
        beacons.uuid = EESYJsonParser.toString(dataSnapshot,"uuid");
        return beacons;
    }

}
