package equation.solver.roots;

import app.algebra.Expression;
import app.algebra.TermChain;
import com.qualera.gen.CommonUtils;

import java.util.List;

/**
 * Cube root function, inherits from MathFunction class
 */
public class CubeRootFunction extends MathFunction {

    public CubeRootFunction(Expression exp) {
        super(exp, Expression.SQR3_PREFIX);
    }

    /**
     * Returns the derivative of the argument raised to 1/3; differentiationSteps is
     * not written to.
     */
    @Override
    public Expression differentiate(String variable, List<String> differentiationSteps) {
        if (!argument.containsVariable(variable)) {
            return Expression.parse("0");
        }

        argument.clone();
        Expression cubeRootDiff = cubeRootExpression();
        cubeRootDiff.differentiate(variable);

        return cubeRootDiff;
    }

    @Override
    public CubeRootFunction clone() {
        return new CubeRootFunction(argument.clone());
    }

    /**
     * A constant argument is evaluated numerically. A single factor whose constant power
     * divides by 3 has that power divided, e.g. x^6 gives x^2 and x^3 gives x with the power
     * dropped. Null means no simplification.
     */
    @Override
    public TermChain simplifyRoot() {
        if (argument.isSingleConstant()) {
            return new TermChain(evaluate(null) + "");
        }

        if (argument.termCount() == 1 && argument.getTerms().get(0).size() == 1) {
            Expression powExp = argument.getTerms().get(0).getPowers().get(0);
            if (powExp != null && powExp.isSingleConstant()) {
                if (powExp.constantValue() % 3 == 0) {
                    TermChain term = argument.getTerms().get(0).clone();
                    int newPow = CommonUtils.toInt(powExp.constantValue()) / 3;
                    powExp = newPow != 1 ? Expression.parse(newPow + "") : null;
                    term.getPowers().set(0, powExp);
                    return term;
                }
            }
        }
        return null;
    }

    /**
     * Math.cbrt keeps the sign, so a negative argument such as -8 gives -2.
     */
    @Override
    public double computeValue() {
        return Math.cbrt(argument.evaluateSum());
    }

    public Expression cubeRootExpression() {
        return argument.clone().raisedTo(1 / 3d);
    }
}
