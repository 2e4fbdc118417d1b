/*
 * Builds MPAndroidChart views (pie, progress pie, bar, scatter and line) from arrays of Double
 * values and String labels. Static helpers turn the arrays into library entry lists, and each
 * instance method creates a chart with the held Context, styles its description, legend and axes,
 * attaches one data object and calls invalidate so it draws. Every line chart goes through
 * buildMultiLineChart, which turns each series and its ChartOptions into a LineDataSet and passes
 * the combined LineData to the private buildLineChart. buildFromRequest and buildSingleLineChart
 * only wrap their inputs for it. buildPieChart and buildPieChartWithLegend fill a default
 * ChartOptions and call buildStyledPieChart.
 */
package app.steps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import app.algebra.PlotSeries;

import java.util.ArrayList;
import java.util.List;

public class ChartBuilder {
    /**
     * Public and static, so one array is shared by every builder and any caller may change its
     * entries.
     */
    public static int[] palette = new int[]{
            Color.parseColor("#ff6361"),
            Color.parseColor("#003f5c"),
            Color.parseColor("#bc5090"),
            Color.parseColor("#ec9b3b"),
            Color.parseColor("#00818a"),
            Color.parseColor("#94aa2a")
    };
    /**
     * Bar data sets take this whole array, and line series pick entry i modulo its length, so
     * colours repeat once there are more series than entries.
     */
    public static int[] defaultColors = ColorTemplate.COLORFUL_COLORS;
    public static double defaultSpacing = 10;
    /**
     * Duration in milliseconds for the progress pie and the animated bar chart;
     * buildStyledPieChart reads options.animationDuration instead.
     */
    public int animationDuration = 500;
    /**
     * Dash makes buildMultiLineChart call enableDashedLine; Solid keeps the library's default
     * line.
     */
    public enum LineStyle {Solid,Dash}
    public enum ChartType{Pie,Bar,Column,Point,Area,Line,Scatter}
    /**
     * Each chart view built here is created with this Context.
     */
    private Context context;
    public ChartBuilder(Context context){
        this.context = context;
    }

    /**
     * Converts values and their x positions to chart entries; a null index uses 0..n-1
     */
    public static List<Entry> toEntries(Double[] data, Double[] index){
        // Example: data {3,5} with a null index gives entries (0,3) and (1,5); index needs at
        // least data.length elements.
        List<Entry> values = new ArrayList<>();
        int length = data.length;
        if (index == null) index = createIndexArray(length);
        for(int i=0;i<length;i++){
            // Auto-unboxing throws NullPointerException if a value or an x position in the arrays
            // is null.
            double val = data[i];
            double xval = index[i];
            Entry v = new Entry((float) xval, (float) val);
            values.add(v);
        }
        return values;
    }
    /**
     * The x value is the array position, not a label; index is not read here, and
     * buildBarChartDetailed maps the position back to index[i] for the axis text. Example: {4,7}
     * gives bars at x 0 and 1.
     */
    public static List<BarEntry> toBarEntries(Double[] data, String[] index){
        List<BarEntry> values = new ArrayList<>();
        int length = data.length;
        for(int i=0;i<length;i++){
            double val = data[i];
            BarEntry v = new BarEntry(i, (float) val);
            values.add(v);
        }
        return values;
    }
    /**
     * Length 3 gives {0.0, 1.0, 2.0}; length 0 gives an empty array.
     */
    public static Double[] createIndexArray(int length){
        Double[] index = new Double[length];
        for(int j = 0;j<length;j++){
            index[j] = (double) j;
        }
        return index;
    }
    /**
     * Pairs data[i] with labels[i], so labels must be at least as long as data or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public static List<PieEntry> toPieEntries(Double[] data, String[] labels){
        List<PieEntry> values = new ArrayList<>();
        int l = data.length;
        for (int i=0;i<l;i++)
        {
            double x = data[i];
            String label = labels[i];
            PieEntry v = new PieEntry((float) x, label);
            values.add(v);
        }
        return values;
    }

    /**
     * Creates a line chart from the supplied plot series
     */
    public View buildFromRequest(PlotSeries request){
        // No x-axis labels are passed, so the axis shows raw x values; request.strokes supplies
        // one ChartOptions per series, matched to yValues, xValues and labels by position.
        return buildMultiLineChart(request.yValues,request.xValues,request.labels,null,"",request.strokes);
    }

    /**
     * Shortcut with an empty description, no legend and no animation.
     */
    public View buildBarChart(Double[] data, String[] index, String label){
        return buildBarChartDetailed(data,index,label,"",false,false);
    }

