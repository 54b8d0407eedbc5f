/*
 * Firebase-mapped answer option of a poll, read from the "options" child of whatever reference the
 * caller passes. The query helpers attach a lasting listener and return the reference so it can be
 * removed later.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.HashMap;

@IgnoreExtraProperties
public class PollOption implements Serializable {

    public String id;
    public String imageUrl;
    public String value;
    public long responseCount;
    public HashMap<String, Boolean> responses;

    private static final String PARENT = "options";

    /**
     * Unlike a single-value read, this listener fires again on every change under options until it
     * is removed.
     */
    public static DatabaseReference query(DatabaseReference reference, ValueEventListener valueEventListener) {
        DatabaseReference dr = reference.child(PARENT);
        dr.addValueEventListener(valueEventListener);
        return dr;
    }

    public static DatabaseReference query(DatabaseReference reference, ChildEventListener childEventListener) {
        DatabaseReference dr = reference.child(PARENT);
        dr.addChildEventListener(childEventListener);
        return dr;
    }

    /**
     * responses is not read and stays null; the id is the snapshot key, not a field of the stored
     * object.
     */
    public static PollOption parse(DataSnapshot snapshot) {
        PollOption option = new PollOption();
        option.id = snapshot.getKey();
        option.imageUrl = EESYJsonParser.toString(snapshot, "imageUrl");
        option.value = EESYJsonParser.toString(snapshot, "value");
        option.responseCount = EESYJsonParser.toLong(snapshot, "responseCount");

        return option;
    }
}
