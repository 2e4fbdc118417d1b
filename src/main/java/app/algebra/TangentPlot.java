/*
 * Draws charts of equations, inequalities and a tangent line, filling a PlotSeries and then
 * posting a Runnable to the Activity's UI thread that builds the chart with ChartBuilder and
 * attaches it. The given view must be a ViewGroup whose context is an Activity. plotFunctions
 * samples ordinary functions, while functions solved for the unknown become vertical lines through
 * addLineSeries; all inequalities become filled areas through addAreaSeries, both using padded y
 * bounds. plotTangent derives slope and intercept at a point, adds three slope-line samples, Δx
 * and Δy marks and a contact point, and returns text workings and an answer.
 */
package app.algebra;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.steps.ChartBuilder;
import app.steps.ChartOptions;

import com.qualera.gen.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TangentPlot
{
    public static int canvasWidth = 400;

    public static int canvasHeight = 300;

    public static int decimalPlaces = 4;
    public static int defaultSampleCount = 100;
    /**
     * plotTangent falls back to a window of pointX ± this value, e.g. 3 gives [-7, 13].
     */
    public static int pointMargin = 10;

    /**
     * Widens the y range by half its magnitude at each end, e.g. maxY 8 becomes 12 and minY -4
     * becomes -6; a bound of 0 stays 0.
     */
    public static Double paddingRatio = 0.5;

    /**
     * The area between the line and the horizontal level given by baseline is filled.
     */
    private static ChartOptions makeStrokeWithWidth( float baseline, ChartBuilder.LineStyle lineStyle )
    {
        ChartOptions stroke = new ChartOptions( );
        stroke.customLineWidth = true;
        stroke.lineWidth = 4;
        stroke.lineStyle = lineStyle;
        stroke.fillPosition = baseline;
        stroke.drawFilled = true;

        return stroke;
    }

    private static ChartOptions makeDefaultStroke( ChartBuilder.LineStyle lineStyle )
    {
        ChartOptions stroke = new ChartOptions( );
        stroke.customLineWidth = true;
        stroke.lineWidth = 4;
        stroke.lineStyle = lineStyle;
        return stroke;
    }

    // Plots graph of functions that may be a mix of soft/strict equalities
    public static List<String> plotFunctions( final View view, Equation[] functions, List<Double[]> rangesX, int sampleCount, Double lowerX, Double upperX, String unknownVar, Map<String, String> labels )
    {
        // Range and label lists are indexed per function, so allXValues, allYValues, allOperators
        // and allEquationLabels each get exactly one entry per function.
        List<String> workings = new ArrayList<>( );

        // build graph
        final ChartBuilder builder = new ChartBuilder( view.getContext( ) );
        ChartBuilder.ChartType chartType = ChartBuilder.ChartType.Line;
        int numFunctions = functions.length;
        List<Double[]> allYValues = new ArrayList<Double[]>( );
        List<Double[]> allXValues = new ArrayList<Double[]>( );

        Double minY = 0.0; // min of all the y values of the functions
        Double maxY; // max of all the y values of the functions
        List<String> allEquationLabels = new ArrayList<>( );
        List<String> allOperators = new ArrayList<>( );

        List<Equation> verticalForm = new ArrayList<>( );
        List<Double> verticalValues = new ArrayList<>( );
        List<ChartBuilder.LineStyle> lineStyles = new ArrayList<>( );

        int numRanges = rangesX.size( );
        final PlotSeries trunkSeries = new PlotSeries( );
        maxY = minY;

        for ( int fnNum = 0; fnNum < numFunctions; fnNum++ )
        {
            // use the last range once the ranges run out
            Double[] xValues = rangesX.get( Math.min( fnNum, numRanges - 1 ) );
            Equation function = functions[ fnNum ];
            String operator = function.operator; // =, <, >, <=, >=
            String equationString = MathText.applyReplacements( function.toString( ), MathText.inequalitySymbols( ) );
            allOperators.add( operator ); // pair each associated function with its operator
            ChartBuilder.LineStyle lineStyle = ChartBuilder.LineStyle.Dash;
            // Operators containing the equals sign (=, <=, >=) draw solid, strict ones dashed.
            if ( operator.contains( ExpressionMath.equalsSign ) )
                lineStyle = ChartBuilder.LineStyle.Solid;

            // A function whose left side is just the unknown, e.g. x=3, is vertical. Its right
            // side is evaluated with no variables, and its x pair runs from that value to lowerX
            // for "<" or to upperX otherwise.
            if ( function.left.toString( ).equals( unknownVar ) )
            {
                Expression shiftXExpr = function.right.clone( );
                Double shiftX = shiftXExpr.evaluate( ( Map<String, Double> ) null );
                verticalValues.add( shiftX );
                lineStyles.add( lineStyle );
                verticalForm.add( function );
                if ( operator.contains( ExpressionMath.lessSign ) )
                    allXValues.add( new Double[] { shiftX, lowerX } );
                else
                    allXValues.add( new Double[] { shiftX, upperX } );
                // The empty y array is the signal addAreaSeries uses to recognise a vertical
                // function.
                allYValues.add( new Double[ 0 ] ); // no yvalues for vertical functions, vertical line
                allEquationLabels.add( equationString );
            }
            else
            {
                Double[] yValues = function.evaluateAll( xValues );
                allYValues.add( yValues );
                allXValues.add( xValues );
                allEquationLabels.add( equationString );

                if ( fnNum == 0 )
                {
                    // The first function seeds the bounds; if it is vertical they keep the initial
                    // 0.0, so the y range then includes 0. Only ordinary equalities are added as
                    // lines here; inequalities are drawn as areas later.
                    maxY = CommonUtils.maxElement( yValues );
                    minY = CommonUtils.minElement( yValues );
                }
                else
                {
                    maxY = Math.max( maxY, CommonUtils.maxElement( yValues ) );
                    minY = Math.min( minY, CommonUtils.minElement( yValues ) );
                }

                // draw line
                if ( operator.equals( ExpressionMath.equalsSign ) )
                    trunkSeries.addSeries( xValues, yValues, chartType, equationString, makeDefaultStroke( lineStyle ) );
            }
        }

        // Vertical lines are added before areas, so they come first in the series lists.
        addLineSeries( trunkSeries, view, verticalForm, unknownVar, verticalValues, lineStyles, minY, maxY );
        addAreaSeries( trunkSeries, allOperators, allXValues, allYValues, minY, maxY, allEquationLabels );

        // Render view on UI thread
        Activity activity = (Activity) view.getContext( );
        // Chart building and attaching must run on the UI thread; this method returns before that
        // happens.
        activity.runOnUiThread( new Runnable( )
        {
            @Override
            public void run( )
            {
                View chartView = builder.buildFromRequest( trunkSeries );
                attachToLayout( chartView, (ViewGroup) view );
            }
        } );

        return workings;
    }

    public static Map<String, Object> plotTangent( View view, Equation fn, Double pointX, Map<String, String> labels, Double lowerXVal, Double upperXVal, int sampleCount, Double step )
    {
        Map<String, Object> tangentResult = new LinkedHashMap<String, Object>( );

        Double lowerX, upperX;
        // && binds before ||, so the ±10 window and 100 samples are used when both bounds are 0 or
        // when pointX lies outside them.
        if ( lowerXVal == 0 && upperXVal == 0 || pointX < lowerXVal || pointX > upperXVal )
        {
            lowerX = pointX - pointMargin;
            upperX = pointX + pointMargin;
            sampleCount = defaultSampleCount;
        }
        else
        {
            // user-defined bounds
            lowerX = lowerXVal;
            upperX = upperXVal;
        }

        // Falls back to 100 samples when neither a sample count nor a step is given.
        if ( sampleCount == 0 && step == 0 )
            sampleCount = defaultSampleCount;

        List<String> workings = new ArrayList<>( );

        // build graph
        Double[] values = CommonUtils.listToDoubleArray( ExpressionMath.linearSequence( lowerX, upperX, sampleCount, step ) );
        PlotSeries series = new PlotSeries( );
        final ChartBuilder builder = new ChartBuilder( view.getContext( ) );
        ChartBuilder.ChartType chartType = ChartBuilder.ChartType.Line;

        // (1) y=f(x) and label -> mainLine
        String xVar = fn.right.getVariableNames( ).get( 0 ); // x from x->y
        String yVar = fn.left.getVariableNames( ).get( 0 ); // y from x->y
        // The first variable of the right side is taken as x and of the left side as y, so fn is
        // expected in a form like y = x^2.
        Double[] yValues = fn.evaluateAll( values );
        series.addSeries( values, yValues, chartType, labels.get( "title" ), makeDefaultStroke( ChartBuilder.LineStyle.Solid ) );

        // (2) slope = f'(a) -> some linear equation y=m*x + d
        Map<String, Expression> substMap = new LinkedHashMap<String, Expression>( );
        substMap.put( xVar, Expression.fromDouble( pointX ) );
        Map<String, Double> substMapVal = new LinkedHashMap<String, Double>( );
        substMapVal.put( xVar, pointX );
        // The "answer" entry of evaluateAt is used as the slope, and the intercept is f(a) −
        // slope·a. If f(x)=x^2 at a=3 gives slope 6, then y is 9 and d is 9 − 18 = −9.
        Double slope = CommonUtils.toDouble( fn.evaluateAt( xVar, substMap ).get( "answer" ) );
        Expression yExpr = fn.right.clone( );
        Double yOnTangent = yExpr.evaluate( substMapVal );
        Double d = yOnTangent - slope * pointX;

        // slope line through the contact point
        Equation tangentEq = new Equation( yVar + "=" + CommonUtils.roundDecimal( slope, decimalPlaces ) + "*" + xVar + " + (" + CommonUtils.roundDecimal( d, decimalPlaces ) + ")" );

        // The slope line's x values are a − spacing, a and a + spacing; indices 0 and 2 drive the
        // delta marks below.
        Double[] allValues = computeSamplePoints( tangentEq, xVar, yVar, values, yValues, pointX );
        Double[] allYVal = tangentEq.evaluateAll( allValues );
        tangentEq.workings( );
        series.addSeries( allValues, allYVal, chartType, "Slope Line: " + tangentEq.toString( ), makeDefaultStroke( ChartBuilder.LineStyle.Solid ) );

        // (3) mark the contact point (pointX, f(pointX)) on the main line
        Double contactPtX = pointX;
        Double contactPtY = yOnTangent;
        ChartOptions pointStroke = makeDefaultStroke( ChartBuilder.LineStyle.Solid );
        pointStroke.drawCircles = true;
        pointStroke.drawValues = true;
        series.addSeries( new Double[] { contactPtX }, new Double[] { contactPtY }, ChartBuilder.ChartType.Line,
                "Contact Point: (" + contactPtX + ", " + CommonUtils.roundDecimal( yOnTangent, decimalPlaces ) + ")", pointStroke );

        // (4) delta y and delta x marks between the first and last sample points of the slope line
        Double x1 = allValues[ 0 ];
        // The vertical mark sits at the x of the higher end and the horizontal mark at the lower
        // y, forming a right triangle under the slope line.
        if ( allYVal[ 0 ] < allYVal[ 2 ] )
            x1 = allValues[ 2 ];

        Double lowerY = allYVal[ 2 ];
        if ( allYVal[ 0 ] < allYVal[ 2 ] )
            lowerY = allYVal[ 0 ];

        // (x1, y0) -> (x1, y2)
        Double[] x_delta_y = new Double[] { x1, x1 };
        Double[] y_delta_y = new Double[] { allYVal[ 0 ], allYVal[ 2 ] };
        // (x0, lowerY) -> (x2, lowerY)
        Double[] y_delta_x = new Double[] { lowerY, lowerY };
        Double[] x_delta_x = new Double[] { allValues[ 0 ], allValues[ 2 ] };
        // For slope 6 the marks give Δy = 12s and Δx = 2s for spacing s, so their ratio matches
        // the slope up to rounding.
        Double deltaY = CommonUtils.roundDecimal( allYVal[ 2 ] - allYVal[ 0 ], decimalPlaces ); // define vertical difference
        Double deltaX = CommonUtils.roundDecimal( allValues[ 2 ] - allValues[ 0 ], decimalPlaces ); // define horizontal difference
        series.addSeries( x_delta_y, y_delta_y, chartType, "\u0394" + yVar + "=" + deltaY, makeDefaultStroke( ChartBuilder.LineStyle.Dash ) );
        series.addSeries( x_delta_x, y_delta_x, chartType, "\u0394" + xVar + "=" + deltaX, makeDefaultStroke( ChartBuilder.LineStyle.Dash ) );
        // vertical line mark, horizontal line mark

        workings.add( fn.toString( ) );
        workings.add( MathText.replacePlaceholder( "At " + xVar + " = " + pointX, MathText.bMarkup ) );

        // The pipe list shows Δy over Δx as a fraction using the rounded mark values.
        String slopeEq = MathText.pipeList( "Slope", "=", "\u0394" + yVar + MathText.highlightMarker + "\u0394" + xVar, "=", deltaY.toString( ) + MathText.highlightMarker + deltaX.toString( ) );
        workings.add( MathText.wrapExpression( MathText.WrapStyle.EXPRESSION, new String[] { slopeEq } ) );

        String slope_eq = "Slope = " + slope;
        workings.add( slope_eq );

        // The slope is joined to the x variable without "*", e.g. "y=6.0x+ c"; x and y are
        // substituted below before solving for c.
        Equation lineEquation = new Equation( yVar + "=" + slope + xVar + "+ c" );
        workings.add( MathText.replacePlaceholder( "Computing equation of slope ...", MathText.bMarkup ) );
        workings.add( MathText.replacePlaceholder( "Equation of a straight line is ...", MathText.bMarkup ) );
        workings.add( "y = m*x + c" );
        workings.add( MathText.replacePlaceholder( "Where m = slope and c is y-intercept", MathText.bMarkup ) );
        workings.add( MathText.replacePlaceholder( "So the equation of the slope is ...", MathText.bMarkup ) );
        workings.add( lineEquation.toString( ) );
        workings.add( MathText.replacePlaceholder( "At " + xVar + " = " + pointX + " ...", MathText.bMarkup ) );
        Equation sampleEquation = fn.clone( ); // clone so the main eq is not mutated directly

        // replace exp on RHS with initial point before every solving
        substMapVal.put( xVar, pointX );
        sampleEquation.right.substituteAll( substMapVal );
        // The right side's x is replaced by pointX before the steps for y are generated, so they
        // evaluate f(a).
        workings.addAll( sampleEquation.workingsForUnknown( yVar ) );

        workings.add( MathText.replacePlaceholder( "Solving for c ...", MathText.bMarkup ) );
        substMapVal.put( yVar, yOnTangent );
        lineEquation.left.substituteAll( substMapVal );
        lineEquation.right.substituteAll( substMapVal );

        // Render view on UI thread
        Activity activity = (Activity) view.getContext( );
        // The chart is posted before the remaining workings are built; series and builder are
        // captured by the Runnable.
        activity.runOnUiThread( new Runnable( )
        {
            @Override
            public void run( )
            {
                View chartView = builder.buildFromRequest( series );
                attachToLayout( chartView, (ViewGroup) view );
            }
        } );

        workings.addAll( lineEquation.solveFor( "c" ) );
        workings.add( MathText.replacePlaceholder( "So the equation of slope becomes ...", MathText.bMarkup ) );
        workings.add( tangentEq.toString( ) );

        // The result map always carries "workings" (a List<String>) and "answer" (a String).
        String answer = slope_eq + ", slope equation: " + tangentEq.toString( );
        tangentResult.put( "workings", workings );
        tangentResult.put( "answer", answer );

        return tangentResult;
    }

    public static void attachToLayout( View view, ViewGroup layout )
    {
        // Fixed pixel sizes: the layout itself is set to 600×500 and the chart is added at
        // 580×480.
        LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams( 580, 480 );
        LinearLayout.LayoutParams outerLayoutParams = new LinearLayout.LayoutParams( 600, 500 );
        layout.setLayoutParams( outerLayoutParams );
        layout.addView( view, innerLayoutParams );
    }

    // -- Helper methods --
    public static void addLineSeries( PlotSeries series, final View view, List<Equation> functions, String unknownVar, List<Double> vertForm, List<ChartBuilder.LineStyle> lineStyles, Double minY, Double maxY )
    {
        // maxY and minY are local copies, so addAreaSeries applies the same padding independently
        // to the caller's values.
        maxY = maxY + paddingRatio * Math.abs( maxY ); // increase height of canvas for simulated infinity
        minY = minY - paddingRatio * Math.abs( minY ); // decrease the min also

        int n = vertForm.size( );

        for ( int i = 0; i < n; i++ )
        {
            Double x1 = vertForm.get( i );
            String label = functions.get( i ).toString( );
            label = MathText.applyReplacements( label, MathText.inequalitySymbols( ) ); // inequality symbols in subscript

            Double[] xValues = new Double[] { x1, x1 };
            Double[] yValues = new Double[] { minY, maxY };

            // Only vertical equalities are drawn here, as full-height lines from padded minY to
            // padded maxY; vertical inequalities are left to addAreaSeries.
            if ( functions.get( i ).operator.equals( ExpressionMath.equalsSign ) )
                series.addSeries( xValues, yValues, ChartBuilder.ChartType.Line, label, makeDefaultStroke( lineStyles.get( i ) ) );
        }
    }

    public static void addAreaSeries( PlotSeries series, List<String> allOperators, List<Double[]> rangesX, List<Double[]> allYValues, Double minY, Double maxY, List<String> allEquationLabels )
    {
        int n = allYValues.size( ), numRanges = rangesX.size( );
        maxY = maxY + paddingRatio * Math.abs( maxY ); // increase height of canvas for simulated infinity
        minY = minY - paddingRatio * Math.abs( minY ); // decrease the min also

        for ( int i = 0; i < n; i++ )
        {
            // rangesX here is allXValues, one entry per function, so a vertical function gets its
            // {shiftX, lowerX} or {shiftX, upperX} pair.
            Double[] xValues = rangesX.get( Math.min( i, numRanges - 1 ) );
            Double[] yValues = allYValues.get( i );
            Double yFill;
            String operator = allOperators.get( i );

            // A vertical "<" becomes a flat segment at padded maxY filled down to minY, giving the
            // region left of the line when lowerX lies left of shiftX.
            if ( yValues.length == 0 ) // vertical function/line
            {
                if ( operator.contains( ExpressionMath.lessSign ) )
                    yValues = new Double[] { maxY, maxY };
                else
                    yValues = new Double[] { minY, minY };
            }

            // fill in colours
            if ( !operator.equals( ExpressionMath.equalsSign ) )
            {
                // Less-than operators fill down to padded minY and all others up to padded maxY;
                // the float baseline is made by parsing the Double's string.
                if ( operator.contains( ExpressionMath.lessSign ) )
                    yFill = minY;
                else // ">"
                    yFill = maxY;

                ChartBuilder.LineStyle lineStyle = ChartBuilder.LineStyle.Dash;
                if ( operator.contains( ExpressionMath.equalsSign ) )
                    lineStyle = ChartBuilder.LineStyle.Solid;
                // first point is greater (or smaller) than, so paint area on left or right accordingly
                series.addSeries( xValues, yValues, ChartBuilder.ChartType.Area, allEquationLabels.get( i ), makeStrokeWithWidth( Float.valueOf( yFill + "" ), lineStyle ) );
            }
        }
    }

    private static Double[] computeSamplePoints( Equation tangentEq, String xVar, String yVar, Double[] values, Double[] yValues, Double pointX )
    {
        Double[] allValues = new Double[ 3 ];

        // find absolute mins and maxes
        Double minX = CommonUtils.minElement( values );
        Double maxX = CommonUtils.maxElement( values );
        Double minY = CommonUtils.minElement( yValues );
        Double maxY = CommonUtils.maxElement( yValues );
        // Spacing divides the full x range into ChartBuilder.defaultSpacing − 1 equal steps, and
        // one step is taken either side of pointX.
        Double spacing = ( maxX - minX ) / ( ChartBuilder.defaultSpacing - 1 );

        Double prevPt = pointX - spacing;
        Double nxtPt = pointX + spacing;
        allValues[ 0 ] = prevPt;
        allValues[ 1 ] = pointX;
        allValues[ 2 ] = nxtPt;

        return allValues;
    }
}
