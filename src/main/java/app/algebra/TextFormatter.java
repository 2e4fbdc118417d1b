/*
 * Loads four comma-separated asset tables once into static maps and rewrites text with them. The
 * rewrites are literal replacements, prefix-and-bracket wrappers, paired tag markup, and
 * function-style calls expanded into group and element markup. The maps and the loaded flag are
 * shared by every caller. ensureLoaded or loadTextData must run before any apply method; otherwise
 * the maps are empty and each method returns its input unchanged. Each table row has its key in
 * the first column, and rows keep file order, which fixes the order in which keys are applied.
 */
package app.algebra;

import android.content.Context;

import com.gallatec.qualera.AppController;
import com.qualera.gen.FileUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatter {
    /**
     * Appended to each wrapper prefix in applyWrappers to form the search pattern.
     */
    public static String bracketPattern = "(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";
  public static Map<String, String> replacements = new LinkedHashMap<>();
  public static Map<String, String[]> tagMarkups = new LinkedHashMap<>();
  public static Map<String, String[]> wrapperMarkups = new LinkedHashMap<>();
  public static Map<String, String[]> functionFormats = new LinkedHashMap<>();

  public static String replacementSeparator = ",";
  public static String tagSeparator = ",";
  public static String wrapperSeparator = ",";
  public static String formatSeparator = ",";

  public static String replacementsFile = "TextData/TextDict.txt";
  public static String tagsFile = "TextData/TextDict2.txt";
  public static String wrappersFile = "TextData/TextDict3.txt";
  public static String formatsFile = "TextData/TextDict4.txt";
  public static String imagePrefix = "";

  /**
   * Set only at the end of loadTextData, so a load that throws part way through leaves it false.
   */
  static boolean loaded = false;

  /**
   * Reads one key-value table. The first character of the text is dropped, each line is split on
   * the quoted separator, and the key is trimmed while the value is kept as is. Reading stops at
   * the first empty line, so rows after a blank line are ignored. A later row with the same key
   * replaces the earlier one, and every row needs at least two columns.
   */
  public static Map< String, String > loadDictionary( final String filename,
                                                      final String separator, final Context context )
  {
    String text = FileUtils.readAssetText( context, filename );
    text = text.substring( 1 ); // skip the leading character
    String[] lines = text.split( "\\r?\\n" );
    String[] columns;
    Map<String, String> dictionary = new LinkedHashMap<>();
    for ( String line : lines )
    {
      if ( line == null || line.length() == 0 )
      {
        break;
      }
      columns = line.split( Pattern.quote( separator ) );
      dictionary.put( columns[ 0 ].trim(), columns[ 1 ] );
    }

    return dictionary;
  } // loadDictionary

  /**
   * Loads the tables lazily through the application context from AppController, so callers need no
   * Context of their own.
   */
  public static void ensureLoaded()
  {
    if ( loaded == true )
    {
      return;
    }
    else
    {
      Context context = AppController.getInstance().getApplicationContext();
      loadTextData( context );
    }
  }

  public static void loadTextData( Context context )
  {
    if ( loaded == true )
    {
      return;
    }
    replacements = loadDictionary( TextFormatter.replacementsFile,
        TextFormatter.replacementSeparator, context );

    // Tag rows need three columns: the key, the opening markup and the closing markup.
    String text = FileUtils.readAssetText( context, TextFormatter.tagsFile );
    text = text.substring( 1 );
    String[] lines = text.split( "\\r?\\n" );
    for ( String line : lines )
    {
      if ( line == null || line.length() == 0 )
      {
        break;
      }
      // Here the separator is passed to split as a regular expression without quoting.
      String[] columns = line.split( TextFormatter.tagSeparator );
      String[] markups = { columns[ 1 ].trim(), columns[ 2 ].trim() };
      tagMarkups.put( columns[ 0 ].trim(), markups );
    }
    text = FileUtils.readAssetText( context, TextFormatter.wrappersFile );
    text = text.substring( 1 );
    lines = text.split( "\\r?\\n" );
    for ( String line : lines )
    {
      if ( line == null || line.length() == 0 )
      {
        break;
      }
      // Wrapper rows need four columns; applyWrappers reads only the opening and closing markup,
      // at indexes 1 and 2.
      String[] columns = line.split( Pattern.quote( TextFormatter.wrapperSeparator ) );
      String[] markups = { columns[ 1 ].trim(), columns[ 2 ].trim(), columns[ 3 ].trim() };
      wrapperMarkups.put( columns[ 0 ].trim(), markups );
    }
    text = FileUtils.readAssetText( context, TextFormatter.formatsFile );
    text = text.substring( 1 );
    lines = text.split( "\\r?\\n" );
    for ( String line : lines )
    {
      if ( line == null || line.length() == 0 )
      {
        break;
      }
      // Format rows need eleven columns: the key plus ten markups, indexed 0 to 9 as
      // applyFunctionFormat and formatFunctionCall use them.
      String[] columns = line.split( TextFormatter.formatSeparator );
      String[] markups = { columns[ 1 ].trim(), columns[ 2 ].trim(), columns[ 3 ].trim(),
          columns[ 4 ].trim(), columns[ 5 ].trim(), columns[ 6 ].trim(), columns[ 7 ].trim(),
          columns[ 8 ].trim(), columns[ 9 ].trim(), columns[ 10 ].trim() };
      functionFormats.put( columns[ 0 ].trim(), markups );
    }
    loaded = true;
  } // loadTextData

  /**
   * Replaces keys in insertion order, so text produced by an earlier entry can be matched again by
   * a later key.
   */
  public static String applyReplacements( final String input )
  {
    String output = "" + input;

    for ( String key : replacements.keySet() )
    {
      output = output.replace( key, replacements.get( key ) );
    }

    return output;
  }

  /**
   * For each wrapper key, the last character is cut off to form the regex prefix, with "^"
   * escaped. Each match's inner text runs from the key's full length to just before the match's
   * final character. So for key "ab(" a match "ab(xy)" yields "xy", rewritten as open + "xy" +
   * close.
   */
  public static String applyWrappers( final String input )
  {
    String output = input;

    for ( String key : wrapperMarkups.keySet() )
    {
      int prefixLen = key.length();
      String prefix = key.substring( 0, prefixLen - 1 );
      prefix = prefix.replace( "^", "\\^" ); // need to escape for regex
      String open = wrapperMarkups.get( key )[ 1 ];
      String close = wrapperMarkups.get( key )[ 2 ];
      String inner = "";

      // Scans repeat until a pass finds nothing, so occurrences that only appear after an earlier
      // rewrite are handled too.
      boolean calcNext = true;
      while ( calcNext == true )
      {
        Pattern regexp = Pattern.compile( prefix + bracketPattern );
        Matcher matcher = regexp.matcher( output );
        calcNext = false;
        while ( matcher.find() )
        {
          String m0 = matcher.group( 0 ); // matched string
          int start = prefixLen;
          int end = m0.length() - 1;
          inner = m0.substring( start, end );
          String replacement = open + inner + close;
          // replace swaps every copy of the matched text at once, not just this occurrence.
          output = output.replace( m0, replacement );
          calcNext = true;
        }
      }
    }

    return output;
  }

  /**
   * Treats each key as both the opening and the closing delimiter, with state toggling between the
   * two. For key "##" in "a##b##c", the first hit sets open to 3 and the second hit, at 4, sets
   * close to 3. The text then becomes "a" + markup[0] + "b" + markup[1] + "c".
   */
  public static String applyTagMarkups( final String input )
  {
    String output = "" + input;

    for ( String key : tagMarkups.keySet() )
    {
      String[] markup = tagMarkups.get( key );
      int keyLen = key.length();
      int startPos = 0;
      boolean calcNext = true;
      int state = 0; // 0: looking for an opening tag, 1: looking for the closing tag
      int open = 0;
      int close = 0;
      while ( calcNext == true )
      {
        int p1 = output.indexOf( key, startPos );
        calcNext = p1 >= 0;

        // A last unpaired delimiter stays in the text, because the loop ends here when no further
        // key is found.
        if ( !calcNext )
        {
          break;
        }
        if ( state == 0 )
        {
          open = p1 + keyLen;
          startPos = open;
        }
        else
        {
          close = p1 - 1;
          String replacement = "";
          // An empty span between the two delimiters leaves the replacement empty, so the
          // delimiter pair is simply removed.
          if ( ( close - open + 1 ) > 0 )
          {
            // Opening markup that contains "img" gets imagePrefix placed before the enclosed text.
            if ( markup[ 0 ].indexOf( "img" ) < 0 )
            {
              replacement = markup[ 0 ] + output.substring( open, open + ( close - open + 1 ) ) + markup[ 1 ];
            }
            else
            {
              replacement = markup[ 0 ] + TextFormatter.imagePrefix
                  + output.substring( open, open + ( close - open + 1 ) ) + markup[ 1 ];
            }
          }
          open = open - keyLen;
          String left = open > 0 ? output.substring( 0, open ) : "";
          int len = output.length() - ( close + keyLen + 1 );
          String right = len > 0 ? output.substring( close + keyLen + 1, close + keyLen + 1 + len ) : "";
          output = left + replacement + right;
          startPos = p1;
        }
        state++;
        state %= 2;

        if ( startPos >= output.length() )
        {
          calcNext = false;
        }
      }
    }

    return output;
  } // applyTagMarkups

  /**
   * Rewrites each call that begins with key and ends at the terminator held in markup index 0.
   * Key, arguments and terminator are replaced by formatFunctionCall's result. The loop runs until
   * no key or no terminator follows, so every call of this key is handled.
   */
  private static String applyFunctionFormat( final String input, final String key )
  {
    String suffix;
    int modeIndex = 0;
    String functionCallSeparator = functionFormats.get(key)[ modeIndex ];
    String output = "" + input;
    String functionCall;
    String prefix;
    String tail;
    int prefixLen = key.length();
    int next;
    int suffixLen = functionCallSeparator.length();

    while ( true )
    {
      int outPutLen = output.length();
      int funcBeg = output.indexOf( key, 0 );
      if ( funcBeg < 0 )
      {
        return output;
      }
      int funcEnd = output.indexOf( functionCallSeparator, funcBeg );
      if ( funcEnd < 0 )
      {
        return output;
      }
      next = -1;
      int remMin = funcBeg + prefixLen;
      if ( remMin < outPutLen )
      {
        for ( String nested : functionFormats.keySet() )
        {
          int found = output.indexOf( key, remMin );
          if ( found >= 0 && next < 0 ||
              found >= 0 && next >= 0 && found < next )
          {
            next = found;
          }
        }
      }
      // Another occurrence of the key before the terminator marks a nested call. The text after
      // the outer key is formatted first by applyFunctionFormats, and then the loop starts over.
      if ( next > 0 && next < funcEnd ) // nested funcs
      {
        functionCall = output.substring( 0, remMin );
        tail = output.substring( remMin );
        output = functionCall + applyFunctionFormats( tail );
        continue;
      }
      // Because remMin equals funcBeg + prefixLen, the end index reduces to funcEnd, so the call
      // text is exactly what lies between the key and the terminator.
      functionCall = output.substring( remMin, funcEnd - remMin + funcBeg + prefixLen );
      prefix = funcBeg > 0 ? output.substring( 0, funcBeg ) : "";
      int suffixStart = funcEnd + suffixLen;
      suffix = outPutLen - suffixStart > 0 ? output.substring( suffixStart, outPutLen ) : "";
      output = prefix + formatFunctionCall( functionCall, key ) + suffix;
    }
  } // applyFunctionFormat

  /**
   * Applies each function key in table order; all calls of one key are rewritten before the next
   * key is tried.
   */
  public static String applyFunctionFormats( String input )
  {
    String output = "" + input;

    for ( String key : functionFormats.keySet() )
    {
      output = applyFunctionFormat( output, key );
    }

    return output;
  }

  /**
   * Builds markup from the argument groups in call. Each text between the opener (index 1) and the
   * closer (index 2) is split on the delimiter (index 3). The pieces are wrapped as startGroup,
   * then startElement + item + endElement for each item, then endGroup, and appended to the header
   * (index 4). With opener "(", closer ")" and delimiter ";", "(a;b)" gives the header, the group
   * start, a and b each in element markup, the group end, then the exit markup (index 7). If no
   * group with arguments is found, the result is empty.
   */
  private static String formatFunctionCall( final String call, final String key )
  {
    String functionHeader;
    String output = "";
    int openerMode = 1;
    int closerMode = 2;
    int openerLength = functionFormats.get(key)[openerMode].length();
    int closerLength = functionFormats.get(key)[closerMode].length();
    int position = 0;
    int openerPos;
    int closerPos;
    int argumentsLength;
    String functionBody;
    String [] columns;
    String elementHtml;
    int delimMode = 3;
    int transformMode = 4;
    int startGroupMode = 5;
    int startElementMode = 6;
    int exitMode = 7;
    int endGroupMode = 8;
    int endElementMode = 9;

    functionHeader = "" + functionFormats.get( key )[ transformMode ];

    boolean calculate = true;
    boolean created = false;
    while ( calculate == true )
    {
      openerPos = call.indexOf( functionFormats.get(key)[openerMode], position );
      if ( openerPos < 0 )
      {
        calculate = false;
        break;
      }
      closerPos = call.indexOf( functionFormats.get(key)[closerMode], openerPos + openerLength );
      if ( closerPos < 0 )
      {
        calculate = false;
        break;
      }
      else if ( openerPos == closerPos - 1 ) // no arguments
      {
        position += 1;
        continue;
      }
      else
      {
        argumentsLength = closerPos - ( openerPos + openerLength );
        if ( argumentsLength < 1 )
        {
          calculate = false;
          break;
        }
        else
        {
          functionBody = call.substring( openerPos + openerLength ) ;
          functionBody = functionBody.substring(
              0, argumentsLength );
          columns = functionBody.split( Pattern.quote( functionFormats.get( key )[ delimMode ] ) );
          if ( columns.length == 0 )
          {
            calculate = false;
            break;
          }
          created = true;
          elementHtml = functionHeader + functionFormats.get( key )[ startGroupMode ];
          for ( String elem : columns )
          {
            elementHtml += functionFormats.get( key )[ startElementMode ] + elem
                + functionFormats.get( key )[ endElementMode ];
          }
          functionHeader = elementHtml + functionFormats.get( key )[ endGroupMode ];
        }
        // The next group search starts after this closer, so consecutive groups append to the same
        // header.
        position = closerPos + closerLength;
      }
    }
    if ( created )
    {
      output = functionHeader + functionFormats.get( key )[ exitMode ];
    }

    return output;
  }
}
