/*
 * Stand-in for com.github.mikephil.charting.charts.HorizontalBarChart (MPAndroidChart, a chart
 * renderer): a View that holds its BarData and draws it as horizontal bars, x positions down the
 * side and values across, with the description in the lower right corner.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class HorizontalBarChart extends View {

    private static final int BAR_COLOR = Color.rgb(140, 234, 255);
    private static final int SHADOW_COLOR = Color.rgb(215, 215, 215);
    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);

    private BarData data;
    private Description description = new Description();
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground;
    private boolean fitBars;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public HorizontalBarChart(Context context) {
        this(context, null);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9,
                context.getResources().getDisplayMetrics()));
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Widens the x range by half a bar on each side, so that the outer bars are drawn whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - textPaint.getTextSize() * 1.5f;
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            barPaint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(left, top, right, bottom, barPaint);
        }
        // With no data this stub draws nothing, whereas MPAndroidChart writes its no-data text in
        // the view; axes, axis labels, grid lines and legend are never drawn here, unlike
        // MPAndroidChart.
        if (data != null && data.getEntryCount() > 0) {
            drawBars(canvas, left, top, right, bottom);
        }
        if (description != null && description.getText() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom() - textPaint.descent(), textPaint);
        }
    }

    private void drawBars(Canvas canvas, float left, float top, float right, float bottom) {
        float half = data.getBarWidth() / 2f;
        float xMin = data.getXMin() - (fitBars ? half : 0f);
        float xMax = data.getXMax() + (fitBars ? half : 0f);
        if (xMax - xMin < data.getBarWidth()) {
            xMin -= half;
            xMax += half;
        }
        float yMin = Math.min(0f, data.getYMin());
        float yMax = Math.max(0f, data.getYMax());
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }
        float xScale = (bottom - top) / (xMax - xMin);
        float yScale = (right - left) / (yMax - yMin);
        float zero = left + (0f - yMin) * yScale;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (BarDataSet set : data.getDataSets()) {
            borderPaint.setStrokeWidth(set.getBarBorderWidth());
            for (BarEntry entry : set.getEntries()) {
                float barTop = top + (entry.getX() - half - xMin) * xScale;
                float barBottom = top + (entry.getX() + half - xMin) * xScale;
                if (drawBarShadow) {
                    barPaint.setColor(SHADOW_COLOR);
                    canvas.drawRect(left, barTop, right, barBottom, barPaint);
                }
                float end = left + (entry.getY() - yMin) * yScale;
                rect.set(Math.min(zero, end), barTop, Math.max(zero, end), barBottom);
                barPaint.setColor(BAR_COLOR);
                canvas.drawRect(rect, barPaint);
                if (set.getBarBorderWidth() > 0f) {
                    canvas.drawRect(rect, borderPaint);
                }
                // Every bar gets its value label here, unlike MPAndroidChart, which leaves value
                // labels off once the entry count reaches the chart's maximum visible count.
                drawValue(canvas, entry.getY(), rect);
            }
        }
        canvas.restore();
    }

    /** The value beside the bar's end when drawn above the bar, else just inside it. */
    private void drawValue(Canvas canvas, float value, RectF bar) {
        String text = value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
        float gap = textPaint.getTextSize() / 3f;
        float y = bar.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f;
        // the end of a bar is its right edge for a positive value, its left edge for a negative one
        boolean rightOfEnd = (value >= 0f) == drawValueAboveBar;
        float end = value >= 0f ? bar.right : bar.left;
        textPaint.setTextAlign(rightOfEnd ? Paint.Align.LEFT : Paint.Align.RIGHT);
        canvas.drawText(text, rightOfEnd ? end + gap : end - gap, y, textPaint);
    }
}
