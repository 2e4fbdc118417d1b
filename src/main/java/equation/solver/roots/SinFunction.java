/*
 * Represents the sine of an Expression argument, differentiating it to cosine by the chain rule
 * and evaluating it numerically, converting degrees to radians when the shared angle unit is
 * DEGREE.
 */
package equation.solver.roots;

import app.algebra.Expression;
import app.algebra.ExpressionUtils;
import app.algebra.TermChain;

import java.util.List;

public class SinFunction extends MathFunction {

    public SinFunction(Expression exp) {
        super(exp, Expression.SIN_PREFIX);
    }

    /**
     * Unlike CosFunction, signs are not toggled before the comparison, so "-x" takes the
     * mergeSteps branch.
     */
    @Override
    public Expression differentiate(String variable, List<String> differentiationSteps) {
        if (!argument.containsVariable(variable)) {
            return Expression.parse("0");
        }

        Expression arg = argument.clone();
        // The cosine gets its own copy because arg is passed to differentiate below and then read
        // as the inner derivative.
        MathFunction cosFunction = new CosFunction(arg.clone());

        if (arg.toString().equals(variable)) {
            arg.differentiate(variable);
            differentiationSteps.add(cosFunction.toString());
        } else {
            differentiationSteps.addAll(ExpressionUtils.mergeSteps(arg.differentiate(variable), cosFunction.toString(), TermChain.class, true, false));
        }
        Expression ans;
        // For a bare x the inner derivative is one and the result is cos(x); for 3x it is 3 times
        // cos(3x).
        if (arg.isOne()) {
            ans = new Expression(cosFunction.toString());
        } else {
            ans = new Expression(arg.toDisplayString() + "*" + cosFunction.toString());
        }
        return ans;
    }

    /**
     * clone is protected here, while the other subclasses declare it public.
     */
    @Override
    protected SinFunction clone() {
        return new SinFunction(argument.clone());
    }

    @Override
    public double computeValue() {
        double val = argument.evaluateSum();
        if (MathFunction.angleUnit == AngleUnit.DEGREE) {
            // For example 90 degrees becomes pi/2 before Math.sin, giving 1.
            val = (val * Math.PI) / 180;
        }
        return Math.sin(val);
    }
}
