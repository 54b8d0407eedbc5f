package com.belrifen.dev.views;

import android.app.ProgressDialog;
import android.content.Context;

// A ProgressDialog with its message set; the tasks that build it show it themselves
public class ProgressDialogWrapper extends ProgressDialog
{
    public ProgressDialogWrapper(Context context, String message)
    {
        this(context, message, false);
    }

    public ProgressDialogWrapper(Context context, String message, boolean cancelable)
    {
        super(context);
        setMessage(message);
        setCancelable(cancelable);
    }

    public ProgressDialogWrapper(Context context, String message, boolean cancelable, int theme)
    {
        super(context, theme);
        setMessage(message);
        setCancelable(cancelable);
    }
}
