/*
 * Holds a participant's session-rating figures: a user name, a double average and two integer
 * totals. Firebase getValue builds it through the no-argument constructor and sets each public
 * field from the child key of the same name.
 */
package com.mellavo.eesy.analytics.Model.Participants;

public class ParticipantSessionRatings {

    public String userName;
    public double sessionRatingAverage;
    public int sessionTotalGivenRating;
    public int sessionTotalRatingCount;

    ParticipantSessionRatings() {}

    public ParticipantSessionRatings(String userName, double sessionRatingAverage, int sessionTotalGivenRating, int sessionTotalRatingCount) {
        this.userName = userName;
        this.sessionRatingAverage = sessionRatingAverage;
        this.sessionTotalGivenRating = sessionTotalGivenRating;
        this.sessionTotalRatingCount = sessionTotalRatingCount;
    }
}
