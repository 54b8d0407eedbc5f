/*
 * Screen that hosts PollFragment inside a toolbar layout and passes the launching intent's extras
 * on as its arguments. The fragment is added only on first creation, because a recreated activity
 * gets the fragment back from the fragment manager. listenToEvent returns false, so eventOutput is
 * never needed and is left empty.
 */
package com.mellavo.eesy.feedback;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;

/**
 * Activity class for listing poll questions for an event
 */
public class PollActivity extends FirebaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.answer_poll));

        // Start Poll Questions
        Bundle extra = getIntent().getExtras();
        // On recreation the existing PollFragment is restored, so it is not replaced here.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, PollFragment.getNewInstance(extra))
                    .commit();
        }
        // End Poll Questions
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
