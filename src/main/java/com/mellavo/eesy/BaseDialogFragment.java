/*
 * Base of the app's small dialogs: the subclass gives the content view in createDialogView and
 * the base wraps it in a dialog. showDialog prepares the activity's fragment manager for a dialog
 * under a tag, dismissing one still shown under that tag.
 */
package com.mellavo.eesy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Returns the fragment manager to show the dialog with, or null when the activity is gone.
     * A dialog still shown under the tag is dismissed. One back stack entry is added, which the
     * caller pops once the new dialog is shown, so the host's own entries stay.
     */
    public static FragmentManager showDialog(FragmentActivity activity, String tag) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment previous = fragmentManager.findFragmentByTag(tag);
        if (previous instanceof DialogFragment) {
            ((DialogFragment) previous).dismiss();
        }
        fragmentManager.beginTransaction().addToBackStack(null).commit();
        return fragmentManager;
    }

    protected abstract View createDialogView();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setView(createDialogView())
                .create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
