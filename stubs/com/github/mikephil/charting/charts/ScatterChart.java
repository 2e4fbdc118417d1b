// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from those calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.util.List;

/** A square marker at each entry. */
public class ScatterChart extends BarLineChartBase<ScatterData> {
    public ScatterChart(Context context) {
        super(context);
    }

    @Override
    protected void dataBounds(float[] bounds) {
        for (ScatterDataSet set : data.getDataSets()) {
            includeEntries(set.getEntries(), bounds);
        }
    }

    @Override
    protected float xPadding() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Every marker is a fixed square 8 dp across; MPAndroidChart takes the marker's shape and
        // size from the data set's settings.
        float half = dp(4);
        for (ScatterDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (!isFinite(e.getX()) || !isFinite(e.getY())) {
                    continue;
                }
                float px = toPixelX(e.getX());
                float py = toPixelY(e.getY());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(px - half, py - half, px + half, py + half, paint);
                if (set.isDrawValuesEnabled()) {
                    drawValueText(canvas, e.getY(), px, py - half);
                }
            }
        }
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (ScatterDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }
}
