/*
 * A Resources wrapper that swaps five theme color ids for colors stored in preferences and
 * otherwise defers to the normal resource lookup. Both getColor overloads and both getDrawable
 * overloads funnel into the two-argument versions, which choose the API-level-appropriate
 * superclass call.
 */
package com.mellavo.eesy.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.mellavo.eesy.R;
import com.mellavo.eesy.util.PreferencesWrapper;

public class Res extends Resources
{
    /**
     * The context is needed to read the preference-stored colors.
     */
    private Context context;

    public Res(Context context, Resources resources)
    {
        // Shares the assets, metrics and configuration of the wrapped resources, so any lookup
        // that is not overridden behaves the same.
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.context = context;
    }

    @Override
    public int getColor(int id) throws NotFoundException
    {
        // Funnels into the themed overload so that the preference overrides also apply here.
        return getColor(id, null);
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException
    {

        // The value -1 marks "not overridden". A stored color whose int value is -1 (opaque white,
        // 0xFFFFFFFF) therefore also falls back to the resource value.
        int color = -1;
        switch(id)
        {
            case R.color.primaryColor:

                color = PreferencesWrapper.getPrimaryColorInt(context);
                break;
            case R.color.secondaryColor:

                color = PreferencesWrapper.getSecondaryColorInt(context);

                break;
            case R.color.ongoingBackgroundColor:

                color = PreferencesWrapper.getOnGoingColorInt(context);

                break;
            case R.color.collapsingToolbarTitleColor:

                color = PreferencesWrapper.getHeaderTitleColorInt(context);

                break;
            case R.color.collapsingToolbarSubtitleColor:

                color = PreferencesWrapper.getHeaderLabelColorInt(context);

                break;
        }

        if (color == -1)
        {
            // The themed overload exists from API 23; older versions use the single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                color = super.getColor(id, theme);
            }
            else
            {
                color = super.getColor(id);
            }
        }
        return color;
    }


    @Override
    public Drawable getDrawable(int id) throws NotFoundException
    {
        return getDrawable(id, null);
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException
    {

        // The themed drawable lookup exists from API 21; below that the theme argument is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return super.getDrawable(id, theme);
        }
        else
        {
            return super.getDrawable(id);
        }
    }

}
