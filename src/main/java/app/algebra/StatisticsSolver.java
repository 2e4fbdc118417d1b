/*
 * Computes one chosen descriptive statistic, or builds a chart, from text entries and returns the
 * workings and answer as a WorkingsBlock. solve sets the static currentType, caches the raw
 * entries under it, cleans them, and sends them to one summary method. Chart types instead get the
 * raw entries and a vertical layout from SolverDispatcher, so its context must already be set.
 * Each summary method picks raw, frequency or grouped statistics from the shape of its entries and
 * reads both the answer and the steps from that one object.
 */
package app.algebra;

import android.view.View;

import app.steps.ChartBuilder.ChartType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class StatisticsSolver {
	
	public enum StatisticsType {NONE, MEAN, MEDIAN, MODE, RANGE, MAD, VARIANCE, STDEV, 
			COF_VARIATION, BAR_CHART, COLUMN_CHART, PIE_CHART, LINE_GRAPH, SCATTER_GRAPH};
	public static StatisticsType currentType = StatisticsType.NONE;
	
	/**
	 * Latest raw entries per type; solving the same type again overwrites the earlier array.
	 */
	public static Map<StatisticsType, String[]> cache = new LinkedHashMap<StatisticsType, String[]>();

	public static WorkingsBlock solve(final String type, final String[] values){
		setType(type);
		// Built for every type but passed only to buildChart, which draws into it; the
		// WorkingsBlock then carries it back.
		final View layout = SolverDispatcher.createLayout();
		cache.put(currentType, values);
		String[] newValues = ExpressionMath.cleanEntries(values);

		if(currentType.equals(StatisticsType.MEAN)){
	    	return meanSummary(newValues);
	    }else if(currentType.equals(StatisticsType.MEDIAN)){
	    	return medianSummary(newValues);
	    }else if(currentType .equals(StatisticsType.MODE)){
	    	return modeSummary(newValues);
	    }else if(currentType .equals(StatisticsType.RANGE)){
	    	return rangeSummary(newValues);
	    }else if(currentType.equals(StatisticsType.MAD)){
	    	return madSummary(newValues);
	    }else if(currentType.equals(StatisticsType.VARIANCE)){
	    	return varianceSummary(newValues);
	    }else if(currentType.equals(StatisticsType.STDEV)){
	    	return standardDeviation(newValues);
	    }else if(currentType.equals(StatisticsType.COF_VARIATION)){
	    	return coefficientOfVariation(newValues);
	    }else{
	      	// Each chart type maps to one ChartType. NONE falls to the inner else and returns
	      	// null.
	      	ChartType chartType=null;
	    	if(currentType.equals(StatisticsType.BAR_CHART)){
	    		chartType=ChartType.Bar;
	    	}else if(currentType.equals(StatisticsType.COLUMN_CHART)){
	    		chartType=ChartType.Column;
	    	}else if(currentType.equals(StatisticsType.PIE_CHART)){
	    		chartType=ChartType.Pie;
	    	}else if(currentType.equals(StatisticsType.LINE_GRAPH)){
	    		chartType=ChartType.Line;
	    	}else if(currentType.equals(StatisticsType.SCATTER_GRAPH)){
	    		chartType=ChartType.Scatter;
	    	}else{
	    		return null;
	    	}
	    	// buildChart cleans the raw values itself with the false flag, so newValues is not
	    	// used here.
	    	return buildChart(values, chartType, layout);
	    }
	}
	
	/**
	 * The shape of data picks the method. One entry is raw data, such as {"2,4,4,5"}. Two entries
	 * whose first has no range are values with frequencies, such as {"1,2,3","4,5,6"}. Anything else
	 * is treated as grouped data, such as {"10-19,20-29","3,5"}, and data[1] must exist. Empty
	 * data throws at data[0].
	 */
	public static WorkingsBlock coefficientOfVariation(final String[] data){
    	int count = data.length;
    	String element = data[0];
    	// Each branch below replaces this list with the steps of its statistics object.
    	List<String> output = new ArrayList<String>();
		// A range is a '-' right after a digit, as in "10-19"; the minus sign of a negative value
		// such as "-2" or "3,-2" does not count.
		boolean hasRange=element.matches(".*\\d-.*");
		
		String answer;
		if(count == 1){
			RawDataStats stats=new RawDataStats(element);
			answer=stats.cv().toString();
			output = stats.steps;
		}else if(count == 2 && !hasRange){
			FrequencyStats stats=new FrequencyStats(element, data[1]);
			answer=stats.cv().toString();
			output = stats.steps;
    	}else{
          	DescriptiveStats grouped = new DescriptiveStats(element, data[1]);
          	answer = ""+grouped.coefficientOfVariation();
          	output = grouped.steps;
    	}
		return new WorkingsBlock(output, answer);
    }
	
	/**
	 * values[0] holds the labels and values[1] the optional y values. Later "key=value" entries
	 * override the default attributes, with keys trimmed and lowercased. Entries without '=' are
	 * ignored.
	 */
	private static WorkingsBlock buildChart(String[] data, ChartType chartType, View layout){
		String[] values = ExpressionMath.cleanEntries(data, false);
		String labels = values[0];
		int count = values.length;
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		attributes.put("xlabel", "x");
		attributes.put("ylabel", "Frequency");
		attributes.put("title", "Chart");
		String yValues = values.length > 1 ? values[1] : "";
		
		// Attribute entries start at index 2. For {"a,b","3,4","Title = Marks"} the key becomes
		// "title" and the value "Marks", which replaces the default "Chart".
		for(int i= 2; i < count; i++ ){
			if(values[i].contains("=")){
				String[] parts = values[i].split(Pattern.quote("="), 2);
				String key = parts[0].trim().toLowerCase();
				// Split at the first '=' only, so an empty value stays "" and a value keeps its own '='.
				attributes.put(key, parts[1].trim());
			}
		}

		List<String> output= StatsWorkings.buildChart(labels, yValues, chartType, layout, attributes);
		// A chart gives an empty answer, and the drawing is carried in layout.
		return new WorkingsBlock(output, "", false, layout);
	}

	public static void setType(String type) {
		currentType = StatisticsType.valueOf(type.toUpperCase(Locale.ROOT));
	}
	
    /**
     * Entry shape decides the branch: {"2,4,4,5"} goes to RawDataStats, {"1,2,3","4,5,6"} to
     * FrequencyStats, and {"10-19,20-29","3,5"} to DescriptiveStats. Three or more entries always
     * take the grouped branch, which reads only data[0] and data[1].
     */
    public static WorkingsBlock madSummary(final String[] data){
      	int count = data.length;
      	String element = data[0];
      	List<String> output = new ArrayList<String>();
  		boolean hasRange=element.matches(".*\\d-.*");
  		
  		String answer;
  		// With a single entry hasRange is not checked, so a lone "10-19" still goes to
  		// RawDataStats.
  		if(count == 1){
  			RawDataStats stats=new RawDataStats(element);
  			answer=stats.meanAbsoluteDeviation().toString();
  			output = stats.steps;
  		}else if(count == 2 && !hasRange){
  			FrequencyStats stats=new FrequencyStats(element, data[1]);
  			answer=stats.meanAbsoluteDeviation().toString();
  			output = stats.steps;
      	}else{
            DescriptiveStats grouped = new DescriptiveStats(element, data[1]);
            answer = "" + grouped.meanAbsoluteDeviation();
            output = grouped.steps;
      	}
  		return new WorkingsBlock(output, answer);
    }
    
    /**
     * The raw and frequency branches call toString on their result, while the grouped branch turns
     * its number into text by concatenating with "".
     */
    public static WorkingsBlock meanSummary(final String[] data){
      	int count = data.length;
      	String element = data[0];
      	List<String> output = new ArrayList<String>();
  		boolean hasRange=element.matches(".*\\d-.*");
  		
  		String answer;
  		if(count == 1){
  			RawDataStats stats=new RawDataStats(element);
  			answer=stats.mean().toString();
  			output = stats.steps;
  		}else if(count == 2 && !hasRange){
  			FrequencyStats stats=new FrequencyStats(element, data[1]);
  			answer=stats.mean().toString();
  			output = stats.steps;
      	}else{
            DescriptiveStats grouped = new DescriptiveStats(element, data[1]);
            answer = "" + grouped.mean();
            output = grouped.steps;
      	}
  		return new WorkingsBlock(output, answer);
    }
    
    /**
     * Median, mode and range build their WorkingsBlock with true as the third argument; mean, MAD,
     * variance, deviation and CV use the two-argument form.
     */
    public static WorkingsBlock medianSummary(final String[] data){
      	int count = data.length;
      	String element = data[0];
      	List<String> output = new ArrayList<String>();
  		boolean hasRange=element.matches(".*\\d-.*");
  		
  		String answer;
  		if(count == 1){
  			RawDataStats stats=new RawDataStats(element);
  			answer=stats.median().toString();
  			output = stats.steps;
  		}else if(count == 2 && !hasRange){
  			FrequencyStats stats=new FrequencyStats(element, data[1]);
  			answer=stats.median().toString();
  			output = stats.steps;
      	}else{
            DescriptiveStats grouped = new DescriptiveStats(element, data[1]);
            answer = "" + grouped.median();
            output = grouped.steps;
      	}
  		return new WorkingsBlock(output, answer, true);
    }
    
    /**
     * Here the grouped result becomes text through mode().toString(), where most other summaries
     * concatenate with "".
     */
    public static WorkingsBlock modeSummary(final String[] data){
      	int count = data.length;
      	String element = data[0];
      	List<String> output = new ArrayList<String>();
  		boolean hasRange=element.matches(".*\\d-.*");
  		
  		String answer;
  		if(count == 1){
  			RawDataStats stats=new RawDataStats(element);
  			answer=stats.mode().toString();
  			output = stats.steps;
  		}else if(count == 2 && !hasRange){
  			FrequencyStats stats=new FrequencyStats(element, data[1]);
  			answer=stats.mode().toString();
  			output = stats.steps;
      	}else{
            DescriptiveStats grouped = new DescriptiveStats(element, data[1]);
            answer = grouped.mode().toString();
            output = grouped.steps;
      	}
  		return new WorkingsBlock(output, answer, true);
    }
    
    /**
     * With two entries, "10-19" in data[0] selects DescriptiveStats. "3,-2" has no digit before
     * its minus, so it is read as values with frequencies.
     */
    public static WorkingsBlock rangeSummary(final String[] data){
      	int count = data.length;
      	String element = data[0];
      	List<String> output = new ArrayList<String>();
  		boolean hasRange=element.matches(".*\\d-.*");

  		String answer;
  		if(count == 1){
  			RawDataStats stats=new RawDataStats(element);
  			answer=stats.range().toString();
  			output = stats.steps;
  		}else if(count == 2 && !hasRange){
  			FrequencyStats stats=new FrequencyStats(element, data[1]);
  			answer=stats.range().toString();
  			output = stats.steps;
      	}else{
            DescriptiveStats grouped = new DescriptiveStats(element, data[1]);
            answer = ""+grouped.range();
            output = grouped.steps;
      	}
  		return new WorkingsBlock(output, answer, true);
    }

    /**
     * Each call builds a new statistics object from the entries, so nothing computed for another
     * summary is reused.
     */
    public static WorkingsBlock standardDeviation(final String[] data){
      	int count = data.length;
      	String element = data[0];
      	List<String> output = new ArrayList<String>();
  		boolean hasRange=element.matches(".*\\d-.*");
  		
  		String answer;
  		if(count == 1){
  			RawDataStats stats=new RawDataStats(element);
  			answer=stats.standardDeviation().toString();
  			output = stats.steps;
  		}else if(count == 2 && !hasRange){
  			FrequencyStats stats=new FrequencyStats(element, data[1]);
  			answer=stats.standardDeviation().toString();
  			output = stats.steps;
      	}else{
          	DescriptiveStats grouped = new DescriptiveStats(element, data[1]);
          	answer = "" + grouped.standardDeviation();
          	output = grouped.steps;
      	}
  		return new WorkingsBlock(output, answer);
    }

    /**
     * In each branch the answer and the steps are taken from the same statistics object.
     */
    public static WorkingsBlock varianceSummary(final String[] data){
      	int count = data.length;
      	String element = data[0];
      	List<String> output = new ArrayList<String>();
  		boolean hasRange=element.matches(".*\\d-.*");
  		
  		String answer;
  		if(count == 1){
  			RawDataStats stats=new RawDataStats(element);
  			answer=stats.variance().toString();
  			output = stats.steps;
  		}else if(count == 2 && !hasRange){
  			FrequencyStats stats=new FrequencyStats(element, data[1]);
  			answer=stats.variance().toString();
  			output = stats.steps;
      	}else{
          	DescriptiveStats grouped = new DescriptiveStats(element, data[1]);
          	answer = "" + grouped.variance();
          	output = grouped.steps;
      	}
      	return new WorkingsBlock(output, answer);
    }
	
}
