/*
 * Opens the survey page from the Info tab and checks that its title is Survey and that its text
 * shows the joined event's name.
 */
package com.mellavo.eesy.survey;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.info.InfoRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The survey page from the info menu, on the event properties the home screen cached. */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    @Rule
    public InfoRun run = new InfoRun();

    @Test
    public void surveyShowsTheEventUnderItsTitle() throws Exception {
        run.join();
        MainActivity home = InfoRun.home(R.id.main_info);

        // Opens the entry labelled Survey and expects a SurveyActivity to have been started.
        SurveyActivity survey = InfoRun.open(home, "Survey", SurveyActivity.class);

        assertEquals("Survey", survey.getSupportActionBar().getTitle());
        assertEquals("Sample Summit", ((TextView) survey.findViewById(R.id.survey_textContent)).getText().toString());
    }
}
