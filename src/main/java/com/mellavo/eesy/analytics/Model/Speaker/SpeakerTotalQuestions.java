/*
 * Holds a speaker's name and integer total of questions, filled by Firebase from keys matching the
 * field names.
 */
package com.mellavo.eesy.analytics.Model.Speaker;

public class SpeakerTotalQuestions {

    public String name;
    public int speakerTotalQuestions;

    SpeakerTotalQuestions() {}

    public SpeakerTotalQuestions(String name, int speakerTotalQuestions) {
        this.name = name;
        this.speakerTotalQuestions = speakerTotalQuestions;
    }
}
