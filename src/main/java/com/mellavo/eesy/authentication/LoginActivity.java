/*
 * Screen that hosts LoginFragment (and the forgot-password fragments it opens) in main_container.
 * Sign-in results the activity receives (Google, Facebook) are handed on to the fragment shown,
 * and back is ignored while that fragment is busy signing in. RegisterActivity and CodeListActivity
 * host their fragments the same way.
 */
package com.mellavo.eesy.authentication;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesylib.util.AuthUtils;

public class LoginActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, createFragment())
                    .commit();
        }
    }

    protected void setupLayout() {
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.title_sign_in));
    }

    protected Fragment createFragment() {
        return new LoginFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google sign-in is started with the activity; results of requests started by a
        // fragment reach it directly.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment != null && (requestCode == AuthUtils.RC_GOOGLE_SIGN_IN || FacebookSdk.isFacebookRequestCode(requestCode))) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment instanceof BaseAuthFragment && !((BaseAuthFragment) fragment).isBackNavAllowed()) {
            return;
        }
        super.onBackPressed();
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
