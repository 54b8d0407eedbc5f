/*
 * Screen that hosts QuestionsListFragment for a session: the speaker reads the questions asked to
 * them (extras: session id, speaker id, speaker name). The extras are the fragment's arguments.
 */
package com.mellavo.eesy.questions;

import android.os.Bundle;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;

public class QuestionsListActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getScreenTitle());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, QuestionsListFragment.getNewInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    protected String getScreenTitle() {
        return getString(R.string.navigation_questions);
    }

    @Override
    protected boolean listenToEvent() {
        return false;
    }

    @Override
    protected void eventOutput(Event event) {
        // EMPTY CALLBACK
    }
}
