package equation.solver.roots;

import app.algebra.Expression;
import app.algebra.ExpressionUtils;
import app.algebra.TermChain;

import java.util.List;

/**
 * Cosine function, inherits from MathFunction class
 */
public class CosFunction extends MathFunction {

    public CosFunction(Expression exp) {
        super(exp, Expression.COS_PREFIX);
    }

    /**
     * Returns 0 when the argument lacks the variable. An argument of minus the variable records
     * "sin(...)" as a step; otherwise the sine is appended to the argument's derivative steps.
     */
    @Override
    public Expression differentiate(String variable, List<String> differentiationSteps) {
        if (!argument.containsVariable(variable)) {
            return Expression.parse("0");
        }

        Expression arg = argument.clone();
        MathFunction sinFunction = new SinFunction(arg.clone());

        // The working copy is negated, so its derivative already carries the minus of -sin; the
        // sine built above keeps the original argument.
        arg.toggleSigns();
        if (arg.toString().equals(variable)) {
            arg.differentiate(variable);
            differentiationSteps.add(sinFunction.toString());
        } else {
            differentiationSteps.addAll(ExpressionUtils.mergeSteps(arg.differentiate(variable), sinFunction.toString(), TermChain.class, true, false));
        }
        Expression ans;
        if (arg.isOne()) {
            ans = new Expression(sinFunction.toString());
        } else {
            ans = new Expression(arg.toDisplayString() + "*" + sinFunction.toString());
        }
        return ans;
    }

    @Override
    public CosFunction clone() {
        return new CosFunction(argument.clone());
    }

    /**
     * In degree mode the argument is converted to radians first, e.g. 60 becomes π/3 and the
     * result is 0.5.
     */
    @Override
    public double computeValue() {
        double val = argument.evaluateSum();
        if (MathFunction.angleUnit == AngleUnit.DEGREE) {
            val = (val * Math.PI) / 180;
        }
        return Math.cos(val);
    }
}
