/*
 * Base for single-argument functions such as sine, square root and logarithm, holding an argument
 * Expression, an optional base Expression and the prefix used when printing. Subclasses supply
 * computeValue and usually differentiate; evaluate first feeds variable values into argument and
 * base, then calls computeValue and rounds the result. The other methods forward substitution,
 * rounding, term collection and cleanup to argument and then base, skipping base when it is null.
 * The angle unit is static, so switching it affects every trigonometric instance at once.
 */
package equation.solver.roots;

import app.algebra.Expression;
import app.algebra.ExpressionMath;
import app.algebra.ExpressionUtils;
import app.algebra.MathText;
import app.algebra.TermChain;
import com.qualera.gen.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class MathFunction {
    /**
     * base stays null in every subclass shown except LogFunction, and each method that touches it
     * checks for null or compares it null-safely.
     */
    public Expression argument, base = null;
    protected String prefix = "";
    public boolean isNaturalBase = true;
    public static AngleUnit angleUnit = AngleUnit.RADIAN;
    public static AngleUnit defaultAngleUnit = angleUnit;

    public MathFunction(Expression args, String prefix) {
        this.argument = args;
        this.prefix = prefix;
    }

    /**
     * Keeps defaultAngleUnit equal to angleUnit; assigning the public angleUnit directly leaves
     * the default behind.
     */
    public static void setAngleUnit(AngleUnit newUnit) {
        angleUnit = newUnit;
        defaultAngleUnit = newUnit;
    }

    public double evaluate(Map<String, Double> vars) {
        argument.evaluate(vars);
        if (base != null) {
            base.evaluate(vars);
        }
        // computeValue reads argument.evaluateSum, so the evaluate calls above must run first; the
        // result is then rounded to ExpressionMath.precision places.
        double res = computeValue();
        return CommonUtils.roundDecimal(res, ExpressionMath.precision);
    }

    public Expression differentiate(String variable, List<String> differentiationSteps) {
        // Returns null, not zero, for a subclass that does not override it.
        return null;
    }

    public List<String> getVariables() {
        List<String> vars = new ArrayList<>();
        vars.addAll(argument.getVariableNames());
        if (base != null) {
            vars.addAll(base.getVariableNames());
        }
        // Passing through a HashSet drops a name found in both argument and base, such as x in
        // each, but does not keep the original order.
        vars = new ArrayList<>(new HashSet<>(vars));
        return vars;
    }

    public List<String> collectTerms(ExpressionUtils.TermCollector tc) {
        return collectTerms(tc, null);
    }

    public List<String> collectTerms(ExpressionUtils.TermCollector tc, Object target) {
        List<String> steps = new ArrayList<>();
        List<String> baseSteps = new ArrayList<>();
        List<String> result;

        // A null collector falls back to ExpressionUtils.collectTerms with the same target.
        if (tc == null) {
            tc = new ExpressionUtils.TermCollector() {
                @Override
                public List<String> collect(Object expression, Object target) {
                    return ExpressionUtils.collectTerms(expression, target);
                }
            };
        }
        result = tc.collect(argument, target);
        for (String t : result) {
            // Each argument step is rewrapped in the prefix and a closing paren so that it reads
            // as the whole function.
            t = prefix + t + ")";
            steps.add(t);
        }

        if (base != null) {
            result = tc.collect(base, target);
            for (String t : result) {
                baseSteps.add(MathText.replacePlaceholder(t, MathText.underscoreMarkup));
            }
            steps = ExpressionUtils.combineSteps(steps, baseSteps);
        }
        return steps;
    }

    public void setPrecision(int precision) {
        argument.roundTo(precision);
        if (base != null) {
            base.roundTo(precision);
        }
    }

    public void substitute(Map<String, Expression> dictionary, String varName) {
        if (dictionary == null) {
            return;
        }
        argument.substituteVariables(dictionary, varName);
        if (base != null) {
            base.substituteVariables(dictionary, varName);
        }
    }

    public boolean isEqualTo(MathFunction mathFunction) {
        // Two functions are equal when prefix, argument and base all match; sin(x) and cos(x)
        // differ only by prefix.
        boolean eq = prefix.equals(mathFunction.prefix)
                && argument.equals(mathFunction.argument)
                && Expression.equalsNullSafe(base, mathFunction.base);
        return eq;
    }

    public boolean dependsOn(String variable) {
        return argument.containsVariable(variable);
    }

    public void assignVariables(Map<String, Double> map) {
        argument.substituteAll(map);
        if (base != null) {
            base.substituteAll(map);
        }
    }

    /**
     * Runs Expression.absorbBracketPowers on the argument and, unless that returned true, on the
     * base; returns true when either did.
     */
    public boolean absorbBracketPowers() {
        boolean absorbed = argument.absorbBracketPowers();
        if (base != null) {
            absorbed = absorbed || base.absorbBracketPowers();
        }
        return absorbed;
    }

    public void normalize() {
        argument.removeZeroTerms();
        if (base != null) {
            base.removeZeroTerms();
        }
    }

    /**
     * Null means the root cannot be simplified; SqrtFunction and CubeRootFunction override this.
     */
    public TermChain simplifyRoot() {
        return null;
    }

    public abstract double computeValue();

    public static enum AngleUnit {DEGREE, RADIAN}

    @Override
    public boolean equals(Object another) {
        if (another == null) {
            return false;
        }

        if (!MathFunction.class.isAssignableFrom(another.getClass())) {
            return false;
        }

        final MathFunction other = (MathFunction) another;
        return this.isEqualTo(other);
    }

    @Override
    public int hashCode() {
        // Hashing only the prefix keeps equal functions on equal hashes, since equality requires
        // equal prefixes; all sines therefore share one hash.
        return prefix.hashCode();
    }

    /**
     * A base suffix is added only when the base is a single constant and not natural; natural logs
     * print just prefix, argument and closing paren.
     */
    @Override
    public String toString() {
        String ans = prefix + argument.toString() + ExpressionMath.closeParen;
        if (base != null && base.isSingleConstant() && !isNaturalBase) {
            ans += MathText.replacePlaceholder(base.toString(), MathText.underscoreMarkup);
        }
        return ans;
    }
}
