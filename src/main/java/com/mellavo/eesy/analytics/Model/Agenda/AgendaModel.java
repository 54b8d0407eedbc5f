/*
 * Firebase mapping target for one agenda entry, wrapping its ratings sub-node.
 */
package com.mellavo.eesy.analytics.Model.Agenda;

public class AgendaModel {

    public AgendaRatingModel ratings;

    AgendaModel() {}

    public AgendaModel(AgendaRatingModel ratings) {
        this.ratings = ratings;
    }
}
