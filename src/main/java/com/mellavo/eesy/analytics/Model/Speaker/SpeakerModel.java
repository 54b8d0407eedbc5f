/*
 * Groups a speaker's visits, questions and ratings sub-nodes from one child of analytics/speakers.
 * The public constructor takes the visits value first, then questions and ratings.
 */
package com.mellavo.eesy.analytics.Model.Speaker;

public class SpeakerModel {

    public SpeakerProfileVisits visits;
    public SpeakerTotalQuestions questions;
    public SpeakerRatings ratings;

    SpeakerModel() {}

    public SpeakerModel(SpeakerProfileVisits speakerProfileVisits, SpeakerTotalQuestions questions, SpeakerRatings ratings) {
        this.visits = speakerProfileVisits;
        this.questions = questions;
        this.ratings = ratings;
    }
}
