// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from those calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** Vertical bars from 0 to each entry's value, 0.8 x units wide. */
public class BarChart extends BarLineChartBase<BarData> {
    /**
     * Every bar here is 0.8 x units wide, and that width cannot be changed; in MPAndroidChart the
     * width comes from BarData, 0.85 by default, and can be set there.
     */
    private static final float BAR_WIDTH = 0.8f;

    public BarChart(Context context) {
        super(context);
    }

    @Override
    protected void dataBounds(float[] bounds) {
        for (BarDataSet set : data.getDataSets()) {
            includeEntries(set.getEntries(), bounds);
        }
        // Bars grow from 0, so 0 is always in range.
        bounds[2] = Math.min(bounds[2], 0f);
        bounds[3] = Math.max(bounds[3], 0f);
    }

    @Override
    protected float xPadding() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (BarDataSet set : data.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                if (!isFinite(e.getY())) {
                    continue;
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                float left = toPixelX(e.getX() - BAR_WIDTH / 2);
                float right = toPixelX(e.getX() + BAR_WIDTH / 2);
                float top = toPixelY(Math.max(e.getY(), 0f));
                float bottom = toPixelY(Math.min(e.getY(), 0f));
                canvas.drawRect(left, top, right, bottom, paint);
                if (set.isDrawValuesEnabled()) {
                    drawValueText(canvas, e.getY(), (left + right) / 2, top);
                }
            }
        }
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (BarDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }
}
