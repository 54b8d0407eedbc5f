package com.belrifen.dev.listeners;

import android.content.Context;

// End of a simple task
public interface SimpleTaskListener
{
    void onTaskDone(Context context, Boolean success, int requestCode);
}
