/*
 * Hosts the company list screen. It sets a toolbar layout titled from the launching intent's title
 * extra, then places a CompaniesFragment in the main container and hands it all the intent's
 * extras, so the fragment can read its database node and category. It returns false from
 * listenToEvent and leaves eventOutput empty.
 */
package com.mellavo.eesy.company;

import android.os.Bundle;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;

public class CompaniesActivity extends FirebaseActivity {

    @Override
    public void eventOutput(Event output) {

    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);

        setupActionBar(true, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));

        // Check to see if we have a frame in which to embed the details
        // fragment directly in the containing UI.
        if (findViewById(R.id.main_container) != null) {

            // Only a first creation adds the fragment, because after a configuration change the
            // fragment manager restores the existing one and a second copy would be stacked.
            if (savedInstanceState == null) {
                CompaniesFragment companiesFragment = new CompaniesFragment();
                companiesFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, companiesFragment, "companylist")
                        .commit();
            }
        }
    }

}
