/*
 * Works out base-arithmetic problems step by step, producing display lines ("workings") and a
 * final answer wrapped in a WorkingsBlock. solve parses the operation name into the shared static
 * currentOperation, records the raw entries in history, and dispatches to one solver. Addition,
 * subtraction and multiplication work directly on digit strings through recursive helpers that
 * carry or borrow. Division and conversion between two non-decimal bases go through base 10 as
 * doubles. Unknown-base problems expand the digits into a polynomial and hand it to
 * EquationSolver. Digits are read one character at a time with toInt, so each position must be a
 * single decimal character.
 */
package app.algebra;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static app.algebra.ExpressionMath.arrowEntity;
import static app.algebra.ExpressionMath.boldMarkup;
import static app.algebra.ExpressionMath.joinWithOperator;
import static app.algebra.ExpressionMath.parseTerms;
import static app.algebra.ExpressionMath.plusSign;
import static app.algebra.MathText.spaceEntity;
import static app.algebra.ExpressionMath.timesEntity;
import static app.algebra.ExpressionMath.toBaseNotation;
import static app.algebra.ExpressionMath.toDefaultBaseNotation;
import static app.algebra.ExpressionMath.toEquation;
import static app.algebra.ExpressionMath.toPowerNotation;
import static app.algebra.ExpressionMath.toSum;
import static app.algebra.MathText.bMarkup;
import static app.algebra.MathText.newlineMarker;
import static app.algebra.MathText.replacePlaceholder;
import static app.algebra.MathText.highlightMarker;
import static com.qualera.gen.CommonUtils.toDouble;
import static com.qualera.gen.CommonUtils.removeTrailingPointZero;
import static com.qualera.gen.CommonUtils.toInt;
import static com.qualera.gen.Utils.isInteger;

public class BaseConverter {

    /**
     * Constant names are matched case-insensitively by setOperation; NONE is accepted there, but
     * solve has no branch for it and returns null.
     */
    public enum OperationType {
        NONE,
        ADD_SUB,
        MULT,
        DIV,
        CONVERSION,
        UNKNOWN_BASE
    }

    /**
     * Keyed by operation, so it holds at most one entry array per type, and a later solve of the
     * same type replaces it. LinkedHashMap keeps the order in which each type was first seen. It
     * is static and shared by every caller.
     */
    public static Map<OperationType, String[]> history = new LinkedHashMap<OperationType, String[]>();
    /**
     * Written by setOperation and read straight back by solve; being static, concurrent solves
     * share this one value.
     */
    public static OperationType currentOperation = OperationType.NONE;

    // Decrements a number written in the given base by one
    private static String decrementDigit(String digits, int base){
        // Passing 1 makes each borrowed zero position become base - 1, the highest digit of the
        // base.
        return decrementInBase(digits, base, 1);
    }
    
    /**
     * Recursive borrow: a nonzero last digit simply drops by one, while a zero last digit becomes
     * base - value after the rest is decremented. Leading zeros are kept, so "10" in base 5 gives
     * "04". The string must contain a nonzero digit; an empty prefix reaches substring(-1, 0) and
     * throws StringIndexOutOfBoundsException.
     */
    private static String decrementInBase(String digits, int base, int value){
        // e.g decrementDigit("22", "5") returns "21"
        // decrementDigit("220", "5") returns "214"
        int size = digits.length();
        int finalDigit = toInt(digits.substring(size-1, size));
        String otherDigits = "";

        if (size > 1){
            otherDigits = digits.substring(0, size-1);
        }

        if (finalDigit > 0){
            return otherDigits + (finalDigit-1);
        }
            
        return decrementInBase(otherDigits, base, value) + (base - value);
    }
    
    // Multiplies a number in the given base by a single digit, right to left with carry
    private static Map<String, Object> multiplyStep(String digits, int value, int base, int carry){
        // Works from the last digit: sum = digit * value + carry, emits sum % base, and passes sum
        // / base on. Example: "23" times 4 in base 5 gives 3*4=12 (digit 2, carry 2), then
        // 2*4+2=10 (digit 0, carry 2), then the empty string with carry 2 (digit 2), so "202".
        // That is 13*4=52 in decimal.
        int size = digits.length();
        int currentDigit = 0;
        Map<String, Object> result = new LinkedHashMap<String, Object>();

        // Recursion ends only when both the digits and the carry are used up, so a leftover carry
        // is written out as extra leading digits.
        if (size==0 && carry==0) {
            result.put("answer", "");
            return result;
        }

        if (size>0){
            currentDigit = toInt(""+digits.charAt(size-1));
            if (size==1) { digits = ""; }
            else digits = digits.substring(0, size-1);
        }

        int sum  = (currentDigit * value) + carry;
        int base10Carry = sum / base;
        int finalDigit = sum % base;

        // Recursing before appending puts the higher-order digits first; the map returned by the
        // innermost call is reused all the way up.
        result = multiplyStep(digits, value, base, base10Carry);
        result.put("answer", (String)result.get("answer") + finalDigit);
        
        return result;
    }

