/*
 * Part of the stand-in for com.dgreenhalgh.android.simpleitemdecoration.linear (SimpleItemDecoration):
 * the orientation of a list's LinearLayoutManager, which the decorations follow.
 */
package com.dgreenhalgh.android.simpleitemdecoration.linear;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class LinearOrientation {

    private LinearOrientation() {
    }

    static boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
    }
}
