package app.algebra;

import static app.algebra.MathText.*;
import static app.algebra.MathText.WrapStyle.DATA;
import static app.algebra.MathText.WrapStyle.EXPRESSION;
import static app.algebra.StatsWorkings.*;
import static app.algebra.StatsWorkings.GroupingType.UNGROUPED_FREQ;
import static com.qualera.gen.CommonUtils.*;

import android.util.Pair;

import com.qualera.gen.KeyedTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Calculate mean, median and mode when data is classified according to frequency.
 */
public class FrequencyStats {

	/**
	 * Shared by every instance. It picks the heading text for CV, MAD, median, standard deviation
	 * and variance; mean always uses UNGROUPED_FREQ.
	 */
	public static GroupingType groupingMode=UNGROUPED_FREQ;

	public List<Double> values=new ArrayList<Double>();
	public List<Double> frequencies=new ArrayList<Double>();
	public List<String> labels=new ArrayList<String>();
	public int size=0;

	/** The accumulated workings for an operation. */
	public List<String> steps=new ArrayList<String>();

	/**
	 * Labels used to identify values.
	 * 
	 * Format: key=X, value=Y
	 */
	public Map<String,Double> valueByLabel=new LinkedHashMap<String,Double>();

	/**
	 * Frequencies for each value.
	 * 
	 * Format: key=X, value=Y
	 */
	public Map<Double, Double> frequencyByValue=new LinkedHashMap<Double, Double>();

	/**
	 * User given data can only by X no individual labels attached to each one.
	 * 
	 * Each data point is associated with an index no which is used to retrieve it.
	 * 
	 * @param valuesCSV Individual values 
	 * @param frequenciesCSV Frequency for each value 
	 */
	public FrequencyStats(String valuesCSV,String frequenciesCSV){

		this.load(valuesCSV,frequenciesCSV,"");

	}

	//Load user data/
	private void load(String valueList,String frequencyList,String labelList){

		// split takes a regular expression, so the separator is quoted to be matched literally.
		String[] values=valueList.split(Pattern.quote(separator));
		String[] frequencies=frequencyList.split(Pattern.quote(separator));

		//Values.
		this.values=arrayToList(stringsToDoubles(values));

		//Frequencies.
		this.frequencies=arrayToList(stringsToDoubles(frequencies));

		// size follows the values list. Frequencies and labels are indexed up to it, so each needs
		// at least as many entries as values, or the map builders throw IndexOutOfBoundsException.
		this.size=this.values.size();

		//Labels.
		this.labels=labelList.equals("")?indexList(size):
			arrayToList(labelList.split(Pattern.quote(separator)));

		this.buildLabelMap();
		this.buildFrequencyMap();

	}

	/**
	 * Frequencies mapped by their respective values.
	 * 
	 * Maaping allows easy getting of frequency if data point value is known.
	 * 
	 */
	private void buildFrequencyMap(){

		for(int i=0;i<size;i++){
			// A repeated x adds its frequency to the earlier one here, while the values and
			// frequencies lists keep both entries. Mean, variance and MAD read the lists; the
			// median, the mode and the tables shown for mode and range read this map.
			Double earlier=frequencyByValue.get(values.get(i));
			frequencyByValue.put(values.get(i),earlier==null?frequencies.get(i):earlier+frequencies.get(i));
		}

	}

	//Quickly get value by specifying its respective label.
	private void buildLabelMap(){

		for(int i=0;i<size;i++){
			// A repeated label keeps the value of its last occurrence.
			valueByLabel.put(labels.get(i), values.get(i));
		}

	}

	public Double cv(){

		return cv(false,true);
		
	}
	
	/**
	 * Coefficient of variation.
	 * 
	 * @return Coefficient of variation for frequency dataset.
	 */
	public Double cv(boolean reset,boolean showSteps){

		// reset clears workings from earlier calls. showSteps decides whether this call's own
		// workings are appended; false computes the value without recording them.
		List<String> cvSteps=new ArrayList<>();

		if(reset) steps.clear();

		if(showSteps) this.steps.add(coefficientOfVariationExpression(groupingMode));

		// Nested calls use the no-argument overloads, so the standard deviation, variance and mean
		// workings are appended even when showSteps is false.
		Double stddev=standardDeviation();

		// The mean's workings were already appended through variance, so it is recomputed here
		// without recording them again.
		Double mean=mean(false,false);

		// Returned unrounded; stddev and mean are each already rounded to decimals places.
		Double val=stddev/mean;

		String cvWorkings=pipeList("CV","=",(stddev+highlightMarker+mean));

		cvSteps.add(wrapExpression(EXPRESSION,cvWorkings));
		cvSteps.add("CV = "+val);

		if(showSteps) this.steps.addAll(cvSteps);

		return val;
		
	}
	
