// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from those calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins each series' entries in their order. A series may be filled towards the y value its fill
 * formatter gives, and may mark its points with circles.
 */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {
    public LineChart(Context context) {
        super(context);
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    @Override
    protected void dataBounds(float[] bounds) {
        for (ILineDataSet set : data.getDataSets()) {
            includeEntries(set.getEntries(), bounds);
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : data.getDataSets()) {
            // A value that is not finite breaks the line into pieces.
            List<List<Entry>> pieces = new ArrayList<>();
            List<Entry> piece = new ArrayList<>();
            for (Entry e : set.getEntries()) {
                if (isFinite(e.getX()) && isFinite(e.getY())) {
                    piece.add(e);
                } else if (!piece.isEmpty()) {
                    pieces.add(piece);
                    piece = new ArrayList<>();
                }
            }
            if (!piece.isEmpty()) {
                pieces.add(piece);
            }
            for (List<Entry> points : pieces) {
                if (set.isDrawFilledEnabled()) {
                    drawFill(canvas, set, points);
                }
                drawLine(canvas, set, points);
            }
            for (List<Entry> points : pieces) {
                for (Entry e : points) {
                    float px = toPixelX(e.getX());
                    float py = toPixelY(e.getY());
                    if (set.isDrawCirclesEnabled()) {
                        paint.setPathEffect(null);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(set.getCircleColor());
                        canvas.drawCircle(px, py, dp(set.getCircleRadius()), paint);
                        if (set.isDrawCircleHoleEnabled()) {
                            // The hole is always white here, while MPAndroidChart takes it from
                            // the data set's circle hole colour, which is white by default and can
                            // be set.
                            paint.setColor(0xFFFFFFFF);
                            canvas.drawCircle(px, py, dp(Math.min(set.getCircleHoleRadius(), set.getCircleRadius() / 2)), paint);
                        }
                    }
                    if (set.isDrawValuesEnabled()) {
                        drawValueText(canvas, e.getY(), px, py - dp(set.getCircleRadius()));
                    }
                }
            }
        }
        paint.setPathEffect(null);
    }

    /**
     * Points are always joined by straight segments, whereas MPAndroidChart can also draw a line
     * data set as a cubic or stepped line.
     */
    private void drawLine(Canvas canvas, ILineDataSet set, List<Entry> points) {
        if (points.size() < 2) {
            return;
        }
        Path path = new Path();
        path.moveTo(toPixelX(points.get(0).getX()), toPixelY(points.get(0).getY()));
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        if (set.isDashedLineEnabled()) {
            float[] dash = set.getDashIntervals();
            paint.setPathEffect(new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, dash[2]));
        } else {
            paint.setPathEffect(null);
        }
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
    }

    private void drawFill(Canvas canvas, ILineDataSet set, List<Entry> points) {
        float fillY = set.getFillFormatter() != null
                ? set.getFillFormatter().getFillLinePosition(set, this)
                : 0f;
        float pyFill = toPixelY(fillY);
        Path path = new Path();
        path.moveTo(toPixelX(points.get(0).getX()), pyFill);
        for (Entry e : points) {
            path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
        }
        path.lineTo(toPixelX(points.get(points.size() - 1).getX()), pyFill);
        path.close();
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getFillColor());
        paint.setAlpha(set.getFillAlpha());
        canvas.drawPath(path, paint);
        paint.setAlpha(255);
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (ILineDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }
}