    // Adds two numbers in the given base, right to left with carry
    private static Map<String, Object> addSubStep(String digits1, String digits2, int base){
        // Entry point: starts with no carry and a fresh carry pile.
        return addSubStep(digits1, digits2, base, 0, null);
    }

    /**
     * Adds the two last digits plus the carry, keeps sum % base and carries sum / base. The
     * shorter number counts as 0 once it runs out. Example in base 5: "14" + "13" gives 4+3=7
     * (digit 2, carry 1), then 1+1+1=3 (digit 3), so "32" (9+8=17). Only the "answer" key is read
     * by callers in this class.
     */
    private static Map<String, Object> addSubStep(String digits1, String digits2, int base, int carry, List<String> carryOverPile){
        if (carryOverPile == null) carryOverPile = new ArrayList<String>();
        // Every call, including the final empty one, appends one entry ("+carry" or ""), ordered
        // from the lowest position upward. For the example above the pile is "", "+1", "".
        if (carry>0) carryOverPile.add("+"+carry);
        else carryOverPile.add("");
        
        int size1 = digits1.length();
        int size2 = digits2.length();
        int currentDigit1 = 0;
        int currentDigit2 = 0;
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("carryOverPile", carryOverPile);

        if (size1==0 && size2==0 && carry==0) {
            result.put("answer", "");
            return result;
        }

        if (size1>0){
            currentDigit1 = toInt(""+digits1.charAt(size1-1));
            if (size1==1) { digits1 = ""; }
            else digits1 = digits1.substring(0, size1-1);
        }

        if (size2>0){
            currentDigit2 = toInt(""+digits2.charAt(size2-1));
            if (size2==1) { digits2 = ""; }
            else digits2 = digits2.substring(0, size2-1);
        }

        int sum  = currentDigit1+currentDigit2+carry;
        int base10Carry = sum / base;
        int finalDigit = sum % base;

        result = addSubStep(digits1, digits2, base, base10Carry, carryOverPile);

        result.put("answer", (String)result.get("answer") + finalDigit);
        
        return result;
    }

    // Subtracts digits2 from digits1 in the given base, borrowing from the higher digits
    private static String subStep(String digits1, String digits2, int base){
        // Right-to-left subtraction with borrowing. Example in base 4: "31" - "12" has 1 < 2, so
        // "3" becomes "2" and 1+4-2=3. Then 2-1=1, giving "13" (13-6=7). The first number is
        // expected to be at least as large as the second, and leading zeros stay, so "21" - "20"
        // in base 4 gives "01".
        int size1 = digits1.length();
        int size2 = digits2.length();
        int currentDigit1 = 0;
        int currentDigit2 = 0;

        // Once the subtrahend is used up, the remaining higher digits of the minuend are copied
        // unchanged as the prefix.
        if (size2==0) return digits1;

        if (size2>0){
            currentDigit2 = toInt(""+digits2.charAt(size2-1));
            if (size2==1) { digits2 = ""; }
            else digits2 = digits2.substring(0, size2-1);
        }

        if (size1>0){
            currentDigit1 = toInt(""+digits1.charAt(size1-1));
            if (size1==1) { digits1 = ""; }
            else {
                digits1 = digits1.substring(0, size1-1);
                // A borrow happens only when higher digits remain to take it from; decrementDigit
                // then lowers that remaining prefix by one.
                if (currentDigit1 < currentDigit2){
                    digits1 = decrementDigit(digits1, base);
                    currentDigit1 += base;
                }
            }
        }

        int difference = currentDigit1-currentDigit2;

        return subStep(digits1, digits2, base) + difference;
    }

