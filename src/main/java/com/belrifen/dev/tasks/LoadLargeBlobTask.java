/*
 * Reads one BLOB column from a given cursor row off the main thread. On the main thread it passes
 * the bytes, with the row position and the type and views given at construction, to a
 * LoadLargeBlobTaskListener. Execute expects two Integers: the row position, then the column
 * index.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.belrifen.dev.listeners.LoadLargeBlobTaskListener;
import com.belrifen.dev.wrappers.PrintException;

public class LoadLargeBlobTask extends AsyncTask<Integer, Void, Object> {
    private Context context;
    private Cursor cursor;
    private LoadLargeBlobTaskListener listener;
    private int type;
    private int cursorPosition;
    private View[] views;

    public LoadLargeBlobTask(Context context, Cursor cursor, int type, LoadLargeBlobTaskListener listener, View[] views) {
        this.context = context;
        this.cursor = cursor;
        this.type = type;
        this.listener = listener;
        this.views = views;
    }

    protected Object doInBackground(Integer... params) {
        // Kept in a field so that onPostExecute can report the row. Moving the cursor also changes
        // its position for any other code sharing it.
        this.cursorPosition = params[0];
        int column = params[1];
        try {
            this.cursor.moveToPosition(this.cursorPosition);
            return this.cursor.getBlob(column);
        } catch (Exception e) {
            PrintException.print(this.context, e);
            return null;
        }
    }

    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if (this.listener == null) {
            return;
        }
        // Both branches reach the listener, so a null array is how it learns that the read failed.
        if (object != null) {
            this.listener.onLargeBlobLoaded(this.context, (byte[]) object, this.type, this.cursorPosition, this.views);
        } else {
            this.listener.onLargeBlobLoaded(this.context, null, this.type, this.cursorPosition, this.views);
        }
    }
}
