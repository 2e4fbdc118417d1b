/*
 * Turns algebra workings and a final answer into HTML: steps are cleaned by simplifyExpression,
 * rewritten by toMathText when a top-level division remains, and otherwise passed through
 * formatTextHtml. buildAnswerBlock puts a formatted final answer above a one-cell table holding
 * the joined steps, and wrapInPanel places any markup inside two positioned divs. toMathText hides
 * powers, function calls and bracketed groups behind numbered tokens, splits the rest into
 * pipe-separated terms, and turns each term's divisors into a highlight-marked fraction through
 * extractDivisorTerms. roundLongDecimals trims long decimals, zero fractions and unit
 * coefficients, and several of these steps call it.
 */
package app.algebra;

import android.view.View;

import com.qualera.gen.BitmapUtils;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.RegexReplacer;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MathHtml
{
    private static String appFolder = "app";

    // -- Image file paths --
    private static String blackboardImagePath = Utils.joinPath( new String[] { appFolder, "images/blackboard.jpg" } );
    private static String doneIconPath;
    private static String readyHandIconPath;

    static
    {
        // the "ready to solve" path and the icon and background markup are built but not kept
        Utils.joinPath( new String[] { appFolder, "images/readytosolve.gif" } );
        doneIconPath = Utils.joinPath( new String[] { appFolder, "images/done.png" } );
        readyHandIconPath = Utils.joinPath( new String[] { appFolder, "images/readyhand.png" } );
        CommonUtils.formatPlaceholders( "<center><br/><img src=\"{0}\" width=\"60px\" /></center>", new Object[] { readyHandIconPath } );
        CommonUtils.formatPlaceholders( "<img src=\"{0}\" width=\"60px\"/>", new Object[] { doneIconPath } );
        CommonUtils.formatPlaceholders( "<body background=\"{0}\"><div style=\"font-family:cambria;font-size:17px;>", new Object[] { blackboardImagePath } );
    }

    // --- HTML tags for formatting workings
    public static String tableOpenTag = "<table align=\"left\" cellpadding=\"4\" cellspacing=\"0\" style=\"position: relative;border-collapse:collapse;\">";
    public static String tableCloseTag = "</table>";
    /**
     * The "{0}" placeholder is filled with the text-align value passed to buildAnswerBlock, e.g.
     * "left" gives text-align:left.
     */
    public static String cellOpenTag = "<tr><td style=\"text-align:{0};\">";
    public static String cellCloseTag = "</td></tr>";
    /**
     * The literal "\*hl\*" in the unwrapping regex below matches this same marker text.
     */
    public static String highlightMarker = "*hl*";
    public static String lineBreakTag = "<br/>";

    /**
     * Captures the view as a bitmap, base64-encodes it and embeds it as a PNG data URI at 98%
     * width, inside the standard panel.
     */
    public static String viewAsImageHtml( View view )
    {
        String encodedBitmap = BitmapUtils.toBase64( BitmapUtils.captureView( view ) );
        String imageHtml = CommonUtils.formatPlaceholders( "<img src=\"data:image/png;charset=utf-8;base64,{0}\" style=\"width:98%;\" />", new Object[] { encodedBitmap } );

        return wrapInPanel( imageHtml );
    }

    /**
     * TextFormatter is loaded first; its four passes then run in a fixed order, each working on
     * the output of the one before, and the times sign becomes its HTML entity last.
     */
    public static String formatTextHtml( String equation )
    {
        TextFormatter.ensureLoaded();

        equation = TextFormatter.applyReplacements( equation );
        equation = TextFormatter.applyTagMarkups( equation );
        equation = TextFormatter.applyWrappers( equation );
        equation = TextFormatter.applyFunctionFormats( equation );
        equation = equation.replace( ExpressionMath.timesSign, ExpressionMath.timesEntity );
        return equation;
    }

    private static String applyReplacements( String equation, Map<String, String> placeholders )
    {
        return applyReplacementsUnwrap( equation, placeholders, false );
    }

    /**
     * Each key is replaced everywhere by its value in the map's iteration order; the callers pass
     * LinkedHashMaps, so tokens are restored in the order they were recorded.
     */
    private static String applyReplacementsUnwrap( String equation, Map<String, String> placeholders, boolean removeHlParens )
    {
        for ( String placeholder : placeholders.keySet( ) )
            equation = equation.replace( placeholder, placeholders.get( placeholder ) );

        // remove parentheses surrounding to highlight exactly
        if ( removeHlParens )
        {
            // Matches a pipe, a parenthesised group and the highlight marker; the character at the
            // first "(" is deleted, then the character at the index of the last ")" as measured in
            // the unmodified match.
            Matcher matcher = Pattern.compile( "\\|" + ExpressionMath.nestedParenPattern + "\\*hl\\*" ).matcher( equation );
            while ( matcher.find( ) )
            {
                String oldEquation = matcher.group( 0 );
                int openPos = oldEquation.indexOf( "(" );
                String newEquation = new StringBuilder( oldEquation ).delete( openPos, openPos + 1 ).toString( );
                int closePos = oldEquation.lastIndexOf( ")" );
                newEquation = new StringBuilder( newEquation ).delete( closePos, closePos + 1 ).toString( );
                equation = equation.replace( oldEquation, newEquation );
            }
        }

        return equation;
    }

    /**
     * The final answer section goes above the table, and the table holds one left- or
     * right-aligned cell containing all the steps.
     */
    public static String buildAnswerBlock( List<String> workings, String finalAnswer, String textAlign,
                                           boolean addLineBreak, boolean addTwoLineBreaks, boolean setHighlight )
    {
        String finalAnswerSection = buildFinalAnswer( finalAnswer );
        String workingsBlock = buildWorkingsSteps( workings, addLineBreak, addTwoLineBreaks, setHighlight );
        String cellOpen = CommonUtils.formatPlaceholders( cellOpenTag, new Object[] { textAlign } );

        String finalHtml = finalAnswerSection + tableOpenTag + cellOpen + workingsBlock + cellCloseTag + tableCloseTag;

        return wrapInPanel( finalHtml );
    }

    // -- Workings display --
    public static String buildWorkingsSteps( List<String> steps, boolean addLineBreak, boolean addTwoLineBreaks, boolean setHighlight )
    {
        // With both flags set, every step that is not converted ends with two line breaks.
        String lineBreakPrefix = addLineBreak ? lineBreakTag : "";
        lineBreakPrefix += addTwoLineBreaks ? lineBreakTag : "";
        List<String> stepsAfterFormatting = new ArrayList<>( );

        int index = -1;
        int finalIndex = steps.size();

        for ( String step : steps )
        {
            index++;
            // skip steps that start with a coefficient of 1, e.g. 1*x=
            Matcher matcher = Pattern.compile( "^\\W*1\\**[a-zA-Z]+\\=" ).matcher( step );
            // A step like "1*x=" or "1x=" is dropped entirely; index was already advanced, so
            // steps.get(index + 1) below still refers to the next raw step even after skips.
            if ( matcher.find( ) )
                continue;
            // skip a step that is similar to the next one
            if ( setHighlight && index >= 0 && index < finalIndex - 1 &&
                 StepRecorder.isSimilar( roundLongDecimals( step ), roundLongDecimals( steps.get( index + 1 ) ) ) )
                continue;

            // With highlighting on, each step is also compared with the next one after rounding,
            // and the earlier of two similar steps is skipped. The last step never is, because the
            // bounds check requires a following step. A step counts as converted when toMathText
            // returns different text, and only unconverted steps get the line-break suffix.
            String simplifiedExpression = setHighlight ? simplifyExpression( step ) : step;
            String mathExpression = toMathText( simplifiedExpression );
            boolean didConvert = !mathExpression.equals( simplifiedExpression );
            String htmlStep;
            if ( didConvert )
                htmlStep = roundLongDecimals( mathExpression );
            else
            {
                // didn't convert ... do custom formatting for html
                htmlStep = formatTextHtml( simplifiedExpression ) + ( simplifiedExpression.equals( MathText.highlightMarker ) ? "" : lineBreakPrefix );
            }

            stepsAfterFormatting.add( htmlStep );
        }

        // Join everything up
        String joinedSteps = CommonUtils.joinList( stepsAfterFormatting, "" );

        return joinedSteps;
    }

    // -- Final answer display --
    private static String buildFinalAnswer( String finalAnswer )
    {
        // reformat final answer using MathText if expressions involved
        List<String> expressions = new ArrayList<>( );
        // With a single entry the similarity check cannot skip it, since index 0 is not less than
        // size minus one.
        expressions.add( finalAnswer );
        String answers = buildWorkingsSteps( expressions, false, false, true );
        // The bold "Final Answer: " label, the formatted answer, the highlight marker and the
        // styled "Workings:" heading are joined and passed through formatTextHtml as one string.
        String joinedAnswers = formatTextHtml( MathText.replacePlaceholder(
                MathText.replacePlaceholder( "Final Answer: ", MathText.doubleStarMarkup ),
                MathText.boldMarkup) + answers + highlightMarker +
                MathText.replacePlaceholder( MathText.replacePlaceholder(
                MathText.replacePlaceholder( "Workings:", MathText.starUnderscoreMarkup ),
                MathText.doubleStarMarkup ), MathText.boldMarkup) + lineBreakTag + lineBreakTag );

        return joinedAnswers;
    }

    // -- Simplified expression --
    public static String simplifyExpression( String expression )
    {
        expression = roundLongDecimals( expression );

        // turn embedded images into placeholders
        Matcher matcher = Pattern.compile( "<img\\s+[^>]+>" ).matcher( expression );
        // Image tags become "<img 1 >", "<img 2 >" and so on, so the spacing and "*" removal below
        // cannot alter their attributes, and each is put back afterwards.
        int i = 0;
        Map<String, String> placeholderToMarkup = new LinkedHashMap<>( );
        while ( matcher.find( ) )
        {
            i++;
            String placeholder = "<img " + i + " >";
            expression = expression.replace( matcher.group( 0 ), placeholder );
            placeholderToMarkup.put( placeholder, matcher.group( 0 ) );
        }

        // some expression cleanup
        expression = expression.replace( "+", " + " );
        // A hyphen directly after "font", "text", "border" or "background" is left alone, so CSS
        // names such as "font-size" keep their shape.
        expression = expression.replaceAll( "(?<!(font)|(text)|(border)|(background))-", " - " );
        // A "*" between a letter, digit or ")" and a following letter or "(" is removed: "2*x"
        // becomes "2x", ")*(" becomes ")(", but "2*3" is kept.
        expression = expression.replaceAll( "(?<=[a-zA-Z0-9\\)])\\*(?=[a-zA-Z\\(])", "" );

        // tana, sina and cosa become inverse functions
        String minusOne = MathText.replacePlaceholder( "-1", MathText.caretMarkup );
        // Plain replace, so any occurrence inside a longer word is rewritten as well.
        expression = expression.replace( "tana", "tan" + minusOne );
        expression = expression.replace( "sina", "sin" + minusOne );
        expression = expression.replace( "cosa", "cos" + minusOne );

        // reverse placeholders so html images are restored
        for ( String placeholder : placeholderToMarkup.keySet( ) )
            expression = expression.replace( placeholder, placeholderToMarkup.get( placeholder ) );

        return expression;
    }

    public static String toMathText( String expression )
    {
        // Rewrites an expression that has a top-level division as a pipe-separated list inside
        // "{:[" and "]:}". Powers and subscripts, function names and parenthesised groups are
        // first swapped for numbered tokens ("$$0$$", "@@0@@", "``0``") so their own slashes and
        // signs are not split.
        boolean canConvert;

        // -- Turn expression into math format --
        if ( canConvert = expression.contains( "/" ) && !expression.contains( "</" ) && !expression.contains( "/>" ) /* skip HTML markup */ )
        {
            // Find all powers and subscripts. The argument pattern's back-references \1 and \2
            // hold only while no group comes before its own, so it is used once, not in groups.
            Matcher matcher = Pattern.compile( "[\\^_]" + Expression.FUNCTION_ARGUMENT_PATTERN ).matcher( expression );
            // Tokens are numbered from 0 in match order. The matcher scans the original expression
            // while replacements go into expRep.
            int i = 0;
            Map<String, String> powerNumRepInv = new LinkedHashMap<String, String>( );
            String expRep = expression;
            while ( matcher.find( ) )
            {
                String exp = matcher.group( 0 );
                String rep = "$$" + i + "$$";

                expRep = expRep.replace( exp, rep );
                powerNumRepInv.put( rep, exp );

                i++;
            }

            // Find all function names
            i = 0;
            String functionsPattern = "";
            for ( String function : Expression.FUNCTION_PREFIXES )
            {
                // Each prefix loses its "(" and the names are joined as regex alternatives, so a
                // prefix such as "sin(" contributes "sin".
                functionsPattern += ( i == 0 ? "" : "|" ) + function.replace( "(", "" );
                i++;
            }

            matcher = Pattern.compile( "(?:" + functionsPattern + ")" + Expression.FUNCTION_ARGUMENT_PATTERN ).matcher( expRep );
            i = 0;
            Map<String, String> functionNameInv = new LinkedHashMap<String, String>( );
            while ( matcher.find( ) )
            {
                String functionName = matcher.group( 0 );
                String rep = "@@" + i + "@@";

                expRep = expRep.replace( functionName, rep );
                functionNameInv.put( rep, functionName );

                i++;
            }

            // Find all nested expressions in parentheses
            i = 0;
            Map<String, String> parenInv = new LinkedHashMap<String, String>( );
            // This runs on expRep after power and function tokens are in place, so parentheses
            // belonging to function arguments are already hidden.
            matcher = Pattern.compile( ExpressionMath.nestedParenPattern ).matcher( expRep );
            while ( matcher.find( ) )
            {
                String expression2 = matcher.group( 0 );
                String rep = "``" + i + "``";

                expRep = expRep.replace( expression2, rep );
                parenInv.put( rep, expression2 );

                i++;
            }

            // Can only divide if a division is still left outside the replaced parts
            canConvert = expRep.replace( "</", "" ).replace( "/>", "" ).contains( "/" );

            if ( canConvert )
            {
                // the result is wrapped in "{:[" ... "]:}" markers

                String result = "{:[", currentTerm = "";
                // characters that end the current term
                expRep = expRep.replace( ExpressionMath.greaterEqualSign, '\u2018' + "" ); //>= symbol
                // Two-character operators are swapped for single placeholder characters so the
                // character loop below can treat them as one separator.
                expRep = expRep.replace( ExpressionMath.lessEqualSign, '\u03A9' + "" ); //<= symbol

                String[] startNewSymbol = new String[] { "+", "-", MathText.plusMinusMarker, ExpressionMath.equalsSign, '\u2018' + "", '\u03A9' + "", ExpressionMath.greaterSign, ExpressionMath.lessSign };
                // Characters that are not separators collect in currentTerm. A separator flushes
                // the collected term through extractDivisorTerms and is then appended itself.
                // "a/b+c" gives "{:[|a", the highlight marker, then "b|+|c]:}".
                for ( int pos = 0, len = expRep.length( ); pos < len; pos++ )
                {
                    String symbol = expRep.charAt( pos ) + "";

                    if ( Utils.contains( startNewSymbol, symbol ) )
                    {
                        if ( !currentTerm.equals( "" ) )
                        {
                            String termMath = extractDivisorTerms( currentTerm );
                            result += "|" + termMath;
                        }
                    }
                    else
                    {
                        String symbolPlusVar = currentTerm + symbol;
                        // A word of two or more letters between spaces, such as " and ", is
                        // appended whole as its own list item, without divisor extraction.
                        Matcher varmatch = Pattern.compile( "\\s[a-zA-Z]{2,}\\s" ).matcher( symbolPlusVar );
                        boolean isVar = varmatch.find( );
                        if ( !isVar )
                        {
                            currentTerm = symbolPlusVar;
                            continue;
                        }
                        // The collected text plus the current character replaces symbol, so the
                        // append below writes the whole word as one item.
                        symbol = symbolPlusVar;
                    }

                    result += "|" + symbol;
                    currentTerm = "";
                }

                // The last term has no separator after it, so it is flushed here.
                if ( !currentTerm.equals( "" ) )
                {
                    String termMath = extractDivisorTerms( currentTerm );
                    result += "|" + termMath;
                }

                result += "]:}";
                result = result.replace( '\u2018' + "", MathText.geEntity ); //>= symbol
                result = result.replace( '\u03A9' + "", MathText.leEntity ); //<= symbol

                // Order matters: bracket tokens are restored first because their text can contain
                // function and power tokens, and function text can contain power tokens.
                result = applyReplacements( result, parenInv );
                result = applyReplacements( result, functionNameInv );
                result = applyReplacements( result, powerNumRepInv );
                // The lookbehind allows zero characters, so every "=" becomes the numeric entity
                // &#61;.
                result = result.replaceAll( "(?<=[a-zA-Z0-9\\-\\+\\s]{0,3})\\=", "&#61;" );

                // The conversion is kept only if no "/" survives after the tokens are restored;
                // otherwise the original expression is returned unchanged and the caller sees no
                // conversion.
                if ( !( canConvert = result.contains( "/" ) ) )
                    expression = formatTextHtml( result );
            }
        }

        return expression;
    }

    /**
     * Removes each "/divisor" from the term and returns the numerator, the highlight marker, then
     * the divisors joined by "*". For example, "a/b/c" matches "/b" and "/c", leaving "a", and
     * returns "a" + marker + "b*c". A term without a division is returned as is.
     */
    private static String extractDivisorTerms( String expression )
    {
        // match the terms after each division sign
        String termPattern = "(/(([`]{2}[0-9\\.]+[`]{2}([$]{2}[0-9\\.]+[$]{2})*)|([@]{2}[0-9\\.]+[@]{2}([$]{2}[0-9\\.]+[$]{2})*)|([a-zA-Z]{1}([$]{2}[0-9\\.]+[$]{2})*)|([0-9\\.]+))){1}([$]{2}[0-9\\.]+[$]{2})*";
        // A divisor is a slash followed by a bracket token, a function token, a single letter or a
        // number, and tokens may carry trailing power tokens.
        Matcher varmatch = Pattern.compile( termPattern ).matcher( expression );
        int count = 0;
        String divisors = "";
        String rest = expression;
        while ( varmatch.find( ) )
        {
            String divisorTerm = varmatch.group( 0 );
            // String.replace removes every copy of the matched divisor text from the numerator,
            // not only the copy that matched.
            rest = rest.replace( divisorTerm, "" );

            if ( count == 0 )
                divisors = divisorTerm.replace( "/", "" );
            else
                divisors += divisorTerm.replace( "/", "*" );

            count++;
        }
        if ( count == 0 )
            return rest;
        else
            return rest + MathText.highlightMarker + divisors;
    }

    /**
     * Runs three regex passes in order: long decimals are shortened, all-zero fractions are
     * dropped, and a coefficient of 1 before a letter is removed.
     */
    public static String roundLongDecimals( String expression )
    {
        // round decimals
        RegexReplacer replacer = new RegexReplacer( "\\d+\\.\\d{4,}" )
        {
            @Override
            public String replacement( )
            {
                // Only numbers with four or more decimals match, with no sign, so value is never
                // negative. Rounding to 3 places is tried first, then 4 if that result is not
                // positive, and the unrounded value is used when both round to zero.
                double value = Double.valueOf( this.group( 0 ) );

                for ( int i = 3; i < 5; i++ )
                {
                    double rounded = CommonUtils.roundDecimal( value, i );
                    if ( rounded > 0 )
                        return rounded + "";
                }

                return value + "";
            }
        };
        expression = replacer.replaceAllMatches( expression );

        // remove zeroes after decimals
        replacer = new RegexReplacer( "(\\d+)\\.0+(\\D+|$)" )
        {
            @Override
            public String replacement( )
            {
                // "3.00+x" becomes "3+x" and "3.0" becomes "3"; "3.05" is untouched because the
                // zeros must be followed by a non-digit or the end.
                return this.group( 1 ) + this.group( 2 );
            }
        };
        expression = replacer.replaceAllMatches( expression );

        // drop a coefficient of 1 in front of a variable
        // Possible cases: x = 1*a, x + 1*b, y=1a ...
        replacer = new RegexReplacer( "(^|[^\\w\\.\\(:]+)" + "1\\*?([a-zA-Z]+)" )
        {
            @Override
            public String replacement( )
            {
                // "x = 1*a" becomes "x = a"; "21a", "0.1a" and "(1x" are not changed because a
                // word character, dot, "(" or ":" directly before the 1 prevents the match.
                return this.group( 1 ) + this.group( 2 );
            }
        };
        expression = replacer.replaceAllMatches( expression );

        return expression;
    }

    public static String wrapInPanel( String expression )
    {
        String html = "<div id=\"primaryWrapper\" style=\"position:absolute;width:100%;\"> " +
                "<div id=\"contentId\" style=\"position:relative;width:98%;top:0;left:1%;\"> {1} </div> </div>";
        // String.replace inserts the expression literally, so "$" or backslashes in it need no
        // escaping.
        return html.replace( "{1}", expression );
    }
}
