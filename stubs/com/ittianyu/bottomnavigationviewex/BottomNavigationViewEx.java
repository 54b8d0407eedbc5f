/*
 * Stand-in for com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx (BottomNavigationViewEx,
 * an extended bottom navigation bar): a material BottomNavigationView with switches for the label
 * animation, the shifting mode and the item shifting, and selection by position.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BottomNavigationViewEx extends BottomNavigationView {

    private static final String TAG = "BottomNavigationViewEx";

    // the selected-label size of each item while its animation is off, by item id
    private final Map<Integer, Float> animatedLabelSizes = new HashMap<>();

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With false, the selected item's label is drawn at the unselected size, so selecting an item
     * neither scales nor moves its label; true brings back the sizes it had before.
     */
    public void enableAnimation(boolean enable) {
        NavigationBarMenuView menuView = (NavigationBarMenuView) getMenuView();
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            int itemId = menu.getItem(i).getItemId();
            NavigationBarItemView itemView = menuView.findItemView(itemId);
            if (itemView == null) {
                continue;
            }
            TextView smallLabel = itemView.findViewById(com.google.android.material.R.id.navigation_bar_item_small_label_view);
            TextView largeLabel = itemView.findViewById(com.google.android.material.R.id.navigation_bar_item_large_label_view);
            Float largeSize;
            if (enable) {
                largeSize = animatedLabelSizes.remove(itemId);
                if (largeSize == null) {
                    continue; // never disabled: the label sizes are the material ones
                }
            } else {
                if (!animatedLabelSizes.containsKey(itemId)) {
                    animatedLabelSizes.put(itemId, largeLabel.getTextSize());
                }
                largeSize = smallLabel.getTextSize();
            }
            largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeSize);
            try {
                // the item view keeps the label scale and shift it derived from the two sizes
                Method calculate = NavigationBarItemView.class.getDeclaredMethod("calculateTextScaleFactors", float.class, float.class);
                calculate.setAccessible(true);
                calculate.invoke(itemView, smallLabel.getTextSize(), largeSize);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "enableAnimation: the item view's label scale cannot be set", e);
            }
            itemView.setChecked(itemView.getItemData() != null && itemView.getItemData().isChecked());
        }
    }

    /** Shifting mode shows only the selected item's label; without it every label shows. */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LABEL_VISIBILITY_SELECTED : LABEL_VISIBILITY_LABELED);
    }

    /** Item shifting moves the items sideways as the selection changes. */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /** Selects the item at the given position, as a tap on it would. */
    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }
}
