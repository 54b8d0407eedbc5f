/*
 * Listener interfaces for list screens: a generic item click, plus per-row actions for expert and
 * awardee items.
 */
package com.mellavo.eesy.ui;

import com.mellavo.eesy.data.model.Awardee;
import com.mellavo.eesy.data.model.Expert;

public class ListAction {

    public interface OnItemListener<T> {

        void onItemClick(T item);

    }

    public interface OnExpertItemListener {

        void onViewProfile(Expert expert);

        void onAskExpertQuestion(Expert expert);

        /**
         * Receives only the id and name, not the whole expert.
         */
        void onRateExpert(String expertId, String expertName);

    }

    public interface OnAwardeeItemListener {

        void onViewProfile(Awardee awardee);

        void onAskAwardeeQuestion(Awardee awardee);

        void onRateAwardee(String awardeeId);

    }
}
