package com.belrifen.dev.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.SoftKeyboardListener;
import com.belrifen.dev.tasks.PopulateNativeContactsTask;
import com.belrifen.dev.wrappers.PrintException;

/**
 * Provides utility functions for view objects.
 */
public class ViewUtility {

    /**
     * Shows the soft keyboard.
     * @param context The context of the application.
     */
    public static void showSoftKeyboard(Context context){
        if(context == null) return;
        if(context.getApplicationContext() == null) return;
        ((InputMethodManager)context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hides the soft keyboard if an input field is focused.
     * @param activity Associated activity.
     * @return True, if soft keyboard is successfully hidden; False, otherwise.
     */
    public static boolean hideSoftKeyboard(Activity activity) {
        if(activity == null) return false;
        if(activity.getApplication() == null) return false;
        try {
            return ((InputMethodManager)activity.getApplication()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow((activity.getCurrentFocus() == null
                            ? null : activity.getCurrentFocus().getWindowToken()),
                            0);
        }
        catch (NullPointerException nPEx) { nPEx.printStackTrace(); }
        catch (Exception ex) { ex.printStackTrace(); }
        return false;
    }

    /**
     * Forces the soft keyboard to stop auto showing.
     * @param activity Associated activity.
     */
    public static void hideAutoShowSoftKeyboard(Activity activity) {
        if(activity != null) {
            activity.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams
                            .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Sets the callback for the page to get notified whenever there is a change on the size of the application layout due to soft keyboard display.
     * Normally, the Soft Keyboard should shrink the size of the application layout, but that is not the general case.
     * This function helps determine and notify activities upon such soft keyboard changes and if the application size has changed.
     * @param pageView The main view of the activity to register the listeners to.
     * @param softKeyboardListener The listener to notify upon the Soft Keyboard change in view size.
     * @param minimumKeyboardSize The minimum keyboard size required to consider the keyboard as being shown.
     */
    public static void setOnSoftKeyboardShown(final View pageView, final SoftKeyboardListener softKeyboardListener, final int minimumKeyboardSize){
        if(pageView != null) {
            pageView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (softKeyboardListener != null) {
                                int
                                    rootHeight = pageView.getRootView().getHeight(),
                                    currentHeight = pageView.getHeight();
                                boolean
                                        softKeyboardShown = (rootHeight - currentHeight) > minimumKeyboardSize;
                                softKeyboardListener
                                        .onSoftKeyboardShown(softKeyboardShown, rootHeight, currentHeight);
                            }
                        }
                    });
        }
    }

    /**
     * Attaches the Media Player to a Seekbar.
     * @param mediaPlayer The MediaPlayer object to attach to the Seekbar.
     * @param bar The SeekBar to be synced up.
     * @param refreshPeriod The refresh period between each update.
     */
    public static void persistentRefreshMediaPlayer(final MediaPlayer mediaPlayer, final SeekBar bar, final long refreshPeriod){
        if(mediaPlayer != null && bar != null) {
            bar.setMax(mediaPlayer.getDuration());
            bar.post(new Runnable() {
                public void run() {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            if (currentPosition < mediaPlayer.getDuration()) {
                                bar.setProgress(currentPosition);
                                bar.postDelayed(this, refreshPeriod);
                            }
                        }
                    }catch(IllegalStateException iSEx){
                        PrintException.print(bar.getContext(), iSEx);
                    }
                }
            });
        }
    }

