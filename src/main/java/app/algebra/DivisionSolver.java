/*
 * Sends two cleaned entries to one of two division workings. LONG_DIVISION divides the first entry
 * by the second with DivisionWorkings.polynomialDivide, REMAINDER applies
 * DivisionWorkings.remainderTheorem, and NONE returns null. The mode and the last raw entries per
 * mode live in static fields that every call overwrites.
 */
package app.algebra;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class DivisionSolver {
    public static enum DivisionMode {NONE, LONG_DIVISION, REMAINDER}

    public static Map<DivisionMode, String[]> solutionsByMode = new LinkedHashMap<>();
    public static DivisionMode mode = DivisionMode.NONE;

    public static WorkingsBlock solve(String mode_, String[] solution) {
        // setMode runs first, so an unknown mode name throws before the entries are stored.
        setMode(mode_);
        solutionsByMode.put(mode, solution);
        String[] solution_ = ExpressionMath.cleanEntries(solution);

        if (mode == DivisionMode.LONG_DIVISION) {
            return longDivision(solution_);
        }
        if (mode == DivisionMode.REMAINDER) {
            return remainderDivision(solution_);
        }

        return null;
    }

    public static WorkingsBlock longDivision(String[] solution) {
        Expression dividend = new Expression(solution[0],false);
        Expression divisor = new Expression(solution[1],false);
        Map<String, Object> result = DivisionWorkings.polynomialDivide(dividend, divisor);

        // When either input is not a polynomial, or the divisor has the higher degree,
        // polynomialDivide leaves answer as "" and workings with only its header line.
        List workings = (List<String>) result.get("workings");
        String answer = (String) result.get("answer");
        WorkingsBlock wl = new WorkingsBlock(workings, answer, false);
        wl.alignment = "right";
        return wl;
    }

    public static void setMode(String modeName) {
        mode = DivisionMode.valueOf(modeName.toUpperCase(Locale.ROOT));
    }

    public static WorkingsBlock remainderDivision(String[] solution) {
        String variable = null, Px = "P";
        //Handles input such as "P(x)=...", where the left side names the function
        String dividendText = solution[0];
        // Splitting at "=" accepts a bare dividend such as "x^2-1" or a named one such as
        // "P(x)=x^2-1". The polynomial is always taken from the last part.
        String[] dividendParts = dividendText.split(Pattern.quote("="));
        int toks = dividendParts.length;
        Expression dividend = new Expression(dividendParts[toks-1], true);
        Expression divisor = new Expression(solution[1],  true);
        // Without a named left side, the variable is the divisor's first variable name, e.g. "x"
        // for "x-1".
        variable =  divisor.getVariableNames().get(0);

        if (toks > 1) {
            String left_side = dividendParts[0];//e.g. P(x)
            // The left side must be one character, then "(", the variable and ")". "P(x)" gives Px
            // "P" and variable "x"; text shorter than two characters makes substring throw.
            Px = left_side.substring(0,1);
            variable = left_side.substring(2, left_side.length()-1);
        }

        Map<String, Object> result = DivisionWorkings.remainderTheorem(dividend, divisor, variable,Px);
        List workings = (List<String>) result.get("workings");
        String answer = (String) result.get("answer");
        WorkingsBlock wl = new WorkingsBlock(workings, answer, true);
        return wl;
    }
}
