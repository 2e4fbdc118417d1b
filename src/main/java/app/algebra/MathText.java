/*
 * Holds the display vocabulary shared by the solvers: placeholder templates with a {0} slot,
 * inline markers and HTML entities. It also has helpers that build bracketed expression text,
 * image tags and bordered HTML tables. Templates are filled by plain text replacement, so every
 * helper returns a new string and none of them parses its input.
 */
package app.algebra;

import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MathText
{
	public static String wrongImage="wrong.png";
	public static String correctImage="correct.png";
    static String imageDir= Utils.joinPath("app","images");
    /**
     * The {0} slot takes the equation number, and it is filled through replacePlaceholder.
     */
    public static String equationLabel="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;....... Eqn. {0}";

    public enum WrapStyle {EXPRESSION,MATRIX,DATA}

    public static String boldMarkup="\\:b{0}\\:b";
    public static String pMarkup="\\:p{0}\\:p";
    public static String wMarkup="\\:w{0}\\:w";
    public static String hMarkup="\\:k{0}\\:k";
    public static String bMarkup="\\:b{0}\\:b";
    public static String bangBoldMarkup="\\!b{0}\\!b";
    public static String bangOMarkup="\\!o{0}\\!o";
    public static String caretMarkup="^({0})";
    public static String underscoreMarkup="_({0})";
    public static String sqrMarkup="sqr({0})";
    public static String starCaretMarkup="*^{0}*^";
    public static String starUnderscoreMarkup="*_{0}*_";
    public static String starSemicolonMarkup="*;{0}*;";
    public static String starTildeMarkup="*~{0}*~";
    public static String starBacktickMarkup="*`{0}*`";
	public static String braceColonMarkup="{: {0} :}";
    public static String squareMarkup="[{0}]";
    public static String doubleStarMarkup="**{0}**";
    public static String spaceEntity="&nbsp;";

    public static String newlineMarker="*nl*";
    public static String highlightMarker=" *hl* ";
    public static String leftArrowMarker=" *larrow* ";
    public static String rightArrowMarker=" *rarrow* ";
    public static String plusMinusMarker=" *plusmn* ";
    public static String geEntity= "&ge;";
    public static String leEntity= "&le;";
    public static String sumMarker=" *sum* ";
    /**
     * EXPRESSION uses {: :} and MATRIX uses {| |}. DATA, or any other style, falls to {{ }}, and
     * the equations are joined with no separator.
     */
    public static String wrapExpression(WrapStyle wrapStyle, String... equations)
    {
        String opener = "{:", closer = ":}";
        if (wrapStyle.equals(WrapStyle.EXPRESSION)) {
            opener = "{:";
            closer = ":}";
        } else if (wrapStyle.equals(WrapStyle.MATRIX)) {
            opener = "{|";
            closer = "|}";
        } else
        {
            opener = "{{";
            closer = "}}";
        }
        return opener + CommonUtils.joinStrings(equations, "") + closer;
    }
    public static String replacePlaceholder(Object obj,String pholder)
    {
    	// Every "{0}" occurrence is replaced, not just the first one, and obj must not be null
    	// because toString is called on it.
    	String res=pholder.replace("{0}",obj.toString());
    	return res;
    }

    public static String imagePath(String fileName)
    {
        return Utils.joinPath(imageDir,fileName);
    }

    /**
     * Each space is added as "&nbsp;" so HTML does not collapse the run. A zero or negative count
     * returns the line unchanged.
     */
    public static String appendSpaces(String line, int numberOfSpaces)
    {
        for(int i=0;i<numberOfSpaces;i++)
            line=line+spaceEntity;
        return line;
    }

    /**
     * A zero or negative size leaves its attribute slot empty. For example, imageTag("a.png", 20,
     * 0) yields width="20px", a blank height and the joined image path.
     */
    public static String imageTag(String fileName,int width,int height)
    {
    	String res="<img {0} {1} src=\"{2}\" />";
        String fPath=imagePath(fileName);
        {
            res= CommonUtils.formatPlaceholders(res, (width > 0) ? ("width=\"" + width+ "px\"") : "",
                                                   (height > 0) ? ("height=\"" + height + "px\"") : "", fPath);
        }
        return res;
    }

    public static String stackedEquation(String numerator,String denominator)
    {
        return stackedEquationWithLabel(numerator,denominator,"");
    }

    public static String stackedEquationWithLabel(String numerator, String denominator,String equatioLabel)
    {
        // Builds a stacked fraction as a bracketed, piped list, with numerator and denominator
        // split by a rule and followed by "=" and the label, all wrapped as an expression.
        String res="{:[d{0}<hr/>d{1}|=|{2}]:}";
        return res.replace("{0}",numerator).replace("{1}", denominator).replace("{2}",equatioLabel);
    }

    public static String applyReplacements(String text,Map<String,String>replacements)
    {
        // Keys are applied in the map's iteration order, so a later key can match text inserted by
        // an earlier replacement.
        for (String key:replacements.keySet()) {
                String replacement = replacements.get(key);
                text = text.replace(key, replacement);
        }
        return text;
    }
    /**
     * For the entries a→1 and b→2 this gives "a = 1, b = 2", and an empty map gives "".
     */
    public static  <T> String formatAssignments(Map<String,T>assignments)
    {
        String res="";
        for(String key: assignments.keySet())
        {
            String part=key+" = "+assignments.get(key).toString();
            res=res+(res.equals("")?part:(", "+part));
        }
        return res;
    }
    /**
     * Map keys become the header row in iteration order. The number of body rows is taken from the
     * last column's list, so every column needs at least that many entries or get throws.
     */
    public  static String tableHtml(Map<String,List<String>>columns,String tableAlign,String textAlign)
    {
        String res= CommonUtils.formatPlaceholders("<div><table align=\"{0}\" cellpadding=\"4\" cellspacing=\"0\" style=\"border-collapse:collapse;text-align:{1};\" >",
                                                 tableAlign,textAlign);
        res += "<tr>";
        int rows= 0,counter=0;
        Set<String>columnNames=columns.keySet();
        int columnCount=columnNames.size();
        for (String columnName : columnNames) {
            rows = columns.get(columnName).size();
            String td="<th {0}>"+columnName+"</th>";
            // All header cells get a bottom border, and each cell except the one in the last
            // column also gets a right border.
            td=td.replace("{0}",(counter<(columnCount-1))? borderBottomRightStyle:borderBottomStyle);
            res+=td;
            counter++;
        }
        res += "</tr>";
        for (int i = 0; i < rows; i++) {
            res += "<tr>";
            int columnNumber=0;
            for (String columnName : columnNames) {
                List<String> clist = columns.get(columnName);
                String item = clist.get(i);
                String td="<td {0}>"+item+"</td>";
                // Body cells get a bottom border except in the final row, and a right border
                // except in the last column. The bottom-right cell gets no style, which leaves the
                // grid without an outer edge.
                td=td.replace("{0}",(i<(rows-1))?
                                  ((columnNumber<(columnCount-1))?
                                          borderBottomRightStyle:borderBottomStyle):
                                  ((columnNumber<(columnCount-1))?
                                          borderRightStyle:""));
                res+=td;
                columnNumber++;
            }
            res += "</tr>";
        }
        res += "</table></div>";
        return res;
    }
    static String borderBottomRightStyle = "style=\"border-bottom:1px solid black;border-right:1px solid black;\"";
    static String borderBottomStyle = "style=\"border-bottom:1px solid black;\"";
    static String borderRightStyle = "style=\"border-right:1px solid black;\"";

    /**
     * Joins the texts with "|" and wraps them in square brackets, so pipeList("a","=","b") gives
     * "[a|=|b]" and no arguments give "[]".
     */
    public static String pipeList(String...texts)
    {
        String res="";
        int counter=0;
        for(String text:texts)
        {
            text=(counter==0)?text:("|"+text);
            counter=counter+1;
            res+=text;
        }
        res=CommonUtils.formatPlaceholders("[{0}]",res );
        return res;
    }

    public static String parenMarkup="({0})";
    /**
     * Maps the two-character comparison operators to their single Unicode symbols, ≤ and ≥.
     */
    public static Map<String, String> inequalitySymbols() {
        Map<String,String> res = new LinkedHashMap<>();
        res.put("<=","\u2264");
        res.put(">=","\u2265");
        return res;
    }
    public static String plainImage(String fileName)
    {
        String res=imageTag(fileName,0,0);
        return res;
    }

    /**
     * Maps the starred tokens back to plain comparison operators. No key is part of another key,
     * so the order does not change the result.
     */
    public static Map<String, String> htmlEntitySymbols() {
        Map<String, String> res = new LinkedHashMap<>();
        res.put("**gt**",">");
        res.put("**lt**","<");
        res.put("**ge**",">=");
        res.put("**le**","<=");
        return res;
    }

    /**
     * The table and the text in its cells are both centred.
     */
    public static String  centredTable(Map<String,List<String>>table)
    {
        String res=tableHtml(table,"center","center");
        return res;
    }
}