    // Converts a base 10 number (with an optional fractional part) to the given base
    public static Map<String, Object> convertToBase(String strNum, int newBase){

        // Whole part by repeated division and fraction part by repeated multiplication. Each step
        // is recorded as a working line, and the answer is returned under "answer" with the lines
        // under "workings".
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        // The split pattern takes any run of dots as the separator; part 0 is the whole number.
        String[] decimalParts = strNum.split("\\.+");
        int quotient = 0;
        int remainder = 0;
        int wholeNum = toInt(decimalParts[0]);
        double decimalNum = 0;
        String decimalPart = "";
        String partialFraction = "";
        List<String> workings = new ArrayList<String>();

        String originalNumStr = toDefaultBaseNotation(strNum);

        // The introductory split-up lines appear only for a positive fraction, so an input like
        // "13.0" (as produced by convertToDecimal) is handled as a whole number.
        if (decimalParts.length == 2) { 
            decimalPart = decimalParts[1];
            decimalNum = toDouble("0."+decimalPart);
            if (decimalNum > 0) {
                workings.add(replacePlaceholder("First split up "+originalNumStr+" as follows:", bMarkup));
                workings.add(toEquation(originalNumStr, toSum(toDefaultBaseNotation(decimalParts[0]), toDefaultBaseNotation(decimalNum))));
                workings.add(replacePlaceholder("Converting "+ toDefaultBaseNotation(decimalParts[0])+"  to base " + newBase, bMarkup));
            }
        }

        int wholeNumLength = decimalParts[0].length();
        int decimalPartLength = decimalPart.length();

        // Division rows read "base | value", then "base | quotient → remainder". For 13 to base 5:
        // 13/5=2 r3, then 2/5=0 r2, and prepending the remainders gives "23".
        workings.add(newBase+" | "+wholeNum);

        String baseNPartialNum = "";

        // Without this the loop never runs for zero and the answer would be empty.
        if (wholeNum == 0) baseNPartialNum = "0";

        while (wholeNum > 0){
            quotient = wholeNum / newBase;
            remainder = wholeNum % newBase;
            baseNPartialNum = remainder + baseNPartialNum ;
            wholeNum = quotient;
            workings.add(newBase+" | "+quotient + arrowEntity + remainder);
        }

        if (decimalNum > 0){

            String newDecimalPart = "";

            workings.add(toEquation(toDefaultBaseNotation(decimalParts[0]), toBaseNotation(baseNPartialNum, newBase)));
            workings.add(replacePlaceholder("Now convert the decimal part " + toDefaultBaseNotation(decimalNum) + " to base " + newBase, bMarkup));
            workings.add(boldMarkup("0.") + decimalPart);

            workings.add(timesEntity +"  "+newBase);
            workings.add(highlightMarker);

            newDecimalPart = ".";

            String currentString = "";
            double currentDecimal = decimalNum;
            int precisionCount = 0;
            int precisionLimit = 8;

            // Each pass multiplies by the base and moves the integer part into the result. A
            // fraction that never terminates in the new base is cut off after 8 digits.
            while ((currentDecimal > 0) && precisionCount < precisionLimit){
                precisionCount++;
                // BigDecimal.valueOf(...).toPlainString() avoids the exponent form that
                // Double.toString uses for small or large values, so splitting on the dot yields
                // the integer and fraction parts. Example: 0.25*2=0.5 gives digit 0, then
                // 0.5*2=1.0 gives digit 1 with fraction 0, so ".01".
                String[] decParts = BigDecimal.valueOf(currentDecimal*newBase).toPlainString().split("\\.+");
                currentString = decParts[0]; // This is the part left of the decimal point (usually just one digit)
                newDecimalPart = newDecimalPart + currentString;

                if (decParts.length == 2){
                    partialFraction = decParts[1];
                    currentDecimal = toDouble("0."+partialFraction);
                } else {
                    partialFraction = "0";
                    currentDecimal = 0;
                }

                workings.add(boldMarkup(currentString) + "." + partialFraction );

                if (currentDecimal > 0) workings.add(timesEntity+"  "+newBase);

                workings.add(highlightMarker);
            }

            String newDecimalPart2 = "0"+newDecimalPart;

            // newDecimalPart starts with ".", so joining gives e.g. "11" + ".01" = "11.01".
            String baseNNum = baseNPartialNum + newDecimalPart;

            workings.add(toEquation(toDefaultBaseNotation(decimalNum), "0"+toBaseNotation(newDecimalPart, newBase)));
            workings.add(replacePlaceholder("Adding them up ...",  bMarkup));
            workings.add(toEquation(toSum(toBaseNotation(baseNPartialNum, newBase), toBaseNotation(newDecimalPart2, newBase)), toBaseNotation(baseNNum, newBase)));

            baseNPartialNum = baseNNum;
        }

        workings.add(toEquation(originalNumStr, toBaseNotation(baseNPartialNum, newBase)));

        result.put("answer", ""+baseNPartialNum);
        result.put("workings", workings);

        return result;
    }

