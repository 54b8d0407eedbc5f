/*
 * Holds a speaker's name and integer profile-visit total, filled by Firebase from child keys
 * matching the field names.
 */
package com.mellavo.eesy.analytics.Model.Speaker;

public class SpeakerProfileVisits {

    public String name;
    public int speakerProfileTotalVisits;

    SpeakerProfileVisits() {}

    public SpeakerProfileVisits(String name, int speakerProfileTotalVisits) {
        this.name = name;
        this.speakerProfileTotalVisits = speakerProfileTotalVisits;
    }
}
