/*
 * Screen that hosts AskQuestionFragment inside a toolbar layout and passes the launching intent's
 * extras on as the fragment's arguments. The fragment is added only on first creation, because
 * after recreation the fragment manager restores the existing one. listenToEvent returns false,
 * which opts this screen out of the base activity's event callback, so eventOutput is left empty.
 */
package com.mellavo.eesy.feedback;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;

/**
 * Activity class for sending questions to a specific time slot
 */
public class AskQuestionActivity extends FirebaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.ask_question));

        // Start Ask Question Form
        Bundle extra = getIntent().getExtras();
        // Skipped when savedInstanceState is non-null, because the restored fragment is already
        // attached and replacing it would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, AskQuestionFragment.getNewInstance(extra))
                    .commit();
        }
        // End Ask Question Form
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
        // EMPTY CALLBACK
    }
}
