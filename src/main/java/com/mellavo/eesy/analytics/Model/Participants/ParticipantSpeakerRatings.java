/*
 * Holds a participant's speaker-rating figures: a user name, a double average and two integer
 * totals. Firebase getValue builds it through the no-argument constructor and sets each public
 * field from the child key of the same name.
 */
package com.mellavo.eesy.analytics.Model.Participants;

public class ParticipantSpeakerRatings {

    public String userName;
    public double speakerRatingAverage;
    public int speakerTotalGivenRating;
    public int speakerTotalRatingCount;

    ParticipantSpeakerRatings() {}

    public ParticipantSpeakerRatings(String userName, double speakerRatingAverage, int speakerTotalGivenRating, int speakerTotalRatingCount) {
        this.userName = userName;
        this.speakerRatingAverage = speakerRatingAverage;
        this.speakerTotalGivenRating = speakerTotalGivenRating;
        this.speakerTotalRatingCount = speakerTotalRatingCount;
    }
}
