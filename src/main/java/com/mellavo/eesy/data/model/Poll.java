/*
 * Firebase-mapped poll with an id, a question, responses and options, read from pollList/<key>.
 * Each query helper attaches a listener and returns the reference, so the caller can remove that
 * listener later.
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
import java.util.List;

@IgnoreExtraProperties
public class Poll implements Serializable {

    public String id;
    public String question;
    public HashMap<String, Boolean> responses;
    public List<PollOption> options;

    private static final String KEY_NODE = "pollList";

    /**
     * The single-value listener fires once with the poll's current data and is then dropped by
     * Firebase.
     */
    public static DatabaseReference queryByKey(DatabaseReference reference, String key, ValueEventListener valueEventListener) {
        DatabaseReference dr = reference.child(KEY_NODE).child(key);
        dr.addListenerForSingleValueEvent(valueEventListener);
        return dr;
    }

    /**
     * A child listener stays attached and fires for each child added, changed, moved or removed
     * until the caller removes it.
     */
    public static DatabaseReference queryByKey(DatabaseReference reference, String key, ChildEventListener childEventListener) {
        DatabaseReference dr = reference.child(KEY_NODE).child(key);
        dr.addChildEventListener(childEventListener);
        return dr;
    }

    /**
     * Only the snapshot key and question text are filled; responses and options stay null.
     */
    public static Poll parse(DataSnapshot snapshot) {
        Poll item = new Poll();
        item.id = snapshot.getKey();
        item.question = EESYJsonParser.toString(snapshot, "question");
        return item;
    }

}
