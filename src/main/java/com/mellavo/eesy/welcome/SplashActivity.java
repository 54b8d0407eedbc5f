/*
 * Launcher. Routes to the first screen the user needs: the welcome screen when nobody is signed
 * in, otherwise home (MainActivity when an event was joined, the event code list when not).
 * MainApp has already pointed the content reference to the stored event.
 */
package com.mellavo.eesy.welcome;

import android.content.Intent;
import android.os.Bundle;

import com.mellavo.eesy.authentication.WelcomeLoginActivity;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Signed in: the login was completed here and Firebase still holds the user.
        boolean isSignedIn = AuthUtils.isLoggedIn(this) && authUtils.getCurrentUser() != null;
        DebugLog.w(this, "onCreate isSignedIn:" + isSignedIn + "***");

        if (isSignedIn) {
            AppUtils.launchHome(this);
        } else {
            startActivity(new Intent(this, WelcomeLoginActivity.class));
            finish();
        }
    }
}
