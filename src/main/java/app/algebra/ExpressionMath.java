/*
 * Collects static helpers for building and parsing term notation strings such as "5_(10)" and
 * "2^(3)", rounding and counting digits, flipping and testing inequality operators, and finding
 * integer divisors. Nothing is shared between calls except the public static constants, which
 * callers may read or reassign. parseTerms and parseBaseExpression both go through
 * parseExpressionParts, which first runs prefixPositiveSign so that the leading term also carries
 * a sign. sharedFactors builds on divisorsOf, and linearSequence builds on roundSignificant and
 * digitCount.
 */
package app.algebra;

import com.qualera.gen.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionMath {
    public static String closeParen = ")";

    /**
     * Number of significant digits that linearSequence hands to roundSignificant.
     */
    public static int precision = 10;
    /**
     * Computed once when the class initialises, as 10^-10; reassigning precision later leaves
     * tolerance unchanged.
     */
    public static double tolerance = Math.pow( 10, precision * -1 );
    public static double epsilon = Math.pow( 10, -12 );

    /**
     * Rounds to a rank derived from the magnitude. For 1234.5 with 10 digits, digitCount gives 4
     * and the rank is 14. For numbers below 1, Math.max drops the negative count, so 0.00123 gets
     * rank 10. What the rank means is whatever CommonUtils.roundDecimal applies.
     */
    public static double roundSignificant( double number, int significantDigits )
    {
        int digitCount = digitCount( number );
        int decimalRank = Math.max( significantDigits, significantDigits + digitCount );

        return CommonUtils.roundDecimal( number, decimalRank );
    }

    /**
     * Counts integer digits as floor(log10|x|) + 1: 1234.5 gives 4, 9.9 gives 1 and 0.05 gives -1.
     * Zero is caught first because log10(0) is negative infinity.
     */
    public static int digitCount( double number )
    {
        if ( number == 0 )
        {
            return 0;
        }
        return CommonUtils.toInt( Math.floor( Math.log10( Math.abs( number ) ) + 1 ) );
    }

    public static String powerOpen = "^(";
    public static String baseOpen = "_(";
    public static String nestedParenPattern = "(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";
    public static String numberBeforeBasePattern = "(\\d+|\\d+\\.\\d+)(?=_\\(\\w+\\))";
    public static String plusSign = "+";
    public static String minusSign = "-";
    public static String divideSign = "/";
    public static String timesSign = "*";

    public static String[] additiveSigns = {plusSign, minusSign};
    public static String[] multiplicativeSigns = {timesSign, divideSign};
    public static String timesEntity = "&times;";
    public static String arrowEntity = " &#8594 ";
    public static String nbspEntity = "&nbsp";

    /**
     * Returns every non-overlapping match of the whole pattern, in order; the substring from start
     * to end is the same text as group(0). An input without matches yields an empty list.
     */
    public static List<String> findAllMatches( final String input, String pattern )
    {
        List<String> results = new ArrayList<>();
        Pattern regexp = Pattern.compile( pattern );
        Matcher matcher = regexp.matcher( input );
        while ( matcher.find() )
        {
            int m0start = matcher.start( 0 );
            int m0end = matcher.end( 0 );
            String m0 = input.substring( m0start, m0end );
            results.add( m0 );
        }
        return results;
    }

    public static String toDefaultBaseNotation( Object number )
    {
        return toBaseNotation( number, null );
    }

    /**
     * A null base falls back to "10", so toBaseNotation(5, null) gives "5_(10)".
     */
    public static String toBaseNotation( Object number, Object base )
    {
        if ( base == null )
        {
            base = "10";
        }
        return number.toString() + baseOpen + base.toString() + closeParen;
    }

    /**
     * Puts base and power in the same bracket style, so 2 and 3 become "2^(3)".
     */
    public static String toPowerNotation( Object base, Object power )
    {
        return base.toString() + powerOpen + power.toString() + closeParen;
    }

    public static String toSum( Object leftNum, Object rightNum )
    {
        return joinWithOperator( leftNum, rightNum, plusSign );
    }

    public static String joinWithOperator( Object leftNum, Object rightNum, String operator )
    {
        return leftNum.toString() + " " + operator + " " + rightNum;
    }

    /**
     * Only a leading digit gets a "+": "3x" becomes "+3x", while "-3x", "x" and the empty string
     * come back unchanged.
     */
    public static String prefixPositiveSign( String expression )
    {
        if ( expression.length() == 0 )
        {
            return expression;
        }
        char firstChar = expression.charAt( 0 );
        if ( Character.isDigit( firstChar ) )
        {
            return plusSign + expression;
        }
        return expression;
    }

    public static String equalsSign = "=";
    public static String greaterSign = ">";
    public static String lessSign = "<";
    public static String greaterEqualSign = ">=";
    public static String lessEqualSign = "<=";

    public static String flipOperator( String operator )
    {
        return flipInequality( operator, -1 );
    }

    /**
     * Keeps the operator when num is zero or positive, as an inequality is kept when both sides
     * are multiplied by that number. For a negative num, "=" stays, ">" and "<" swap, ">=" becomes
     * "<=", and the last return maps "<=" and any other string to ">=".
     */
    public static String flipInequality( String operator, double num )
    {
        if ( num >= 0 )
        {
            return operator;
        }
        if ( operator.equals( equalsSign ) )
        {
            return operator;
        }
        if ( operator.equals( greaterSign ) )
        {
            return lessSign;
        }
        if ( operator.equals( lessSign ) )
        {
            return greaterSign;
        }
        if ( operator.equals( greaterEqualSign ) )
        {
            return lessEqualSign;
        }
        return greaterEqualSign;
    }

    /**
     * With step 0 the step is derived so that sampleCount values span start to end. For start 0,
     * end 1 and 5 samples, the step is 0.25, count is round(4)+1 = 5, and the list is 0, 0.25,
     * 0.5, 0.75, 1.0.
     */
    public static List<Double> linearSequence( double start, double end, int sampleCount, double step )
    {
        List<Double> sequence = new ArrayList<>();
        if ( step == 0 )
        {
            step = ( end - start ) / ( sampleCount - 1 );
        }
        // count includes the start value, so the loop below adds count - 1 more entries.
        int count = CommonUtils.toInt( Math.round( ( end - start ) / step ) + 1 );
        sequence.add( start );
        // A positive step cannot reach an end below start, so only the start value is returned.
        if ( step > 0 && end < start )
        {
            return sequence;
        }
        for ( int i = 0; i < count - 1; i++ )
        {
            // start accumulates the unrounded step and only the stored copy is rounded, so
            // rounding does not compound from one entry to the next.
            start += step;
            sequence.add( roundSignificant( start, precision ) );
        }
        return sequence;
    }

    /**
     * Compares exactly, with no use of tolerance; an operator string outside the five known ones
     * yields false.
     */
    public static boolean compareValues( double value1, double value2, String operator )
    {
        if ( operator.equals( equalsSign ) )
        {
            if ( value1 != value2 )
            {
                return false;
            }
        }
        else if ( operator.equals( lessSign ) )
        {
            if ( !( value1 < value2 ) )
            {
                return false;
            }
        }
        else if ( operator.equals( lessEqualSign ) )
        {
            if ( !( value1 <= value2 ) )
            {
                return false;
            }
        }
        else if ( operator.equals( greaterSign ) )
        {
            if ( !( value1 > value2 ) )
            {
                return false;
            }
        }
        else if ( operator.equals( greaterEqualSign ) )
        {
            if ( !( value1 >= value2 ) )
            {
                return false;
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    public static String[] cleanEntries( String[] inputArray )
    {
        return cleanEntries( inputArray, true );
    }

    /**
     * Trims each entry, also removes every inner space when substituteEntities is set, and drops
     * whatever is then empty: " a b " and "  " give just "ab".
     */
    public static String[] cleanEntries( String[] inputArray, boolean substituteEntities )
    {
        int length = inputArray.length;
        List<String> processed = new ArrayList<>();
        for ( int i = 0; i < length; i++ )
        {
            String s = inputArray[ i ];
            s = s.trim();
            if ( substituteEntities )
            {
                s = stripSpaces( s );
            }
            if ( !s.equals( "" ) )
            {
                processed.add( s );
            }
        }
        return CommonUtils.toStringArray( processed );
    }

    public static String boldMarkup( Object input )
    {
        return "*_" + input.toString() + "*_";
    }

    public static String toEquation( Object lhs, Object rhs )
    {
        return lhs.toString() + " = " + rhs;
    }

    public static String stripSpaces( String expression )
    {
        return expression.replace( " ", "" );
    }

    /**
     * Treats an empty sign as "+" and returns "+" when both signs agree, "-" otherwise: "-" and
     * "-" give "+", while "" and "-" give "-".
     */
    public static String signOfMatch( String lhsValue, String rhsValue )
    {
        if ( lhsValue.equals( "" ) )
        {
            lhsValue = plusSign;
        }
        if ( rhsValue.equals( "" ) )
        {
            rhsValue = plusSign;
        }
        if ( lhsValue.equals( rhsValue ) )
        {
            return plusSign;
        }

        return minusSign;
    }

    /**
     * With modOriginal true the negated values are appended to the original, which then holds each
     * value with both signs: DivisionWorkings.factorise tries them all as candidate roots.
     */
    public static List< Integer > negateList( List< Integer > original, boolean modOriginal )
    {
        // Without modOriginal the negations go to a fresh list and the original stays as it was.
        List< Integer > result = new ArrayList<>();
        if ( modOriginal )
        {
            result = original;
        }
        // n is read once before the loop. When result is the original list, the appended values
        // would otherwise keep extending the loop. For 2, 3 the list becomes 2, 3, -2, -3.
        for ( int i = 0, n = original.size(); i < n; i++ )
        {
            result.add( original.get( i ) * -1 );
        }

        return result;
    }

    public static List< Integer > appendNegatives( List< Integer > original )
    {
        return negateList( original, true );
    }

    /**
     * Returns the largest divisor shared by all values, found by intersecting their divisorsOf
     * lists: 12 and 18 share 1, 2, 3 and 6, so the result is 6. Any zero or non-integer value
     * returns 1 at once.
     */
    public static < T > int sharedFactors( List< T > values )
    {
        List<Integer> all = new ArrayList<>();

        for ( T val : values )
        {
            int iv = CommonUtils.toInt( val );
            double dv = CommonUtils.toDouble( val );
            if ( iv == 0 )
            {
                return 1;
            }
            else if ( iv != dv )
            {
                return 1;
            }

            List<Integer> factors = divisorsOf( iv );

            // The first value's divisors seed the running set; later intersections cannot empty it
            // because every list holds 1.
            if (all.size() == 0) {
                all = factors;
            }
            else
            {
                all = CommonUtils.intersect( all, factors );
            }
        }

        return CommonUtils.maxInList( all );
    }


    /**
     * Lists the divisors of |num| unsorted, pairing each small divisor i with n / i; for 12 the
     * result is 1, 12, 2, 6, 3, 4.
     */
    public static List<Integer> divisorsOf( int num )
    {
        int n = Math.abs( num );
        List<Integer> factors = new ArrayList<Integer>();

        // 1 is always a factor
        factors.add( 1 );
        factors.add( n );
        if ( n <= 3 )
        {
            return factors;
        }

        // half shrinks to n / i on each step, so the loop stops once i reaches the partner of the
        // previous divisor: for 12, i = 4 meets half = 4 and breaks.
        int m = n / 2 + 1;
        int half = m;

        for ( int i = 2; i < m; ++i )
        {
            if ( i >= half )
            {
                break;
            }

            half = n / i;

            int d = n % i;
            if ( d == 0 )
            {
                if ( !factors.contains( i ) )
                {
                    factors.add( i );
                }
                // Skips the partner when i * i equals n, so a square root such as 3 for 9 is not
                // added twice.
                if ( i != half )
                {
                    factors.add( ( half ) );
                }
            }
        }

        return factors;
    }

    /**
     * Runs three matchers over the signed expression in step, so the nth number, base and sign are
     * stored together. The loop stops as soon as any matcher runs out, which keeps the three lists
     * the same length.
     */
    public static Map< String, List< String > > parseExpressionParts( String expression,
                                                                      String numberPattern,
                                                                      String basePattern,
                                                                      String signPattern )
    {
        expression = prefixPositiveSign( expression );

        List< String > nums = new ArrayList<>();
        List< String > bases = new ArrayList<>();
        List< String > signs = new ArrayList<>();

        Pattern numPattern = Pattern.compile( numberPattern );
        Pattern basePatt = Pattern.compile( basePattern );
        Pattern signPatt = Pattern.compile( signPattern );
        Matcher numMatcher = numPattern.matcher( expression ); // matches the number
        Matcher baseMatcher = basePatt.matcher( expression ); // matches the base
        Matcher signMatcher = signPatt.matcher( expression ); // matches the sign

        // try all possible matches
        while ( numMatcher.find() && baseMatcher.find() && signMatcher.find() )
        {
            String num = numMatcher.group( 0 );
            nums.add( num );
            String base = baseMatcher.group( 0 );
            bases.add( base );
            String sign = signMatcher.group( 0 );
            signs.add( sign );
        }
        Map<String, List<String>> result = new LinkedHashMap<>();

        result.put( "numbers", nums );
        result.put( "bases", bases );
        result.put( "signs", signs );

        return result;
    }

    /**
     * For "3_(x) - 5_(y)" the signed text is "+3_(x) - 5_(y)", giving numbers 3 and 5, bases x and
     * y, and signs + and -.
     */
    public static Map< String, List< String > > parseTerms( String expression )
    {
        return parseExpressionParts( expression, "\\d+(?=_\\(\\w+\\))", "(?<=_\\()\\w+(?=\\))", "[+\\-*/]" );
    }

    /**
     * Works like parseTerms, except that the caller supplies the number pattern.
     */
    public static Map< String, List< String > > parseBaseExpression( String expression, String opPattern )
    {
        return parseExpressionParts( expression, opPattern, "(?<=_\\()\\w+(?=\\))", "[+\\-*/]" );
    }

} // class ExpressionMath
