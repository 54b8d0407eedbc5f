/*
 * Pairs a participant's user name with their integer count of questions. Firebase fills the two
 * public fields from child keys of the same names.
 */
package com.mellavo.eesy.analytics.Model.Participants;

public class ParticipantTotalQuestionsModel {

    public String userName;
    public int participantTotalQuestions;

    ParticipantTotalQuestionsModel() {}

    public ParticipantTotalQuestionsModel(String userName, int participantTotalQuestions) {
        this.userName = userName;
        this.participantTotalQuestions = participantTotalQuestions;
    }
}