	public Double meanAbsoluteDeviation(){
		
		return meanAbsoluteDeviation(false,true);
		
	}
	
	/**
	 * Calculate mean absolute deviation for frequency dataset.
	 * 
	 * @return Mean absolute deviation for frequency dataset.
	 */
	public Double meanAbsoluteDeviation(boolean reset,boolean showSteps){

		List<String> MADSteps=new ArrayList<>();

		if(reset) steps.clear();

		if(showSteps) this.steps.add(meanAbsoluteDeviationExpression(groupingMode));

		Double mean=mean();

		KeyedTable devTab=new KeyedTable();

		devTab.addKey("x");
		devTab.addKey("f");
		devTab.addKey("x - "+variableLabel);

		String absDev="x - "+variableLabel;
		absDev=replacePlaceholder(absDev,starSemicolonMarkup);
		absDev=replacePlaceholder(absDev,starTildeMarkup);

		devTab.addKey(absDev);
		devTab.addKey("f"+absDev);

		//Total absolute deviations.
		Double sum=0d;

		//Total of the frequencies.
		Double freqSum=0d;

		//x - mean.
		Double p1=null;
		//|x - mean|
		Double p2=null;
		//f|x - mean|
		Double p3=null;

		Double value=null;
		Double freq=null;

		//md=mean absolute deviation.
		Double md=0d;

		for(int i=0;i<size;i++){

			//Current value.
			value=values.get(i);

			//Current frequency.
			freq=frequencies.get(i);

			// Deviations are taken from the rounded mean, so the table matches the mean shown in
			// the workings.
			p1=value-mean;

			p2=Math.abs(p1);

			p3=freq*p2;

			sum+=p3;

			freqSum+=freq;

			devTab.addRow(""+value,""+freq,value+" - "+mean+" = "+p1,""+p2,freq+"*"+p2+" = "+p3);

		}

		devTab.addRow("",sumMarker+"f = "+freqSum,"","",meanAbsoluteDeviationResult(sum));

		// Divides by the total frequency, not the number of rows. For x = 2, 4 with f = 3, 1: the
		// mean is 2.5, Σf|x - mean| = 1.5 + 1.5 = 3, and MAD = 3/4 = 0.75.
		md=roundDecimal(sum/freqSum,decimals);

		MADSteps.add(newlineMarker+centredTable(devTab.toMap()));
		
		String madWorkings=pipeList("MAD","=",(sum+highlightMarker+freqSum));
		
		MADSteps.add(wrapExpression(EXPRESSION,madWorkings));
		MADSteps.add("MAD = "+md);

		if(showSteps) this.steps.addAll(MADSteps);

		return md;
		
	}
	
	public Double mean(){
		
		return mean(false,true);
		
	}
	
	/**
	 * Calculate the mean.
	 * 
	 * @return Mean for frequency dataset.
	 */
	public Double mean(boolean reset,boolean showSteps){

		List<String> meanSteps=new ArrayList<>();

		if(reset) steps.clear();

		meanSteps.add(meanExpression(UNGROUPED_FREQ));

		String var=variableLabel;

		KeyedTable t=new KeyedTable();

		t.addKey("x");
		t.addKey("f");
		t.addKey("fx");

		//Sum of values.
		Double sum=0d;

		//Sum of frequencies.
		Double freqSum=0d;

		Double fx=null;

		Double value=null;
		Double freq=null;

		for(int i=0;i<size;i++){

			//Current value.
			value=values.get(i);
			//Current frequency.
			freq=frequencies.get(i);

			fx=freq*value;

			freqSum+=freq;

			sum+=fx;

			t.addRow(""+value,""+freq,freq+"*"+value+" = "+fx);

		}//end for

		t.addRow("",sumMarker+"f = "+freqSum,sumMarker+"fx = "+sum);

		meanSteps.add(newlineMarker+centredTable(t.toMap()));

		// This is Σfx/Σf; for x = 2, 4 with f = 3, 1 it is 10/4 = 2.5. A zero total frequency
		// gives NaN or infinity rather than an exception.
		Double mean=roundDecimal(sum/freqSum,decimals);
		
		String meanWorkings=pipeList(var,"=",(sum+highlightMarker+freqSum));
		
		meanSteps.add(wrapExpression(EXPRESSION,meanWorkings));
		meanSteps.add(var+" = "+mean);

		if(showSteps) this.steps.addAll(meanSteps);

		return mean;
	}

