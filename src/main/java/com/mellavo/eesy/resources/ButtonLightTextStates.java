package com.mellavo.eesy.resources;

import android.content.Context;
import android.content.res.ColorStateList;

import com.mellavo.eesy.R;

/**
 * Text colors for light buttons: the enabled state maps to the primaryColor resource and every
 * other state to secondaryColor. The empty state set matches anything, so it must stay last, since
 * the first matching entry wins.
 */
public class ButtonLightTextStates extends ColorStateList
{
    public ButtonLightTextStates(Context context)
    {
        super(new int[][]{
                        new int[]{ android.R.attr.state_enabled },
                        new int[]{}
                }
                ,
                new int[] {
                        context.getResources().getColor(R.color.primaryColor),
                        context.getResources().getColor(R.color.secondaryColor)
                });
    }
}
