/*
 * Holds five parallel lists, one entry per chart series. addSeries appends to all five together so
 * index i lines up across them, and ChartBuilder.buildFromRequest receives the whole set.
 */
package app.algebra;

import app.steps.ChartBuilder;
import app.steps.ChartOptions;

import java.util.ArrayList;
import java.util.List;

// value sets for builder class
public class PlotSeries
{
    public List<Double[]> xValues = new ArrayList<>( );
    public List<Double[]> yValues = new ArrayList<>( );
    public List<String> labels = new ArrayList<>( );
    public List<ChartOptions> strokes = new ArrayList<>( );
    public List<ChartBuilder.ChartType> seriesTypes = new ArrayList<>( );

    public void addSeries( Double[] lineX, Double[] lineY, ChartBuilder.ChartType chartType, String pairLabel, ChartOptions stroke )
    {
        xValues.add( lineX );
        yValues.add( lineY );
        seriesTypes.add( chartType );
        labels.add( pairLabel );

        strokes.add( stroke );
    }
}
