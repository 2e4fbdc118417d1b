/*
 * Turns a topic and its semicolon-separated input into a WorkingsBlock by handing the work to one
 * topic solver. solve stores the Android context statically. setMode then records the topic type
 * and passes the subtopic to the matching solver. dispatch removes angle settings from the entries
 * and calls that solver's solve. SolveTask runs this path on a background thread and hands the
 * result to a listener, while solveInput guesses the kind of problem from free text.
 */
package app.algebra;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import app.algebra.AlgebraSolver.AlgebraType;
import app.algebra.CalculatorSolver.CalculatorMode;
import equation.solver.roots.MathFunction;
import equation.solver.roots.MathFunction.AngleUnit;

import com.qualera.gen.CommonUtils;
import com.qualera.gen.RegexReplacer;
import com.qualera.gen.SolveListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SolverDispatcher {


	private static SolverType currentType = SolverType.NONE;
	/**
	 * Text between a name and its value in entries; CalculusSolver splits on it as a regular
	 * expression.
	 */
	public static String separator="=";
	/**
	 * Replaced on each solve call. createLayout builds its views with it, so it must be set before
	 * any chart is built.
	 */
	public static Context context=null;
	
	public enum SolverType {NONE, MATH_OPERATION,NUMBER_BASES, ALGEBRA, POLYNOMIAL,
		INDICES_LOG_SURD, INEQUALITY, GRAPHS, MATRIX_DETERMINANT, CALCULUS,
		STATISTICS};
	
	public static View createLayout(){
		LinearLayout layout=new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	/**
	 * The context is stored first because solvers reached through dispatch, such as the statistics
	 * charts, call createLayout, which reads it.
	 */
	public static WorkingsBlock solve(final Topic topic, final String[] entries, Context myContext){
		context=myContext;
		setMode(topic.topicClass,topic.subtopicClass, topic.examples);
		return dispatch(entries, topic.subtopicClass);
	}
	
	/**
	 * Every call resets the angle unit to the default, then forces degrees for calculator work and
	 * radians for calculus. Types with no branch, such as MATRIX_DETERMINANT, set no solver mode,
	 * and dispatch returns null for them.
	 */
	public static void setMode(String type, String subtopic, List<String> examples){
		currentType = SolverType.valueOf(type.toUpperCase(Locale.ROOT));
		MathFunction.angleUnit=MathFunction.defaultAngleUnit;
		if(currentType == SolverType.MATH_OPERATION){
			CalculatorSolver.setMode(subtopic);
			MathFunction.angleUnit= AngleUnit.DEGREE;
		}else if(currentType == SolverType.NUMBER_BASES){
			BaseConverter.setOperation(subtopic);
		}else if(currentType == SolverType.STATISTICS){
			StatisticsSolver.setType(subtopic);
		}else if(currentType == SolverType.ALGEBRA){
			AlgebraSolver.setType(subtopic);
		}else if(currentType == SolverType.INEQUALITY){
			InequalitySolver.setType(subtopic);
		}else if(currentType == SolverType.POLYNOMIAL){
			DivisionSolver.setMode(subtopic);
		}else if(currentType == SolverType.CALCULUS){
			CalculusSolver.setType(subtopic);
			MathFunction.angleUnit=AngleUnit.RADIAN;
		}else if(currentType == SolverType.GRAPHS){
			PlotSolver.setType(subtopic);
		}
	}
	
	/**
	 * Removes entries such as "angle=d" or "Angle=rad" and applies them as the angle unit. The
	 * value means degrees when it starts with "d" and radians otherwise. dispatch runs this after
	 * setMode, so such an entry overrides the topic's default unit. All other entries pass through
	 * in their order.
	 */
	private static String[] extractAngleMode(final String[] entries){
		List<String> finalList=new ArrayList<String>();
		for (String entry : entries) {
			Pattern pattern=Pattern.compile("^\\s?(angle)\\=([dr]\\w?)", Pattern.CASE_INSENSITIVE);
			Matcher matcher=pattern.matcher(entry);
			if(matcher.find()){
				String value=matcher.group(2);
				MathFunction.setAngleUnit(value.toLowerCase(Locale.ROOT).startsWith("d") ? AngleUnit.DEGREE : AngleUnit.RADIAN);
			}else{
				finalList.add(entry);
			}	
		}
		return CommonUtils.toStringArray(finalList);
	}

	/**
	 * Any exception from cleaning or solving is caught and gives null, as does a type with no
	 * branch.
	 */
	public static WorkingsBlock dispatch(final String[] entries, String subtopic){
				try{
					String[] finalEntries=extractAngleMode(entries);
					if(currentType == SolverType.MATH_OPERATION){
						return CalculatorSolver.solve(subtopic, finalEntries);
					}else if(currentType == SolverType.NUMBER_BASES){
						return BaseConverter.solve(subtopic, finalEntries);
					}else if(currentType == SolverType.STATISTICS){
						return StatisticsSolver.solve(subtopic, finalEntries);
					}else if(currentType == SolverType.ALGEBRA){
						return AlgebraSolver.solve(subtopic, finalEntries);
					}else if(currentType == SolverType.INEQUALITY){
						return InequalitySolver.solve(subtopic, finalEntries);
					}else if(currentType == SolverType.POLYNOMIAL){
						return DivisionSolver.solve(subtopic, finalEntries);
					}else if(currentType == SolverType.CALCULUS){
						return CalculusSolver.solve(subtopic, finalEntries);
					}else if(currentType == SolverType.GRAPHS){
						return PlotSolver.solve(subtopic, finalEntries);
					}
				}catch(Exception ex){
					
				}
				return null;
	}
	
	/**
	 * doInBackground runs off the main thread. onPostExecute then passes the result, null
	 * included, to the callback on the main thread.
	 */
	public static class SolveTask extends AsyncTask<String, Void, WorkingsBlock>{
		Context context;
		SolveListener callback;
		
		public SolveTask(Context mContext, SolveListener myCallback){
			context = mContext;
			callback=myCallback;
		}
		
		@Override
		protected WorkingsBlock doInBackground(String... params) {
			String key=params[0];
			String text=wrapExponents(params[1]);
			// A run of semicolons counts as one split, so "a;;b" gives two entries rather than an
			// empty middle one.
			String[] entries=text.split(";+");
			Topic topic=Topic.findTopic(key);
			return solve(topic, entries, context);
		}
		
		@Override
		protected void onPostExecute(WorkingsBlock solution){
			callback.onResult(solution);
		}
		
	}
	
	/**
	 * Each match is a '^' or '_' followed by optional spaces and a run of digits and lowercase
	 * letters. replacement() wraps only the run: for "x^ 12" the group is "12" and the text
	 * returned is "(12)". An uppercase letter or a symbol ends the run.
	 */
	public static String wrapExponents(String expression){
		RegexReplacer replacer=new RegexReplacer("(?<=[\\^_])\\s*([\\da-z]+)") {		
			@Override
			public String replacement() {
				return "("+group(1)+")";
			}
		};
		return replacer.replaceAllMatches(expression);
	}
	
	/**
	 * Returns null for text made only of letters, digits, underscores and spaces. With no
	 * comparison operator, 0 variables go to the calculator in degrees, 1 to 3 go to
	 * simplification, and 4 or more give null. With an operator, one equation of degree 1 or 2
	 * goes to the linear or quadratic solver, and several ';'-separated equations go to the
	 * simultaneous solver. Any exception gives null.
	 */
	public static WorkingsBlock solveInput(String text){
		Pattern wordsOnly=Pattern.compile("^[\\w\\s]+$");
		if(wordsOnly.matcher(text).find()){
			return null;
		}
		String prepared=ExpressionMath.stripSpaces(wrapExponents(text));
		// The operator is looked up in the original text, while solving uses the prepared text.
		String operator=Equation.operatorIn(text);
		if(operator.length() == 0){
			try{
				Expression expression = new Expression(prepared, true);
				int vCount=expression.getVariableNames().size();
				if(vCount == 0){
					MathFunction.setAngleUnit(AngleUnit.DEGREE);
					return CalculatorSolver.solve(CalculatorMode.CALCULATOR.toString(), new String[]{prepared});
				}else if(vCount < 4){
					return AlgebraSolver.solve(AlgebraType.SIMPLIFY.toString(), new String[]{prepared});
				}
			}catch(Exception ex){}
			return null;
		}
		try{
			String[] items=prepared.split(";");
			if(items.length == 1){
				Equation equation=new Equation(items[0]);
				int maxDegree=equation.maxDegree();
				if(maxDegree == 0){
					return null;
				}else if(maxDegree == 1){
					return AlgebraSolver.solve(AlgebraType.LINEAR.toString(), new String[]{items[0]});
				}else if(maxDegree == 2){
					return AlgebraSolver.solve(AlgebraType.QUADRATIC.toString(), new String[]{items[0]});
				}else{
					return null;
				}
			}
			return AlgebraSolver.solve(AlgebraType.SIMULTANEOUS.toString(), items);
		}catch(Exception ex){}
		return null;
	}
}
