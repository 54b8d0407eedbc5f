package com.belrifen.dev.listeners;

// A date or a time picked in the picker dialogs
public interface TimeDatePickerListener
{
    void onDatePicked(int controlId, int year, int monthOfYear, int dayOfMonth);
    void onTimePicked(int controlId, int hourOfDay, int minute);
}
