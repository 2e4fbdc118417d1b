/*
 * Turns a mode name into CalculatorMode, stores the raw entries under that mode in a static map,
 * and for CALCULATOR evaluates the first cleaned entry. It returns the recorded steps and the
 * answer as a WorkingsBlock. Mode and map are static, so each call overwrites state that all
 * callers share.
 */
package app.algebra;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalculatorSolver {
    public static enum CalculatorMode {NONE, CALCULATOR}

    public static Map<CalculatorMode, String[]> solutionsByMode = new LinkedHashMap<>();
    public static CalculatorMode mode = CalculatorSolver.CalculatorMode.NONE;

    public static WorkingsBlock solve(String mode_, String[] solution) {
        // valueOf throws IllegalArgumentException for any name other than NONE or CALCULATOR in
        // any letter case, before the map is written.
        mode = CalculatorSolver.CalculatorMode.valueOf(mode_.toUpperCase(Locale.ROOT));
        solutionsByMode.put(mode, solution);
        String[] solution_ = ExpressionMath.cleanEntries(solution);

        if (mode == CalculatorSolver.CalculatorMode.CALCULATOR) {
            return calculate(solution_[0]);
        }


        return null;
    }

    public static void setMode(String modeName) {
        mode = CalculatorSolver.CalculatorMode.valueOf(modeName.toUpperCase(Locale.ROOT));
    }
    private static WorkingsBlock calculate(String equation){
        List<String> prefixes = new ArrayList<String>();
        prefixes.add("= ");
        Expression expr = new Expression(equation, true,prefixes,null,false,false,false, ExpressionMath.timesEntity);
        Double rr = expr.evaluateWithWorkings(null);
        // The answer is the Double's text, so a whole result such as 7 reads "7.0".
        String answer = ""+rr;
        List<String> stp = expr.settings.results;
        WorkingsBlock wl = new WorkingsBlock(stp,answer,true);
        return wl;
    }
}
