// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from those calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A View that keeps its data, description and legend, and draws them with Canvas. Subclasses
 * draw the data inside the area left over by the legend.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private static final int DEFAULT_WIDTH = 580;
    private static final int DEFAULT_HEIGHT = 480;

    protected T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;
    private int animationXMillis = 0;
    private int animationYMillis = 0;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected final DecimalFormat valueFormat = new DecimalFormat("#.##");

    public Chart(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The flag is only stored and nothing in this stub reads it, so touch behaves the same either
     * way, unlike MPAndroidChart, where it turns touch gestures such as highlighting on or off.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The chart is drawn whole at once; the duration is only kept. */
    public void animateX(int durationMillis) {
        animationXMillis = durationMillis;
        invalidate();
    }

    /**
     * As with animateX, only the duration is kept and the chart is drawn whole at once, unlike
     * MPAndroidChart, which animates the drawing along the y axis over that time.
     */
    public void animateY(int durationMillis) {
        animationYMillis = durationMillis;
        invalidate();
    }

    protected float dp(float value) {
        return value * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(DEFAULT_WIDTH, widthMeasureSpec),
                resolveSize(DEFAULT_HEIGHT, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        RectF area = new RectF(getPaddingLeft() + dp(4), getPaddingTop() + dp(4),
                getWidth() - getPaddingRight() - dp(4), getHeight() - getPaddingBottom() - dp(4));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(11));
        if (data == null) {
            paint.setColor(Color.GRAY);
            canvas.drawText("No chart data available.", area.left, area.centerY(), paint);
            return;
        }
        if (description.isEnabled() && description.getText().length() > 0) {
            paint.setColor(Color.DKGRAY);
            float width = paint.measureText(description.getText());
            canvas.drawText(description.getText(), area.right - width, area.bottom, paint);
            area.bottom -= dp(14);
        }
        if (legend.isEnabled()) {
            area.bottom = drawLegend(canvas, area);
        }
        drawChart(canvas, area);
    }

    /** Draws the legend rows at the bottom of area and returns the y where they start. */
    private float drawLegend(Canvas canvas, RectF area) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        float box = dp(9);
        float rowHeight = dp(14) + dp(legend.getYEntrySpace());
        // Lay the items out in rows first, so the block can sit on the bottom edge.
        List<List<Integer>> rows = new ArrayList<>();
        List<Integer> row = new ArrayList<>();
        float x = area.left;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            float itemWidth = box + dp(4) + paint.measureText(label) + dp(legend.getXEntrySpace());
            if (x + itemWidth > area.right && !row.isEmpty()) {
                if (!legend.isWordWrapEnabled()) {
                    break;
                }
                rows.add(row);
                row = new ArrayList<>();
                x = area.left;
            }
            row.add(i);
            x += itemWidth;
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        float top = area.bottom - rows.size() * rowHeight;
        float y = top;
        for (List<Integer> items : rows) {
            x = area.left;
            for (int i : items) {
                String label = labels.get(i) == null ? "" : labels.get(i);
                paint.setColor(colors.get(i));
                canvas.drawRect(x, y + dp(2), x + box, y + dp(2) + box, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(label, x + box + dp(4), y + dp(11), paint);
                x += box + dp(4) + paint.measureText(label) + dp(legend.getXEntrySpace());
            }
            y += rowHeight;
        }
        return top - dp(4);
    }

    /** The legend keys: one label and colour for each. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    protected abstract void drawChart(Canvas canvas, RectF area);
}
