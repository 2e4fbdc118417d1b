/*
 * Holds one multiple-choice question read from a DOM element together with the learner's attempt
 * state. The constructor reads attributes and child texts, rewrites image paths against a
 * rendering path and can shuffle the options, moving correctOption to match. selectOption sets
 * correctness and an all-or-nothing score, which randomFeedback, summarize and toXml then report.
 * Options are numbered from 1, and a selected option of 0 means none was chosen. QuestionSet
 * changes the public counters such as answered, viewCount and timeSpent directly.
 */
package app.steps;

import com.google.common.primitives.Ints;
import com.qualera.gen.AppConfig;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.RegexReplacer;
import com.qualera.gen.Utils;
import com.qualera.gen.WorkingsRenderer;

import java.sql.Timestamp;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Question {
    /**
     * GROUP_TAG is read as an attribute of the question element, both here and by QuestionSet when
     * shuffling by group.
     */
    public static String GROUP_TAG = "grp";
    public static String MARK_TAG = "mrk";
    public static String QUESTION_TEXT_TAG = "que";
    public static String OPTION_TAG = "opt";
    public static String ANSWER_TAG = "ans";
    public static String SOLUTION_TAG = "sol";
    public static String TOPIC_TAG = "top";
    public static String QUESTION_ELEMENT_TAG = "queset";
    public static String ID_ATTR = "id";
    public static String OPTION_COUNT_ATTR = "nopt";


    public String id;
    public int optionCount;
    public String text;
    public int correctOption;
    public String explanation;
    public String topic;
    public String[] options;

    /**
     * 0 means no option chosen yet; real options run from 1 to optionCount.
     */
    private int selectedOption = 0;
    public boolean answered = false;
    public boolean correct = false;
    public int viewCount = 0;
    public int attemptCount = 0;
    public int timeSpent = 0;

    /**
     * Always either 0 or maxScore once selectOption has run.
     */
    public double score = 0;
    public double maxScore = 1;

    private String[] correctMessages = new String[]{
            "You got this right!","You are absolutely correct!",
            "Yes! That is correct!",
            "You are correct! Smart you!",
            "This is amazing - you got this right!",
            "Splendid! You are not incorrect!"
    };

    private String[] wrongMessages = new String[]{
            "You missed it!","Oops! You got it wrong.",
            "Ho hum! You got this wrong.",
            "Oh no! That is wrong.",
            "Sorry to say - you missed this one.",
            "You chose a wrong option.",
            "Oh! What a miss!"
    };

    private String[] unattemptedMessages = {
            "Oh! This question wasn't attempted.",
            "You couldn't crack this one.",
            "You lost some marks for not attempting this.",
            "Unattempted!"
    };

    public Question(int questionNumber, Element element, boolean shuffleOptions, String renderingPath){
        this.id = element.getAttribute(ID_ATTR).trim();
        // Integer.valueOf throws NumberFormatException when the attribute is not a whole number.
        this.optionCount = Integer.valueOf(element.getAttribute(OPTION_COUNT_ATTR).trim());
        int i_group = Integer.valueOf(element.getAttribute(GROUP_TAG).trim());
        this.text = resolveImagePaths(Utils.getElementText(element,QUESTION_TEXT_TAG),renderingPath);
        // correctOption is the 1-based number of the option in document order until shuffling
        // moves it.
        this.correctOption = Integer.valueOf(Utils.getElementText(element,ANSWER_TAG));
        this.explanation = resolveImagePaths(Utils.getElementText(element,SOLUTION_TAG),renderingPath);
        this.maxScore = Double.valueOf(Utils.getElementText(element,MARK_TAG).trim());
        this.topic = Utils.getElementText(element,TOPIC_TAG).trim();
        this.options = new String[this.optionCount];

        Integer[] rangeArray = CommonUtils.intsToIntegers(Utils.range(1, optionCount));
        int[] rangeIndexes;
        if (shuffleOptions){
            Utils.shuffle(rangeArray,0);
            rangeIndexes = CommonUtils.integersToInts(rangeArray);
            // rangeIndexes[p] is the original option number shown at position p. Example: {3,1,2}
            // with correct option 1 gives index 1, so correctOption becomes 2.
            this.correctOption = Ints.indexOf(rangeIndexes,this.correctOption) + 1;
        }
        else rangeIndexes = CommonUtils.integersToInts(rangeArray);
        NodeList optionElements = element.getElementsByTagName(OPTION_TAG);
        for(int i=0;i<this.optionCount;i++){
            // Options are read in document order, so at least optionCount opt elements are needed.
            String option = optionElements.item(i).getTextContent();
            // Puts original option i+1 in the slot that holds its number: with {3,1,2}, option 3
            // goes to options[0].
            int shuffledIndex = Ints.indexOf(rangeIndexes,i + 1);
            this.options[shuffledIndex] = resolveImagePaths(option,renderingPath);
        }
    }
    public static String resolveImagePaths(String data,final String renderingPath){
        // Matches a path inside src="..." made of word characters, slashes, backslashes and spaces
        // ending in a dot and extension; the lookarounds keep the quotes out of the match.
        String pattern = "(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)(?=\")";
        RegexReplacer replacer = new RegexReplacer(pattern) {
            @Override
            public String replacement() {
                String group = group(1);
                // Backslashes become forward slashes before joining with renderingPath, so a match
                // img\a.png becomes img/a.png under that path.
                String osPath = group.replace("\\","/");
                return Utils.joinPath(new String[]{renderingPath,osPath});
            }
        };
        return replacer.replaceAllMatches(data);
    }
    public void selectOption(int optionNumber){
        // Scoring is all or nothing; a later call overwrites the earlier choice, score and correct
        // flag.
        if (optionNumber == correctOption){
            correct = true;
            score = maxScore;
        }
        else {
            correct = false;
            score = 0;
        }
        selectedOption = optionNumber;
    }
    public String randomFeedback(){
        Random random = new Random();
        String message;
        // A new Random each call; correct wins first, then a selected option of 0 counts as
        // unattempted.
        if (correct) message = correctMessages[random.nextInt(correctMessages.length)];
        else if (this.getSelectedOption() == 0) {
            message = unattemptedMessages[random.nextInt(unattemptedMessages.length)];
        }
        else message = wrongMessages[random.nextInt(wrongMessages.length)];
        // Adding 64 maps option 1 to 'A' and 2 to 'B'.
        String answer = " The answer is option " + Character.toString((char)(correctOption + 64)) + ".";
        return message + answer;
    }
    public String summarize(){
        // Doubles print through %s, so a right answer worth 2 reads "2.0/2.0".
        String scoreText = String.format("%1$s/%2$s",score,maxScore);
        String remarkText;
        if (correct){
            remarkText = "Correct";
        } else if (this.getSelectedOption() == 0) {
            remarkText = "Unattempted";
        }
        else {
            remarkText = "Wrong";
        }
        String time = CommonUtils.formatShortDuration(timeSpent);
        return AppConfig.buildScoreHtml(scoreText,time,remarkText);
    }
    public String toXml(String userName){
        String itemList = "";
        for(String option:options){
            String opt = String.format("<li>%1$s</li>",option);
            itemList += opt;
        }
        itemList = String.format("<ol type='A'>%1$s</ol>",itemList);
        String ans = Character.toString((char)(correctOption + 64));
        String solution = WorkingsRenderer.toPlainText(this.explanation);
        // The heading is added only when the explanation has text once rendered as plain text, but
        // the full explanation markup is what gets inserted.
        if (solution.length() > 0){
            solution = String.format("<h3>Explanation</h3>%s",this.explanation);
        }
        else solution = "";

        String topicBlock = "";
        // The topic heading appears only for a non-empty topic.
        Boolean t = (this.topic == null) | (this.topic.length() == 0);
        if (!t){
            topicBlock = String.format("<h3>Topic</h3>%s",this.topic);
        }

        String render = "<div>%1$s<h3>Question</h3>%2$s<h3>Options</h3>%3$s" +
                "<h3>Answer</h3>%4$s%5$s</div>";
        String content = String.format(render,topicBlock,this.text,itemList,ans,solution);
        String result = "<bm tm=\"%1$s\" user=\"%2$s\" id=\"%3$s\" >" +
                "<item><![CDATA[%4$s]]></item></bm>";
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // Epoch milliseconds at the moment of export, written into the tm attribute.
        long epoch = timestamp.getTime();
        // The id is prefixed with "Obj" and a backslash; the question HTML sits in a CDATA
        // section.
        return String.format(result,String.valueOf(epoch),userName,"Obj\\" + this.id,content);
    }
    public int getSelectedOption() {
        return selectedOption;
    }
}
