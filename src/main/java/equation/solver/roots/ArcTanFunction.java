/*
 * Represents the arctangent of an Expression argument, differentiating it symbolically by the
 * chain rule and evaluating it numerically. The numeric result is in radians unless the shared
 * MathFunction.angleUnit is DEGREE.
 */
package equation.solver.roots;

import app.algebra.Expression;
import app.algebra.ExpressionUtils;
import app.algebra.TermChain;

import java.util.List;

public class ArcTanFunction extends MathFunction {

    public ArcTanFunction(Expression exp) {
        super(exp, Expression.TANA_PREFIX);
    }

    /**
     * The factor is 1/(1 + u^2) with no square root. It is built with addExpression, whereas the
     * arcsine and arccosine use subtractExpression.
     */
    @Override
    public Expression differentiate(String variable, List<String> differentiationSteps) {
        if (!argument.containsVariable(variable)) {
            return Expression.parse("0");
        }

        // arg is a working copy passed to differentiate and read afterwards as the inner
        // derivative, so argument is left as is for building the factor.
        Expression arg = argument.clone();
        Expression arcTanDiff = new Expression("1");
        arcTanDiff.addExpression(argument.clone().raisedTo(2));
        arcTanDiff = arcTanDiff.reciprocal();

        if (arg.toString().equals(variable)) {
            arg.differentiate(variable);
            differentiationSteps.add(arcTanDiff.toString());
        } else {
            differentiationSteps.addAll(ExpressionUtils.mergeSteps(arg.differentiate(variable), arcTanDiff.toString(), TermChain.class, true, false));
        }
        Expression ans;
        // When the inner derivative is one, as for a bare x, the result is the factor alone; for
        // 2x it is 2 times the factor.
        if (arg.isOne()) {
            ans = arcTanDiff;
        } else {
            ans = new Expression(arg.toDisplayString() + "*" + arcTanDiff.toString());
        }
        return ans;
    }

    @Override
    public ArcTanFunction clone() {
        return new ArcTanFunction(argument.clone());
    }

    @Override
    public double computeValue() {
        double res = Math.atan(argument.evaluateSum());
        // Math.atan returns radians between -pi/2 and pi/2; for example an argument of 1 gives
        // about 0.785, or 45 in degrees.
        if (MathFunction.angleUnit == AngleUnit.DEGREE) {
            res = (res * 180) / Math.PI;
        }
        return res;
    }
}
