/*
 * Collects the successive forms of an Expression as display strings. Each record() call rounds the
 * current text and skips it when it nearly matches the previous one. Otherwise it attaches the
 * prefix and suffix chosen by position and appends the result. decorate applies the same lists to
 * an existing step list.
 */
package app.algebra;

import app.text.TextUtils;
import java.util.ArrayList;
import java.util.List;

public class StepRecorder {
    public List<String> results = new ArrayList<>();
    public List<String> prefixes = new ArrayList<>();
    public List<String> suffixes = new ArrayList<>();
    public boolean enabled = true;
    private String lastInput = "";
    public boolean useSeparator = false;
    public Expression expression;

    /**
     * Null prefix or suffix lists keep the empty defaults, so record() can read their sizes.
     */
    public StepRecorder(Expression expression, boolean enabled, List<String> prefixes, List<String> suffixes, boolean useSeparator, boolean trimInputSpace, boolean reduceLongDecimals, String multiplySymbol) {
        this.expression = expression;
        this.enabled = enabled;
        this.useSeparator = useSeparator;
        if (prefixes != null) this.prefixes = prefixes;
        if (suffixes != null) this.suffixes = suffixes;
    }

    /**
     * Both strings keep only word characters, + * - / and ., then the TextUtils.editDistance
     * result is divided by the longer original length. Below 0.1 counts as similar, so one
     * difference in 20 characters (0.05) is similar but one in 10 (0.1) is not.
     */
    public static boolean isSimilar(String first, String second) {
        int maxLength = Math.max(first.length(), second.length());
        if (maxLength == 0) {
            return true;
        } else {
            String dot = ".";
            float distanceRatio = (float) TextUtils.editDistance(first
                    .replaceAll("[^\\w\\+\\*\\-/" + dot + "]+", ""), second
                    .replaceAll("[^\\w\\+\\*\\-/" + dot + "]+", "")) / (float) maxLength;
            return distanceRatio < 0.1D;
        }
    }

    public List<String> decorate(List<String> list){
        return decorate(list,false);
    }
    public List<String> decorate(List<String> list,boolean isPrefixOnly){
        if (prefixes != null && prefixes.size()>0) list = ExpressionUtils.combineSteps(prefixes,list);
        if (!isPrefixOnly && suffixes != null && suffixes.size()>0) list = ExpressionUtils.combineSteps(list,suffixes);
        return list;
    }

    /**
     * Decorate expression with prefix/suffix and add it to results list
     */
    public void record() {
        if (expression == null || !enabled) return;
        String expressionString = expression.roundedString(ExpressionMath.precision);
        expressionString = MathHtml.roundLongDecimals(expressionString);
        // lastInput starts empty, so the first step is always kept. It stores the text before
        // prefixes are added.
        if (lastInput.length()>0 && isSimilar(expressionString,lastInput)) return;
        lastInput = expressionString;
        int index = results.size();
        int prefixCount = prefixes.size();
        int postfixCount = suffixes.size();

        // The affix index follows the step count and clamps at the last entry. With prefixes ""
        // then "= ", the first line is bare and every later one starts "= ".
        if (prefixCount > 0) {
            if (useSeparator) expressionString = prefixes.get(Math.min(index,prefixCount-1)) + "|" + expressionString;
            else expressionString = prefixes.get(Math.min(index,prefixCount-1)) + expressionString;
        }
        if (postfixCount > 0) {
            if (useSeparator) expressionString = expressionString + "|" + suffixes.get(Math.min(index,postfixCount-1));
            else expressionString = expressionString + suffixes.get(Math.min(index,postfixCount-1));
        }
        if (useSeparator) { // Check if math html
            expressionString = MathText.replacePlaceholder(expressionString, MathText.squareMarkup);
            expressionString = MathText.replacePlaceholder(expressionString, MathText.braceColonMarkup);
        }
        results.add(expressionString);
    }
}