    // Multiplies a number in the given base by a single digit
    private static Map<String, Object> multiplyDigitBy(String digits, int multiplier, int base){

        // Starting carry is 0; the single-digit multiplier must be below the base for each step to
        // stay within one carry digit pass.
        return multiplyStep(digits, multiplier, base, 0);
    }

    // Long multiplication in the given base, one digit of the multiplier at a time
    private static Map<String, Object> multiplyLong(String multiplicand, String multiplier, int base, boolean showMultiplicand){

        // Long multiplication: each multiplier digit, taken right to left, gives a partial
        // product. Value shifting uses appended "0"s, display shifting uses spacing. Example in
        // base 5: "23" × "12" gives 23*2="101" and 23*1="23", and "101" + "230" = "331" (13*7=91).
        Map<String, Object> result = new LinkedHashMap<String, Object>();

        List<String> workings = new ArrayList<String>();

        if (showMultiplicand) workings.add(toBaseNotation(multiplicand, base));
        workings.add(toBaseNotation(timesEntity+"  "+multiplier, base));
        workings.add(highlightMarker);

        int multiplierLength = multiplier.length();
        String product = "0";
        String padding = "";
        String zeros = "";

        for (int i=1; i<=multiplierLength; i++){
            // The multiplier is read from its last character, so i=1 is the units digit.
            String partialProduct = (String)multiplyDigitBy(multiplicand, toInt(""+multiplier.charAt(multiplierLength-i)), base).get("answer");
            String shiftedProduct = partialProduct + padding;

            // The plus sign goes only on the last partial row of a multi-digit multiplier, before
            // the final sum line.
            if (i==multiplierLength && multiplierLength>1) workings.add(plusSign+"  "+shiftedProduct);
            else workings.add(shiftedProduct);

            // Appending zeros to partialProduct shifts it by the base, not by ten, because
            // addSubStep adds in the given base.
            product = (String)addSubStep(product, partialProduct+zeros, base).get("answer");
            zeros = zeros + "0";
            padding = padding + spaceEntity + spaceEntity;
        }

        // A single-digit multiplier has one partial row that already is the product, so no total
        // line is added.
        if (multiplierLength > 1){
            workings.add(highlightMarker);
            workings.add(toBaseNotation(product, base));
        }

        result.put("answer", product);
        result.put("workings", workings);

        return result;
    }

    /**
     * Upper-casing with Locale.ROOT keeps the mapping independent of the default locale, so
     * "add_sub" maps to ADD_SUB. Enum.valueOf throws IllegalArgumentException for any name that is
     * not a constant.
     */
    public static void setOperation(String operation) {
        currentOperation = OperationType.valueOf(operation.toUpperCase(Locale.ROOT));
    }

    public static WorkingsBlock solve(String operation, String[] entries) {
        setOperation(operation);
        // The uncleaned entries are recorded, and both this write and the static operation are
        // visible to every other caller.
        history.put(currentOperation, entries);

        entries = ExpressionMath.cleanEntries(entries);
        int entryLen = entries.length;

        if (currentOperation.equals(OperationType.ADD_SUB)){
            return solveAddSub(entries[0]);
        }

        if (currentOperation.equals(OperationType.MULT)){
            return solveMult(entries[0]);
        }

        if (currentOperation.equals(OperationType.DIV)){
            return solveDiv(entries[0]);
        }

        // Conversion is the only branch that reads two entries: the expression and the target
        // base.
        if (currentOperation.equals(OperationType.CONVERSION)){
            return solveConversion(entries[0], entries[1]);
        }

        if (currentOperation.equals(OperationType.UNKNOWN_BASE)){
            return solveUnknownBase(entries[0]);
        }

        // Reached for NONE.
        return null;
    }

