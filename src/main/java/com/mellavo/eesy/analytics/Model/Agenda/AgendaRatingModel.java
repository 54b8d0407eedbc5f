/*
 * Firebase mapping target for an agenda entry's ratings node: a name plus an average, a
 * given-rating total and a rating count. Public field names must equal the database keys, since
 * getValue fills fields by matching name.
 */
package com.mellavo.eesy.analytics.Model.Agenda;

public class AgendaRatingModel {

    public String name;
    public double agendaAverageRating;
    public int agendaTotalGivenRating;
    public int agendaTotalRatingCount;

    AgendaRatingModel() {}

    public AgendaRatingModel(String name, double agendaAverageRating, int agendaTotalGivenRating, int agendaTotalRatingCount) {
        this.name = name;
        this.agendaAverageRating = agendaAverageRating;
        this.agendaTotalGivenRating = agendaTotalGivenRating;
        this.agendaTotalRatingCount = agendaTotalRatingCount;
    }
}
