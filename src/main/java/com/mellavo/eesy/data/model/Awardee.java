/*
 * Holds one awardee and reads awardees from the "info/awardees" node. The node can be read as a
 * live or single-read list ordered by billing, or as a single entry by key. parse turns a snapshot
 * into an Awardee.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

/**
 * Data container for an awardee
 */
@IgnoreExtraProperties
public class Awardee implements Serializable{

    private static final String AWARDEE_KEY_NODE = "info/awardees";

    public String id;
    public String name;
    public String affiliation;
    public String description;
    public String imageLink;
    public String role;
    /**
     * Sort key for the list queries; Firebase orders children ascending by it.
     */
    public long billing;

    public static DatabaseReference queryList(DatabaseReference root, ValueEventListener eventListener) {
        DatabaseReference ref = root.child(AWARDEE_KEY_NODE);
        ref.orderByChild("billing").addValueEventListener(eventListener);
        return ref;
    }

    /**
     * Fires once with the current list and then detaches, unlike queryList, whose listener stays
     * attached.
     */
    public static DatabaseReference queryListOnce(DatabaseReference root, ValueEventListener eventListener) {
        DatabaseReference ref = root.child(AWARDEE_KEY_NODE);
        ref.orderByChild("billing").addListenerForSingleValueEvent(eventListener);
        return ref;
    }

    /**
     * Reads the single awardee under key, only once.
     */
    public static DatabaseReference queryListByKey(DatabaseReference root, String key, ValueEventListener eventListener) {
        DatabaseReference ref = root.child(AWARDEE_KEY_NODE).child(key);
        ref.addListenerForSingleValueEvent(eventListener);
        return ref;
    }

    public static Awardee parse(DataSnapshot dataSnapshot) {
        Awardee awardee = new Awardee();
        // The id comes from the snapshot key; the other fields come from same-named children.
        awardee.id = dataSnapshot.getKey();
        awardee.name = EESYJsonParser.toString(dataSnapshot,"name");
        awardee.affiliation = EESYJsonParser.toString(dataSnapshot,"affiliation");
        awardee.description = EESYJsonParser.toString(dataSnapshot,"description");
        awardee.imageLink = EESYJsonParser.toString(dataSnapshot,"imageLink");
        awardee.billing = EESYJsonParser.toLong(dataSnapshot,"billing");
        awardee.role = EESYJsonParser.toString(dataSnapshot,"role");
        return awardee;
    }
}
