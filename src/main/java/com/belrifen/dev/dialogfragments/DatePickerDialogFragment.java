/*
 * Shows a date picker dialog for a control chosen by the caller and reports the picked date back
 * through a TimeDatePickerListener. The static show() stores the listener in a shared static
 * field, removes any dialog left under the same tag, and builds a fragment whose arguments carry
 * the control id and the starting date. onCreate copies those arguments into fields,
 * onCreateDialog turns them into a DatePickerDialog, and onDateSet passes the picked values with
 * the control id to the listener.
 */
package com.belrifen.dev.dialogfragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrifen.dev.listeners.TimeDatePickerListener;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * The tag text is the same as TimePickerDialogFragment's, so show() in either class finds and
     * removes a dialog left by the other.
     */
    private static final String TAG = "TimePickerDialogFragment";

    private static final String ARG_CONTROL_ID = "controlId";
    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "monthOfYear";
    private static final String ARG_DAY = "dayOfMonth";

    private int controlId;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    /**
     * Static, so one listener serves every instance: the most recent show() call decides who
     * receives onDateSet results.
     */
    static private TimeDatePickerListener listener;

    public DatePickerDialogFragment() {
    }

    /**
     * Arguments go into a Bundle rather than fields set directly, so a fragment recreated by the
     * framework through the empty constructor still reads them in onCreate.
     */
    static private DatePickerDialogFragment newInstance(int controlId, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_CONTROL_ID, controlId);
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, monthOfYear);
        args.putInt(ARG_DAY, dayOfMonth);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * monthOfYear uses Calendar numbering, 0 for January; a negative month, or a year or day of 0
     * or less, is replaced by today's value in onCreateDialog.
     */
    static public void show(FragmentActivity context, TimeDatePickerListener listener, int controlId, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialogFragment.listener = listener;

        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The earlier tagged fragment is removed in its own committed transaction before the new
        // dialog is shown under the same tag.
        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        ft.commit();

        DatePickerDialogFragment fragmentDialog = DatePickerDialogFragment.newInstance(controlId, year, monthOfYear, dayOfMonth);

        if (!fragmentDialog.isVisible()) {
            fragmentDialog.show(fm, TAG);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments the fields stay 0, so onCreateDialog falls back to the current year
        // and day but opens on month 0.
        if (bundle != null) {
            controlId = bundle.getInt(ARG_CONTROL_ID);
            year = bundle.getInt(ARG_YEAR);
            monthOfYear = bundle.getInt(ARG_MONTH);
            dayOfMonth = bundle.getInt(ARG_DAY);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();

        // Example: year 0, month 5, day 0 opens on the current year, month index 5 and the current
        // day of month; month keeps 0 because only negatives fall back.
        final int year = (this.year > 0) ? this.year : calendar.get(Calendar.YEAR);
        final int monthOfYear = (this.monthOfYear >= 0) ? this.monthOfYear : calendar.get(Calendar.MONTH);
        final int dayOfMonth = (this.dayOfMonth > 0) ?this. dayOfMonth : calendar.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, monthOfYear, dayOfMonth);
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return datePickerDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = getActivity();
        if (activity != null && activity.isFinishing() && listener == activity) {
            listener = null;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        TimeDatePickerListener current = listener;
        listener = null;
        if (current != null) {
            current.onDatePicked(controlId, year, monthOfYear, dayOfMonth);
        }
    }
}
