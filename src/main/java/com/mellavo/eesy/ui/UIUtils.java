/*
 * Static helpers for common UI tasks: showing and hiding the soft keyboard, swapping progress and
 * content views, building one- and two-button alert dialogs, sizing compound drawables, looking up
 * drawable ids by name, filling an empty-state view, and loading images with Picasso.
 */
package com.mellavo.eesy.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.mellavo.eesy.R;
import com.mellavo.eesylib.ui.GravityCompoundDrawable;
import com.mellavo.eesylib.util.DeviceUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Utility to generate UI based components
 */

public class UIUtils {

    public static void showSoftKeyboard(Context context) {
        // Returns silently when there is no context through which to reach the input service.
        if (context == null || context.getApplicationContext() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard, so a keyboard that is already showing gets hidden instead.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hide virtual keyboard
     *
     * @param view for the activated keyboard
     * @return the result of the hide request, false if it could not be made
     */
    public static boolean hideKeyboard(View view, Context context) {
        // Returns false without calling the input service when the context or view is missing.
        if (context == null) {
            return false;
        }
        if (context.getApplicationContext() == null) {
            return false;
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void showProgress(final boolean show, final View progressView, final View contentView) {
        // The two views always take opposite states: show=true makes progress VISIBLE and content
        // GONE.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        contentView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void hideProgress(final View progressView, final View contentView) {
        // Leaves the content visible and the progress view gone.
        showProgress(false, progressView, contentView);
    }

    /**
     * The dialog is returned unshown; the caller must show it, and its single button dismisses it.
     */
    public static Dialog createNetworkErrorDialog(Context context) {
        return createOneButtonPopup(
                context,
                context.getString(R.string.error_network),
                context.getString(R.string.error_network_desc),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    public static Dialog createOneButtonPopup(Context context, String title, String message, final DialogInterface.OnClickListener listener) {
        // Passing null buttonText selects the platform OK label.
        return createOneButtonPopup(context, title, message, listener, null);
    }

    public static Dialog createOneButtonPopup(Context context, String title, String message, final DialogInterface.OnClickListener listener, String buttonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message);
        // An empty or null label falls back to the platform OK text; an empty title leaves the
        // dialog untitled.
        if (!TextUtils.isEmpty(buttonText)) {
            builder.setPositiveButton(buttonText, listener);
        } else {
            builder.setPositiveButton(context.getString(android.R.string.ok), listener);
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        return builder.create();
    }

    public static Dialog createTwoButtonPopup(Context context, String title, String message, String positiveButtonText,
                                              final DialogInterface.OnClickListener listener) {
        // Passing null as the cancel listener selects a Cancel button that only dismisses the
        // dialog.
        return createTwoButtonPopup(context, title, message, positiveButtonText, listener, null);
    }

    public static Dialog createTwoButtonPopup(Context context, String title, String message, String positiveButtonText,
                                              final DialogInterface.OnClickListener listener,
                                              final DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, listener);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // With no cancel listener, the negative button just dismisses the dialog.
        if (cancelListener != null) {
            builder.setNegativeButton(context.getString(android.R.string.cancel), cancelListener);
        } else {
            builder.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        return builder.create();
    }

    public static GravityCompoundDrawable getGravityCompoundDrawable(Drawable drawable) {
        GravityCompoundDrawable compoundDrawable = new GravityCompoundDrawable(drawable);
        // Both the inner drawable and the wrapper get the intrinsic size; for example, a 24x48
        // drawable gets bounds 0,0,24,48 and draws at its natural size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        compoundDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return compoundDrawable;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static int getResId(String resourceName) {
        // Stays -1 when a lookup throws, so callers must check for -1 before using the id.
        int iconId = -1;
        try {
            Field drawableField;
            // Reflection on the generated R.drawable class; resourceName must match a drawable
            // field name exactly.
            drawableField = R.drawable.class.getDeclaredField(resourceName);
            
            iconId = R.drawable.class.getDeclaredField("transparent_flag").getInt(null);
            // When both lookups succeed, the returned id is that of the named drawable.
            iconId = drawableField.getInt(null);

        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
        return iconId;
    }

    public static View setEmptyView(View view, int iconRes, CharSequence textMain, CharSequence secondaryTextMain) {
        // The given view must contain a child with android.R.id.empty that holds icon, label_main
        // and label_secondary.
        View emptyView = view.findViewById(android.R.id.empty);

        ImageView icon = (ImageView) emptyView.findViewById(R.id.icon);
        // View.NO_ID leaves the layout's existing icon in place, just as empty text leaves the
        // existing labels.
        if (iconRes != View.NO_ID) {
            icon.setImageResource(iconRes);
        }

        TextView labelMain = (TextView) emptyView.findViewById(R.id.label_main);
        if (!TextUtils.isEmpty(textMain)) {
            labelMain.setText(textMain);
        }

        TextView labelSecondary = (TextView) emptyView.findViewById(R.id.label_secondary);
        if (!TextUtils.isEmpty(secondaryTextMain)) {
            labelSecondary.setText(secondaryTextMain);
        }

        return emptyView;
    }

    public static void loadImageUsingPicasso(Context context, String imageUrl, ImageView imageView, int placeholder) {
        Picasso picasso = Picasso.with(context);
        // An empty URL shows the placeholder and cancels any pending request for this ImageView,
        // so an earlier load cannot overwrite it later.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(placeholder);
            picasso.cancelRequest(imageView);
            return;
        }
        if (DeviceUtils.isOnline(context)) {
            picasso.load(imageUrl)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(imageView);
        } else {
            // When offline, Picasso reads only its cache; a cache miss shows the placeholder as
            // the error image.
            picasso.load(imageUrl)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(imageView);
        }
    }

}
