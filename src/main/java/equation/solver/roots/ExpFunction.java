package equation.solver.roots;

import app.algebra.Expression;
import app.algebra.ExpressionUtils;
import app.algebra.TermChain;

import java.util.List;

public class ExpFunction extends MathFunction {

    public ExpFunction(Expression exp) {
        super(exp, Expression.EXP_PREFIX);
    }

    /**
     * A bare variable records this function itself as the step. Otherwise the function is appended
     * to the argument's derivative steps, and the result uses toString rather than toDisplayString.
     */
    @Override
    public Expression differentiate(String variable, List<String> differentiationSteps) {
        if (!argument.containsVariable(variable)) {
            return Expression.parse("0");
        }

        Expression arg = argument.clone();

        if (arg.toString().equals(variable)) {
            arg.differentiate(variable);
            differentiationSteps.add(toString());
        } else {
            differentiationSteps.addAll(ExpressionUtils.mergeSteps(arg.differentiate(variable), toString(), TermChain.class, true, false));
        }
        Expression ans;
        if (arg.isOne()) {
            ans = new Expression(toString());
        } else {
            ans = new Expression(arg.toString() + "*" + toString());
        }
        return ans;
    }

    @Override
    public ExpFunction clone() {
        return new ExpFunction(argument.clone());
    }

    /**
     * There is no angle-unit conversion; the argument is used as is.
     */
    @Override
    public double computeValue() {
        return Math.exp(argument.evaluateSum());
    }
}