    public View buildProgressPie(Double value, String label){
        // value is read as a percentage: 30 gives a complete slice of 30 and an incomplete slice
        // of 70.
        Double[] data = new Double[]{
                value, 100-value
        };
        String[] index = new String[]{
                "Complete","Incomplete"
        };

        PieChart chart = new PieChart(context);
        Description description = chart.getDescription();
        description.setEnabled(false);
        chart.setRotationEnabled(false);
        chart.setDrawEntryLabels(false);
        chart.setHoleRadius(50);
        chart.setDrawHoleEnabled(true);
        chart.setCenterText(label);
        chart.setCenterTextSize(24);
        Legend legend = chart.getLegend();
        legend.setXEntrySpace(7F);
        legend.setYEntrySpace(5F);
        legend.setEnabled(false);

        List<PieEntry> values = toPieEntries(data, index);
        PieDataSet set = new PieDataSet(values,"");
        // Colours apply in entry order, so the first goes to the complete slice and the second to
        // the incomplete one.
        int[] twoColors = new int[]{Color.parseColor("#FF5722"),Color.parseColor("#607D8B")};
        set.setColors(twoColors);
        set.setDrawValues(false);
        PieData pieData = new PieData(set);
        chart.setData(pieData);

        // Both axes animate with the same duration before the first draw.
        chart.animateY(animationDuration);
        chart.animateX(animationDuration);
        chart.invalidate();
        return  chart;
    }

