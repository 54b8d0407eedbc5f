/*
 * Hosts EditProfileFragment below a toolbar with an up arrow and intercepts the up action: when
 * the fragment reports unsaved edits, a discard dialog must be confirmed before the activity
 * closes. The activity ignores events, since listenToEvent returns false and eventOutput is empty.
 */
package com.mellavo.eesy.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.UIUtils;

public class EditProfileActivity extends FirebaseActivity {

    private EditProfileFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.navigation_profile_edit));

        fragment = new EditProfileFragment();
        // The field keeps the instance just placed in the container, which is the one
        // onOptionsItemSelected asks about edits.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The dialog appears only when there are unsaved edits, and its discard button
            // dismisses it and then finishes the activity. Returning true consumes the up action
            // in both branches.
            if (fragment != null && fragment.hasBeenEdited()) {
                UIUtils.createTwoButtonPopup(this,
                        getString(R.string.discard_changes),
                        getString(R.string.discard_profile_edit_message),
                        getString(R.string.discard),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();

            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {

    }
}
