/*
 * An AppCompatImageView that adds no behaviour: its three constructors pass straight to the
 * parent, so it can be built in code or inflated from XML with attributes and a default style.
 */
package com.belrifen.dev.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// The image view that BasePagerAdapter inflates from R.layout.pager_item
public class ImageViewWrapper extends AppCompatImageView
{
    public ImageViewWrapper(Context context)
    {
        super(context);
    }

    public ImageViewWrapper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ImageViewWrapper(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