    /**
     * Folds the terms left to right into a running result in the first term's digits. Each step is
     * written as the running value, the signed term and a rule marker. With one term the loop is
     * skipped and that number becomes the answer.
     */
    public static WorkingsBlock solveAddSub(String mOper) {

        Map<String, List<String>> parsedExpr = parseTerms(mOper);

        List<String> numberStrings = parsedExpr.get("numbers");

        List<String> baseStrings = parsedExpr.get("bases");

        List<String> signStrings = parsedExpr.get("signs");

        String finalBaseStr = baseStrings.get(0);

        int subExprCount = numberStrings.size();

        List<String> workings = new ArrayList<String>();

        String sum = numberStrings.get(0);
        String step1Answer = "";

        String num = "";
        int currentBase = toInt(baseStrings.get(0));
        String currentSign = "";

        for (int counter = 1; counter < subExprCount; counter++){
            num = numberStrings.get(counter);

            // Each step is carried out in the right-hand term's base, and the last such base also
            // labels the final answer.
            currentBase = toInt(baseStrings.get(counter));
            currentSign = signStrings.get(counter);

            workings.add(toBaseNotation(sum, currentBase));
            workings.add(currentSign+"  "+toBaseNotation(num, currentBase));
            workings.add(highlightMarker );

            // Any sign other than plusSign is treated as subtraction.
            if (currentSign.equals(plusSign)){
                step1Answer = (String)addSubStep(sum, num, currentBase).get("answer");
            } else {
                step1Answer = subStep(sum, num, currentBase);
            }

            sum = step1Answer;
        }

        sum = toBaseNotation(sum, currentBase);

        workings.add(sum);
        workings.add(highlightMarker);

        WorkingsBlock wblock = new WorkingsBlock(workings, sum);
        wblock.visible = false;
        return wblock;
    }

    /**
     * Multiplies all terms in sequence by long multiplication, all in the first term's base,
     * concatenating each step's workings.
     */
    public static WorkingsBlock solveMult(String mOper) {

        Map<String, List<String>> parsedExpr = parseTerms(mOper);

        List<String> numberStrings = parsedExpr.get("numbers");

        List<String> baseStrings = parsedExpr.get("bases");

        List<String> signStrings = parsedExpr.get("signs");

        String finalBaseStr = baseStrings.get(0);

        int subExprCount = numberStrings.size();

        String multed = numberStrings.get(0);

        List<String> workings = new ArrayList<String>();

        Map<String, Object> step1Result = null;

        String num = "";

        // every product is worked out in the base of the first number
        for (int counter = 1; counter < subExprCount; counter++){
            num = numberStrings.get(counter);

            // The multiplicand row is shown only for the first product; later products continue
            // from the previous block's result line.
            step1Result = multiplyLong(multed, num, toInt(finalBaseStr), (counter==1));

            multed = (String)step1Result.get("answer");
            workings.addAll((List<String>)step1Result.get("workings"));
        }

        multed = toBaseNotation(multed, finalBaseStr);

        workings.add(highlightMarker );

        WorkingsBlock wblock = new WorkingsBlock(workings, multed);
        wblock.visible = false;

        return wblock;
    }

    /**
     * Three paths: to base 10 directly, from base 10 directly, or through base 10 with both sets
     * of workings joined under explanatory headings.
     */
    public static WorkingsBlock solveConversion(String equation, String finalBaseStr) {

        Map<String, List<String>> parsedExpr = ExpressionMath.parseBaseExpression(equation, ExpressionMath.numberBeforeBasePattern);

        List<String> numberStrings = parsedExpr.get("numbers");

        List<String> baseStrings = parsedExpr.get("bases");

        List<String> workings = new ArrayList<String>();

        String originalNum = numberStrings.get(0);
        String originalBaseStr = baseStrings.get(0);

        int originalBase = toInt(originalBaseStr);

        String firstSign = parsedExpr.get("signs").get(0);

        // Only the first run of digits in the target entry is used as the base.
        int finalBase = toInt(ExpressionMath.findAllMatches(finalBaseStr, "\\d+").get(0));

        Map<String, Object> conversionResult = new LinkedHashMap<String, Object>();

        // The target check comes first, so a base 10 to base 10 request goes through
        // convertToDecimal.
        if (finalBase == 10) conversionResult = convertToDecimal(originalNum, originalBase);
        else if (originalBase == 10) conversionResult = convertToBase(originalNum, finalBase);
        else {

            workings.add(replacePlaceholder("First convert "+toBaseNotation(originalNum, originalBase)+" to base 10 "+" and then to base "+finalBase, bMarkup)+newlineMarker );
            workings.add(replacePlaceholder("Converting "+toBaseNotation(originalNum, originalBase)+" to base 10 ...", bMarkup)+newlineMarker );
            Map<String, Object> conversionStep1 = convertToDecimal(originalNum, originalBase);

            // convertToDecimal returns a double's string such as "13.0"; convertToBase treats its
            // zero fraction as no fraction.
            String base10Num = (String)conversionStep1.get("answer");

            workings.addAll((List<String>)conversionStep1.get("workings"));

            workings.add(newlineMarker+replacePlaceholder("Now "+toDefaultBaseNotation(base10Num)+" to base "+finalBase+" ...", bMarkup)+newlineMarker);

            Map<String, Object> conversionStep2 = convertToBase(base10Num, finalBase);

            workings.addAll((List<String>)conversionStep2.get("workings"));

            workings.add(toEquation(toBaseNotation(originalNum, originalBase), toBaseNotation(conversionStep2.get("answer"), finalBase)));

            conversionResult.put("answer", conversionStep2.get("answer"));
            conversionResult.put("workings", workings);

        }

        String answer = toBaseNotation(conversionResult.get("answer"), finalBase);

        WorkingsBlock wblock = new WorkingsBlock((List<String>)conversionResult.get("workings"), answer);
        wblock.visible = false;
        wblock.alignment  = "left";

        return wblock;
    }

