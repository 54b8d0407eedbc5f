/*
 * Hosts ExpertsFragment under a toolbar whose title comes from the EXTRA_TITLE intent extra. It
 * also sends a "view_experts" analytics event tagged with the stored event code. It returns false
 * from listenToEvent, and its eventOutput is empty.
 */
package com.mellavo.eesy.expert;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;

public class ExpertActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        Intent intent = getIntent();
        setupActionBar(true, intent.getStringExtra("com.mellavo.eesy.EXTRA_TITLE"));

        // Runs on every onCreate, including recreation after a configuration change, so one visit
        // can send several events.
        AnalyticsUtils.sendEvent("view_experts",
                "item_name", PreferencesWrapper.getEventCode(this));

        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null && findViewById(R.id.main_container) != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, new ExpertsFragment());
            transaction.commit();
        }
    }
}
