/*
 * Represents a logarithm of an argument to a base, natural by default, with symbolic
 * differentiation and numeric evaluation by change of base. setBase fixes isNaturalBase once at
 * construction, and that flag chooses both the divisor in the derivative and whether toString
 * prints the base.
 */
package equation.solver.roots;

import app.algebra.Expression;
import app.algebra.ExpressionUtils;
import app.algebra.TermChain;
import com.qualera.gen.CommonUtils;

import java.util.List;

public class LogFunction extends MathFunction {
    /**
     * Holds e as a constant; every LogFunction built without a base points at this one instance,
     * while clone gives each copy its own base.
     */
    public static Expression naturalBase = Expression.fromDouble(Math.exp(1));

    // A base that evaluates to e (to 7 decimals) counts as natural.
    private void setBase(Expression base) {
        if (base == null) {
            this.base = naturalBase;
        } else {
            this.base = base;
            // A variable base, or a constant such as 10, makes the log non-natural.
            if (!this.base.isSingleConstant() || CommonUtils.roundDecimal(this.base.constantValue(), 7) != CommonUtils.roundDecimal(Math.exp(1), 7)) {
                this.isNaturalBase = false;
                return;
            }
        }
        this.isNaturalBase = true;
    }

    public LogFunction(Expression exp) {
        super(exp, Expression.LOG_PREFIX);
        setBase(null);
    }

    public LogFunction(Expression exp, Expression base) {
        super(exp, Expression.LOG_PREFIX);
        setBase(base);
    }

    /**
     * The step text divides by the argument, and also by the log of the base when the base is not
     * natural. The result divides the differentiated copy by that same product.
     */
    @Override
    public Expression differentiate(String variable, List<String> workings) {
        if (!argument.containsVariable(variable)) {
            return Expression.parse("0");
        }
        Expression arg = argument.clone();
        List<String> argSteps = arg.differentiate(variable);
        Expression divisor;
        if (!isNaturalBase) {
            // The one-argument constructor makes baseLog the natural log of the base, so with base
            // 10 and argument x^2 the derivative is 2x divided by x^2 times the natural log of 10.
            Expression baseLog = Expression.parse(new LogFunction(base.clone()).toString());
            workings.addAll(ExpressionUtils.mergeSteps(argSteps,
                    "/(" + argument.toString() + "*" +baseLog.toString() + ")",
                    TermChain.class,false,false));
            divisor = argument.clone().multiply(baseLog);
        } else {
            workings.addAll(ExpressionUtils.mergeSteps(argSteps,
                    "/(" + argument.toString() + ")",
                    TermChain.class,false,false));
            divisor = argument.clone();
        }
        return arg.divideBy(divisor);
    }

    @Override
    public LogFunction clone() {
        return new LogFunction(argument.clone(), base.clone());
    }

    @Override
    public double computeValue() {
        // Dividing the two base-10 logs changes the base; an argument of 100 with base 10 gives
        // 2/1 = 2, and the natural base yields ln of the argument.
        return Math.log10(argument.evaluateSum()) / (Math.log10(base.evaluateSum()));
    }
}
