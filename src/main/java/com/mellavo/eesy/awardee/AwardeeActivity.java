/*
 * Hosts AwardeesFragment in a toolbar screen whose title comes from the intent's title extra, and
 * logs a view event. It opts out of event delivery: listenToEvent returns false and eventOutput
 * ignores its input.
 */
package com.mellavo.eesy.awardee;

import android.os.Bundle;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesylib.util.AnalyticsUtils;

public class AwardeeActivity extends FirebaseActivity {

    public AwardeeActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));
        AnalyticsUtils.sendEvent("view_awardees");

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on a fresh start and only when the container exists in the layout.
        if (savedInstanceState == null && findViewById(R.id.main_container) != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new AwardeesFragment())
                    .commit();
        }
    }

    @Override
    public void eventOutput(Event event) {/* Do nothing */}

    @Override
    public boolean listenToEvent() {
        return false;
    }
}
