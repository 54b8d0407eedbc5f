/*
 * Shows a time picker dialog for a control chosen by the caller and reports the picked hour and
 * minute back through a TimeDatePickerListener. The static show() stores the listener in a shared
 * static field, removes any dialog left under the same tag, and builds a fragment whose arguments
 * carry the control id, starting time and clock style. onCreate reads those arguments into fields,
 * onCreateDialog builds a TimePickerDialog from them, and onTimeSet forwards the chosen time with
 * the control id.
 */
package com.belrifen.dev.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrifen.dev.listeners.TimeDatePickerListener;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * DatePickerDialogFragment uses this same tag text, so showing either dialog removes a
     * leftover of the other.
     */
    private static final String TAG = "TimePickerDialogFragment";

    private static final String ARG_CONTROL_ID = "controlId";
    private static final String ARG_HOUR_OF_DAY = "hourOfDay";
    private static final String ARG_MINUTE = "minute";
    private static final String ARG_24_HOUR_VIEW = "is24HourView";

    private int controlId;
    private int hourOfDay;
    private int minute;
    private boolean is24HourView;

    /**
     * Static, so the listener from the latest show() call receives results for every instance,
     * including ones shown earlier.
     */
    static private TimeDatePickerListener listener;

    public TimePickerDialogFragment() {
    }

    static private TimePickerDialogFragment newInstance(int controlId, int hourOfDay, int minute, boolean is24HourView) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_CONTROL_ID, controlId);
        args.putInt(ARG_HOUR_OF_DAY, hourOfDay);
        args.putInt(ARG_MINUTE, minute);
        args.putBoolean(ARG_24_HOUR_VIEW, is24HourView);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Convenience overload that always opens the picker in 12-hour view.
     */
    static public void show(FragmentActivity context, TimeDatePickerListener listener, int controlId, int hourOfDay, int minute) {
        show(context, listener, controlId, hourOfDay, minute, false);
    }
    /**
     * Sets the listener first, then commits a transaction removing the previous tagged fragment,
     * and shows the new dialog under the same tag.
     */
    static public void show(FragmentActivity context, TimeDatePickerListener listener, int controlId, int hourOfDay, int minute, boolean is24HourView) {
        TimePickerDialogFragment.listener = listener;

        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        ft.commit();

        TimePickerDialogFragment fragmentDialog = TimePickerDialogFragment.newInstance(controlId, hourOfDay, minute, is24HourView);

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

        // The calendar defaults apply only when a key is missing; newInstance always writes all
        // four, so through show() the passed hour and minute are used as given, with no fallback
        // for negatives as in the date dialog.
        final Calendar calendar = Calendar.getInstance();
        Bundle bundle = getArguments();

        if (bundle != null) {
            // controlId falls back to -1 only when its key is absent; if the bundle itself is
            // null, every field stays 0 or false and the dialog opens at 00:00 in 12-hour view.
            controlId = bundle.getInt(ARG_CONTROL_ID, -1);
            hourOfDay = bundle.getInt(ARG_HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            minute = bundle.getInt(ARG_MINUTE, calendar.get(Calendar.MINUTE));
            is24HourView = bundle.getBoolean(ARG_24_HOUR_VIEW, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // hourOfDay is on the 0 to 23 scale either way; is24HourView only changes how the picker
        // displays it.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hourOfDay, minute, is24HourView);
        timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return timePickerDialog;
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
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        TimeDatePickerListener current = listener;
        listener = null;
        if (current != null) {
            current.onTimePicked(controlId, hourOfDay, minute);
        }
    }
}
