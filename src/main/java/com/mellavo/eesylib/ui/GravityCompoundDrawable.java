package com.mellavo.eesylib.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Compound drawable that keeps its inner drawable at the top of a multi-line TextView
 *
 * <p>
 *     TextView centres compound drawables vertically; this wrapper moves the inner drawable
 *     up from the centre of the canvas to its top.
 * </p>
 */
public class GravityCompoundDrawable extends Drawable {

    private final Drawable drawable;

    public GravityCompoundDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        int offset = canvas.getHeight() / 2 - drawable.getIntrinsicHeight() / 2;
        canvas.save();
        canvas.translate(0, -offset);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
}
