/*
 * Represents one product term of an algebraic expression as five parallel lists indexed by slot
 * (the factor, its type, its connector, its exponent and its base) plus one sign for the whole
 * product. Text is split on times and divide signs, and placeholder markers are resolved against
 * Expression's static maps; toString and clone make the round trip back through that text. The
 * insert, append, replace and remove methods change all five lists at the same slot and then call
 * normalizeConnectors so the first factor carries no operator. On top of this sit simplification
 * (dropping unit factors and zero exponents, expanding roots, cancelling equal factors across the
 * division bar), like-term arithmetic, symbolic differentiation with step texts, and numeric
 * evaluation that collapses the chain to one number in place.
 */
package app.algebra;

import equation.solver.roots.ArcCosFunction;
import equation.solver.roots.ArcSinFunction;
import equation.solver.roots.ArcTanFunction;
import equation.solver.roots.CosFunction;
import equation.solver.roots.CubeRootFunction;
import equation.solver.roots.ExpFunction;
import equation.solver.roots.LogFunction;
import equation.solver.roots.MathFunction;
import equation.solver.roots.SinFunction;
import equation.solver.roots.SqrtFunction;
import equation.solver.roots.TanFunction;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Slot i of items, types, connectors, powers and bases always describes the same factor, so every
 * change must touch all five lists together. The getters hand out the live lists, so code that
 * edits them directly, as multiplyBy and addTerms do, must keep the lengths equal itself.
 */
public class TermChain {
    /**
     * ZERO, INTEGER and DOUBLE mark plain numbers, UNKNOWN a one-letter variable stored as a
     * String, and EXPRESSION a bracketed Expression. Every other value marks which MathFunction
     * subclass parseTerm built for the factor, so code that sees a non-numeric type other than
     * UNKNOWN or EXPRESSION casts the item to MathFunction.
     */
    public enum TermType {
        ZERO, INTEGER, DOUBLE, UNKNOWN, EXPRESSION, SIN, COS, TAN, EXP, SQR, SQR3, LOG, SINA, COSA, TANA
    }

    /**
     * Checked with Utils.contains throughout to decide whether a slot is a plain number. The array
     * is public, static and writable, so changing it changes that test in every method at once.
     */
    public static TermType[] numericTypes = new TermType[]{
            TermType.ZERO,
            TermType.INTEGER,
            TermType.DOUBLE
    };

    /**
     * The operator written before a factor. After normalizeConnectors only slot 0 holds NONE, and
     * every later slot holds TIMES or DIVIDE.
     */
    public enum Connector {
        NONE, TIMES, DIVIDE
    }

    /**
     * Receives record() through notifyListener after each evaluation stage and is handed on to
     * clones and to chains built internally. It may be null, in which case nothing is recorded.
     */
    public StepRecorder callback;
    /**
     * Holds an Integer or Double for a number, a one-letter String for a variable, an Expression
     * for a bracket, or a MathFunction for a function factor, as chosen by parseTerm.
     */
    private List<Object> items = new ArrayList<>();
    // NONE, TIMES or DIVIDE in front of each item
    private List<Connector> connectors = new ArrayList<>();
    private List<TermType> types = new ArrayList<>();
    // Exponent of each item, null when absent
    private List<Expression> powers = new ArrayList<>();
    // Base of each item (used by logarithms), null when absent
    private List<Expression> bases = new ArrayList<>();
    /**
     * Either ExpressionMath.plusSign or minusSign for the whole product. It is empty only between
     * resetAll and the next setToNumber. setToNumber and computeItems keep the stored numbers
     * non-negative and carry the minus here instead.
     */
    private String sign = "";

    /**
     * A plain number goes through setToNumber. Any other text is split into factors whose brackets
     * and functions must already be placeholders registered in Expression's maps.
     */
    public TermChain(String expression) {
        parseFrom(expression, null);
    }

    /**
     * Holds a clone of the expression as one bracket factor with a plus sign, and takes the
     * expression's settings as its StepRecorder.
     */
    public TermChain(Expression expression) {
        items.add(expression.clone());
        types.add(TermType.EXPRESSION);
        powers.add(null);
        bases.add(null);
        connectors.add(Connector.NONE);
        sign = ExpressionMath.plusSign;
        callback = expression.settings;
        normalizeConnectors();
    }

    public TermChain(String expression, StepRecorder callback) {
        parseFrom(expression, callback);
    }

    /**
     * Builds from parallel lists with a plus sign and no StepRecorder; see setAll for how the
     * lists are taken over.
     */
    public TermChain(List<Object> objects,
                     List<TermType> types,
                     List<Expression> powers,
                     List<Expression> bases,
                     List<Connector> connectors) {
        setAll(objects, types, powers, bases, connectors, null, null);
    }

    public TermChain(List<Object> objects,
                     List<TermType> types,
                     List<Expression> powers,
                     List<Expression> bases,
                     List<Connector> connectors, String sign, StepRecorder callback) {
        setAll(objects, types, powers, bases, connectors, sign, callback);
    }

    /**
     * Reads the lists under the keys items, powers, types, connectors and bases. The sign always
     * starts as plus because loadFromMap receives a null sign.
     */
    public TermChain(Map<String, Object> data, StepRecorder callback) {
        loadFromMap(data, null, callback);
    }

    /**
     * The list getters return the live lists, not copies. clearAll, resetAll, simplify and the
     * loaders replace the list objects, so a list fetched before those calls stops reflecting the
     * chain.
     */
    public List<TermType> getTypes() {
        return types;
    }

    public List<Object> getItems() {
        return items;
    }

    public List<Expression> getBases() {
        return bases;
    }

    public List<Connector> getConnectors() {
        return connectors;
    }

    public List<Expression> getPowers() {
        return powers;
    }

    /**
     * DIVIDE becomes TIMES, while both NONE and TIMES become DIVIDE, so a head factor flipped with
     * this turns into a divisor.
     */
    public static Connector flipConnector(Connector connector) {
        if (!connector.equals(Connector.NONE) && !connector.equals(Connector.TIMES)) {
            return Connector.TIMES;
        }
        return Connector.DIVIDE;
    }

    /**
     * NONE is only kept at position 0. At any later position it becomes TIMES, so (NONE, 2) gives
     * TIMES, while (NONE, 0) and (DIVIDE, 3) come back unchanged.
     */
    public static Connector defaultConnector(Connector connector, int count) {
        if (count > 0 && connector == Connector.NONE) {
            return Connector.TIMES;
        }
        return connector;
    }

    /**
     * Builds a new chain in which each bracket with no exponent, or a constant exponent of 1, is
     * replaced by the factors of its factorised form. Shared factors then sit in separate slots
     * that cancelEqualFactors can pair. Other factors are copied over with their own connector,
     * and brackets with any other exponent are copied unchanged.
     */
    private TermChain factorizedCopy() {
        // Starting from 1 gives the appends a non-empty head, so each copied factor keeps TIMES or
        // DIVIDE; the final simplify drops that 1 again.
        TermChain copy = new TermChain("1", callback);
        for (int i = 0; i < size(); i++) {
            TermType t = types.get(i);
            Expression p = powers.get(i);
            Expression f = bases.get(i);
            Object o = items.get(i);
            Connector c = connectors.get(i);
            if (t == TermType.EXPRESSION && (p == null || p.isSingleConstant() && p.constantValue() == 1)) {
                Expression cast = (Expression) o;
                // sort runs on this chain's own bracket object, so the source chain's bracket is
                // reordered as a side effect.
                cast.sort();
                Map<String, Object> parts = cast.factorize();
                // factorize returns a map, and the chain form of the factorisation is read from
                // its jointerm entry and appended as a product.
                TermChain sub = (TermChain) parts.get(
                        "jointerm"
                );
                copy.appendFactor(sub);
            } else {
                copy.appendItem(o, t, p, f, c);
            }
        }
        copy.simplify();
        return copy;
    }

    /**
     * Turns one factor text into an item and its type, adding to items and types only. The caller
     * has already pushed the matching connector, power and base, which keeps the five lists
     * aligned. The first matching branch wins, so the order of these checks decides the type
     * whenever one marker text contains another. Text that is not a number, a bracket or function
     * placeholder, or a single letter raises IllegalArgumentException.
     */
    private TermType parseTerm(String t, Connector connector, Expression p, Expression f, int i) {
        Object term = t;
        TermType vt = TermType.ZERO;
        // Both numeric branches type a zero value as ZERO, so both 0 and 0.0 are recognised as
        // zero by their type alone.
        if (Utils.isInteger(t)) {
            Integer iVal = Integer.valueOf(t);
            vt = TermType.INTEGER;
            if (iVal == 0) {
                vt = TermType.ZERO;
            }
            term = iVal;
            items.add(term);

        } else if (Utils.isDecimal(t)) {
            Double dVal = Double.valueOf(t);
            vt = TermType.DOUBLE;
            if (dVal == 0) {
                vt = TermType.ZERO;
            }
            items.add(dVal);

        } else if (t.contains(Expression.PIPE_MARK + Expression.X_MARK)) {
            // A bracket placeholder is swapped for its Expression from
            // Expression.bracketSubexpressions, and that object becomes the item.
            vt = TermType.EXPRESSION;
            term = Expression.bracketSubexpressions.get(t);
            items.add(term);

        } else {
            // Each function placeholder is looked up in Expression.functionSubexpressions, and the
            // result is wrapped in the MathFunction that matches the token.
            if (t.contains(Expression.HASH_MARK + Expression.SIN_TOKEN)) {
                vt = TermType.SIN;
                items.add(new SinFunction(Expression.functionSubexpressions.get(t)));

            } else if (t.contains(Expression.HASH_MARK + Expression.SINA_TOKEN)) {
                vt = TermType.SINA;
                items.add(new ArcSinFunction(Expression.functionSubexpressions.get(t)));

            } else if (t.contains(Expression.HASH_MARK + Expression.COS_TOKEN)) {
                vt = TermType.COS;
                items.add(new CosFunction(Expression.functionSubexpressions.get(t)));

            } else if (t.contains(Expression.HASH_MARK + Expression.COSA_TOKEN)) {
                vt = TermType.COSA;
                items.add(new ArcCosFunction(Expression.functionSubexpressions.get(t)));

            } else if (t.contains(Expression.HASH_MARK + Expression.TAN_TOKEN)) {
                vt = TermType.TAN;
                items.add(new TanFunction(Expression.functionSubexpressions.get(t)));

            } else if (t.contains(Expression.HASH_MARK + Expression.TANA_TOKEN)) {
                vt = TermType.TANA;
                items.add(new ArcTanFunction(Expression.functionSubexpressions.get(t)));

            } else if (t.contains(Expression.HASH_MARK + Expression.EXP_TOKEN)) {
                vt = TermType.EXP;
                items.add(new ExpFunction(Expression.functionSubexpressions.get(t)));

            } else if (t.contains(Expression.HASH_MARK + Expression.SQR_TOKEN)) {
                vt = TermType.SQR;
                items.add(new SqrtFunction(Expression.functionSubexpressions.get(t)));

            } else if (t.contains(Expression.HASH_MARK + Expression.SQR3_TOKEN)) {
                vt = TermType.SQR3;
                items.add(new CubeRootFunction(Expression.functionSubexpressions.get(t)));

            } else if (t.contains(Expression.HASH_MARK + Expression.LOG_TOKEN)) {
                vt = TermType.LOG;
                // Only the logarithm receives the slot's base, which parseFrom resolved from the
                // base placeholder.
                items.add(new LogFunction(Expression.functionSubexpressions.get(t), f));

            } else if (Pattern.compile("^[a-z]$", Pattern.CASE_INSENSITIVE).matcher(t).find()) {
                // The pattern accepts exactly one letter of either case, such as x or Y. Longer
                // names reach the exception below.
                vt = TermType.UNKNOWN;
                term = t;
                items.add(term);

            } else {
                throw new IllegalArgumentException("Invalid Term");
            }
        }
        types.add(vt);
        return vt;
    }

    /**
     * Gives the inner factor for the power rule: 1 for a bare variable, 0 for a number (also
     * recorded as a step), differentiate on a clone for a bracket, and the function's own
     * differentiate otherwise. steps is cleared first, and only the function case adds entries
     * beyond the numeric 0.
     */
    private Expression innerDerivative(TermType t, Object o, String varName, List<String> steps) {
        steps.clear();
        if (t == TermType.UNKNOWN) {
            return new Expression("1");
        } else if (t == TermType.EXPRESSION) {
            Expression e = ((Expression) o).clone();
            e.differentiate(varName);
            return e;
        } else if (Utils.contains(numericTypes, t)) {
            steps.add("0");
            return new Expression("0");
        } else {
            MathFunction fn = (MathFunction) o;
            return fn.differentiate(varName, steps);
        }
    }

