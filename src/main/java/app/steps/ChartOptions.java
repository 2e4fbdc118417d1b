package app.steps;

import android.graphics.Color;

/**
 * Styling for one chart or one line series, read by ChartBuilder. Fields start at the values a
 * plain chart uses, so callers set only what they change.
 */
public class ChartOptions {
    // Pie chart
    public boolean rotationEnabled = true;
    public boolean drawEntryLabels = true;
    public boolean showLegend = true;
    public boolean touchEnabled = true;
    public int[] colors = ChartBuilder.palette;
    // Gap drawn between neighbouring slices
    public float sliceSpace = 0f;
    public boolean drawValues = false;
    public float textSize = 10f;
    public float startAngle = 270f;
    public int transparentCircleAlpha = 100;
    public float transparentCircleRadius = 55f;
    public float holeRadius = 50f;
    public boolean drawHole = true;
    public boolean animate = false;
    public int animationDuration = 500;

    // Line series
    // lineWidth applies only when customLineWidth is set
    public boolean customLineWidth = false;
    public float lineWidth = 1f;
    public float circleRadius = 4f;
    public int circleColor = Color.DKGRAY;
    public boolean drawCircles = false;
    // Fills the area between the line and the y value fillPosition
    public boolean drawFilled = false;
    public ChartBuilder.LineStyle lineStyle = ChartBuilder.LineStyle.Solid;
    public float fillPosition = 0f;
    public int fillColor = Color.parseColor("#00818a");

    public ChartOptions() {
    }
}
