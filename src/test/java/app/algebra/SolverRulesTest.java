/*
 * Checks the rules the solvers rely on: implicit products, exponent wrapping, collecting like
 * terms, moving terms across, number-base conversion, grouped and frequency statistics, inequality
 * signs, derivatives, the calculator's angle unit and plot x-values. Each case uses inputs that a
 * wrong rule would answer differently.
 */
package app.algebra;

import android.app.Activity;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import equation.solver.roots.MathFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the solvers rest on, each checked on the inputs that tell a right rule from a wrong one. */
@RunWith(RobolectricTestRunner.class)
public class SolverRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Solves as SolveTask does, on this thread. */
    private WorkingsBlock solve(String topicKey, String problem) {
        // Wraps exponents, then splits on runs of ';' so an empty entry between two semicolons is
        // dropped, and solves on the test thread with no waiting.
        String[] entries = SolverDispatcher.wrapExponents(problem).split(";+");
        return SolverDispatcher.solve(Topic.findTopic(topicKey), entries, activity);
    }

    private static List<String> forms(String text) {
        // The true flag is the one used wherever an expression is built from typed input here, and
        // collectSteps returns each intermediate form, with the simplified one last.
        return new Expression(SolverDispatcher.wrapExponents(text), true).collectSteps();
    }

    private static String last(List<String> steps) {
        return steps.get(steps.size() - 1);
    }

    @Test
    public void parsingReadsImplicitProductsAndWrappedExponents() {
        // wrapExponents makes x^2y read as x^(2*y), so the product after ^ becomes the exponent,
        // while 2x( becomes 2*x*(. Then 2(3+4)(1+1) = 2*7*2 = 28.
        assertEquals("2*x*(3.0+x)-x^(2*y)", new Expression(SolverDispatcher.wrapExponents("2x(3+x) - x^2y"), true).toString());
        assertEquals("3*(x+1.0)*(x-1.0)", new Expression("3(x+1)(x-1)", true).toString());
        assertEquals("28.0", solve("Arithmetic: Calculator", "2(3+4)(1+1)").heading);
    }

    @Test
    public void likeTermsAreCollected() {
        // The minus sign is spread over the bracket before collecting: 2x + 3x - x - 1 = 4x - 1.
        // Likewise 3a²b + 4ab² - a²b + ab² = 2a²b + 5ab², and 2x + 6 - 3x + 3 = -x + 9.
        List<String> steps = forms("2x + 3x - (x + 1)");
        assertTrue(steps.contains("2*x+3*x-x-1"));
        assertEquals("4*x-1", last(steps));
        assertEquals("2*a^(2)*b+5*a*b^(2)", last(forms("3a^(2)b + 4ab^(2) - ab(a - b)")));
        assertEquals("-x+9", last(forms("2(x+3) - 3(x-1)")));
        assertEquals("x+1", last(forms("(x^(2) - 1)/(x - 1)")));
        assertEquals("x^(2)", last(forms("x*x^(2)/x")));
    }

    @Test
    public void renderedFractionsKeepPowersAndFunctionsInTheDivisor() {
        // The rendered divisor keeps its power or function whole under the fraction line instead
        // of splitting it.
        assertTrue(solve("Algebra: Simplification", "a/x^2").render().contains("a <hr/> x<sup>2</sup>"));
        assertTrue(solve("Algebra: Simplification", "a/sin(x)").render().contains("a <hr/> sin(x)"));
    }

    @Test
    public void changeOfSubjectLeavesAFunctionOfTheSubjectUnsolved() {
        // With x inside sin, solving for x stops at -a*sin(x) = -y. withoutVariable drops the bare
        // factor x from 2*x*(x+1) but leaves the x inside sin and inside the bracket.
        assertEquals("-a*sin(x) = -y", solve("Algebra: Change of Subject", "y = a*sin(x); x").heading);
        assertEquals("a*sin(x)+2*(x+1.0)", new Expression("a*sin(x)+2x(x+1)", true).withoutVariable("x").toString());
    }

    @Test
    public void cubeRootOfANegativeIsReal() {
        assertEquals("-2.0", solve("Arithmetic: Calculator", "sqr3(-8)").heading);
    }

    @Test
    public void knownTermsChangeSignWhenMovedAcross() {
        // Only the unknowns stay on the left, so 3 moves across as -3 and 7 - 3 = 4.
        Equation equation = new Equation("2x + 3 = 7");
        equation.splitByMode(Equation.Mode.ALL_UNKNOWNS, "");
        assertEquals("2*x = 4", equation.toString());
    }

    @Test
    public void baseConversionKeepsTheFraction() {
        // 25 = 11001 in base 2, and 0.625 = 0.5 + 0.125 = 0.101 in base 2. 101.101 in base 2 is
        // 5.625, and 0.625 * 8 = 5 gives 5.5 in base 8. 132 in base x is x² + 3x + 2 = 56, whose
        // positive root is 6.
        WorkingsBlock toBinary = solve("Number Bases: Conversion", "25.625_10; 2");
        assertEquals("11001.101_(2)", toBinary.heading);
        assertTrue(toBinary.steps.contains("0.625_(10) = 0.101_(2)"));
        assertEquals("5.75_(10)", solve("Number Bases: Conversion", "101.11_2; 10").heading);
        assertEquals("5.5_(8)", solve("Number Bases: Conversion", "101.101_2; 8").heading);
        assertEquals("x = 6", solve("Number Bases: Unknown Base", "132_x = 56").heading);
    }

    @Test
    public void groupedDataFormulas() {
        // The 20 values have midpoints 14.5 to 44.5, so the mean is 570/20 = 28.5. The median is
        // 19.5 + (10 - 2)/10 * 10 = 27.5. The mode is 19.5 + 6/(2 + 6) * 10 = 27.0. The squared
        // deviations weighted by frequency add to 1280, and 1280/20 = 64 gives 8.
        String data = "10-19, 20-29, 30-39, 40-49; 2, 10, 6, 2";
        assertEquals("28.5", solve("Statistics: Mean", data).heading);
        assertEquals("27.5", solve("Statistics: Median", data).heading);
        WorkingsBlock mode = solve("Statistics: Mode", data);
        assertEquals("27.0", mode.heading);
        assertTrue(mode.steps.contains("{:[Mode|=|19.5|+|6.0 *hl* 2.0+6.0|10.0]:}"));
        assertEquals("8.0", solve("Statistics: Standard Deviation", data).heading);
        // Read again, the classes replace the earlier ones.
        DescriptiveStats stats = new DescriptiveStats("1-3", "5");
        stats.parseInput("10-19,20-29,30-39,40-49", "2,10,6,2", "");
        assertEquals(28.5, stats.mean(), 0);
    }

    @Test
    public void frequencyDataFormulas() {
        // A repeated value adds up its frequencies: 1 occurs 6 times and 2 occurs 4 times.
        assertEquals("1.0", solve("Statistics: Median", "1, 2, 1; 3, 4, 3").heading);
        // Six of the ten values are 1, so 1 is both the median and the mode.
        assertEquals("1.0", solve("Statistics: Mode", "1, 2, 1; 3, 4, 3").heading);
        // A negative value is no class interval.
        assertEquals("0.5", solve("Statistics: Mean", "3, -2; 1, 1").heading);
        // Only the mean-deviation formula step is checked, not its value.
        assertTrue(solve("Statistics: Mean Deviation", "1, 2, 3; 4, 5, 6").steps
                .contains("{:[MAD|=| *sum* f*~*;x - *^x*^*;*~ *hl*  *sum* f]:}"));
    }

    @Test
    public void dividingByANegativeTurnsTheInequality() {
        // -2x > 4 needs a division by -2, which turns > into <. Likewise -5x <= -10 gives x >= 2.
        // For 1 < 2x + 1 <= 9 the bounds become 0 < 2x <= 8. The roots 2 and 3 bound the
        // quadratic, and its heading keeps a leading space.
        WorkingsBlock block = solve("Inequalities: Linear Inequalities", "3 - 2x > 7");
        assertEquals("x < -2", block.heading);
        assertTrue(block.steps.contains("\\:bSince -2.0 is a negative number and will divide both sides, > changes to <\\:b"));
        assertEquals("x >= 2", solve("Inequalities: Linear Inequalities", "-3x + 1 <= 2x - 9").heading);
        assertEquals("0.0 < x <= 4.0", solve("Inequalities: Linear Inequalities", "1 < 2x + 1 <= 9").heading);
        assertEquals(" 2.0 < x < 3.0", solve("Inequalities: Quadratic Inequalities", "x^2 - 5x + 6 < 0").heading);
    }

    @Test
    public void quadraticInequalityWithARootAtZeroOrARepeatedRoot() {
        // 0 is a root and tells nothing, so x = 4 is tested: the answer is x < 0 or x > 3.
        WorkingsBlock atZero = solve("Inequalities: Quadratic Inequalities", "x^2 - 3x > 0");
        // x² - 2x + 1 = (x - 1)² is never negative, so <= 0 holds only at x = 1.
        assertEquals(" 0.0 > x > 3.0", atZero.heading);
        assertTrue(atZero.steps.contains("\\:bSince it is true that 4.0 > 0,\\:b"));
        assertEquals("x = 1.0", solve("Inequalities: Quadratic Inequalities", "x^2 - 2x + 1 <= 0").heading);
    }

    @Test
    public void differentiationRules() {
        // The sum rule gives 3x^(3-1) + 2*1, and the product rule gives x²sin(x) its two terms.
        // The derivative of cos(-x) is -sin(-x) * -1 = sin(-x). For x³ - 3x, 3x² - 3 = 0 at x =
        // ±1, with y = 2 at -1 (maximum) and y = -2 at 1 (minimum).
        WorkingsBlock sum = solve("Calculus: Differentiation", "y = x^3 + 2x; x");
        assertEquals("3*x^(2)+2", sum.heading);
        assertTrue(sum.steps.contains("= 3.0*x^(3.0-1.0)+2*1.0"));
        assertEquals("2*x*sin(x)+x^(2)*cos(x)", solve("Calculus: Differentiation", "y = x^2*sin(x); x").heading);
        assertEquals("-sin(x)", solve("Calculus: Differentiation", "y = cos(x); x").heading);
        assertEquals("sin(-x)", solve("Calculus: Differentiation", "y = cos(-x); x").heading);
        assertEquals("= (-1.0, 2.0) Maximum Point, (1.0, -2.0) Minimum point",
                solve("Calculus: Turning Points", "y = x^3 - 3x").heading);
    }

    @Test
    public void calculatorAngleUnitFollowsTheAngleEntry() {
        try {
            // sin(30) is 0.5 in degrees and about -0.988 with angle=r. The next problem without an
            // angle entry is back in degrees. The finally block resets the unit through a static
            // call, so this test does not pass its last unit on to others.
            assertEquals("0.5", solve("Arithmetic: Calculator", "sin(30)").heading);
            assertEquals("-0.9880316241", solve("Arithmetic: Calculator", "sin(30); angle=r").heading);
            // The calculator goes back to degrees on the next problem.
            assertEquals("0.5", solve("Arithmetic: Calculator", "sin(30)").heading);
            assertEquals("0.5", solve("Arithmetic: Calculator", "sin(30); angle=D").heading);
        } finally {
            MathFunction.setAngleUnit(MathFunction.AngleUnit.RADIAN);
        }
    }

    @Test
    public void plotsUseTheirOwnXValues() {
        // A vertical "<=" line is shaded back to the start of the range, not to 0.
        WorkingsBlock plot = solve("Graphs: Inequality Plot", "y < 2x + 1; x <= 3; from 2 to 5 step 1");
        // For x <= 3 over the range 2 to 5, the shade runs from x = 3 back to 2. From -3 to 3 in
        // steps of 1 gives 7 points. The third scatter point takes x and y from the third entry of
        // each list: (4, 8).
        List<? extends Entry> shade = entries(plot, 1);
        assertEquals(3f, shade.get(0).getX(), 0f);
        assertEquals(2f, shade.get(1).getX(), 0f);
        // With only a constant on the left, the right side is plotted against x.
        assertEquals(7, entries(solve("Graphs: Function Plot", "0 = x^2 - 1; from -3 to 3 step 1"), 0).size());

        List<? extends Entry> points = entries(solve("Charts: Scatter Graph", "1, 3, 4; 2, 5, 8"), 0);
        assertEquals(4f, points.get(2).getX(), 0f);
        assertEquals(8f, points.get(2).getY(), 0f);
    }

    private static List<? extends Entry> entries(WorkingsBlock block, int index) {
        Chart<?> chart = (Chart<?>) ((ViewGroup) block.view).getChildAt(0);
        return ((DataSet<?>) chart.getData().getDataSets().get(index)).getEntries();
    }
}