    /**
     * Builds display text for content raised to power: the content (a bracket through
     * toSimpleString), then ^(, the power's text and ). differentiate uses it for step text and
     * for its label chain.
     */
    private String powerLabel(Object content, Expression power, TermType t) {
        String sContent = content.toString();
        if (t == TermType.EXPRESSION) {
            sContent = ((Expression) content).toSimpleString();
        }
        return sContent + "^(" + power.toString() + ")";
    }

    public void removeAt(int index) {
        removeRange(index, 1);
    }

    /**
     * Moves the factor at index across the division bar without changing its value. An existing
     * exponent is negated in place, and an absent one becomes -1. So a divisor y with exponent 2
     * becomes a multiplied y with the negated exponent, and a multiplied x becomes a divisor x
     * with exponent -1. Inverting slot 0 makes it DIVIDE, after which normalizeConnectors inserts
     * a leading 1 and every later slot shifts by one.
     */
    private void invertAt(int index) {
        Expression p = powers.get(index);
        if (p != null) {
            p = powers.get(index);
            p.negate();
        } else {
            p = Expression.fromDouble(
                    CommonUtils.toDouble(-1)
            );
        }
        powers.set(index, p);
        if (connectors.get(index) == Connector.DIVIDE) {
            connectors.set(index, index == 0 ? Connector.NONE : Connector.TIMES);
        } else {
            connectors.set(index, Connector.DIVIDE);
        }
        normalizeConnectors();
    }

    /**
     * Inserts another chain's factors at index as a product; see insertAtWithOp.
     */
    public void insertAt(int index, TermChain chain) {
        insertAtWithOp(index, chain, Connector.TIMES);
    }

    public void appendFactor(TermChain chain) {
        appendWithOp(chain, Connector.TIMES);
    }

    /**
     * With DIVIDE, the argument's connectors are swapped in place before its lists are appended,
     * so the caller's chain is changed. For example, appending 2*x with DIVIDE adds /2/x. The two
     * signs are then combined by ExpressionMath.signOfMatch.
     */
    public void appendWithOp(TermChain chain, Connector connector) {
        if (connector.equals(Connector.DIVIDE)) {
            chain.swapMulDiv();
        }
        appendAll(chain.getItems(), chain.getTypes(), chain.getPowers(), chain.getBases(), chain.getConnectors());
        sign = ExpressionMath.signOfMatch(sign, chain.getSign());
    }

    /**
     * Inserts one factor at i in all five lists. A NONE connector becomes TIMES unless i is 0.
     * normalizeConnectors then repairs the head, so inserting a TIMES factor at 0 gives it NONE
     * and turns the old head into TIMES.
     */
    public void insertItem(int i, Object o, TermType t, Expression power, Expression factor, Connector connector) {
        Connector c = defaultConnector(connector, i);
        items.add(i, o);
        powers.add(i, power);
        bases.add(i, factor);
        types.add(i, t);
        connectors.add(i, c);
        normalizeConnectors();
    }

    /**
     * Returns without change when no connectors are given. The first incoming connector is
     * defaulted against i and written back into the caller's list. The elements are inserted as
     * they are, not copied.
     */
    public void insertAllAt(int i, List<Object> itms, List<TermType> itmTypes, List<Expression> itmPowers, List<Expression> itmBases, List<Connector> itmConnectors) {
        if (itmConnectors.size() == 0)
            return;
        Connector c = itmConnectors.get(0);
        itmConnectors.set(0, defaultConnector(c, i));
        items.addAll(i, itms);
        powers.addAll(i, itmPowers);
        bases.addAll(i, itmBases);
        types.addAll(i, itmTypes);
        connectors.addAll(i, itmConnectors);
        normalizeConnectors();
    }

    /**
     * Reads the same keys as the Map constructor. The first incoming connector is defaulted
     * against the current size of this chain rather than against i. So on a non-empty chain a NONE
     * head becomes TIMES even for i of 0, and normalizeConnectors then turns a TIMES head back
     * into NONE.
     */
    public void insertMapAt(int i, Map<String, Object> itms) {
        if (itms.size() == 0)
            return;
        List<Connector> itmConnectors = (List<Connector>) itms.get("connectors");
        if (itmConnectors.size() == 0)
            return;
        Connector c = itmConnectors.get(0);
        itmConnectors.set(0, defaultConnector(c, items.size()));
        List<Object> itemsOfDifferentType = (List<Object>) itms.get("items");
        List<Expression> itemsPowers = (List<Expression>) itms.get("powers");
        List<TermType> itemsTypes = (List<TermType>) itms.get("types");
        List<Expression> itemsBases = (List<Expression>) itms.get("bases");
        items.addAll(i, itemsOfDifferentType);
        powers.addAll(i, itemsPowers);
        types.addAll(i, itemsTypes);
        connectors.addAll(i, itmConnectors);
        bases.addAll(i, itemsBases);
        normalizeConnectors();
    }

    /**
     * Same as appendWithOp, but at position i: DIVIDE swaps the argument's connectors in place,
     * then the factors are inserted and the signs combined by ExpressionMath.signOfMatch.
     * expandPowerAt relies on this to put a bracket's divide operator on every factor the bracket
     * splits into.
     */
    public void insertAtWithOp(int i, TermChain chain, Connector connector) {
        if (connector.equals(Connector.DIVIDE)) {
            chain.swapMulDiv();
        }
        insertAllAt(i, chain.getItems(), chain.getTypes(), chain.getPowers(), chain.getBases(), chain.getConnectors());
        sign = ExpressionMath.signOfMatch(sign, chain.getSign());
    }

    /**
     * Adds one factor at the end. A NONE connector becomes TIMES unless the chain is empty.
     */
    public void appendItem(Object o, TermType t, Expression power, Expression factor, Connector connector) {
        Connector c = defaultConnector(connector, items.size());
        items.add(o);
        powers.add(power);
        types.add(t);
        connectors.add(c);
        bases.add(factor);
        normalizeConnectors();
    }

    /**
     * Returns without change when the connector list is empty, whatever the other lists hold. The
     * first incoming connector is defaulted against the current size and written back into the
     * caller's list, so a chain whose head is NONE is joined with TIMES.
     */
    public void appendAll(List<Object> itms, List<TermType> itmTypes, List<Expression> itmPowers, List<Expression> itmBases, List<Connector> itmConnectors) {
        if (itmConnectors.size() == 0)
            return;
        Connector c = itmConnectors.get(0);
        itmConnectors.set(0, defaultConnector(c, items.size()));
        items.addAll(itms);
        powers.addAll(itmPowers);
        types.addAll(itmTypes);
        connectors.addAll(itmConnectors);
        bases.addAll(itmBases);
        normalizeConnectors();
    }

    /**
     * Map form of appendAll, reading the keys items, powers, types, connectors and bases. An empty
     * map or an empty connector list leaves the chain unchanged.
     */
    public void appendMap(Map<String, Object> itms) {
        if (itms.size() == 0)
            return;
        List<Connector> itmConnectors = (List<Connector>) itms.get("connectors");
        if (itmConnectors.size() == 0)
            return;
        Connector c = itmConnectors.get(0);
        itmConnectors.set(0, defaultConnector(c, items.size()));
        List<Object> itemsOfDifferentType = (List<Object>) itms.get("items");
        List<Expression> itemsPowers = (List<Expression>) itms.get("powers");
        List<TermType> itemsTypes = (List<TermType>) itms.get("types");
        List<Expression> itemsBases = (List<Expression>) itms.get("bases");
        items.addAll(itemsOfDifferentType);
        powers.addAll(itemsPowers);
        types.addAll(itemsTypes);
        connectors.addAll(itmConnectors);
        bases.addAll(itemsBases);
        normalizeConnectors();
    }

    // Replace terms
    public void replaceItem(int i, Object o, TermType t, Expression power, Expression factor, Connector connector) {
        // Overwrites slot i in all five lists, with the connector defaulted against i as in
        // insertItem. cancelEqualFactors uses this to turn matched factors into 1 without shifting
        // any index.
        Connector c = defaultConnector(connector, i);
        items.set(i, o);
        powers.set(i, power);
        bases.set(i, factor);
        types.set(i, t);
        connectors.set(i, c);
        normalizeConnectors();
    }

    /**
     * Removes count slots starting at i from every list through subList views. normalizeConnectors
     * then repairs the head: removing 2 from 2/x leaves /x, which becomes 1/x.
     */
    public void removeRange(int i, int count) {
        items.subList(i, i + count).clear();
        powers.subList(i, i + count).clear();
        types.subList(i, i + count).clear();
        connectors.subList(i, i + count).clear();
        bases.subList(i, i + count).clear();
        normalizeConnectors();
    }

    /**
     * Returns this chain divided by chain, working on clones so neither input changes. swapMulDiv
     * turns each connector of the divisor copy into the opposite one, so 2*x becomes /2/x before
     * it is appended.
     */
    public TermChain divideBy(TermChain chain) {
        TermChain copy = this.clone();
        TermChain chainCopy = chain.clone();
        chainCopy.swapMulDiv();
        chainCopy.connectors.set(0, Connector.DIVIDE);
        copy.appendFactor(chainCopy);
        return copy;
    }

    /**
     * Returns a new chain with the other chain's factors after this one's; the result is minus
     * exactly when the two signs differ. The lists are added directly, without defaultConnector or
     * normalizeConnectors, so the other chain's first connector is forced to TIMES here by hand.
     */
    public TermChain multiplyBy(TermChain chain) {
        TermChain copy = clone();
        TermChain chainCopy = chain.clone();
        copy.setSign(!getSign().equals(chain.getSign()) ? ExpressionMath.minusSign : ExpressionMath.plusSign);
        chainCopy.getConnectors().set(0, Connector.TIMES);
        copy.items.addAll(chainCopy.getItems());
        copy.powers.addAll(chainCopy.getPowers());
        copy.bases.addAll(chainCopy.getBases());
        copy.types.addAll(chainCopy.getTypes());
        copy.connectors.addAll(chainCopy.getConnectors());
        return copy;
    }

