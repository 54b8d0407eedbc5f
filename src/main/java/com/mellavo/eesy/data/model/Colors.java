/*
 * Loads the app's colour settings from the "color" node as strings and keeps a live listener on
 * it.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

public class Colors implements Serializable{

    private static final String KEY_NODE = "color";

    public String primaryColor;
    public String secondaryColor;
    public String onGoingColor;

    public String headerTitleColor;
    public String headerLabelColor;

    public static DatabaseReference query(DatabaseReference root, ValueEventListener eventListener) {
        DatabaseReference ref = root.child(KEY_NODE);
        ref.addValueEventListener(eventListener);
        return ref;
    }

    /**
     * Each colour stays in its stored string form; converting it to a colour value is left to the
     * caller.
     */
    public static Colors parse(DataSnapshot dataSnapshot) {
        Colors colors = new Colors();
        colors.primaryColor         = EESYJsonParser.toString(dataSnapshot,"primaryColor");
        colors.secondaryColor       = EESYJsonParser.toString(dataSnapshot,"secondaryColor");
        colors.onGoingColor         = EESYJsonParser.toString(dataSnapshot,"onGoingColor");
        colors.headerTitleColor     = EESYJsonParser.toString(dataSnapshot,"headerTitleColor");
        colors.headerLabelColor     = EESYJsonParser.toString(dataSnapshot,"headerLabelColor");
        return colors;
    }
}
