/*
 * Shows the entry screen for signed-out users with two buttons, one opening LoginActivity and one
 * opening RegisterActivity. On creation it also opens the app's content manager and logs how many
 * user events are stored, as a debug check.
 */
package com.mellavo.eesy.authentication;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.database.ContentManager;
import com.mellavo.eesy.resources.ButtonLightTextStates;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.DebugLog;

public class WelcomeLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentManager mContent;

        setContentView(R.layout.container_welcome_login);

        Button btnLogin = findViewById(R.id.btn_login);
        Button btnCreateAccount = findViewById(R.id.action_register);

        btnLogin.setOnClickListener(this);
        btnCreateAccount.setOnClickListener(this);

        btnLogin.setTextColor(new ButtonLightTextStates(this));
        // The content manager may be null and the query may return a null cursor; the log then
        // prints "NULL", and a real cursor is closed right after counting so it is not leaked.
        mContent = ((MainApp) getApplication()).openContentManager();
        if (mContent != null) {
            Cursor cursor = mContent.selectAllUserEvents();
            DebugLog.w(this, "UserEvents count:"
                    + (cursor != null ? cursor.getCount() : "NULL") + "***");
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_register:
                startActivity(new Intent(WelcomeLoginActivity.this, RegisterActivity.class));
                break;
            case R.id.btn_login:
                startActivity(new Intent(WelcomeLoginActivity.this, LoginActivity.class));
                break;
            // Any other view id is only logged.
            default:
                DebugLog.w(this, "Action not supported");
        }
    }
}
