/*
 * Screen that shows the survey inside a toolbar layout, titled from the EXTRA_TITLE intent extra.
 * On the first creation it places a SurveyFragment into main_container. When savedInstanceState is
 * set, it adds nothing because the fragment manager restores the existing fragment. It returns
 * false from listenToEvent and does nothing in eventOutput.
 */
package com.mellavo.eesy.survey;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;

public class SurveyActivity extends FirebaseActivity
{
    public SurveyActivity()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        Intent intent = getIntent();
        String title = intent.getStringExtra("com.mellavo.eesy.EXTRA_TITLE");

        setupActionBar(true, title);

        // Adding the fragment again after recreation would stack a second copy over the restored
        // one.
        if (savedInstanceState == null)
        {
            // During initial setup, plug in the SurveyFragment.
            if (findViewById(R.id.main_container) != null)
            {
                Fragment surveyFragment = new SurveyFragment();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_container, surveyFragment)
                        .commit();
            }
        }
    }

    @Override
    public boolean listenToEvent()
    {
        return false;
    }


    @Override
    public void eventOutput(Event event)
    {

    }


}
