package equation.solver.roots;

import app.algebra.Expression;
import app.algebra.TermChain;
import com.qualera.gen.CommonUtils;

import java.util.List;

/**
 * Square root function, inherits from MathFunction class
 */
public class SqrtFunction extends MathFunction {

    public SqrtFunction(Expression exp) {
        super(exp, Expression.SQR_PREFIX);
    }

    /**
     * Returns the derivative of the argument raised to 1/2; differentiationSteps is
     * not written to.
     */
    @Override
    public Expression differentiate(String variable, List<String> differentiationSteps) {
        if (!argument.containsVariable(variable)) {
            return Expression.parse("0");
        }

        argument.clone();
        Expression sqrtDiff = sqrtExpression();
        sqrtDiff.differentiate(variable);

        return sqrtDiff;
    }

    @Override
    public SqrtFunction clone() {
        return new SqrtFunction(argument.clone());
    }

    /**
     * Same rule as the cube root, but with an even power: x^4 gives x^2, and x^2 gives x with the
     * power dropped. A constant argument is evaluated, and null means no simplification.
     */
    @Override
    public TermChain simplifyRoot() {
        if (argument.isSingleConstant()) {
            return TermChain.parse(evaluate(null) + "");
        }

        if (argument.termCount() == 1 && argument.getTerms().get(0).size() == 1) {
            Expression powExp = argument.getTerms().get(0).getPowers().get(0);
            if (powExp != null && powExp.isSingleConstant()) {
                if (powExp.constantValue() % 2 == 0) {
                    TermChain term = argument.getTerms().get(0).clone();
                    int newPow = CommonUtils.toInt(powExp.constantValue()) / 2;
                    powExp = newPow != 1 ? Expression.parse(newPow + "") : null;
                    term.getPowers().set(0, powExp);
                    return term;
                }
            }
        }
        return null;
    }

    /**
     * Math.sqrt gives NaN for a negative argument; complexSqrt covers that case.
     */
    @Override
    public double computeValue() {
        return Math.sqrt(argument.evaluateSum());
    }

    /**
     * A negative value gives a purely imaginary result, e.g. -9 gives 3i and 9 gives 3. Zero takes
     * the else branch, giving (0, 0), which prints "0".
     */
    public Complex complexSqrt() {
        double val = argument.evaluateSum();
        double sqrt = Math.sqrt(Math.abs(val));
        if (val > 0) {
            return new Complex(sqrt);
        } else {
            return new Complex(0, sqrt);
        }
    }

    public Expression sqrtExpression() {
        return argument.clone().raisedTo(1 / 2d);
    }
}
