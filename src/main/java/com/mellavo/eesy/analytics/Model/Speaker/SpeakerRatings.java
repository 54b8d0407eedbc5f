/*
 * Holds a speaker's rating figures: a name, a double average and two integer totals. Firebase
 * creates it through the no-argument constructor and fills each public field from the child key of
 * the same name.
 */
package com.mellavo.eesy.analytics.Model.Speaker;

public class SpeakerRatings {

    public String name;
    public double speakerAverageRating;
    public int speakerTotalGivenRating;
    public int speakerTotalRatingCount;

    SpeakerRatings() {}

    public SpeakerRatings(String name, double speakerAverageRating, int speakerTotalGivenRating, int speakerTotalRatingCount) {
        this.name = name;
        this.speakerAverageRating = speakerAverageRating;
        this.speakerTotalGivenRating = speakerTotalGivenRating;
        this.speakerTotalRatingCount = speakerTotalRatingCount;
    }
}
