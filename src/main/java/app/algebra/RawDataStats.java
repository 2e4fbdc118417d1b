package app.algebra;

import static app.algebra.MathText.*;
import static app.algebra.MathText.WrapStyle.EXPRESSION;
import static app.algebra.StatsWorkings.*;
import static com.qualera.gen.CommonUtils.*;

import android.util.Pair;

import com.qualera.gen.KeyedTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Statistics for raw values, each entry counted once. Results are rounded to decimals places, and
 * each method can append its workings to steps.
 */
public class RawDataStats {

	public List<Double> values=new ArrayList<>();

	public List<String> labels=new ArrayList<>();
	
	public int size=0;

	/** The accumulated workings for an operation. */
	public List<String> steps=new ArrayList<>();

	/**
	 * Labels used to identify values.
	 * 
	 * Format: key=X, value=Y
	 */
	public Map<String,Double> valueByLabel=new LinkedHashMap<>();

	/**
	 * User given data has no labels attached to each data item.
	 * 
	 * Each data point is associated with an index no which is used to retrieve it.
	 * 
	 * @param valuesCSV Individual values 
	 */
	public RawDataStats(String valuesCSV){

		this.loadData(valuesCSV,"");

	}
	
	private void buildLabelMap(){

		for(int i=0;i<size;i++){
			valueByLabel.put(labels.get(i), values.get(i));
		}

	}

	/**
	 * Count how often each value occurs.
	 * 
	 * @return Frequency of each value.
	 */
	private Map<Double, Integer> countFrequencies(){

		Map<Double, Integer> fMap=new LinkedHashMap<>();

		Double key=null;
		for(int i=0;i<size;i++){
			key=values.get(i);
			// Insertion order is kept, so the frequency table lists values in first-seen order.
			fMap.put(key,fMap.containsKey(key)?(fMap.get(key)+1):1);

		}//end for

		return fMap;
	}
	
	public Double cv(){

		return cv(false,true);
		
	}
	
	/**
	 * Coefficient of variation.
	 * 
	 * @return Coefficient of variation of the dataset.
	 */
	public Double cv(boolean reset,boolean showSteps){

		// reset clears workings from earlier calls. showSteps decides whether this call's own
		// workings are appended; false computes the value without recording them.
		List<String> cvSteps=new ArrayList<>();

		if(reset) this.steps.clear();

		if(showSteps) this.steps.add(coefficientOfVariation());

		// Nested calls use the no-argument overloads, so their workings are appended even when
		// showSteps is false.
		Double stddev=standardDeviation();

		// The mean's workings were already appended through variance, so it is recomputed here
		// without recording them again.
		Double mean=mean(false,false);

		Double val=roundDecimal(stddev/mean,decimals);

		String cvWorkings=pipeList("CV","=",(stddev+highlightMarker+mean));

		cvSteps.add(wrapExpression(EXPRESSION,cvWorkings));
		cvSteps.add("CV = "+val);

		if(showSteps) this.steps.addAll(cvSteps);
		
		return val;
		
	}
	
	/**
	 * Format sorted values with the middle value(s) highlighted.
	 * 
	 * @param values Sorted values.
	 * 
	 * @return Values separated by commas, the middle value(s) highlighted.
	 */
	public String formatQuartileGroups(List<Double> values){

		Double kk=null;

		String leftVals="";
		String highLighted="";
		String rightVals="";

		//Position of the current value.
		int start=0;

		//Position of the upper middle value.
		int midStart=toInt(Math.floor(size/2.0));
		//Position of the lower middle value.
		int midEnd=midStart;

		if(size%2==0){
			midEnd=midStart-1;
		}

		// Reads size entries from the argument, so the list must hold at least size items; median
		// passes sortedValues().
		for(int i=0;i<size;i++){

			kk=values.get(i);

			start=i;

			if(start>=midEnd&&start<=midStart){
				highLighted+=(i==0?"":", ")+kk;
			}
			else if(start<midEnd){
				leftVals+=(i==0?kk:(", "+kk));
			}
			else{
				rightVals+=(i==0?kk:(", "+kk));
			}

		}//end for

		// Past two values, the middle part starts with the ", " joining it to the left part, and
		// its leading comma is kept outside the markup. With two or fewer values the middle starts
		// at position 0 and is wrapped whole.
		if(size>2) highLighted=highLighted.substring(0,1)+replacePlaceholder(highLighted.substring(1),starBacktickMarkup);
		else highLighted=replacePlaceholder(highLighted,starBacktickMarkup);

		return leftVals+highLighted+rightVals;
	}
	
