/*
 * Routes an inequality problem to a solver chosen by its type name. The name is upper-cased and
 * parsed into the shared static currentType. The raw lines are kept per type before cleaning, and
 * only the first cleaned line is solved. Both solvers return a map whose "workings" list and
 * "answer" string become a WorkingsBlock, and NONE yields null.
 */
package app.algebra;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InequalitySolver  {
    public static Map<InequalityType,String[]> typeWorkings = new LinkedHashMap<>();
    public static InequalityType currentType = InequalityType.NONE;
    /**
     * valueOf throws IllegalArgumentException for a name that matches no constant, so currentType
     * keeps its previous value.
     */
    public static void setType(String text){ currentType = InequalityType . valueOf(text.toUpperCase(Locale.ROOT));}
    public enum InequalityType{NONE,LINEAR_INEQUALITY,QUADRATIC_INEQUALITY}


    public static WorkingsBlock solve(String inequalityTypeText, String[] workings) {
        setType(inequalityTypeText);
        // The uncleaned entries are stored, and a later call with the same type replaces them.
        typeWorkings.put(currentType, workings);
        workings = ExpressionMath.cleanEntries(workings);
        if (currentType==InequalityType.LINEAR_INEQUALITY)
            return solveLinear(workings[0]);
        else if (currentType==InequalityType.QUADRATIC_INEQUALITY)
            return solveQuadratic(workings[0]);
        return null;
    }

    private static WorkingsBlock solveLinear(String equationSentence) {
        Map<String, Object> solved = EquationSolver.solveChainedInequality(equationSentence);
        List<String> solvedWorkings = (List<String>) solved.get("workings");
        String solvedAnswer = (String) solved.get("answer");
        return new WorkingsBlock(solvedWorkings, solvedAnswer, true);

    }

    private static WorkingsBlock solveQuadratic(String equation) {
        Map<String, Object> solved = EquationSolver.solveEquationAuto(equation);
        List<String> solvedWorkings = (List<String>) solved.get("workings");
        String solvedAnswer = (String) solved.get("answer");
        return new WorkingsBlock(solvedWorkings, solvedAnswer, true);

    }

}
