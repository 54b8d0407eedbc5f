/*
 * Screen that hosts RegisterFragment (and EnterContactFragment after it) in main_container.
 * Sign-in results the activity receives (Google, Facebook) are handed on to the fragment shown,
 * and back is ignored while that fragment is busy creating the account.
 */
package com.mellavo.eesy.authentication;

import androidx.fragment.app.Fragment;

import com.mellavo.eesy.R;

public class RegisterActivity extends LoginActivity {

    @Override
    protected void setupLayout() {
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.create_account));
    }

    @Override
    protected Fragment createFragment() {
        return new RegisterFragment();
    }
}
