package equation.solver.roots;

import app.algebra.Expression;
import app.algebra.ExpressionUtils;
import app.algebra.TermChain;

import java.util.List;

/**
 * Arccosine function, inherits from MathFunction class
 */
public class ArcCosFunction extends MathFunction {

    public ArcCosFunction(Expression exp) {
        super(exp, Expression.COSA_PREFIX);
    }

    /**
     * The factor is the reciprocal of the square root of 1 minus the argument squared, with its
     * sign toggled before it is used.
     */
    @Override
    public Expression differentiate(String variable, List<String> differentiationSteps) {
        if (!argument.containsVariable(variable)) {
            return Expression.parse("0");
        }

        Expression arg = argument.clone();
        Expression arcCosDiff = new Expression("1");
        arcCosDiff.subtractExpression(argument.clone().raisedTo(2));
        arcCosDiff = Expression.parse(new SqrtFunction(arcCosDiff).toString());
        arcCosDiff = arcCosDiff.reciprocal();

        arcCosDiff.toggleSigns();

        // A bare variable records the factor directly as a step; any other argument gets the
        // factor appended to its derivative steps.
        if (arg.toString().equals(variable)) {
            arg.differentiate(variable);
            differentiationSteps.add(arcCosDiff.toString());
        } else {
            differentiationSteps.addAll(ExpressionUtils.mergeSteps(arg.differentiate(variable), arcCosDiff.toString(), TermChain.class, true, false));
        }
        Expression ans;
        if (arg.isOne()) {
            ans = arcCosDiff;
        } else {
            ans = new Expression(arg.toDisplayString() + "*" + arcCosDiff.toString());
        }
        return ans;
    }

    @Override
    public ArcCosFunction clone() {
        return new ArcCosFunction(argument.clone());
    }

    /**
     * Math.acos gives NaN outside [-1, 1]. In degree mode the result is converted, e.g. acos(0) =
     * π/2 becomes 90.
     */
    @Override
    public double computeValue() {
        double res = Math.acos(argument.evaluateSum());
        if (MathFunction.angleUnit == AngleUnit.DEGREE) {
            res = (res * 180) / Math.PI;
        }
        return res;
    }
}
