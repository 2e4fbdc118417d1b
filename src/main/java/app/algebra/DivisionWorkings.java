/*
 * Polynomial helpers that return a result together with step-by-step text. factorise finds linear
 * factors of a one-variable polynomial by testing candidate roots built from its end coefficients,
 * divides out what it found and recurses on the quotient. polynomialDivide does long division term
 * by term, and remainderTheorem evaluates a polynomial at the root of a linear divisor. Each
 * returns a string-keyed LinkedHashMap whose defaults are set before any early return.
 * polynomialDivide subtracts from the dividend it receives, so factorise passes it a clone.
 */
package app.algebra;

import com.qualera.gen.CommonUtils;
import com.google.common.base.Strings;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DivisionWorkings {
    /**
     * Factorise any expressions that can be factorised
     *
     * Strategy:
     * 1.Try find roots by trying factors of first and last term
     * 2.If can be factorised into more terms, go deeper
     */
    public static Map<String, Object> factorise(Expression expression) {
        // A non-polynomial or multi-variable input gets back these defaults with the expression
        // itself added as its only factor.
        ArrayList workings = new ArrayList();
        Map<String, Object> result = new LinkedHashMap<>();
        List<Expression> factors = new ArrayList();
        result.put("factors", factors);
        result.put("jointerm", TermChain.fromExpression(expression));
        result.put("workings", workings);
        List<String> varnames = expression.getVariableNames();
        if (expression.isPolynomial() && varnames.size() == 1) {
            expression.sort();
            String varname = varnames.get(0);
            Map<String, Double> variables = new LinkedHashMap<>();
            List<Double> coeffs = expression.getCoefficients();
            int degree = expression.maxDegree();
            int termNum = expression.termCount();
            // Candidate roots come from the divisors of the first and last coefficients of the
            // sorted polynomial, converted to int.
            int c1 = CommonUtils.toInt(coeffs.get(0));
            int c2 = CommonUtils.toInt(coeffs.get(termNum - 1));

            List<Integer> c1factors = ExpressionMath.appendNegatives(ExpressionMath.divisorsOf(c1));
            List<Integer> c2factors = ExpressionMath.appendNegatives(ExpressionMath.divisorsOf(c2));
            List<Double> alreadyTried = new ArrayList<>();
            int foundRootCount = 0;
            List divisors= new ArrayList<Integer>();
            // Each pair (c, f) proposes the root -f/c, i.e. the factor c·x+f. For x^2-3x+2, the
            // pairs (1,-1) and (1,-2) give roots 1 and 2, which both evaluate to 0. Once two roots
            // are found, matching the degree, both loops stop.
            for (int c : c1factors) {
                for (int f : c2factors) {
                    c1 = c;
                    c2 = f;
                    //calculate roots
                    divisors.clear();
                    divisors.add(c1);
                    divisors.add(c2);
                    // Reducing by the shared factor keeps the factor text small: if sharedFactors
                    // returns 2 for c=2, f=-4, the factor is written x-2.
                    int highestShared = ExpressionMath.sharedFactors(divisors);
                    c1 = c1 / highestShared;
                    c2 = c2 / highestShared;
                    double root = c2 * -1.0 / c1;
                    // Pairs such as (1,2) and (-1,-2) both give -2, so a root that was already
                    // evaluated is skipped.
                    if (alreadyTried.contains(root)) continue;
                    if (foundRootCount == degree) break;
                    alreadyTried.add(root);
                    variables.put(varname, root);
                    double answer = expression.clone().evaluate(variables);
                    // Rounding to ExpressionMath.precision lets a value that is nearly zero count
                    // as a root.
                    answer = CommonUtils.roundDecimal(answer, ExpressionMath.precision);
                    boolean isRoot = answer == 0;
                    if (isRoot) {//c1x+c2
                        String c1s = c1 + "";
                        String c2s = c2 + "";
                        // Coefficients 1 and -1 are written as "" and "-", and a non-negative c2
                        // gets a "+". So c1=-1, c2=3 yields "-x+3".
                        if (c1 == 1) c1s = "";
                        if (c1 == -1) c1s = "-";
                        if (c2 >= 0) c2s = "+" + c2;
                        String fact = c1s + varname + c2s;
                        factors.add(new Expression(fact, true));
                        ++foundRootCount;
                    }
                }
                if (foundRootCount == degree) break;
            }

            int factorCount = factors.size();
            int divisorIdx = 0;
            TermChain jointerm, divisorterm;
            jointerm = null;
            // Multiplies the found factors into one TermChain, starting from the factor at
            // divisorIdx (0).
            for (int i = 0; i < factorCount; i++) {
                if (i == divisorIdx) {
                    jointerm = TermChain.fromExpression(factors.get(i));
                } else {
                    jointerm = jointerm.multiplyBy(TermChain.fromExpression(factors.get(i)));
                }
            }
            //Did not find any factors..
            if (factors.size() == 0) {
                factors.add(expression.clone());
            } else {
                //All roots found, return
                if (factorCount == degree) {
                    result.put("factors", factors);
                    result.put("jointerm", jointerm);
                    return result;
                }
                //Found some roots.. find factors of  the rest
                //Divide by the rest (divisor)
                divisorterm = jointerm.clone();
                divisorterm.collectSteps();
                List<Object> dividers = divisorterm.getItems();
                Object divr = dividers.get(divisorIdx);
                Expression divisor = (Expression) divr;
                divisor.collectSteps();
                Expression dividend = expression.clone();
                int factorCountBefore = factors.size();
                Map<String, Object> divide = DivisionWorkings.polynomialDivide(dividend, divisor);
                Expression remainderTerm = (Expression) divide.get("remainder");
                Expression quotientTerm = (Expression) divide.get("quotient");
                int qdegree = quotientTerm.maxDegree();
                //Only worth going deeper if the remainder is zero
                if (remainderTerm.isSingleConstant() && CommonUtils.roundDecimal(remainderTerm.constantValue(), ExpressionMath.precision) == 0) {
                    Map<String, Object> qfact = factorise(quotientTerm);
                    List<Expression> qfactlist = (List) qfact.get("factors");
                    int qCount = qfactlist.size();
                    for (int i = 0; i < qCount; i++) {
                        jointerm = jointerm.multiplyBy(TermChain.fromExpression(qfactlist.get(i)));
                    }
                    factors.addAll(qfactlist);
                } else {
                    jointerm = jointerm.multiplyBy(TermChain.fromExpression(quotientTerm));
                    factors.add(quotientTerm);
                }
                result.put("jointerm", jointerm);
            }
        } else {
            factors.add(expression.clone());
        }
        return result;
    }

    public static Map<String,Object> polynomialDivide(Expression dividend, Expression divisor){
        List workings = new ArrayList();
        Map<String, Object> result = new LinkedHashMap<>();
        // These defaults (no quotient, untouched dividend, header-only workings, flag 0) are what
        // non-polynomial input or a higher-degree divisor gets back. Flag becomes 1 only after a
        // completed division.
        result.put("quotient",null);
        result.put("remainder",dividend);
        result.put("workings",workings);
        result.put("answer","");
        result.put("flag",0);
        int dividendDegree = dividend.maxDegree();
        int divisorDegree = divisor.maxDegree();
        boolean found =false;
        int l = 0;
        int maxloop =100000;
        dividend.sort();
        divisor.sort();
        TermChain dterm=null;
        String str  = "";
//Initial setup
      str =  MathText.replacePlaceholder(" " + dividend,MathText.starCaretMarkup);
        str = divisor + " " + MathText.replacePlaceholder(str, MathText.starSemicolonMarkup);
      workings.add(str);
        if (dividend.isPolynomial() && divisor.isPolynomial()) {
            if (divisorDegree > dividendDegree) return result;
            Expression quotient = null;
            dterm = divisor.getTerms().get(0).clone();
            // Each pass divides the dividend's first term by the divisor's first term, adds it to
            // the quotient and subtracts divisor times it. For (x^2-3x+2)/(x-1), x leaves -2x+2,
            // then -2 leaves 0, below degree 1, giving quotient x-2 and remainder 0. maxloop caps
            // the passes at 100000.
            while (!found  && l < maxloop) {
                l++;
                TermChain term = dividend.getTerms().get(0).clone();
                TermChain qterm = term.divideBy(dterm);
                qterm.collectSteps();
                if (quotient == null) quotient = Expression.fromTerm(qterm);
                else quotient.addTerm(qterm);
                quotient.collectSteps();
                Expression prod = divisor.multiplyByTerm(qterm);
                prod.collectSteps();
                workings.add(MathText.newlineMarker + MathText.replacePlaceholder(Strings.repeat("-", 3) + prod.toString(),MathText.starUnderscoreMarkup));
                dividend.subtractExpression(prod);
                dividend.collectSteps();
                String crnt = MathText.replacePlaceholder(dividend.toString(),MathText.starCaretMarkup);
                workings.add(crnt);
                if (dividend.maxDegree() < divisorDegree) found = true;

            }
            String quotientString = quotient.toString();
            String remainderString = dividend.toString();
            String message = "Quotient = " + quotientString + ", Remainder = " + remainderString;
            // Index 0 puts the quotient above the header line, where long division writes it.
            workings.add(0,quotientString);
            result.put("remainder",dividend);
            result.put("quotient",quotient);
            result.put("answer",message);
            result.put("flag",1);


        }

        return result;
    }
    public static Map<String,Object> remainderTheorem(Expression dividend, Expression divisor, String variable,String Pr){
        List workings = new ArrayList();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("remainder",dividend);
        result.put("workings",workings);
        result.put("answer","");
        result.put("flag",0);
        int dividendDegree = dividend.maxDegree();
        int divisorDegree = divisor.maxDegree();

        dividend.sort();
        divisor.sort();
        Expression equation;


//Initial setup
        if (!dividend.isPolynomial() || !divisor.isPolynomial()) return result;
        // Only a linear divisor no higher in degree than the dividend is handled. Anything else
        // returns flag 0, answer "" and empty workings.
        if (divisorDegree > dividendDegree || divisorDegree!=1) return result;

        equation = new Expression(variable,true);
     String dividendVariable =   dividend.getVariableNames().get(0);
     String fnKeyStr = Pr+"(" + variable+")";
     String divisorStr = divisor.toString();
        workings.add(fnKeyStr+ " = "+dividend.toString());
        workings.add(MathText.replacePlaceholder("According to remainder theorem, ", MathText.bMarkup));
        workings.add("Ramiander = " + fnKeyStr + " , where " + divisorStr + " = 0");
        // Solves divisor = 0. Its "rightside" text is parsed with Double.valueOf (1.0 for x-1) and
        // stored under the dividend's first variable name.
        Map<String, Object> factResult = EquationSolver.solveLinearEquation(divisorStr, "0","=");
        workings.addAll((List<String>) factResult.get("workings"));
        String variableVal = (String) factResult.get("rightside");
        Double root=null;
        Map<String, Double> variables = new LinkedHashMap<>();
        variables.put(dividendVariable, Double.valueOf(variableVal));
        String prefix;

        Expression equation2;
         equation2 = new Expression(equation.toString(),true);
        root = equation2.evaluateWithWorkings(variables);//Evaluate x and  print all steps
        // Each evaluation's first recorded step is dropped before the rest are wrapped with a
        // prefix and suffix.
        equation2.settings.results.remove(0);
        List<String> steps = equation2.settings.results;
        prefix = "Remainder = "+Pr+"(";
        steps= ExpressionUtils.prefixedSteps(prefix,steps,")");
        workings.addAll(steps);


        // For P(x)=x^2-3x+2 and x-1, the steps start "P(1.0) = " and end at 0.0, which becomes
        // both remainder and answer as text.
        variables.put(dividendVariable, root);
        Expression divided = new Expression(dividend.toString(),true);
        Double remainder = divided.evaluateWithWorkings(variables);//Evaluate x and  print all steps
        divided.settings.results.remove(0);
        steps = divided.settings.results;
        prefix = Pr+"("+root.toString()+")"+" = ";
        steps= ExpressionUtils.prefixedSteps(prefix,steps,"");
        workings.addAll(steps);
            result.put("remainder",remainder.toString());
            result.put("answer",remainder.toString());
            result.put("flag",1);
        return result;
    }

}
