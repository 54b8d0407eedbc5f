/*
 * Label and count pair; it can be built from parts or parsed from text in the form
 * "label|||count". decrement lowers the count but never below zero.
 */
package com.mellavo.eesy.data.model;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.regex.Pattern;

@IgnoreExtraProperties
public class Stub implements Serializable {

    public String label;
    public int value;

    public Stub() {
        label = "";
        value = 0;
    }

    public Stub(String label, int value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Blank input returns early, leaving label null and value 0, unlike the no-argument
     * constructor, which sets label to "".
     */
    public Stub(String item) {
        if (!FormatUtility.isValidTrim(item)) return;
        // "|||" is a literal delimiter, not a regex
        String[] splits = item.split(Pattern.quote("|||"));
        // Text without the delimiter comes back as one element, so "Seat A" gives label "Seat A"
        // and value 0. "Seat A|||12" gives value 12. "Seat A|||x" gives 0, because the count must
        // be all digits.
        this.label = splits.length > 0 ? splits[0] : "";
        this.value = splits.length > 1 && splits[1].trim().matches("[0-9]+") ? Integer.valueOf(splits[1].trim()) : 0;
    }

    /**
     * Returns true only when the count was lowered; at 0 it stays 0 and returns false.
     */
    public boolean decrement() {
        if (value > 0) {
            value--;
            return true;
        }
        return false;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
