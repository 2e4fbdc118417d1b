package equation.solver.roots;

import app.algebra.Expression;
import app.algebra.ExpressionUtils;
import app.algebra.TermChain;

import java.util.List;

/**
 * Arcsine function, inherits from MathFunction class
 */
public class ArcSinFunction extends MathFunction {

    public ArcSinFunction(Expression exp) {
        super(exp, Expression.SINA_PREFIX);
    }

    /**
     * The factor is the reciprocal of the square root of 1 minus the argument squared. Signs are
     * kept, unlike in ArcCosFunction.
     */
    @Override
    public Expression differentiate(String variable, List<String> differentiationSteps) {
        if (!argument.containsVariable(variable)) {
            return Expression.parse("0");
        }

        Expression arg = argument.clone();
        Expression arcSinDiff = new Expression("1");
        arcSinDiff.subtractExpression(argument.clone().raisedTo(2));
        arcSinDiff = Expression.parse(new SqrtFunction(arcSinDiff).toString());
        arcSinDiff = arcSinDiff.reciprocal();

        // A bare variable records the factor as a step; otherwise it is appended to the argument's
        // derivative steps.
        if (arg.toString().equals(variable)) {
            arg.differentiate(variable);
            differentiationSteps.add(arcSinDiff.toString());
        } else {
            differentiationSteps.addAll(ExpressionUtils.mergeSteps(arg.differentiate(variable), arcSinDiff.toString(), TermChain.class, true, false));
        }
        Expression ans;
        if (arg.isOne()) {
            ans = arcSinDiff;
        } else {
            ans = new Expression(arg.toDisplayString() + "*" + arcSinDiff.toString());
        }
        return ans;
    }

    /**
     * Math.asin gives NaN outside [-1, 1]. In degree mode asin(1) = π/2 becomes 90.
     */
    @Override
    public double computeValue() {
        double res = Math.asin(argument.evaluateSum());
        if (MathFunction.angleUnit == AngleUnit.DEGREE) {
            res = (res * 180) / Math.PI;
        }
        return res;
    }
}
