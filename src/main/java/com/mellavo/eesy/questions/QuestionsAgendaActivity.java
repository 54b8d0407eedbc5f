/*
 * Screen of Info > Questions for an organizer: QuestionsListFragment without a session, so it
 * lists the questions of every session grouped by speaker. The title comes with the intent.
 */
package com.mellavo.eesy.questions;

public class QuestionsAgendaActivity extends QuestionsListActivity {

    @Override
    protected String getScreenTitle() {
        return getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
    }
}
