/*
 * Parses infix algebra text into a list of signed TermChain terms, and offers term-level algebra
 * on that list: sorting, combining, multiplying, dividing, evaluating, differentiating and
 * factorising. The public text constructors first call preprocess, which strips spaces, replaces
 * PI and inserts implicit multiplication signs. parseTerms then calls replaceBrackets and
 * replaceFunctions, which swap each function call, power, subscript and innermost bracket group
 * for a marked token, parse the enclosed text as its own Expression, and record both in static
 * maps shared by every instance. The remaining text is split at its signs into TermChain objects.
 * clearCaches, called by several constructors and by clone, empties those shared maps for all
 * expressions at once. Most operations work on a copy made by clone, which reparses toString(),
 * and report progress through notifyListener to the StepRecorder in settings.
 */
package app.algebra;

import com.qualera.gen.CommonUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Expression
{
	/**
	 * Maps the matched text of a power, subscript or function call to its token;
	 * functionTextByToken holds the reverse and functionSubexpressions the parsed argument. The
	 * size of functionTextByToken seeds the next token number.
	 */
	public static Map<String, String> functionTokens = new LinkedHashMap<String, String>();
	/**
	 * Same roles as the function maps, for innermost bracket groups, whose tokens look like |X1|,
	 * |X2|.
	 */
	public static Map<String, String> bracketTokens = new LinkedHashMap<String, String>(); 
	public static Map<String, String> functionTextByToken = new LinkedHashMap<String, String>();
	public static Map<String, String> bracketTextByToken = new LinkedHashMap<String, String>();
	public static Map<String, Expression> functionSubexpressions = new LinkedHashMap<String, Expression>();
	public static Map<String, Expression> bracketSubexpressions = new LinkedHashMap<String, Expression>();
	
	/**
	 * Single-letter codes placed between mark characters to build tokens, e.g. the third power
	 * found becomes ~P3~ and a sine becomes #S4#.
	 */
	public static String POWER_TOKEN = "P";
	public static String BASE_TOKEN = "B";
	public static String EXP_TOKEN = "E";
	public static String SIN_TOKEN = "S";
	public static String COS_TOKEN = "C";
	public static String TAN_TOKEN = "T";
	public static String SQR_TOKEN = "Q";
	public static String SQR3_TOKEN = "R";
	public static String LOG_TOKEN = "L";
	public static String SINA_TOKEN = "F";
	public static String COSA_TOKEN = "G";
	public static String TANA_TOKEN = "H";
	
	// Matches a parenthesised argument with balanced brackets
	public static String FUNCTION_ARGUMENT_PATTERN = "(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";
	/**
	 * Each pattern is a literal name or sign followed by FUNCTION_ARGUMENT_PATTERN, so the opening
	 * bracket must follow the name directly. That is why sin does not match inside sina( and sqr
	 * does not match inside sqr3(.
	 */
	public static String POWER_PATTERN = "\\^" + FUNCTION_ARGUMENT_PATTERN;
	public static String UNDERSCORE_PATTERN = "_" + FUNCTION_ARGUMENT_PATTERN;
	public static String EXP_PATTERN = "exp" + FUNCTION_ARGUMENT_PATTERN;
	public static String SIN_PATTERN = "sin" + FUNCTION_ARGUMENT_PATTERN;
	public static String COS_PATTERN = "cos" + FUNCTION_ARGUMENT_PATTERN;
	public static String TAN_PATTERN = "tan" + FUNCTION_ARGUMENT_PATTERN;
	public static String SQR_PATTERN = "sqr" + FUNCTION_ARGUMENT_PATTERN;
	public static String SQR3_PATTERN = "sqr3" + FUNCTION_ARGUMENT_PATTERN;
	public static String LOG_PATTERN = "log" + FUNCTION_ARGUMENT_PATTERN;
	public static String SINA_PATTERN = "sina" + FUNCTION_ARGUMENT_PATTERN;
	public static String COSA_PATTERN = "cosa" + FUNCTION_ARGUMENT_PATTERN;
	public static String TANA_PATTERN = "tana" + FUNCTION_ARGUMENT_PATTERN;
	
	/**
	 * The text stripped from the front of a match to leave the argument plus its final ')', which
	 * the callers then cut off.
	 */
	public static String POWER_PREFIX = "^(";
	public static String UNDERSCORE_PREFIX = "_(";
	public static String EXP_PREFIX = "exp(";
	public static String SIN_PREFIX = "sin(";
	public static String COS_PREFIX = "cos(";
	public static String TAN_PREFIX = "tan(";
	public static String SQR_PREFIX = "sqr(";
	public static String SQR3_PREFIX = "sqr3(";
	public static String LOG_PREFIX = "log(";
	public static String SINA_PREFIX = "sina(";
	public static String COSA_PREFIX = "cosa(";
	public static String TANA_PREFIX = "tana(";
	
	/**
	 * Parallel arrays: index i of OPERATOR_TOKENS, FUNCTION_PATTERNS and FUNCTION_PREFIXES all
	 * describe the same function. OPERATOR_COUNT is their length, 10. Power and subscript are
	 * handled outside these arrays.
	 */
	public static String[] OPERATOR_TOKENS = {EXP_TOKEN, SIN_TOKEN, COS_TOKEN, TAN_TOKEN, SQR_TOKEN, SQR3_TOKEN, LOG_TOKEN, SINA_TOKEN, COSA_TOKEN, TANA_TOKEN};
 	
	public static String[] FUNCTION_PATTERNS = {EXP_PATTERN, SIN_PATTERN, COS_PATTERN, TAN_PATTERN, SQR_PATTERN, SQR3_PATTERN, LOG_PATTERN, SINA_PATTERN, COSA_PATTERN, TANA_PATTERN};
	public static String[] FUNCTION_PREFIXES = {EXP_PREFIX, SIN_PREFIX, COS_PREFIX, TAN_PREFIX, SQR_PREFIX, SQR3_PREFIX, LOG_PREFIX, SINA_PREFIX, COSA_PREFIX, TANA_PREFIX};
	public static int OPERATOR_COUNT = FUNCTION_PREFIXES.length;
	
	/**
	 * Token delimiters: # wraps function tokens, ~ power tokens, @ subscript tokens, and | bracket
	 * tokens, which also carry X.
	 */
	public static String HASH_MARK = "#";
	public static String TILDE_MARK = "~";
	public static String AT_MARK = "@";
	public static String PIPE_MARK = "|";
	public static String X_MARK = "X";
	/**
	 * Matches only a bracket pair with no bracket inside it, so repeated passes resolve nesting
	 * from the innermost group outward.
	 */
	public static String BRACKET_PATTERN = "\\([^\\(\\)]+\\)";
	/**
	 * Matches PI only when no letter or digit touches it on either side, e.g. in "PI*r" but not in
	 * "PIE".
	 */
	public static String PI_PATTERN = "(?<![a-zA-Z0-9])PI(?![a-zA-Z0-9])";
	
	/**
	 * Signed terms in order; concatenating their strings gives the expression text.
	 */
	public List<TermChain> terms = new ArrayList<TermChain>();
	/**
	 * Recorder that receives notifyListener calls and holds results, such as the message
	 * evaluateWithWorkings inserts.
	 */
	public StepRecorder settings;
	
	/**
	 * Parses the text as given, with no preprocess and no clearing of the token maps, using a
	 * recorder whose step flag is false.
	 */
	public Expression(String expressionString)
	{
		this.parseTerms(expressionString, new StepRecorder(this, false, null, null, false, false, false, "*"));
	}
	
	/**
	 * Used for subexpressions and clones: no preprocessing and no cache clearing, so any new
	 * tokens are numbered after the existing ones.
	 */
	public Expression(String expressionString, StepRecorder newSettings)
	{
		if(newSettings == null)
		{
			newSettings = new StepRecorder(this, false, null, null, false, false, false, "*");
		}
		this.parseTerms(expressionString, newSettings);
	}
	
		/**
		 * Entry point for raw user text: resets the shared token maps, then preprocesses before
		 * parsing.
		 */
		public Expression(String text, boolean recordSteps)
		{
			clearCaches();
			StepRecorder record = new StepRecorder(this, recordSteps, null, null, false, false, false, "*");
			this.parseTerms(preprocess(text), record);
		}
		
		/**
		 * The prefixes list goes in the position the full constructor uses for header, with no
		 * footer.
		 */
		public Expression(String text, boolean recordSteps, List<String> prefixes)
		{
			clearCaches();
			StepRecorder record = new StepRecorder(this, recordSteps, prefixes, null, false, false, false, "*");
			this.parseTerms(preprocess(text), record);
		}
		
		public Expression(String text, boolean recordSteps, List<String> header, List<String> footer, boolean useSeparator, boolean tip, boolean showWorkings, String timesSign)
		{	
			clearCaches();
			StepRecorder record = new StepRecorder(this, recordSteps, header, footer, useSeparator, tip, showWorkings, timesSign);
			this.parseTerms(preprocess(text), record);
		}
		
		/**
		 * Empties all six shared maps, so token numbering restarts from 1 and tokens recorded by
		 * any earlier parse no longer resolve.
		 */
		public static void clearCaches()
		{
			bracketTokens.clear();
			functionTokens.clear();
			functionSubexpressions.clear();
			functionTextByToken.clear();
			bracketSubexpressions.clear();
			bracketTextByToken.clear();
		}
		
		/**
		 * The template matches one letter, digit, ')' or the {0} value, followed by the
		 * alternation from buildFunctionAlternation placed at {1}. This finds spots where a factor
		 * runs straight into a masked function name.
		 */
		private static String buildFunctionPattern()
		{
			String functionMatchPattern = "[a-zA-Z0-9\\){0}]({1})";
			return CommonUtils.formatPlaceholders(functionMatchPattern, new Object[]{HASH_MARK, buildFunctionAlternation()});
		}
		
		/**
		 * Builds "#E#|#S#|...|#H#" from OPERATOR_TOKENS; the index check leaves no trailing bar.
		 */
		private static String buildFunctionAlternation()
		{
			String alternation = "";
			for(int index = 0; index < OPERATOR_COUNT; index++)
			{
				alternation += HASH_MARK + OPERATOR_TOKENS[index] + HASH_MARK;
				if(index < OPERATOR_COUNT - 1)
				{
					alternation += "|";
				}
			}
			return alternation;
		}
		
		private static String buildImplicitProductPattern()
		{
			// The first branch matches a letter, digit or ')' followed by a letter or '(', as in
			// "2x", "x(" or ")(". The second matches a letter or ')' followed by a number of at
			// least two digits, as in "x12" or ")1.5".
			return "(([a-zA-Z0-9\\)][a-zA-Z\\(])|([a-zA-Z\\)]\\d+\\.?\\d+))";
		}
		
		/**
		 * Parses the Double.toString text, so 2 becomes "2.0"; a null argument throws
		 * NullPointerException on toString.
		 */
		public final static Expression fromDouble(Double val)
		{
			return new Expression(val.toString());
		}
		
		/**
		 * Two nulls count as equal and a single null as unequal; otherwise object1.equals decides.
		 */
		public static boolean equalsNullSafe(Object object1, Object object2)
		{
			if(object1 == null && object2 == null)
			{
				return true;
			}
			else if(object1 == null && object2 != null)
			{
				return false;
			}
			else if(object1 != null && object2 == null)
			{
				return false;
			}
			return object1.equals(object2);
		}
		
		// Replaces innermost bracket groups with placeholder tokens, parsing each group as a subexpression
		public static String replaceBrackets(String text, StepRecorder record)
		{
			// Function calls are tokenised first with a null recorder, so their argument brackets
			// never reach the bracket loop below.
			text = replaceFunctionsPlain(text);
			
			boolean hasMatches = true;
			// Each outer pass tokenises every innermost group, then rescans, so "((a+b)*c)"
			// becomes "(|X1|*c)" and then "|X2|".
			while(hasMatches)
			{
				Matcher bracketMatcher = Pattern.compile(BRACKET_PATTERN).matcher(text);
				// Numbering continues from the size of the reverse map, so tokens stay unique
				// across nested parses that share the maps.
				int tokenIndex = bracketTextByToken.size();
				
				hasMatches = false;
				while(bracketMatcher.find())
				{
					String match = bracketMatcher.group(0);
					tokenIndex++;
					String token = PIPE_MARK + X_MARK + tokenIndex + PIPE_MARK;

					// Identical groups get separate tokens, but this text-keyed map keeps only the
					// last token for that text.
					bracketTokens.put(match, token);
					bracketTextByToken.put(token, match);
					
					// An innermost group holds no other bracket, so dropping every '(' and the
					// final character strips just its own pair: "(a+b)" becomes "a+b".
					String trimmed = match.replace("(", "");
					String subText = trimmed.substring(0, trimmed.length() - 1);
					
					// Parsed through the two-argument constructor, which leaves the shared maps
					// intact while the surrounding parse is still using them.
					bracketSubexpressions.put(token, new Expression(subText, record));
					// Pattern.quote is needed because the match holds regex characters such as '('
					// and '+'. Earlier identical groups are already replaced, so the first
					// remaining occurrence is the one matched.
					text = text.replaceFirst(Pattern.quote(match), token);
					hasMatches = true;
				}
			}
			return text;
		}
		
		// Replaces powers, subscripts and function calls with placeholder tokens, parsing each argument as a subexpression
		public static String replaceFunctions(String text, StepRecorder record)
		{
			boolean hasMatches = true;
			// Each pass tokenises powers, then subscripts, then the ten functions in array order,
			// and repeats until a pass replaces nothing. Each argument is parsed as its own
			// Expression, and that parse runs this method again on the argument.
			while(hasMatches)
			{
				Matcher powerMatcher = Pattern.compile(POWER_PATTERN).matcher(text);
				int tokenIndex = functionTextByToken.size();
				hasMatches = false;
				
				while(powerMatcher.find())
				{
					String match = powerMatcher.group(0);
					tokenIndex++;
					String token = TILDE_MARK + POWER_TOKEN + tokenIndex + TILDE_MARK;
					
					functionTokens.put(match, token);
					functionTextByToken.put(token, match);
					
					// "^(2)" loses its prefix to give "2)", and the substring then drops the ')'
					// to give "2".
					String candidate = match.replaceFirst(Pattern.quote(POWER_PREFIX), "");
					String inner = candidate.substring(0, candidate.length() - 1);
					functionSubexpressions.put(token, new Expression(inner, record));
					text = text.replaceFirst(Pattern.quote(match), token);
					hasMatches = true;
				}
				
				Matcher underscoreMatcher = Pattern.compile(UNDERSCORE_PATTERN).matcher(text);
				// Powers and subscripts each add one entry per match to functionTextByToken, so
				// re-reading its size keeps numbers unique. The function loop below keeps counting
				// from this value.
				tokenIndex = functionTextByToken.size();
				
				while(underscoreMatcher.find())
				{
					String match = underscoreMatcher.group(0);
					tokenIndex++;
					String token = AT_MARK + BASE_TOKEN + tokenIndex + AT_MARK;
					
					functionTokens.put(match, token);
					functionTextByToken.put(token, match);
					
					String candidate = match.replaceFirst(Pattern.quote(UNDERSCORE_PREFIX), "");
					String inner = candidate.substring(0, candidate.length() - 1);
					
					functionSubexpressions.put(token, new Expression(inner, record));
					text = text.replaceFirst(Pattern.quote(match), token);
					hasMatches = true;
				}
				
				for(int operatorIndex = 0; operatorIndex < OPERATOR_COUNT; operatorIndex++)
				{
					String prefix = FUNCTION_PREFIXES[operatorIndex];
					String pattern = FUNCTION_PATTERNS[operatorIndex];
					String operatorToken = OPERATOR_TOKENS[operatorIndex];
					Matcher functionMatcher = Pattern.compile(pattern).matcher(text);
					
					while(functionMatcher.find())
					{
						String match = functionMatcher.group(0);
						tokenIndex++;
						// Example: a sine argument found when three tokens exist becomes "#S4#".
						String token = HASH_MARK + operatorToken + tokenIndex + HASH_MARK;
						
						functionTokens.put(match, token);
						functionTextByToken.put(token, match);
						
						// Removes only the leading name and bracket: "sin(x+1)" leaves "x+1)", and
						// the ')' is cut next.
						String candidate = match.replaceFirst(Pattern.quote(prefix), "");
						String inner = candidate.substring(0, candidate.length() - 1);
						
						functionSubexpressions.put(token, new Expression(inner, record));
						text = text.replaceFirst(Pattern.quote(match), token);
						hasMatches = true;
					}
				}
			}
			
			return text;
		}
		
		public final static Expression fromTerm(TermChain term)
		{
			// Parses "1" only to get an instance, then overwrites its single term with a copy of
			// the given term and adopts that term's callback as settings.
			Expression expr = new Expression("1");
			expr.settings = term.callback;
			expr.getTerms().set(0, term.clone());
			return expr;
		}
		
		private static String replaceFunctionNames(String text)
		{
			// Replaces each "name(" with "#code#", dropping the bracket, so letter pairs inside
			// names such as "si" cannot trigger the implicit product rule. restoreFunctionNames
			// puts the bracket back.
			for(int index = 0; index < OPERATOR_COUNT; index++)
			{
				String prefix = FUNCTION_PREFIXES[index];
				String operatorToken = OPERATOR_TOKENS[index];
				text = text.replace(prefix, HASH_MARK + operatorToken + HASH_MARK);
			}
			return text; 
		}
		
		public static String preprocess(String text)
		{
			// Masking happens after space removal and PI substitution, so "sin (x)" and "2PI" are
			// handled only in their compacted forms.
			text = text.replace(" ", "");
			text = text.replaceAll(PI_PATTERN, String.valueOf(Math.PI));
			text = replaceFunctionNames(text);
			
			// Insert an explicit multiplication sign wherever one is implied
			String functionPattern = buildFunctionPattern();
			// Each loop replaces every copy of the first match and rescans until nothing matches.
			// The inserted sign breaks the pair, so each loop terminates.
			while(true)
			{
				Matcher functionMatcher = Pattern.compile(functionPattern).matcher(text);
				if(!functionMatcher.find())
				{
					break;
				}
				String match = functionMatcher.group(0);
				// Keeps the first character and puts the sign before the rest: "2#S#" becomes
				// "2*#S#" with '*' as the sign.
				String replacement = match.substring(0, 1) + ExpressionMath.timesSign + match.substring(1);
				text = text.replace(match, replacement);
			}
			
			String productPattern = buildImplicitProductPattern();
			while(true)
			{
				Matcher productMatcher = Pattern.compile(productPattern).matcher(text);
				if(!productMatcher.find())
				{
					break;
				}
				String match = productMatcher.group(0);
				String replacement = match.substring(0, 1) + ExpressionMath.timesSign + match.substring(1);
				text = text.replace(match, replacement);
			}
			
			text = restoreFunctionNames(text);
			// Undoes a sign that lands right after an opening bracket. With '*', sin(cos(x)) masks
			// to "#S##C#x))", gains a sign at "##C#", restores to "sin(*cos(x))", and ends as
			// "sin(cos(x))".
			return text.replaceAll("\\(\\*", "(");
		}
		
		public static String replaceFunctionsPlain(String text)
		{
			// The null recorder makes each argument subexpression fall back to the default
			// recorder in the two-argument constructor.
			return replaceFunctions(text, null);
		}
		
		private static String restoreFunctionNames(String text)
		{
			// Turns "#S#" back into "sin(", restoring the bracket that replaceFunctionNames
			// removed.
			for(int index = 0; index < OPERATOR_COUNT; index++)
			{
				String prefix = FUNCTION_PREFIXES[index];
				String operatorToken = OPERATOR_TOKENS[index];
				text = text.replace(HASH_MARK + operatorToken + HASH_MARK, prefix);
			}
			return text;
		}
		
		public final static Expression parse(String text)
		{
			// Clears the shared maps, preprocesses, and records steps.
			return new Expression(text, true);
		}
		
		public Expression sort()
		{
			// Sorts in place by descending degree, using a null key for exponentOf.
			sortByDegree(null);
			return this;
		}
		
		public Expression toggleSigns()
		{
			// Flips each term's sign in place, so a-b becomes -a+b.
			for(TermChain currentTerm : terms)
			{	
				currentTerm.toggleSign();
			}
			return this;
		}
		
		public List<TermChain> getTerms()
		{
			return terms;
		}
		
		public String toDisplayString()
		{
			String text = toString();
			// The parenthesis markup is applied unless there is exactly one term.
			if(termCount() != 1)
			{
				text = MathText.replacePlaceholder(text, MathText.parenMarkup);
			}
			return text;
		}
		
		public String toSimpleString()
		{
			String text = toString();
			// Markup is skipped only for a single term with one part, a plus sign and no power on
			// its first part.
			if((termCount() != 1) || (getTerms().get(0).size() != 1) || (!(getTerms().get(0).getSign().equals(ExpressionMath.plusSign))) || (getTerms().get(0).getPowers().get(0) != null) )
			{
				text = MathText.replacePlaceholder(text, MathText.parenMarkup);
			}
			return text;
		}
		
		public List<Expression> splitByUnknown()
		{
			// Result is [terms with an unknown, terms without]. Either slot is null when no term
			// falls into it, and terms come from a clone, so this expression is untouched.
			Expression withUnknown = null;
			Expression withoutUnknown = null;
			
			Expression expr = clone();
			for(TermChain currentTerm : expr.getTerms())
			{
				if(currentTerm.hasUnknown())
				{
					if(withUnknown == null)
					{
						withUnknown = fromTerm(currentTerm);
					}
					else
					{
						withUnknown.addTerm(currentTerm);
					}
				}
				else
				{
					if(withoutUnknown == null)
					{
						withoutUnknown = fromTerm(currentTerm);
					}
					else
					{
						withoutUnknown.addTerm(currentTerm);
					}
				}
			}
			List<Expression> groups = new ArrayList<Expression>();
			groups.add(withUnknown);
			groups.add(withoutUnknown);
			return groups; 
		}
		
		public Expression flatten()
		{
			// Each term expands to the list from flattenSingle, in order, and that list replaces
			// terms in place.
			List<TermChain> newTerms = new ArrayList<TermChain>();
			
			for(TermChain currentTerm : terms)
			{
				List<TermChain> flat = currentTerm.flattenSingle();
				newTerms.addAll(flat);
			}
			terms = newTerms;
			return this;
		}
		
		/**
		 * Sums signed values without changing any term, then notifies once.
		 */
		public double evaluateSum()
		{
			double sum = 0;
			for(TermChain currentTerm : terms)
			{
				sum = sum + currentTerm.signedValue();
			}
			notifyListener();
			return sum;
		}
		
		/**
		 * Sums within ExpressionMath.epsilon of zero become exactly 0 before rounding to
		 * ExpressionMath.precision. Afterwards all terms are replaced by one constant term holding the
		 * result.
		 */
		public double evaluate(Map<String, Double> boundValues)
		{
			double sum = 0;
			for(TermChain currentTerm : terms)
			{
				sum += currentTerm.evaluate(boundValues);
				// Notifying after every term lets the recorder see each partial step.
				notifyListener();
			}
			sum = Math.abs(sum) < ExpressionMath.epsilon ? 0 : sum;
			sum = CommonUtils.roundDecimal(sum, ExpressionMath.precision);
			
			terms.clear();
			// The rounded sum is written back as text and reparsed, so after this call the
			// expression is a single constant.
			terms.add(new TermChain(sum + "", settings));
			
			notifyListener();
			return sum;
		}
		
		public Expression raisedTo(double power)
		{
			// The exponent is wrapped through fromDouble, so 2 arrives as the text "2.0".
			return power(fromDouble(power));
		}
		
		/**
		 * Stores a copy, so later changes to the caller's term do not reach this expression. A
		 * null argument is ignored.
		 */
		public Expression addTerm(TermChain newTerm)
		{
			if(newTerm == null)
			{
				return this;
			}
			getTerms().add(newTerm.clone());
			return this;
		}
		
		/**
		 * Every term except the one at keptIndex is multiplied by factor, and that one is
		 * copied as is. The result is a copy.
		 */
		public Expression multiplyOtherTerms(TermChain factor, int keptIndex)
		{
			Expression clone = clone();
			List<TermChain> newTerms = new ArrayList<TermChain>();
			
			int maxTerms = termCount();
			for(int index1 = 0; index1 < maxTerms; index1++)
			{
				// Reads from this expression's terms, not the clone's, and then replaces the
				// clone's list with the products.
				TermChain oldTerm = terms.get(index1);
				newTerms.add(index1 != keptIndex ? oldTerm.multiplyBy(factor) : oldTerm.clone());
			}
			clone.setTerms(newTerms);
			return clone;
		}
		
		public Expression addExpression(Expression expr)
		{
			// The whole argument becomes one term appended to this expression, so a+(b+c) keeps
			// b+c grouped. A null argument is ignored.
			if(expr == null)
			{
				return this;
			}
			addTerm(TermChain.fromExpression(expr));
			return this;
		}
		
		/**
		 * With includeAll false the whole expression acts as one term, the result has one term,
		 * and keptIndex is ignored.
		 */
		public Expression multiplyOtherTerms(Expression factor, int keptIndex, boolean includeAll)
		{
			Expression clone = clone();
			if(!includeAll)
			{
				// Both this copy and factor are collapsed to single terms before multiplying, so
				// the result has one product term.
				return fromTerm(TermChain.fromExpression(clone).multiplyBy(TermChain.fromExpression(factor)));
			}
			
			List<TermChain> newTerms = new ArrayList<TermChain>();
			int totalTerms = termCount();
			
			for(int index1 = 0; index1 < totalTerms; index1++)
			{
				TermChain oldTerm = terms.get(index1);
				newTerms.add(index1 != keptIndex ? oldTerm.multiplyBy(TermChain.fromExpression(factor)) : oldTerm.clone());
			}
			
			clone.setTerms(newTerms);
			return clone;
		}
		
		// Groups the terms by their degree in the given variable and factors the variable out of each group
		public Expression collectByVariable(Object indexObject)
		{
			Expression clone = clone();
			// Maps each degree to the positions of its terms, in the order first seen. For
			// 2x+3x^2+5, degrees [1,2,0] give {1:[0],2:[1],0:[2]}.
			Map<Integer, List<Integer>> indexMap = new LinkedHashMap<Integer, List<Integer>>();
			List<Integer> indices = null;
			
			int counter = 0;
			for(int degree : clone.getTermDegrees(indexObject))
			{
				boolean found = indexMap.containsKey(degree);
				if(found)
				{
					indices = indexMap.get(degree);
				}
				else
				{
					indices = new ArrayList<Integer>();
				}
				indices.add(counter);
				indexMap.put(degree, indices);
				counter++;
			}
			
			List<Integer> degreeList = CommonUtils.setToList(indexMap.keySet());
			// Degrees are handled in ascending order and newTerms is reversed at the end, so the
			// highest degree ends up first and constants last.
			Collections.sort(degreeList);
			
			TermChain product = null;
			Expression degreeExpr = null;
			List<TermChain> newTerms = new ArrayList<TermChain>();
			String indexString = indexObject.toString();
			
			for(int degree : degreeList)
			{
				indices = indexMap.get(degree);
				if(degree == 1)
				{
					degreeExpr = null;
					product = new TermChain(indexString);
				}
				else if(degree > 1)
				{
					// A name longer than one character is bracketed before the power is attached,
					// so "ab" with degree 2 is written with "(ab)".
					product = (indexString.length() == 1 ? new Expression(indexString + MathText.replacePlaceholder(degree, MathText.caretMarkup)) : new Expression("(" + indexString + ")" + MathText.replacePlaceholder(degree, MathText.caretMarkup))).getTerms().get(0);
					degreeExpr = new Expression(degree + "");
				}
				else
				{
					product = null;
					degreeExpr = null;
				}
				
				Expression degreeSum = null;
				for(int termIndex : indices)
				{
					TermChain indexedTerm = clone.getTerms().get(termIndex);
					// Terms of degree zero or below are copied unchanged, with no factoring.
					if(degree <= 0)
					{
						newTerms.add(indexedTerm);
						continue;
					}
					
					// The variable is taken out of each term, and the remaining coefficients of
					// one degree are summed into degreeSum.
					TermChain withoutVariable = indexedTerm.withoutTerm(indexObject, TermChain.Connector.TIMES, degreeExpr);
					if(degreeSum == null)
					{
						degreeSum = fromTerm(withoutVariable);
					}
					else
					{
						degreeSum.addTerm(withoutVariable);
					}
				}
				
				if(degree > 0)
				{
					// A remainder of exactly 1 adds the bare power with no coefficient.
					if(degreeSum.isOne())
					{
						newTerms.add(product);
						continue;
					}
					
					if(degreeSum.isSingleConstant())
					{
						// A single constant c folds straight into the power, e.g. 3x^2 stays
						// 3·x^2.
						product = TermChain.fromDouble(degreeSum.constantValue()).multiplyBy(product);
					}
					else
					{
						// When the coefficient sum starts with a minus, both it and the power flip
						// sign, so the bracket leads with a positive term and the product keeps
						// its value.
						if(degreeSum.getTerms().get(0).getSign().equals(ExpressionMath.minusSign))
						{
							degreeSum.toggleSigns();
							product.toggleSign();
						}
						product = TermChain.fromExpression(degreeSum).multiplyBy(product);
						product.simplify();
					}
					newTerms.add(product);
				}
			}
			
			Collections.reverse(newTerms);
			clone.setTerms(newTerms);
			// Flattening spreads any grouped products back into separate terms of the result.
			clone.flatten();
			return clone;
		}
		
		public List<Boolean> termsHaveType(TermChain.TermType type)
		{
			// An empty name is passed, so the check depends on the type alone.
			return termsHaveTypeContaining(type, "");
		}
		
		public List<Boolean> termsHaveTypeContaining(TermChain.TermType type, String varName)
		{
			List<Boolean> results = new ArrayList<Boolean>();
			for(TermChain currentTerm : terms)
			{
				results.add(currentTerm.hasTypeContaining(type, varName));
			}
			return results;
		}
		
		public List<String> collectWith(ExpressionUtils.TermCollector callback, Object target)
		{
			ExpressionUtils.TermCollector collector = callback;
			// With no callback, terms are collected by ExpressionUtils.collectTerms(this, target).
			if(callback == null)
			{
				collector = new ExpressionUtils.TermCollector()
				{
					@Override
					public List<String> collect(Object first, Object second)
					{
						return ExpressionUtils.collectTerms(first, second);
					}
				};
			}
			return collector.collect(this, target);
		}			
		
		public List<TermChain> termsWithoutVariable(String variableName)
		{
			// Works on a copy, so this expression keeps its variable.
			return clone().withoutVariable(variableName).terms;
		}
		
		public void combineLikeTerms()
		{
			List<TermChain> newTerms = null;
			// Each pass pairs every term with the first later equivalent one, adds them and skips
			// that partner. Passes repeat while a pass shortened the list, so a+a+a becomes two
			// terms and then one.
			while(true)
			{
				newTerms = new ArrayList<TermChain>();
				boolean foundPair = false;
				
				List<Integer> skippedIndices = new ArrayList<Integer>();
				int totalTerms = termCount();
				
				for(int index1 = 0; index1 < totalTerms; index1++)
				{
					foundPair = false;
					if(skippedIndices.contains(index1))
					{
						continue;
					}
					
					for(int index2 = index1 + 1; index2 < totalTerms; index2++)
					{
						boolean shouldCombine = terms.get(index1).equivalentTo(terms.get(index2));
						if(!shouldCombine)
						{
							continue;
						}
						newTerms.add(terms.get(index1).addTerms(terms.get(index2)));
						skippedIndices.add(index2);
						foundPair = true;
						break;
					}
					
					if(foundPair)
					{
						continue;
					}
					newTerms.add(terms.get(index1));
				}
				// Only a pass that merged something replaces terms; the last pass leaves the list
				// as it was.
				if(newTerms.size() != totalTerms)
				{
					setTerms(newTerms);
					continue;
				}
				break;
			}
		}
		
		public void roundTo(int precision)
		{
			// Rounds each term in place.
			int maxTerms = termCount();
			for(int index = 0; index < maxTerms; index++)
			{
				getTerms().get(index).roundTo(precision);
			}
		}
		
		public void removeTermRange(int start, int count)
		{
			// The range is cleared from the live list; bounds outside it throw
			// IndexOutOfBoundsException. If nothing is left, a "0" term is added with no recorder.
			getTerms().subList(start, start + count).clear();
			if(getTerms().size() == 0)
			{
				terms.add(new TermChain("0"));
			}
		}
		
		public void parseTerms(String text, StepRecorder record)
		{
			// Terms are appended, not replaced, so this expects an empty term list. Constructors
			// meet that because terms starts empty.
			settings = record;
			text = replaceBrackets(text, record);
			// Tokens hide every nested sign, so only top-level signs get a space in front. "a+b-c"
			// splits into "a", "+b" and "-c", with each sign kept on its term.
			text = text.replace(ExpressionMath.plusSign, " " + ExpressionMath.plusSign).replace(ExpressionMath.minusSign, " " + ExpressionMath.minusSign).trim();
			
			String[] termParts = text.split("\\s+");
			for(String part : termParts)
			{
				terms.add(new TermChain(part, settings));
				String leadingChar = part.charAt(0) + "";
			}
		}
		
		public void setTerms(List<TermChain> newTerms)
		{
			// Keeps the given list object itself, so later changes to that list show in this
			// expression.
			terms = newTerms;
		}
		
		public void substituteVariables(Map<String, Expression> substitutions, String varName)
		{
			// A null map does nothing; otherwise each term substitutes in place.
			if(substitutions == null)
			{
				return;
			}
			for(TermChain currentTerm : terms)
			{
				currentTerm.substituteExpressions(substitutions, varName);
			}
		}
		
		public double evaluateWithWorkings(Map<String, Double> substitutions)
		{
			String message = "";
			// Builds text such as "Substituting x by 1.0 , y by 2.0  and z by 3.0 ". " and " goes
			// after the second-to-last key and ", " after the earlier ones.
			if((substitutions != null) && (substitutions.size() > 0))
			{
				message += "Substituting ";
				int count = substitutions.size();
				int index = 0;
				for(String key : substitutions.keySet())
				{
					message += key + " by " + substitutions.get(key) + " ";
					if((index == count - 2) && (count >= 2))
					{
						message += " and ";
					}
					else if(index < count - 1)
					{
						message += ", ";
					}
					index++;
				}
				substituteAll(substitutions);
				toString();
				notifyListener();
			}
			else
			{
				// Nothing to substitute, so the message stays empty and evaluate gets an empty
				// map.
				substitutions = new LinkedHashMap();
			}
			
			double result = evaluate(substitutions);
			// The substitution message is inserted at the front of the results after evaluate has
			// recorded its steps.
			settings.results.add(0, MathText.replacePlaceholder(message, MathText.bMarkup));
			return result;
		}
		
		public Expression subExpression(int start, int count)
		{
			// "0" is parsed only to get an instance; its terms are replaced by copies of at most
			// count terms from start. The copy stops early at the end, and a count of 0 leaves no
			// terms, so toString gives "".
			Expression expr = new Expression("0");
			List<TermChain> newTerms = new ArrayList<TermChain>();
			
			for(int index = 0; index < count; index++)
			{
				int targetIndex = index + start;
				if(targetIndex >= termCount())
				{
					break;
				}
				newTerms.add(getTerms().get(targetIndex).clone());
			}
			
			expr.setTerms(newTerms);
			return expr;
		}
		
		public Expression divideByTerm(TermChain divisor)
		{
			// Each term of a copy is divided by the same term; this expression is unchanged.
			Expression clone = clone();
			List<TermChain> newTerms = new ArrayList<TermChain>();
			
			for(TermChain currentTerm : clone.terms)
			{
				newTerms.add(currentTerm.divideBy(divisor));
			}
			
			clone.setTerms(newTerms);
			return clone;
		}
		
		/**
		 * Each term is divided by divisor via divideByExpression, with the result placed in a copy.
		 */
		public Expression divideBy(Expression divisor)
		{
			Expression clone = clone();
			List<TermChain> newTerms = new ArrayList<TermChain>();
			
			for(TermChain currentTerm : terms)
			{
				newTerms.add(currentTerm.divideByExpression(divisor));
			}
			
			clone.setTerms(newTerms);
			return clone;
		}
		
		public Expression withoutVariable(String variableName)
		{
			int maxTerms = termCount();
			// The new expression shares this expression's recorder; its "1" term is replaced by
			// the stripped terms.
			Expression expr = new Expression("1", settings);
			List<TermChain> newTerms = new ArrayList<TermChain>();
			
			for(int index = 0; index < maxTerms; index++)
			{
				newTerms.add(terms.get(index).withoutVariable(variableName));
			}
			
			expr.setTerms(newTerms);
			return expr;
		}
		
		public String roundedString(int precision)
		{
			// Rounds a copy so this expression keeps full precision.
			Expression clone = clone();
			clone.roundTo(precision);
			return clone.toString();
		}
		
		public List<String> getSigns()
		{
			List<String> signs = new ArrayList<String>();
			
			int totalTerms = termCount();
			for(int index = 0; index < totalTerms; index++)
			{
				signs.add(getTerms().get(index).getSign());
			}
			return signs;
		}
		
		public List<Integer> getTermDegrees(Object variableObject)
		{
			int totalTerms = termCount();
			List<Integer> degrees = new ArrayList<Integer>();
			
			for(int index = 0; index < totalTerms; index++)
			{
				// One degree per term, in term order; collectByVariable relies on positions lining
				// up.
				int degree = terms.get(index).exponentOf(variableObject);
				degrees.add(degree);
			}
			return degrees;
		}
		
		/**
		 * -1 matches no index, so every term goes through multiplyBy with factor.
		 */
		public Expression multiplyByTerm(TermChain factor)
		{
			return multiplyOtherTerms(factor, -1);
		}
		
		public boolean hasSameTerms(Expression expr)
		{
			// Matches terms as a multiset, ignoring order: each term needs a distinct equal
			// partner. [a,a,b] against [a,b,b] fails on the second a.
			if(termCount() != expr.termCount())
			{
				return false;
			}
			
			List<Integer> usedTerms = new ArrayList<Integer>();
			
			boolean found;
			for(TermChain term : terms)
			{
				found = false;
				int index = 0;
				
				for(TermChain remaining : expr.getTerms())
				{
					if(term.equals(remaining) && !usedTerms.contains(index))
					{
						usedTerms.add(index);
						found = true;
						break;
					}
					index++;
				}
				
				if(!found)
				{
					return false;
				}
			}
			return true;
		}
		
		public void substituteAll(Map<String, Double> values)
		{
			// Each term substitutes the numbers in place.
			for(TermChain currentTerm : terms)
			{
				currentTerm.substituteNumbers(values);
			}
		}
		
		/**
		 * Sorts in place by descending exponentOf(sortKey), keeping equal degrees in order. Each
		 * pass sinks the lowest degree to the end, so the scanned range shrinks: [1, 3, 2] becomes
		 * [3, 2, 1].
		 */
		public Expression sortByDegree(Object sortKey)
		{
			int totalTerms = termCount();
			
			if(totalTerms < 2)
			{
				return this;
			}
			
			boolean swapped = true;
			while(swapped)
			{
				swapped = false;
				for(int passIndex = 0; passIndex < totalTerms - 1; passIndex++)
				{
					int degreeA = terms.get(passIndex).exponentOf(sortKey);
					int degreeB = terms.get(passIndex + 1).exponentOf(sortKey);
					
					if(degreeA < degreeB)
					{
						TermChain temp = terms.get(passIndex);
						terms.set(passIndex, terms.get(passIndex + 1));
						terms.set(passIndex + 1, temp);
						swapped = true;
					}
				}
				totalTerms--;
			}
			return this;
		}
		
		public List<String> getVariableNames()
		{
			List<String> names = new ArrayList<String>();
			for(TermChain currentTerm : terms)
			{
				// Merges each term's variables, then removes repeats from the combined list.
				names = CommonUtils.union(names, currentTerm.allVariables());
			}
			return CommonUtils.uniqueList(names);
		}
		
		/**
		 * Seeded with one empty string so the first mergeSteps has something to pair with.
		 */
		public List<String> differentiate(String variableName)
		{
			List<String> steps = new ArrayList<String>();
			steps.add("");
			
			int totalTerms = termCount();
			for(int index = 0; index < totalTerms; index++)
			{
				TermChain currentTerm = terms.get(index);
				List<String> termSteps = currentTerm.differentiate(variableName);
				// Each term is differentiated in place and its steps merged into the running list.
				terms.set(index, currentTerm);
				steps = ExpressionUtils.mergeSteps(steps, termSteps, Expression.class, false, false);
			}
			
			// Steps from collecting like terms are appended before repeated steps are removed.
			steps.addAll(collectSteps());
			return EquationSolver.removeRepeatedSteps(steps);
		}
		
		public boolean distributeFactor(Expression factor)
		{
			// Only a single-term expression can take the factor; otherwise this returns false with
			// no change.
			if(termCount() != 1)
			{
				return false;
			}
			return getTerms().get(0).distributeFactor(factor);
		}
		
		public Expression subtractTerm(TermChain termToSubtract)
		{
			if(termToSubtract == null)
			{
				return this;
			}
			// The caller's term is untouched; a negated copy is appended.
			TermChain clone = termToSubtract.clone();
			clone.toggleSign();
			addTerm(clone);
			
			return this;
		}
		
		public boolean absorbBracketPowers()
		{
			boolean absorbed = false;
			int totalTerms = termCount();
			
			for(int index = 0; index < totalTerms; index++)
			{
				TermChain currentTerm = terms.get(index);
				// The call is made before the OR, so every term is processed even after one has
				// succeeded.
				boolean termAbsorbed = currentTerm.absorbBracketPowers();
				absorbed = (absorbed) || (termAbsorbed);
			}
			return absorbed;
		}
		
		public boolean containsVariable(String variableName)
		{
			List<String> variableNames = getVariableNames();
			return variableNames.contains(variableName);
		}
		
		public void removeZeroTerms()
		{
			// Each term is simplified in place before its numeric factor is tested. If every term
			// is zero, a single "0" term remains.
			List<TermChain> newTerms = new ArrayList<TermChain>();
			
			for(TermChain currentTerm : terms)
			{
				currentTerm.simplify();
				if(currentTerm.numericFactor() != 0)
				{
					newTerms.add(currentTerm);
				}
			}
			
			if(newTerms.size() == 0)
			{
				newTerms.add(new TermChain("0", settings));
			}
			
			terms = newTerms;
		}
		
		public List<Integer> getTermPowers(String variableName)
		{
			List<Integer> powers = new ArrayList<Integer>();
			
			int totalTerms = termCount();
			for(int index = 0; index < totalTerms; index++)
			{
				// One power per term, in term order; factorize skips variables whose list holds 0
				// or -1.
				int power = terms.get(index).exponentOfVariable(variableName);
				powers.add(power);
			}
			return powers;
		}
		
		public Expression multiply(Expression factor)
		{
			// -1 matches no index, so every term is multiplied by factor.
			return multiplyOtherTerms(factor, -1, true);
		}
		
		public List<Double> getCoefficients()
		{
			int totalTerms = termCount();
			List<Double> coefficients = new ArrayList<Double>();
			
			for(int index = 0; index < totalTerms; index++)
			{
				// One numeric factor per term, in order; factorize uses these to find the shared
				// factor.
				double coefficient = terms.get(index).numericFactor();
				coefficients.add(coefficient);
			}
			return coefficients;
		}
		
		/**
		 * An exponent of exactly 1 returns an unchanged copy. Otherwise
		 * the text is reparsed with preprocessing, which clears the token tables: a+b with
		 * exponent 2 becomes "(a+b)^(2)".
		 */
		public Expression power(Expression exponent)
		{
			if(exponent.isOne())
			{
				return clone();
			}
			// Only a single constant skips the brackets: 3 gives "3^(2)" and a+b gives
			// "(a+b)^(2)".
			return isSingleConstant() ? new Expression(toString() + "^(" + exponent.toString() + ")", true) : new Expression("(" + toString() + ")^(" + exponent.toString() + ")", true);
		}
		
		public List<Expression> getPowersOf(String variableName)
		{
			int totalTerms = termCount();
			List<Expression> factors = new ArrayList<Expression>();
			int index = 0;
			
			while(index < totalTerms)
			{
				factors.add(terms.get(index).powerOf(variableName));
				index++;
			}
			return factors;
		}
		
		public int termCount()
		{
			return terms.size();
		}
		
		public Expression subtractExpression(Expression expr)
		{
			if(expr == null)
			{
				return this;
			}
			// The argument is subtracted as one grouped term, so a-(b+c) keeps b+c together.
			subtractTerm(TermChain.fromExpression(expr));
			
			return this;
		}
		
		public int maxLastVariableDegree()
		{
			// Takes the largest of the per-term values from lastVariableDegree.
			return CommonUtils.maxInList(getLastVariableDegrees());
		}
		
		public List<Integer> getLastVariableDegrees()
		{
			int totalTerms = termCount();
			List<Integer> degrees = new ArrayList<Integer>();
			
			for(int index = 0; index < totalTerms; index++)
			{
				int degree = terms.get(index).lastVariableDegree();
				degrees.add(degree);
			}
			return degrees;
		}
		
		public boolean isPolynomial()
		{
			List<Integer> degrees = getDegrees();
			// Needs no term of degree -1 and at least one term of degree 1 or more, so a plain
			// constant is not a polynomial.
			return (!degrees.contains(-1)) && (maxDegree() >= 1);
		}
		
		public List<Integer> getDegrees()
		{
			List<Integer> degrees = new ArrayList<Integer>();
			
			for(TermChain term : terms)
			{
				int degree = term.degree();
				degrees.add(degree);
			}
			
			return degrees;
		}
		
		public int maxDegree()
		{
			// An expression with no terms returns -1.
			int maxDeg = -1;
			
			for(TermChain term : terms)
			{
				int degree = term.degree();
				maxDeg = Math.max(maxDeg, degree);
			}
			
			return maxDeg;
		}
		
		public void notifyListener()
		{
			// Without a recorder, notifications are dropped.
			if(settings != null)
			{
				settings.record();
			}
		}
		
		/**
		 * sort() reorders this expression in place; the sorted string is appended only if
		 * collectSteps lacks it.
		 */
		public List<String> possibleForms()
		{
			List<String> results = collectSteps();
			sort();
			String sorted = toString();
			
			if(!results.contains(sorted))
			{
				results.add(sorted);
			}
			
			results = settings.decorate(results);
			return results;
		}
		
		public List<String> collectSteps()
		{
			// Uses the default collector with a null target.
			return collectWith(null, null);
		}
		
		@Override
		public Expression clone()
		{
			// Clears the shared maps for every expression, then builds an independent copy by
			// reparsing toString() with the same recorder.
			clearCaches();
			return new Expression(toString(), settings);
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if(obj == null)
			{
				return false;
			}
			if(!(Expression.class.isAssignableFrom(obj.getClass())))
			{
				return false;
			}
			
			Expression expr = (Expression)obj;
			// Term counts are compared first, so both directions of hasSameTerms agree on lists of
			// equal length.
			boolean same = (hasSameTerms(expr)) && (expr.hasSameTerms(this));
			
			return same;
		}
		
		public Map<String, Object> factorizeWithWorkings()
		{
			List<String> workings = new ArrayList();
			Map<String, Object> result = factorize();
			
			// The joined product becomes a one-term expression, and the workings hold the single
			// line " = answer".
			String answer = fromTerm((TermChain)result.get("jointerm")).toString();
			workings.add(" = " + answer);
			
			result.put("answer", answer);
			result.put("workings", workings);
			
			return result;
		}
		
		public Map<String, Object> factorize()
		{
			// The result holds jointerm, factors, hcf, exprWithoutHCF and unknownTerm. jointerm
			// stays null when no factor of any kind is found.
			Map<String, Object> result = new LinkedHashMap();
			List<Expression> factors = new ArrayList();
			TermChain product = null;
			
			result.put("jointerm", product);
			result.put("factors", factors);
			
			Expression clone = clone();
			
			List<Double> coefficients = getCoefficients();
			// The shared integer factor of all coefficients; 1 or less means no numeric factor is
			// taken out.
			int hcf = ExpressionMath.sharedFactors(coefficients);
			result.put("hcf", hcf);
			
			if(hcf > 1)
			{
				// With an hcf of 3, 6x+9 becomes 2x+3 and 3 is the first factor.
				clone = clone.divideByTerm(new TermChain(hcf + "", settings));
				clone.collectSteps();
				
				product = new TermChain(hcf + "", settings);
				factors.add(parse(hcf + ""));
			}
			
			// A snapshot taken after the numeric factor is removed and before any variable is
			// removed.
			result.put("exprWithoutHCF", clone.clone());
			List<String> variables = clone.getVariableNames();
			int varCount = variables.size();
			
			// Builds the product of variables common to every term, each raised to its shared power
			String commonTerm = "";
			
			for(int index = 0; index < varCount; index++)
			{
				// Powers are read from this expression, whose variable powers match the copy
				// divided by the constant. A variable missing from any term (0) or given -1 is not
				// shared.
				List<Integer> powers = getTermPowers(variables.get(index));
				if(powers.contains(0))
				{
					continue;
				}
				if(powers.contains(-1))
				{
					continue;
				}
				
				// When sharedFactors returns 2 for powers [2,4], x is added as x^(2); a factor of
				// 1 adds the bare name.
				int factor = ExpressionMath.sharedFactors(powers);
				commonTerm = (commonTerm.equals("") ? "" : new StringBuilder().append(commonTerm).append("*").toString()) + variables.get(index);
				if(factor > 1)
				{
					commonTerm += "^(" + factor + ")";
				}
			}
			
			if(commonTerm.equals(""))
			{
				result.put("unknownTerm", null);
			}
			else
			{
				TermChain unknownTerm = new TermChain(commonTerm, settings);
				// Each term is divided by the common variable product, and zero terms are then
				// cleared out.
				clone = clone.divideByTerm(unknownTerm);
				clone.collectSteps();
				clone.removeZeroTerms();
				
				product = product == null ? unknownTerm.clone() : product.multiplyBy(unknownTerm);
				factors.add(fromTerm(unknownTerm));
			}
			
			// Only a remainder that is not a single constant goes to DivisionWorkings.factorise,
			// whose factors follow the earlier ones.
			if(!clone.isSingleConstant())
			{
				Map<String, Object> factorized = DivisionWorkings.factorise(clone);
				TermChain finalTerm = (TermChain)factorized.get("jointerm");
				product = product != null ? product.multiplyBy(finalTerm) : finalTerm;
				result.put("jointerm", product);
				
				factors.addAll((List)factorized.get("factors"));
			}
			
			// Written again so the map always holds the final product, including the case where
			// the last branch was skipped.
			result.put("jointerm", product);
			return result;
		}
		
		public double constantValue()
		{
			// Any expression that is not a single constant gives 0.0, the same as the constant 0.
			if(isSingleConstant())
			{
				return terms.get(0).leadingValue();
			}
			return 0.0D;
		}
		
		public boolean hasDenominator()
		{
			// The product of all term denominators from splitFraction; anything other than the
			// constant 1 counts as a denominator.
			TermChain term = (TermChain)splitFraction().get(1);
			return (!term.isSingleConstant()) || ((term.isSingleConstant()) && (!term.isOne()));
		}
		
		public Expression reciprocal()
		{
			Expression clone = clone();
			// Parsing "1" with preprocessing clears the shared maps, and then 1 is divided by a
			// copy of this expression.
			return new Expression("1", true).divideBy(clone);
		}

		public boolean hasNoPositiveTerm()
		{
			// Also true for an expression with no terms.
			return !getSigns().contains(ExpressionMath.plusSign);
		}
		
		public boolean isSingleConstant()
		{
			return (termCount() == 1) && (terms.get(0).isSingleConstant());
		}
		
		public boolean isOne()
		{
			return (termCount() == 1) && (terms.get(0).isOne());
		}
		
		public boolean isZero()
		{
			return (termCount() == 1) && (terms.get(0).isZero());
		}
		
		public Expression negate()
		{
			// A single term flips its sign; several terms collapse into one negated grouped term,
			// so a+b becomes -(a+b), not -a-b.
			if(termCount() == 1)
			{
				toggleSigns();
			}
			else
			{
				TermChain merged = TermChain.fromExpression(clone());
				merged.toggleSign();
				terms = new ArrayList();
				terms.add(merged);
			}
			return this;
		}
		
		@Override
		public String toString()
		{
			if(termCount() == 0)
			{
				return "";
			}
			
			String result = "";
			Iterator<TermChain> iterator = terms.iterator();
			
			while(iterator.hasNext())
			{
				TermChain term = iterator.next();
				// Each term brings its own sign, so "+a" and "-b" join as "+a-b".
				result = result + term.toString();
			}
			
			if(result.equals(""))
			{
				return "";
			}
			// The leading plus of the first term is dropped: "+a-b" becomes "a-b".
			if(result.substring(0, 1).equals(ExpressionMath.plusSign))
			{
				result = result.substring(1);
			}
			return result;
		}
		
		// Splits each term into its numerator and denominator, returning the rebuilt expression and the product of all denominators
		public List<Object> splitFraction()
		{
			// Each term is split into [numerator, denominator], the numerator replaces the term,
			// and all denominators are multiplied together. Each term whose denominator is not the
			// constant 1 then multiplies all other terms by it: denominators 2 and 1 give r0 and
			// 2·r1 with total denominator 2. At least one term is needed, since factor starts null.
			int n = termCount();
			Expression clone = clone();
			TermChain factor = null;
			List<TermChain> factors = new ArrayList();
			
			for(int index1 = 0; index1 < n; index1++)
			{
				// The first element is the numerator and the second the denominator.
				List split = clone.getTerms().get(index1).splitByConnector();
				((List)clone.getTerms()).set(index1, split.get(0));
				
				factors.add((TermChain)split.get(1));
				if(factor == null)
				{
					factor = (TermChain)split.get(1);
				}
				else
				{
					factor = factor.multiplyBy((TermChain)split.get(1));
				}
			}

			for(int index1 = 0; index1 < n; index1++)
			{
				TermChain term = factors.get(index1);
				// True for every denominator except the constant 1, so only real denominators are
				// spread to the other terms.
				if(((term.isSingleConstant()) && (term.leadingValue() != 1.0D)) || (!term.isSingleConstant()))
				{
					clone = clone.multiplyOtherTerms(term, index1);
				}
			}
			// Simplifies the product of denominators before it is returned with the rebuilt
			// expression.
			factor.simplify();
			
			List<Object> parts = new ArrayList<Object>();
			parts.add(clone);
			parts.add(factor);
			
			return parts;
		}
}
