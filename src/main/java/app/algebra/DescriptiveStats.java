package app.algebra;

import com.qualera.gen.CommonUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

//class to process stats-related queries--such as mean, mode, median and standard deviation of ungrouped or grouped data
public class DescriptiveStats{
	
	/**
	 * Static, so every instance shares the grouping type used by the headings; changing it affects
	 * all instances.
	 */
	public static StatsWorkings.GroupingType format = StatsWorkings.GroupingType.GROUPED;
    public List<FrequencyRow> pairs = new ArrayList<FrequencyRow>();
    public List<Double> frequencies = new ArrayList<Double>();
    public List<String> labels = new ArrayList<String>();
    public int count = 0;
    
    
    /**
     * Steps accumulate across calls until a method is called with clearSteps true.
     */
    public List<String> steps = new ArrayList<String>();
    
    public DescriptiveStats(String commaSepLabels, String commaSepValues){
	     parseInput(commaSepLabels, commaSepValues, "");
	    	
    }
    
    private void prepareData(String[] keys){
    	  for(int i = 0; i < count; i++)
    	  {
    		 // Frequencies go through CommonUtils.toInt, so frequencies, totals and N all come from the
    		 // converted frequencies rather than the raw input.
    		 pairs.add(new FrequencyRow(keys[i], CommonUtils.toInt(frequencies.get(i)))); 
    	  }
    	  // frequencies is rewritten from the sorted pairs so that index i in it and in pairs
    	  // refers to the same class; mode relies on this when it maps indexOf back to a pair.
    	  StatsWorkings.sortAscending(pairs);
    	  //update frequencies to the sorted order
    	  for(int i = 0; i < count; i++){
    		  frequencies.set(i, CommonUtils.toDouble(pairs.get(i).frequency));
    	  }
    }
    
    
    //calculates the CV based on population standard deviation and population mean
    public Double coefficientOfVariation(){
    	return coefficientOfVariation(false, true);
    }
    
