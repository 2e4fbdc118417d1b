/*
 * Represents the tangent of an Expression argument, differentiating it to the reciprocal of cosine
 * squared times the inner derivative and evaluating it numerically in degrees or radians according
 * to the shared angle unit.
 */
package equation.solver.roots;

import app.algebra.Expression;
import app.algebra.ExpressionUtils;
import app.algebra.TermChain;

import java.util.List;

/**
 * Tangent function, inherits from MathFunction class
 */
public class TanFunction extends MathFunction {

    public TanFunction(Expression exp) {
        super(exp, Expression.TAN_PREFIX);
    }

    @Override
    public Expression differentiate(String variable, List<String> differentiationSteps) {
        if (!argument.containsVariable(variable)) {
            return Expression.parse("0");
        }

        Expression arg = argument.clone();
        // The factor 1/cos(u)^2 is built by re-parsing the printed cosine as an Expression, then
        // squaring and inverting it.
        Expression tanDiff = Expression.parse(new CosFunction(arg.clone()).toString());

        tanDiff = tanDiff.raisedTo(2);
        tanDiff = tanDiff.reciprocal();

        // A bare variable records the factor as a step; otherwise it is appended to the argument's
        // derivative steps.
        if (arg.toString().equals(variable)) {
            arg.differentiate(variable);
            differentiationSteps.add(tanDiff.toString());
        } else {
            differentiationSteps.addAll(ExpressionUtils.mergeSteps(arg.differentiate(variable), tanDiff.toString(), TermChain.class, true, false));
        }
        Expression ans;
        // With an inner derivative of one, as for a bare x, the factor stands alone; for 2x the
        // result is 2 times the factor.
        if (arg.isOne()) {
            ans = new Expression(tanDiff.toString());
        } else {
            ans = new Expression(arg.toDisplayString() + "*" + tanDiff.toString());
        }
        return ans;
    }

    @Override
    public TanFunction clone() {
        return new TanFunction(argument.clone());
    }

    @Override
    public double computeValue() {
        double val = argument.evaluateSum();
        if (MathFunction.angleUnit == AngleUnit.DEGREE) {
            val = (val * Math.PI) / 180;
        }
        // Math.tan of an argument at or near pi/2, or 90 degrees, returns a very large value
        // rather than throwing.
        return Math.tan(val);
    }
}