	/**
	 * User given data can only by X no individual labels attached to each one.
	 * 
	 * Each data point is associated with an index no which is used to retrieve it.
	 * 
	 * @param valuesCSV Individual values 
	 * @param labelsSV Labels for identifying each value 
	 */
	public void loadData(String valuesCSV,String labelsSV){

		// split takes a regular expression, so the separator is quoted to be matched literally.
		String[] values=valuesCSV.split(Pattern.quote(separator));

		//Values.
		this.values=arrayToList(stringsToDoubles(values));

		// Labels are indexed up to size, so a given label list needs at least as many entries as
		// values; an empty one is replaced by index labels.
		this.size=this.values.size();

		this.labels=labelsSV.equals("")?indexList(size):
			arrayToList(labelsSV.split(Pattern.quote(separator)));

		this.buildLabelMap();

	}
	
	public Double meanAbsoluteDeviation(){
		
		return meanAbsoluteDeviation(false,true);
		
	}
	
	/**
	 * Calculate mean absolute deviation for the dataset.
	 * 
	 * @return Mean absolute deviation for the dataset.
	 */
	public Double meanAbsoluteDeviation(boolean reset,boolean showSteps){

		List<String> MADSteps=new ArrayList<>();

		if(reset) this.steps.clear();

		if(showSteps) this.steps.add(StatsWorkings.meanAbsoluteDeviation());

		Double mean=mean();

		KeyedTable devTab=new KeyedTable();

		devTab.addKey("x");
		devTab.addKey("x - "+variableLabel);

		String absDev="x - "+variableLabel;
		absDev=replacePlaceholder(absDev,starSemicolonMarkup);
		absDev=replacePlaceholder(absDev,starTildeMarkup);

		devTab.addKey(absDev);

		//Total absolute deviations.
		Double sum=0d;

		//x - mean
		Double p1=null;
		//|x - mean|
		Double p2=null;

		Double value=null;

		//md=Mean absolute deviation.
		Double md=0d;

		//Current value.
		for(int i=0;i<size;i++){

			value=values.get(i);

			// Deviations use the rounded mean, so the table matches the mean shown in the
			// workings.
			p1=value-mean;

			p2=Math.abs(p1);

			sum+=p2;

			devTab.addRow(""+value,value+" - "+mean+" = "+p1,""+p2);

		}

		devTab.addRow("","",sumMarker+absDev+" = "+sum);

		// Divides by the number of values. For 2, 4, 6: the mean is 4, the absolute deviations are
		// 2, 0, 2, and MAD = 4/3.
		md=roundDecimal(sum/size,decimals);

		MADSteps.add(newlineMarker+centredTable(devTab.toMap()));
		
		String madWorkings=pipeList("MAD","=",(sum+highlightMarker+size));
		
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
	 * @return Mean of the dataset.
	 */
	public Double mean(boolean reset,boolean showSteps){

		List<String> meanSteps=new ArrayList<>();

		if(reset) this.steps.clear();

		meanSteps.add(StatsWorkings.mean());

		String var=variableLabel;

		//Join values using ' + ' symbol.
		String xVals=joinList(values," + ");

		//Sum of values.
		Double sum=sumList(values);

		Double mean=roundDecimal(sum/size,decimals);

		// The workings show the values added term by term over the count, then their total over
		// the count.
		String meanWorkings=pipeList(var,"=",xVals+highlightMarker+size);
		
		meanSteps.add(wrapExpression(EXPRESSION,meanWorkings));

		meanWorkings=pipeList(var,"=",sum.toString()+highlightMarker+size);
		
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
	 * @return Median of the dataset.
	 */
	public Double median(boolean reset,boolean showSteps){


		List<String> medianSteps=new ArrayList<>();

		if(reset) this.steps.clear();

		List<Double> sortedValues=sortedValues();

		String sorted=formatQuartileGroups(sortedValues);

		//return (x+y)/2
		Double median=0d;
		Double sum=0d;

		//The position of the upper middle value in a sorted dataset.
		int midUpper=0;

		medianSteps.add("Data size/Sum of frequency = "+size);
		medianSteps.add("Sorted data: "+sorted);

		// Same midpoint as formatQuartileGroups: 5 values give index 2, the middle; 6 values give
		// 3, paired with index 2 below. Empty data throws here.
		midUpper=toInt(Math.floor(size/2.0));

		Double upperMid=sortedValues.get(midUpper);

		Double lowerMid=0d;

		if(size%2==1){//Uneven.

			medianSteps.add("Median = the middle number");
			medianSteps.add("Median = "+upperMid);

			median=upperMid;
		}
		else{//Even

			lowerMid=sortedValues.get(midUpper-1);

			sum=lowerMid+upperMid;

			median=sum/2;

			medianSteps.add("Median = mean of the middle numbers "+lowerMid+" and "+upperMid);

			String medianWorkings=pipeList("Median","=",(lowerMid+" + "+upperMid+highlightMarker+"2"));
			
			medianSteps.add(wrapExpression(EXPRESSION,medianWorkings));
			medianSteps.add("Median = "+median);

		}//end if-else

		if(showSteps) this.steps.addAll(medianSteps);

		return median;
	}
	
	public Double mode(){
		
		return mode(false,true);
		
	}
	
	/**
	 * Calculate the mode.
	 * 
	 * @return Mode of the dataset.
	 */
	public Double mode(boolean reset,boolean showSteps){
		
		List<String> modeSteps=new ArrayList<>();

		if(reset) this.steps.clear();

		Map<Double, Integer> frequencyByValues=countFrequencies();
		
		List<Pair<Double,Integer>> sortedByFrequency=sortedPairsByValue(frequencyByValues);

		//Frequency table.
		String dataTab=dataTable(frequencyByValues);

		int nn=sortedByFrequency.size();

		modeSteps.add(dataTab);
		modeSteps.add("Mode = data point with the highest frequency");

		// Takes the last pair, relying on sortedPairsByValue ordering by ascending count; with
		// tied counts the choice follows that ordering. Empty data makes the index -1 and throws.
		Double mode=sortedByFrequency.get(nn-1).first;

		modeSteps.add("Mode = "+mode);

		if(showSteps) this.steps.addAll(modeSteps);

		return mode;
		
	}

	public Double range(){
		
		return range(false,true);
		
	}
	

	/**
	 * Calculate the range.
	 * 
	 * @return Range of the dataset.
	 */
	public Double range(boolean reset,boolean showSteps){

		List<String> rangeSteps=new ArrayList<>();
		
		if(reset) this.steps.clear();

		Double max=maxInList(values);

		Double min=minInList(values);

		Double range=max-min;

		rangeSteps.add("Range = maximum data point - minimum data point");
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
	 * @return Standard deviation of the dataset.
	 */
	public Double standardDeviation(boolean reset,boolean showSteps){

		List<String> stddevSteps=new ArrayList<>();

		if(reset) this.steps.clear();

		if(showSteps) this.steps.add(StatsWorkings.std());

		Double variance=variance();

		Double stddev=roundDecimal(Math.sqrt(variance),decimals);

		stddevSteps.add("Standard Deviation = sqr(Variance) = sqr("+variance+")");
		stddevSteps.add("Standard Deviation = "+stddev);

		if(showSteps) this.steps.addAll(stddevSteps);

		return stddev;
		
	}

	/**
	 * Sort data in ascending order.
	 * 
	 * @return Sorted values.
	 */
	public List<Double> sortedValues(){

		// Sorting a fresh array leaves values in input order, which the mean and deviation tables
		// list.
		Double[] sortedValues=new Double[size];

		values.toArray(sortedValues);

		List<Double> sv=arrayToList(sortedValues);

		Collections.sort(sv);

		return sv;
		
	}
	
	public Double variance(){
		
		return variance(false,true);
		
	}
	
	/**
	 * Calculate the variance.
	 * 
	 * @return Variance of the dataset.
	 */
	public Double variance(boolean reset,boolean showSteps){

		List<String> varianceSteps=new ArrayList<>();

		if(reset) this.steps.clear();

		if(showSteps) this.steps.add(StatsWorkings.variance());

		Double mean=mean();

		KeyedTable devTab=new KeyedTable();
		
		devTab.addKey("x");
		devTab.addKey("x - "+variableLabel);
		
		String sqrBr="(x - "+variableLabel+")^(2)";
		
		devTab.addKey(sqrBr);

		//Total squared deviations.
		Double sum=0d;

		//x - mean
		Double p1=null;
		//(x - mean)^(2)
		Double p2=null;

		//Variance.
		Double variance=0d;

		//Current value.
		Double kk=null;

		for(int i=0;i<size;i++){

			kk=values.get(i);

			//Deviation of current value from mean.
			p1=kk-mean;

			p2=Math.pow(p1,2);

			sum+=p2;

			devTab.addRow(""+kk,kk.toString()+" - "+mean.toString()+" = "+p1.toString(),p2.toString());

		}//end for

		devTab.addRow("","",sumMarker+sqrBr+" = "+sum);
		
		// Population variance: divides by n, not n - 1. For 2, 4, 6 the squared deviations are 4,
		// 0, 4, giving a variance of 8/3 before rounding.
		variance=roundDecimal(sum/size,decimals);

		varianceSteps.add(newlineMarker+centredTable(devTab.toMap()));
		
		String varianceWorkings=pipeList("Variance","=",(sum+highlightMarker+size));
		varianceSteps.add(wrapExpression(EXPRESSION,varianceWorkings));
		
		varianceSteps.add("Variance = "+variance);

		if(showSteps) this.steps.addAll(varianceSteps);

		return variance;
	}



}//end class
