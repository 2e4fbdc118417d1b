/*
 * Solves one sample problem per solver family through the same asynchronous SolveTask path the
 * chat uses and checks the heading, selected steps, rendered HTML and any chart. It also checks
 * free-text routing through solveInput, that every topic's built-in examples solve, reading of
 * topic classes under a Turkish default locale, how an empty or unknown topic is answered, and the
 * shortened rendering shown before activation. Each test builds its own Activity in setUp, so no
 * test sees another's view state.
 */
package app.algebra;

import android.app.Activity;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.gallatec.qualera.TestViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.command.CommandRouter;
import app.command.ValueItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One problem per solver family, typed as the chat's "mathsolver" command hands it to SolveTask. */
@RunWith(RobolectricTestRunner.class)
public class SolverDispatcherTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * execute hands the work to the task, so the helper polls until the listener has set the flag.
     * The one-element array lets the lambda write that flag. A list carries the result because the
     * listener can deliver null, and get(0) then returns that null to the caller.
     */
    private WorkingsBlock solve(String topicKey, String problem) {
        final List<WorkingsBlock> result = new ArrayList<>();
        final boolean[] done = {false};
        new SolverDispatcher.SolveTask(activity, workings -> {
            result.add(workings);
            done[0] = true;
        }).execute(topicKey, problem);
        TestViews.waitFor(() -> done[0]);
        return result.get(0);
    }

    /**
     * Checks that each expected step is present somewhere in the steps, not their order or how
     * many there are, and the message prints every step on a failure.
     */
    private static void assertSteps(WorkingsBlock block, String... expected) {
        for (String step : expected) {
            assertTrue("missing step " + step + " in " + block.steps, block.steps.contains(step));
        }
    }

    /**
     * Expects the block's view to be a ViewGroup whose first child is the chart, and returns the
     * data set at index from that chart's data.
     */
    private static DataSet<?> dataSet(WorkingsBlock block, int index) {
        Chart<?> chart = (Chart<?>) ((ViewGroup) block.view).getChildAt(0);
        return (DataSet<?>) chart.getData().getDataSets().get(index);
    }

    @Test
    public void calculatorEvaluatesInDegreesWithSteps() {
        // The calculator reads angles in degrees, so sin(30) = 0.5. Then 2*(3+4)^2 = 2*49 = 98,
        // giving 98.5, and the steps show the implicit product written out as 2*.
        WorkingsBlock block = solve("Arithmetic: Calculator", "sin(30) + 2(3+4)^2");
        assertEquals("98.5", block.heading);
        assertSteps(block, "= sin(30)+2*(3+4)^(2)", "= 0.5+2*49", "= 98.5");
    }

    @Test
    public void numberBasesAdd() {
        // 1011 in base 2 is 11 and 110 is 6, so the sum is 17, which is 10001 in base 2.
        WorkingsBlock block = solve("Number Bases: Addition and Subtraction", "1011_2 + 110_2");
        assertEquals("10001_(2)", block.heading);
        assertSteps(block, "1011_(2)", "+  110_(2)", "10001_(2)");
    }

    @Test
    public void linearEquationCrossMultipliesAFraction() {
        // Doubling both sides clears the x/2 term: 4x - 12 = x + 2, so 3x = 14 and x = 14/3, shown
        // to ten decimals.
        WorkingsBlock block = solve("Algebra: Linear Equations", "2(x - 3) = x/2 + 1");
        assertEquals("x = 4.6666666667", block.heading);
        assertSteps(block, "2*(x-3.0) = (x+1.0*2.0)/2.0", "4*x-12 = x+2", "3*x = 14");
    }

    @Test
    public void linearInequalityWithNumberLine() {
        // 2x + 3 > 7 gives 2x > 4, so x > 2. The second expected step is the number-line markup,
        // matched exactly as it stands.
        WorkingsBlock block = solve("Inequalities: Linear Inequalities", "2x + 3 > 7");
        assertEquals("x > 2", block.heading);
        assertSteps(block, "2*x > 4", "----------*`2*`\\:b**---------- *rarrow* **\\:b");
    }

    @Test
    public void polynomialLongDivision() {
        // Dividing by x - 3 gives the quotient x^2 + x + 3. The remainder 13 equals the dividend
        // at x = 3: 27 - 18 + 4.
        WorkingsBlock block = solve("Polynomials: Long Division", "x^3 - 2x^2 + 4; x - 3");
        assertEquals("Quotient = x^(2)+x+3, Remainder = 13", block.heading);
        assertSteps(block, "*nl**_---x^(3)-3*x^(2)*_", "*^x^(2)+4*^", "*^13*^");
        // The answer is shown with the TextData markup: powers as superscripts.
        assertTrue(block.render().contains("Quotient = x<sup>2</sup> + x + 3, Remainder = 13"));
    }

    @Test
    public void differentiationInRadiansWithTheChainRule() {
        // Unlike the calculator, differentiation works in radians. The chain rule gives 2cos(2x),
        // and at x = 1 this is 2 * cos(2), about 2 * -0.416 = -0.832.
        WorkingsBlock block = solve("Calculus: Differentiation", "y = sin(2x); x; x = 1");
        assertEquals("-0.832293673", block.heading);
        assertSteps(block, "= 1.0*(2*1.0)*cos(2*x)", "= 2*cos(2*x)", "= -2*0.416");
    }

    @Test
    public void standardDeviationOfRawData() {
        // The mean of the five values is 22/5 = 4.4. The squared deviations add to 13.2, and
        // 13.2/5 = 2.64, so the variance divides by n rather than n - 1, and its square root is
        // about 1.62481.
        WorkingsBlock block = solve("Statistics: Standard Deviation", "2, 4, 4, 5, 7");
        assertEquals("1.62481", block.heading);
        assertSteps(block, "{:[*^x*^|=|22.0 *hl* 5]:}", "{:[Variance|=|13.2 *hl* 5]:}",
                "Standard Deviation = sqr(Variance) = sqr(2.64)");
    }

    @Test
    public void pieChartWithItsDegreeTable() {
        // The values add to 10, so Red gets 5/10 * 360 = 180° and Blue gets 3 * 360 / 10 = 108°.
        // The chart has one entry per value, and the parts include the chart as a PNG data URI.
        WorkingsBlock block = solve("Charts: Pie Chart", "Red, Blue, Green; 5, 3, 2");
        String table = block.steps.get(0);
        assertTrue(table.contains("Red (180.0°)"));
        assertTrue(table.contains("{:[3.0*360 *hl* 10.0|=|108.0]:}"));
        assertTrue(((ViewGroup) block.view).getChildAt(0) instanceof PieChart);
        assertEquals(3, dataSet(block, 0).getEntries().size());
        assertTrue(block.getParts().get(0).contains("data:image/png"));
    }

    @Test
    public void slopeAtAPointIsPlotted() {
        // For y = x^2 at x = 2 the slope is 4 and y = 4, so c = 4 - 4*2 = -4. Going from -2 to 6
        // in steps of 0.1 is 80 steps and so 81 plotted points, and the tangent is the second data
        // set.
        WorkingsBlock block = solve("Graphs: Slope", "y = x^2; x = 2; from -2 to 6 step 0.1");
        assertEquals("Slope = 4.0, slope equation: y = 4*x-4", block.heading);
        assertSteps(block, "{:[Slope|=|Δy *hl* Δx|=|7.1111 *hl* 1.7778]:}", "c = -4");
        assertTrue(((ViewGroup) block.view).getChildAt(0) instanceof LineChart);
        assertEquals(81, dataSet(block, 0).getEntries().size());
        assertEquals("Slope Line: y = 4*x-4", dataSet(block, 1).getLabel());
    }

    @Test
    public void freeTextIsRoutedByItsShape() {
        // Each input is routed by its shape: plain arithmetic, like terms to collect, a linear
        // equation, a factorable quadratic, and two equations split by ';' (x + y = 3 and x - y =
        // 1 give x = 2, y = 1). A bare number or an inequality matches no route and gives null.
        assertEquals("14.0", SolverDispatcher.solveInput("2+3*4").heading);
        assertEquals("5*x", SolverDispatcher.solveInput("2x+3x").heading);
        assertEquals("x = 2", SolverDispatcher.solveInput("3x+1=7").heading);
        WorkingsBlock quadratic = SolverDispatcher.solveInput("x^2-5x+6=0");
        assertEquals("x = 2 and x = 3", quadratic.heading);
        assertSteps(quadratic, "(x-2.0)*(x-3.0) = 0");
        assertEquals("x = 2.0, y = 1.0", SolverDispatcher.solveInput("x+y=3;x-y=1").heading);
        assertNull(SolverDispatcher.solveInput("12"));
        assertNull(SolverDispatcher.solveInput("x>3"));
    }

    @Test
    public void everyTopicExampleIsSolved() {
        // Runs every example of every topic through the asynchronous path, so adding a topic whose
        // example fails to solve breaks this test.
        for (String key : Topic.allTopicKeys()) {
            for (String example : Topic.findTopic(key).examples) {
                WorkingsBlock block = solve(key, example);
                assertNotNull(key + ": " + example, block);
                assertTrue(key + ": " + example, block.hasContent());
            }
        }
    }

    @Test
    public void topicClassesAreReadTheSameUnderATurkishLocale() {
        // Under a tr-TR default locale, changing the case of 'i' differs from English, and both
        // lowercase class names contain it. The median of 2, 4, 4, 5, 7 is the middle value, 4.
        // The finally block puts the default locale back, so later tests are not run under it.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Topic median = new Topic("Statistics", "statistics", "Median", "median", new ArrayList<>());
            assertEquals("4.0", SolverDispatcher.solve(median, new String[]{"2, 4, 4, 5, 7"}, activity).heading);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void wrongInputIsAnsweredWithPrompts() {
        // An empty problem gives null on both the task path and the free-text path.
        assertNull(solve("Algebra: Linear Equations", ""));
        assertNull(SolverDispatcher.solveInput(""));

        final List<ValueItem> answers = new ArrayList<>();
        Map<String, String> args = new HashMap<>();
        args.put("topic", "Algebra: Linear Equations");
        args.put("problem", "");
        // For a known topic the router at first returns a loading item, and the late answer
        // arrives through the callback with no items and an example problem in its text. An
        // unknown topic is refused at once with a warning that names it.
        assertTrue(CommandRouter.build(activity, "mathsolver", args, false, answers::add).isLoading());
        TestViews.waitFor(() -> !answers.isEmpty());
        assertTrue(answers.get(0).getItems().isEmpty());
        assertTrue(answers.get(0).getText().contains("3x + 5 = 2x - 7"));

        args.put("topic", "zzz");
        ValueItem unknown = CommandRouter.build(activity, "mathsolver", args, false, answers::add);
        assertTrue(unknown.isWarning());
        assertTrue(unknown.getText().contains("zzz"));
        assertNull(Topic.findTopic("zzz"));
    }

    @Test
    public void withoutActivationOnlyTheFirstThirdOfTheStepsIsShown() {
        // 3x + 1 = 7 produces 8 steps. Without activation, the render shows the problem and the
        // final answer, leaves out the later steps and asks for activation. Rendering a second
        // time leaves the step list at its full length, so render only hides steps and does not
        // delete them.
        WorkingsBlock block = solve("Algebra: Linear Equations", "3x + 1 = 7");
        int count = block.steps.size();
        assertEquals(8, count);
        String html = block.render();
        assertTrue(html.contains("Final Answer: </b></b>x = 2"));
        assertTrue(html.contains("3x + 1 = 7"));
        assertFalse(html.contains("Collecting like terms"));
        assertTrue(html.contains("Please activate to view the remaining workings"));
        block.render();
        assertEquals(count, block.steps.size());
    }
}