    /**
     * Converts each term to base 10, divides left to right in double precision, and converts the
     * quotient back to the first term's base. It returns null if any divisor is zero.
     */
    public static WorkingsBlock solveDiv(String mOper) {

        Map<String, List<String>> parsedExpr = ExpressionMath.parseBaseExpression(mOper, ExpressionMath.numberBeforeBasePattern);

        List<String> numberStrings = parsedExpr.get("numbers");

        List<String> baseStrings = parsedExpr.get("bases");

        List<String> signStrings = parsedExpr.get("signs");

        String finalBaseStr = baseStrings.get(0);

        int subExprCount = numberStrings.size();

        String quotient = numberStrings.get(0);

        List<String> workings = new ArrayList<String>();

        Map<String, Object> step1Result = null;

        String num = "";

        double currentNum = 0.0f;
        double divided = 1;

        int base2 = 10;

        for (int counter = 0; counter < subExprCount; counter++){
            num = numberStrings.get(counter);
            base2 = toInt(baseStrings.get(counter));

            // The zero test runs on the raw digit string before conversion; a string of zeros is
            // zero in any base, and any other digit string parses to a nonzero double.
            if (counter > 0){
                if (toDouble(num)==0)
                    return null;
            }

            if (base2 != 10){
                workings.add(replacePlaceholder(newlineMarker+"Converting "+toBaseNotation(num, base2)+" to base 10", bMarkup));
                step1Result = convertToDecimal(num, base2);

                num = (String)step1Result.get("answer");
                workings.addAll((List<String>)step1Result.get("workings"));
            }

            currentNum = toDouble(num);

            if  (counter>0){
                workings.add(replacePlaceholder(newlineMarker+"Dividing "+ toDefaultBaseNotation(divided)+" by "+toDefaultBaseNotation(currentNum)+" ...", bMarkup));
                String divisionExpr = joinWithOperator(toDefaultBaseNotation(divided), toDefaultBaseNotation(currentNum), ExpressionMath.divideSign);
                // The first term seeds divided; each later term divides the running value, e.g. 14
                // / 2 = 7.0.
                divided /= currentNum;
                workings.add(toEquation(divisionExpr, toDefaultBaseNotation(divided)));
            }
            else divided = currentNum;
        }

        // In base 10 the answer is a double's string, so a whole quotient appears as "7.0".
        String ans = ""+divided;

        if (!baseStrings.get(0).equals("10")){
            workings.add(replacePlaceholder(newlineMarker+"Converting back to base "+baseStrings.get(0), bMarkup));
            // toPlainString keeps the quotient out of exponent notation so convertToBase can split
            // it on the dot; e.g. 7.0 becomes "12" in base 5.
            step1Result = convertToBase(BigDecimal.valueOf(divided).toPlainString(), toInt(baseStrings.get(0)));
            ans = (String)step1Result.get("answer");
            workings.addAll((List<String>)step1Result.get("workings"));
        }

        String finalAns = toBaseNotation(ans, baseStrings.get(0));

        WorkingsBlock wblock = new WorkingsBlock(workings, finalAns);
        wblock.alignment = "left";
        wblock.visible = false;

        return wblock;
    }

