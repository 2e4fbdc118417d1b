/*
 * Turns a plot request into a chart plus workings. The type name is parsed into the shared
 * currentType, a chart view is created, and the raw lines are stored per type. The cleaned lines
 * then go either to the tangent path (SLOPE) or to the graph path, where FUNCTION_PLOT lines are
 * read as equations and INEQUALITY_PLOT lines as inequalities. Both paths read
 * "xlabel/ylabel/title = value" lines and range lines with from, to, step and length before
 * calling TangentPlot. The result becomes a WorkingsBlock that carries the chart view, and NONE
 * returns null.
 */
package app.algebra;

import android.view.View;

import com.qualera.gen.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlotSolver   {
    public static enum PlotType {NONE, FUNCTION_PLOT,SLOPE, INEQUALITY_PLOT}

    public static Map<PlotType,String[]> solvedWorkingsByType = new LinkedHashMap<>();
    public static PlotType currentType = PlotType.NONE;

    public static WorkingsBlock solve(String plotTypeText,String[] workings) {
        setType(plotTypeText);
        // The view is created before the type is checked, so a NONE request still creates one.
        View chartView= SolverDispatcher.createLayout();
        solvedWorkingsByType.put(currentType, workings);
        // The second argument to cleanEntries is false here, unlike the single-argument call in
        // InequalitySolver.
        workings = ExpressionMath.cleanEntries(workings,false);
        Equation.Kind kind = Equation.Kind.EQUATION;
        if (currentType == PlotType.FUNCTION_PLOT)
            kind = Equation.Kind.EQUATION;
       else if(currentType==PlotType.SLOPE)
                return solveFunction(workings,chartView);
        else if (currentType == PlotType.INEQUALITY_PLOT)
            kind = Equation.Kind.INEQUALITY;
        else
            return null;
        return solveGraph(workings,kind,chartView);
    }

    /**
     * workings[0] must be the function equation and workings[1] a "name=value" point. For example,
     * "x=2" gives the x-axis label "x" and a tangent at 2. The y label defaults to the function's
     * left side, and any later lines may override the labels or set the range.
     */
    private static WorkingsBlock solveFunction(String[]workings,View chartView)
    {
        double xCoord=0,start=0, end=0,step=0;
        int sampleCount=0;
        Equation funcEquation=new Equation(ExpressionMath.stripSpaces(workings[0]));
        String[]lines= ExpressionMath.stripSpaces(workings[1]).split(Pattern.quote("="));
        xCoord=CommonUtils.toDouble(lines[1]);
        Map<String, String> dictionary = new LinkedHashMap<>();
        dictionary.put("xlabel",lines[0]);
        dictionary.put("ylabel",funcEquation.left.toString());
        dictionary.put("title","");
        int count=workings.length;
        if(count>2)
            for(int i = 2;i<count;i++)
            {
                String line=workings[i];
                // A label keyword anywhere in the line marks it as a setting, case-insensitively.
                // The key is the lower-cased text before the first "=" and the value is everything
                // after it.
                Pattern pattern = Pattern.compile("(xlabel)|(ylabel)|(title)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(line);
                boolean found = matcher.find();
                if (found) {
                    String[] keyValuePair = line.split(Pattern.quote("="), 2);
                    String key = keyValuePair[0].toLowerCase().trim();
                    String value = keyValuePair[1].trim();
                    dictionary.put(key, value);
                    continue;
                }
                line=ExpressionMath.stripSpaces(line);
                // The lookbehind reads the number right after each keyword once spaces are gone.
                // For example, "from-2to3step0.5" gives start -2, end 3 and step 0.5, while length
                // accepts only digits. Keywords that are absent keep their earlier value, which
                // starts at 0.
                pattern = Pattern.compile("(?<=from)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(line);
                found = matcher.find();
                if (found)
                    start = CommonUtils.toDouble(matcher.group(0));

                pattern = Pattern.compile("(?<=to)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(line);
                found = matcher.find();
                if (found)
                    end = CommonUtils.toDouble(matcher.group(0));

                pattern = Pattern.compile("(?<=step)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(line);
                found = matcher.find();
                if (found)
                    step = CommonUtils.toDouble(matcher.group(0));

                pattern = Pattern.compile("(?<=length)[\\d]+", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(line);
                found = matcher.find();
                if (found)
                    sampleCount = CommonUtils.toInt(matcher.group(0));
            }
        // Step and sample count are passed exactly as they were read, with no default applied on
        // this path.
        Map<String, Object> solved = TangentPlot.plotTangent(chartView, funcEquation, xCoord, dictionary, start, end,sampleCount,step);
        List<String> solvedWorkings = (List<String>) solved.get("workings");
        String solvedAnswer = solved.get("answer").toString();
        return new WorkingsBlock(solvedWorkings, solvedAnswer, true, chartView);
    }

    /**
     * Each line without "=", "<" or ">" is a range line that adds its own x array. start, end,
     * step and sampleCount carry over from earlier range lines when a keyword is absent. minX and
     * maxX cover all ranges, while dataCount is the length of the last array. Label lines are then
     * taken as settings, and the remaining lines as equations.
     */
    private static WorkingsBlock solveGraph(String[]workings,Equation.Kind kind,View chartView)
    {
        double start=0, end=0,step=0;
        double minX=0, maxX=0;
        int dataCount=0, sampleCount=0;
        int count = workings.length;
        List<Equation> eqnList = new ArrayList<>();
        List<Double[]> xValues = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        Map<String,String> dictionary=new LinkedHashMap<>();
        dictionary.put("xlabel","");
        dictionary.put("ylabel","");
        dictionary.put("title","");
        String independentName = "";
        String dependentName="";
        for(int i = 0;i<count;i++)
        {
            String line=workings[i];
            boolean condition=line.contains("=")||line.contains(">")||line.contains("<");
            if(!condition)// a line without a relation describes the x range
            {
                line=ExpressionMath.stripSpaces(line);
                Pattern pattern = Pattern.compile("(?<=from)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(line);
                boolean found = matcher.find();
                if (found)
                    start = CommonUtils.toDouble(matcher.group(0));

                pattern = Pattern.compile("(?<=to)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(line);
                found = matcher.find();
                if (found)
                    end = CommonUtils.toDouble(matcher.group(0));

                pattern = Pattern.compile("(?<=step)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(line);
                found = matcher.find();
                if (found)
                    step = CommonUtils.toDouble(matcher.group(0));

                pattern = Pattern.compile("(?<=length)[\\d]+", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(line);
                found = matcher.find();
                if (found)
                    sampleCount = CommonUtils.toInt(matcher.group(0));

                // With neither length nor step given, the range falls back to TangentPlot's
                // default number of samples.
                if(sampleCount==0&&step==0)
                    sampleCount=TangentPlot.defaultSampleCount;
                // A reversed range such as "from5to1" is swapped to 1..5 before sampling.
                if(start>end)
                {
                    double swap=start;
                    start=end;
                    end=swap;
                }
                List<Double> values= ExpressionMath.linearSequence(start,end,sampleCount,step);
                Double[] data=CommonUtils.listToDoubleArray(values);
                // The first range sets the bounds directly so that the initial zeros are not mixed
                // into min and max.
                if(xValues.size()==0)
                {
                    maxX=end;
                    minX=start;
                }
                else
                {
                    minX=Math.min(minX,start);
                    maxX=Math.max(maxX,end);
                }
                dataCount=data.length;
                xValues.add(data);
                continue;
            }
            Pattern pattern = Pattern.compile("(xlabel)|(ylabel)|(title)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(line);
            boolean found = matcher.find();
            if (found) {
                String[] keyValuePair = line.split(Pattern.quote("="), 2);
                String key = keyValuePair[0].toLowerCase().trim();
                String value = keyValuePair[1].trim();
                dictionary.put(key, value);
                continue;
            }

            line=ExpressionMath.stripSpaces(line);
            // The first variable on the right side becomes the independent name. The first on the
            // left becomes the dependent name only when the right side also has a variable, and
            // every left-side name is collected for the fallback below.
            Equation equation = new Equation(line );
            eqnList.add(equation);
            List<String> vNamesRight = equation.right.getVariableNames();
            if(vNamesRight.size()>0)
                independentName=vNamesRight.get(0);
            List<String> vNamesLeft = equation.left.getVariableNames();
            if(vNamesLeft.size()>0&&vNamesRight.size()>0)
                dependentName=vNamesLeft.get(0);
            if(vNamesLeft.size()>0)
                labels.add(vNamesLeft.get(0));
        }

        // Equal ends return null. This includes the case where no range line appeared, because
        // both values then stay at 0.
        if(start==end)
            return null;
        List<String> unique = CommonUtils.uniqueList(labels);
        Collections.sort(unique);
        // Left-side names are sorted before the fallback picks one. For labels y and x the sorted
        // list is [x, y], so dependentName becomes "y" and independentName becomes "x". With no
        // left-side name, dependentName stays empty.
        if(dependentName.equals(""))
            if(unique.size() == 1)
                dependentName=unique.get(0);
            else if(unique.size() > 1)
                dependentName=unique.get(1);

        // With a single left-side name, independentName defaults to "x" unless that name is
        // itself "x".
        if(independentName.equals(""))
            if(unique.size()>1)
                independentName=unique.get(0);
            else if(dependentName.equals("x"))
                independentName = "";
            else
                independentName = "x";
        // The x label is filled only when it was not set and the two names differ, so a lone "x"
        // on the left leaves it blank.
        if(dictionary.get("xlabel").equals("") && !dependentName.equals(independentName))
            dictionary.put("xlabel",independentName);
        if(dictionary.get("ylabel").equals(""))
            dictionary.put("ylabel",dependentName);
        Equation[] equations= new Equation[eqnList.size()];
        eqnList.toArray(equations);
        List<String> solvedWorkings = TangentPlot.plotFunctions(chartView, equations, xValues, dataCount,minX,maxX,independentName,dictionary);
        return new WorkingsBlock(solvedWorkings, "", true, chartView);
    }

    /**
     * Unlike InequalitySolver, the text is not upper-cased, so it must match a constant name
     * exactly, or valueOf throws.
     */
    public static void  setType(String type){currentType= PlotType.valueOf(type);}


}
