/*
 * Queries the device contacts provider in the background for display names, sorted by display
 * name, and builds two parallel arrays: the names and a false checked flag for each one. On the
 * main thread both arrays go to the listener, together with the AlertDialog.Builder given at
 * construction, which is passed on unchanged. When the query returns no cursor or no rows, items
 * is null and checkedItems is never assigned.
 */
package com.belrifen.dev.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.belrifen.dev.wrappers.DebugLog;

public class PopulateNativeContactsTask extends AsyncTask<Void, Void, CharSequence[]> {
    private Context context;
    private AlertDialog.Builder dialogBuilder;
    private PopulateNativeContactsListener listener;
    /**
     * Filled in doInBackground and read in onPostExecute; it is the same length as items, with
     * every entry false.
     */
    private boolean[] checkedItems;

    public PopulateNativeContactsTask(Context context, AlertDialog.Builder dialogBuilder, PopulateNativeContactsListener listener) {
        this.context = context;
        this.dialogBuilder = dialogBuilder;
        this.listener = listener;
    }

    protected CharSequence[] doInBackground(Void... params) {
        Cursor nativeContacts = context.getApplicationContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"display_name"}, null, null, "display_name");
        // A null cursor or zero rows returns null, and a cursor that is there is closed first.
        if (nativeContacts == null || nativeContacts.getCount() <= 0) {
            if (nativeContacts != null) {
                nativeContacts.close();
            }
            return null;
        }
        CharSequence[] items = new CharSequence[nativeContacts.getCount()];
        this.checkedItems = new boolean[nativeContacts.getCount()];
        for (int position = 0; position < nativeContacts.getCount(); position++) {
            nativeContacts.moveToPosition(position);
            // A null name becomes an empty string, so every slot in items is non-null.
            String displayName = nativeContacts.getString(nativeContacts.getColumnIndex("display_name"));
            if (displayName == null) {
                displayName = "";
            }
            items[position] = displayName;
            this.checkedItems[position] = false;
        }
        nativeContacts.close();
        return items;
    }

    protected void onPostExecute(CharSequence[] items) {
        super.onPostExecute(items);
        DebugLog.w(this.context, "onPostExecute itemsCount:" + (items != null ? Integer.valueOf(items.length) : "NULL") + "|checkedItemsCount:" + (this.checkedItems != null ? Integer.valueOf(this.checkedItems.length) : "NULL") + "***");
        if (this.listener != null) {
            this.listener.onPopulateNativeContactsCompleted(this.dialogBuilder, items, this.checkedItems);
        }
    }

    public interface PopulateNativeContactsListener {
        void onPopulateNativeContactsCompleted(AlertDialog.Builder builder, CharSequence[] items, boolean[] checkedItems);
    }
}
