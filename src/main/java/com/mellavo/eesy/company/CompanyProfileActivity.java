/*
 * Screen that hosts CompanyProfileFragment for one partner or exhibitor; the intent's extras
 * (database node and company id) are the fragment's arguments. The title names the list the
 * company belongs to.
 */
package com.mellavo.eesy.company;

import android.os.Bundle;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;

public class CompanyProfileActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        // node "info/exhibitor" or "info/partner"
        String databaseNode = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_DB_NODE");
        boolean isExhibitor = databaseNode != null && databaseNode.endsWith("exhibitor");
        setupActionBar(true, getString(isExhibitor ? R.string.navigation_exhibitor : R.string.navigation_partner));

        if (savedInstanceState == null) {
            CompanyProfileFragment profileFragment = new CompanyProfileFragment();
            profileFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, profileFragment)
                    .commit();
        }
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
