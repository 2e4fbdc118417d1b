package app.algebra;

import equation.solver.roots.MathFunction;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The in-place simplifier behind Expression.collectSteps and TermChain.collectSteps, and helpers
 * for step lists. A step list holds the printed form of one object at each stage of a working.
 */
public class ExpressionUtils {

    /**
     * Simplifies expr in place and returns its printed forms.
     */
    public interface TermCollector {
        List<String> collect(Object expr, Object target);
    }

    // Caps the passes over one object, in case two forms keep turning into each other.
    private static int maxPasses = 12;
    // Largest whole number stored as an Integer factor
    private static double maxWholeFactor = 1e9;

    /**
     * Simplifies an Expression or a TermChain in place and returns each form it passes through,
     * starting with the form it was given; target is not read. An Expression has its brackets
     * removed, its numbers evaluated, like terms combined, zero terms dropped and its terms put in
     * order of degree. A TermChain has its nested parts simplified, single-term brackets unpacked,
     * numbers evaluated, roots reduced and equal factors merged or cancelled.
     */
    public static List<String> collectTerms(Object exprOrTerm, Object target) {
        if (exprOrTerm instanceof Expression) {
            return collectExpression((Expression) exprOrTerm);
        }
        return collectChain((TermChain) exprOrTerm);
    }

    private static List<String> collectExpression(Expression expr) {
        List<String> steps = new ArrayList<>();
        steps.add(expr.toString());
        if (expr.termCount() == 0) {
            return steps;
        }
        Set<String> seen = new HashSet<>();
        for (int pass = 0; pass < maxPasses; pass++) {
            String before = expr.toString();
            if (!seen.add(before)) {
                break;
            }
            // Each term is reduced before its brackets are multiplied out, so that factors which
            // cancel, as in (x^(2)-1)/(x-1), are cancelled first.
            for (TermChain term : expr.getTerms()) {
                collectChain(term);
            }
            addStep(steps, expr.toString());
            if (expandBrackets(expr)) {
                for (TermChain term : expr.getTerms()) {
                    collectChain(term);
                }
                addStep(steps, expr.toString());
            }
            expr.combineLikeTerms();
            expr.removeZeroTerms();
            // Highest degree first, so the leading term is the first one (long division reads it).
            expr.sort();
            for (TermChain term : expr.getTerms()) {
                normalizeCoefficient(term);
            }
            addStep(steps, expr.toString());
            if (expr.toString().equals(before)) {
                break;
            }
        }
        return steps;
    }

    /**
     * Flattens lone brackets into the sum, then multiplies each term holding a bracketed sum (with
     * no exponent, or an exponent of 1, and not a divisor) by every term of that sum. Returns
     * whether anything changed.
     */
    private static boolean expandBrackets(Expression expr) {
        String before = expr.toString();
        expr.flatten();
        for (int pass = 0; pass < maxPasses; pass++) {
            List<TermChain> newTerms = new ArrayList<>();
            boolean expanded = false;
            for (TermChain term : expr.getTerms()) {
                int index = sumBracketIndex(term);
                if (index < 0) {
                    newTerms.add(term);
                    continue;
                }
                Expression inner = (Expression) term.getItems().get(index);
                List<TermChain> innerTerms = new ArrayList<>(inner.getTerms());
                TermChain rest = term.clone();
                rest.removeAt(index);
                rest.ensureNonEmpty();
                // The rest goes in front, unless it divides: 2*(x+1) gives 2*x+2*1, (u-v)/a
                // gives u/a-v/a.
                boolean restDivides = rest.getConnectors().contains(TermChain.Connector.DIVIDE);
                for (TermChain innerTerm : innerTerms) {
                    TermChain product = restDivides ? innerTerm.multiplyBy(rest) : rest.multiplyBy(innerTerm);
                    product.simplify();
                    newTerms.add(product);
                }
                expanded = true;
            }
            expr.setTerms(newTerms);
            if (!expanded) {
                break;
            }
        }
        return !before.equals(expr.toString());
    }