    public View buildBarChartDetailed(Double[] data, String[] index, String label, String desc, boolean withLegend, boolean animate){
        BarChart chart = new BarChart(context);
        Description description = chart.getDescription();
        description.setText(desc);
        description.setEnabled(false);
        chart.setClickable(false);
        chart.getLegend().setEnabled(withLegend);
        chart.getXAxis().setDrawGridLines(true);
        chart.getAxisLeft().setDrawGridLines(true);
        // Truncates the axis value to an int and uses it as an index into index, so index must
        // cover every whole x position the axis asks for.
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                int i = (int) value;
                return index[i];
            }
        };
        XAxis xaxis = chart.getXAxis();
        xaxis.setValueFormatter(formatter);
        xaxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The only data set depends on the left axis, so the right axis is hidden.
        chart.getAxisRight().setEnabled(false);
        // Granularity 1 keeps axis steps on whole bar positions, where the formatter's truncation
        // lands on real labels.
        xaxis.setGranularity(1f);
        List<BarEntry> values = toBarEntries(data, index);
        BarDataSet set = new BarDataSet(values, label);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        // The data set cycles through these colours, one per bar.
        set.setColors(defaultColors);
        BarData barChartData = new BarData(set);
        chart.setData(barChartData);
        if (animate) chart.animateY(animationDuration);
        chart.invalidate();
        return chart;
    }

    /**
     * Create a detailed pie chart. Useful for more detailed specifications
     */
    public View buildStyledPieChart(Double[] data,
                                    String[] index,
                                    String label,
                                    String desc,
                                    ChartOptions options){
        // Each visual choice comes from options; the description text is set but the description
        // stays disabled.
        PieChart chart = new PieChart(context);
        Description description = chart.getDescription();
        description.setText(desc);
        description.setEnabled(false);
        chart.setRotationEnabled(options.rotationEnabled);
        chart.setRotationAngle(options.startAngle);
        chart.setDrawEntryLabels(options.drawEntryLabels);
        Legend legend = chart.getLegend();
        legend.setXEntrySpace(7F);
        legend.setYEntrySpace(5F);
        legend.setEnabled(options.showLegend);
        chart.setTouchEnabled(options.touchEnabled);
        chart.setDrawSlicesUnderHole(false);

        List<PieEntry> values = toPieEntries(data, index);
        PieDataSet set = new PieDataSet(values,label);
        set.setColors(options.colors);
        set.setSliceSpace(options.sliceSpace);
        set.setDrawValues(options.drawValues);
        PieData pieData = new PieData(set);
        pieData.setValueTextSize(options.textSize);
        // Value text is always white, whatever options holds.
        pieData.setValueTextColor(Color.WHITE);
        // Entry labels and slice values use the same options.textSize.
        chart.setEntryLabelTextSize(options.textSize);

        chart.setTransparentCircleAlpha(options.transparentCircleAlpha);
        chart.setTransparentCircleRadius(options.transparentCircleRadius);
        float holeRadius = options.holeRadius;
        chart.setHoleRadius(holeRadius);
        boolean holeEnabled = options.drawHole;
        chart.setDrawHoleEnabled(holeEnabled);

        // Data is attached after styling and before animating and invalidating.
        chart.setData(pieData);
        if (options.animate) chart.animateY(options.animationDuration);
        if (options.animate) chart.animateX(options.animationDuration);
        chart.invalidate();
        return  chart;
    }
    /**
     * Empty description; other settings come from buildPieChart.
     */
    public View buildPieChartWithLegend(Double [] data, String[] index, String label){
        return buildPieChart(data,index,label,"",true);
    }
    public View buildPieChart(Double [] data, String[] index, String label, String desc, boolean withValues){
        // Only drawValues is changed from the ChartOptions defaults, and it is always true here.
        ChartOptions options = new ChartOptions();
        options.drawValues = true;
        return buildStyledPieChart(data,index,label,desc,options);
    }
    public View buildScatterChart(Double[] y, Double[] x, String label){
        // Format data to required specifications
        Double[] xdata = (x == null) ? createIndexArray(y.length) : x;
        List<Entry> entryData = toEntries(y,xdata);
        // Set up chart elements
        ScatterChart chart = new ScatterChart(context);
        // The data set keeps the library's default styling.
        ScatterDataSet dataSet = new ScatterDataSet(entryData, label);
        ScatterData data = new ScatterData(dataSet);
        Description description = chart.getDescription();
        description.setEnabled(false);
        //Set up xaxis
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisRight().setEnabled(false);
        // Layout all data
        chart.setData(data);
        chart.invalidate();
        return chart;
    }
    // Line charts can either be single or multi line
    public View buildSingleLineChart(Double[] y,
                                     Double[] x,
                                     String label,
                                     String[] xaxis,
                                     String desc,
                                     ChartOptions options){
        //1. Place all elements as "multi" line
        List<Double[]> ys = new ArrayList<>();
        // Wraps one series into one-element lists so single and multi line charts share the same
        // path; x may be null.
        List<Double[]> xs = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        List<ChartOptions> allOptions = new ArrayList<>();
        ys.add(y);
        xs.add(x);
        labels.add(label);
        allOptions.add(options);
        return buildMultiLineChart(ys,xs,labels,xaxis,desc,allOptions);
    }

    /**
     * y, x, labels and options are matched by position and each needs at least y.size() elements;
     * an x entry may be null.
     */
    public View buildMultiLineChart(List<Double[]> y,
                                    List<Double[]> x,
                                    List<String> labels,
                                    String[] xaxis,
                                    String desc,
                                    List<ChartOptions> options)
    {
        List<ILineDataSet> allDataSets = new ArrayList<>();
        int itemCount = y.size();
        for(int i=0;i<itemCount;i++){
            ChartOptions item = options.get(i);
            List<Entry> entries = toEntries(y.get(i),x.get(i));
            LineDataSet dataSet = new LineDataSet(entries, labels.get(i));
            // Without customLineWidth the library's default width stays.
            if (item.customLineWidth) dataSet.setLineWidth(item.lineWidth);
            // Series colour depends only on position: with a five-colour array, series 5 reuses
            // colour 0.
            dataSet.setColor(defaultColors[i%defaultColors.length]);
            dataSet.setDrawValues(item.drawValues);
            dataSet.setCircleColor(defaultColors[i%defaultColors.length]);
            dataSet.setCircleRadius(item.circleRadius);
            dataSet.setCircleHoleRadius(item.holeRadius);
            // item.circleColor replaces the circle colour set three lines above.
            dataSet.setCircleColor(item.circleColor);
            dataSet.setDrawCircleHole(item.drawHole);
            dataSet.setDrawCircles(item.drawCircles);

            dataSet.setDrawFilled(item.drawFilled);
            // Dashes of 6 on, 6 off, starting at phase 0.
            if (item.lineStyle == LineStyle.Dash) dataSet.enableDashedLine(6f,6f,0f);
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            // Style fill
            if (item.drawFilled){
                // Copied to a final local so the anonymous formatter keeps this value; the area
                // fills down or up to this fixed y position.
                final float fillPosition = item.fillPosition;
                IFillFormatter formatter = new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                        return fillPosition;
                    }
                };
                dataSet.setFillFormatter(formatter);
                // Fill alpha is 50 out of 255.
                dataSet.setFillAlpha(50);
                dataSet.setFillColor(item.fillColor);
            }
            allDataSets.add(dataSet);
        }
        // Add all elements to the chart
        LineData data = new LineData(allDataSets);
        return  buildLineChart(data,xaxis,desc);
    }

    /**
     * Builds the line chart view from prepared line data
     */
    private View buildLineChart(LineData chartData, String[] xaxis, String desc){
        LineChart chart = new LineChart(context);
        Description description = chart.getDescription();
        description.setText(desc);
        description.setEnabled(false);
        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        // With more than three series the legend is hidden; otherwise it wraps its entries across
        // lines.
        if (chartData.getDataSetCount() > 3) l.setEnabled(false);

        // Set x axis labels
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisRight().setEnabled(false);

        // With labels, each axis value is truncated to an int index into xaxis, and granularity 1
        // keeps one label per whole step; without them the axis shows numbers.
        if (xaxis != null){
            final String[] y = xaxis;
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    int idx = (int) value;
                    return y[idx];
                }
            });
            xAxis.setGranularity(1f);
        }
        chart.setData(chartData);
        chart.invalidate();
        return chart;
    }
}