    /**
     * Expands each digit by its place value and fills four display rows (digit × base^power, digit
     * × place value, digit values, total). Example: "1.1" in base 2 gives 1×2^0 + 1×2^-1, then 1 +
     * 0.5, then 1.5. The answer is the total as a double string, e.g. "1.5" or "13.0".
     */
    public static Map<String, Object> convertToDecimal(String bString, int base){

        Map<String, Object> result = new LinkedHashMap<String, Object>();

        List<String> workings = new ArrayList<String>();

        // Rows are seeded up front and appended to by index, so the two loops must keep the order
        // 0 to 3.
        workings.add(toBaseNotation(bString, base)+" = ");
        workings.add(" = ");
        workings.add(" = ");
        workings.add(" = ");

        String[] decimalParts = bString.split("\\.+");
        String wholeNumPart = "";
        String decimalPart = "";
        if (decimalParts.length == 2) { wholeNumPart = decimalParts[0]; decimalPart = decimalParts[1]; }
        else wholeNumPart = decimalParts[0];

        int wholeNumLength = wholeNumPart.length();
        int decimalPartLength = decimalPart.length();

        String partialBStringExpr = "";
        String partialNumExpr = "";
        String separator = "";

        double totalNumPart = 0;

        for (int i=0; i<wholeNumLength; i++){
            int power = wholeNumLength-i-1;
            int digit = toInt(""+wholeNumPart.charAt(i));
            // Whole-part place values are converted to int, while fraction place values below stay
            // double.
            int currentPlaceValue = toInt(Math.pow(base, power));
            int digitValue = digit*currentPlaceValue;
            totalNumPart += digitValue;

            partialBStringExpr = separator + joinWithOperator(digit, toPowerNotation(base, power), timesEntity);

            partialNumExpr = separator + joinWithOperator(digit, currentPlaceValue, timesEntity);

            workings.set(0, workings.get(0) + partialBStringExpr);
            workings.set(1, workings.get(1) + partialNumExpr);
            workings.set(2, workings.get(2) + separator + digitValue);

            // The separator starts empty so the first term has no leading plus, and it is reused
            // for the fraction digits.
            separator = " "+plusSign+" ";
        }

        for (int i=0; i<decimalPartLength; i++){
            // Fraction digits take powers -1, -2, ... from left to right.
            int power = (i*-1)-1;
            int digit = toInt(""+decimalPart.charAt(i));
            double currentPlaceValue = Math.pow(base, power);
            double digitValue = digit*currentPlaceValue;
            totalNumPart += digitValue;

            partialBStringExpr = separator + joinWithOperator(digit, toPowerNotation(base, power), timesEntity);

            partialNumExpr = joinWithOperator(digit, currentPlaceValue, timesEntity);

            workings.set(0, workings.get(0) + partialBStringExpr);
            workings.set(1, workings.get(1) + separator + partialNumExpr);
            workings.set(2, workings.get(2) + separator + digitValue);

        }

        workings.set(3, workings.get(3) + toDefaultBaseNotation(totalNumPart));

        result.put("answer", ""+totalNumPart);
        result.put("workings", workings);

        return result;
    }

