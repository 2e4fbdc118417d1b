/*
 * Routes a calculus request by type to a routine and returns its workings and answer as a
 * WorkingsBlock. solve sets the static currentType, keeps the raw entries in cache under that
 * type, and passes cleaned entries on. Only DIFFERENTIATION and MIN_MAX_VALUE have routines, so
 * INTEGRATION and NONE return null.
 */
package app.algebra;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalculusSolver {

	public enum CalculusType {NONE, DIFFERENTIATION, MIN_MAX_VALUE, INTEGRATION};
	public static CalculusType currentType = CalculusType.NONE;
	
	public static Map<CalculusType, String[]> cache = new LinkedHashMap<CalculusType, String[]>();

	public static WorkingsBlock solve(final String operation, final String[] entries){
		setType(operation);
		cache.put(currentType, entries);
		String[] newValues = ExpressionMath.cleanEntries(entries);

		if(currentType==CalculusType.DIFFERENTIATION){
			return differentiate(newValues);	
		}else if(currentType == CalculusType.MIN_MAX_VALUE){
			return minMaxValue(newValues[0]);
		}else{
			return null;
		}
	}

	/**
	 * data[0] is the expression and data[1] the independent variable. Each later entry, such as
	 * "a=2x", binds a name to a parsed Expression. The split treats SolverDispatcher.separator as
	 * a regular expression, and an entry without it throws at parts[1].
	 */
	private static WorkingsBlock differentiate(final String[] data) {
		int count = data.length;
		String expression = data[0];
		String independent = data[1];
		Map<String, Expression> valueMap=new LinkedHashMap<String, Expression>();
		if(count > 2){
			for(int i=2; i < count; i++){
				String entry = data[i].trim();
				String[] parts=entry.split(SolverDispatcher.separator);
				String variable=parts[0];
				String equation=parts[1];
				Expression value=new Expression(equation, true);
				valueMap.put(variable, value);
			}
		}

		Equation equation=new Equation(expression);
		Map<String, Object> rawResults=equation.evaluateAt(independent, valueMap);

		String answer = (String)rawResults.get("answer");
		List<String> output = (List<String>)rawResults.get("workings");
		return new WorkingsBlock(output, answer, true);
	}

	public static void setType(String type){
        currentType = CalculusType.valueOf(type.toUpperCase(Locale.ROOT));
    }
	
	/**
	 * The turning points come back as WorkingLines; its lines are the workings and its text is the
	 * answer.
	 */
	public static WorkingsBlock minMaxValue(final String equation){
		Equation functionEquation=new Equation(equation);
		WorkingLines pointLines=functionEquation.findTurningPoints();
		List<String> output=pointLines.lines;
		String answer=pointLines.text;
		return new WorkingsBlock(output, answer, true);
	}
	
}