    /**
     * Sets the maximum height for the List View to the total height of all its elements combined.  The list view is meant to be used in a ScrollView.
     * @param listView ListView to set the maximum height to.
     * @return The ListView instance, resized to the total height of all its elements combined; null if the given ListView is null.
     */
    public static ListView setListViewMaximumHeight(ListView listView) {
        if(listView == null)
            return null;
        ListView
            nListView = listView;
        if (nListView != null) {
            ListAdapter
                listAdapter = nListView.getAdapter();
            if (listAdapter != null) {
                int
                    totalHeight = 0;
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    View
                        listItem = listAdapter.getView(i, null, nListView);
                    if(listItem != null) {
                        if (listItem instanceof ViewGroup)
                            listItem.setLayoutParams(new ViewGroup
                                    .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        int
                            wSpec = View.MeasureSpec.makeMeasureSpec(nListView.getWidth(), View.MeasureSpec.AT_MOST);
                        listItem.measure(wSpec, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                }
                ViewGroup.LayoutParams
                    params = nListView.getLayoutParams();
                params.height = totalHeight + (nListView.getDividerHeight()
                        * (listAdapter.getCount() - 1));
                nListView.setLayoutParams(params);
                nListView.requestLayout();
            }
        }
        return nListView;
    }

    /**
     * Sets the maximum height for the Grid View to the total height of all its rows combined.  The grid view is meant to be used in a ScrollView.
     * @param gridView GridView to set the maximum height to.
     * @return The GridView instance, resized to the total height of all its rows combined; null if the given GridView is null or the platform is older than Honeycomb.
     */
    public static GridView setGridViewMaximumHeight(GridView gridView){
        return setGridViewMaximumHeight(gridView, 0);
    }

    /**
     * Sets the maximum height for the Grid View to the total height of all its rows combined.  The grid view is meant to be used in a ScrollView.
     * @param gridView GridView to set the maximum height to.
     * @param minimumHeight Extra height added to the total height of the rows.
     * @return The GridView instance, resized to the total height of all its rows combined; null if the given GridView is null or the platform is older than Honeycomb.
     */
    @SuppressLint("NewApi")
    public static GridView setGridViewMaximumHeight(GridView gridView, int minimumHeight) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return null;
        }
        GridView
                nGridView = gridView;
        if (nGridView != null) {
            ListAdapter listAdapter = nGridView.getAdapter();
            if (listAdapter != null) {
                int items = listAdapter.getCount(),
                        columns = nGridView.getNumColumns();
                int totalHeight = 0;
                for (int i = 0; i < items; i = i + columns) {
                    View
                        listItem = listAdapter.getView(i, null, nGridView);
                    if(listItem != null) {
                        if (listItem instanceof ViewGroup)
                            listItem.setLayoutParams(new ViewGroup
                                    .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        int
                            wSpec = View.MeasureSpec.makeMeasureSpec(nGridView.getWidth(), View.MeasureSpec.AT_MOST);
                        listItem.measure(wSpec, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                }
                ViewGroup.LayoutParams
                        params = nGridView.getLayoutParams();
                params.height = totalHeight + minimumHeight;
                nGridView.setLayoutParams(params);
                nGridView.requestLayout();
            }
        }
        return nGridView;
    }

    /**
     * Displays a Toast with the specified message.
     * @param context The context which the toast will be associated with.
     * @param resourceMessage The Resource ID of the message to be displayed in the toast.
     */
    public static void showToast(Context context, int resourceMessage) {
        showToast(context, resourceMessage, true);
    }

    public static void showToast(Context context, int resourceMessage, boolean enabled) {
        if(context == null)
            return;
        if(enabled)
            Toast.makeText(context, resourceMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Displays a Toast with the specified message.
     * @param context The context which the toast will be associated with.
     * @param customMessage The message to be displayed in the toast.
     */
    public static void showToast(Context context, String customMessage){
        showToast(context, customMessage, true);
    }

    public static void showToast(Context context, String customMessage, boolean enabled){
        if(context == null)
            return;
        if(enabled)
            Toast.makeText(context, customMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a custom alert box with only a single dismissing button (e.g. OK).
     * @param applicationContext The context which the alert box is to appear under.
     * @param layoutFile The layout file to be inflated as a dialog.
     * @param messageField The text field where the text message is to appear in, within the current layout file.
     * @param messageFont The typeface of the message, if available.
     * @param positiveButton The positive button to be listened for and to be associated with the Alertbox listener.
     * @param message The message to be display in the alert box.  If messageField is not positive, the message is not assigned.
     * @param dialogID The dialog ID to be returned as a unique identifier of this current alert box that was clicked.
     * @param alertDialogListener A listener that listens on the Alert Dialog allowing its events to be captured and handled.
     * @param positiveButtonResId The resource identifier for the positive image if available.  Otherwise, pass in a negative integer to indicate otherwise.
     * @return A Dialog object that represents the Alert box that was generated.
     */
    public static Dialog showAlertbox(Context applicationContext, int layoutFile, int messageField, Typeface messageFont, int positiveButton, String message, int dialogID, final AlertDialogListener alertDialogListener, int positiveButtonResId, final Object returnObject) {
        if(applicationContext == null)
            return null;
        if(layoutFile <= 0)
            return null;
        final Dialog
            dialog = new Dialog(applicationContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        View
            dialogView = View.inflate(applicationContext, layoutFile, null);
        if(messageField > 0) {
            TextView
                    dialogMessage = ((TextView) dialogView.findViewById(messageField));
            dialogMessage
                    .setText(message);
            if(messageFont != null){
                dialogMessage.setTypeface(messageFont);
            }
        }
        dialog.setContentView(dialogView);
        if(positiveButton > 0) {
            final int
                    dialogIdentificationNumber = dialogID;
            final Dialog
                    finalDialog = dialog;
            final ImageButton
                    alertDialogOK = (ImageButton) dialogView.findViewById(positiveButton);
            if(positiveButtonResId > 0)
                alertDialogOK.setImageResource(positiveButtonResId);
            alertDialogOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alertDialogListener != null)
                        alertDialogListener.onAlertboxPositiveButtonClick(dialogIdentificationNumber, returnObject);
                    if (finalDialog.isShowing())
                        finalDialog.dismiss();
                }
            });
        }
        return dialog;
    }

    public static Dialog showAlertbox(Context applicationContext, int layoutFile, int messageField, Typeface messageFont, int positiveButton, int negativeButton, String message, int dialogID, final AlertDialogListener alertDialogListener, int positiveButtonResId, int negativeButtonResId, final Object returnObject){
        if(applicationContext == null)
            return null;
        if(layoutFile <= 0)
            return null;
        final Dialog
            dialog = new Dialog(applicationContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        View
                dialogView = View.inflate(applicationContext, layoutFile, null);
        if(messageField > 0) {
            TextView
                dialogMessage = ((TextView) dialogView.findViewById(messageField));
            dialogMessage
                .setText(message);
            if(messageFont != null){
                dialogMessage.setTypeface(messageFont);
            }
        }
        dialog.setContentView(dialogView);
        if(positiveButton > 0) {
            final int
                dialogIdentificationNumber = dialogID;
            final Dialog
                finalDialog = dialog;
            final ImageButton
                    alertDialogOK = (ImageButton) dialogView.findViewById(positiveButton);
            if(positiveButtonResId > 0)
                alertDialogOK.setImageResource(positiveButtonResId);
            alertDialogOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(alertDialogListener != null)
                        alertDialogListener.onAlertboxPositiveButtonClick(dialogIdentificationNumber, returnObject);
                    if (finalDialog.isShowing())
                        finalDialog.dismiss();
                }
            });
        }
        if(negativeButton > 0) {
            final int
                dialogIdentificationNumber = dialogID;
            final Dialog
                finalDialog = dialog;
            final ImageButton
                    alertDialogNo = (ImageButton) dialogView.findViewById(negativeButton);
            if(negativeButtonResId > 0)
                alertDialogNo.setImageResource(negativeButtonResId);
            alertDialogNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(alertDialogListener != null)
                        alertDialogListener.onAlertboxNegativeButtonClick(dialogIdentificationNumber, returnObject);
                    if (finalDialog.isShowing())
                        finalDialog.dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * Shows a custom alert box where a custom view is to be set as the content of the message.
     * @param applicationContext The context which the alert box is to appear under.
     * @param alertTitle The Alertview title.
     * @param customView The custom view to be set in the alertbox.
     * @param dialogID The dialog ID to be returned as a unique identifier of this current alert box that was clicked.
     * @param alertPositiveButtonText The positive button text to be set into the positive button text of teh alertbox.
     * @param alertDialogListener A listener that listens on the Alert Dialog allowing its events to be captured and handled.
     * @return A Dialog object that represents the Alert box that was generated.
     */
    public static Dialog showAlertbox(Context applicationContext, String alertTitle, View customView, final int dialogID, String alertPositiveButtonText, final AlertDialogListener alertDialogListener, final Object returnObject) {
        if(applicationContext == null)
            return null;
        /* Create the Alert Dialog first */
        AlertDialog.Builder
                alertDialogBuilder = new AlertDialog.Builder(applicationContext)
                .setCancelable(false)
                .setPositiveButton(alertPositiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null)
                            alertDialogListener.onAlertboxPositiveButtonClick(dialogID, returnObject);
                    }
                });
        if(customView != null){
            alertDialogBuilder.setView(customView);
        }
        if(FormatUtility.isValid(alertTitle)){
            alertDialogBuilder.setTitle(alertTitle);
        }
        return alertDialogBuilder.create();
    }

    /**
     * Shows an alert box with an OK button.
     * @param applicationContext The context which the alert box is to appear under.
     * @param alertboxTitle The Alertview title.
     * @param message The message to be display in the alert box.
     * @param dialogID The dialog ID to be returned as a unique identifier of this current alert box that was clicked.
     * @param positiveButtonText The positive button text to be set into the positive button text of teh alertbox.
     * @param alertDialogListener A listener that listens on the Alert Dialog allowing its events to be captured and handled.
     * @return A Dialog object that represents the Alert box that was generated.
     */
    public static Dialog showAlertbox(Context applicationContext, String alertboxTitle,
                                      String message, final int dialogID,
                                      String positiveButtonText, final AlertDialogListener alertDialogListener, final Object returnObject){
        if(applicationContext == null)
            return null;
        /* Create the Alert Dialog first */
        AlertDialog.Builder
                alertDialogBuilder = new AlertDialog.Builder(applicationContext)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null)
                            alertDialogListener.onAlertboxPositiveButtonClick(dialogID, returnObject);
                    }
                });
        if(FormatUtility.isValid(alertboxTitle))
            alertDialogBuilder.setTitle(alertboxTitle);
        return alertDialogBuilder.create();
    }

    /**
     * Shows an alert box with an OK and a No button.
     * @param applicationContext The context which the alert box is to appear under.
     * @param alertboxTitle The Alertview title.
     * @param message The message to be display in the alert box.
     * @param dialogID The dialog ID to be returned as a unique identifier of this current alert box that was clicked.
     * @param positiveButtonText The positive button text to be set into the positive button text of teh alertbox.
     * @param negativeButtonText The negative button text to be set into the negative button text of teh alertbox.
     * @param alertDialogListener A listener that listens on the Alert Dialog allowing its events to be captured and handled.
     * @return A Dialog object that represents the Alert box that was generated.
     */
    public static Dialog showAlertbox(Context applicationContext, String alertboxTitle,
                                      String message, final int dialogID,
                                      String positiveButtonText, String negativeButtonText, final AlertDialogListener alertDialogListener, final Object returnObject){
        if(applicationContext == null)
            return null;
        /* Create the Alert Dialog first */
        AlertDialog.Builder
                alertDialogBuilder = new AlertDialog.Builder(applicationContext)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null)
                            alertDialogListener.onAlertboxPositiveButtonClick(dialogID, returnObject);
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null)
                            alertDialogListener.onAlertboxNegativeButtonClick(dialogID, returnObject);
                    }
                });
        if(FormatUtility.isValid(alertboxTitle))
            alertDialogBuilder.setTitle(alertboxTitle);
        return alertDialogBuilder.create();
    }

    /**
     * Shows an alert box with a positive, a neutral and a negative button.
     * @param applicationContext The context which the alert box is to appear under.
     * @param alertboxTitle The Alertview title.
     * @param message The message to be display in the alert box.
     * @param dialogID The dialog ID to be returned as a unique identifier of this current alert box that was clicked.
     * @param positiveButtonText The positive button text to be set into the positive button text of teh alertbox.
     * @param neutralButtonText The neutral button text to be set into the neutral button text of teh alertbox.
     * @param negativeButtonText The negative button text to be set into the negative button text of teh alertbox.
     * @param alertDialogListener A listener that listens on the Alert Dialog allowing its events to be captured and handled.
     * @return A Dialog object that represents the Alert box that was generated.
     */
    public static Dialog showAlertbox(Context applicationContext, String alertboxTitle,
                                      String message, final int dialogID,
                                      String positiveButtonText, String neutralButtonText, String negativeButtonText, final AlertDialogListener alertDialogListener, final Object returnObject){
        if(applicationContext == null)
            return null;
        /* Create the Alert Dialog first */
        AlertDialog.Builder
                alertDialogBuilder = new AlertDialog.Builder(applicationContext)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null)
                            alertDialogListener.onAlertboxPositiveButtonClick(dialogID, returnObject);
                    }
                })
                .setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null)
                            alertDialogListener.onAlertboxNeutralButtonClick(dialogID, returnObject);
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null)
                            alertDialogListener.onAlertboxNegativeButtonClick(dialogID, returnObject);
                    }
                });
        if(FormatUtility.isValid(alertboxTitle))
            alertDialogBuilder.setTitle(alertboxTitle);
        return alertDialogBuilder.create();
    }

    /**
     * Shows a Multi-Select Alertbox of a list of choices coming from the phone contacts.
     * Button and selection clicks are forwarded to the given listener.
     * @param applicationContext The context which the alert box is to appear under.
     * @param dialogTitle The title of the dialog shown by the alertbox.
     * @param dialogID The dialog ID to be returned as a unique identifier of this current alert box that was clicked.
     * @param positiveButtonText The text of the positive button, if available.
     * @param neutralButtonText The text of the neutral button, if available.
     * @param negativeButtonText The text of the negative button, if available.
     * @param alertDialogListener A listener that listens on the Alert Dialog allowing its events to be captured and handled.
     */
    public static void showAlertboxContacts(Context applicationContext, String dialogTitle, final int dialogID, String positiveButtonText, String neutralButtonText, String negativeButtonText, final AlertDialogListener alertDialogListener, final Object returnObject){
        if(applicationContext == null)
            return;
        final AlertDialog.Builder
            alertDialogBuilder = new AlertDialog.Builder(applicationContext)
                .setCancelable(false)
                .setTitle(dialogTitle)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null)
                            alertDialogListener.onAlertboxPositiveButtonClick(dialogID, returnObject);
                    }
                })
                .setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null)
                            alertDialogListener.onAlertboxNeutralButtonClick(dialogID, returnObject);
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null)
                            alertDialogListener.onAlertboxNegativeButtonClick(dialogID, returnObject);
                    }
                });
        /* Populate contacts and show the alert box in a multi-thread environment */
        PopulateNativeContactsTask
            task = new PopulateNativeContactsTask(applicationContext, alertDialogBuilder, new PopulateNativeContactsTask.PopulateNativeContactsListener() {
            @Override
            public void onPopulateNativeContactsCompleted(AlertDialog.Builder builder, CharSequence[] contactNames, boolean[] contactSelection) {
                builder
                    .setMultiChoiceItems(contactNames, contactSelection, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if(alertDialogListener != null)
                                alertDialogListener.onAlertboxMultiChoiceClick(dialogID, which, isChecked, returnObject);
                        }
                    });
                builder.create().show();
            }
        });
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

}
