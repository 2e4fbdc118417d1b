/*
 * Turns equation text into worked solutions step by step, and the solvers return a LinkedHashMap
 * whose "workings" list holds the text steps and whose "answer" holds the result. Linear equations
 * and inequalities go through solveLinearEquation, which solveChainedInequality and
 * solveFactorising reuse, while systems go through repeated substitution passes over Equation
 * objects. Quadratics are solved by factorisation, completing the square or the formula; "flag" 1
 * marks a success, so solveEquationAuto and solveAnyMethod can choose among them. For quadratic
 * inequalities explainInequality picks a range by testing one point, and numberLine draws it as
 * text. splitEquation cuts input at its comparison signs for the chained and automatic entry
 * points.
 */
package app.algebra;

import android.util.Pair;

import equation.solver.roots.Complex;
import equation.solver.roots.SqrtFunction;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds only static methods and no fields, so the solvers share no state and can be called in any
 * order; each builds its own step list and result map.
 */
public class EquationSolver {

    /**
     * Draws a one-sided number line for a solved linear inequality: expr is the bound and equality
     * picks the arrow direction, while the empty second operand and sign make numberLine add
     * nothing for the other end.
     */
    public static String formatAnswer(String expr, String equality){
        return numberLine(expr, equality, "", "");
    }

    /**
     * Picks the range that satisfies a quadratic inequality with roots lower and upper by testing
     * expr at variable = 0, or past the upper root when 0 is a root. Appends the reasoning and a
     * number line to list, and returns the chosen range text.
     */
    private static String explainInequality(Expression expr, double lower, double upper, String originalSign, String variable, List<String> list){

        // Seed lines for the step record of the Expression rebuilt below.
        List<String> results = new ArrayList<String>();
        results.add(""+expr.toString()+" = ");
        results.add("= ");

        // Rebuilds the expression from its text, so the recording and evaluation below run on a
        // new object rather than on the caller's expression.
        expr = new Expression(expr.toString(), true, results);
        // evaluateWithWorkings and the later read of expr.settings.results need a settings object
        // with recording on, so one is created if absent and otherwise switched on.
        if(expr.settings == null){
            expr.settings = new StepRecorder(expr, true, null, null, false, false, false, "*");
        }
        else {
            expr.settings.enabled = true;

        }
        // a is the sign that reads between the roots and c the one for the outer ranges; an
        // originalSign containing = swaps in the inclusive forms of both.
        String a = ExpressionMath.lessSign;
        String c = ExpressionMath.greaterSign;
        if(originalSign.contains("=")){
            a = ExpressionMath.lessEqualSign;
            c = ExpressionMath.greaterEqualSign;
        }
        // Templates for the two candidate answers: with lower 2, upper 5, variable x and strict
        // signs, feasBetween gives 2 < x < 5 (between the roots) and notFeasBetween gives 2 > x >
        // 5, the text used for the two outer ranges.
        String feasBetween = " {0} "+a+" "+variable+" "+a+" {1}";
        String notFeasBetween = " {0} "+c+" "+variable+" "+c+" {1}";

        // signs used when drawing the final range
        String resultC = "";
        // resultC starts empty and resultD as c; each branch below resets them, and an empty sign
        // draws nothing at that end of the number line.
        String resultD = c;

        // Exact double comparison, meaning a repeated root. A strict less sign has no feasible
        // solution and an inclusive one only the root; other signs list both sides of the root.
        if(lower == upper){
            if(originalSign.contains(ExpressionMath.lessSign)){
                list.add(originalSign.contains("=") ? variable + " = " + lower : "No feasible solution");
                // With both signs empty, numberLine returns an empty string, so the number line
                // appended at the end is blank for this case.
                resultD = "";
            }
            else{
                // resultC = a and resultD = c make numberLine draw arrows pointing away from the
                // repeated root on both ends.
                list.add(variable+a+lower+" and "+variable+c+lower);
                list.add(CommonUtils.formatPlaceholders(notFeasBetween, lower, lower));
                resultC = a;
            }
        }
        else {
            // The range templates, the choice of test point and the between-roots check below all
            // assume lower <= upper.
            if (lower > upper) {
                //swap
                double a1 = lower;
                double b1 = upper;
                lower = b1;
                upper = a1;
            }

            // Both candidates are formatted before testing; the chosen one is appended again as
            // the last line, which is what the method returns.
            String answer1 = CommonUtils.formatPlaceholders(feasBetween, lower, upper);
            String answer2exists = CommonUtils.formatPlaceholders(notFeasBetween, lower, upper);

            list.add(MathText.replacePlaceholder("There are two possible solutions, namely ...", MathText.bMarkup));
            list.add(answer1);
            list.add(MathText.replacePlaceholder("Or ...", MathText.bMarkup));
            list.add(answer2exists);

            // test the inequality at 0 to decide which range holds; when 0 is a root, it tells
            // nothing, so upper + 1, which lies in the second range, is tested instead
            double test = (lower == 0 || upper == 0) ? upper + 1 : 0;
            // Text of the test point without a trailing .0, used only in the explanation; test
            // itself is the double bound into variableValue.
            String testText = CommonUtils.removeTrailingPointZero("" + test);
            Map<String, Double> variableValue = new LinkedHashMap<String, Double>();
            variableValue.put(variable, test);

            // Evaluates expr with the variable set to the test point; the steps it records are
            // read from expr.settings.results just below.
            double value = expr.evaluateWithWorkings(variableValue);

            // This is true only when the test point lies strictly between the roots.
            if (lower < test && upper > test) {
                // 0 exists within the first possible range
                list.add(MathText.replacePlaceholder("Since 0 exists within the range of the first possible answer lets test it by evaluating the inequality at " + variable + " = 0", MathText.bMarkup));
                list.addAll(expr.settings.results);
                // Between the roots, a true comparison keeps the between range, and resultC = c
                // with resultD = a make numberLine draw the arrows toward each other. Example: x^2
                // - x - 6 < 0 with roots -2 and 3 is tested at 0, giving -6 < 0, true, so -2 < x <
                // 3.
                if (ExpressionMath.compareValues(value, 0, originalSign) == true) {
                    list.add(MathText.replacePlaceholder("Since it is true that " + value + " " + originalSign + " 0,", MathText.bMarkup));
                    list.add(answer1);
                    resultC = c;
                    resultD = a;
                } else {
                    //this range is excluded
                    list.add(MathText.replacePlaceholder("Since it is false that " + value + " " + originalSign + " 0, the first possible solution is eliminated and the answer becomes ...", MathText.bMarkup));
                    list.add(answer2exists);
                    resultC = a;
                    resultD = c;
                }
            } else {
                //means the test point exists within the second possible range
                list.add(MathText.replacePlaceholder("Since " + testText + " exists within the range of the second possible answer let's test it by evaluating the inequality at " + variable + " = " + testText, MathText.bMarkup));
                // Example: roots 2 and 5 put test point 0 below both; for x^2 - 7x + 10 > 0 the
                // value 10 > 0 is true, so the outer ranges, written 2 > x > 5, are kept.
                list.addAll(expr.settings.results);
                // Here the test point lies outside the roots, so a false test there rules out the
                // outer ranges and leaves the range between the roots.
                if (ExpressionMath.compareValues(value, 0, originalSign) == false) {
                    //this range is excluded
                    list.add(MathText.replacePlaceholder("Since it is false that " + value + " " + originalSign + " 0, the second possible solution is eliminated and the answer becomes ...", MathText.bMarkup));
                    // A false test outside the roots keeps the range between them, drawn with
                    // arrows facing each other as in the first branch.
                    list.add(answer1);
                    resultC = c;
                    resultD = a;
                } else {
                    //second answer is correct
                    list.add(MathText.replacePlaceholder("Since it is true that " + value + " " + originalSign + " 0,", MathText.bMarkup));
                    list.add(answer2exists);
                    resultC = a;
                    resultD = c;
                }
            }
        }

        // The last entry is the chosen range text or the repeated-root message added above; it is
        // read before the number line is appended, since that line would otherwise be returned.
        String answer = list.get(list.size()-1);
        list.add(
                numberLine(""+lower, resultC, ""+upper, resultD)
        );
        return answer;
    }