    //calculates the CV based on population standard deviation and population mean
    public Double coefficientOfVariation(boolean clearSteps, boolean showHeading){
    	List<String> leftSteps = new ArrayList<String>();
    	if(clearSteps){
    		this.steps.clear();
    	}
    	if(showHeading){
    		steps.add(StatsWorkings.coefficientOfVariationExpression(format));
        }
        // The no-argument calls always append their own workings to steps: standard deviation
        // pulls in variance, which pulls in mean. They appear even when showHeading is false. A
        // mean of zero makes the division give Infinity or NaN rather than throw.
        Double stdDev = standardDeviation();
        // Passing showHeading false adds nothing to steps; only the value is needed here.
        Double mean = mean(false, false);
        Double coefficient = stdDev / mean;
        
        // highlightMarker splits the numerator from the denominator in the fraction markup.
        String frac = MathText.pipeList(new String[]{"CV", "=", stdDev + MathText.highlightMarker + mean});			
		leftSteps.add(MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, new String[]{frac}));
  		leftSteps.add("CV = " + coefficient);
		if(showHeading){
	      steps.addAll(leftSteps);
	    }
        return coefficient;
    }
    
    public void parseInput(String commaSepLabels, String commaSepValues, String commaSepRanges){
    	 String[] strLabels = commaSepLabels.split(Pattern.quote(StatsWorkings.separator));
    	 Double[] valuesArray = CommonUtils.stringsToDoubles(commaSepValues.split(Pattern.quote(StatsWorkings.separator)));
    	 frequencies = CommonUtils.arrayToList(valuesArray);
    	 
    	 // The number of classes comes from the labels, so the values string must supply at least
    	 // as many entries, or prepareData fails on frequencies.get(i).
    	 count = strLabels.length;
    	 
    	//put labels and values into pairs, replacing those of an earlier call
         pairs.clear();
         prepareData(strLabels);
         
         //prepare labels array
         labels = commaSepRanges.equals("") ? StatsWorkings.indexList(count) : CommonUtils.arrayToList(commaSepRanges.split(Pattern.quote(StatsWorkings.separator)));
    }
    
    
    //calculates the MAD based on frequency of each value
    public Double meanAbsoluteDeviation(){
    	return meanAbsoluteDeviation(false, true);
    }
    
    //calculates the MAD based on frequency of each value
    public Double meanAbsoluteDeviation(boolean clearSteps, boolean showHeading){
    	List<String> leftSteps = new ArrayList<String>();
    	if(clearSteps){
    		this.steps.clear();
    	}
    	if(showHeading){
    		steps.add(StatsWorkings.meanAbsoluteDeviationExpression(format));
        }
    	
    	Double mean = mean();
    	String v = StatsWorkings.variableLabel;
    	String absV = MathText.replacePlaceholder(
    			"x - " + StatsWorkings.variableLabel, 
    			MathText.starSemicolonMarkup);
    	absV = MathText.replacePlaceholder(absV, MathText.starTildeMarkup);
    	String fabsV = "f" + absV;
    	Map<String, List<String>> valsMap2 = new LinkedHashMap<String, List<String>>();
    	List<String> firstCol = new ArrayList<String>();
    	List<String> secondCol = new ArrayList<String>();
    	List<String> midCol = new ArrayList<String>();
    	List<String> inSqrCol = new ArrayList<String>();
    	List<String> absCol = new ArrayList<String>();
    	List<String> fabsCol = new ArrayList<String>();
    	Double totalf = 0.0, totalf2 =0.0;
    	
    	//prepare list of data for the table
        for(int i =0; i< count; i++){
        	
        	FrequencyRow item = pairs.get(i); 
        	// The mean is already rounded to StatsWorkings.decimals, so the deviations are
        	// measured from the rounded mean.
        	Double mVal = item.centre - mean;
        	Double absVal = Math.abs(mVal);
        	Double freq = (double) item.frequency; 
            Double fX2 = item.frequency * absVal;
            
           firstCol.add(item.toString());
           secondCol.add(freq + "");
           midCol.add(item.equationText());
          
           totalf += freq;
           totalf2 += fX2;
           
           inSqrCol.add("x-" + mean + " = " + mVal);
           absCol.add(absVal + "");
           fabsCol.add(freq + "*" + absVal + " = " + fX2); 
        }
        
        //add the totals to the list
        firstCol.add("");
      	secondCol.add(StatsWorkings.sumFResult(totalf));
      	midCol.add("");
      	inSqrCol.add("");
      	absCol.add("");
      	fabsCol.add(StatsWorkings.meanAbsoluteDeviationResult(totalf2));
      	
    	// Insertion order sets the column order of the table. Each column has count + 1 entries,
    	// with the last row holding totals or blanks.
    	valsMap2.put(FrequencyRow.intervalLabel, firstCol);
		valsMap2.put(FrequencyRow.frequencyLabel, secondCol);
    	valsMap2.put(FrequencyRow.centreLabel, midCol);
        valsMap2.put("x-" + v, inSqrCol);
        valsMap2.put(absV, absCol);
        valsMap2.put(fabsV, fabsCol);
        
        //add the table to list
        leftSteps.add(MathText.newlineMarker +
        		MathText.centredTable(valsMap2));
        
        //append the MAD values to list
        Double mad = totalf2 / totalf;
        mad = CommonUtils.roundDecimal(mad, StatsWorkings.decimals);
		String frac = MathText.pipeList(new String[]{"MAD", "=", totalf2 + MathText.highlightMarker + totalf});			
		leftSteps.add(MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, new String[]{frac}));
        leftSteps.add("MAD = " + mad);
      
		if(showHeading){
	      steps.addAll(leftSteps);
	    }
        return mad;
    }
    
    
    //calculates the mean based on frequency of each value
    public Double mean(){
    	return mean(false, true);
    }
    
    //calculates the mean based on frequency of each value
    public Double mean(boolean clearSteps, boolean showHeading){
    	List<String> leftSteps = new ArrayList<String>();
    	if(clearSteps){
    		this.steps.clear();
    	}
    	// The mean heading always uses UNGROUPED_FREQ, whatever format is. It goes into leftSteps,
    	// so it only appears when showHeading is true.
    	leftSteps.add(StatsWorkings.meanExpression(StatsWorkings.GroupingType.UNGROUPED_FREQ));
        
        String mStr = StatsWorkings.variableLabel;
       
    	Map<String, List<String>> valsMap2 = new LinkedHashMap<String, List<String>>();
    	List<String> firstCol = new ArrayList<String>();
    	List<String> secondCol = new ArrayList<String>();
    	List<String> midCol = new ArrayList<String>();
    	List<String> fMidCol = new ArrayList<String>();
    	Double totalf = 0.0, totalfX = 0.0;
    	
    	//prepare list of data for the table
        for(int i =0; i< count; i++){
        	
        	FrequencyRow item = pairs.get(i); 
        	// fx comes from the FrequencyRow and is not recomputed here. Example: centres 5 and 15
        	// with frequencies 2 and 3 give Σfx = 55, Σf = 5 and a mean of 11.
        	Double freq = (double) item.frequency, fx = item.fx;
        	
            totalfX += fx;
        	firstCol.add(item.toString());
        	secondCol.add(freq + "");
    		midCol.add(item.equationText());
    		fMidCol.add(item.workingsText());
          
    		totalf += freq;
           
        }
        
      //add the totals to the list
        firstCol.add("");
      	secondCol.add(StatsWorkings.sumFResult(totalf));
      	midCol.add("");
      	fMidCol.add(StatsWorkings.sumFxResult(totalfX));
      	
    	valsMap2.put(FrequencyRow.intervalLabel, firstCol);
		valsMap2.put(FrequencyRow.frequencyLabel, secondCol);
    	valsMap2.put(FrequencyRow.centreLabel, midCol);
        valsMap2.put(FrequencyRow.fxLabel, fMidCol);
        
        //add the table to list
        leftSteps.add(MathText.newlineMarker +
        		MathText.centredTable(valsMap2));
        
        //append the mean values to list
        Double mean = totalfX / totalf;
        mean = CommonUtils.roundDecimal(mean, StatsWorkings.decimals);
		String frac = MathText.pipeList(new String[]{mStr, "=", totalfX + MathText.highlightMarker + totalf});			
		leftSteps.add(MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, new String[]{frac}));
        leftSteps.add(mStr + " = " + mean);
      
		if(showHeading){
	      steps.addAll(leftSteps);
	    }
        return mean;
    }
    
    
    //calculates the median based on frequency of each value
    public Double median(){
    	return median(false, true);
    }
    
    //calculates the median based on frequency of each value
    public Double median(boolean clearSteps, boolean showHeading){
    	List<String> leftSteps = new ArrayList<String>();
    	if(clearSteps){
    		this.steps.clear();
    	}
    	leftSteps.add(StatsWorkings.medianExpression(format));
        
        //median value position = 0.5N, with N 's the sum of frequencies
        Double rank = Math.ceil(CommonUtils.sumList(frequencies) / 2);
        
        // The width of the first class is used for every class, so the formula assumes equal class
        // widths; an empty data set fails here.
        Double width = pairs.get(0).width;
        
    	Map<String, List<String>> valsMap2 = new LinkedHashMap<String, List<String>>();
    	List<String> firstCol = new ArrayList<String>();
    	List<String> secondCol = new ArrayList<String>();
    	List<String> thirdCol = new ArrayList<String>();
    	List<String> fourthCol = new ArrayList<String>();
    	//cumulative previous and cumulative freeq
    	Double cfPrev = 0.0, freqMedian = 0.0, Lowerlimit = 0.0;
    	
    	//set once the median class is found
    	boolean medianFound = false;
    	
    	//prepare list of data for the table
    	Double cumFreq = 0.0;
        for(int i = 0; i< count; i++){
        	Boolean isMedian = false;
        	FrequencyRow item = pairs.get(i); 
        	Double freq = (double) item.frequency;
        	
        	cumFreq += freq;
        	
        	//check for median position
        	if(medianFound == false)
              if(cumFreq >= rank){
            	  //store the median freq and LowerLimit
            	  freqMedian = freq;
            	  // Only the first class whose cumulative frequency reaches the rank is used;
            	  // medianFound stops later classes from overwriting these values.
            	  Lowerlimit = item.lowerBoundary;
            	  cfPrev = cumFreq - freq;
            	 
            	  medianFound = true;
            	  isMedian = true;
              }
        	
        	String val = item.toString();
        	if(isMedian) val = MathText.replacePlaceholder(val, MathText.pMarkup);
        	firstCol.add(val);
        	
        	val = item.boundaryText();
        	if(isMedian) val = MathText.replacePlaceholder(val, MathText.pMarkup);
        	secondCol.add(val);
        	
    		val = "" + freq;
        	if(isMedian) val = MathText.replacePlaceholder(val, MathText.pMarkup);
        	thirdCol.add(val);
    		
        	val = cumFreq + "";
        	if(isMedian) val = MathText.replacePlaceholder(cumFreq, MathText.pMarkup);
        	fourthCol.add(val);
        }
        
      //add the totals to the list
        firstCol.add("");
        secondCol.add("");
      	thirdCol.add(StatsWorkings.sumFResult(cumFreq));
      	fourthCol.add("");
      	
    	valsMap2.put(FrequencyRow.intervalLabel, firstCol);
		valsMap2.put(FrequencyRow.boundaryLabel, secondCol);
		valsMap2.put(FrequencyRow.frequencyLabel, thirdCol);
		valsMap2.put(FrequencyRow.cumulativeLabel, fourthCol);
        
        //compute the median
    	Double med = Lowerlimit + (0.5 * cumFreq - cfPrev) * width / freqMedian;
		
		//prepare table
    	String tableHtml =  MathText.centredTable(valsMap2);
    	leftSteps.add(MathText.newlineMarker + tableHtml);
    	
        //prepare string formula for eval
  	    String formula2 = Lowerlimit + "+(0.5*" + cumFreq + "-" + cfPrev + ")*" + width + "/" + freqMedian;
  		// The median formula uses 0.5 * cumFreq, the unrounded N/2, while the class is chosen with
  		// the ceiling. With the example above: L + (6 - 3) * width / 5. This expression is
  		// evaluated only for the steps; the returned value is med.
  		Expression exp2 = new Expression(formula2, true);
  		// The formula holds only numbers, so no variable map is passed.
  		exp2.evaluate((Map) null);
  		EquationSolver.addStepsFromList(leftSteps, "Median", exp2.settings.results, "=");
      
        if(showHeading){
	      steps.addAll(leftSteps);
	    }
        return med;
    }
    
    //calculates the mode based on frequency of each value
    public Double mode(){
    	return  mode(false, true);
    }
    
    //calculates the mode based on frequency of each value
    public Double mode(boolean clearSteps, boolean showHeading){
    	List<String> leftSteps = new ArrayList<String>();
    	if(clearSteps){
    		this.steps.clear();
    	}
    	leftSteps.add(StatsWorkings.modeExpression(format));
        
        //find the class with the highest frequency
        Double highest = CommonUtils.maxInList(frequencies);
        // indexOf returns the first match, so when several classes share the highest frequency the
        // earliest one in sorted order is taken as modal; rank is 1-based, so the modal class sits
        // at index rank-1.
        Integer rank = frequencies.indexOf(highest) + 1;
        
        Double width = pairs.get(0).width;
        
    	Map<String, List<String>> valsMap2 = new LinkedHashMap<String, List<String>>();
    	List<String> firstCol = new ArrayList<String>();
    	List<String> secondCol = new ArrayList<String>();
    	List<String> thirdCol = new ArrayList<String>();
    	
    	Double prevFreq=0.0, freqModeBefore = 0.0, freqModeAfter = 0.0, Lowerlimit = 0.0;
    	
    	//prepare list of data for the table
        for(int i =0; i< count; i++){
        	FrequencyRow item = pairs.get(i); 
        	Double freq = (double) item.frequency;
        	
        	//store the frequency before the modal class and its lower boundary
        	if(i == (rank-1)) { 
        		// prevFreq holds the preceding class's frequency, and 0 before the first class.
        		freqModeBefore = prevFreq; 
        		Lowerlimit = item.lowerBoundary; 
        	}
           
        	String val = item.toString();
        	if(i == (rank-1)) val = MathText.replacePlaceholder(val, MathText.pMarkup);
        	firstCol.add(val);
        	
        	val = item.boundaryText(); 
        	if(i == (rank-1)) val = MathText.replacePlaceholder(val, MathText.pMarkup);
        	secondCol.add(val);
        	
    		val = freq + ""; 
        	if(i == (rank-1)) val = MathText.replacePlaceholder(val, MathText.pMarkup);
        	thirdCol.add(val);
        	
        	// Index rank is the class just after the modal one; if the modal class is last, this
        	// never matches and freqModeAfter stays 0, just as freqModeBefore stays 0 when the
        	// modal class is first.
        	if(i == (rank)) freqModeAfter = freq;
        	prevFreq = freq;
           
        }
        
      //add the totals to the list
        firstCol.add("");
        secondCol.add("");
      	thirdCol.add("");
      	
    	valsMap2.put(FrequencyRow.intervalLabel, firstCol);
		valsMap2.put(FrequencyRow.boundaryLabel, secondCol);
        valsMap2.put(FrequencyRow.frequencyLabel, thirdCol);
        
        //add the table to list
        leftSteps.add(MathText.newlineMarker +
        		MathText.centredTable(valsMap2));
        
        //compute the mode
        Double mode = Lowerlimit + freqModeAfter / (freqModeBefore + freqModeAfter) * width;
		
		//prepare string formula
		String[] formula = new String[]{"Mode", "=", "" + Lowerlimit, "+", 
				freqModeAfter + MathText.highlightMarker + 
				freqModeBefore + "+" + freqModeAfter, 
				"" + width};			
		String frac = MathText.pipeList(formula);			
		leftSteps.add(MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, new String[]{frac}));
  
        //prepare string formula for eval
  	    String formula2 = Lowerlimit + "+" + freqModeAfter + "*" + 
					width + "/(" + freqModeBefore + "+" + freqModeAfter + ")"; 
  		// Evaluated only to produce the displayed working; the returned mode is the Double
  		// computed above. Example: frequencies 4, 10, 6 with lower boundary 20 and width 10 give
  		// 20 + 6*10/(4+6) = 26. A single class gives 0/0, so the result is NaN.
  		Expression exp2 = new Expression(formula2, true);
  		exp2.evaluate((Map) null);
  		EquationSolver.addStepsFromList(leftSteps, "Mode", exp2.settings.results, "=");
      
        if(showHeading){
	      steps.addAll(leftSteps);
	    }
        return mode;
    }
    
    
   
   //calculates the range of the values
    public Double range(){
    	return range(false, true);
    }
    
        //calculates the range of the values
    public Double range(boolean clearSteps, boolean showSteps){
    	List<String> leftSteps = new ArrayList<String>();
    	if(clearSteps){
    		this.steps.clear();
    	}
    	
    	Map<String, List<String>> valsMap2 = new LinkedHashMap<String, List<String>>();
    	List<String> firstCol = new ArrayList<String>();
    	List<String> secondCol = new ArrayList<String>();
    	Double min = 0.0, max = 0.0;
    	
    	//prepare list of data for the table
    	int lastIndex = count - 1;
        for(int i =0; i< count; i++){
        	FrequencyRow item = pairs.get(i); 
        	
        	//store min then max
        	if(i == 0) min = item.centre;
        	if(i == lastIndex) max = item.centre;
        	
        	firstCol.add(item.toString());
        	secondCol.add(item.equationText());
        }
        
        firstCol.add("");
      	secondCol.add("");
      	
    	valsMap2.put(FrequencyRow.intervalLabel, firstCol);
		valsMap2.put(FrequencyRow.centreLabel, secondCol);
        
        //add the table to list
        leftSteps.add(MathText.newlineMarker +
        		MathText.centredTable(valsMap2));
        
        //append the range values to list
        Double range = max - min;
        leftSteps.add("Range = maximum x - minimum x");
        leftSteps.add(CommonUtils.formatPlaceholders("Range = {0} - {1}", max, min));
        leftSteps.add("Range = " + range);
  	    
        if(showSteps){
	      steps.addAll(leftSteps);
	    }
        return range;
    }
    
    
    
    //calculates the standard deviation based on frequency of each value
    public Double standardDeviation(){
    	return standardDeviation(false, true);
    }
    
   //calculates the standard deviation based on frequency of each value
    public Double standardDeviation(boolean clearSteps, boolean showHeading){
    	List<String> leftSteps = new ArrayList<String>();
    	if(clearSteps){
    		this.steps.clear();
    	}
    	if(showHeading){
    		steps.add(StatsWorkings.standardDeviationExpression(format));
        }
        // The square root is taken of the already rounded variance and then rounded again, so the
        // two roundings can compound. The variance is a sum of f times squares over Σf, so it is
        // never negative for non-negative frequencies.
        Double variance = variance();
        Double stdDev = Math.sqrt(variance);
        stdDev = CommonUtils.roundDecimal(stdDev, StatsWorkings.decimals);
        
  		leftSteps.add("Standard Deviation = sqr(Variance) = sqr(" + variance + ")");
  		leftSteps.add("Standard Deviation = " + stdDev);
  		
  	    if(showHeading){
  	      steps.addAll(leftSteps);
  	    }
        return stdDev;
    }
    
   
    //calculates the variance based on frequency of each value
    public Double variance(){
    	return variance(false, true);
    }
    
    //calculates the variance based on frequency of each value
    public Double variance(boolean clearSteps, boolean showHeading){
    	List<String> leftSteps = new ArrayList<String>();
    	if(clearSteps){
    		this.steps.clear();
    	}
    	if(showHeading){
    		steps.add(StatsWorkings.varianceExpression(format));
        }
    	
        // The no-argument mean appends its full table to steps before this method's own workings.
        Double mean = mean();
        String v = StatsWorkings.variableLabel;
    	// This is the population variance Σf(x - mean)² / Σf. Example: centres 2 and 4 with
    	// frequency 1 each give squares 1 and 1, and 2/2 = 1.
    	v = "(x - " + StatsWorkings.variableLabel + ")^(2)";
    	String fv = "f" + v;
    	Map<String, List<String>> valsMap2 = new LinkedHashMap<String, List<String>>();
    	List<String> firstCol = new ArrayList<String>();
    	List<String> secondCol = new ArrayList<String>();
    	List<String> midCol = new ArrayList<String>();
    	List<String> inSqrCol = new ArrayList<String>();
    	List<String> squaredCol = new ArrayList<String>();
    	List<String> fsquaredCol = new ArrayList<String>();
    	Double totalf = 0.0, totalf2 =0.0;
    	
    	//prepare list of data for the table
        for(int i =0; i< count; i++){
        	
        	FrequencyRow item = pairs.get(i); 
        	Double mVal = item.centre - mean;
        	Double sVal = Math.pow(mVal, 2);
        	Double freq = (double) item.frequency; 
            Double fX2 = item.frequency * sVal;
            
            totalf2 += fX2;
            firstCol.add(item.toString());
            secondCol.add(freq + "");
            midCol.add(item.equationText());
            
            totalf += freq;
            inSqrCol.add("x-" + mean + " = " + mVal);
            squaredCol.add(sVal + "");
            fsquaredCol.add(freq + "*" + sVal + " = " + fX2); 
           
        }
        
        //add the totals to the list
        firstCol.add("");
      	secondCol.add(StatsWorkings.sumFResult(totalf));
      	midCol.add("");
      	inSqrCol.add("");
      	squaredCol.add("");
      	fsquaredCol.add(StatsWorkings.sumOfSquaresResult(totalf2));
      	
       valsMap2.put(FrequencyRow.intervalLabel, firstCol);
		valsMap2.put(FrequencyRow.frequencyLabel, secondCol);
        valsMap2.put(FrequencyRow.centreLabel, midCol);
        valsMap2.put("x-" + StatsWorkings.variableLabel, inSqrCol);
        valsMap2.put(v, squaredCol);
        valsMap2.put(fv, fsquaredCol);
        
        //add the table to list
        leftSteps.add(MathText.newlineMarker +
        		MathText.centredTable(valsMap2));
        
        //append the variance values to list
        Double variance = totalf2 / totalf;
        variance = CommonUtils.roundDecimal(variance, StatsWorkings.decimals);
	    
		String frac = MathText.pipeList(new String[]{"Variance", "=", totalf2 + MathText.highlightMarker + totalf});			
		leftSteps.add(MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, new String[]{frac}));
        leftSteps.add("Variance = " + variance);
		
  	    if(showHeading){
  	      steps.addAll(leftSteps);
  	    }
        return variance;
    }
    
}
