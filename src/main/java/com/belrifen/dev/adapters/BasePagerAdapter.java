/*
 * Builds one full-page image per drawable resource ID for a ViewPager. Each page inflates
 * pager_item, sets its image from resIds at that position, and is added to or removed from the
 * container by the pager.
 */
package com.belrifen.dev.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.belrifen.dev.R;
import com.belrifen.dev.views.ImageViewWrapper;

public class BasePagerAdapter extends PagerAdapter {


    private int[] resIds;

    private LayoutInflater layoutInflater;

    public BasePagerAdapter(Context context, int[] resIds) {

        this.resIds = resIds;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One page per resource ID, so a three-element array gives three pages.
        return resIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the root returned by instantiateItem, so pager_item's root must be a
        // RelativeLayout or this cast throws.
        return view == ((RelativeLayout) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.pager_item, container, false);
        ImageViewWrapper iv = view.findViewById(R.id.pager_item_iv);
        iv.setImageResource(this.resIds[position]);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem added.
        container.removeView((RelativeLayout) object);
    }

}
