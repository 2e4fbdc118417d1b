/*
 * Models one equation or inequality as a left and a right Expression joined by an operator, and
 * turns each algebraic move into a list of displayable working lines. The constructor parses the
 * text. solveFor drives the main path: cross multiplication through buildWorkingsFor and
 * crossMultiply, regrouping with splitByMode, removing square and cube roots with takeRoots, then
 * either completing the square or dividing out a shared power. Most methods replace left and right
 * in place, so later state differs from earlier printed steps, while clone and toStringRounded
 * work on a reparsed copy. Simultaneous solving goes through substituteAndSimplify, which uses the
 * depth label and the solved, subjectIsolated and changed flags. findTurningPoints and evaluateAt
 * treat the right side as a function of one variable.
 */
package app.algebra;

import equation.solver.roots.Complex;
import equation.solver.roots.SqrtFunction;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Equation {
    /**
     * Comparison sign joining the two sides; the constructor sets it from operatorIn and uses "="
     * when the text has no sign.
     */
    public String operator = "";
    /**
     * Cached result of isSolved: once true it is returned without rechecking, and nothing shown
     * here sets it back to false.
     */
    public boolean solved = false;
    /**
     * Set by solveForSubject so that a second call returns no steps; substituteAndSimplify then
     * re-solves for the left side's text instead.
     */
    public boolean subjectIsolated = false;
    /**
     * Set by setDepth to whether the depth actually moved, and reset to false at the start of
     * substituteAndSimplify.
     */
    public boolean changed = false;
    /* Depth of equation when solving simultaneous equations */
    private int depth = 0;
    /* Left hand side of equation */
    public Expression left;
    /* Right hand side of equation */
    public Expression right;

    /* constructor */
    public Equation(String eqnText) {
        // The first of the five signs found becomes the operator, checked in the order
        // greater-or-equal, less-or-equal, greater, less, then equals.
        operator = operatorIn(eqnText);
        // Text without any sign is treated as an expression equal to zero, e.g. "2x+1" becomes
        // "2x+1=0".
        if (this.operator.equals("")) { this.operator = "="; eqnText += this.operator + "0"; }
        // Pattern.quote makes the split match the sign literally; only the first two pieces become
        // sides.
        String[] sides = eqnText.split(Pattern.quote(this.operator));
        this.left = new Expression(sides[0], true);
        this.right = new Expression(sides[1], true);
    }

    /**
     * Fills the template with {0} as the dependent variable, {1} as the independent variable, {4}
     * as the point kind and {5} as the x value. {2} is a relation sign chosen from yRoot, which
     * callers pass the second-derivative value in. For y, x, yRoot 6.0 and xRoot 2.0 the sign is
     * ">" and the text ends "a Minimum point at x = 2.0".
     */
    private static String describeSecondDerivative(double xRoot, double yRoot, String x, String y, String kind) {
        return "{:[Since | d^(2)({0}) <hr/> d{1}^(2)|{2}|0, we've got a {4} at {1} = {5}]:}"
                .replace("{0}", y)
                .replace("{1}", x)
                .replace("{4}", kind)
                .replace("{5}", "" + xRoot)
                .replace("{2}", (yRoot == 0)?"=":((yRoot > 0)?">":"<"));
    }

    /**
     * Builds the note naming which tagged equations feed this one, looking up each variable in
     * tagMap and using this equation's current depth as the target. With tags 1, 2 and 4 and depth
     * 5 it gives "Substituting Eqn.1, Eqn.2 and Eqn.4 in Eqn.5 ...". One variable gives
     * "Substituting Eqn.1 in Eqn.5 ...", and an empty list gives "".
     */
    private String describeSubstitution(List<String> intersectedEquations, Map<String, Integer> tagMap){
        StringBuilder sb1;
        int n = intersectedEquations.size();
        String tag2 = "Eqn." + depth;
        String message = "";
        for (int i=0; i<n; i++){
            String tag1 = "Eqn." + tagMap.get(intersectedEquations.get(i)).intValue();
            if (i==0 && n==1) {
                sb1 = new StringBuilder();
                message = sb1.append("Substituting ").append(tag1).append(" in ").append(tag2).append(" ...").toString();
            }
            else if (i==0) {
                sb1 = new StringBuilder();
                message = sb1.append("Substituting ").append(tag1).toString();
            }
            else if (i==n-1) { message += " and " + tag1 + " in " + tag2 + " ..."; }
            else { message += ", " + tag1; }
        }
        return message;
    }

    /**
     * Classifies a turning point by the sign of the second derivative: 0 gives inflexion, positive
     * gives a minimum, negative gives a maximum. For example, -4.0 gives "Maximum Point".
     */
    private static String turningPointName(double secondDerivative){
        return (secondDerivative == 0)? "Point of Inflexion" :((secondDerivative > 0)? "Minimum point":"Maximum Point");
    }

    public static String operatorIn(String eqnText){
        if (eqnText.contains(ExpressionMath.greaterEqualSign)) return ExpressionMath.greaterEqualSign;
        else if (eqnText.contains(ExpressionMath.lessEqualSign)) return ExpressionMath.lessEqualSign;
        else if (eqnText.contains(ExpressionMath.greaterSign)) return ExpressionMath.greaterSign;
        else if (eqnText.contains(ExpressionMath.lessSign)) return ExpressionMath.lessSign;
        else if (eqnText.contains(ExpressionMath.equalsSign)) return ExpressionMath.equalsSign;
        else return "";
    }

    /* Returns the index of a term in the left or right side */
    public int indexOfTerm(TermChain.TermType type, Side side, String searchTerm) {
        // Searches from the first term.
        return indexOfTerm(type, side, searchTerm, 0);
    }

    /**
     * Returns the position of the first term at or after startIndex whose type matches and which
     * contains searchTerm; takeRoots treats a negative result as meaning no such term.
     */
    public int indexOfTerm(TermChain.TermType type, Side side,
                           String searchTerm, int startIndex) {
        if (side == Side.RIGHT) {
            return Utils.indexOf(this.right.termsHaveTypeContaining(type, searchTerm), true, startIndex);
        }
        else if (side == Side.LEFT) {
            return Utils.indexOf(this.left.termsHaveTypeContaining(type, searchTerm), true, startIndex);
        }
        else {
            // For BOTH the left flags come first, so an index at or past the left side's term
            // count points into the right side.
            List<Boolean> comparisons = this.left.termsHaveTypeContaining(type, searchTerm);
            comparisons.addAll(this.right.termsHaveTypeContaining(type, searchTerm));
            return Utils.indexOf(comparisons, true, startIndex);
        }
    }

    /* Raises both sides to the given power */
    public List<String> raiseToPower(double value) {
        // Wraps the number as an Expression and delegates; e.g. 2.0 squares both sides.
        return this.raiseToPower(Expression.fromDouble(value));
    }

    /* Moves terms between the sides according to the mode */
    public List<String> splitByMode(Mode mode,
                                    String separatedVariable) {
        List<String> steps = new ArrayList<>();
        // Cross multiplication runs first and may replace both sides before any term is moved.
        steps = this.workings();
        // Both accumulators start as "0" and then lose that term, so they begin empty and hold
        // only the moved terms.
        Expression newLeft = new Expression( "0", true);
        Expression newRight = new Expression( "0", true);
        newLeft.getTerms().remove(0);
        newRight.getTerms().remove(0);
        int leftTermNum = left.termCount();
        int rightTermNum = right.termCount();
        int max = Math.max(leftTermNum, rightTermNum);
        // Terms are visited pairwise by index, so the result interleaves the two sides. For 2x + 3
        // = x + 5 in ONE_UNKNOWN mode for x, newLeft gets 2x then -x and newRight gets -3 then +5,
        // giving 2x - x = -3 + 5.
        for (int i=0; i<max; i++) {
            TermChain left = (i < leftTermNum) ? this.left.getTerms().get(i) : null;
            TermChain right = (i < rightTermNum) ? this.right.getTerms().get(i) : null;
            // ALL_TERMS gathers everything on the left with right-side terms negated; the empty
            // right is later written as zero.
            if (mode == Mode.ALL_TERMS) {
                if (left != null) newLeft.addTerm(left);
                if (right != null) newLeft.subtractTerm(right);
            }
            else if (mode == Mode.ALL_UNKNOWNS) {
                // ALL_UNKNOWNS keeps terms that hold any unknown on the left; every other term
                // changes side with its sign flipped.
                if (left != null && left.hasUnknown()) newLeft.addTerm(left);
                else if (left != null) newRight.subtractTerm(left);
                if (right != null && right.hasUnknown()) newLeft.subtractTerm(right);
                else if (right != null) newRight.addTerm(right);
            }
            else {
                // ONE_UNKNOWN keeps only terms containing separatedVariable on the left; the rest
                // move right with flipped sign.
                if (left != null && left.containsVariable(separatedVariable)) newLeft.addTerm(left);
                else if (left != null) newRight.subtractTerm(left.clone());
                if (right != null && right.containsVariable(separatedVariable))
                    newLeft.subtractTerm(right.clone());
                else if (right != null) newRight.addTerm(right);
            }
        }
        // If no term qualifies for the left, the equation keeps its old sides and only the
        // cross-multiplication steps are returned.
        if (newLeft.termCount() == 0) return steps;
        // An emptied right side is written as 0 so the equation still prints two sides.
        if (newRight.termCount() == 0) newRight = new Expression( "0", true);
        this.left = newLeft; this.right = newRight;
        steps.add(this.toString());
        // Adds the collection steps that simplify each side after the move.
        List<String> joinedRepeated = this.buildWorkings(false);
        steps.addAll(joinedRepeated);
        return steps;
    }

    /* Raises both sides to the given expression */
    public List<String> raiseToPower(Expression expression) {
        List<String> steps = new ArrayList<>();
        // Each side is raised separately, turning a = b into a^p = b^p; no collection happens
        // here, and takeRoots follows this with workings.
        this.left = this.left.power(expression);
        this.right = this.right.power(expression);
        steps.add(this.toString());
        return steps;
    }

    /* Solve for a variable */
    public List<String> solveFor(String variable) {
        // Lines accumulate in order; each stage below changes this equation and appends its own
        // steps.
        List<String> ongoingSteps = new ArrayList<>();
        // Cross multiplies only when a denominator contains the variable, then collects both
        // sides.
        List<String> steps = this.workingsForUnknown(variable);
        ongoingSteps.addAll(steps);
        // Gathers terms with the variable on the left and the rest on the right.
        steps = this.splitByMode(Mode.ONE_UNKNOWN, variable);
        ongoingSteps.addAll(steps);
        // The step count is recorded so the code can tell whether root removal added anything.
        int len = ongoingSteps.size();
        // Roots
        List<String> rootSteps = this.takeRoots(variable, TermChain.TermType.SQR);
        ongoingSteps.addAll(rootSteps);
        // Cube Roots
        rootSteps = this.takeRoots(variable, TermChain.TermType.SQR3);
        ongoingSteps.addAll(rootSteps);
        // Final steps ...
        if (ongoingSteps.size() > len) {
            // Root removal can put the variable back on both sides, so the terms are regrouped.
            steps = this.splitByMode(Mode.ONE_UNKNOWN, variable);
            ongoingSteps.addAll(steps);
        }
        // Stops when the left is exactly the variable or no longer contains it, returning the
        // steps without the repeat filter used at the end.
        if (this.left.toString().equals(variable) || !this.left.containsVariable(variable))
            return ongoingSteps;
        // Power of the variable in each left term, taken before collection; the single-power
        // branch below uses it.
        List<Expression> leftTermFactors = this.left.getPowersOf(variable);
        // Terms by degree
        Expression newLeft = this.left.collectByVariable(variable);
        // Degrees of the variable in the collected left side, sorted ascending.
        List<Integer> degrees = newLeft.getTermDegrees(variable);
        Collections.sort(degrees);
        // Three term degrees running from 1 to 3 with zero on the right, e.g. x^3 + 4x^2 + 3x = 0.
        // Both sides are divided by the variable, lowering each degree by one. Regrouping then
        // sends the constant right, so the quadratic branch can apply to x^2 + 4x = -3.
        if (degrees.size() == 3 && degrees.get(0) == 1 &&
                degrees.get(2) == 3 && this.right.isZero()) {
            // Multiply both sides by the variable and collect again
            Expression multipliedLeft = newLeft.divideByTerm(new TermChain(variable));
            this.right = this.right.divideByTerm(new TermChain(variable));
            EquationSolver.addPairedSteps(ongoingSteps, multipliedLeft.collectSteps(),
                    this.right.collectSteps(), this.operator);
            this.left = multipliedLeft;
            ongoingSteps.addAll(this.splitByMode(Mode.ONE_UNKNOWN, variable));
            newLeft = this.left.collectByVariable(variable);
            degrees = newLeft.getTermDegrees(variable);
            Collections.sort(degrees);
        }
        // Exactly degrees 1 and 2 are solved by completing the square. Worked example: x^2 + 6x =
        // 7 adds (6/2)^2 = 9 to both sides, giving (x + 3)^2 = 16, then x + 3 = 4 and x = 4 - 3 =
        // 1.
        if (degrees.size() == 2 && degrees.get(0) == 1 && degrees.get(1) == 2) {
            // Complete the square method
            // First rewrite in standard form.
            this.left = newLeft;
            ongoingSteps.add(MathText.replacePlaceholder("Factorising the left side by ", MathText.bMarkup) +
                    MathText.replacePlaceholder("Completing the Square Method ",
                            MathText.pMarkup) + MathText.replacePlaceholder("...", MathText.bMarkup));
            // The first coefficient without the variable is used as the divisor for the squared
            // term and the second as the linear coefficient.
            List<TermChain> terms = this.left.termsWithoutVariable(variable);
            TermChain c1 = terms.get(0); TermChain c2 = terms.get(1);
            // A first coefficient other than 1 is divided out of both sides first, e.g. 2x^2 + 12x
            // = 14 becomes x^2 + 6x = 7.
            if (!c1.isOne()) {
                this.left = this.left.divideByTerm(c1);
                this.right = this.right.divideByTerm(c1);
                // With numeric coefficients the collection steps show the division; otherwise the
                // left is rebuilt as the variable squared plus (c2/c1) times the variable.
                if (c1.isSingleConstant() && c2.isSingleConstant())
                    EquationSolver.addPairedSteps(ongoingSteps, this.left.collectSteps(),
                            this.right.collectSteps(), this.operator);
                else {
                    List<String> leftSteps = new ArrayList<>();
                    leftSteps.add(this.left.toString());
                    this.left = new Expression(variable + MathText.replacePlaceholder("2", MathText.caretMarkup));
                    TermChain newTerm = c2.divideBy(c1); newTerm.collectSteps();
                    newTerm = newTerm.multiplyBy(TermChain.parse(variable));
                    this.left.addTerm(newTerm);
                    leftSteps.add(this.left.toString());
                    EquationSolver.addPairedSteps(ongoingSteps, leftSteps,
                            this.right.collectSteps(), this.operator);
                }
                // Re-reads the linear coefficient from the divided left side.
                c2 = this.left.termsWithoutVariable(variable).get(1);
            }
            c2.getSign();
            // The clone keeps c2's sign for writing the bracket, while c2 itself is made positive
            // before halving.
            TermChain c2Clone = c2.clone();
            c2.setSign(ExpressionMath.plusSign);
            // Half the linear coefficient is squared and added to both sides; for 6x this is 3,
            // then 9.
            Expression half = Expression.fromTerm(c2.clone().divideBy(new TermChain("2")));
            half.collectSteps();
            Expression squared = half.raisedTo(2.0);
            this.left.addExpression(squared); this.right.addExpression(squared);
            EquationSolver.addStepsFromList(ongoingSteps, this.left.toString(),
                    this.right.collectSteps(), this.operator);
            // The signed half of the linear coefficient is appended to the variable to write the
            // squared bracket.
            TermChain halfC2 = c2Clone.divideBy(new TermChain("2")); halfC2.collectSteps();
            this.left = new Expression("(" + variable + halfC2.toString() + ")^(2)");
            EquationSolver.addStep(ongoingSteps, this.left.toString(), this.right.toString(), this.operator);
            // Taking the square root of both sides leaves only the bracket contents on the left.
            this.left = new Expression(variable + halfC2.toString());
            // A single constant gets a numeric square root, which may be complex. Anything else is
            // only wrapped in root markup.
            if (this.right.isSingleConstant()) {
                Complex answer = new SqrtFunction(this.right).complexSqrt();
                this.right = new Expression(answer.toString());
            }
            else {
                String rightSide = MathText.replacePlaceholder(this.right.toString(),
                        MathText.sqrMarkup);
                this.right = new Expression(rightSide);
            }
            EquationSolver.addStep(ongoingSteps, this.left.toString(), this.right.toString(), this.operator);
            // Moving the signed half across isolates the variable, e.g. x + 3 = 4 gives x = 4 - 3.
            this.right.subtractTerm(halfC2);
            this.left = Expression.parse(variable);
            EquationSolver.addStepsFromList(ongoingSteps, this.left.toString(),
                    this.right.collectSteps(), this.operator);
        }
        else {
            // Single-power branch: it applies only when every left term carries the same nonzero
            // power of the variable.
            int leftLevelFactors = leftTermFactors.size();
            // When the first and last entries differ, the terms hold different powers of the
            // variable; when they are 0, it sits only inside brackets or functions. The steps so
            // far are returned with the equation unsolved.
            if (!leftTermFactors.get(0).equals(leftTermFactors.get(leftLevelFactors - 1))
                    || leftTermFactors.get(0).isZero())
                return EquationSolver.removeRepeatedSteps(ongoingSteps);
            // Single variable
            Expression commonFactor = leftTermFactors.get(0);
            // For 3x^2 = 12, commonFactor is 2, reducedLeftVars is x^2 and the coefficient is 3,
            // so the right becomes 12/3 = 4 and then 4 raised to 1/2, which is 2.
            Expression variableExpr = new Expression(variable, true);
            Expression reducedLeftVars = variableExpr.power(commonFactor);
            // Whatever multiplies the variable on the left; all left terms share the same power
            // here, so this is the coefficient to divide by.
            Expression newRight = this.left.withoutVariable(variable);
            newRight.collectSteps();
            // Used only for one displayed line: the left shows the variable's power divided by the
            // coefficient before the right side is divided.
            this.left = reducedLeftVars.divideBy(newRight);
            ongoingSteps.add(this.toString());
            this.left = reducedLeftVars;
            this.right = this.right.divideBy(newRight);
            EquationSolver.addStepsFromList(ongoingSteps, this.left.toString(),
                    this.right.collectSteps(), this.operator);
            // A power other than 1 is undone by raising the right side to its reciprocal.
            if (!commonFactor.isOne()) {
                Expression newCommonFactor = commonFactor.reciprocal();
                newCommonFactor.collectSteps();
                this.left = new Expression(variable, true);
                this.right = this.right.power(newCommonFactor);
                EquationSolver.addStepsFromList(ongoingSteps, this.left.toString(),
                        this.right.collectSteps(), this.operator);
            }
            // When no variable remains on the right, the evaluated value gets its own final line.
            if (this.right.getVariableNames().size() == 0) {
                this.right.evaluate(null);
                ongoingSteps.add(this.toString());
            }
        }
        // Repeated lines from the stages are filtered by EquationSolver before returning.
        return EquationSolver.removeRepeatedSteps(ongoingSteps);
    }

    /* Attempt to take root of term */
    public List<String> takeRoots(String variable, TermChain.TermType rootType) {
        // Returns lines only when every root of the requested kind that contains the variable was
        // removed; otherwise it returns an empty list and this equation is left unchanged.
        List<String> newSteps = new ArrayList<>();
        double powerLevel;
        // SQR is undone by squaring and SQR3 by cubing; any other type returns no steps.
        if (rootType == TermChain.TermType.SQR) {
            powerLevel = 2;
        }
        else if (rootType == TermChain.TermType.SQR3) {
            powerLevel = 3;
        }
        else return newSteps;
        // Nothing to do when no such root containing the variable appears on either side.
        if (this.indexOfTerm(rootType, Side.BOTH, variable) < 0) return newSteps;
        // able to take square root - containing square roots
        Equation copyEqn = this.clone();
        // Take the square root.
        int i = 0;
        // Capped at three rounds. Each round moves everything to the right (unless the left is
        // already zero), brings one root term back to the left, then raises both sides to
        // powerLevel.
        while (i < 3 && copyEqn.indexOfTerm(rootType, Side.BOTH, variable) >= 0) {
            // Worked example: √x + 2 = 5 becomes 0 = 5 - √x - 2 and collects to 3 - √x. The √x
            // term is brought back left to give √x = 3, and squaring gives x = 9.
            copyEqn.trimSide(Side.RIGHT);
            copyEqn.right.collectSteps();
            // Only roots on the right are brought back; if none is found there, the loop ends.
            int rootIndex = copyEqn.indexOfTerm(rootType, Side.RIGHT, variable);
            if (rootIndex < 0) break;
            // Counts rounds that actually moved a root, so i > 0 below means at least one power
            // was taken.
            i += 1;
            // Moves the single root term from the right onto the emptied left with its sign
            // flipped.
            copyEqn.removeRange(rootIndex, 1, Side.RIGHT, Side.LEFT);
            copyEqn.left.collectSteps();
            // Drops zero terms left by the move.
            copyEqn.simplify();
            newSteps.add(copyEqn.toString());
            newSteps.add(MathText.replacePlaceholder("Raising both sides to power " +
                    powerLevel + " ...", MathText.bMarkup));
            // Both sides are raised while the root stands alone; workings then cross multiplies
            // and collects the result.
            copyEqn.raiseToPower(powerLevel);
            newSteps.add(copyEqn.toString());
            List<String> cubeSolveSteps = copyEqn.workings();
            newSteps.addAll(cubeSolveSteps);
        }
        // The copy is adopted only if no root remains after the last round. If a root could not be
        // isolated or three rounds were not enough, all steps are discarded.
        if (i > 0 && copyEqn.indexOfTerm(rootType, Side.BOTH, variable) < 0) {
            this.left = copyEqn.left; this.right = copyEqn.right;
        }
        else {
            newSteps.clear();
        }
        return newSteps;
    }

    /* Solve for subject */
    public List<String> solveForSubject(List<String> variables) {
        List<String> newSteps = new ArrayList<>();
        // Already isolated: returns nothing so repeated calls do not solve twice.
        if (this.subjectIsolated) return newSteps;
        List<String> unknowns = this.getUnknowns();
        int unknownsBefore = unknowns.size();
        // Removing the known variables leaves the candidates, and the first one becomes the
        // subject; e.g. unknowns [x, y] with variables [x] picks y.
        unknowns.removeAll(variables);
        String unknown = unknowns.get(0);
        // A lone unknown gets "Solving for ..."; otherwise the line names this equation's depth,
        // such as "Making y in Eqn.2 the subject ...".
        newSteps.add(MathText.replacePlaceholder((unknownsBefore == 1)?
                CommonUtils.formatPlaceholders("Solving for {0} ...", unknown) :
                CommonUtils.formatPlaceholders("Making {0} in {1}{2} the subject ...",
                    unknown, "Eqn.", "" + this.getDepth()), MathText.bMarkup));
        newSteps.addAll(this.solveFor(unknown));
        // Marks the equation so later substitution rounds simplify rather than isolate again.
        this.subjectIsolated = true;
        this.toString();
        return newSteps;
    }

    /* Step-by-step solution for a simultaneous equation */
    public List<String> substituteAndSimplify(List<String> knownVariables,
                            Map<String, Expression> newAssignments,
                            Map<String, Integer> eqnTagMap, int otherEqnDepth) {
        // changed now reports only whether this call's setDepth moved the depth.
        changed = false;
        List<String> newSteps = new ArrayList<>();
        List<String> rightVariables = this.getUnknowns();
        List<String> intersectedVariables = CommonUtils.intersect(rightVariables, knownVariables);
        // Every unknown is already known, so nothing is substituted and only the solved flag is
        // refreshed.
        if (intersectedVariables.size() == rightVariables.size()) {
            this.isSolved();
            return newSteps;
        }
        if (intersectedVariables.size() > 0) {
            // The note names the source equations of the known variables through eqnTagMap.
            newSteps.add(MathText.replacePlaceholder(
                    describeSubstitution(intersectedVariables, eqnTagMap), MathText.bMarkup));
            // Substitution follows the order of knownVariables, with one working line after each
            // variable that appears here.
            for (int i=0; i<knownVariables.size(); i++) {
                String variable = knownVariables.get(i);
                if (!intersectedVariables.contains(variable)) continue;
                this.left.substituteVariables(newAssignments, variable);
                this.right.substituteVariables(newAssignments, variable);
                newSteps.add(this.toString());
            }
            List<String> solveSteps;
            // With the subject already isolated, the solver is run again for the left side's own
            // text on the substituted equation.
            if (this.subjectIsolated) {
                newSteps.add(MathText.replacePlaceholder("Simplifying ...", MathText.bMarkup));
                solveSteps = solveFor(this.left.toString());
            }
            else {
                solveSteps = solveForSubject(knownVariables);
            }
            newSteps.addAll(solveSteps);
            // This equation is labelled one deeper than the equation it came from, e.g. other
            // depth 2 gives Eqn.3, and the label is appended to the last working line.
            this.setDepth(otherEqnDepth + 1);
            String finalStep = newSteps.get(newSteps.size()-1) +
                    MathText.replacePlaceholder(MathText.replacePlaceholder(this.getDepth(),
                            MathText.equationLabel), MathText.bMarkup);
            newSteps.set(newSteps.size()-1, finalStep);
        }
        else if (!this.subjectIsolated) {
            // No known variable appears, but the subject is still isolated once and labelled the
            // same way.
            newSteps.addAll(this.solveForSubject(knownVariables));
            this.setDepth(otherEqnDepth + 1);
            String finalStep = newSteps.get(newSteps.size()-1) +
                    MathText.replacePlaceholder(MathText.replacePlaceholder(this.getDepth(),
                            MathText.equationLabel), MathText.bMarkup);
            newSteps.set(newSteps.size()-1, finalStep);
        }

        // Test if solved
        this.isSolved();
        return newSteps;
    }

    /* Workings of both sides, optionally after cross multiplying */
    public List<String> buildWorkings(boolean joinByCrossMult) {
        // An empty name lets crossMultiply clear any denominator.
        return this.buildWorkingsFor(joinByCrossMult, "");
    }

    public List<String> buildWorkingsFor(boolean crossMultiply,
                                         String xName) {
        // Cross multiplication happens first and may replace both sides; the paired collection
        // steps then simplify whatever sides remain.
        List<String> newSteps = new ArrayList<>();
        if (crossMultiply) {
            newSteps = this.crossMultiply(xName);
        }
        EquationSolver.addPairedSteps(newSteps, this.left.collectSteps(),
                this.right.collectSteps(), this.operator);
        return newSteps;
    }

    /* Evaluate at variable */
    public Map<String, Object> evaluateAt(String indepVariable,
                                          Map<String, Expression> newAssignments) {
        // The left side's text is taken as the dependent variable's name, e.g. y for y = x^2.
        String depVariable = left.toString();
        List<String> workings = new ArrayList<>();
        // LinkedHashMap keeps the four keys in insertion order; the later puts overwrite the same
        // keys.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("workings", workings);
        result.put("answer", "");
        result.put("independent_variable", indepVariable);
        result.put("dependent_variable", depVariable);
        Expression expression = this.right.clone();
        // With no variable named, the first variable on the right is used; a constant right side
        // answers "0" with a single working line.
        if (indepVariable.equals("")) {
            List<String> variables = expression.getVariableNames();
            if (variables.size() == 0) {
                workings.add("0");
                result.put("answer", "0");
                return result;
            }
            else indepVariable = variables.get(0);
        }
        result.put("independent_variable", indepVariable);
        result.put("dependent_variable", depVariable);
        workings.add(this.toString());
        workings.add(MathText.stackedEquation(depVariable, indepVariable));
        // Derivative steps from the cloned right side, each prefixed with "= ".
        workings.addAll(ExpressionUtils.prefixedSteps("= ", expression.differentiate(indepVariable), ""));
        if (newAssignments != null && newAssignments.size() > 0) {
            // Rebuilt from its current text before the values are substituted.
            expression = new Expression(expression.toString(), true);
            workings.add(MathText.replacePlaceholder("At " +
                    MathText.formatAssignments(newAssignments), MathText.bMarkup));
            expression.substituteVariables(newAssignments, "");
            List<String> steps = new ArrayList<>();
            // Fully numeric after substitution: it is evaluated and its recorded results are
            // shown; otherwise it is only collected.
            if (expression.getVariableNames().size() == 0) {
                expression.evaluate(null);
                steps = expression.settings.results;
            }
            else {
                steps = expression.collectSteps();
            }
            workings.addAll(ExpressionUtils.prefixedSteps("= ", steps, ""));
        }
        result.put("answer", expression.toString());
        result.put("workings", workings);
        return result;
    }

    /* Eliminate zero terms */
    public void simplify() {
        this.left.removeZeroTerms();
        this.right.removeZeroTerms();
    }

    public void setDepth(int depth){
        // Only a positive, different depth is stored. For example, with depth 2, setDepth(2) or
        // setDepth(0) keeps 2 and sets changed to false.
        if (depth > 0 && depth != this.depth) {
            this.depth = depth; this.changed = true;
        }
        else this.changed = false;
    }

    public void removeRange(int startIndex,
                            int numOfTerms,
                            Side fromEquation,
                            Side toEquation){
        // The selected terms are subtracted from the side opposite fromEquation and then deleted
        // from fromEquation, e.g. moving term 1 of x + 3 = 5 from the left gives x = 5 - 3.
        if (fromEquation == Side.LEFT){
            this.right.subtractExpression(this.left.subExpression(startIndex, numOfTerms));
            this.left.removeTermRange(startIndex, numOfTerms);
        }
        else {
            this.left.subtractExpression(this.right.subExpression(startIndex, numOfTerms));
            this.right.removeTermRange(startIndex, numOfTerms);
        }
    }

    /**
     * Moves every term of the other side onto the named side and leaves that other side empty.
     * Nothing moves if the other side is zero.
     */
    public void trimSide(Side side){
        if (side == Side.RIGHT){
            if (this.left.isZero()) return;
            this.right.subtractExpression(this.left);
            // The emptied side is left with no terms at all rather than a zero term.
            this.left.removeTermRange(0, this.left.termCount());
        }
        else if (side == Side.LEFT){
            if (this.right.isZero()) return;
            this.left.subtractExpression(this.right);
            this.right.removeTermRange(0, this.right.termCount());
        }
    }

    /* Evaluates the right side at each of the given values */
    public Double[] evaluateAll(Double[] xValues) {
        List<String> unknowns = this.right.getVariableNames();
        // More than one variable on the right returns null; with none, each value just
        // re-evaluates the constant under the key "".
        if (unknowns.size() > 1) return null;
        String indepVariable = (unknowns.size() == 0)? "" :
                unknowns.get(0);
        int numValues = xValues.length;
        Double[] newValues = new Double[numValues];
        Map<String, Double> newAssignments = new LinkedHashMap<>();
        for (int i = 0; i < numValues; i++) {
            newAssignments.put(indepVariable, xValues[i]);
            // Parsed afresh from the right side's text each time, so one evaluation does not
            // affect the next.
            Expression expression = new Expression(this.right.toString(), true);
            newValues[i] = expression.evaluate(newAssignments);
        }
        return newValues;
    }

    /* Get max degree of polynomial */
    public int maxDegree() {
        // Larger of the two sides' maxLastVariableDegree values.
        int ld = this.left.maxLastVariableDegree(), rd = this.right.maxLastVariableDegree();
        return Math.max(ld, rd);
    }

    public String toStringRounded(int precision){
        // Rounding is done on a clone, so this equation is unchanged.
        Equation copyEquation = this.clone();
        copyEquation.left.roundTo(precision); copyEquation.right.roundTo(precision);
        return copyEquation.toString();
    }

    /* Workings of cross multiplying a fraction */
    public List<String> crossMultiply(String variable) {
        List<String> newSteps = new ArrayList<>();
        Expression newRight;
        Expression newLeft;
        // Both sides are fractions, so a/b = c/d becomes a·d = c·b; splitFraction gives the
        // numerator at index 0 and the denominator at index 1.
        if (this.left.hasDenominator() && this.right.hasDenominator()){
            List leftTerm = this.left.splitFraction();
            List rightTerm = this.right.splitFraction();
            // With a variable named, the step is skipped when neither denominator contains it; an
            // empty name always cross multiplies.
            if (variable.length() > 0 && !TermChain.wrap(leftTerm.get(1)).containsVariable(variable) &&
                    !((TermChain) rightTerm.get(1)).containsVariable(variable)) return newSteps;
            // Display form of each fraction, recorded before the change.
            String leftSide = ExpressionUtils.fraction(leftTerm.get(0).toString(), "", true, false) +
                    "/" +
                    ExpressionUtils.fraction("", leftTerm.get(1).toString(), false, true);
            String rightSide = ExpressionUtils.fraction(rightTerm.get(0).toString(), "", true, false) +
                    "/" +
                    ExpressionUtils.fraction("", rightTerm.get(1).toString(), false, true);
            EquationSolver.addStep(newSteps, leftSide, rightSide, this.operator);
            newSteps.add(MathText.replacePlaceholder("Cross multiplying ...", MathText.bMarkup));
            newLeft = ((Expression) leftTerm.get(0)).multiplyByTerm((TermChain) rightTerm.get(1));
            newRight = ((Expression) rightTerm.get(0)).multiplyByTerm((TermChain) leftTerm.get(1));
        }
        else if (!this.left.hasDenominator()) {
            // No denominators on either side: no steps and no change.
            if (!this.right.hasDenominator()) return newSteps;
            else {
                List rightTerm = this.right.splitFraction();
                if (variable.length() > 0 && !((TermChain) rightTerm.get(1)).containsVariable(variable)) return newSteps;
                String rightSide = ExpressionUtils.fraction(rightTerm.get(0).toString(), "", true, false) +
                        "/" +
                        ExpressionUtils.fraction("", rightTerm.get(1).toString(), false, true);
                EquationSolver.addStep(newSteps, this.left.toString(), rightSide, this.operator);
                newSteps.add(MathText.replacePlaceholder("Cross multiplying ...", MathText.bMarkup));
                // Only the right has a denominator, so left × d = c.
                newLeft = this.left.multiplyByTerm((TermChain) rightTerm.get(1));
                newRight = (Expression) rightTerm.get(0);
            }
        }
        else {
            List leftTerm = this.left.splitFraction();
            if (variable.length() > 0 && !((TermChain) leftTerm.get(1)).containsVariable(variable)) return newSteps;
            String leftSide = ExpressionUtils.fraction(leftTerm.get(0).toString(), "", true, false) +
                    "/" +
                    ExpressionUtils.fraction("", leftTerm.get(1).toString(), false, true);
            EquationSolver.addStep(newSteps, leftSide, this.right.toString(), this.operator);
            newSteps.add(MathText.replacePlaceholder("Cross multiplying ...", MathText.bMarkup));
            // Only the left has a denominator, so a = right × b.
            newLeft = (Expression) leftTerm.get(0);
            newRight = this.right.multiplyByTerm((TermChain) leftTerm.get(1));
        }
        // Both sides are replaced, and the new equation is the last recorded line.
        this.left = newLeft; this.right = newRight;
        EquationSolver.addStep(newSteps, this.left.toString(), this.right.toString(), this.operator);
        return newSteps;
    }

    /* getter depth */
    public int getDepth(){ return this.depth; }

    public List<String> workingsForUnknown(String variable) {
        // Cross multiplies only when a denominator contains the variable, then collects both
        // sides.
        return this.buildWorkingsFor(true, variable);
    }

    /* clone */
    @Override
    public Equation clone()  {
        // Copies by printing and reparsing, so the copy starts with fresh flags and depth 0 and
        // holds its own Expressions.
        String equation = this.left.toString() + " " +
                this.operator + " " + this.right.toString();
        return new Equation(equation);
    }

    /* Test if solved - return True if solved */
    public boolean isSolved(){
        // Once true, the cached flag is returned. Otherwise solved means at most one unknown
        // overall and a left side of one unknown term with factor 1: x = 4 passes, while 2x = 8
        // and x + 1 = 5 do not.
        if (this.solved) return this.solved;
        else if (this.getUnknowns().size() <= 1 && this.left.termCount() == 1 &&
                this.left.termsHaveType(TermChain.TermType.UNKNOWN).get(0) &&
                this.left.getTerms().get(0).numericFactor() == 1) {
            this.solved = true; return true;
        }
        else return false;
    }

    /* Workings of both sides after cross multiplying */
    public List<String> workings() {
        // Cross multiplies with no variable restriction, then collects both sides.
        return this.buildWorkingsFor(true, "");
    }

    /* Finds maximum or minimum points */
    public WorkingLines findTurningPoints(){
        // Returns an empty WorkingLines unless the right side has exactly one variable.
        WorkingLines workingLines = new WorkingLines();
        List<String> newSteps = new ArrayList<>();
        Expression rightCopy = this.right.clone();
        List<String> right = this.right.getVariableNames();
        if (right.size() != 1) return workingLines;
        String unknown = right.get(0);
        String depVariable = this.left.toString();
        newSteps.add(this.toString());
        newSteps.add(MathText.stackedEquation(depVariable, unknown));
        // Differentiates the copy; derivativeEqn below is built from rightCopy's text afterwards
        // and set equal to zero.
        List<String> derivativeSteps = ExpressionUtils.prefixedSteps("= ",
                rightCopy.differentiate(unknown), "");
        derivativeSteps.add(MathText.replacePlaceholder(
                "At turning point (minimum or maximum point), ...", MathText.bMarkup));
        derivativeSteps.add(MathText.stackedEquationWithLabel(depVariable, unknown, "0"));
        newSteps.addAll(derivativeSteps);
        // A second copy from the same text, differentiated again for the second-derivative test,
        // with the second-derivative heading placed at index 0.
        Expression rightCopy2 = new Expression(rightCopy.toString(), true);
        derivativeSteps = ExpressionUtils.prefixedSteps("= ",
                rightCopy2.differentiate(unknown), "");
        String replaced_2 = MathText.replacePlaceholder("2", MathText.caretMarkup);
        String stackedEquation = MathText.stackedEquation(replaced_2 + depVariable, unknown + replaced_2);
        derivativeSteps.add(0, stackedEquation);

        Equation derivativeEqn = new Equation(rightCopy.toString() + "=0");
        Map<String, Double> assignments = new LinkedHashMap<>();
        List<Double> roots = new ArrayList<>();
        // A first derivative of degree 2 gives up to two turning points. Factorising is tried
        // first, and a flag of 0 switches to completing the square.
        if (CommonUtils.maxInList(derivativeEqn.left.getTermDegrees(unknown)) == 2){
            // use factorisation | completing the square
            Map<String, Object> solution = EquationSolver.solveByFactorising(
                    derivativeEqn.toString());
            if (CommonUtils.toDouble(solution.get("flag")) == 0){
                solution = EquationSolver.solveCompletingSquare(
                        derivativeEqn.toString());
            }
            newSteps.addAll((List<String>) solution.get("workings"));
            double root1 = CommonUtils.toDouble(solution.get("value1"));
            double root2 = CommonUtils.toDouble(solution.get("value2"));
            // The original right side is evaluated at each root with workings, giving the y
            // coordinates.
            assignments.put(unknown, root1);
            Expression expression = new Expression(this.right.toString(), true);
            double y1 = expression.evaluateWithWorkings(assignments);
            assignments.put(unknown, root2);
            Expression expression2 = new Expression(this.right.toString(), true);
            double y2 = expression2.evaluateWithWorkings(assignments);
            // Equal roots are reported as a single point.
            if (root1 == root2){
                newSteps.add(MathText.replacePlaceholder("Checking if the point at "
                    + unknown + " = " + root1 + " is minimum or maximum ...", MathText.bMarkup));
                newSteps.addAll(derivativeSteps);
                assignments.put(unknown, root1);
                rightCopy2.settings.prefixes.add("= ");
                double secondDerivative1 = rightCopy2.evaluateWithWorkings(assignments);
                rightCopy2.settings.results.add(1, stackedEquation);
                newSteps.addAll(rightCopy2.settings.results);
                String turningPoint1 = turningPointName(secondDerivative1);
                newSteps.add(describeSecondDerivative(
                        root1, secondDerivative1, unknown, depVariable, turningPoint1));
                newSteps.add(MathText.replacePlaceholder(
                        "At " + unknown + " = " + root1 + ", ...", MathText.bMarkup));
                // The first recorded result is dropped before the y evaluation is listed.
                expression.settings.results.remove(0);
                newSteps.addAll(ExpressionUtils.prefixedSteps("= ",
                        expression.settings.results, ""));
                newSteps.add(MathText.replacePlaceholder("So the " + turningPoint1 + " is ...",
                        MathText.bMarkup));
                newSteps.add(CommonUtils.formatPlaceholders("= ({0}, {1}) {2}", root1,
                        y1, turningPoint1));
                roots.add(root1); roots.add(y1);
            }
            else {
                // A separate parse of the second derivative is used for the second root, so the
                // first root's recorded results are not mixed in.
                Expression rightCopy3 = new Expression(rightCopy2.toString(), true);
                newSteps.add(MathText.replacePlaceholder("Checking if the point at "
                        + unknown + " = " + root1 + " is minimum or maximum ...", MathText.bMarkup));
                newSteps.addAll(derivativeSteps);
                rightCopy2.settings.prefixes.add("= ");
                assignments.put(unknown, root1);
                double secondDerivative1 = rightCopy2.evaluateWithWorkings(assignments);
                rightCopy2.settings.results.remove(0);
                rightCopy2.settings.results.add(0, MathText.replacePlaceholder(
                        "At " + unknown + " = " + root1 + " ...",
                        MathText.bMarkup));
                rightCopy2.settings.results.add(1, stackedEquation);
                newSteps.addAll(rightCopy2.settings.results);
                // Each point's kind comes from the sign of the second derivative at that x; e.g. y
                // = x^3 - 3x has roots 1 and -1, and y'' = 6x gives 6 (minimum) and -6 (maximum).
                String turningPoint1 = turningPointName(secondDerivative1);
                newSteps.add(describeSecondDerivative(
                        root1, secondDerivative1, unknown, depVariable, turningPoint1));
                newSteps.add(MathText.replacePlaceholder(
                        "At " + unknown + " = " + root1 + ", ...", MathText.bMarkup));
                expression.settings.results.remove(0);
                newSteps.addAll(ExpressionUtils.prefixedSteps(depVariable + " = ",
                        expression.settings.results, ""));
                newSteps.add(MathText.replacePlaceholder("At " + unknown + " = " + root2,
                        MathText.bMarkup));
                rightCopy3.settings.prefixes.add("= ");
                assignments.put(unknown, root2);
                double secondDerivative2 = rightCopy3.evaluateWithWorkings(assignments);
                rightCopy3.settings.results.remove(0);
                rightCopy3.settings.results.add(0, stackedEquation);
                newSteps.addAll(rightCopy3.settings.results);
                String turningPoint2Final = turningPointName(secondDerivative2);
                newSteps.add(describeSecondDerivative(
                        root2, secondDerivative2, unknown, depVariable, turningPoint2Final));
                newSteps.add(MathText.replacePlaceholder(
                        "At " + unknown + " = " + root2 + ", ...", MathText.bMarkup));
                expression2.settings.results.remove(0);
                newSteps.addAll(ExpressionUtils.prefixedSteps("= ",
                        expression2.settings.results, ""));
                newSteps.add(MathText.replacePlaceholder("So the turning points are ...",
                        MathText.bMarkup));
                newSteps.add(CommonUtils.formatPlaceholders("= ({0}, {1}) {2}, ({3}, {4}) {5}",
                        root1, y1, turningPoint1, root2, y2, turningPoint2Final));
                roots.add(root1); roots.add(y1); roots.add(root2); roots.add(y2);
            }
        }
        else {
            //Linear - only one turning point
            newSteps.addAll(derivativeEqn.solveFor(unknown));
            // The solved right side's text is parsed as a number to give the single x. For y = x^2
            // - 4x this gives x = 2, y = -4, and y'' = 2 > 0, a minimum.
            double root1 = Double.valueOf(derivativeEqn.right.toString());
            assignments.put(unknown, root1);
            Expression expression = new Expression(this.right.toString(), true);
            double y1 = expression.evaluateWithWorkings(assignments);
            newSteps.add(MathText.replacePlaceholder("Checking if the point at "
                    + unknown + " = " + root1 + " is minimum, maximum or point of inflexion ...", MathText.bMarkup));
            newSteps.addAll(derivativeSteps);
            rightCopy2.settings.prefixes.add("= ");
            double secondDerivative1 = rightCopy2.evaluateWithWorkings(assignments);
            rightCopy2.settings.results.add(1, stackedEquation);
            newSteps.addAll(rightCopy2.settings.results);
            String turningPoint1 = turningPointName(secondDerivative1);
            newSteps.add(describeSecondDerivative(
                    root1, secondDerivative1, unknown, depVariable, turningPoint1));
            newSteps.add(MathText.replacePlaceholder(
                    "At " + unknown + " = " + root1 + ", ...", MathText.bMarkup));
            expression.settings.results.remove(0);
            newSteps.addAll(ExpressionUtils.prefixedSteps(depVariable + " = ",
                    expression.settings.results, ""));
            newSteps.add(MathText.replacePlaceholder("So the " + turningPoint1
                    + " is ...", MathText.bMarkup));
            newSteps.add(CommonUtils.formatPlaceholders("= ({0}, {1}) {2}",
                    root1, y1, turningPoint1));
            roots.add(root1); roots.add(y1);
        }
        // The summary line "= (x, y) kind" is the last step and also becomes the text.
        workingLines.lines = newSteps;
        workingLines.text = newSteps.get(newSteps.size()-1);
        return workingLines;
    }

    /* Unknowns of both sides */
    public List<String> getUnknowns() {
        // Union of the variable names from both sides.
        return CommonUtils.union(this.left.getVariableNames(),
                this.right.getVariableNames());
    }

    /* toString */
    @Override
    public String toString(){
        // Sides and operator are separated by single spaces; clone reparses this form.
        return left.toString() + " " + this.operator + " " + right.toString();
    }

    /**
     * BOTH lets indexOfTerm search across both sides, left first.
     */
    public enum Side {
        LEFT,
        RIGHT,
        BOTH;
    }

    /**
     * Selects which terms splitByMode keeps on the left.
     */
    public enum Mode {
        ALL_TERMS,
        ALL_UNKNOWNS,
        ONE_UNKNOWN;
    }

    public enum Kind {
        EQUATION,
        INEQUALITY;
    }
}