    /**
     * Only plus or minus is accepted. Any other text is ignored and the sign stays as it was.
     */
    public void setSign(String sign) {
        if (sign.equals(ExpressionMath.plusSign) || sign.equals(ExpressionMath.minusSign))
            this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    /**
     * NONE is treated like TIMES and becomes DIVIDE, so the head of a swapped chain divides. The
     * chain is left in that state, because callers append or insert it behind other factors.
     */
    public void swapMulDiv() {
        int size = connectors.size();
        for (int i = 0; i < size; i++) {
            Connector c = connectors.get(i);
            if (c.equals(Connector.TIMES) || c.equals(Connector.NONE)) {
                connectors.set(i, Connector.DIVIDE);
            } else if (c.equals(Connector.DIVIDE)) {
                connectors.set(i, Connector.TIMES);
            }
        }
    }

    /**
     * Any sign other than plus, including the empty sign left by resetAll, becomes plus.
     */
    public void toggleSign() {
        sign = sign.equals(
                ExpressionMath.plusSign
        ) ? ExpressionMath.minusSign : ExpressionMath.plusSign;
    }

    /**
     * Returns a list holding this very chain unless the chain is a single bracketed factor with no
     * exponent or a constant exponent of 1. A negative chain's bracket has its signs toggled on a
     * clone before flattening.
     */
    public List<TermChain> flattenSingle() {
        // A lone bracketed expression is replaced by the terms of its flattened form
        List<TermChain> splits = new ArrayList<>();
        // In every case other than a lone bracket, the list holds only this chain itself.
        splits.add(this);
        if (size() == 1) {
            TermType t = types.get(0);
            if (!t.equals(TermType.EXPRESSION)) {
                return splits;
            }
            if (powers.get(0) != null && !(powers.get(0).isSingleConstant() && powers.get(0).constantValue() == 1)) {
                return splits;
            }
            Expression e = ((Expression) items.get(0)).clone();
            if (sign.equals(ExpressionMath.minusSign))
                e.toggleSigns();
            // The list is replaced by the terms of the flattened copy, so the caller gets the
            // bracket's terms instead of this chain.
            splits = e.flatten().getTerms();
        }
        return splits;
    }

    /**
     * Reads only the first item, with the chain's sign. It is meaningful once the chain has been
     * collapsed to one number, as evaluate does.
     */
    public double signedValue() {
        double sign = this.sign.equals(ExpressionMath.minusSign) ? -1 : 1;
        Object item = items.get(0);
        return sign * CommonUtils.toDouble(item);
    }

    /**
     * Gives the whole-number exponent of the first factor equal to item. It returns 0 when there
     * is no such factor or it is a divisor, 1 when it has no exponent, and -1 when the exponent is
     * not a single constant that typeOf calls INTEGER. A null item asks for degree() of the whole
     * chain instead.
     */
    public int exponentOf(Object item) {
        if (item == null)
            return degree();
        int index = items.indexOf(item);
        if (index < 0 || connectors.get(index) == Connector.DIVIDE)
            return 0;
        Expression power = powers.get(index);
        if (power == null)
            return 1;
        if (!power.isSingleConstant())
            return -1;
        TermType type = typeOf(power.constantValue());
        if (type == TermType.INTEGER)
            return CommonUtils.toInt(power.constantValue());
        return -1;
    }

    /**
     * Adds two like terms and reads only this chain's non-constant part, so the caller must make
     * sure both chains share it. For 3*x and -5*x the numeric factors sum to -2. The part x is
     * taken, turned to minus, and 2 is put in front, giving -2*x.
     */
    public TermChain addTerms(TermChain other) {
        // Two bare numbers are added by their signed values and parsed back into a number chain.
        if (isSingleConstant() && other.isSingleConstant()) {
            double total = leadingValue() + other.leadingValue();
            return new TermChain("" + total, callback);
        }
        double totalCoeff = numericFactor() + other.numericFactor();
        TermChain leftPart = nonConstantPart();
        // When this chain has no non-constant factor, the result is just the summed coefficient.
        if (Expression.equalsNullSafe(leftPart, null)) {
            return new TermChain("" + totalCoeff, callback);
        }
        TermChain sumTerm = leftPart;
        // The old head needs TIMES because the coefficient is inserted in front of it with NONE.
        Connector rootConnector = sumTerm.connectors.get(0);
        if (rootConnector.equals(Connector.NONE)) {
            sumTerm.connectors.set(0, Connector.TIMES);
        }
        // nonConstantPart starts from a parsed 1, so its sign is plus, and one toggle makes it
        // minus.
        if (totalCoeff < 0) {
            sumTerm.toggleSign();
        }
        totalCoeff = Math.abs(totalCoeff);
        double modifiedValue = CommonUtils.roundDecimal(
                totalCoeff, ExpressionMath.precision
        );
        // The rounded value is kept only when rounding changes the whole part returned by
        // CommonUtils.toInt, or when the sum is below ExpressionMath.tolerance. Otherwise the
        // unrounded sum is used.
        if (
                CommonUtils.toInt(totalCoeff) == CommonUtils.toInt(modifiedValue) &&
                        totalCoeff >= ExpressionMath.tolerance
        ) {
            modifiedValue = totalCoeff;
        }
        // The coefficient goes straight into the lists without normalizeConnectors, and it is
        // typed DOUBLE even when it is whole.
        sumTerm.items.add(0, modifiedValue);
        sumTerm.types.add(0, TermType.DOUBLE);
        sumTerm.powers.add(0, null);
        sumTerm.bases.add(0, null);
        sumTerm.connectors.add(0, Connector.NONE);
        return sumTerm;
    }

    /**
     * Returns a clone with the expression appended as one bracket divisor, so x and (x+1) give
     * x/(x+1); this chain is unchanged.
     */
    public TermChain divideByExpression(Expression other) {
        TermChain divisorTerm = clone();
        divisorTerm.appendItem(
                other.clone(),
                TermType.EXPRESSION,
                null,
                null,
                Connector.DIVIDE
        );
        return divisorTerm;
    }

    /**
     * Same as withoutTermMatching with no base to match.
     */
    public TermChain withoutTerm(Object item, Connector connector, Expression power) {
        return withoutTermMatching(item, connector, power, null);
    }

    /**
     * Returns a copy without the first factor equal to item. It returns null when there is no such
     * factor, when the factor sits on the other side of the division bar from connector, or when
     * its exponent or base differs. The removal is done by index on a clone, which keeps the
     * factor order, and a copy left empty becomes 1.
     */
    public TermChain withoutTermMatching(Object item, Connector connector, Expression power, Expression base) {
        int index = items.indexOf(item);
        if (index < 0) {
            return null;
        }
        Connector termConnector = connectors.get(index);
        if (!canCombine(termConnector, connector)) {
            return null;
        }
        Expression termPower = powers.get(index);
        if (!Expression.equalsNullSafe(termPower, power)) {
            return null;
        }
        Expression termBase = bases.get(index);
        if (!Expression.equalsNullSafe(termBase, base)) {
            return null;
        }
        TermChain copy = clone();
        copy.removeAt(index);
        copy.ensureNonEmpty();
        return copy;
    }

    /**
     * Returns a copy with the first factor equal to the variable name removed, whatever its
     * exponent or connector. Without such a factor the copy is unchanged, and a copy left empty
     * becomes 1.
     */
    public TermChain withoutVariable(String varName) {
        TermChain copy = clone();
        if (items.contains(varName)) {
            int index = items.indexOf(varName);
            copy.removeAt(index);
        }
        copy.ensureNonEmpty();
        return copy;
    }

    /**
     * Collects in order, with their connectors, every factor that is not a plain number without an
     * exponent; a number raised to a power counts as non-constant. Factor, exponent and base
     * objects are shared with this chain, not copied. So 2*x^(3)/4 gives x^(3), and 2/4 gives
     * null.
     */
    public TermChain nonConstantPart() {
        TermChain remainder = new TermChain("1",callback);
        // clearAll empties the seed 1 but keeps its plus sign, which addTerms relies on.
        remainder.clearAll();
        boolean foundNonConstant = false;
        int itemCount = size();

        for (int i = 0; i < itemCount; i++) {
            TermType itemType = types.get(i);
            Expression itemPower = powers.get(i);
            Expression itemBase = bases.get(i);
            Object item = items.get(i);
            Connector connector = connectors.get(i);
            if (Utils.contains(numericTypes, itemType) && itemPower == null) {
                continue;
            }
            remainder.getItems().add(item);
            remainder.getTypes().add(itemType);
            remainder.getPowers().add(itemPower);
            remainder.getBases().add(itemBase);
            remainder.getConnectors().add(connector);
            foundNonConstant = true;
        }
        if (!foundNonConstant) {
            return null;
        }
        remainder.normalizeConnectors();
        return remainder;
    }

    /**
     * Returns [numerator, denominator], two chains in which every factor uses TIMES; divisors go
     * to the denominator. The numerator takes this chain's sign, and the denominator stays plus.
     * Both start from 1 and are simplified, so 2*x/y gives 2*x and y, and a chain with no divisor
     * gives a denominator of 1.
     */
    public List<TermChain> splitByConnector() {
        TermChain numeratorTerm = new TermChain("1",callback);
        TermChain denominatorTerm = new TermChain("1",callback);
        TermChain itemTerm = clone();
        numeratorTerm.setSign(itemTerm.sign);
        int size = size();
        for (int i = 0; i < size; i++) {
            TermType entryType = itemTerm.getTypes().get(i);
            Expression entryPower = itemTerm.getPowers().get(i);
            Expression entryBase = itemTerm.getBases().get(i);
            Object entryItem = itemTerm.getItems().get(i);
            // The connector is read from this chain while the factor comes from the clone; both
            // lists follow the same order.
            if (connectors.get(i) == Connector.DIVIDE) {
                denominatorTerm.appendItem(
                        entryItem,
                        entryType,
                        entryPower,
                        entryBase,
                        Connector.TIMES
                );
            } else {
                numeratorTerm.appendItem(
                        entryItem,
                        entryType,
                        entryPower,
                        entryBase,
                        Connector.TIMES
                );
            }
        }
        numeratorTerm.simplify();
        denominatorTerm.simplify();
        List<TermChain> parts = new ArrayList<>();
        parts.add(numeratorTerm);
        parts.add(denominatorTerm);
        return parts;
    }

    /**
     * Runs the default collector on this chain with no target.
     */
    public List<String> collectSteps() {
        return collectWith(null, null);
    }

    /**
     * A null collector is replaced by one that forwards to ExpressionUtils.collectTerms. The
     * result is whatever list the collector returns.
     */
    public List<String> collectWith(ExpressionUtils.TermCollector collector, Object data) {
        if (collector == null) {
            collector = new ExpressionUtils.TermCollector() {
                @Override
                public List<String> collect(Object expr, Object target) {
                    return ExpressionUtils.collectTerms(expr, target);
                }
            };
        }
        return collector.collect(this, data);
    }

    /**
     * Does nothing when the chain has no StepRecorder.
     */
    public void notifyListener() {
        if (callback != null) {
            callback.record();
        }
    }

    /**
     * For each bracket with no exponent or an exponent of 1 and no term with a plus sign, toggles
     * the signs inside it and toggles the chain sign once. Two such brackets toggle the sign twice.
     */
    public void flipInnerSign() {
        int size = size();
        for (int i = 0; i < size; i++) {
            Object item = items.get(i);
            TermType type = types.get(i);
            Expression power = powers.get(i);
            if (type == TermType.EXPRESSION && (
                    power == null ||
                            power.isOne()
            )) {
                Expression as = (Expression) item;
                if (as.hasNoPositiveTerm()) {
                    as.toggleSigns();
                    toggleSign();
                }
            }
        }
    }

    /**
     * True when neither connector is DIVIDE or both are the same, that is, when two factors sit on
     * the same side of the division bar. So (NONE, TIMES) and (DIVIDE, DIVIDE) combine, while
     * (TIMES, DIVIDE) does not.
     */
    public static boolean canCombine(Connector left, Connector right) {
        return !(left.equals(Connector.DIVIDE)) &&
                !right.equals(Connector.DIVIDE) ||
                left.equals(right);
    }

    /**
     * Puts an integer 1 back into a chain emptied by a removal, so reads of slot 0, such as
     * isSingleConstant, still find a factor.
     */
    public void ensureNonEmpty() {
        if (size() == 0) {
            insertItem(
                    0,
                    Integer.valueOf(1),
                    TermType.INTEGER,
                    null,
                    null,
                    Connector.NONE
            );
        }
    }

    /**
     * Cleans the chain in place without multiplying numbers together. It drops unit numbers,
     * exponents of 1 and factors with a zero exponent, removes zero terms from brackets, and
     * normalises functions. For 2*1*x^(1)*y^(0) it leaves 2*x, while 2*3*x keeps both numbers. A
     * zero numeric factor turns the whole chain into 0, a chain left with nothing becomes 1, and
     * the sign is kept in both cases.
     */
    public void simplify() {
        double numericTerm = numericFactor();
        // numericFactor only multiplies plain numbers without exponents, so a 0 raised to a power
        // does not trigger this branch.
        if (numericTerm == 0) {
            clearAll();
            items.add(0, 0);
            types.add(0, TermType.INTEGER);
            bases.add(0, null);
            powers.add(0, null);
            connectors.add(0, Connector.NONE);
            return;
        }
        List<TermType> mtypes = new ArrayList<>();
        List<Expression> mpowers = new ArrayList<>();
        List<Expression> mbases = new ArrayList<>();
        List<Object> mitems = new ArrayList<>();
        List<Connector> mconnectors = new ArrayList<>();
        int size = size();
        for (int i = 0; i < size; i++) {
            TermType t = types.get(i);
            Expression p = powers.get(i);
            Expression f = bases.get(i);
            Object o = items.get(i);
            Connector c = connectors.get(i);
            // An exponent for which isOne holds is dropped before the constant checks below, so
            // the factor is kept without it.
            if (p != null && p.isOne()) {
                p = null;
            }
            if (!Utils.contains(numericTypes, t) && !t.equals(TermType.UNKNOWN)) {
                if (t.equals(TermType.EXPRESSION)) {
                    Expression e = (Expression) o;
                    e.removeZeroTerms();
                } else {
                    MathFunction e = (MathFunction) o;
                    e.normalize();
                }
            }
            // Numbers that round to 1 at ExpressionMath.precision are dropped even when they carry
            // an exponent or a divide connector, because they do not change the product.
            if (Utils.contains(numericTypes, t) && CommonUtils.roundDecimal(
                    CommonUtils.toDouble(o),
                    ExpressionMath.precision
            ) == 1) {
                continue;
            }
            // Constant exponents are compared after rounding at ExpressionMath.precision, so an
            // exponent that rounds to 1 is removed and the factor is kept bare.
            if (p != null && p.isSingleConstant()) {
                if (CommonUtils.roundDecimal(p.constantValue(), ExpressionMath.precision) == 1) {
                    mtypes.add(t);
                    mpowers.add(null);

                } else if (CommonUtils.roundDecimal(p.constantValue(), ExpressionMath.precision) == 0) {
                    // anything raised to zero is dropped
                    continue;
                } else {
                    mtypes.add(t);
                    mpowers.add(p);
                }
            } else {
                mtypes.add(t);
                mpowers.add(p);
            }
            mbases.add(f);
            mitems.add(o);
            mconnectors.add(c);
        }
        // When every factor was dropped, the chain becomes a single integer 1.
        if (mitems.size() == 0) {
            clearAll();
            items.add(0, 1);
            types.add(0, TermType.INTEGER);
            bases.add(0, null);
            powers.add(0, null);
            connectors.add(0, Connector.NONE);
        } else {
            // The filtered lists replace the old list objects. normalizeConnectors then repairs a
            // head left with TIMES or DIVIDE after the first factor was dropped.
            items = mitems;
            types = mtypes;
            powers = mpowers;
            bases = mbases;
            connectors = mconnectors;
        }
        normalizeConnectors();
    }

    /**
     * Turns each divisor that depends on varName into a multiplied factor with a negated exponent,
     * through invertAt; an empty varName selects divisors that contain any variable. A divisor
     * qualifies through a variable in its exponent or bracket, by being that letter, or as a
     * function that depends on it; plain numbers stay divisors. For x/(x+1)/2 and x, the bracket
     * becomes a multiplied factor with exponent -1 and /2 is kept. Only divide slots are touched,
     * and slot 0 never divides after normalizeConnectors, so no leading 1 is inserted here.
     */
    public void cancelDivisors(String varName) {
        int size = size();
        for (int i = 0; i < size; i++) {
            Expression p = powers.get(i);
            Object o = items.get(i);
            TermType t = types.get(i);
            Connector c = connectors.get(i);
            if (c != Connector.DIVIDE) {
                continue;
            }
            if (p != null && ((varName.equals("") && p.getVariableNames().size() > 0) || p.containsVariable(varName))) {
                // pass
            } else if (t == TermType.EXPRESSION) {
                Expression e = (Expression) o;
                if ((varName.equals("") && e.getVariableNames().size() > 0) || e.containsVariable(varName)) {
                    // pass
                } else {
                    continue;
                }
            } else if (t == TermType.UNKNOWN && (varName.equals("") || o.toString().equals(varName))) {
                // pass
            } else if (MathFunction.class.isAssignableFrom(o.getClass())) {
                MathFunction ms = (MathFunction) o;
                if ((varName.equals("") && ms.getVariables().size() > 0) || ms.dependsOn(varName)) {
                    // pass
                } else {
                    continue;
                }
            } else {
                continue;
            }

            invertAt(i);

        }
    }

    /**
     * Gives the polynomial degree of this product: 0 for a bare number, otherwise the largest
     * exponent among letter factors, with a missing exponent counted as 1. Any bracket or function
     * factor gives -1, and a non-constant exponent adds nothing. So 3*x^(2)*y gives 2 and 2*sin(x)
     * gives -1. Connectors are not read, so a divisor letter counts like a multiplied one.
     */
    public int degree() {
        if (isSingleConstant()) {
            return 0;
        }

        int deg = 0;

        int size = size();

        for (int i = 0; i < size; i++) {
            Expression p = powers.get(i);
            TermType t = types.get(i);
            if (Utils.contains(numericTypes, t)) {
                continue;
            }
            if (!t.equals(TermType.UNKNOWN)) {
                deg = -1;
                break;
            }
            if (p == null) {
                deg = Math.max(deg, 1);
            } else if (p.isSingleConstant()) {
                deg = Math.max(deg, CommonUtils.toInt(p.constantValue()));
            } else {
                deg = Math.max(deg, -1);
            }
        }
        return deg;
    }

    /**
     * Like degree, but returns the exponent of the last letter factor rather than the largest. A
     * bracket, a function or a non-constant exponent stops the scan with -1. So x^(3)*y gives 1,
     * and x*y^(2) gives 2.
     */
    public int lastVariableDegree() {
        if (isSingleConstant()) {
            return 0;
        }

        int deg = 0;

        int size = size();

        for (int i = 0; i < size; i++) {
            Expression p = powers.get(i);
            TermType t = types.get(i);
            if (Utils.contains(numericTypes, t) || t == TermType.UNKNOWN) {
                // pass
            } else {
                deg = -1;
                break;
            }
            if (Utils.contains(numericTypes, t)) {
                continue;
            }
            if (p == null) {
                deg = 1;
                continue;
            } else if (p.isSingleConstant()) {
                deg = CommonUtils.toInt(p.constantValue());
                continue;
            } else {
                deg = -1;
                break;
            }
        }
        return deg;
    }

    /**
     * Candidates are factors with an exponent that has no term with a plus sign, such as -1. Of
     * these, the ones depending on varName (all of them when varName is empty) are inverted by
     * invertAt.
     */
    public void invertNegativePowers(String varName) {
        int size = size();
        for (int i = 0; i < size; i++) {
            Expression p = powers.get(i);
            Object o = items.get(i);
            TermType t = types.get(i);
            if (p == null || !p.hasNoPositiveTerm()) {
                continue;
            }
            if (varName.equals("") || p.containsVariable(varName)) {
                // pass
            } else if (t == TermType.EXPRESSION) {
                if (!((Expression) o).containsVariable(varName)) {
                    continue;
                }
            } else if (t == TermType.UNKNOWN && o.toString().equals(varName)) {
                // pass
            } else if (MathFunction.class.isAssignableFrom(o.getClass())) {
                if (!((MathFunction) o).dependsOn(varName)) {
                    continue;
                }
            } else {
                continue;
            }

            // invertAt negates the exponent and flips the connector, so a multiplied x with
            // exponent -2 moves to the divide side with the exponent negated.
            invertAt(i);

        }
    }

    /**
     * Cancels factors shared by numerator and denominator after factorising bracketed factors.
     * Returns no steps and leaves the chain untouched when there is no division, when either side
     * reduces to a bare constant, or when nothing cancels.
     */
    public List<String> factorSteps() {

        // The steps are the chain before cancelling, the chain after, and then the collector's
        // steps; no steps means nothing changed.
        List<String> steps = new ArrayList<>();

        // A bare number has nothing to cancel.
        if (this.isSingleConstant()) {
            return steps;
        }
        if (!connectors.contains(Connector.DIVIDE)) {
            return steps;
        }

        // The numerator keeps the chain's sign. Each side is then factorised on its own, so
        // factors shared by both sides show up as equal slots.
        List<TermChain> chains = splitByConnector();

        TermChain top = chains.get(0).factorizedCopy();
        TermChain bottom = chains.get(1).factorizedCopy();

        // A side that reduces to a bare constant stops the process, and the chain stays as it was.
        if (top.isSingleConstant() || bottom.isSingleConstant()) {
            return steps;
        }

        // Recombines both sides into one chain with the denominator's factors turned into
        // divisors, so canCancelAt can find pairs on opposite sides.
        TermChain jointTerm = top.divideBy(bottom);

        // Cancelling replaces pairs with 1 and simplify then removes them, so a smaller size is
        // how a successful cancel is detected.
        int oldSize = jointTerm.size();
        String oldText = jointTerm.toString();

        jointTerm.cancelEqualFactors();
        int newSize = jointTerm.size();

        if (oldSize > newSize) {
            steps.add(oldText);
            steps.add(jointTerm.toString());
            steps.addAll(jointTerm.collectSteps());

            // The chain is rebuilt from the cancelled form. clearAll keeps the current sign, which
            // appendFactor then combines with the joint chain's sign.
            clearAll();

            appendFactor(jointTerm);
        }

        return steps;
    }

    /**
     * Replaces this chain with its derivative with respect to varName and returns the step texts.
     * Divisors that depend on the variable first become negative exponents, so that only products
     * remain. By the product rule, each dependent factor is then differentiated in turn on a fresh
     * clone while the other factors are kept, and the resulting products are summed. Finally
     * negative exponents move back below the bar, and repeated steps are removed.
     */
    public List<String> differentiate(String varName) {

        List<String> steps = new ArrayList<>();

        steps.add("");

        boolean containsVar = containsVariable(varName);
        Integer zero = 0;

        // A chain without the variable has derivative 0. Its factors are replaced, but its sign
        // field is not reset.
        if (!containsVar) {
            removeRange(0, size());
            appendItem(
                    zero,
                    TermType.ZERO,
                    null,
                    null,
                    Connector.NONE
            );
            steps.add(toString());
            return steps;
        }
        // After this, every factor that depends on varName is multiplied, so the power rule with a
        // negative exponent covers quotients: 1/x becomes x^(-1).
        cancelDivisors(varName);

        int size = size();
        Expression sum = null;

        for (int i = 0; i < size; i++) {
            // Each product-rule term starts from a clone of the whole chain, so removing and
            // inserting at i does not disturb the factors used for later values of i. The clone
            // keeps the factor order, so i addresses the same factor in both.
            TermChain newChain = clone();
            Object item = newChain.getItems().get(i);
            TermType type = newChain.getTypes().get(i);
            Expression power = newChain.getPowers().get(i);
            boolean containsInPower = false;
            boolean containsInItem = false;
            // A factor depends on the variable through its exponent, through its content, or both.
            // Those three cases pick the power rule, the exponential rule and the general f^g rule
            // below.
            if (power != null) {
                if (power.containsVariable(varName)) {
                    containsInPower = true;
                }
            }
            if (type == TermType.EXPRESSION) {
                Expression e = (Expression) item;
                if (e.containsVariable(varName)) {
                    containsInItem = true;
                }
            } else if (type == TermType.UNKNOWN && item.toString().equals(varName)) {
                containsInItem = true;
            }
            // Function factors are checked separately, so a function whose argument holds the
            // variable counts as dependent even though its type is neither EXPRESSION nor UNKNOWN.
            if (MathFunction.class.isAssignableFrom(item.getClass())) {
                MathFunction fn = (MathFunction) item;
                if (fn.dependsOn(varName)) {
                    containsInItem = true;
                }
            }

            if (containsInPower || containsInItem) {
                // The factor is removed and its derivative pieces are inserted at the same slot. A
                // missing exponent is treated as 1 in the formulas.
                newChain.removeAt(i);
                if (power == null) {
                    power = new Expression("1");
                }
                ArrayList<String> innerSteps = new ArrayList<>();
                // Label chain for the factor as written, built with powerLabel. It is used only in
                // the step text of the two branches where the exponent depends on the variable.
                TermChain powerExpression = fromExpression(new Expression(
                        powerLabel(item, power, type)
                ));
                List<String> newSteps;
                if (containsInItem && !containsInPower) {
                    // Power rule: the exponent comes down and is reduced by one
                    Expression reducedPower = power.clone();
                    reducedPower.subtractTerm(parse("1"));
                    String reducedLabel = powerLabel(item, reducedPower, type);
                    // The inner derivative is 1 for the bare variable and 0 for a number. So x^(3)
                    // contributes the factors 3, 1 and x^(2).
                    Expression expr = innerDerivative(
                            type,
                            item,
                            varName,
                            innerSteps
                    );
                    // The step text shows the remaining chain times the exponent, then the inner
                    // derivative steps, then the reduced power when the exponent is not 1.
                    newSteps = ExpressionUtils.mergeSteps(
                            ExpressionUtils.productStep(
                                    newChain.toString(),
                                    power.toDisplayString(),
                                    false,
                                    false
                            ),
                            innerSteps,
                            TermChain.class,
                            false,
                            false
                    );
                    if (!power.isOne()) {
                        newSteps = ExpressionUtils.mergeSteps(
                                newSteps,
                                reducedLabel,
                                TermChain.class,
                                false,
                                false
                        );
                    }
                    // An inner derivative of 1 is not inserted: the exponent goes to i and the
                    // factor with its reduced exponent to i+1. For an exponent of 1, only that 1
                    // takes the factor's place. So 3*x^(2) gives the factors 3, 2 and x with its
                    // exponent reduced by one.
                    if (expr.isOne()) {
                        newChain.insertItem(
                                i,
                                power,
                                TermType.EXPRESSION,
                                null,
                                null,
                                Connector.TIMES
                        );
                        if (!power.isOne()) {
                            newChain.insertItem(
                                    i + 1,
                                    item,
                                    type,
                                    reducedPower,
                                    null,
                                    Connector.TIMES
                            );
                        }
                    } else {
                        // Otherwise the chain rule puts the exponent, the inner derivative and the
                        // factor with its reduced exponent at i, i+1 and i+2. For sin(x)^(2) these
                        // are 2, the derivative returned by the sine function, and sin(x) with its
                        // exponent reduced by one.
                        newChain.insertItem(
                                i,
                                power,
                                TermType.EXPRESSION,
                                null,
                                null,
                                Connector.TIMES
                        );
                        newChain.insertItem(
                                i + 1,
                                expr,
                                TermType.EXPRESSION,
                                null,
                                null,
                                Connector.TIMES
                        );
                        if (!power.isOne()) {
                            newChain.insertItem(
                                    i + 2,
                                    item,
                                    type,
                                    reducedPower,
                                    null,
                                    Connector.TIMES
                            );
                        }
                    }
                } else if (!containsInItem && containsInPower) {
                    // Only the exponent depends on the variable
                    Expression powerCopy = power.clone();
                    // Differentiating a clone keeps power intact for the factor that is put back
                    // after the derivative pieces.
                    List<String> powerSteps = powerCopy.differentiate(varName);
                    int insertIndex;
                    Connector insertConnector;
                    // An ExpFunction whose argument is one, raised to u, is rewritten as an
                    // ExpFunction of u itself. The result is then the derivative of u times that
                    // function, without a log factor.
                    if (type == TermType.EXP && ((ExpFunction) item).argument.isOne()) {
                        MathFunction expFn = new ExpFunction(power.clone());
                        item = Expression.parse(expFn.toString());
                        newSteps = ExpressionUtils.mergeSteps(
                                powerSteps,
                                expFn.toString(),
                                TermChain.class,
                                true,
                                false
                        );
                        newChain.insertItem(
                                i,
                                powerCopy,
                                TermType.EXPRESSION,
                                null,
                                null,
                                Connector.TIMES
                        );
                        insertIndex = i + 1;
                        // The rewritten factor is inserted as a bracket with no exponent, because
                        // u now sits inside the function.
                        type = TermType.EXPRESSION;
                        power = null;
                        insertConnector = Connector.TIMES;
                    } else {
                        // For a^u the term becomes u' * ln(a) * a^u, inserted at i, i+1 and i+2 in
                        // that order. powerCopy holds u' once differentiated.
                        MathFunction log = new LogFunction(new Expression(
                                item.toString()
                        ));
                        Expression logExpression = new Expression(
                                log.toString()
                        );
                        newSteps = ExpressionUtils.mergeSteps(
                                ExpressionUtils.mergeSteps(
                                        powerSteps,
                                        logExpression.toString(),
                                        TermChain.class,
                                        true,
                                        false
                                ),
                                powerExpression.toString(),
                                TermChain.class,
                                false,
                                false
                        );
                        newChain.insertItem(
                                i,
                                powerCopy,
                                TermType.EXPRESSION,
                                null,
                                null,
                                Connector.TIMES
                        );
                        newChain.insertItem(
                                i + 1,
                                logExpression,
                                TermType.EXPRESSION,
                                null,
                                null,
                                Connector.TIMES
                        );
                        insertIndex = i + 2;
                        insertConnector = Connector.TIMES;
                    }
                    // Both exponential forms end by putting the original or rewritten factor after
                    // the inserted derivative factors.
                    newChain.insertItem(
                            insertIndex,
                            item,
                            type,
                            power,
                            null,
                            insertConnector
                    );
                    newSteps.add(newChain.toString());
                } else {
                    // Both the base and the exponent depend on the variable
                    MathFunction log = new LogFunction(Expression.parse(
                            item.toString()
                    ));
                    Expression base = Expression.parse(item.toString());
                    // g/f is built from a clone before base is differentiated two lines below;
                    // computing it later would divide by f' instead of f.
                    Expression powerOverBase = power.clone().divideBy(base.clone());
                    Expression powerCopy = power.clone();
                    List<String> powerSteps = powerCopy.differentiate(varName);
                    List<String> baseSteps = base.differentiate(varName);
                    List<String> combinedSteps = ExpressionUtils.mergeSteps(
                            ExpressionUtils.mergeSteps(
                                    powerSteps,
                                    log.toString(),
                                    TermChain.class,
                                    true,
                                    false
                            ),
                            ExpressionUtils.mergeSteps(
                                    powerOverBase.toString(),
                                    baseSteps,
                                    TermChain.class,
                                    false,
                                    true
                            ),
                            Expression.class,
                            false,
                            false
                    );
                    newSteps = ExpressionUtils.mergeSteps(
                            powerExpression.toString(),
                            combinedSteps,
                            TermChain.class,
                            false,
                            true
                    );
                    // f^g becomes f^g * (g'*ln f + (g/f)*f'), where powerCopy and base hold g' and
                    // f' once differentiated. f^g itself is inserted at i and the bracketed sum at
                    // i+1.
                    Expression newExpr = powerCopy.multiply(
                            new Expression(log.toString())
                    );
                    // The two products are summed into one Expression, so that the whole sum
                    // becomes a single bracket factor next to f^g.
                    newExpr.addExpression(
                            powerOverBase.multiply(base)
                    );
                    newChain.insertItem(
                            i,
                            item,
                            type,
                            power,
                            null,
                            Connector.TIMES
                    );
                    newChain.insertItem(
                            i + 1,
                            newExpr,
                            TermType.EXPRESSION,
                            null,
                            null,
                            Connector.TIMES
                    );
                }
                // Single-term brackets inserted above, such as a constant exponent, are flattened
                // into plain factors before the product is added.
                newChain.expandNested();
                steps = ExpressionUtils.mergeSteps(
                        steps,
                        newSteps,
                        Expression.class,
                        false,
                        false
                );
                // The first product starts the sum; each later one is added as a further term.
                if (sum == null) {
                    sum = Expression.fromTerm(newChain);
                } else {
                    sum.addTerm(newChain);
                }
            }
        }
        // The original sign already went into each clone's product, so the combined result starts
        // from plus.
        clearAll();
        this.sign = ExpressionMath.plusSign;
        if (sum == null) {
            appendItem(
                    zero,
                    TermType.ZERO,
                    null,
                    null,
                    Connector.NONE
            );
        } else {
            // A sum with one term is appended as its factors; a sum with several terms is wrapped
            // as one bracket factor.
            appendFactor(
                    sum.termCount() == 1 ? sum.getTerms().get(0) : new TermChain(sum)
            );
        }
        steps.add(toString());

        List<String> comSteps = collectSteps();
        steps.addAll(comSteps);
        // Finally, factors with a negative exponent that depend on varName are moved across the
        // division bar.
        invertNegativePowers(varName);
        return EquationSolver.removeRepeatedSteps(steps);
    }

    /**
     * Replaces each bracket holding one term with that term's factors, from left to right. pointer
     * adds up the extra slots each expansion created, so index keeps pointing at the next original
     * factor. Expanding (2*x) at slot 0 adds one slot, and the old slot 1 is then read at 2.
     */
    public void expandNested() {
        int pointer = 0;
        int size = size();
        for (int i = 0; i < size; i++) {
            int index = i + pointer;
            TermType type = types.get(index);
            if (type != TermType.EXPRESSION) {
                continue;
            }
            pointer += expandPowerAt(index);
        }
    }

    /**
     * Expands the bracket at i when it holds exactly one term, and returns how many slots were
     * added (that term's factor count minus one), or 0 when nothing moved. The term is expanded
     * recursively on a clone, and the bracket's exponent is pushed into each of its factors. The
     * result is inserted with the bracket's connector, so a divided (2*x)^(2) becomes 2^(2) and
     * x^(2), both as divisors.
     */
    private int expandPowerAt(int i) {
        Expression it = (Expression) items.get(i);
        Expression p = powers.get(i);
        Connector itemCode = connectors.get(i);
        if (it.termCount() != 1) {
            return 0;
        }

        TermChain single = it.getTerms().get(0).clone();
        int before = single.size();
        int after;
        single.expandNested();
        after = single.size();
        if (p != null && single.sign.equals(ExpressionMath.minusSign)) {
            // a negative inner term keeps its bracket when raised to a power
            items.set(i, Expression.fromTerm(single));
            return 0;
        } else if (p != null) {
            single.distributeFactor(p);
        }
        removeAt(i);
        insertAtWithOp(i, single, itemCode);
        return after - 1;
    }

    public int size() {
        return items.size();
    }

    /**
     * Gives the whole-number exponent of the first factor equal to varName, whatever its
     * connector. It returns 0 when the letter is absent, 1 when it has no exponent, the constant
     * when typeOf does not call it DOUBLE (so an exponent of 0 gives 0), and -1 otherwise.
     */
    public int exponentOfVariable(String varName) {

        int index = items.indexOf(varName);
        if (index < 0)
            return 0;

        Expression power = powers.get(index);
        if (power == null)
            return 1;

        if (power.isSingleConstant() && typeOf(power.constantValue()) != TermType.DOUBLE) {
            return CommonUtils.toInt(power.constantValue());
        }
        return -1;
    }

    /**
     * Returns the exponent as an Expression: 0 when the letter is absent, 1 when it has no
     * exponent, and otherwise the stored exponent object itself, so changes to the result reach
     * this chain.
     */
    public Expression powerOf(String varName) {
        int index = items.indexOf(varName);
        if (index < 0)
            return new Expression("0");

        if (Expression.equalsNullSafe(powers.get(index), null)) {
            return new Expression("1");
        }
        return powers.get(index);
    }

    /**
     * True when any slot has type t, whatever it contains.
     */
    public boolean hasType(TermType t) {
        return hasTypeContaining(t, "");
    }

    /**
     * For a letter or numeric type, or an empty varName, only the type's presence counts. For
     * bracket and function types, at least one slot of that type must also depend on varName.
     */
    public boolean hasTypeContaining(TermType t, String varName) {

        if (varName.equals("") || t.equals(TermType.UNKNOWN) || Utils.contains(numericTypes, t)) {
            return types.contains(t);
        }
        if (!types.contains(t))
            return false;
        Object o;
        int searchSize = 0;
        int size = size();
        for (int i = 0; i < size; i++) {
            // Searches the rest of the type list from searchSize and turns the relative hit into a
            // slot number. For types SIN, UNKNOWN, SIN the checks land on slots 0 and 2; the loop
            // bound only caps the number of searches.
            int ind = types.subList(searchSize, types.size()).indexOf(t);
            if (ind < 0)
                break;
            else
                searchSize += ind;
            o = items.get(searchSize);
            if (t.equals(TermType.EXPRESSION)) {
                if (((Expression) o).containsVariable(varName)) {
                    return true;
                }
            } else if (((MathFunction) o).dependsOn(varName))
                return true;
            searchSize++;
        }

        return false;
    }

    public boolean hasExpression() {
        if (types.contains(TermType.EXPRESSION)) {
            return true;
        }
        return false;
    }

    public boolean hasUnknown() {
        if (types.contains(TermType.UNKNOWN)) {
            return true;
        }
        return false;
    }

    /**
     * True for exactly one plain number without an exponent, whatever its connector or the sign.
     * It reads slot 0 first, so the chain must not be empty.
     */
    public boolean isSingleConstant() {
        TermType t = types.get(0);
        return size() == 1 && Utils.contains(numericTypes, t) && powers.get(0) == null;
    }

    public boolean isZero() {
        return isSingleConstant() && Math.abs(leadingValue()) == 0;
    }

    /**
     * Compares the signed value, so a minus 1 is not one.
     */
    public boolean isOne() {
        return isSingleConstant() && leadingValue() == 1;
    }

    /**
     * Multiplies the plain numbers that have no exponent, dividing for divisor slots, and negates
     * the result for a minus sign; all other factors are ignored. For -2*x/4 this gives -0.5, and
     * a chain with no numbers gives 1 or -1.
     */
    public double numericFactor() {
        double numericTerm = 1;
        int size = size();
        for (int i = 0; i < size; i++) {
            TermType t = types.get(i);
            Expression p = powers.get(i);
            Object o = items.get(i);
            Connector c = connectors.get(i);
            if (!Utils.contains(numericTypes, t) || p != null) {
                continue;
            }
            if (c.equals(Connector.TIMES) || c.equals(Connector.NONE)) {
                numericTerm *= CommonUtils.toDouble(o);
            } else {
                numericTerm /= CommonUtils.toDouble(o);
            }
        }
        if (sign.equals(ExpressionMath.minusSign))
            numericTerm *= -1;
        return numericTerm;
    }

    /**
     * Gives the signed value of a chain that is a single number, and 0 for any other chain. So
     * isZero must check isSingleConstant as well, which it does.
     */
    public double leadingValue() {
        Object item = items.get(0);
        double value = 0;
        if (isSingleConstant()) {
            value = CommonUtils.toDouble(item);
            return sign.equals(ExpressionMath.minusSign) ? value * -1 : value;
        }
        return value;
    }

    /**
     * Side effect: the exponent of a bracket holding one term is pushed into that term's factors
     * by distributeFactor, and taken off the bracket when one of those factors already had an
     * exponent. Returns true once such a bracket, or a function whose argument or base did the
     * same, has been seen.
     */
    public boolean absorbBracketPowers() {
        int size = size();
        boolean absorbed = false;
        for (int i = 0; i < size; i++) {
            Expression p = powers.get(i);
            TermType t = types.get(i);
            Object o = items.get(i);
            if (p != null) {
                // Exponents absorb their own inner brackets first, before the slot itself is
                // looked at.
                p.absorbBracketPowers();
            }
            if (p == null || t != TermType.EXPRESSION) {
                if (!Utils.contains(numericTypes, t) && t != TermType.UNKNOWN && t != TermType.EXPRESSION) {
                    MathFunction f = (MathFunction) o;
                    // Function factors are asked to absorb inside themselves. Once absorbed is
                    // true, the || short-circuits, so later functions are skipped without being
                    // called.
                    if (absorbed || f.absorbBracketPowers()) {
                        // pass
                    } else {
                        continue;
                    }
                    if (!absorbed) {
                        absorbed = true;
                    }
                    continue;
                } else {
                    continue;
                }
            }
            // Reached only for a bracket that carries an exponent.
            Expression e = (Expression) o;
            boolean distributed = e.distributeFactor(p);
            if (distributed) {
                powers.set(i, null);
            }
            if (!absorbed && !distributed) {
                continue;
            }
            if (!absorbed) {
                absorbed = true;
            }
        }
        return absorbed;
    }

    /**
     * Pulls whole cubes out of cube-root factors with an integer exponent of size at least 3. An
     * exponent n gives n/3 copies of the argument as brackets, plus a cube root with the remainder
     * as exponent. So a cube root of a to the 7 becomes (a)*(a) times the cube root, and to the 5
     * it becomes (a) times the cube root squared.
     */
    public void expandCubeRoots() {
        if (!hasType(TermType.SQR3))
            return;
        // Each pass works on the first cube root in the chain. The loop ends as soon as that one
        // cannot be expanded, including a leftover root from an earlier pass, so cube roots
        // further right may stay untouched.
        while (true) {
            int index = types.indexOf(TermType.SQR3);
            if (index < 0)
                return;
            Connector connector = connectors.get(index);
            Expression p = powers.get(index);
            Expression base = bases.get(index);
            MathFunction item = (MathFunction) items.get(index);
            if (p == null || !p.isSingleConstant() || typeOf(p.constantValue()) != TermType.INTEGER) {
                return;
            }
            Integer exponent = CommonUtils.toInt(p.constantValue());
            int absExponent = Math.abs(exponent);
            if (absExponent < 3) {
                return;
            }
            // A negative exponent moves all produced factors across the division bar instead of
            // storing negative exponents.
            if (exponent < 0) {
                connector = connector == Connector.DIVIDE ? Connector.TIMES : Connector.DIVIDE;
            }
            int div = absExponent / 3;
            int rem = absExponent % 3;
            List<Object> itms = new ArrayList<>();
            List<Expression> powers_ = new ArrayList<>();
            List<Expression> bases_ = new ArrayList<>();
            List<Connector> connectors_ = new ArrayList<>();
            List<TermType> types_ = new ArrayList<>();
            for (int i = 0; i < div; i++) {
                itms.add(item.argument.clone());
                powers_.add(null);
                bases_.add(base);
                connectors_.add(connector);
                types_.add(TermType.EXPRESSION);
            }
            if (rem == 1) {
                itms.add(item);
                powers_.add(null);
                bases_.add(base);
                connectors_.add(connector);
                types_.add(TermType.SQR3);
            } else if (rem == 2) {
                itms.add(item);
                powers_.add(new Expression(rem + "", true));
                bases_.add(base);
                connectors_.add(connector);
                types_.add(TermType.SQR3);
            }
            removeAt(index);
            insertAllAt(index, itms, types_, powers_, bases_, connectors_);
        }
    }

    /**
     * Works like expandCubeRoots with squares: a square root of a to the 5 gives (a)*(a) times the
     * square root. A root with no exponent, a non-integer exponent, or an exponent of 1 or -1 is
     * handed to simplifyRoot instead. A non-null result replaces the root as a product, and the
     * method returns after that one attempt either way.
     */
    public void expandSquareRoots() {
        if (!hasType(TermType.SQR))
            return;
        while (true) {
            int index = types.indexOf(TermType.SQR);
            if (index < 0)
                return;
            Connector connector = connectors.get(index);
            Expression p = powers.get(index);
            Expression base = bases.get(index);
            MathFunction item = (MathFunction) items.get(index);
            if (p == null || !p.isSingleConstant() || typeOf(p.constantValue()) != TermType.INTEGER) {
                TermChain reduced = item.simplifyRoot();
                if (reduced == null) {
                    return;
                }
                removeAt(index);
                insertAt(index, reduced);
                return;
            }
            Integer exponent = CommonUtils.toInt(p.constantValue());
            int absExponent = Math.abs(exponent);
            if (absExponent == 1) {
                TermChain reduced = item.simplifyRoot();
                if (reduced == null) {
                    return;
                }
                removeAt(index);
                insertAt(index, reduced);
                return;
            }
            if (exponent < 0) {
                connector = connector == Connector.DIVIDE ? Connector.TIMES : Connector.DIVIDE;
            }
            int div = absExponent / 2;
            int rem = absExponent % 2;
            List<Object> itms = new ArrayList<>();
            List<Expression> powers_ = new ArrayList<>();
            List<Expression> bases_ = new ArrayList<>();
            List<Connector> connectors_ = new ArrayList<>();
            List<TermType> types_ = new ArrayList<>();
            for (int i = 0; i < div; i++) {
                itms.add(item.argument.clone());
                powers_.add(null);
                bases_.add(base);
                connectors_.add(connector);
                types_.add(TermType.EXPRESSION);
            }
            // An even exponent leaves no root behind, so the next pass moves on to the next square
            // root.
            if (rem == 1) {
                itms.add(item);
                powers_.add(null);
                bases_.add(base);
                connectors_.add(connector);
                types_.add(TermType.SQR);
            }
            removeAt(index);
            insertAllAt(index, itms, types_, powers_, bases_, connectors_);
        }
    }

    /**
     * Expands square roots, then cube roots. Collected steps are returned only when the printed
     * form changed; otherwise the list is empty.
     */
    public List<String> simplifyWithSteps() {
        String termString = toString();
        List<String> steps = new ArrayList<>();
        expandSquareRoots();
        expandCubeRoots();
        if (!termString.equals(toString())) {
            steps.addAll(collectSteps());
        }
        return steps;
    }

    /**
     * True only when the two factors are on opposite sides of a division (canCombine is false for
     * the pair), have the same type, equal content and equal exponents. A numeric 1 with no
     * exponent or a constant exponent never matches, so slots already cancelled to 1 are not
     * paired again.
     */
    public boolean canCancelAt(int first, int second) {
        if (first == second) {
            return false;
        }
        Object x = items.get(first);
        TermType xType = types.get(first);
        TermType yType = types.get(second);
        Connector xCode = connectors.get(first);
        Connector yCode = connectors.get(second);
        if (xType != yType) {
            return false;
        }
        if (canCombine(xCode, yCode)) {
            return false;
        }
        Expression xPower = powers.get(first);
        if (!Utils.contains(numericTypes, xType) || xPower != null && !xPower.isSingleConstant() || CommonUtils.toDouble(x) != 1) {
            // pass
        } else {
            return false;
        }
        Object y = items.get(second);
        Expression yPower = powers.get(second);
        if (!Utils.contains(numericTypes, yType) || yPower != null && !yPower.isSingleConstant() || CommonUtils.toDouble(y) != 1) {
            // pass
        } else {
            return false;
        }
        return x.equals(y) && Expression.equalsNullSafe(xPower, yPower);
    }

    /**
     * Scans slot pairs (first, second) with second after first. A matching pair is overwritten
     * with 1s in place, so no index shifts, and the same first is tried again. The outer loop ends
     * when first reaches the last slot, where no second exists and changed stays false. simplify
     * then drops the 1s, so x*y/x leaves y.
     */
    public void cancelEqualFactors() {
        Integer one = 1;
        boolean changed = true;
        int first = 0;
        while (changed) {
            int size = size();
            int second = first + 1;
            changed = false;
            while (second < size) {
                if (!canCancelAt(first, second)) {
                    // changed is set whenever a second slot is examined, so the outer loop goes on
                    // to the next first.
                    second++;
                    changed = true;
                    continue;
                }
                // equal factors on opposite sides of a division cancel to 1
                replaceItem(first, one, TermType.INTEGER, null, null, connectors.get(first));
                replaceItem(second, one, TermType.INTEGER, null, null, connectors.get(second));
                // first is decremented so that the increment below keeps it on the same slot for
                // another pass.
                first--;
                changed = true;
                break;
            }
            first++;
        }
        simplify();
    }

    /**
     * Looks through letters, brackets, functions and exponents by way of allVariables.
     */
    public boolean containsVariable(String varName) {
        List<String> names = allVariables();
        return names.contains(varName);
    }

    /**
     * Returns a TermChain unchanged, wraps an Expression as one bracket factor, and parses the
     * text of any other value, so 2.5 becomes a number chain.
     */
    public static TermChain wrap(Object value) {
        if (TermChain.class.isAssignableFrom(value.getClass())) {
            return (TermChain) value;
        }
        if (Expression.class.isAssignableFrom(value.getClass())) {
            return new TermChain((Expression) value);
        }
        return new TermChain(value.toString());
    }

    /**
     * 0 gives ZERO, a whole value gives INTEGER, and anything else gives DOUBLE, so 3.0 is INTEGER
     * and 2.5 is DOUBLE.
     */
    public static TermType typeOf(double value) {
        if (value == 0) {
            return TermType.ZERO;
        }
        if (Math.floor(
                value
        ) == Math.ceil(
                value
        )) {
            return TermType.INTEGER;
        }
        return TermType.DOUBLE;
    }

    /**
     * The text of a double parses as a number, so -2.0 becomes sign minus with the factor 2.0
     * typed INTEGER.
     */
    public static TermChain fromDouble(double value) {
        return new TermChain("" + value);
    }

    public static TermChain fromExpression(Expression e) {
        return new TermChain(e);
    }

    public static TermChain parse(String expr) {
        return new TermChain(expr);
    }

    /**
     * Rounds DOUBLE factors and passes precision into exponents, brackets and functions. INTEGER,
     * ZERO and letter factors are left alone, and slot types are not recomputed after rounding.
     */
    public void roundTo(int precision) {
        int size = size();
        for (int i = 0; i < size; i++) {
            Object o = items.get(i);
            TermType t = types.get(i);
            Expression p = powers.get(i);

            if (p != null) {
                p.roundTo(precision);
            }
            if (t == TermType.DOUBLE) {
                items.set(
                        i,
                        CommonUtils.roundDecimal(
                                CommonUtils.toDouble(o),
                                precision
                        )
                );
            } else if (t == TermType.EXPRESSION) {
                ((Expression) o).roundTo(precision);
            } else if (
                    !Utils.contains(numericTypes, t) &&
                            t != TermType.EXPRESSION &&
                            t != TermType.UNKNOWN
            ) {
                ((MathFunction) o).setPrecision(precision);
            }
        }
    }

    /**
     * Multiplies factor into the exponent of every slot. Slots without an exponent get a clone of
     * factor, and other exponents are replaced by their product with a clone. Returns true only
     * when at least one slot already had an exponent, so (2*x)^(3) gives false and (x^(2))^(3)
     * gives true.
     */
    public boolean distributeFactor(Expression factor) {
        int size = size();
        boolean wasDistributed = false;
        for (int i = 0; i < size; i++) {
            Expression p = powers.get(i);
            if (p == null) {
                powers.set(i, factor.clone());
                continue;
            }
            powers.set(i, powers.get(i).multiply(factor.clone()));
            wasDistributed = true;
        }
        return wasDistributed;
    }

    /**
     * True when two bare numbers have the same signed value, or when the signs match and every
     * factor of other has an equivalent slot here. Lengths are not compared, and one slot here may
     * match several factors of other; equals applies this test in both directions.
     */
    public boolean sameTerms(TermChain other) {
        if (isSingleConstant() && other.isSingleConstant() && leadingValue() == other.leadingValue()) {
            return true;
        }
        if (!sign.equals(other.getSign())) {
            return false;
        }
        int size = other.size();
        for (int i = 0; i < size; i++) {
            Object value = other.getItems().get(i);
            Expression power = other.getPowers().get(i);
            Expression base = other.getBases().get(i);
            TermType type = other.getTypes().get(i);
            Connector connector = other.getConnectors().get(i);
            if (!containsEquivalent(value, power, base, type, connector)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests for like terms: any two bare numbers are equivalent, and otherwise the parts left
     * after removing plain numbers must be equal, so 3*x and -5*x match.
     */
    public boolean equivalentTo(TermChain other) {
        if (isSingleConstant() && other.isSingleConstant()) {
            return true;
        }
        return Expression.equalsNullSafe(nonConstantPart(), other.nonConstantPart());
    }

    /**
     * Keeps the head rule. A TIMES head becomes NONE, a DIVIDE head gets an integer 1 put in front
     * of it, and any later NONE becomes TIMES. So /x becomes 1/x. The 1 goes in through
     * insertItem, which calls this method again on a head that is already NONE.
     */
    public void normalizeConnectors() {
        int size = connectors.size();
        if (size > 0 && connectors.get(0).equals(Connector.TIMES)) {
            connectors.set(0, Connector.NONE);
        } else if (connectors.size() > 0 && connectors.get(0).equals(Connector.DIVIDE)) {
            insertItem(0, 1, TermType.INTEGER, null, null, Connector.NONE);
        }
        size = size();
        for (int i = 0; i < size; i++) {
            if (i > 0 && connectors.get(i).equals(Connector.NONE)) {
                connectors.set(i, Connector.TIMES);
            }
        }
    }

    /**
     * Fills this chain from text. A plain number is stored through setToNumber. Otherwise a
     * leading plus or minus becomes the chain sign and is cut off. A space is then put before
     * every times and divide sign and the text is split on whitespace, so each factor after the
     * first starts with its operator. Each part has its power and base placeholders taken out and
     * resolved from Expression.functionSubexpressions before parseTerm reads the rest.
     */
    public void parseFrom(String expression, StepRecorder callback) {
        this.callback = callback;
        try {
            // Double.parseDouble accepts a plain number such as -2.5, which is stored as sign
            // minus and 2.5; any exception falls through to factor parsing.
            setToNumber(Double.parseDouble(expression));
        } catch (Exception ex) {
            // Text without a leading sign is taken as plus.
            String firstChar = "" + expression.charAt(0);
            if (!firstChar.equals(ExpressionMath.plusSign) && !firstChar.equals(ExpressionMath.minusSign)) {
                sign = ExpressionMath.plusSign;
            } else {
                sign = firstChar;
                expression = expression.substring(1);
            }
            // Each factor keeps its leading operator after the split
            String[] parts = expression
                    .replace(ExpressionMath.timesSign, " " + ExpressionMath.timesSign)
                    .replace(ExpressionMath.divideSign, " " + ExpressionMath.divideSign)
                    .split("\\s+");
            int count = parts.length;
            int termCount = 0;
            for (int i = 0; i < count; i++) {
                String part = parts[i];
                // Empty pieces from the split, such as the one before a leading operator, hold no
                // factor.
                if (part.length() == 0) {
                    continue;
                }
                Connector connector;
                // Only the first non-empty part has no operator. Each later part drops its first
                // character, which is the times or divide sign.
                if (termCount == 0) {
                    connector = Connector.NONE;
                } else {
                    boolean isTimes = String.valueOf(part.charAt(0)).equals(ExpressionMath.timesSign);
                    part = part.substring(1);
                    connector = isTimes ? Connector.TIMES : Connector.DIVIDE;
                }
                List<String> pieces = extractMarkers(part);
                String token = pieces.get(0);
                String powerToken = pieces.get(1);
                String baseToken = pieces.get(2);
                // A part that was only markers adds nothing, so connectors, powers and bases are
                // pushed only together with a factor.
                if (token.length() != 0) {
                    connectors.add(connector);
                    if (powerToken.equals("")) {
                        powers.add(null);
                    } else {
                        powers.add(Expression.functionSubexpressions.get(powerToken));
                    }
                    if (baseToken.equals("")) {
                        bases.add(null);
                    } else {
                        bases.add(Expression.functionSubexpressions.get(baseToken));
                    }
                    parseTerm(
                            token,
                            connector,
                            powers.get(powers.size() - 1),
                            bases.get(bases.size() - 1),
                            count
                    );
                    termCount++;
                }
            }
            normalizeConnectors();
        }
    }

    // Splits a factor into its text, its power placeholder and its base placeholder
    private static List<String> extractMarkers(String part) {
        List<String> pieces = new ArrayList<>();
        String baseToken = "";
        String powerToken;
        // Only the first power placeholder is cut out. If the marker appears without a full
        // placeholder, find fails and group throws IllegalStateException.
        if (part.contains(Expression.TILDE_MARK)) {
            Matcher matcher = Pattern.compile(Expression.TILDE_MARK + "\\w+" + Expression.TILDE_MARK).matcher(part);
            matcher.find();
            part = part.replace(matcher.group(0), "");
            powerToken = matcher.group(0);
        } else {
            powerToken = "";
        }
        // The base placeholder is looked for after the power placeholder has been cut out.
        if (part.contains(Expression.AT_MARK)) {
            Matcher matcher = Pattern.compile(Expression.AT_MARK + "\\w+" + Expression.AT_MARK).matcher(part);
            matcher.find();
            part = part.replace(matcher.group(0), "");
            baseToken = matcher.group(0);
        }
        pieces.add(part);
        pieces.add(powerToken);
        pieces.add(baseToken);
        return pieces;
    }

    /**
     * Takes the lists from the map under items, powers, types, connectors and bases. Each one is
     * copied into an array of items' length, so all five must be present and of that length.
     */
    private void loadFromMap(Map<String, Object> data, String sign, StepRecorder callback) {
        List<Object> mObjects = (List<Object>) data.get("items");
        List<Expression> mPowers = (List<Expression>) data.get("powers");
        List<TermType> mTypes = (List<TermType>) data.get("types");
        List<Connector> mConnectors = (List<Connector>) data.get("connectors");
        List<Expression> mBases = (List<Expression>) data.get("bases");

        int size = mObjects.size();
        Object[] vObjects = new Object[size];
        TermType[] vTypes = new TermType[size];
        Expression[] vPowers = new Expression[size];
        Expression[] vBases = new Expression[size];
        Connector[] vConnectors = new Connector[size];

        mObjects.toArray(vObjects);
        mTypes.toArray(vTypes);
        mPowers.toArray(vPowers);
        mBases.toArray(vBases);
        mConnectors.toArray(vConnectors);

        items = CommonUtils.arrayToList(vObjects);
        types = CommonUtils.arrayToList(vTypes);
        powers = CommonUtils.arrayToList(vPowers);
        bases = CommonUtils.arrayToList(vBases);
        connectors = CommonUtils.arrayToList(vConnectors);

        // The Map constructor passes a null sign, so the chain starts as plus.
        this.sign = sign == null ? ExpressionMath.plusSign : sign;
        this.callback = callback;
        normalizeConnectors();
    }

    /**
     * Copies the lists the same way as loadFromMap, each into an array of items' length turned
     * back into a list by CommonUtils.arrayToList. A null sign means plus.
     */
    private void setAll(List<Object> mObjects,
                        List<TermType> mTypes,
                        List<Expression> mPowers,
                        List<Expression> mBases,
                        List<Connector> mConnectors,
                        String sign,
                        StepRecorder callback) {
        int size = mObjects.size();
        Object[] vObjects = new Object[size];
        TermType[] vTypes = new TermType[size];
        Expression[] vPowers = new Expression[size];
        Expression[] vBases = new Expression[size];
        Connector[] vConnectors = new Connector[size];

        mObjects.toArray(vObjects);
        mTypes.toArray(vTypes);
        mPowers.toArray(vPowers);
        mBases.toArray(vBases);
        mConnectors.toArray(vConnectors);

        items = CommonUtils.arrayToList(vObjects);
        types = CommonUtils.arrayToList(vTypes);
        powers = CommonUtils.arrayToList(vPowers);
        bases = CommonUtils.arrayToList(vBases);
        connectors = CommonUtils.arrayToList(vConnectors);

        this.sign = sign == null ? ExpressionMath.plusSign : sign;
        this.callback = callback;
        normalizeConnectors();
    }

    /**
     * Looks for a slot here with the same type, a connector on the same side of the division bar,
     * an equal exponent and base, and equal content. Numbers compare by double value, so Integer 2
     * matches Double 2.0; letters compare by text, and brackets and functions by equals.
     */
    private boolean containsEquivalent(Object value,
                                       Expression power,
                                       Expression base,
                                       TermType type,
                                       Connector connector) {
        int size = size();
        for (int i = 0; i < size; i++) {
            Object item = items.get(i);
            Expression itemPower = powers.get(i);
            Expression itemBase = bases.get(i);
            TermType itemType = types.get(i);
            Connector itemConnector = connectors.get(i);
            if (!(type.equals(itemType) &&
                    canCombine(connector, itemConnector) &&
                    Expression.equalsNullSafe(power, itemPower) &&
                    Expression.equalsNullSafe(base, itemBase))) {
                continue;
            }
            boolean matched = false;
            if (Utils.contains(numericTypes, type)) {
                matched = CommonUtils.toDouble(value).equals(
                        CommonUtils.toDouble(item)
                );
            } else if (type.equals(TermType.UNKNOWN)) {
                matched = value.toString().equals(item.toString());
            } else if (type.equals(TermType.EXPRESSION)) {
                matched = ((Expression) value).equals(item);
            } else {
                MathFunction thisFn = (MathFunction) value;
                MathFunction otherFn = (MathFunction) item;
                matched = thisFn.equals(otherFn);
            }
            if (matched) {
                return matched;
            }
        }
        return false;
    }

    /**
     * Replaces the chain with its numeric value under possibles, then returns that value. Callers
     * that still need the symbolic form must evaluate a clone.
     */
    public double evaluate(Map<String, Double> possibles) {
        collapseWithValues(possibles);
        return signedValue();
    }

    /**
     * Collects letter names and the variables of brackets, functions and exponents, then removes
     * duplicates with CommonUtils.uniqueList.
     */
    public List<String> allVariables() {
        List<String> output = new ArrayList<>();
        Object item;
        TermType type;
        List<String> names;
        Expression entryPower;
        int size = size();
        for (int i = 0; i < size; i++) {
            item = items.get(i);
            entryPower = powers.get(i);
            type = types.get(i);
            if (type == TermType.UNKNOWN) {
                output.add(item.toString());
            } else if (type == TermType.EXPRESSION) {
                names = ((Expression) item).getVariableNames();
                output.addAll(names);
            } else if (!Utils.contains(numericTypes, type)) {
                names = ((MathFunction) item).getVariables();
                output.addAll(names);
            }
            if (entryPower == null)
                continue;
            output.addAll(entryPower.getVariableNames());
        }
        output = CommonUtils.uniqueList(output);
        return output;
    }

    // Collapses a term to a single term using the values
    // of all variables
    private void collapseWithValues(Map<String, Double> vals) {
        // After computeItems every slot holds a non-negative number, and the minus signs have been
        // folded into the chain sign.
        computeItems(vals);
        int size = size();
        double value = 1;
        // For 2*x/4 with x = 3, the slots hold 2, 3 and 4, giving 2*3/4 = 1.5.
        for (int i = 0; i < size; i++) {
            Connector c = connectors.get(i);
            if (c.equals(Connector.NONE) || c.equals(Connector.TIMES)) {
                value *= CommonUtils.toDouble(items.get(i));
            } else {
                value /= CommonUtils.toDouble(items.get(i));
            }
        }
        if (sign.equals(ExpressionMath.minusSign))
            value *= -1;
        // setToNumber rebuilds the chain as one number and sets the sign again from the value.
        setToNumber(value);
        notifyListener();
    }

    /**
     * Makes the chain one factor holding the absolute value, with the sign taken from the value.
     * -4 gives sign minus and 4.0 typed INTEGER, 0.5 gives 0.5 typed DOUBLE, and 0 is stored as
     * Integer 0 typed ZERO.
     */
    private void setToNumber(double value) {
        resetAll();
        powers.add(null);
        bases.add(null);
        connectors.add(Connector.NONE);
        sign = ExpressionMath.plusSign;
        if (value < 0) {
            sign = ExpressionMath.minusSign;
        }
        value = Math.abs(value);
        TermType t;
        if (value == 0) {
            items.add(0);
            t = TermType.ZERO;
        } else {
            double fVal = Math.floor(
                    value
            );
            double cVal = Math.ceil(
                    value
            );
            items.add(value);
            t = TermType.DOUBLE;
            if (fVal == cVal) {
                t = TermType.INTEGER;
            }
        }
        types.add(t);
    }

    /**
     * Replaces every factor by its number in place. Plain numbers are read from their text,
     * brackets and functions are evaluated with vals, and letters are looked up in vals. The
     * exponent, summed by evaluateSum, is then applied with Math.pow and removed. Every letter
     * needs an entry in vals, since a missing one unboxes null and throws NullPointerException.
     */
    private void computeItems(Map<String, Double> vals) {
        applyPowers(vals);
        Object item;
        TermType t;
        Expression p;
        double numericTerm;
        Double val;
        int size = size();
        for (int i = 0; i < size; i++) {
            numericTerm = 1;
            p = powers.get(i);
            item = items.get(i);
            t = types.get(i);
            if (Utils.contains(numericTypes, t)) {
                numericTerm = Double.valueOf(item.toString());
            } else if (t.equals(
                    TermType.EXPRESSION
            )) {
                numericTerm = ((Expression) item).evaluate(vals);
            } else if (!t.equals(TermType.UNKNOWN)) {
                if (t.equals(TermType.SIN)) {
                    SinFunction fn = (SinFunction) item;
                    numericTerm = fn.evaluate(vals);
                } else if (t.equals(TermType.SINA)) {
                    ArcSinFunction fn = (ArcSinFunction) item;
                    numericTerm = fn.evaluate(vals);
                } else if (t.equals(TermType.COS)) {
                    CosFunction fn = (CosFunction) item;
                    numericTerm = fn.evaluate(vals);
                } else if (t.equals(TermType.COSA)) {
                    ArcCosFunction fn = (ArcCosFunction) item;
                    numericTerm = fn.evaluate(vals);
                } else if (t.equals(TermType.TAN)) {
                    TanFunction fn = (TanFunction) item;
                    numericTerm = fn.evaluate(vals);
                } else if (t.equals(TermType.TANA)) {
                    ArcTanFunction fn = (ArcTanFunction) item;
                    numericTerm = fn.evaluate(vals);
                } else if (t.equals(TermType.SQR)) {
                    SqrtFunction fn = (SqrtFunction) item;
                    numericTerm = fn.evaluate(vals);
                } else if (t.equals(TermType.SQR3)) {
                    CubeRootFunction fn = (CubeRootFunction) item;
                    numericTerm = fn.evaluate(vals);
                } else if (t.equals(TermType.EXP)) {
                    ExpFunction fn = (ExpFunction) item;
                    numericTerm = fn.evaluate(vals);
                } else if (t.equals(TermType.LOG)) {
                    LogFunction fn = (LogFunction) item;
                    numericTerm = fn.evaluate(vals);
                }
            } else {
                val = vals.get(item.toString());
                numericTerm = val;
            }
            if (p != null) {
                double pVal = p.evaluateSum();
                numericTerm = Math.pow(numericTerm, pVal);
            }
            // Values smaller in size than ExpressionMath.epsilon are snapped to 0, so rounding
            // noise becomes an exact ZERO slot.
            numericTerm = Math.abs(numericTerm) < ExpressionMath.epsilon ? 0 : numericTerm;
            // A negative value moves its minus into the chain sign, as setToNumber does, so the
            // printed step does not read "2*-0.4" as "2-0.4".
            if (numericTerm < 0) {
                toggleSign();
                numericTerm = -numericTerm;
            }
            items.set(i, numericTerm);
            powers.set(i, null);
            t = TermType.DOUBLE;
            if (numericTerm == 0) {
                t = TermType.ZERO;
            } else {
                double fVal = Math.floor(
                        numericTerm
                );
                double cVal = Math.ceil(
                        numericTerm
                );
                if (fVal == cVal) {
                    t = TermType.INTEGER;
                }
            }
            types.set(i, t);
        }
        notifyListener();
    }

    /**
     * Evaluates each exponent and base with vals before the factors are computed, then notifies
     * the StepRecorder.
     */
    private void applyPowers(Map<String, Double> vals) {
        int size = size();
        Expression p, f;
        for (int i = 0; i < size; i++) {
            p = powers.get(i);
            f = bases.get(i);
            if (p != null) {
                p.evaluate(vals);
            }
            if (f != null) {
                f.evaluate(vals);
            }
        }
        notifyListener();
    }

    /**
     * Replaces letters with clones of their mapped expressions and passes the map into exponents,
     * bases, brackets and functions. With a non-empty varName, only the letter equal to it is
     * replaced among the letter factors. A null map leaves the chain unchanged.
     */
    public void substituteExpressions(Map<String, Expression> substitute, String varName) {
        if (substitute == null) {
            return;
        }
        int size = size();
        for (int i = 0; i < size; i++) {
            Expression p = powers.get(i);
            Expression f = bases.get(i);
            Object o = items.get(i);
            if (p != null) {
                p.substituteVariables(substitute, varName);
            }
            if (f != null) {
                f.substituteVariables(substitute, varName);
            }
            TermType t = types.get(i);
            if (t.equals(TermType.UNKNOWN)) {
                if (substitute.containsKey(items.get(i).toString())) {
                    if (!varName.equals("") && !o.toString().equals(varName)) {
                        continue;
                    }
                    o = substitute.get(items.get(i).toString()).clone();
                    items.set(i, o);
                    // The replaced letter becomes a bracket factor and keeps its exponent and
                    // connector.
                    types.set(i, TermType.EXPRESSION);
                }
            } else if (t.equals(TermType.EXPRESSION)) {
                ((Expression) items.get(i)).substituteVariables(substitute, varName);
            } else if (!Utils.contains(numericTypes, t)) {
                ((MathFunction) items.get(i)).substitute(substitute, varName);
            }
        }
    }

    /**
     * Puts known values in place of letters and passes the map into exponents, bases, brackets and
     * functions as well. A non-negative value becomes a Double typed by typeOf, so x with 2
     * becomes 2.0 typed INTEGER. Letters missing from the map stay letters.
     */
    public void substituteNumbers(Map<String, Double> variables) {
        int size = size();
        Expression p, f;
        for (int i = 0; i < size; i++) {
            p = powers.get(i);
            f = bases.get(i);
            if (p != null) {
                p.substituteAll(variables);
            }
            if (f != null) {
                f.substituteAll(variables);
            }
            TermType t = types.get(i);
            Object o = items.get(i);
            if (t.equals(TermType.UNKNOWN)) {
                if (variables.containsKey(o.toString())) { // If we know the variable value, use it from now on
                    double fOut = variables.get(o.toString());
                    if (fOut < 0) {
                        // A negative value goes in as a bracket, so 3*x^(2) reads 3*(-2.0)^(2).
                        items.set(i, new Expression("" + fOut));
                        types.set(i, TermType.EXPRESSION);
                        continue;
                    }
                    items.set(i, fOut);
                    t = typeOf(fOut);
                    types.set(i, t);
                }
            } else if (t.equals(TermType.EXPRESSION)) {
                ((Expression) items.get(i)).substituteAll(variables);
            } else if (!Utils.contains(numericTypes, t)) {
                ((MathFunction) items.get(i)).assignVariables(variables);
            }
        }
    }

    /**
     * Empties the five lists by replacing them with new ones, but keeps the sign; callers rebuild
     * the factors right after.
     */
    public void clearAll() {
        items = new ArrayList<>();
        connectors = new ArrayList<>();
        powers = new ArrayList<>();
        types = new ArrayList<>();
        bases = new ArrayList<>();
    }

    /**
     * Also empties the sign, which setToNumber sets again straight afterwards.
     */
    public void resetAll() {
        items = new ArrayList<>();
        connectors = new ArrayList<>();
        powers = new ArrayList<>();
        types = new ArrayList<>();
        bases = new ArrayList<>();
        sign = "";
    }

    /**
     * Copies by printing this chain and parsing the text back with the string constructor, after
     * Expression.clearCaches and Expression.replaceBrackets have run on the printed text with this
     * StepRecorder. The copy therefore has the factors, order and sign that toString shows, and
     * shares the StepRecorder.
     */
    @Override
    public TermChain clone() {
        Expression.clearCaches();
        String exp = toString();
        exp = Expression.replaceBrackets(
                exp,
                callback
        );
        return new TermChain(exp, callback);
    }

    /**
     * Writes each factor after its operator (nothing, timesSign or divideSign). Brackets go in
     * parentheses, numbers printed in exponent notation go through CommonUtils.formatDecimal, and
     * exponents go through MathText.replacePlaceholder. A constant exponent of 0 prints the factor
     * as 1.
     */
    @Override
    public String toString() {
        int size = items.size();
        String expression = "";
        if (size == 0) {
            // An empty chain prints nothing when plus and a lone minus otherwise.
            expression = sign.equals(ExpressionMath.plusSign) ? "" : ExpressionMath.minusSign;
        } else {
            for (int i = 0; i < size; i++) {
                TermType t = types.get(i);
                Expression p = powers.get(i);
                Object o = items.get(i);
                Connector c = connectors.get(i);
                String part = o.toString();
                if (t.equals(TermType.EXPRESSION)) {
                    part = "(" + o.toString() + ")";
                } else if (Utils.contains(numericTypes, t)) {
                    part = o.toString();
                    if (part.contains(
                            "E"
                    )) {
                        part = CommonUtils.formatDecimal(CommonUtils.toDouble(o));
                    }
                }
                if (p != null) {
                    if (p.isSingleConstant() && p.constantValue() == 0) {
                        part = "1";
                    } else {
                        String hPart = MathText.replacePlaceholder(
                                p.toString(),
                                MathText.caretMarkup
                        );
                        part += hPart;
                    }
                }
                expression += c.equals(Connector.NONE) ? "" : c.equals(Connector.TIMES) ? ExpressionMath.timesSign : ExpressionMath.divideSign;
                expression += part;
            }
            // A minus chain whose text already starts with minus prints a plus instead. Text not
            // starting with minus gets the chain sign in front, and a plus chain whose text starts
            // with minus is left as it is.
            String firstChar = expression.substring(0, 1);
            if (firstChar.equals(ExpressionMath.minusSign) && sign.equals(ExpressionMath.minusSign)) {
                expression = ExpressionMath.plusSign + expression.substring(1, expression.length());
            } else if (!firstChar.equals(ExpressionMath.minusSign)) {
                expression = (sign) + expression;
            }
        }
        return expression;
    }

    /**
     * Two chains are equal when each passes sameTerms against the other, so factor order does not
     * matter.
     */
    @Override
    public boolean equals(Object obj) {
        boolean out = false;
        if (obj == null)
            return false;
        if (!TermChain.class.isAssignableFrom(
                obj.getClass()
        )) {
            return false;
        }
        TermChain chain = (TermChain) obj;
        out = sameTerms(chain);
        out = out && chain.sameTerms(this);
        return out;
    }
}