    /**
     * Builds a text number line with one segment per endpoint: a sign containing greaterSign puts
     * dashes and a right arrow after the endpoint, and one containing lessSign puts a left arrow
     * and dashes before it. A sign with neither, such as a plain equals, adds nothing for that
     * endpoint, and two empty signs give an empty string.
     */
    public static String numberLine(String expr1, String sign1, String expr2, String sign2){
        String stepResults = "";
        // An endpoint whose sign contains equalsSign gets two extra markups before the
        // star-backtick one, which sets it apart from a strict bound; an empty sign leaves the
        // endpoint text as it is.
        if(sign1.contains(ExpressionMath.equalsSign)){
            expr1 = MathText.replacePlaceholder(MathText.replacePlaceholder(expr1, MathText.hMarkup), MathText.bangBoldMarkup);
            expr1 = MathText.replacePlaceholder(expr1, MathText.starBacktickMarkup);
        }
        else if (sign1.equals("") == false){
            expr1 = MathText.replacePlaceholder(expr1, MathText.starBacktickMarkup);
        }

        if (sign2.contains(ExpressionMath.equalsSign)) {
            expr2 = MathText.replacePlaceholder(MathText.replacePlaceholder(expr2, MathText.hMarkup), MathText.bangBoldMarkup);
            expr2 = MathText.replacePlaceholder(expr2, MathText.starBacktickMarkup);
        }
        else if (sign2.equals("") == false){
            expr2 = MathText.replacePlaceholder(expr2, MathText.starBacktickMarkup);
        }

        // One dash run from Utils.pad, reused in every segment so both ends of the line match in
        // length.
        String pipes = Utils.pad("", "-", 10, true);
        // For numberLine("2", ">", "5", "<") the pieces read dashes, 2, dashes, right arrow, then
        // left arrow, dashes, 5, dashes.
        if(sign1.contains(ExpressionMath.greaterSign)){
            String post = pipes + MathText.rightArrowMarker;
            post = MathText.replacePlaceholder(post, MathText.doubleStarMarkup);
            post = MathText.replacePlaceholder(post, MathText.bMarkup);
            stepResults = pipes + expr1 + post;
        }
        else if(sign1.contains(ExpressionMath.lessSign)){
            String pre = MathText.leftArrowMarker + pipes;
            pre = MathText.replacePlaceholder(pre, MathText.doubleStarMarkup);
            pre = MathText.replacePlaceholder(pre, MathText.bMarkup);
            stepResults = pre + expr1 + pipes;
        }
        // The second segment is appended to the first; pointing right it starts directly with the
        // endpoint, with no leading dashes.
        if(sign2.contains(ExpressionMath.greaterSign)){
            String post = pipes + MathText.rightArrowMarker;
            post = MathText.replacePlaceholder(post, MathText.doubleStarMarkup);
            post = MathText.replacePlaceholder(post, MathText.bMarkup);
            stepResults = stepResults + expr2 + post;
        }
        else if(sign2.contains(ExpressionMath.lessSign)){
            String pre = MathText.leftArrowMarker + pipes;
            pre = MathText.replacePlaceholder(pre, MathText.doubleStarMarkup);
            pre = MathText.replacePlaceholder(pre, MathText.bMarkup);
            stepResults = stepResults + pre + expr2 + pipes;
        }

        return stepResults;

    }


    /**
     * Drops only consecutive duplicates, comparing each step with the one just before it: [a, a,
     * b, a] becomes [a, b, a]. Because last starts as "", an empty first step is dropped too.
     */
    public static List<String> removeRepeatedSteps(List<String> list){
        List<String> unique = new ArrayList<String>();
        String last = "";
        for(String step : list){
            if(step.equals(last) == false){
                unique.add(step);
            }
            last = step;
        }
        return unique;
    }

    /**
     * Looks for two integers whose product is a*c and whose sum is b, the split used to factorise
     * a*x^2 + b*x + c, and builds a table listing every candidate pair with its sum and a correct
     * or wrong mark. The map holds the matches under "numbers" and the table text under "steps".
     */
    public static Map<String, Object> findFactorPairs(int a, int b, int c) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();

        List<Integer> factors = new ArrayList<Integer>();

        //find the product a * c
        int product = a * c;
        List<String> combinations = new ArrayList<String>();
        List<String> combinationSums = new ArrayList<String>();
        List<String> eqSigns = new ArrayList<String>();
        Map<String, List<String>> table = new LinkedHashMap<String, List<String>>();

        // The product a * c above is int arithmetic and wraps on overflow; each divisor from
        // ExpressionMath.divisorsOf gives two table rows unless it was already used.
        List<Integer> divisors = ExpressionMath.divisorsOf(product);
        int divSize = divisors.size();

        // Holds every bottom and its partner top, so a pair such as 2 and 3 of product 6 is listed
        // once, not again when divisor 3 comes round.
        List<Integer> usedBottoms = new ArrayList<Integer>();

        int absP = Math.abs(product);

        for (int i = 0; i < divSize; i++) {
            int bottom = divisors.get(i);

            if (usedBottoms.contains(bottom)) {
                continue;
            }

            usedBottoms.add(bottom);

            // The partner comes from the absolute product, so for product -6 and divisor 2, top is
            // 3.
            int top = absP / bottom;

            usedBottoms.add(top);

            int bottom2 = bottom * -1;
            int top2 = top * -1;

            // Two candidates per divisor: with a positive product both numbers share a sign, so
            // (bottom, top) and (-bottom, -top) are tried; with a negative product their signs
            // differ, so (-bottom, top) and (bottom, -top). Example a = 1, b = 1, c = -6: divisor
            // 2 gives -2 + 3 = 1 = b, a match.
            int o1 = bottom;
            int o2 = top;


            int a2 = bottom2;
            int b2 = top2;

            if (product < 0) {
                o1 = bottom2;
                o2 = top;

                a2 = bottom;
                b2 = top2;
            }

            int sum = o1 + o2;
            int sum2 = a2 + b2;

            String eq = MathText.plainImage(MathText.wrongImage);
            String eq1;
            String eq2;

            // The first candidate is checked first, so when both sums equal b only the first is
            // kept; every matching divisor appends two numbers, and solveFactorising reads just
            // the first two of "numbers".
            if (sum == b) {
                factors.add(o1);
                factors.add(o2);
                eq1 = MathText.plainImage(MathText.correctImage);
                eq2 = eq;
            } else if (sum2 == b) {
                factors.add(a2);
                factors.add(b2);
                eq2 = MathText.plainImage(MathText.correctImage);
                eq1 = eq;
            } else {
                eq1 = eq;
                eq2 = eq;
            }

            combinations.add(o1 + " and " + o2);
            combinationSums.add("" + sum);
            eqSigns.add(eq1);

            combinations.add(a2 + " and " + b2);
            combinationSums.add("" + sum2);
            eqSigns.add(eq2);
        }

        // Column titles become the table headers in insertion order; every column gets two rows
        // per divisor kept, in the same order, so the rows line up.
        table.put("Factors of " + product, combinations);
        table.put("Sum of factors", combinationSums);
        table.put("Is sum equal to " + b + "?", eqSigns);


