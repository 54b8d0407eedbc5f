/*
 * Screen that shows the engagement chart: it sets the toolbar layout and title, then places an
 * EngagementFragment built from the launching intent's extras into the main container.
 */
package com.mellavo.eesy.engagement;

import android.os.Bundle;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.PreferencesWrapper;

public class EngagementActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(final Event event) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);

        setupActionBar(true, PreferencesWrapper.getInfoLabel(this, "info_engagement_title", getString(R.string.navigation_engagement)));

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment itself.
        if (savedInstanceState == null) {
            if (findViewById(R.id.main_container) != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, EngagementFragment.getNewInstance(getIntent().getExtras()))
                        .commit();
            }
        }
    }
}
