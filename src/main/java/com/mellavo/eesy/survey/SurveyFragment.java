/*
 * Shows the current event's name as the survey text. Each onStart reads the content-properties
 * JSON from preferences, builds an Event from it, and sets the name into the text view created in
 * onCreateView. Invalid JSON leaves the text unchanged.
 */
package com.mellavo.eesy.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.PrintException;

import org.json.JSONException;

public class SurveyFragment extends FirebaseFragment
{
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.detail_survey, container, false);

        textView = (TextView)rootView.findViewById(R.id.survey_textContent);

        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try
        {

            final String contentProperties = PreferencesWrapper.getContentProperties(getActivity());

            // An invalid or missing properties string skips the update, leaving the layout's
            // default text.
            if (JSONObjectWrapper.isValid(contentProperties))
            {
                JSONObjectWrapper contentPropertiesJSONObjectWrapper = new JSONObjectWrapper(contentProperties);
                Event event = new Event(contentPropertiesJSONObjectWrapper);

                // A null name keeps whatever text is already shown.
                if (event.name != null)
                {
                    textView.setText(event.name);
                }
            }

        }
        catch (JSONException exception)
        {
            // A parse failure is only reported; the view keeps its previous text.
            PrintException.print(getActivity(), exception);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
