package com.mellavo.eesylib.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.auth.FirebaseUser;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;

/**
 * Base of the app's activities
 *
 * <p>
 *     Holds the sign-in helper and sets up the layout's Toolbar as the action bar.
 * </p>
 */
public class BaseActivity extends AppCompatActivity {

    public AuthUtils authUtils;

    private Toolbar toolbar;
    // color asked for before the layout had a toolbar; applied once it has one
    private Integer toolbarColor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authUtils = new AuthUtils();
        AnalyticsUtils.init(this);
    }

    /**
     * Makes the layout's Toolbar the action bar
     *
     * @param applyBackHome show the up arrow (the activity handles android.R.id.home)
     * @param title action bar title
     *
     * @return the Toolbar, or null if the layout has none
     */
    public Toolbar setupActionBar(boolean applyBackHome, String title) {
        toolbar = findToolbar(findViewById(android.R.id.content));
        if (toolbar == null) return null;

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(applyBackHome);
            actionBar.setTitle(title);
        }
        if (toolbarColor != null) {
            toolbar.setBackgroundColor(toolbarColor);
        }
        return toolbar;
    }

    /**
     * Colors the toolbar, now if it is set up, else once setupActionBar finds it
     */
    public void setToolbarColor(int color) {
        toolbarColor = color;
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * @return the signed-in Firebase user's id, or null
     */
    public String getFirebaseUserId() {
        FirebaseUser user = authUtils.getCurrentUser();
        return user != null ? user.getUid() : null;
    }

    /**
     * Hands the answer to a permission request made through this activity on to its fragments,
     * which AppCompat leaves out
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dispatchPermissionsResult(getSupportFragmentManager(), requestCode, permissions, grantResults);
    }

    private static void dispatchPermissionsResult(FragmentManager fragmentManager, int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                dispatchPermissionsResult(fragment.getChildFragmentManager(), requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Finds the first Toolbar in a view tree
     */
    static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null) return toolbar;
            }
        }
        return null;
    }
}
