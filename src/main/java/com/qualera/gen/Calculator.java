/*
 * Runs a four-function calculator with a square-root key inside a dialog. All of its state lives
 * in static fields, so an unfinished expression survives closing and reopening the dialog. show
 * inflates the layout and sends every grid button to onButtonPressed, which edits currentInput and
 * lastToken, refuses a repeated operator or decimal point, and redraws both text views. On "="
 * formatExpression turns the display symbols into / and *, and evaluate reduces the string with
 * regular expressions one operation at a time. The result then replaces the input, and the whole
 * sum moves to the history line.
 */
package com.qualera.gen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Calculator
{
    static View gridLayout;
    static TextView upperTextView, lowerTextView;
    static String divideSymbol = "÷", multiplySymbol = "×", plusSymbol = "+", minusSymbol = "-",
            clearSymbol = "C", deleteSymbol = "Del", equalsSymbol = "=", sqrtSymbol = "√",
            decimalSymbol = ".", zero = "0", history = "";
    /**
     * Used with Utils.contains to tell whether a key or the last token is an operator.
     */
    static String[] operators = {plusSymbol, minusSymbol, minusSymbol, multiplySymbol, divideSymbol};
    /**
     * lastToken holds the last character added, and it decides whether an operator or a decimal
     * point may follow.
     */
    static String currentInput = zero, expression = zero, lastToken = zero;
    static Map<String, String> displaySymbols = new HashMap<>();
    /**
     * resultShown is true right after "=", so the next digit starts a fresh input instead of
     * extending the result.
     */
    static boolean initialized = false, resultShown = false;
    static String divisionPattern = "([\\d\\.]+)/([\\d\\.]+)";
    static String multiplicationPattern = "([\\d\\.]+)\\*([\\d\\.]+)";
    /**
     * Group 1 may carry a sign, so in "8-2+3" the first match is "-2+3", with the minus read as
     * the sign of 2.
     */
    static String additionPattern = "([\\+\\-]{0,1}\\d+\\.{0,1}\\d*)" + "\\+" + "([\\d\\.]+)";
    static String subtractionPattern = "([\\+\\-]{0,1}\\d+\\.{0,1}\\d*)" + "\\-" + "([\\d\\.]+)";
    /**
     * Matches the digits and dots at the very end of a string, for example "12.5" in "3+12.5".
     */
    static String trailingNumberPattern = "([\\d\\.]+$)";
    /**
     * Number of decimal places that division, multiplication, addition, subtraction and square root
     * results are rounded to.
     */
    static int precision = 8;

    // reduces the expression by repeatedly applying division, then multiplication,
    // then addition and finally subtraction until nothing more changes
    private static String evaluate(String expression) {
        // Each replacer computes one operation from the two numbers of a match and rounds the
        // result to precision places.
        RegexReplacer div = new RegexReplacer(divisionPattern) {
            @Override
            public String replacement() {
                return CommonUtils.formatDecimal(CommonUtils.roundDecimal(Double.valueOf(group(1)) / Double.valueOf(group(2)), precision));
            }
        };
        RegexReplacer mult = new RegexReplacer(multiplicationPattern) {
            @Override
            public String replacement() {
                return CommonUtils.formatDecimal(CommonUtils.roundDecimal(Double.valueOf(group(1)) * Double.valueOf(group(2)), precision));
            }
        };
        RegexReplacer add = new RegexReplacer(additionPattern) {
            @Override
            public String replacement() {
                String s = CommonUtils.formatDecimal(CommonUtils.roundDecimal(Double.valueOf(group(1)) + Double.valueOf(group(2)), precision));
                // The "+" keeps an operator in front of positive results: "8-2+3" becomes "8+"
                // plus the formatted 1, not "81", and a later pass then sums it to 9.
                return s.startsWith("-") ? s : "+" + s;
            }
        };
        RegexReplacer sub = new RegexReplacer(subtractionPattern) {
            @Override
            public String replacement() {
                String s = CommonUtils.formatDecimal(CommonUtils.roundDecimal(Double.valueOf(group(1)) - Double.valueOf(group(2)), precision));
                return s.startsWith("-") ? s : "+" + s;
            }
        };

        // repeat replacement until there is no more
        for (String after = div.replaceAllMatches(expression); !expression.equals(after); after = div.replaceAllMatches(expression)) {
            expression = after;
        }

        for (String after = mult.replaceAllMatches(expression); !expression.equals(after); after = mult.replaceAllMatches(expression)) {
            expression = after;
        }

        for (String after = add.replaceAllMatches(expression); !expression.equals(after); after = add.replaceAllMatches(expression)) {
            expression = after;
        }

        for (String after = sub.replaceAllMatches(expression); !expression.equals(after); after = sub.replaceAllMatches(expression)) {
            expression = after;
        }
        // Drops the sign prefix that the addition and subtraction replacers leave on a positive
        // result.
        return expression.startsWith("+") ? expression.substring(1, expression.length()) : expression;
    }

    private static void clear() {
        currentInput = lastToken = zero;
        history = "";
        updateDisplay();
    }

    public static void show(Context context) {
        // initSymbols runs only once, because displaySymbols is static and outlives the dialog.
        if (!initialized) {
            initSymbols();
            initialized = true;
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.calculator, null);

        // initialize everything
        gridLayout = view.findViewById(R.id.grid_layout);
        upperTextView = (TextView) view.findViewById(R.id.upper_textview);
        lowerTextView = (TextView) view.findViewById(R.id.lower_textview);

        builder.setView(view);
        bindButtons(gridLayout);
        builder.show();
        // Redraws the new text views from the static state, so a previous session's input and
        // history reappear.
        updateDisplay();
    }

    private static void bindButtons(View layout) {
        // Every direct child of the grid gets a listener and is cast to Button when clicked, so
        // the grid must hold only buttons.
        ViewGroup group = (ViewGroup) layout;
        int n = group.getChildCount();
        for (int i = 0; i < n; i++) {
            View view = group.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonPressed((Button) view);
                }
            });
        }
    }

    private static void onButtonPressed(Button button) {
        String text = button.getText().toString();
        // Pressing "=" again on a result does nothing. After a result, any key that is neither an
        // operator nor the root key resets the input to "0" first.
        if (resultShown && text.equals(equalsSymbol)) {
            return;
        }
        else if (resultShown && !displaySymbols.containsKey(text) && !sqrtSymbol.equals(text)) {
            // if typing a new number and a result is showing clear the last result
            currentInput = zero;
        }

        // With "5+" showing, pressing "×" is ignored. After "=" the lastToken is "0", so an
        // operator can extend the result.
        if (Utils.contains(operators, text) && Utils.contains(operators, lastToken)) {
            return; // do not allow duplicate operators
        }
        else if (lastToken.equals(decimalSymbol) && lastToken.equals(text)) {
            return; // do not allow duplicate decimal symbols
        }
        resultShown = false; // ok to carry on with calculation
        if (isDigitKey(text)) {
            // The initial "0" is replaced, so pressing "0" then "5" gives "5", not "05".
            currentInput = currentInput.equals(zero) ? "" : currentInput; // a leading zero is replaced by the digit
            currentInput += text;
            lastToken = text;
        }
        else if (decimalSymbol.equals(text)) {
            // A second point in the same number is refused: with "12.5" showing, "." is ignored.
            if (!getTrailingNumber().contains(decimalSymbol)) {
                currentInput += text;
                lastToken = text;
            }
        }
        else if (displaySymbols.containsKey(text)) {
            currentInput += text;
            lastToken = text;
        }
        else if (sqrtSymbol.equals(text)) {
            // Replaces only the trailing number with its root. If the input ends with an operator,
            // nothing matches and the input stays the same.
            currentInput = squareRoot();
            lastToken = currentInput.substring(currentInput.length() - 1);
        }
        else if (text.equals(deleteSymbol)) {
            backspace();
        }
        else if (text.equals(clearSymbol)) {
            clear();
        }
        else if (text.equals(equalsSymbol)) {
            calculate();
        }
        updateDisplay();
    }

    private static void backspace () {
        if (currentInput.equals(zero)) {
            return;
        }
        else if (resultShown) {
            currentInput = zero;
        }
        String input = currentInput;
        // A single character, or a sign with one digit such as "-5", falls back to "0" instead of
        // leaving an empty or sign-only input.
        currentInput = input.length() == 1 || input.length() == 2 && Utils.contains(operators, input.charAt(0) + "") ?
                zero : input.substring(0, input.length() - 1);
        lastToken = currentInput.substring(currentInput.length() - 1);
        updateDisplay();
    }

    private static boolean isDigitKey(String text) {
        char symbol = text.charAt(0);
        // 48 to 57 are the character codes of '0' to '9', so keys such as "C" and "Del" fail the
        // test.
        return symbol >= 48 && symbol <= 57;
    }

    private static void updateDisplay() {
        lowerTextView.setText(currentInput);
        upperTextView.setText(history);
    }

    // evaluate current input
    private static void calculate () {
        formatExpression();
        String res = evaluate(expression);
        // The upper line shows the evaluated input with its result, for example "2×3=6".
        history = currentInput + "=" + res;
        currentInput = res;
        resultShown = true;
        // Setting lastToken to "0" lets the next operator continue from the result.
        lastToken = zero;
    }

    /**
     * Builds the expression from the current input; if the last entered character is an operator
     * it is excluded from the expression.
     * -Replace divide and multiply symbols with their respective operators: / and *
     * -A lone decimal point, as in "5+.", reads as 0
     */
    private static String formatExpression () {
        // A trailing operator is dropped, so "5+" is evaluated as "5". The method stores the
        // string in the static expression field, which getTrailingNumber also reads.
        expression = Utils.contains(operators, lastToken) ? currentInput.substring(0, currentInput.length() - 1) : currentInput;
        expression = expression.replace(divideSymbol, "/");
        expression = expression.replace(multiplySymbol, "*");
        // Only a point with no digit on either side becomes "0", so "5+." reads as "5+0", while
        // "5." stays as it is.
        expression = expression.replaceAll("(?<!\\d)\\.(?!\\d)", zero);
        return expression;
    }

    /**
     * returns the longest possible trailing number from the input;
     * If the input has no trailing number zero is returned.
     */
    private static String getTrailingNumber () {
        formatExpression();
        Pattern p = Pattern.compile(trailingNumberPattern);
        Matcher m = p.matcher(expression);
        // If no number ends the expression, "0" is returned, and it contains no decimal point.
        return m.find() ? m.group(0) : zero;
    }

    public static void initSymbols () {
        displaySymbols.put(plusSymbol, plusSymbol);
        displaySymbols.put(minusSymbol, minusSymbol);
        displaySymbols.put(multiplySymbol, "*");
        displaySymbols.put(divideSymbol, "/");
    }

    private static String squareRoot () {
        RegexReplacer replacer = new RegexReplacer(trailingNumberPattern) {
            @Override
            public String replacement() {
                // A lone decimal point, as in "5+.", reads as 0.
                double sqrt = Math.sqrt(group(1).equals(decimalSymbol) ? 0 : Double.valueOf(group(1)));
                return CommonUtils.formatDecimal(CommonUtils.roundDecimal(sqrt, precision));
            }
        };
        // Replaces each match of the trailing-number pattern, which can only match at the end of
        // the input.
        return replacer.replaceAllMatches(currentInput);
    }
}
