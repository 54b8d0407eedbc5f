/*
 * Callbacks for alert box button and multi-choice clicks; each returns the caller's extraData, and
 * the negative button gives a returnCode instead of which.
 */
package com.belrifen.dev.listeners;

// Button and choice clicks of the alert boxes
public interface AlertDialogListener
{
    void onAlertboxPositiveButtonClick(int which, Object extraData);
    void onAlertboxMultiChoiceClick(int which, int positionOfItemSelected, boolean isItemChecked, Object extraData);
    void onAlertboxNegativeButtonClick(int returnCode, Object extraData);
    void onAlertboxNeutralButtonClick(int which, Object extraData);
}