    /**
     * Solves for a lettered base in an equation like "21_(x) = 7". The left number is expanded
     * into a polynomial in that letter. The right side is converted to base 10 if it carries
     * another base, and the result is solved as a linear equation (2 digits) or by factorising (3
     * digits).
     */
    public static WorkingsBlock solveUnknownBase(String expr) {

        String[] parts = expr.split(Pattern.quote("="));

        String leftSide = parts[0];

        String finalAnswer = "";
        String equation = "";

        Pattern unknownBasePattern = Pattern.compile("[a-zA-Z]");
        Matcher unknownBasematcher = unknownBasePattern.matcher(leftSide);
        // The first letter on the left side is taken as the unknown base.
        unknownBasematcher.find();
        String unknownBaseStr = unknownBasematcher.group(0);

        Pattern numberPattern = Pattern.compile("[0-9]+");
        Matcher numbermatcher = numberPattern.matcher(leftSide);

        numbermatcher.find();
        // The first digit run on the left is the number; toInt drops leading zeros, so the
        // expansion uses its true digit count.
        int leftNumber = toInt(numbermatcher.group(0));

        String leftNumberStr = ""+leftNumber;

        int leftNumberStrLen = leftNumberStr.length();

        String currentPart = "";

        // expand the digits as a polynomial in the unknown base
        for (int i = 0; i < leftNumberStrLen; i++){
            if (i==0){
                // Each term is digit*letter^(power), e.g. "21" becomes "2*x^(1)+1*x^(0)".
                currentPart = ""+leftNumberStr.charAt(i)+"*"+unknownBaseStr+"^"+"("+(leftNumberStrLen-i-1)+")";
            } else {
                currentPart = currentPart+"+"+leftNumberStr.charAt(i)+"*"+unknownBaseStr+"^"+"("+(leftNumberStrLen-i-1)+")";
            }
        }

        Expression exprBase10 = new Expression(currentPart, true);

        Map<String, Object> solveStep1 = new LinkedHashMap<String, Object>();

        String expandedLeft = currentPart;
        List<String> workings = new ArrayList<String>();

        workings.add(expr);

        String baseString = "";
        String num2Base10Str = "";

        String rightSide = parts[1];

        Pattern basePattern = Pattern.compile("(?<=_\\()[0-9]+(?=\\))");
        String number1 = rightSide;

        // The alternation matches the first digit run on the right either way, and basePattern
        // reads the digits inside "_(...)".
        Pattern num1Pattern = Pattern.compile("[0-9]+(?=\\()|[0-9]+"); // e.g 87 in 87_(x)

        Matcher baseMatcher = basePattern.matcher(rightSide);
        Matcher number1matcher = num1Pattern.matcher(rightSide);

        number1matcher.find();
        num2Base10Str = number1matcher.group(0);

        // Only a right-side base other than 10 triggers conversion, and num2Base10Str then takes a
        // double string such as "17.0".
        if (baseMatcher.find()){
            baseString = baseMatcher.group(0);
            if (!baseString.equals("")){
                int currentBase = toInt(baseString);
                if (currentBase != 10){

                    Map<String, Object> conversionResult = convertToDecimal(num2Base10Str, currentBase);

                    workings.add(replacePlaceholder("Converting "+number1+" to base 10 ...", bMarkup));
                    workings.addAll((List<String>)conversionResult.get("workings"));

                    num2Base10Str = conversionResult.get("answer").toString();
                }
            }
        }

        workings.add(leftSide+" = "+expandedLeft+" = "+num2Base10Str);

        // Example: "21_(x) = 7" gives 2x + 1 = 7, so x = 3.
        if (leftNumberStrLen == 2){
            // solve linear eq
            Map<String, Object> linEqResult1 = EquationSolver.solveLinearEquation(expandedLeft, num2Base10Str, "=");
            workings.addAll((List<String>)linEqResult1.get("workings"));
            finalAnswer = (String)linEqResult1.get("answer");

        } else if (leftNumberStrLen == 3) {
            // quadratic eq
            Map<String, Object> qResult = EquationSolver.solveByFactorising(expandedLeft+"="+num2Base10Str);

            // Example: "121_(x) = 16" gives x^2 + 2x + 1 = 16, so the roots are 3 and -5.
            workings.addAll((List<String>)qResult.get("workings"));
            workings.add(replacePlaceholder("Since a base must be a positive integer, ", bMarkup));

            // Stripping a trailing ".0" lets isInteger accept a root like "3.0"; the first
            // positive integer root is taken, checking value1 before value2.
            String n1 = removeTrailingPointZero(qResult.get("value1").toString());
            String n2 = removeTrailingPointZero(qResult.get("value2").toString());
            if (isInteger(n1) && toInt(n1) > 0){
                finalAnswer = unknownBaseStr+" = "+n1;
                equation = unknownBaseStr+" = "+n1;
                workings.add(equation);
            }
            else if (isInteger(n2) && toInt(n2) > 0){
                finalAnswer = unknownBaseStr+" = "+n2;
                equation = unknownBaseStr+" = "+n2;
                workings.add(equation);
            } else {
                workings.add(unknownBaseStr+replacePlaceholder(" has no correct answer", bMarkup));
                finalAnswer = "No correct answer";
            }

        }

        // For a left number with fewer than 2 or more than 3 digits, neither branch runs and
        // finalAnswer stays empty.
        WorkingsBlock wblock = new WorkingsBlock(workings, finalAnswer, true);
        return wblock;
    }

}
