/*
 * Groups three per-participant analytics sub-nodes, totalQuestions, speakerRatings and
 * sessionRatings, read by AnalyticsFragment from each child of analytics/participants. Field names
 * must match the child keys for Firebase to fill them.
 */
package com.mellavo.eesy.analytics.Model.Participants;

public class ParticipantModel {

    public ParticipantTotalQuestionsModel totalQuestions;
    public ParticipantSpeakerRatings speakerRatings;
    public ParticipantSessionRatings sessionRatings;

    ParticipantModel() {}

    public ParticipantModel(ParticipantTotalQuestionsModel totalQuestions, ParticipantSpeakerRatings speakerRatings,
                            ParticipantSessionRatings sessionRatings) {
        this.totalQuestions = totalQuestions;
        this.speakerRatings = speakerRatings;
        this.sessionRatings = sessionRatings;
    }
}