    private static int sumBracketIndex(TermChain term) {
        int size = term.size();
        for (int i = 0; i < size; i++) {
            if (term.getTypes().get(i) != TermChain.TermType.EXPRESSION
                    || term.getConnectors().get(i) == TermChain.Connector.DIVIDE) {
                continue;
            }
            Expression power = term.getPowers().get(i);
            if (power != null && !(power.isSingleConstant() && power.constantValue() == 1)) {
                continue;
            }
            if (((Expression) term.getItems().get(i)).termCount() > 1) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> collectChain(TermChain term) {
        List<String> steps = new ArrayList<>();
        steps.add(term.toString());
        Set<String> seen = new HashSet<>();
        for (int pass = 0; pass < maxPasses; pass++) {
            String before = term.toString();
            if (!seen.add(before)) {
                break;
            }
            collectParts(term);
            addStep(steps, term.toString());
            term.expandNested();
            evaluateNumbers(term);
            addStep(steps, term.toString());
            term.simplifyWithSteps();
            mergeEqualBases(term);
            addStep(steps, term.toString());
            // Bracketed factors on both sides of the division bar are factorised and cancelled.
            if (term.getConnectors().contains(TermChain.Connector.DIVIDE)
                    && term.hasExpression()) {
                term.factorSteps();
            }
            normalizeCoefficient(term);
            addStep(steps, term.toString());
            if (term.toString().equals(before)) {
                break;
            }
        }
        return steps;
    }

    /**
     * Simplifies the exponents, bases, brackets and function arguments of each factor.
     */
    private static void collectParts(TermChain term) {
        int size = term.size();
        for (int i = 0; i < size; i++) {
            Expression power = term.getPowers().get(i);
            Expression base = term.getBases().get(i);
            Object item = term.getItems().get(i);
            if (power != null) {
                collectExpression(power);
            }
            if (base != null) {
                collectExpression(base);
            }
            if (item instanceof Expression) {
                collectExpression((Expression) item);
            } else if (item instanceof MathFunction) {
                ((MathFunction) item).collectTerms(null, null);
            }
        }
    }

    /**
     * A number, or a bracket holding only a number, raised to a constant exponent becomes its
     * value. The sign of a negative value moves to the chain.
     */
    private static void evaluateNumbers(TermChain term) {
        int size = term.size();
        for (int i = 0; i < size; i++) {
            TermChain.TermType type = term.getTypes().get(i);
            Expression power = term.getPowers().get(i);
            Object item = term.getItems().get(i);
            double value;
            if (Utils.contains(TermChain.numericTypes, type)) {
                if (power == null || !power.isSingleConstant()) {
                    continue;
                }
                value = Math.pow(CommonUtils.toDouble(item), power.constantValue());
            } else if (type == TermChain.TermType.EXPRESSION && ((Expression) item).isSingleConstant()) {
                value = ((Expression) item).constantValue();
                if (power != null) {
                    if (!power.isSingleConstant()) {
                        continue;
                    }
                    value = Math.pow(value, power.constantValue());
                }
            } else {
                continue;
            }
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                continue;
            }
            if (value < 0) {
                term.toggleSign();
                value = -value;
            }
            replaceWithNumber(term, i, value);
        }
    }

    /**
     * Merges factors with the same base by adding their exponents (subtracting for a divisor), so
     * x*x^(2) gives x^(3), x^(3)/x gives x^(2) and x/x cancels. A negative constant exponent puts
     * the factor under the division bar.
     */
    private static void mergeEqualBases(TermChain term) {
        boolean merged = true;
        while (merged) {
            merged = false;
            int size = term.size();
            for (int i = 0; i < size && !merged; i++) {
                for (int j = i + 1; j < size && !merged; j++) {
                    if (sameBase(term, i, j)) {
                        mergeFactors(term, i, j);
                        merged = true;
                    }
                }
            }
        }
    }

    private static boolean sameBase(TermChain term, int i, int j) {
        TermChain.TermType type = term.getTypes().get(i);
        if (type != term.getTypes().get(j) || Utils.contains(TermChain.numericTypes, type)) {
            return false;
        }
        if (!Expression.equalsNullSafe(term.getBases().get(i), term.getBases().get(j))) {
            return false;
        }
        Object first = term.getItems().get(i);
        Object second = term.getItems().get(j);
        // Bracketed sums on the same side stay apart, so an Expression multiplies them out; across
        // the division bar they cancel.
        if (type == TermChain.TermType.EXPRESSION && ((Expression) first).termCount() > 1
                && (term.getConnectors().get(i) == TermChain.Connector.DIVIDE)
                == (term.getConnectors().get(j) == TermChain.Connector.DIVIDE)) {
            return false;
        }
        if (type == TermChain.TermType.UNKNOWN) {
            return first.toString().equals(second.toString());
        }
        return first.equals(second);
    }

    private static void mergeFactors(TermChain term, int i, int j) {
        Object item = term.getItems().get(i);
        TermChain.TermType type = term.getTypes().get(i);
        Expression base = term.getBases().get(i);
        boolean firstDivides = term.getConnectors().get(i) == TermChain.Connector.DIVIDE;
        boolean secondDivides = term.getConnectors().get(j) == TermChain.Connector.DIVIDE;
        Expression firstPower = term.getPowers().get(i);
        Expression secondPower = term.getPowers().get(j);
        // The exponent of the merged factor, counted as a multiplier
        Expression sum = firstPower == null ? new Expression("1") : firstPower.clone();
        if (firstDivides) {
            sum.toggleSigns();
        }
        Expression second = secondPower == null ? new Expression("1") : secondPower.clone();
        if (secondDivides) {
            sum.subtractExpression(second);
        } else {
            sum.addExpression(second);
        }
        collectExpression(sum);
        term.removeAt(j);
        if (sum.isSingleConstant()) {
            double exponent = sum.constantValue();
            if (exponent == 0) {
                replaceWithNumber(term, i, 1);
                return;
            }
            Expression power = Math.abs(exponent) == 1 ? null : new Expression(numberItem(Math.abs(exponent)).toString());
            term.replaceItem(i, item, type, power, base,
                    exponent < 0 ? TermChain.Connector.DIVIDE : TermChain.Connector.TIMES);
        } else if (firstDivides) {
            sum.toggleSigns();
            term.replaceItem(i, item, type, sum, base, TermChain.Connector.DIVIDE);
        } else {
            term.replaceItem(i, item, type, sum, base, TermChain.Connector.TIMES);
        }
    }

    /**
     * Collects the bare numbers into one leading coefficient that carries the chain's sign, so
     * "x*2*3" gives "6*x" and "-12/2" gives "-6". A coefficient of 1 is left out.
     */
    private static void normalizeCoefficient(TermChain term) {
        if (term.size() == 0) {
            return;
        }
        double coefficient = term.numericFactor();
        if (Double.isNaN(coefficient) || Double.isInfinite(coefficient)) {
            return;
        }
        coefficient = CommonUtils.roundDecimal(coefficient, ExpressionMath.precision);
        TermChain rest = term.nonConstantPart();
        if (coefficient == 0) {
            rest = null;
        }
        term.clearAll();
        term.setSign(coefficient < 0 ? ExpressionMath.minusSign : ExpressionMath.plusSign);
        double magnitude = Math.abs(coefficient);
        if (rest == null || magnitude != 1) {
            term.appendItem(numberItem(magnitude), TermChain.typeOf(magnitude), null, null, TermChain.Connector.NONE);
        }
        if (rest != null) {
            term.appendAll(rest.getItems(), rest.getTypes(), rest.getPowers(), rest.getBases(), rest.getConnectors());
        }
        term.simplify();
    }

    private static void replaceWithNumber(TermChain term, int index, double value) {
        term.replaceItem(index, numberItem(value), TermChain.typeOf(value), null, null,
                term.getConnectors().get(index));
    }

    /**
     * Whole values become Integer items so they print without ".0".
     */
    private static Object numberItem(double value) {
        value = CommonUtils.roundDecimal(value, ExpressionMath.precision);
        if (Math.floor(value) == value && Math.abs(value) < maxWholeFactor) {
            return Integer.valueOf((int) value);
        }
        return Double.valueOf(value);
    }

    private static void addStep(List<String> steps, String step) {
        if (steps.isEmpty() || !steps.get(steps.size() - 1).equals(step)) {
            steps.add(step);
        }
    }

    // ---- step lists

    /**
     * Joins two step lists step by step: kind TermChain.class multiplies, Expression.class adds.
     * The shorter list repeats its last step, and an empty list leaves the other unchanged. In a
     * product, with bracketLeft or bracketRight set, that side is bracketed whenever it is more
     * than one factor; otherwise only where the result would read wrongly, as a sum inside it.
     */
    public static List<String> mergeSteps(List<String> left, List<String> right, Class<?> kind,
                                          boolean bracketLeft, boolean bracketRight) {
        if (left.isEmpty()) {
            return new ArrayList<>(right);
        }
        if (right.isEmpty()) {
            return new ArrayList<>(left);
        }
        List<String> merged = new ArrayList<>();
        int count = Math.max(left.size(), right.size());
        for (int i = 0; i < count; i++) {
            String l = left.get(Math.min(i, left.size() - 1));
            String r = right.get(Math.min(i, right.size() - 1));
            merged.add(joinSteps(l, r, kind, bracketLeft, bracketRight));
        }
        return merged;
    }

    public static List<String> mergeSteps(String left, List<String> right, Class<?> kind,
                                          boolean bracketLeft, boolean bracketRight) {
        List<String> leftSteps = new ArrayList<>();
        leftSteps.add(left);
        return mergeSteps(leftSteps, right, kind, bracketLeft, bracketRight);
    }

    public static List<String> mergeSteps(List<String> left, String right, Class<?> kind,
                                          boolean bracketLeft, boolean bracketRight) {
        List<String> rightSteps = new ArrayList<>();
        rightSteps.add(right);
        return mergeSteps(left, rightSteps, kind, bracketLeft, bracketRight);
    }

    /**
     * The product of two printed factors, bracketed as mergeSteps does.
     */
    public static String productStep(String left, String right, boolean bracketLeft, boolean bracketRight) {
        return joinSteps(left, right, TermChain.class, bracketLeft, bracketRight);
    }

    private static String joinSteps(String left, String right, Class<?> kind,
                                    boolean bracketLeft, boolean bracketRight) {
        // A leading plus sign, as a TermChain prints it, is dropped at the front of a step.
        left = stripPlus(left);
        if (left.length() == 0) {
            return stripPlus(right);
        }
        if (right.length() == 0) {
            return left;
        }
        if (kind == TermChain.class) {
            right = stripPlus(right);
            // A chain emptied down to its minus sign prints as "-" alone.
            if (left.equals(ExpressionMath.minusSign)) {
                return left + (right.startsWith(ExpressionMath.minusSign) ? bracket(right) : right);
            }
            if (bracketLeft ? isCompound(left) : isSum(left)) {
                left = bracket(left);
            }
            // A step that starts with its own operator, like "/(x)", is written straight on.
            if (right.startsWith(ExpressionMath.timesSign) || right.startsWith(ExpressionMath.divideSign)) {
                return left + right;
            }
            if (bracketRight ? isCompound(right) : (isSum(right) || right.startsWith(ExpressionMath.minusSign))) {
                right = bracket(right);
            }
            return left + ExpressionMath.timesSign + right;
        }
        if (right.startsWith(ExpressionMath.plusSign) || right.startsWith(ExpressionMath.minusSign)) {
            return left + right;
        }
        return left + ExpressionMath.plusSign + right;
    }

    /**
     * Joins two step lists step by step by plain concatenation, as a prefix or suffix list is
     * added to steps. The shorter list repeats its last entry, and an empty list leaves the other
     * unchanged.
     */
    public static List<String> combineSteps(List<String> first, List<String> second) {
        if (first.isEmpty()) {
            return new ArrayList<>(second);
        }
        if (second.isEmpty()) {
            return new ArrayList<>(first);
        }
        List<String> combined = new ArrayList<>();
        int count = Math.max(first.size(), second.size());
        for (int i = 0; i < count; i++) {
            combined.add(first.get(Math.min(i, first.size() - 1)) + second.get(Math.min(i, second.size() - 1)));
        }
        return combined;
    }

    /**
     * Puts prefix in front of and suffix after every step.
     */
    public static List<String> prefixedSteps(String prefix, List<String> steps, String suffix) {
        List<String> wrapped = new ArrayList<>();
        for (String step : steps) {
            wrapped.add(prefix + step + suffix);
        }
        return wrapped;
    }

    /**
     * One side of a fraction written as "numerator/denominator": with useNumerator the
     * numerator, bracketed when it is a sum; else the denominator, bracketed when it is more than
     * one factor. A leading plus sign, as a TermChain prints it, is dropped.
     */
    public static String fraction(String numerator, String denominator, boolean useNumerator, boolean useDenominator) {
        if (useNumerator) {
            numerator = stripPlus(numerator);
            return isSum(numerator) ? bracket(numerator) : numerator;
        }
        denominator = stripPlus(denominator);
        return isCompound(denominator) ? bracket(denominator) : denominator;
    }

    private static String stripPlus(String text) {
        return text.startsWith(ExpressionMath.plusSign) ? text.substring(1) : text;
    }

    private static String bracket(String text) {
        return "(" + text + ")";
    }

    /**
     * True for a sign between two terms outside any bracket, as in "a-b"; a leading sign does not
     * count.
     */
    private static boolean isSum(String text) {
        return hasOperatorOutsideBrackets(text, "+-", 1);
    }

    /**
     * True for more than one factor or term, or a leading minus, unless the whole text is already
     * one bracket.
     */
    private static boolean isCompound(String text) {
        if (text.length() == 0 || isBracketed(text)) {
            return false;
        }
        return text.startsWith(ExpressionMath.minusSign) || hasOperatorOutsideBrackets(text, "+-*/", 1);
    }

    private static boolean hasOperatorOutsideBrackets(String text, String operators, int from) {
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && i >= from && operators.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBracketed(String text) {
        if (!text.startsWith("(") || !text.endsWith(")")) {
            return false;
        }
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth == 0 && i < text.length() - 1) {
                    return false;
                }
            }
        }
        return true;
    }
}
