/*
 * Stand-in for com.dgreenhalgh.android.simpleitemdecoration.linear.StartOffsetItemDecoration
 * (SimpleItemDecoration): space before the first item of a LinearLayoutManager list, above it in a
 * vertical list, left of it in a horizontal one.
 */
package com.dgreenhalgh.android.simpleitemdecoration.linear;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class StartOffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final int offsetPx;

    public StartOffsetItemDecoration(int offsetPx) {
        this.offsetPx = offsetPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view) != 0) {
            return;
        }
        if (LinearOrientation.isHorizontal(parent)) {
            outRect.left = offsetPx;
        } else {
            outRect.top = offsetPx;
        }
    }
}
