/*
 * Checks that the date and time picker dialog fragments open on the values passed to their static
 * show methods and report the user's pick, tagged with the control id, to a
 * TimeDatePickerListener. Each show call only queues a fragment transaction, so the main looper is
 * idled before the latest dialog is read through ShadowDialog, and again after a button click so
 * the callback has run. The listener records every callback as a string in picked, which is
 * compared as a whole list.
 */
package com.belrifen.dev.dialogfragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belrifen.dev.listeners.TimeDatePickerListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest
{
    private final List<String> picked = new ArrayList<>();
    /**
     * Encodes each callback as kind, control id and values, so one list equality checks which
     * method fired, with which id and which numbers.
     */
    private final TimeDatePickerListener listener = new TimeDatePickerListener() {
        public void onDatePicked(int controlId, int year, int monthOfYear, int dayOfMonth) { picked.add("date:" + controlId + ":" + year + "-" + monthOfYear + "-" + dayOfMonth); }
        public void onTimePicked(int controlId, int hourOfDay, int minute) { picked.add("time:" + controlId + ":" + hourOfDay + ":" + minute); }
    };
    private FragmentActivity activity;

    @Before
    public void setUp()
    {
        // A FragmentActivity is built and taken through its lifecycle before each test, giving the
        // show methods a support fragment manager to add to.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void datePickerOpensOnTheGivenDateAndReportsThePickedOne()
    {
        // Months are zero-based here, so 2020, 1, 29 is 29 February of a leap year, a date that
        // exists and is not rolled over.
        DatePickerDialogFragment.show(activity, listener, 5, 2020, 1, 29);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2020, dialog.getDatePicker().getYear());
        assertEquals(1, dialog.getDatePicker().getMonth());
        assertEquals(29, dialog.getDatePicker().getDayOfMonth());
        // The picker is changed directly and the positive button clicked, standing in for a user's
        // choice.
        dialog.updateDate(2021, 2, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("date:5:2021-2-3"), picked);

        // a year or day of 0 opens on today's
        DatePickerDialogFragment.show(activity, listener, 6, 0, 5, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog today = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), today.getDatePicker().getYear());
        // The month of 5 is kept as given; only the zero year and day are replaced by today's.
        assertEquals(5, today.getDatePicker().getMonth());
        assertEquals(Calendar.getInstance().get(Calendar.DATE), today.getDatePicker().getDayOfMonth());
    }

    @Test
    public void timePickerOpensOnTheGivenTimeAndReportsThePickedOne()
    {
        TimePickerDialogFragment.show(activity, listener, 8, 14, 30, true);
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // TimePickerDialog exposes no getters for its values, so hour, minute and 24-hour mode are
        // read from its shadow.
        assertEquals(14, shadowOf(dialog).getHourOfDay());
        assertEquals(30, shadowOf(dialog).getMinute());
        assertTrue(shadowOf(dialog).getIs24HourView());
        dialog.updateTime(9, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("time:8:9:15"), picked);

        // showing it again while the first is open leaves only the new one
        TimePickerDialogFragment.show(activity, listener, 8, 14, 30, true);
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialogFragment.show(activity, listener, 9, 10, 0, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Counting fragments rather than dialogs shows the first fragment was removed, not left
        // behind the new one.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
