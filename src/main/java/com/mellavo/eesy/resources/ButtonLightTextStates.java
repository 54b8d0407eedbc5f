package com.mellavo.eesy.resources;

import android.content.res.ColorStateList;

import com.mellavo.eesy.R;

public class ButtonLightTextStates extends ColorStateList
{
    public ButtonLightTextStates()
    {
        super(new int[][]{
                        new int[]{ android.R.attr.state_enabled },
                        new int[]{}
                }
                ,
                new int[] {
                        R.color.primaryColor,
                        R.color.secondaryColor
                });
    }
}
