/*
 * Routes an algebra request by type to one solving routine and wraps its workings and answer in a
 * WorkingsBlock. solve first sets the static currentType, stores the raw entries in cache under
 * that type, and cleans them with ExpressionMath.cleanEntries; the routines get only the cleaned
 * array. Most routines read a map from Expression or EquationSolver and take its "workings" list
 * and its "answer" string. currentType and cache are static, so all callers share them.
 */
package app.algebra;

import com.qualera.gen.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class AlgebraSolver {

	/**
	 * Separates a variable name from its value in the entries read by substitute. It is quoted
	 * before splitting, so it matches literally.
	 */
	private static String equalsSign="=";
	
	public enum AlgebraType {NONE, EVALUATION, SIMPLIFY, EXPANSION, FACTORISATION, LINEAR, 
		QUADRATIC, SIMULTANEOUS, CHANGE_OF_SUBJECT};
	public static AlgebraType currentType = AlgebraType.NONE;
	
	/**
	 * Keeps the latest raw entries for each type. Solving the same type again replaces the earlier
	 * array but keeps that type's first-use position in the map.
	 */
	public static Map<AlgebraType, String[]> cache = new LinkedHashMap<AlgebraType, String[]>();

	/**
	 * setType throws IllegalArgumentException when operation names no constant. EXPANSION and NONE
	 * reach the final branch and return null. Single-entry routines read only newValues[0], so any
	 * later entries are ignored.
	 */
	public static WorkingsBlock solve(final String operation, final String[] entries){
		setType(operation);
		cache.put(currentType, entries);
		String[] newValues = ExpressionMath.cleanEntries(entries);

	    if(currentType==AlgebraType.EVALUATION){
	    	return substitute(newValues);
	    }else if(currentType == AlgebraType.SIMPLIFY){
	    	return simplify(newValues[0]);
	    }else if(currentType == AlgebraType.LINEAR){
	    	return solveLinear(newValues[0]);
	    }else if(currentType == AlgebraType.FACTORISATION){
	    	return factorise(newValues[0]);
	    }else if(currentType == AlgebraType.QUADRATIC){
	    	return solveQuadratic(newValues[0]);
	    }else if(currentType == AlgebraType.CHANGE_OF_SUBJECT){
	    	return changeOfSubject(newValues);
	    }else if(currentType == AlgebraType.SIMULTANEOUS){
	    	return solveSimultaneous(newValues);
	    }else{
	    	return null;
	    }
	}
	
	/**
	 * data[0] is the equation and data[1] the variable to make its subject. The answer is the
	 * equation's text, read after solveFor has run.
	 */
	private static WorkingsBlock changeOfSubject(final String[] data){
		Equation equation=new Equation(data[0]);
		List<String> output=equation.solveFor(data[1]);
		String answer=equation.toString();
		return new WorkingsBlock(output, answer, true);
	}

	/**
	 * Locale.ROOT makes "linear" map to LINEAR whatever the device locale is.
	 */
	public static void setType(String type) {
		currentType = AlgebraType.valueOf(type.toUpperCase(Locale.ROOT));
	}
    
    private static WorkingsBlock factorise(final String data){
		Map<String, Object> rawResults=new Expression(data, true).factorizeWithWorkings();
		List<String> output=(List<String>)rawResults.get("workings");
		String answer=(String)rawResults.get("answer");	
		return new WorkingsBlock(output, answer);
	}
	
	/**
	 * data[0] is the expression and each later entry is a "name=value" pair. Spaces are removed
	 * before splitting, so "x = 3" becomes "x=3" and binds x to 3.0. A repeated name keeps its
	 * last value, and an entry without "=" throws when parts[1] is read.
	 */
	private static WorkingsBlock substitute(final String[] data){
	  	int count = data.length;
	  	String equation = data[0];
		Map<String, Double> variables=new LinkedHashMap<String, Double>();
	  	
		for(int i = 1; i < count; i++){
			String line = data[i].replace(" ", "");
			String[] parts = line.split(Pattern.quote(equalsSign));
			variables.put(parts[0], CommonUtils.toDouble(parts[1]));
		}

		List<String> startingSteps=new ArrayList<String>();
		startingSteps.add("= ");

		String answer;
		Expression expression=new Expression(equation, true, startingSteps, null, false, false, false, ExpressionMath.timesEntity);
		// Concatenating with "" gives the numeric result in string form.
		answer = ""+expression.evaluateWithWorkings(variables);
		List<String> output=expression.settings.results;
      	return new WorkingsBlock(output, answer);
	}

	private static WorkingsBlock solveLinear(final String equation){
		Map<String, Object> rawResults=EquationSolver.solveLinearText(equation);
		
		List<String> output=(List<String>)rawResults.get("workings");
		String answer=(String)rawResults.get("answer");
		return new WorkingsBlock(output, answer, true);
	}
	
	private static WorkingsBlock solveSimultaneous(final String[] data){
		Map<String, Object> rawResults=EquationSolver.solveSystem(data);
		List<String> output=(List<String>)rawResults.get("workings");
		String answer=(String)rawResults.get("answer");
		return new WorkingsBlock(output, answer, true);
	}
	
    private static WorkingsBlock solveQuadratic(final String equation){
		Map<String, Object> rawResults=EquationSolver.solveAnyMethod(equation);
		List<String> output=(List<String>)rawResults.get("workings");
		String answer=(String)rawResults.get("answer");
		return new WorkingsBlock(output, answer, true);
	}
	
    /**
     * The answer is the expression's own text, and the workings come from possibleForms.
     */
    private static WorkingsBlock simplify(final String equation){
    	List<String> workings=new ArrayList<String>();
    	workings.add("= ");
		Expression expression=new Expression(equation, true, workings);	
		List<String> output=expression.possibleForms();
		return new WorkingsBlock(output, expression.toString(), true);
    }
    
}
