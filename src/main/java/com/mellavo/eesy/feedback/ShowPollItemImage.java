/*
 * Shows a poll item's image in a dialog. show gets a fragment manager from the inherited
 * showDialog; when that is null, nothing is shown. newInstance stores the URL in the arguments,
 * and onCreate reads it back with an empty-string default. createDialogView inflates the layout
 * and loads the image through AppUtils.applyImageCache with a small default drawable.
 */
package com.mellavo.eesy.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mellavo.eesy.BaseDialogFragment;
import com.mellavo.eesy.R;
import com.mellavo.eesy.util.AppUtils;

public class ShowPollItemImage extends BaseDialogFragment {
    public static final String TAG = "ShowPollItemImage";
    private static final String KEY_IMAGE_URL = "keyImageURl";
    private String imageUrl;


    private static ShowPollItemImage newInstance(String imageURL) {
        ShowPollItemImage fragment = new ShowPollItemImage();
        Bundle args = new Bundle();
        args.putString(KEY_IMAGE_URL, imageURL);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(FragmentActivity activity, String imageURL) {
        FragmentManager fragmentManager = showDialog(activity, TAG);
        if (fragmentManager == null) return;
        ShowPollItemImage imageFragment = newInstance(imageURL);
        // A freshly created instance is not yet added, so this check passes and show is called.
        if (!imageFragment.isVisible())
            imageFragment.show(fragmentManager, TAG);
        fragmentManager.popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing URL becomes an empty string rather than null before the image is loaded.
            imageUrl = args.getString(KEY_IMAGE_URL, "");
        }
    }

    @Override
    protected View createDialogView() {
        View contentView = View.inflate(getActivity(), R.layout.show_poll_item_image, null);
        AppCompatImageView ivShow = contentView.findViewById(R.id.showImageView);
        AppUtils.applyImageCache(getActivity(), imageUrl, ivShow, R.drawable.ic_image_default_small);
        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
