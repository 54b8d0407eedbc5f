package com.mellavo.eesylib.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.mellavo.eesylib.R;

/**
 * Base of the app's fragments
 *
 * <p>
 *     A fragment whose layout brings its own Toolbar makes it the host activity's action bar
 *     (call from onCreateView with the inflated root). The host must be an AppCompatActivity.
 * </p>
 */
public class BaseFragment extends Fragment {

    /**
     * Makes the Toolbar in root the action bar, with the title as the action bar title
     *
     * @return the Toolbar, or null if root has none
     */
    public Toolbar setupActionBar(View root, int color, boolean applyBackHome, String title) {
        Toolbar toolbar = setupToolbar(root, color, applyBackHome);
        if (toolbar == null) return null;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
        return toolbar;
    }

    /**
     * Makes the Toolbar in root the action bar, with the title in a centred custom view
     *
     * @return the Toolbar, or null if root has none
     */
    public Toolbar setupCustomActionBar(View root, int color, boolean applyBackHome, String title) {
        Toolbar toolbar = setupToolbar(root, color, applyBackHome);
        if (toolbar == null) return null;

        TextView titleView = new TextView(toolbar.getContext());
        TextViewCompat.setTextAppearance(titleView, R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        titleView.setText(title);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(titleView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        actionBar.setDisplayShowCustomEnabled(true);
        return toolbar;
    }

    private Toolbar setupToolbar(View root, int color, boolean applyBackHome) {
        Toolbar toolbar = BaseActivity.findToolbar(root);
        if (toolbar == null) return null;

        toolbar.setBackgroundColor(color);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(applyBackHome);
        return toolbar;
    }
}
