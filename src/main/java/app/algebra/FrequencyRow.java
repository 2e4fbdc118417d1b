/*
 * Builds one row of a grouped frequency table from an interval text such as "10-19" and its count.
 * The constructor splits the text on "-" and derives the class centre, the product f times x, and
 * class boundaries that sit half a unit outside each bound. The text methods then render the
 * multiplication, the centre equation and the boundary range for display.
 */
package app.algebra;

import com.qualera.gen.CommonUtils;

import java.util.regex.Pattern;

public class FrequencyRow {
	public double lowerBound=0,upperBound=0,centre=0,width=0;
	public double lowerBoundary=0, upperBoundary=0;
	public int frequency=0;
	private static String separator="-";
	public double fx=0;
	public FrequencyRow(String interval, int frequency)
	{
		String[] bounds=interval.split(Pattern.quote(separator));
		lowerBound= CommonUtils.toDouble(bounds[0]);
		upperBound= CommonUtils.toDouble(bounds[1]);
		// For "10-19" with frequency 3, the centre is 14.5 and fx is 43.5.
		this.centre = (this.lowerBound + this.upperBound) / 2;
		this.frequency = frequency;
		this.fx = this.frequency * this.centre;
		// The boundaries for "10-19" are 9.5 and 19.5, so the width is 10.
		this.lowerBoundary=this.lowerBound-0.5;
		this.upperBoundary=this.upperBound+0.5;
		this.width=this.upperBoundary-this.lowerBoundary;
		
	}
	public String workingsText()
	{
		return this.frequency+"*"+this.centre+" = "+this.fx;
	}
	
	public String equationText()
	{
		// The middle marker goes between the sum and the 2, and the parts are piped into a
		// bracketed list before being wrapped as an expression.
		String expr= MathText.pipeList(this.lowerBound+" + "+this.upperBound+ MathText.highlightMarker+"2","=",""+this.centre);
		expr = MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, expr);
		return expr;
	}

	public String boundaryText()
	{
		return this.lowerBoundary+"-"+this.upperBoundary;
	}
	@Override
	public String toString()
	{
		return this.lowerBound+separator+this.upperBound;
	}
	
	public static String intervalLabel="Class Interval",boundaryLabel="Class Boundary";
	public static String centreLabel="Class Centre "+MathText.newlineMarker+" (x)";
	public static String cumulativeLabel="Cummulative Frequency";
	public static String frequencyLabel="Frequency "+MathText.newlineMarker+" (f)";
	public static String fxLabel="fx";
}
