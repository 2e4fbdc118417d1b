/*
 * Builds the display text for statistics workings: formula strings for mean, median, mode,
 * variance, standard deviation, coefficient of variation and mean absolute deviation, chosen by
 * GroupingType, plus data tables, frequency counts and chart workings. Each expression builder
 * joins pieces with MathText.pipeList and finishes with MathText.wrapExpression. The public static
 * fields for headings, variable label, separator and decimals are shared mutable state, so
 * changing one alters the output of every later call. buildChart splits separator-delimited text,
 * counts frequencies through frequencyMap when no y values are given, posts chart construction to
 * the UI thread, and returns a table of percentage workings, plus degree workings for pie charts.
 */
package app.algebra;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import app.steps.ChartBuilder;
import app.steps.ChartOptions;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class StatsWorkings {

  public static String xHeading = "x";
  public static String fHeading = "f";
  /**
   * The mean symbol is "x" run through MathText.replacePlaceholder with starCaretMarkup; the mean,
   * variance, standard deviation and mean absolute deviation strings all embed it.
   */
  public static String variableLabel = MathText.replacePlaceholder("x", MathText.starCaretMarkup);
  /**
   * Every split quotes this with Pattern.quote, so it is matched literally rather than as a
   * regular expression.
   */
  public static String separator = ",";
  /**
   * Only buildChart uses this, to round the degree suffix on pie labels; the other numbers are
   * printed with default double formatting.
   */
  public static int decimals = 5;

  /**
   * UNGROUPED_NO_FREQ selects formulas divided by n, and the other two select formulas divided by
   * the sum of f. For mean, variance, standard deviation and mean absolute deviation,
   * UNGROUPED_FREQ and GROUPED produce identical text; only median and mode differ by grouping.
   */
  public enum GroupingType { UNGROUPED_NO_FREQ, UNGROUPED_FREQ, GROUPED }

  /**
   * These no-argument shortcuts all use UNGROUPED_NO_FREQ, so they give the plain-list form of
   * each formula.
   */
  public static String mean() { return meanExpression(GroupingType.UNGROUPED_NO_FREQ); }
  public static String std() { return standardDeviationExpression(GroupingType.UNGROUPED_NO_FREQ); }
  public static String variance() { return varianceExpression(GroupingType.UNGROUPED_NO_FREQ); }
  public static String coefficientOfVariation() { return coefficientOfVariationExpression(GroupingType.UNGROUPED_NO_FREQ); }
  public static String meanAbsoluteDeviation() { return meanAbsoluteDeviationExpression(GroupingType.UNGROUPED_NO_FREQ); }

  public static String meanExpression(GroupingType groupingType) {
    String expression;
    if (groupingType == GroupingType.UNGROUPED_NO_FREQ) {
      expression = MathText.pipeList("Mean", "=", variableLabel, "=", MathText.sumMarker + "x" + MathText.highlightMarker + "n");
    } else if (groupingType == GroupingType.UNGROUPED_FREQ) {
      expression = MathText.pipeList("Mean", "=", variableLabel, "=", MathText.sumMarker + "fx" + MathText.highlightMarker + MathText.sumMarker + "f");
    } else {
      expression = MathText.pipeList("Mean", "=", variableLabel, "=", MathText.sumMarker + "fx" + MathText.highlightMarker + MathText.sumMarker + "f");
    }
    return MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, expression);
  }

  /**
   * The double is concatenated directly, so 12 prints as "12.0" and no rounding to decimals is
   * applied.
   */
  public static String sumFxResult(double sumFx) {
    return MathText.sumMarker + "fx = " + sumFx;
  }

  public static String medianExpression(GroupingType groupingType) {
    String expr;
    if (groupingType == GroupingType.UNGROUPED_NO_FREQ) {
      // The ungrouped median is stated as the value at position (n + 1)/2 after sorting; for
      // example, 5 values give the 3rd position.
      expr = MathText.pipeList("Median", "=", "value of x at", "n + 1" + MathText.highlightMarker + "2", "th position after sorting");
    } else if (groupingType == GroupingType.UNGROUPED_FREQ) {
      expr = MathText.pipeList("Median", "=", "value of x at", MathText.sumMarker + "f + 1" + MathText.highlightMarker + "2", "th position after sorting");
    } else { // GROUPED
      expr = MathText.pipeList("Median", "=", "L_(m)", "+", "0.5n - F_(b)" + MathText.highlightMarker + "f_(m)", "i");
    }
    String wrapped = MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, expr);
    if (groupingType == GroupingType.GROUPED) {
      // The symbol definitions are appended after the wrapped expression as raw text separated by
      // <br/>, so they are not passed through wrapExpression.
      wrapped += "L_(m) = the lower boundary of the median class <br/>n = the total frequency = *sum* f<br/>f_(m) = the frequency of the median class <br/>F_(b) = the cumulative frequency before median class <br/>i = the class width";
    }
    return wrapped;
  }

  public static String modeExpression(GroupingType groupingType) {
    // For any type other than GROUPED this stays empty, so wrapExpression receives an empty string
    // and no definitions are appended.
    String expr = "";
    if (groupingType == GroupingType.GROUPED) {
      expr = MathText.pipeList("Mode", "=", "L_(m)", "+", "f_(a)" + MathText.highlightMarker + "f_(b) + f_(a)", "i");
    }
    String wrapped = MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, expr);
    if (groupingType == GroupingType.GROUPED) {
      wrapped += "L_(m) = the lower boundary of the modal class <br/>f_(b) = the frequency before modal class <br/>f_(a) = the frequency after modal class <br/>i = the class width";
    }
    return wrapped;
  }

  public static String varianceExpression(GroupingType groupingType) {
    String xminusxbar = "(x - " + variableLabel + ")";
    String expr;
    if (groupingType == GroupingType.UNGROUPED_NO_FREQ) {
      // The divisor is n, or the sum of f in the other branches, not n - 1.
      expr = MathText.pipeList("Variance", "=", MathText.sumMarker + xminusxbar + "^(2)" + MathText.highlightMarker + "n");
    } else if (groupingType == GroupingType.UNGROUPED_FREQ) {
      expr = MathText.pipeList("Variance", "=", MathText.sumMarker + "f" + xminusxbar + "^(2)" + MathText.highlightMarker + MathText.sumMarker + "f");
    } else { // GROUPED
      expr = MathText.pipeList("Variance", "=", MathText.sumMarker + "f" + xminusxbar + "^(2)" + MathText.highlightMarker + MathText.sumMarker + "f");
    }
    return MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, expr);
  }

  public static String standardDeviationExpression(GroupingType groupingType) {
    String xminusxbar = "(x - " + variableLabel + ")";
    String expr;
    if (groupingType == GroupingType.UNGROUPED_NO_FREQ) {
      expr = MathText.pipeList("SD = sqr(Variance)", "=", "sqr(" + MathText.sumMarker + xminusxbar + "^(2)/n)");
    } else if (groupingType == GroupingType.UNGROUPED_FREQ) {
      // The replace call binds tighter than +, so it runs only on the literal "^(2)/{0}f)". That
      // is enough because only that literal contains the {0} placeholder.
      expr = MathText.pipeList("SD = sqr(Variance)", "=", "sqr(" + MathText.sumMarker + "f" + xminusxbar + "^(2)/{0}f)".replace("{0}", MathText.sumMarker));
    } else { // GROUPED
      expr = MathText.pipeList("SD = sqr(Variance)", "=", "sqr(" + MathText.sumMarker + "f" + xminusxbar + "^(2)/{0}f)".replace("{0}", MathText.sumMarker));
    }
    return MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, expr);
  }

  public static String sumOfSquaresResult(double sumSquares) {
    // The label always includes the f factor, even when the workings are for data without
    // frequencies.
    String xminusxbarWholeSquared = "f(x - " + variableLabel + ")^(2)";
    return MathText.sumMarker + xminusxbarWholeSquared + " = " + sumSquares;
  }

  /**
   * groupingType is not read; every type gets the same standard deviation over mean expression.
   */
  public static String coefficientOfVariationExpression(GroupingType groupingType) {
    String expr = MathText.pipeList("CV", "=", "Standard Deviation" + MathText.highlightMarker + "Mean");
    return MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, expr);
  }

  public static String sumFResult(double sumF) {
    return MathText.sumMarker + "f = " + sumF;
  }

  public static String meanAbsoluteDeviationExpression(GroupingType groupingType) {
    String xminusxbar = "x - " + variableLabel;
    // The difference is wrapped twice, first in starSemicolonMarkup and then in starTildeMarkup;
    // meanAbsoluteDeviationResult applies the same nesting, so both show the term identically.
    String modExpr = MathText.replacePlaceholder(MathText.replacePlaceholder(xminusxbar, MathText.starSemicolonMarkup), MathText.starTildeMarkup);
    String expr;
    if (groupingType == GroupingType.UNGROUPED_NO_FREQ) {
      expr = MathText.pipeList("MAD", "=", MathText.sumMarker + modExpr + MathText.highlightMarker + "n");
    } else if (groupingType == GroupingType.UNGROUPED_FREQ) {
      expr = MathText.pipeList("MAD", "=", MathText.sumMarker + "f" + modExpr + MathText.highlightMarker + MathText.sumMarker + "f");
    } else { // GROUPED
      expr = MathText.pipeList("MAD", "=", MathText.sumMarker + "f" + modExpr + MathText.highlightMarker + MathText.sumMarker + "f");
    }
    return MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, expr);
  }

  public static String meanAbsoluteDeviationResult(double sumf_x_minus_xbar) {
    String xminusxbar = "f" + MathText.replacePlaceholder(MathText.replacePlaceholder("x - " + variableLabel, MathText.starSemicolonMarkup), MathText.starTildeMarkup);
    return MathText.sumMarker + xminusxbar + " = " + sumf_x_minus_xbar;
  }

  public static <T> String dataTable(final Map<Double, T> xf) {
    // Both highlight flags are false, so no cell is marked and the highlight values are ignored.
    return dataTableHighlighted(xf, false, 0, false, 0);
  }

  public static <T> String dataTableHighlighted(
      final Map<Double, T> xf,
      final boolean checkValueToHighlight, final double valueToHighlight,
      final boolean checkKeyToHighlight, final double keyToHighlight
  ) {
    // The result has two rows: xHeading followed by the keys, and fHeading followed by the values,
    // with one pipe-separated cell per map entry in the map's iteration order.
    String row1 = xHeading, row2 = StatsWorkings.fHeading;
    for (double key : xf.keySet()) {
      Double value = CommonUtils.toDouble(xf.get(key));
      String cell1, cell2;
      // A column is marked with pMarkup when its value matches valueToHighlight or its key matches
      // keyToHighlight, each only if its flag is set. For example, {2.0:3, 5.0:1} with key 5.0
      // highlighted leaves 2.0/3.0 plain and marks both cells of 5.0/1.0.
      if ((checkValueToHighlight && value == valueToHighlight) || (checkKeyToHighlight && key == keyToHighlight)) {
        cell1 = MathText.replacePlaceholder("" + key, MathText.pMarkup);
        cell2 = MathText.replacePlaceholder("" + value, MathText.pMarkup);
      } else {
        cell1 = "" + key;
        cell2 = "" + value;
      }
      row1 += "|" + cell1;
      row2 += "|" + cell2;
    }
    String t1 = MathText.pipeList(row1);
    String t2 = MathText.pipeList(row2);
    return MathText.wrapExpression(MathText.WrapStyle.DATA, t1, t2);
  }

  /**
   * Returns the strings "0" through count - 1; a count of zero or less gives an empty list.
   */
  public static List<String> indexList(int count) {
    List<String> indexList = new ArrayList<String>();
    for (int i = 0; i < count; i++) {
      indexList.add("" + i);
    }
    return indexList;
  }

  public static List<FrequencyRow> sortAscending(List<FrequencyRow> items) {
    // Sorts the given list in place by centre and returns the same list; Collections.sort is
    // stable, so rows with equal centres keep their order.
    Collections.sort(items, new Comparator<FrequencyRow>() {
      public int compare(FrequencyRow a, FrequencyRow b) {
        return Double.valueOf(a.centre).compareTo(Double.valueOf(b.centre));
      }
    });
    return items;
  }

  public static Double[] parseDoubles(final String[] valStr) {
    final Double[] valDouble = new Double[valStr.length];
    for (int i = 0; i < valDouble.length; i++) {
      // The first entry that Utils.isDecimal rejects makes the whole result null, and any values
      // already parsed are discarded. An empty input array gives an empty array.
      if (Utils.isDecimal(valStr[i])) {
        valDouble[i] = CommonUtils.toDouble(valStr[i]);
      } else {
        return null;
      }
    }
    return valDouble;
  }

  public enum SortBy { VALUE, KEY }

  public static <T, E> List<Pair<T, E>> sortedPairsByValue(Map<T, E> map){
    return sortedPairs(map, SortBy.VALUE);
  }

  public static <T, E> List<Pair<T, E>> sortedPairs(Map<T, E> map, SortBy sortBy){
    // Values of the same Double or Integer type compare numerically, and anything else compares by
    // String.valueOf. String keys from frequencyMap therefore sort as text, so "10" comes before
    // "9".
    List<Pair<T, E>> numberPairs = CommonUtils.toPairList(map);
    Collections.sort(numberPairs, sortBy == SortBy.VALUE ?
        new Comparator<Pair<T, E>>() {
          public int compare(Pair<T, E> a, Pair<T, E> b) {
            if (a.second instanceof Double && b.second instanceof Double) { return ((Double) a.second).compareTo((Double) b.second); }
            else if (a.second instanceof Integer && b.second instanceof Integer) { return ((Integer) a.second).compareTo((Integer) b.second); }
            return String.valueOf(a.second).compareTo(String.valueOf(b.second));
          }
        }
        :
        new Comparator<Pair<T, E>>() {
          public int compare(Pair<T, E> a, Pair<T, E> b) {
            if (a.first instanceof Double && b.first instanceof Double) { return ((Double) a.first).compareTo((Double) b.first); }
            else if (a.first instanceof Integer && b.first instanceof Integer) { return ((Integer) a.first).compareTo((Integer) b.first); }
            return String.valueOf(a.first).compareTo(String.valueOf(b.first));
          }
        });
    return numberPairs;
  }

  public static List<String> buildChart(final String xValues, final String yValues, final ChartBuilder.ChartType chartType, final View view, final Map<String, String> labels) {
    final List<String> results = new ArrayList<String>();
    String[] xvalStr; Double[] yvalDouble;
    // With no y text, the x entries are counted and the counts become the y values; otherwise x
    // and y are split separately and cleaned by ExpressionMath.cleanEntries.
    if (yValues.equals("")) {
      Map<String, Object> datainfo = frequencyMapByKey(xValues);
      xvalStr = (String[]) datainfo.get("xvalues");
      yvalDouble = (Double[]) datainfo.get("yvalues");
    } else {
      xvalStr = ExpressionMath.cleanEntries(xValues.split(Pattern.quote(separator)));
      final String[] yvalStr = ExpressionMath.cleanEntries(yValues.split(Pattern.quote(separator)));
      yvalDouble = CommonUtils.stringsToDoubles(yvalStr);
    }

    final Double[] xvalDouble;
    // Only line and scatter charts try numeric x values. Any text entry makes the result null, and
    // the line branch then falls back to text labels.
    if (chartType == ChartBuilder.ChartType.Line || chartType == ChartBuilder.ChartType.Scatter) {
      xvalDouble = parseDoubles(xvalStr);
    } else {
      xvalDouble = null;
    }

    // A one-element array lets the Runnables store the built chart, because captured locals must
    // be final.
    final View[] chart = {null};
    final ChartBuilder chartBuilder = new ChartBuilder(view.getContext());
    final ChartOptions options = new ChartOptions();

    if (chartType == ChartBuilder.ChartType.Bar) {
      // The clone gives the chart its own labels, because the table loop below rewrites xvalStr
      // entries with degree suffixes for pie charts, possibly before the Runnable runs.
      final String[] xvalStrOrig = xvalStr.clone();
      final Double[] yvalDoubleOrig = yvalDouble;
      ((Activity) view.getContext()).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          chart[0] = chartBuilder.buildBarChartDetailed(
              yvalDoubleOrig,
              xvalStrOrig,
              labels.get("ylabel"),
              labels.get("title"),
              false,
              false
          );
          TangentPlot.attachToLayout(chart[0], (ViewGroup) view);
        }
      });
    } else if (chartType == ChartBuilder.ChartType.Pie) {
      final String[] xvalStrOrig = xvalStr.clone();
      final Double[] yvalDoubleOrig = yvalDouble;
      // options is configured only in the pie and line branches; bar and scatter charts do not
      // receive it.
      options.startAngle = 0f;
      options.showLegend = true;
      options.drawEntryLabels = true;
      options.colors = ChartBuilder.palette;
      options.textSize = 9f;
      options.drawValues = true;
      options.sliceSpace = 5f;
      ((Activity) view.getContext()).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          chart[0] = chartBuilder.buildStyledPieChart(
              yvalDoubleOrig,
              xvalStrOrig,
              labels.get("ylabel"),
              labels.get("title"),
              options
          );
          TangentPlot.attachToLayout(chart[0], (ViewGroup) view);
        }
      });
    } else if (chartType == ChartBuilder.ChartType.Scatter) {
      final Double[] xvalDoubleOrig = xvalDouble;
      final Double[] yvalDoubleOrig = yvalDouble;
      ((Activity) view.getContext()).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          chart[0] = chartBuilder.buildScatterChart(
              yvalDoubleOrig,
              xvalDoubleOrig,
              labels.get("ylabel")
          );
          TangentPlot.attachToLayout(chart[0], (ViewGroup) view);
        }
      });
    } else { // every other chart type is drawn as a line chart
      options.drawCircles = true;
      final Double[] xvalDoubleOrig = xvalDouble;
      final String[] xvalStrOrig = xvalDouble != null ? null : xvalStr;  // x labels are passed only when the x values are not numeric
      final Double[] yvalDoubleOrig = yvalDouble;
      ((Activity) view.getContext()).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          chart[0] = chartBuilder.buildSingleLineChart(yvalDoubleOrig, xvalDoubleOrig, labels.get("ylabel"), xvalStrOrig, labels.get("title"), options);
          TangentPlot.attachToLayout(chart[0], (ViewGroup) view);
        }
      });
    }

    // The count comes from the y array. Above TangentPlot.canvasHeight the table is skipped, but
    // the chart has already been requested.
    int size = yvalDouble.length;
    if (size > TangentPlot.canvasHeight) {
      results.add("Workings not shown because data size exceeds " + TangentPlot.canvasHeight + ".");
      results.add("You can change this limit from the Settings menu.");
      return results;
    }

    // Each share is yi/sumY. For example, y = {1, 3} gives a sum of 4, so 25% and 90 degrees, then
    // 75% and 270 degrees. A zero sum yields NaN or Infinity from double division rather than an
    // exception.
    double sumY = CommonUtils.sumDoubles(yvalDouble);
    List<String> xValueCol = new ArrayList<String>();
    List<String> yValueCol = new ArrayList<String>();
    List<String> percentCol = new ArrayList<String>();
    List<String> degreeCol = new ArrayList<String>();
    for (int i = 0; i < size; i++) {
      String xi = xvalStr[i];
      double yi = yvalDouble[i];
      double proportion = yi / sumY;
      double degree = 360 * proportion;
      String percentWorking = MathText.pipeList(yi + "*100" + MathText.highlightMarker + sumY, "=", 100*proportion + "");
      String degreeWorking = MathText.pipeList(yi + "*360" + MathText.highlightMarker + sumY, "=", degree + "");
      degreeCol.add(MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, degreeWorking));
      if (chartType == ChartBuilder.ChartType.Pie) {
        // Pie x labels gain the degree rounded to decimals in parentheses, for example "A (90°)";
        // this rewrites xvalStr in place.
        xvalStr[i] = xi + " (" + CommonUtils.roundDecimal(degree, decimals) + "°" + ")";
      }
      yValueCol.add(yi + "");
      percentCol.add(MathText.wrapExpression(MathText.WrapStyle.EXPRESSION, percentWorking));
    }

    List<String> x = CommonUtils.arrayToList(xvalStr);
    // An extra row is added to every column so they stay the same length, and the y column's extra
    // cell carries the total.
    x.add("");
    yValueCol.add("Total Value = " + sumY);
    percentCol.add("");
    degreeCol.add("");
    // LinkedHashMap keeps the columns in insertion order: x, y, percentage and then degree.
    Map<String, List<String>> table = new LinkedHashMap<String, List<String>>();
    table.put(labels.get("xlabel"), x);
    table.put(labels.get("ylabel"), yValueCol);
    table.put("Percentage / 100%", percentCol);
    if (chartType == ChartBuilder.ChartType.Pie) {
      table.put("Degree / 360 *deg*", degreeCol);
    }
    results.add(MathText.centredTable(table));
    return results;
  }

  public static Map<String, Object> frequencyMapByKey(final String valueList) {
    return frequencyMap(valueList, SortBy.KEY);
  }

  public static Map<String, Object> frequencyMap(final String valueList, SortBy sortBy) {
    // String.split drops trailing empty entries, but an empty input still yields one entry "" that
    // is counted once.
    final String[] vals = valueList.split(Pattern.quote(separator));
    final int numberOfVals = vals.length;
    final Map<String, Double> numberedCounts = new LinkedHashMap<String, Double>();
    for (int i = 0; i < numberOfVals; i++) {
      // Entries are trimmed before counting, so "a" and " a" share a count; counts are kept as
      // Double in first-seen order.
      final String value = vals[i].trim();
      Double number;
      if (!numberedCounts.containsKey(value)) {
        number = 1d;
      } else {
        number = numberedCounts.get(value) + 1;
      }
      numberedCounts.put(value, number);
    }
    // For example, "b, a, b" counts {b:2, a:1}; sorting by KEY gives a:1, then b:2.
    List<Pair<String, Double>> pairList = sortedPairs(numberedCounts, sortBy);

    final Map<String, Object> fmp = new LinkedHashMap<String, Object>();
    final List<String> xvals = new ArrayList<String>();
    final List<Double> yvals = new ArrayList<Double>();
    for (int i = 0, n = pairList.size(); i < n; i++) {
      xvals.add(pairList.get(i).first);
      yvals.add(pairList.get(i).second);
    }
    // The two arrays are parallel, so index i of "xvalues" is the value whose count is index i of
    // "yvalues"; buildChart reads them under these exact keys.
    fmp.put("xvalues", CommonUtils.toStringArray(xvals));
    fmp.put("yvalues", CommonUtils.listToDoubleArray(yvals));
    return fmp;
  }
}
