// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from those calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * A chart with x and y axes. Subclasses give the range of their data and draw it through
 * toPixelX and toPixelY.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private RectF plot = new RectF();
    // Drawn range: xMin, xMax, yMin, yMax
    private float[] range = new float[4];

    public BarLineChartBase(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Widens bounds (xMin, xMax, yMin, yMax) to take in the finite values of entries. */
    protected static void includeEntries(List<? extends Entry> entries, float[] bounds) {
        for (Entry e : entries) {
            if (isFinite(e.getX()) && isFinite(e.getY())) {
                bounds[0] = Math.min(bounds[0], e.getX());
                bounds[1] = Math.max(bounds[1], e.getX());
                bounds[2] = Math.min(bounds[2], e.getY());
                bounds[3] = Math.max(bounds[3], e.getY());
            }
        }
    }

    protected static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /** Fills bounds (xMin, xMax, yMin, yMax) with the range of the data. */
    protected abstract void dataBounds(float[] bounds);

    /** Extra room at each x end, in x units. */
    protected float xPadding() {
        return 0f;
    }

    protected abstract void drawData(Canvas canvas);

    protected float toPixelX(float x) {
        return plot.left + (x - range[0]) / (range[1] - range[0]) * plot.width();
    }

    protected float toPixelY(float y) {
        return plot.bottom - (y - range[2]) / (range[3] - range[2]) * plot.height();
    }

    protected RectF getPlotArea() {
        return plot;
    }

    /**
     * The whole data range is always drawn and no touch is handled, unlike MPAndroidChart's bar
     * and line charts, which can be zoomed and dragged by touch.
     */
    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        float[] bounds = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        dataBounds(bounds);
        if (bounds[0] > bounds[1]) {
            bounds = new float[]{0f, 1f, 0f, 1f};
        }
        float dataXMin = bounds[0], dataXMax = bounds[1];
        if (bounds[2] == bounds[3]) {
            bounds[2] -= 1f;
            bounds[3] += 1f;
        }
        // Each y end gets a fixed 5% of the range as padding; MPAndroidChart's YAxis adds space at
        // the top and bottom as a percentage that can be set, 10% each by default.
        float yPad = (bounds[3] - bounds[2]) * 0.05f;
        range = new float[]{bounds[0] - xPadding(), bounds[1] + xPadding(), bounds[2] - yPad, bounds[3] + yPad};
        if (range[0] == range[1]) {
            range[0] -= 1f;
            range[1] += 1f;
        }

        paint.setTextSize(dp(10));
        float labelHeight = dp(14);
        float left = area.left + (axisLeft.isEnabled() ? dp(40) : dp(6));
        float right = area.right - (axisRight.isEnabled() ? dp(40) : dp(10));
        float top = area.top + dp(6);
        float bottom = area.bottom - dp(4);
        boolean xEnabled = xAxis.isEnabled();
        if (xEnabled && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            bottom -= labelHeight;
        } else if (xEnabled) {
            top += labelHeight;
        }
        plot = new RectF(left, top, right, bottom);

        // y axis grid and labels
        float yStep = tickStep(range[3] - range[2], 5, axisLeft.getGranularity());
        for (float tick = (float) Math.ceil(range[2] / yStep) * yStep; tick <= range[3]; tick += yStep) {
            // Rounding drift would print a tick at 0 as "-0".
            float y = Math.abs(tick) < yStep * 1e-3f ? 0f : tick;
            float py = toPixelY(y);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(1f);
                canvas.drawLine(plot.left, py, plot.right, py, paint);
            }
            paint.setColor(Color.DKGRAY);
            if (axisLeft.isEnabled()) {
                String label = axisLeft.getValueFormatter().getAxisLabel(y, axisLeft);
                canvas.drawText(label, plot.left - dp(4) - paint.measureText(label), py + dp(4), paint);
            }
            if (axisRight.isEnabled()) {
                String label = axisRight.getValueFormatter().getAxisLabel(y, axisRight);
                canvas.drawText(label, plot.right + dp(4), py + dp(4), paint);
            }
        }

        // x axis grid and labels, only at positions inside the data
        float xStep = tickStep(dataXMax - dataXMin, 6, xAxis.getGranularity());
        for (float tick = (float) Math.ceil(dataXMin / xStep) * xStep; tick <= dataXMax + xStep * 1e-3f; tick += xStep) {
            float x = Math.abs(tick) < xStep * 1e-3f ? 0f : tick;
            float px = toPixelX(x);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(1f);
                canvas.drawLine(px, plot.top, px, plot.bottom, paint);
            }
            if (xEnabled) {
                paint.setColor(Color.DKGRAY);
                String label = xAxis.getValueFormatter().getAxisLabel(x, xAxis);
                float textX = px - paint.measureText(label) / 2;
                float textY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? plot.bottom + dp(12) : plot.top - dp(4);
                canvas.drawText(label, textX, textY, paint);
            }
        }

        // axis lines
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp(1));
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        if (axisLeft.isEnabled()) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, paint);
        }

        canvas.save();
        canvas.clipRect(plot);
        drawData(canvas);
        canvas.restore();
    }

    /** A step of 1, 2 or 5 times a power of ten giving about count ticks, and no less than granularity. */
    private static float tickStep(float span, int count, float granularity) {
        if (!(span > 0)) {
            return Math.max(1f, granularity);
        }
        double raw = span / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        double step = (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude;
        if (granularity > 0 && step < granularity) {
            step = granularity;
        }
        return (float) step;
    }

    /** Writes a value just above its point. */
    protected void drawValueText(Canvas canvas, float value, float px, float py) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(dp(data.getValueTextSize()));
        String text = valueFormat.format(value);
        canvas.drawText(text, px - paint.measureText(text) / 2, py - dp(4), paint);
    }
}
