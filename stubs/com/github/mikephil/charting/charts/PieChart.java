// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from those calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * One slice per entry, sized by its share of the total, drawn clockwise from the rotation angle.
 * An optional hole with a translucent ring sits in the middle and holds the centre text.
 */
public class PieChart extends Chart<PieData> {
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private float holeRadius = 50f;
    private boolean drawHole = true;
    private String centerText = "";
    private float centerTextSize = 12f;
    private boolean drawSlicesUnderHole = false;
    private float entryLabelTextSize = 10f;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public void setRotationEnabled(boolean enabled) {
        // Only stored: nothing in this stub reads it and there is no touch handling, whereas in
        // MPAndroidChart it lets the user spin the pie by dragging.
        rotationEnabled = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public void setDrawEntryLabels(boolean draw) {
        drawEntryLabels = draw;
    }

    /** Percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text.toString();
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setDrawSlicesUnderHole(boolean draw) {
        drawSlicesUnderHole = draw;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    /** 0 (clear) to 255 (solid). */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.abs(e.getValue());
        }
        float radius = Math.min(area.width(), area.height()) / 2 - dp(2);
        float cx = area.centerX();
        float cy = area.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        if (total <= 0 || radius <= 0) {
            return;
        }

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getValue()) / total * 360f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            // The gap is a white outline stroked over the slice edges, so it shows white on any
            // background; MPAndroidChart cuts the gap out of the slice shapes instead.
            if (set.getSliceSpace() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(set.getSliceSpace()));
                paint.setColor(Color.WHITE);
                canvas.drawArc(oval, angle, sweep, true, paint);
            }
            angle += sweep;
        }

        paint.setStyle(Paint.Style.FILL);
        if (drawHole) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setAlpha(255);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
            if (centerText.length() > 0) {
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(dp(centerTextSize));
                // Drawn as one line with drawText, which does not break at newlines;
                // MPAndroidChart lays the centre text out over several lines inside the hole.
                canvas.drawText(centerText, cx - paint.measureText(centerText) / 2, cy + dp(centerTextSize) / 3, paint);
            }
        }

        // Labels and values sit halfway across the visible ring of each slice.
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float labelRadius = (inner + radius) / 2;
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = Math.abs(e.getValue()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2);
            float lx = cx + (float) Math.cos(mid) * labelRadius;
            float ly = cy + (float) Math.sin(mid) * labelRadius;
            if (drawEntryLabels && e.getLabel() != null) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(dp(entryLabelTextSize));
                canvas.drawText(e.getLabel(), lx - paint.measureText(e.getLabel()) / 2, ly, paint);
                ly += dp(entryLabelTextSize) + dp(2);
            }
            if (set.isDrawValuesEnabled()) {
                String text = valueFormat.format(e.getValue());
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(dp(data.getValueTextSize()));
                canvas.drawText(text, lx - paint.measureText(text) / 2, ly, paint);
            }
            angle += sweep;
        }
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            labels.add(entries.get(i).getLabel());
            colors.add(set.getColor(i));
        }
    }
}
