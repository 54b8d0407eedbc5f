/*
 * Screen that hosts CodeListFragment, where the user joins an event by its code or picks one
 * joined before. The fragment brings its own toolbar and menu. Sign-in results the activity
 * receives are handed on to the fragment, and back is ignored while it is busy.
 */
package com.mellavo.eesy.authentication;

import androidx.fragment.app.Fragment;

import com.mellavo.eesy.R;

public class CodeListActivity extends LoginActivity {

    @Override
    protected void setupLayout() {
        setContentView(R.layout.container_fragment);
    }

    @Override
    protected Fragment createFragment() {
        return new CodeListFragment();
    }
}