	public Double median(){
		
		return median(false,true);
		
	}
	
	/**
	 * Calculate the median.
	 * 
	 * @return Median for frequency dataset.
	 */
	public Double median(boolean reset,boolean showSteps){

		List<String> medianSteps=new ArrayList<>();

		if(reset) steps.clear();

		medianSteps.add(medianExpression(groupingMode));

		//return (x+y)/2
		Double median=0d;

		//The number of the middle number (position index).
		Double mid=0d;

		Double fSum=sumList(frequencies);

		// The median position is (Σf + 1)/2. With Σf = 10 it is 5.5, so positions 5 and 6 are
		// averaged; with Σf = 9 it is 5, so one position is used.
		mid=(fSum+1)/2;

		medianSteps.add(sumMarker+"f = "+joinList(frequencies," + ")+" = "+fSum);

		// Cumulative frequencies only mark positions when x ascends, so the pairs are taken
		// ordered by key rather than in input order.
		List<Pair<Double,Double>> sortedByValue=sortedPairs(frequencyByValue,SortBy.KEY);

		Double runningTotal=0d;

		Double lowerValue=0d;
		int lower=0;

		Double upperValue=0d;
		int upper=0;

		String xStr="x";
		xStr=replacePlaceholder(xStr,doubleStarMarkup);

		String freqStr="freq.";
		freqStr=replacePlaceholder(freqStr,doubleStarMarkup);

		String cfStr="cum. freq.";
		cfStr=replacePlaceholder(cfStr,doubleStarMarkup);

		lower=toInt(Math.floor(mid));
		upper=toInt(Math.ceil(mid));

		String medianLeadin="Median = "+(lower==upper?"value of x at cummulative frequency value of "+lower:("average value of x at positions "+lower+" and "+upper));
		medianSteps.add(medianLeadin);

		Pair<Double,Double> next=null;

		//Indicates whether a value has been obtained.
		boolean foundLower=false;
		boolean foundUpper=false;

		//Walk the values in sorted order.
		for(int i=0;i<sortedByValue.size();i++){

			next=sortedByValue.get(i);

			//Cumulative frequency.
			runningTotal+=next.second;

			//Whether this row holds a median value.
			boolean isTarget=false;

			// The first row whose cumulative frequency reaches a position holds that position's
			// value. For x = 1, 2, 3 with f = 3, 4, 3, the cumulative totals are 3, 7, 10, so
			// positions 5 and 6 both fall at x = 2.
			if(foundLower==false&&runningTotal>=lower){

				isTarget=true;
				foundLower=true;
				//Use lower position to fetch lower median value. 
				lowerValue=next.first;

			}

			if(foundUpper==false&&runningTotal>=upper){

				isTarget=true;

				upperValue=next.first;

				foundUpper=true;

			}

			//Indicate whether a mediann value was identified.
			if(isTarget){
				xStr+="|"+replacePlaceholder(next.first,pMarkup);
				freqStr+="|"+replacePlaceholder(next.second,pMarkup);
				cfStr+="|"+replacePlaceholder(runningTotal,pMarkup);
			}
			else{
				xStr+="|"+next.first;
				freqStr+="|"+next.second;
				cfStr+="|"+runningTotal;
			}

		}//end for

		xStr=formatPlaceholders("[{0}]",xStr);
		freqStr=formatPlaceholders("[{0}]",freqStr);
		cfStr=formatPlaceholders("[{0}]",cfStr);

		medianSteps.add(newlineMarker+wrapExpression(DATA,xStr,freqStr,cfStr));

		median=(lowerValue+upperValue)/2;

		// When both positions hold the same x, the median is that x, so the averaging step is left
		// out of the workings.
		if(!(lowerValue.equals(upperValue))){
			String medianWorkings=pipeList("Median","=",(lowerValue+" + "+upperValue+highlightMarker+"2"));
			medianSteps.add(wrapExpression(EXPRESSION,medianWorkings));
		}

		medianSteps.add("Median = "+median);

		if(showSteps) this.steps.addAll(medianSteps);

		return median;
	}
	
	public Double mode(){
		
		return mode(false,true);
		
	}
	