        answer.put("numbers", factors);
        answer.put("steps", MathText.centredTable(table));
        return answer;
    }

    /**
     * Splits at the first character of equalsSign and solves the first two sides; text without
     * that character has one side only, so sides[1] throws ArrayIndexOutOfBoundsException, and any
     * third side is ignored.
     */
    public static Map<String, Object> solveLinearText(String exprText) {

        String e = ExpressionMath.equalsSign;
        String[] sides = exprText.split(Pattern.quote("" + e.charAt(0)));

        return solveLinearEquation(sides[0], sides[1], e);
    }

    /**
     * Solves the linear equation or inequality l eSign r and records each step: clears a
     * denominator by cross multiplying, simplifies both sides, moves unknown terms left and
     * constants right, then divides by the coefficient of the unknown, possibly changing the sign.
     * The map gives the workings without consecutive duplicates, the last step as "answer", the
     * final sides as "leftside" and "rightside", and the final sign as "equality".
     */
    public static Map<String, Object> solveLinearEquation(String l, String r, String eSign) {

        List<String> reports = new ArrayList<String>();
        List<String> simplified = new ArrayList<String>();
        List<String> bracketsRemoved = new ArrayList<String>();

        Expression lExpr = new Expression(l, true);
        Expression rExpr = new Expression(r, true);

        String l1 = lExpr.toString();
        String r1 = rExpr.toString();

        // The first step shows both sides as parsed, before any rearranging.
        addStep(reports, l1, r1, eSign);

        // A side for which hasDenominator holds is split by splitFraction into a numerator
        // expression and a denominator term, shown as a fraction, and then cross-multiplied.
        if (lExpr.hasDenominator() && rExpr.hasDenominator()){

            // splitFraction returns a raw list, read as the numerator Expression at index 0 and
            // the denominator TermChain at index 1 by the casts below.
            List lExprparts = lExpr.splitFraction();
            List rExprparts = rExpr.splitFraction();

            String l2 = "" + ExpressionUtils.fraction(lExprparts.get(0).toString(), "", true, false)+ "/" + ExpressionUtils.fraction("",lExprparts.get(1).toString(), false, true);
            String r2 = "" + ExpressionUtils.fraction(rExprparts.get(0).toString(), "", true, false)+ "/" + ExpressionUtils.fraction("",rExprparts.get(1).toString(), false, true);

            addStep(reports, l2, r2, eSign);

            //cross multiply
            reports.add(MathText.replacePlaceholder("Cross multiplying ...", MathText.bMarkup));

            // Each numerator is multiplied by the other side's denominator, so (x+1)/2 = x/3 leads
            // to (x+1) times 3 on the left and x times 2 on the right.
            lExpr = (Expression) lExprparts.get(0);
            lExpr = lExpr.multiplyByTerm((TermChain) rExprparts.get(1));

            rExpr = (Expression) rExprparts.get(0);
            rExpr = rExpr.multiplyByTerm((TermChain) lExprparts.get(1));

            addStep(reports, lExpr.toString(), rExpr.toString(), eSign);

        }
        else if (lExpr.hasDenominator() || rExpr.hasDenominator()){

            List exprparts;

            // Only one side has a denominator: its numerator stays and the other side is
            // multiplied by the denominator, so x/4 = 3 leads to x on the left and 3 times 4 on
            // the right. Each test below asks hasDenominator before lExpr is replaced within this
            // branch.
            if (lExpr.hasDenominator()) {
                exprparts = lExpr.splitFraction();
            }
            else{
                exprparts = rExpr.splitFraction();
            }

            String l2 = "" + ExpressionUtils.fraction(exprparts.get(0).toString(), "", true, false)+ "/" + ExpressionUtils.fraction("",exprparts.get(1).toString(), false, true);

            if (lExpr.hasDenominator()) {
                addStep(reports, l2, rExpr.toString(), eSign);
            }
            else{
                addStep(reports, lExpr.toString(), l2, eSign);
            }

            //cross multiply
            reports.add(MathText.replacePlaceholder("Cross multiplying ...", MathText.bMarkup));

            if (lExpr.hasDenominator()) {
                lExpr = (Expression) exprparts.get(0);
                rExpr = rExpr.multiplyByTerm((TermChain) exprparts.get(1));
            }
            else{
                lExpr = lExpr.multiplyByTerm((TermChain) exprparts.get(1));
                rExpr = (Expression) exprparts.get(0);
            }

            addStep(reports, lExpr.toString(), rExpr.toString(), eSign);

        }

        // Shows the simplification of both sides together, one line per step of the longer list.
        addPairedSteps(reports, lExpr.collectSteps(), rExpr.collectSteps(), eSign);


        // splitByUnknown gives two slots per side, used here as the part with the unknown (index
        // 0) and the constant part (index 1); a slot is null when that side has no such part.
        List<Expression> b1 = lExpr.splitByUnknown();
        List<Expression> b2 = rExpr.splitByUnknown();

        //collect like terms and write down the balanced equation

        boolean collected = false;
        // Unknown parts gather on the left: left minus right when both have one, the right part
        // with toggled signs when only the right has one, else the left part as it is.
        if (!(b1.get(0) == null || b2.get(0) == null)){
            reports.add(MathText.replacePlaceholder("Collecting like terms ...", MathText.bMarkup));
            lExpr = b1.get(0);
            lExpr.subtractExpression(b2.get(0));
            collected = true;
        }
        else if (b1.get(0) == null){
            b2.get(0).toggleSigns();
            lExpr = b2.get(0);
        }
        else {
            lExpr = b1.get(0);
        }

        //collect constants...
        if (!(b2.get(1) == null || b1.get(1) == null)){
            if (!collected) {
                reports.add(MathText.replacePlaceholder("Collecting like terms ...", MathText.bMarkup));
            }
            // Constants gather on the right in the mirror way: right minus left, or the left
            // constants with toggled signs when the right has none. Example 2x + 3 = x + 7 leads
            // to 2x - x on the left and 7 - 3 on the right.
            rExpr = b2.get(1);
            rExpr.subtractExpression(b1.get(1));
        }
        else if (b2.get(1) == null){
            b1.get(1).toggleSigns();
            rExpr = b1.get(1);
        }
        else{
            rExpr = b2.get(1);
        }

        addStep(reports, lExpr.toString(), rExpr.toString(), eSign);

        addPairedSteps(reports, lExpr.collectSteps(), rExpr.collectSteps(), eSign);

        // After collecting, the first term of the left side is taken as the unknown term, and its
        // numeric factor becomes the divisor.
        TermChain left = (TermChain) lExpr.getTerms().get(0);

        left.nonConstantPart();
        double coefficient = left.numericFactor();

        String newSign = eSign;

        // A coefficient of exactly 1 needs no division; otherwise both sides are divided, so 3x =
        // 12 becomes x = 4 after the steps.
        if (coefficient != 1){

            // flipInequality receives the coefficient so the sign after division can depend on it;
            // whenever the returned sign differs, a note about the negative divisor is added.
            newSign = ExpressionMath.flipInequality(eSign, coefficient);

            lExpr = lExpr.divideByTerm(new TermChain(""+coefficient));
            rExpr = rExpr.divideByTerm(new TermChain(""+coefficient));

            List<String> simplifiedL = lExpr.collectSteps();
            List<String> simplifiedR = rExpr.collectSteps();

            if (!eSign.equals(newSign)){
                String flipStep = CommonUtils.formatPlaceholders("Since {0} is a negative number and will divide both sides, {1} changes to {2}", ""+coefficient, eSign, newSign);
                flipStep = MathText.replacePlaceholder(flipStep, MathText.bMarkup);

                reports.add(flipStep);
            }

            addPairedSteps(reports, simplifiedL, simplifiedR, newSign);

        }

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        // Duplicates are dropped only from the stored workings; answer below reads the last line
        // of the full list, which has the same text.
        result.put("workings", removeRepeatedSteps(reports));

        String answer = reports.get(reports.size() - 1);

        result.put("answer", answer);
        // Callers read these: solveChainedInequality takes rightside as the bound and leftside as
        // the unknown, and solveFactorising takes rightside as a root.
        result.put("leftside", lExpr.toString());
        result.put("rightside", rExpr.toString());
        result.put("equality", newSign);


        return result;

    }

    /**
     * Solves a system by repeated substitution: each equation is parsed and numbered, the
     * equations are ordered by a weighted count of unknowns, and passes alternating forwards and
     * backwards let each equation use the right sides of those handled before it in the same pass.
     * Passes stop once every equation is solved or the pass limit is reached, and the map then
     * holds the answer, the workings and the equations.
     */
    public static Map<String, Object> solveSystemBySubstitution(String[] eqs) {

        Map<String, Object> result = new LinkedHashMap<String, Object>();

        List<String> reports = new ArrayList<String>();
        Map<String, Expression> values = new LinkedHashMap<String, Expression>();

        // Defaults are set first so the early returns give an empty answer, the workings gathered
        // so far (reports is the same list) and an empty map. On success "values" is replaced by
        // the List of Equation objects, a different type from this initial Map.
        result.put("answer", "");
        result.put("workings", reports);
        result.put("values", values);

        List<String> usedSymbols = new ArrayList<String>();
        List<Equation> subEq = new ArrayList<Equation>();
        List<Integer> unknownCounts = new ArrayList<Integer>();
        //map counts per eq
        Map<Integer, Integer> unknownsPerEq = new LinkedHashMap<Integer, Integer>();


        // Empty strings are removed before counting, so blank inputs do not count as equations.
        List<String> inputlist = CommonUtils.arrayToList(eqs);
        inputlist.removeAll(CommonUtils.arrayToList(new String[]{""}));
        eqs = CommonUtils.toStringArray(inputlist);
        int noOfEquation = eqs.length;

        // give the correct plural
        String plural = noOfEquation < 2 ? "" : "s";

        reports.add(
                MathText.replacePlaceholder(CommonUtils.formatPlaceholders("Solving a system of {0} equation{1} by", noOfEquation, plural), MathText.bMarkup)
                + MathText.replacePlaceholder(" Substitution Method", MathText.pMarkup)
        );

        int equationDepth = 0;
        for (int i = 0; i < noOfEquation; i++) {

            equationDepth++;
            // equationDepth numbers the equations from 1 in input order; the same counter keeps
            // growing during the passes below.
            Equation eTmp = new Equation(eqs[i]);
            eTmp.setDepth(equationDepth);

            reports.addAll(eTmp.workings());

            // The equation's label is appended to its last working line so later steps can refer
            // to it.
            String lastStep = reports.get(reports.size() - 1);
            lastStep = lastStep + MathText.replacePlaceholder(MathText.replacePlaceholder(equationDepth, MathText.equationLabel), MathText.bMarkup);
            reports.set(reports.size() - 1, lastStep);

            subEq.add(eTmp);
            List<String> unknowns = eTmp.getUnknowns();
            // Weighted count used for ordering: the number of unknowns plus (maxDegree - 1) times
            // the number of equations. In a system of 2, x + y = 3 scores 2 + 0 = 2, while an
            // equation in x and y of degree 2 scores 2 + 1*2 = 4, so the linear one sorts first.
            int unknownCount = unknowns.size() + (eTmp.maxDegree() - 1) * noOfEquation;
            unknownCounts.add(unknownCount);
            usedSymbols.addAll(unknowns);
            unknownsPerEq.put(i, unknownCount);
            // A score of 0 ends the solve with the default result.
            if (unknownCount == 0) {
                return result;
            }

        }

        //find the unique number of symbols entered by user
        List<String> uniqueSymbols = CommonUtils.uniqueList(usedSymbols);

        // The number of distinct symbols must match the number of equations, so two equations in
        // x, y and z return the defaults.
        if (uniqueSymbols.size() != noOfEquation) {
            return result;
        }

        //sort equations by number of unknowns and keep the mapping to their original index
        List<Pair<Integer, Integer>> pairedResults = CommonUtils.toPairList(unknownsPerEq);

        // Sorts (original index, score) pairs by score; Collections.sort is stable, so equal
        // scores keep the order toPairList gives.
        Collections.sort(pairedResults, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> o1, Pair<Integer, Integer> o2) {
                return o1.second.compareTo(o2.second);
            }
        });

        boolean passNeeded = true;
        int loop = 0;

        // even passes run forwards, odd passes run backwards
        int[] starters = {0, noOfEquation - 1};
        int[] loopIn = {+1, -1};

        // The pass limit is 2 * n^2, e.g. 18 passes for three equations.
        int maxPasses = CommonUtils.toInt(Math.pow(noOfEquation, 2.0));
        maxPasses *= 2;

        // passNeeded is reset to false at the start of each pass and set back to true by any
        // equation not yet solved.
        while (passNeeded && loop < maxPasses) {

            // Cleared each pass, so substitutions in a pass only draw on equations already visited
            // in that pass.
            Map<String, Expression> variableMap = new LinkedHashMap<String, Expression>();
            Map<String, Integer> eqDepth = new LinkedHashMap<String, Integer>();
            List<String> addedMaps = new ArrayList<String>();

            int loopStrategy = loop % 2;
            int start = starters[loopStrategy];
            int direction = loopIn[loopStrategy];

            passNeeded = false;

            for (int i = 0; i < noOfEquation; i++) {

                // Position in the sorted list: forwards 0, 1, 2 and backwards 2, 1, 0 for three
                // equations.
                int start2 = start + (i * direction);

                Pair<Integer, Integer> mapping = pairedResults.get(start2);

                int actualIndex = mapping.first;

                Equation eTmp = subEq.get(actualIndex);

                // substituteAndSimplify receives the keys, values and depths gathered so far in
                // this pass plus the running label counter.
                reports.addAll(eTmp.substituteAndSimplify(addedMaps, variableMap, eqDepth, equationDepth));

                // The equation's left side text becomes the key for its right side, so equations
                // later in the pass can substitute it.
                String index = eTmp.left.toString();

                addedMaps.add(index);
                variableMap.put(index, eTmp.right.clone());
                eqDepth.put(index, eTmp.getDepth());

                // A changed equation advances the counter, so the next call gets a new label
                // number.
                if (eTmp.changed) {
                    equationDepth++;
                }

                if (eTmp.solved != true) {
                    passNeeded = true;
                }
            }

            loop += 1;
        }

        String answer = "";

        //aggregate the answers of each equation into a single string
        for (int i = 0; i < noOfEquation; i++) {
            // The answer joins every equation in input order, rounded to ExpressionMath.precision,
            // whether or not all were solved before the pass limit.
            Equation eTmp = subEq.get(i);
            if (i == 0) {
                answer = eTmp.toStringRounded(ExpressionMath.precision);
            } else {
                answer += ", " + eTmp.toStringRounded(ExpressionMath.precision);
            }
        }

        // Duplicates are removed before the answer line is added, so that line is always last.
        reports = removeRepeatedSteps(reports);
        reports.add(answer);

        result.put("answer", answer);
        result.put("values", subEq);
        result.put("workings", reports);

        return result;
    }

    /**
     * Joins a, sign and b with single spaces; with empty b and sign, as used for headings, the
     * line ends in two spaces.
     */
    public static void addStep(List<String> list, String a, String b, String sign) {
        list.add(a + " " + sign + " " + b);
    }

    /**
     * One line per item of b, each of the form a = item.
     */
    public static void addEquatedSteps(List<String> list, String a, List<String> b) {
        addStepsFromList(list, a, b, "=");
    }

    public static void addStepsFromList(List<String> list, String a, List<String> b, String sign) {
        int size = b.size();
        for (int i = 0; i < size; i++) {
            list.add(a + " " + sign + " " + b.get(i));
        }
    }

    /**
     * Mirror of addEquatedSteps: one line per item of a, each of the form item = b.
     */
    public static void addStepsToTarget(List<String> list, List<String> a, String b) {
        addStepsToTargetWith(list, a, b, "=");
    }

    public static void addStepsToTargetWith(List<String> list, List<String> a, String b, String sign) {
        int size = a.size();
        for (int i = 0; i < size; i++) {
            list.add(a.get(i) + " " + sign + " " + b);
        }
    }

    /**
     * Writes one line per row of the longer list, pairing each item with the item at the same
     * index of the other list or, once that list runs out, with its last item: a = [p, q, r] and b
     * = [s] give p sign s, q sign s and r sign s.
     */
    public static void addPairedSteps(List<String> list, List<String> a, List<String> b, String sign) {

        // An empty list gets a blank item added, which changes the caller's list and keeps the
        // index arithmetic below valid.
        if (a.size() == 0) {
            a.add("");
        }
        if (b.size() == 0) {
            b.add("");
        }

        int sizeA = a.size();
        int sizeB = b.size();

        int max = Math.max(sizeA, sizeB);

        for (int i = 0; i < max; i++) {
            list.add(a.get(Math.min(i, sizeA - 1)) + " " + sign + " " + b.get(Math.min(i, sizeB - 1)));
        }

    }

    /**
     * Solves a single comparison or a chain of two, such as A < B < C, by solving each comparison
     * as a linear inequality and joining the two bounds into one chain with a number line.
     */
    public static Map<String, Object> solveChainedInequality(String input){
        Map<String, List<String>> eq = splitEquation(input);

        List<String> parts = eq.get("sides");
        List<String> opts = eq.get("equality");

        int parts_count = parts.size();

        String left = parts.get(0);
        String middle = parts.get(1);

        //a single comparison is solved directly
        if (parts_count == 2){
            // With two sides the comparison is solved on its own; its "answer" stays the linear
            // solver's last step, while a number line is appended to its workings.
            Map<String, Object> report = solveLinearEquation(left, middle, opts.get(0));
            List<String> reports = (List<String>)report.get("workings");
            reports.add(formatAnswer((String) report.get("rightside"), (String) report.get("equality")));
            return  report;
        }

        List<String> reports = new ArrayList<String>();
        reports.add(""+parts.get(0)+" "+opts.get(0)+" "+parts.get(1)+" "+opts.get(1)+" "+parts.get(2));

        //solve the two parts in turns

        reports.add(MathText.replacePlaceholder("Solving the left part ...", MathText.bMarkup));
        // The middle side is shared: the left part solves parts[0] against parts[1] and the right
        // part solves parts[1] against parts[2], each reduced to the unknown alone on the left.
        Map<String, Object> report = solveLinearEquation(parts.get(0), parts.get(1), opts.get(0));
        reports.addAll((List<String>) report.get("workings"));

        reports.add(MathText.replacePlaceholder("Solving the right part ...", MathText.bMarkup));
        Map<String, Object> report2 = solveLinearEquation(parts.get(1), parts.get(2), opts.get(1));
        reports.addAll((List<String>) report2.get("workings"));

        String smaller;
        String bigger;

        // The two bounds are the numeric right sides of the solved parts.
        double value1 = CommonUtils.toDouble(report.get("rightside"));
        double value2 = CommonUtils.toDouble(report2.get("rightside"));

        String rightEquality = (String)report.get("equality");
        String rightEquality2 = (String)report2.get("equality");

        // The signs swap along with the values, so each stays with its own bound when the smaller
        // one comes first.
        if (value1 > value2){
            smaller = "" + value2;
            bigger = "" + value1;
            String swap = rightEquality2;
            rightEquality2 = rightEquality;
            rightEquality = swap;
        }
        else {
            smaller = "" + value1;
            bigger = "" + value2;
        }

        //add the two in a chain
        String answer = smaller + " " + ExpressionMath.flipOperator(rightEquality) + " " + report.get("leftside") + " " + rightEquality2 + " " + bigger;
        // Example: if the left part ends as x > 1 and the right part as x < 3, value1 is 1 and
        // value2 is 3, so smaller is "1.0" and bigger is "3.0"; the first sign goes through
        // flipOperator because its bound now stands left of the unknown.
        reports.add(answer);

        reports.add(
                numberLine(smaller, rightEquality, bigger, rightEquality2)
        );

        // The right part's map is reused, so "leftside", "rightside" and "equality" keep that
        // part's values while workings and answer cover the whole chain.
        report2.put("workings", reports);
        report2.put("answer", answer);

        return report2;
    }

    /**
     * Solves a quadratic equation or inequality by completing the square. All terms are moved left
     * and sorted by degree, a negative leading coefficient is made positive by flipping the sign,
     * the leading coefficient is divided out and the constant moved right; then the square of half
     * the x coefficient is added to both sides and the square root taken. Inequalities are solved
     * as equations and their range is picked by explainInequality.
     */
    public static Map<String, Object> completeTheSquare(String input, String eqSign){

        List<String> reports = new ArrayList<String>();

        String unknown;

        String eqsign = eqSign;

        Map<String, Object> result = new LinkedHashMap<String, Object>();

        result.put("flag", 0);
        result.put("workings", reports);
        result.put("answer", "");
        result.put("value1", 0);
        result.put("value2", 0);


        // Splits at "="; one side means the right side is 0, and a right side that is the single
        // constant 0 is not subtracted. Sides after the second are ignored.
        String[] sides = input.split(Pattern.quote("="));

        Expression left = null;
        Expression right = null;

        //move everything to the left side and equate to zero
        if (sides.length == 1) {
            left = new Expression(sides[0], true);
            addStep(reports, left.toString(), "0", eqSign);
        } else {
            left = new Expression(sides[0], true);
            right = new Expression(sides[1], true);

            addStep(reports, left.toString(), right.toString(), eqSign);

            if (!(right.isSingleConstant() && right.constantValue() == 0)) {
                left.subtractExpression(right);
            }
        }

        // Inserted at index 0 so the heading comes before the original equation, though it shows
        // the left side after everything was moved over.
        reports.add(0, MathText.replacePlaceholder("Solving " + left.toString() + " " + eqSign + " 0" + " by ", MathText.bMarkup) + MathText.replacePlaceholder(MathText.replacePlaceholder("Completing the Square Method", MathText.doubleStarMarkup), MathText.pMarkup));

        // The first variable name is taken as the unknown, and the code below treats the
        // expression as a quadratic in it.
        unknown = left.getVariableNames().get(0);

        // The simplification steps are taken before sorting, so they show the terms in the order
        // entered.
        List<String> rawLeft = left.collectSteps();

        // After sorting, index 0 of the coefficients is used as the leading (squared) coefficient,
        // and the last index as the constant when its degree is 0.
        left.sortByDegree(unknown);

        addStepsToTargetWith(reports, rawLeft, "0", eqSign);

        List<Double> coefficients = left.getCoefficients();
        List<Integer> degrees = left.getDegrees();

        if (coefficients.get(0) < 0d) {
            //handle it by making the LHS +ve

            left = left.multiplyByTerm(new TermChain("-1"));
            // Multiplying by -1 flips the comparison through flipOperator; degrees are not read
            // again, since a sign change leaves them the same.
            eqsign = ExpressionMath.flipOperator(eqSign);
            addStep(reports, MathText.replacePlaceholder("Multiplying both sides by -1 ...", MathText.bMarkup), "", "");
            addStep(reports, left.toString(), "-1*0", eqsign);
            addStepsToTargetWith(reports, left.collectSteps(), "0", eqsign);
            coefficients = left.getCoefficients();
        }

        // From here the roots are found as for an equation; eqsign still decides whether
        // explainInequality runs.
        if (eqsign.equals("=") == false){
            reports.add(MathText.replacePlaceholder("Temporarily replacing the "+eqsign+" by = ...", MathText.bMarkup));
        }

        // Copy kept so explainInequality can test a point; it is refreshed after the division by
        // the leading coefficient but not after the constant is moved.
        Expression leftCpy = left.clone();

        int leftCoefs = coefficients.size();

        // A single coefficient is treated as a bare a*x^2 term, giving 0 as a double root; an
        // inequality goes through explainInequality with both roots 0.
        if (leftCoefs == 1) {

            addStep(reports, unknown + MathText.replacePlaceholder("2", MathText.caretMarkup), "0", "=");
            addStep(reports, unknown, "sqr(0)", "=");
            addStep(reports, unknown, "0", "=");

            String answerBySolving = "";

            if (!eqsign.equals(ExpressionMath.equalsSign)) {

                answerBySolving = explainInequality(leftCpy, 0, 0, eqsign, unknown, reports);
            } else {
                answerBySolving = "0 twice";
            }

            result.put("flag", 1);
            result.put("answer", answerBySolving);
            result.put("value1", 0);
            result.put("value2", 0);

            return result;
        }

        //make the coefficient of the second degree term =1
        if (coefficients.get(0) != 1d) {

            // Dividing by the leading coefficient makes it 1: 2x^2 + 8x - 10 becomes x^2 + 4x - 5.
            reports.add(MathText.replacePlaceholder("Dividing all through by " + coefficients.get(0) + " (the coefficient of " + unknown + "^(2)) ...", MathText.bMarkup));

            left = left.divideByTerm(TermChain.wrap(coefficients.get(0)));

            addStep(reports, left.toString(), "0/" + coefficients.get(0), "=");
            addStepsToTarget(reports, left.collectSteps(), "0");

            coefficients = left.getCoefficients();

            leftCpy = left.clone();
        }

        // leftCoefs and degrees come from before the -1 multiply and the division, which keep the
        // term count and degrees the same.
        int lastIndex = leftCoefs - 1;

        int lastDegree = degrees.get(lastIndex);

        Expression right_clone = new Expression("0", true);

        // A trailing constant is moved right as 0 minus itself and removed from left, so for x^2 +
        // 4x - 5 right_clone becomes 5 and left becomes x^2 + 4x.
        if (lastDegree == 0) {
            //move the constant term to the right
            reports.add(MathText.replacePlaceholder("Moving constant " + coefficients.get(lastIndex) + " to the right ...", MathText.bMarkup));

            right_clone.subtractTerm((TermChain) left.getTerms().get(lastIndex));

            left.getTerms().remove(lastIndex);

            right_clone.collectSteps();

            addEquatedSteps(reports, left.toString(), right_clone.collectSteps());
        }

        //if we only have one term left

        if (left.termCount() == 1) {

            // No x term remains, so x^2 = r and the roots are plus and minus the square root of r,
            // complex when r is negative. Example x^2 - 9: the right side is 9 and the roots are 3
            // and -3.
            SqrtFunction rightSqr = new SqrtFunction(right_clone);
            Complex solution = rightSqr.complexSqrt();

            addStep(reports, unknown, MathText.plusMinusMarker + rightSqr.toString(), "=");
            addStep(reports, unknown, MathText.plusMinusMarker + solution, "=");

            String answer = unknown + " = " + MathText.plusMinusMarker + solution;

            // For an inequality the range runs from minus to plus the real part of the root.
            if (!eqsign.equals(ExpressionMath.equalsSign)) {
                double from = -1 * solution.real;
                double to = solution.real;

                answer = explainInequality(leftCpy, from, to, eqsign, unknown, reports);
            }

            result.put("flag", 1);

            String root = solution.toString();
            result.put("answer", answer);

            // value1 is the root text and value2 the same text with a minus prefixed.
            result.put("value1", root);
            result.put("value2", "-" + root);

            return result;
        }

        List<Double> quadCoefficients = left.getCoefficients();

        reports.add(MathText.replacePlaceholder("Make the left side a perfect square by adding the square of half of the coefficient of " + unknown + " to both sides ...", MathText.bMarkup));
        reports.add(MathText.replacePlaceholder("Let kk represents the number to be added to both sides to make the left side a perfect square", MathText.bMarkup));

        // k = (|b|/2)^2 as text; for x^2 + 4x the text is (4.0/2)^(2), whose value 4 is added to
        // both sides.
        String c = "("+Math.abs(quadCoefficients.get(1))+"/2)^(2)";
        Expression csqr = Expression.parse(c);
        csqr.flatten();

        reports.add("kk = " + c);

        reports.add(MathText.replacePlaceholder("Adding " + c + " to both sides ...", MathText.bMarkup));

        // right_clone is evaluated so its recorded steps can be listed as the right side; in the
        // example the right side becomes 5 + 4 = 9.
        right_clone.addExpression(csqr);
        right_clone.evaluate(null);
        left.addExpression(csqr);
        addEquatedSteps(reports, left.toString(), right_clone.settings.results);

        // Half of the signed x coefficient is the term inside the square: 4/2 = 2 gives the square
        // of x plus 2 against 9.
        TermChain xTerm = TermChain.wrap(quadCoefficients.get(1) / 2);

        addStep(reports, "(" + unknown + xTerm.toString() + ")^(2)", right_clone.toString(), "=");

        xTerm.collectSteps();

        SqrtFunction rightSqr = new SqrtFunction(right_clone);
        Complex solution = rightSqr.complexSqrt();

        reports.add(MathText.replacePlaceholder("Taking square root of both sides ...", MathText.bMarkup));

        addStep(reports, unknown + xTerm.toString(), MathText.plusMinusMarker + rightSqr.toString(), "=");
        addStep(reports, unknown + xTerm.toString(), MathText.plusMinusMarker + solution.toString(), "=");


        //negate the new terms
        xTerm.toggleSign();

        // With the sign toggled, xTerm holds minus half the x coefficient, here -2, and the
        // unknown stands alone.
        addStep(reports, unknown, xTerm + MathText.plusMinusMarker + solution.toString(), "=");

        // root1 is computed before solution.negate() is called and root2 after it. Example: 3 +
        // (-2) = 1 and -3 + (-2) = -5, the roots of x^2 + 4x - 5.
        Complex root1 = solution.add(xTerm.signedValue());
        solution.negate();
        Complex root2 = solution.add(xTerm.signedValue());

        addStep(reports, unknown, root1 + " and " + root2, "=");

        String finalAnswer = reports.get(reports.size() - 1);

        //find the solution range for inequalities
        if (!eqsign.equals(ExpressionMath.equalsSign)) {

            // Only the real parts of the roots are passed, so complex roots are tested by their
            // real parts.
            finalAnswer = explainInequality(leftCpy, root1.real, root2.real, eqsign, unknown, reports);
        }

        result.put("flag", 1);

        result.put("value1", root1.toString());
        result.put("value2", root2.toString());

        result.put("answer", finalAnswer);

        return result;
    }


    /**
     * Systems are solved only by the substitution method.
     */
    public static Map<String, Object> solveSystem(String[] eqs){
        return solveSystemBySubstitution(eqs);
    }

    public static Map<String, Object> solveCompletingSquare(String eq) {
        return completeTheSquare(eq, "=");
    }

    /**
     * Solves a quadratic equation or inequality by factorisation: moves all terms left, makes the
     * leading coefficient positive, divides by the greatest shared factor and factorises, showing
     * the split of the middle term for three terms. Each factor = 0 is then solved as a linear
     * equation. A flag of 0 means no factorisation was found, and the workings gathered so far are
     * still in the returned map.
     */
    public static Map<String, Object> solveFactorising(String eq, String eqSign) {

        String eqsign = eqSign;

        List<String> reports = new ArrayList<String>();

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        // These defaults are returned unchanged when factorize yields a single factor; reports is
        // the same list as "workings", so the steps so far stay visible.
        result.put("flag", 0);
        result.put("workings", reports);
        result.put("answer", "");
        result.put("value1", 0);
        result.put("value2", 0);



        String[] sides = eq.split(Pattern.quote("="));

        Expression left = null;
        Expression right = null;

        //move everything to the left side and equate to zero
        if (sides.length == 1) {
            left = new Expression(sides[0], true);
            addStep(reports, left.toString(), "0", eqSign);
        } else {
            left = new Expression(sides[0], true);
            right = new Expression(sides[1], true);

            addStep(reports, left.toString(), right.toString(), eqSign);

            if (!(right.isSingleConstant() && right.constantValue() == 0)) {
                left.subtractExpression(right);
            }
        }

        reports.add(0, MathText.replacePlaceholder("Solving " + left.toString() + " " + eqSign + " 0" + " by ", MathText.bMarkup) + MathText.replacePlaceholder(MathText.replacePlaceholder("Factorization Method", MathText.doubleStarMarkup), MathText.pMarkup));


        String unknown = left.getVariableNames().get(0);
        List<String> vals = left.collectSteps();

        left.sortByDegree(unknown);

        addStepsToTargetWith(reports, vals, "0", eqSign);

        List<Double> coefficients = left.getCoefficients();

        if (coefficients.get(0) < 0d) {
            //handle it by making the LHS +ve
            eqsign = ExpressionMath.flipOperator(eqSign);

            left = left.multiplyByTerm(new TermChain("-1"));
            addStep(reports, MathText.replacePlaceholder("Multiplying both sides by -1 ...", MathText.bMarkup), "", "");
            addStep(reports, left.toString(), "-1*0", eqsign);
            addStepsToTargetWith(reports, left.collectSteps(), "0", eqsign);
            coefficients = left.getCoefficients();
         }

        //find the greatest common factor and divide by it

        int cd = ExpressionMath.sharedFactors(coefficients);

        // sharedFactors of the coefficients: 2x^2 + 10x + 12 gives 2 and becomes x^2 + 5x + 6; a
        // result of 1 or less skips this step.
        if (cd > 1){

            left = left.divideByTerm(new TermChain(""+cd));

            reports.add(MathText.replacePlaceholder("Dividing all through by the higest common factor " + cd + " ...", MathText.bMarkup));
            addStep(reports, left.toString(), "0/"+cd, eqsign);
            List<String>  simplified = left.collectSteps();

            addStep(reports, left.toString(), "0", eqsign);
        }

        // A single remaining term is reported as x^2 = 0, with root 0 for both values.
        if (left.termCount() == 1) {

            ((TermChain) left.getTerms().get(0)).numericFactor();


            reports.add(unknown + MathText.replacePlaceholder("2", MathText.caretMarkup) + " = 0");
            reports.add("" + unknown + " = 0");

            result.put("flag", 1);

            String root = "0";
            result.put("answer", root);

            result.put("value1", 0);
            result.put("value2", 0);

            return result;
        }

        List<Expression> factors = null;
        TermChain jointTerm = null;

        Map<String, Object> factoringReport = null;

        //if left is binomial, report the joined factors directly, else use the regular pattern

        if (left.termCount() == 2) {

            // factorize returns "factors" as Expressions and "jointerm" as the factorised form;
            // one factor means the expression could not be split.
            factoringReport = left.factorize();

            factors = (List<Expression>) factoringReport.get("factors");
            jointTerm = (TermChain) factoringReport.get("jointerm");

            if (factors.size() == 1) {
                //no factor could be formed
                return result;
            }

            // For two terms the factorised form is shown directly, without the product-and-sum
            // table.
            Expression factorisationEq = Expression.fromTerm(jointTerm);
            addStep(reports, factorisationEq.toString(), "0", eqsign);
        } else {

            factoringReport = left.factorize();
            factors = (List<Expression>) factoringReport.get("factors");
            jointTerm = (TermChain) factoringReport.get("jointerm");

            if (factors.size() == 1) {
                //no factor could be formed
                return result;
            }


            // The three coefficients are converted to int for findFactorPairs, while D and S below
            // use the doubles; this branch reads indexes 0 to 2 and so needs three coefficients.
            List<Double> simpleEqC = left.getCoefficients();

            int s = CommonUtils.toInt(simpleEqC.get(0));
            int p = CommonUtils.toInt(simpleEqC.get(1));
            int q = CommonUtils.toInt(simpleEqC.get(2));

            Map<String, Object> factorFinding = findFactorPairs(s, p, q);

            //for ax^2 + bx + c: D = a*c and S = b
            double D = simpleEqC.get(0) * simpleEqC.get(2);
            double S = simpleEqC.get(1);

            reports.add(MathText.replacePlaceholder("Extract 2 numbers from the equation as follows ...", MathText.bMarkup));

            reports.add("product = " +
                    MathText.replacePlaceholder(" (coefficient of " + unknown + "^(2))", MathText.bMarkup) + " * "
                    + MathText.replacePlaceholder(" (constant)", MathText.bMarkup) + " = " +
                    "" + simpleEqC.get(0) + "*" + simpleEqC.get(2) + " = " + D
            );

            reports.add("sum = " +
                    MathText.replacePlaceholder(" (coefficient of " + unknown + ")", MathText.bMarkup) + " = " + S);


            reports.add(MathText.replacePlaceholder("Now we look for two numbers whose product = " + D + " and sum = " + S + " ...", MathText.bMarkup));

            //the table of factor pairs
            String rawTable = factorFinding.get("steps").toString();

            // The first two numbers found, e.g. 2 and 3 for x^2 + 5x + 6.
            List<Integer> factorPair = (List<Integer>) factorFinding.get("numbers");

            reports.add(rawTable);

            // Splits the middle term in two: x^2 + 5x + 6 is rewritten as x^2 + 2x + 3x + 6.
            reports.add(MathText.replacePlaceholder(
                    "Substituting " + simpleEqC.get(1) + unknown + " by " + TermChain.parse("" +
                            factorPair.get(0) + "*" + unknown) + " and " +
                            "" + TermChain.parse(factorPair.get(1) + "*" + unknown), MathText.bMarkup));


            // firstCombo is a*x^2 plus the first split term and secondCombo is the second split
            // term plus the constant; joined, flattened and without zero terms they give the
            // four-term line.
            Expression firstCombo = new Expression(simpleEqC.get(0) + "*" + unknown + "^(2)");
            firstCombo.addTerm(new TermChain("" + factorPair.get(0) + "*" + unknown));

            Expression secondCombo = new Expression("" + factorPair.get(1) + "*" + unknown);
            secondCombo.addTerm(new TermChain(simpleEqC.get(2).toString()));

            Expression substituted = firstCombo.clone();
            substituted.addExpression(secondCombo.clone());
            substituted.flatten();
            substituted.removeZeroTerms();

            addStep(reports, substituted.toString(), "0", eqsign);

            reports.add(MathText.replacePlaceholder(
                    "Factorising ...", MathText.bMarkup));

            // Product of the second term of factors[0] and the first term of factors[1], compared
            // with the first split term to decide which factor is pulled out in the grouping line.
            TermChain factoredTerm = ((TermChain) factors.get(0).getTerms().get(1)).clone().multiplyBy(((TermChain) factors.get(1).getTerms().get(0)).clone());

            factoredTerm.collectSteps();

            // Default grouping: each term of factors[1] times (factors[0]); when the product does
            // not match the first split term, the roles of the two factors swap so the grouping
            // follows the split shown.
            String rawFactored = Expression.fromTerm((TermChain) factors.get(1).getTerms().get(0)).toString() +
                    "(" + factors.get(0).toString() + ")" +
                    factors.get(1).getTerms().get(1).toString() +
                    "(" + factors.get(0).toString() + ")";

            boolean moveRepeated = factoredTerm.equals(substituted.getTerms().get(1)) == false;

            if (moveRepeated) {
                rawFactored = Expression.fromTerm((TermChain) factors.get(0).getTerms().get(0)).toString() +
                        "(" + factors.get(1).toString() + ")" +
                        factors.get(0).getTerms().get(1).toString() +
                        "(" + factors.get(1).toString() + ")";
            }

            addStep(reports, rawFactored, "0", eqsign);

            Expression factorisationEq = Expression.fromTerm(jointTerm);
            addStep(reports, factorisationEq.toString(), "0", eqsign);
        }

        if (eqsign.equals("=") == false){
            reports.add(MathText.replacePlaceholder("Temporarily replacing the "+eqsign+" by = ...", MathText.bMarkup));
        }

        // Each factor is set to 0 and solved as a linear equation; the rightside of each report is
        // its root.
        Map<String, Object> solution1Report = solveLinearEquation(factors.get(0).toString(), "0", "=");

        Map<String, Object> solution2Report = solveLinearEquation(factors.get(1).toString(), "0", "=");

        reports.add(MathText.replacePlaceholder("Equating " + factors.get(0).toString() + " to 0 ...", MathText.bMarkup));
        reports.addAll((List<String>) solution1Report.get("workings"));
        reports.add(MathText.replacePlaceholder("Equating " + factors.get(1).toString() + " to 0 ...", MathText.bMarkup));
        reports.addAll((List<String>) solution2Report.get("workings"));

        double compareRoot1 = CommonUtils.toDouble(solution1Report.get("rightside"));
        double compareRoot2 = CommonUtils.toDouble(solution2Report.get("rightside"));

        // Equal roots are reported once, followed by twice.
        if (compareRoot1 == compareRoot2) {
            reports.add(unknown + " = " + compareRoot1 + " twice ");
        } else {
            reports.add(unknown + " = " + compareRoot1 + " and " + compareRoot2);
        }


        String finalAnswer = "";
        // Equations join the two linear answers; inequalities pick a range from the roots, tested
        // on the left side after the shared factor was divided out.
        if (eqsign.equals(ExpressionMath.equalsSign)) {
            finalAnswer = solution1Report.get("answer").toString() + " and " + solution2Report.get("answer").toString();
        }
        else{

            finalAnswer = explainInequality(left, compareRoot1, compareRoot2, eqsign, unknown, reports);
        }


        result.put("flag", 1);
        result.put("answer", finalAnswer);
        // Here value1 and value2 are doubles, while completeTheSquare and solveByFormula store
        // text.
        result.put("value1", compareRoot1);
        result.put("value2", compareRoot2);

        return result;

    }

    /**
     * Runs factorisation, completing the square and the formula on the same input, then takes the
     * first with flag 1 in the order factorisation, formula, completing the square; if none
     * succeeds, the defaults with empty workings are returned. All three run every time, so an
     * exception in any of them ends the call.
     */
    public static Map<String, Object> solveAnyMethod(String eq) {

        List<String> reports = new ArrayList<String>();

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("flag", 0);
        result.put("workings", reports);
        result.put("answer", "");
        result.put("value1", 0);
        result.put("value2", 0);

        Map<String, Object> sp1Report;
        Map<String, Object> sp2Report;
        Map<String, Object> sp3Report;


        sp1Report = solveByFactorising(eq);

        sp3Report = solveCompletingSquare(eq);

        sp2Report = solveByFormulaDefault(eq);


        double flag = CommonUtils.toDouble(sp1Report.get("flag"));

        if (flag == 1) {

            List<String> s = (List<String>) sp1Report.get("workings");
            reports.addAll(s);
            result.put("flag", 1);
            result.put("answer", sp1Report.get("answer"));
            result.put("value1", sp1Report.get("value1"));
            result.put("value2", sp1Report.get("value2"));
        } else {
            flag = CommonUtils.toDouble(sp2Report.get("flag"));
            if (flag == 1) {
                List<String> s = (List<String>) sp2Report.get("workings");
                reports.addAll(s);
                result.put("flag", 1);
                result.put("answer", sp2Report.get("answer"));
                result.put("value1", sp2Report.get("value1"));
                result.put("value2", sp2Report.get("value2"));
            } else {
	            flag = CommonUtils.toDouble(sp3Report.get("flag"));
	            if (flag == 1) {
		            List<String> s = (List<String>) sp3Report.get("workings");
		            reports.addAll(s);
		            result.put("flag", 1);
		            result.put("answer", sp3Report.get("answer"));
		            result.put("value1", sp3Report.get("value1"));
		            result.put("value2", sp3Report.get("value2"));
	            }
            }
        }

        return result;
    }

    /**
     * Solves a quadratic by the formula x = (-b ± sqrt(b^2 - 4ac)) / (2a), filling a missing x or
     * constant term with a zero coefficient and writing complex roots with i. eqSign appears only
     * in the shown steps; no range is worked out, and the returned flag is 1.
     */
    public static Map<String, Object> solveByFormula(String eq, String eqSign) {


        List<String> reports = new ArrayList<String>();

        Map<String, Object> result = new LinkedHashMap<String, Object>();

        result.put("flag", 0);
        result.put("workings", reports);
        result.put("answer", "");
        result.put("value1", 0);
        result.put("value2", 0);


        String[] sides = eq.split(Pattern.quote("="));

        Expression left = null;
        Expression right = null;

        //move everything to the left side and equate to zero
        if (sides.length == 1) {
            // With one side the first step shows =, while with two it shows eqSign.
            left = new Expression(sides[0], true);
            addStep(reports, left.toString(), "0", "=");
        } else {
            left = new Expression(sides[0], true);
            right = new Expression(sides[1], true);

            addStep(reports, left.toString(), right.toString(), eqSign);

            if (!(right.isSingleConstant() && right.constantValue() == 0)) {
                left.subtractExpression(right);
            }
        }

        reports.add(0, MathText.replacePlaceholder("Solving " + left.toString() + " = 0" + " by ", MathText.bMarkup) + MathText.replacePlaceholder(MathText.replacePlaceholder("Formula Method", MathText.doubleStarMarkup), MathText.pMarkup));


        String unknown = left.getVariableNames().get(0);
        List<String> vals = left.collectSteps();

        left.sortByDegree(unknown);

        addStepsToTargetWith(reports, vals, "0", eqSign);

        List<Double> coefficients = left.getCoefficients();
        List<Integer> degrees = left.getDegrees();

        int leftCoefs = coefficients.size();


        reports.add(MathText.replacePlaceholder("Given a quadratic equation:", MathText.bMarkup));

        reports.add("ax^(2) + bx + c = 0");

        reports.add("x = (-b" + MathText.plusMinusMarker + "sqr(b^(2)-4*a*c))/(2*a)");

        reports.add(MathText.replacePlaceholder("So ...", MathText.bMarkup));

        // Fewer than three coefficients means a missing x or constant term; a zero term is added
        // for each missing degree so indexes 0, 1 and 2 hold a, b and c. Example: x^2 - 4 becomes
        // x^2 + 0x - 4, so a = 1, b = 0 and c = -4.
        if (leftCoefs < 3) {

	        //fill up the missing terms with zeros
	         if(!degrees.contains(1)) left.addTerm(TermChain.parse("0*" + unknown));
	         if(!degrees.contains(0)) left.addTerm(TermChain.parse("0"));

            // Sorting puts the added zero terms in degree order before the coefficients are read
            // again.
            left.sort();

            reports.add(MathText.replacePlaceholder("Fine-tuning the question ...", MathText.bMarkup));
            addStep(reports, left.toString(), "0", eqSign);

        }

        List<Double> rawNums = left.getCoefficients();

	    double a = rawNums.get(0);
	    double b = rawNums.get(1);
	    double k = rawNums.get(2);

	    double doubleA = a * 2;

	    // Placeholders {0}, {1} and {2} are a, b and the constant k.
	    reports.add(CommonUtils.formatPlaceholders(unknown + " = (-({1})" + MathText.plusMinusMarker + "sqr(({1})^(2)-4*({0})*({2})))/(2*{0})", a, b, k));

	    // Example a = 1, b = -3, k = 2: the discriminant is 9 - 8 = 1.
	    Expression discriminant = new Expression(CommonUtils.formatPlaceholders("({1})^(2)-4*({0})*({2})", a, b, k), true);
	    double discriminantValue = discriminant.evaluate(null);

	    String formula1 = "(-" + b + MathText.plusMinusMarker + "sqr(";
	    String formula2 = "))/" + doubleA;

	    // Shows x equal to the formula, with each recorded step of the discriminant's evaluation
	    // placed between formula1 and formula2.
	    addEquatedSteps(reports, unknown, ExpressionUtils.prefixedSteps(formula1, discriminant.settings.results, formula2));

	    String valueRoot1 = "";
        String valueRoot2 = "";

        String answer = "";

	    //check if the roots are real


	    if (discriminantValue >= 0) {
		    //real roots

		    double discriminantSqrt = Math.sqrt(Math.abs(discriminantValue));

		    // Continuing the example: the square root of 1 is 1 and 2a = 2, so the roots are (3 +
		    // 1)/2 = 2 and (3 - 1)/2 = 1, stored as the text of the evaluated doubles.
		    String formulaPartA = CommonUtils.formatPlaceholders("(-({0})+{1})/({2})", b, discriminantSqrt, doubleA);
		    String formulaPartB = CommonUtils.formatPlaceholders("(-({0})-{1})/({2})", b, discriminantSqrt, doubleA);

		    Expression fourthA = new Expression(formulaPartA, true);
		    Expression fourthB = new Expression(formulaPartB, true);

		    valueRoot1 = "" + fourthA.evaluate(null);
		    valueRoot2 = "" + fourthB.evaluate(null);

		    List<String> gathered = new ArrayList<String>();

			addPairedSteps(gathered, fourthA.settings.results, fourthB.settings.results, " and ");
		    addEquatedSteps(reports, unknown, gathered);

			answer = unknown + " = " + valueRoot1 + " and " + valueRoot2;

	    } else {
		    //complex roots
		    double discriminantSqrt = Math.sqrt(Math.abs(discriminantValue));

		    // For a negative discriminant, the root of its absolute value is written with i: a =
		    // 1, b = 2, k = 5 give 4 - 20 = -16, so the roots read -2 plus or minus 4i, over 2.
		    String formulaPartA = CommonUtils.formatPlaceholders("(-({0})+{1}i)/({2})", b, discriminantSqrt, doubleA);
		    String formulaPartB = CommonUtils.formatPlaceholders("(-({0})-{1}i)/({2})", b, discriminantSqrt, doubleA);

		    Expression fourthA = new Expression(formulaPartA, true);
		    Expression fourthB = new Expression(formulaPartB, true);

		    List<String> stepA = fourthA.collectSteps();
		    List<String> stepB = fourthB.collectSteps();

		    List<String> gathered = new ArrayList<String>();

		    addPairedSteps(gathered, stepA, stepB, " and ");
		    addEquatedSteps(reports, unknown, gathered);

		    // Complex roots are kept as expression text rather than as evaluated numbers.
		    valueRoot1 = fourthA.toString();
		    valueRoot2 = fourthB.toString();

		    answer = unknown + " = " + valueRoot1 + " and " + valueRoot2;
	    }

	    reports.add(answer);

        result.put("flag", 1);
        result.put("answer", answer);
        result.put("value1", valueRoot1);
        result.put("value2", valueRoot2);

        return result;

    }

    /**
     * Equation form of factorisation: the sign is fixed to =.
     */
    public static Map<String, Object> solveByFactorising(String eq) {
        return solveFactorising(eq, "=");
    }

    /**
     * Equation form of the formula method: the sign is fixed to =.
     */
    public static Map<String, Object> solveByFormulaDefault(String eq) {
        return solveByFormula(eq, "=");
    }


    /**
     * Solves a quadratic comparison A sign B, using only the first two sides and the first sign.
     * Factorisation is tried first and completing the square when its flag is 0; the sides are
     * rejoined with "=" because both solvers split at that character, while the actual sign
     * travels as eSign.
     */
    public static Map<String, Object> solveEquationAuto(String input) {

        Map<String, List<String>> eq = splitEquation(input);

        List<String> parts = eq.get("sides");
        List<String> opts = eq.get("equality");

        String left = parts.get(0);
        String right = parts.get(1);

        String eSign = opts.get(0);

        //try factorising first, then completing the square
        Map<String, Object> report = solveFactorising(left + "=" + right, eSign);

        int flag = CommonUtils.toInt(report.get("flag"));

        if (flag == 0) {

            report = completeTheSquare(left + "=" + right, eSign);
        }


        return report;
    }


    /**
     * Splits input into sides at comparison signs. Runs of greaterSign or lessSign characters
     * collect into a pending sign; an equalsSign character ends the sign with itself attached, and
     * any other character ends a pending sign before starting a new side. With <, > and = as those
     * signs, 1<2x<=5 gives sides 1, 2x and 5 and signs < and <=.
     */
    public static Map<String, List<String>> splitEquation(String input) {

        //split the input into sides at the comparison signs
        Map<String, List<String>> container = new LinkedHashMap<String, List<String>>();
        List<String> parts = new ArrayList<String>();
        List<String> equality = new ArrayList<String>();

        int sLen = input.length();

        String part = "";
        String eq = "";

        String firstEq = "";

        for (int i = 0; i < sLen; i++) {

            String current = "" + input.charAt(i);
            // Each character is compared as a one-character string, so only single-character sign
            // constants can match.
            if (current.equals(ExpressionMath.greaterSign) || current.equals(ExpressionMath.lessSign)) {
                eq += current;
            } else if (current.equals(ExpressionMath.equalsSign)) {
                firstEq = eq + current;
                equality.add(firstEq);
                parts.add(part);
                firstEq = "";
                eq = "";
                part = "";
            } else {

                // A pending sign followed by an ordinary character closes the side before it, so a
                // strict sign does not need an equalsSign to end.
                if (eq.equals("") == false) {
                    equality.add(eq);
                    parts.add(part);
                    firstEq = "";
                    eq = "";
                    part = "";
                }

                part += current;
            }
        }

        // The text after the last sign is the final side; input with no sign gives one side and no
        // signs, so callers reading parts.get(1) or opts.get(0) throw IndexOutOfBoundsException.
        parts.add(part);

        container.put("sides", parts);
        container.put("equality", equality);

        return container;
    }
}