	/**
	 * Calculate the mode.
	 * 
	 * @return Mode for frequency dataset.
	 */
	public Double mode(boolean reset,boolean showSteps){

		List<String> modeSteps=new ArrayList<>();

		if(reset) steps.clear();

		List<Double> totals=new ArrayList<Double>(frequencyByValue.values());

		Double max=maxInList(totals);

		// indexOf returns the first match, so when frequencies tie, the earliest listed value is
		// the mode.
		int index=totals.indexOf(max);

		Double x=new ArrayList<Double>(frequencyByValue.keySet()).get(index);

		modeSteps.add(dataTableHighlighted(frequencyByValue,false,0.0,true,x));
		modeSteps.add("Mode = x with the highest frequency");

		modeSteps.add("Mode = "+x);

		if(showSteps) this.steps.addAll(modeSteps);

		return x;
		
	}

	public Double range(){
		
		return range(false,true);
		
	}
	
	/**
	 * Calculate the range.
	 * 
	 * @return Range for frequency dataset.
	 */
	public Double range(boolean reset,boolean showSteps){

		List<String> rangeSteps=new ArrayList<>();

		if(reset) steps.clear();

		// Taken over the listed values only, so a value with frequency 0 still sets the range.
		Double max=maxInList(values);

		Double min=minInList(values);
		
		Double range=max-min;

		rangeSteps.add(dataTable(frequencyByValue));
		rangeSteps.add("Range = maximum x - minimum x");
		rangeSteps.add(formatPlaceholders("Range = {0} - {1}",max,min));
		rangeSteps.add("Range = "+range);

		if(showSteps) this.steps.addAll(rangeSteps);

		return range;
	}

	public Double standardDeviation(){
		
		return standardDeviation(false,true);
		
	}
	
	/**
	 * Calculate the standard deviation.
	 * 
	 * @return Standard deviation for frequency dataset.
	 */
	public Double standardDeviation(boolean reset,boolean showSteps){

		List<String> stddevSteps=new ArrayList<>();

		if(reset) steps.clear();

		if(showSteps) this.steps.add(standardDeviationExpression(groupingMode));

		Double variance=variance();

		// Square root of the already rounded variance, then rounded again.
		Double stddev=roundDecimal(Math.sqrt(variance),decimals);

		stddevSteps.add("Standard Deviation = sqr(Variance) = sqr("+variance+")");
		stddevSteps.add("Standard Deviation = "+stddev);

		if(showSteps) this.steps.addAll(stddevSteps);

		return stddev;
		
	}

	public Double variance(){
		
		return variance(false,true);
		
	}
	
	/**
	 * Calculate the variance.
	 * 
	 * @return Variance of frequency dataset.
	 */
	public Double variance(boolean reset,boolean showSteps){

		List<String> varianceSteps=new ArrayList<>();

		if(reset) steps.clear();

		if(showSteps) this.steps.add(varianceExpression(groupingMode));

		Double mean=mean();

		KeyedTable devTab=new KeyedTable();

		devTab.addKey("x");
		devTab.addKey("f");
		devTab.addKey("x - "+variableLabel);
		String sqrBr="(x - "+variableLabel+")^(2)";
		devTab.addKey(sqrBr);
		devTab.addKey("f"+sqrBr);

		//Total squared deviations.
		Double sum=0d;

		//Total of the frequencies.
		Double freqSum=0d;

		//x - mean
		Double p1=null;
		//(x - mean)^(2)
		Double p2=null;
		//f(x - mean)^(2)
		Double p3=null;

		Double value=null;
		Double freq=null;

		//Variance.
		Double variance=0d;

		for(int i=0;i<size;i++){

			//Current value.
			value=values.get(i);

			//Current frequency.
			freq=frequencies.get(i);

			p1=value-mean;

			p2=Math.pow(p1,2);

			p3=freq*p2;

			freqSum+=freq;

			sum+=p3;

			devTab.addRow(""+value,""+freq,value+" - "+mean+" = "+p1,p2.toString(),freq.toString()+"*"+p2+" = "+p3);

		}

		devTab.addRow("",sumMarker+"f = "+freqSum,"","",sumMarker+"f"+sqrBr+" = "+sum);

		// Population variance: divides by Σf, not Σf - 1. For x = 2, 4 with f = 3, 1: (3*0.25 +
		// 1*2.25)/4 = 0.75.
		variance=roundDecimal(sum/freqSum,decimals);

		varianceSteps.add(newlineMarker+centredTable(devTab.toMap()));
		
		String varianceWorkings=pipeList("Variance","=",(sum.toString()+highlightMarker+freqSum.toString()));
		
		varianceSteps.add(wrapExpression(EXPRESSION,varianceWorkings));
		varianceSteps.add("Variance = "+variance);

		if(showSteps) this.steps.addAll(varianceSteps);

		return variance;
	}

	

}//end class
