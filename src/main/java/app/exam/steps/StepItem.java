package app.exam.steps;

import app.steps.StepInfo;

import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;
import com.qualera.gen.WorkingsRenderer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

import quiz.model.Question;

/**
 * One theory question, answered as free text. The typed answer is kept in note, the model answer
 * in value and the marking group (gpn) in name: a FINAL item must match the model answer, a
 * CLOSENESS item scores by the share of the model answer's words it holds.
 */
public class StepItem extends StepInfo {
    public static final String FINAL_GROUP = "FINAL";
    private static final double PASS_RATIO = 0.5;

    public String numberText;
    public String questionHtml;
    public String explanationHtml;
    public String topic;
    public double maxScore;
    public int timeSpent = 0;
    public int viewCount = 0;

    public StepItem(Element element, int number, int count, String renderingPath) {
        Question question = new Question(element, false, false, renderingPath, null);
        questionHtml = question.text;
        value = question.answer.trim();
        name = question.group.trim();
        topic = question.topic;
        maxScore = Double.valueOf(Utils.getElementText(element, "mrk").trim());
        amount = CommonUtils.formatDecimal(maxScore);
        numberText = number + "/" + count;
        title = "Question " + number;
        explanationHtml = "<b>Answer:</b> " + value
                + (question.solution.length() > 0 ? "<br>" + question.solution : "");
    }

    private static String normalize(String text) {
        return WorkingsRenderer.toPlainText(text).toLowerCase().replaceAll("\\s+", " ").trim();
    }

    /**
     * How much of the model answer the typed answer holds, from 0 to 1.
     */
    public double getRatio() {
        String typed = normalize(note), model = normalize(value);
        if (typed.length() == 0 || model.length() == 0) return 0;
        if (FINAL_GROUP.equalsIgnoreCase(name)) return typed.equals(model) ? 1 : 0;
        String[] modelWords = model.split("\\W+");
        Set<String> typedWords = new HashSet<String>(Arrays.asList(typed.split("\\W+")));
        int found = 0;
        for (String word : modelWords) {
            if (typedWords.contains(word)) found++;
        }
        return (double) found / modelWords.length;
    }

    /**
     * Whether the typed answer counts as right.
     */
    public boolean getValue() {
        return getRatio() >= PASS_RATIO;
    }

    public double getScore() {
        return CommonUtils.roundDecimal(maxScore * getRatio(), 2);
    }

    public String getUserAnswerTitle() {
        return FINAL_GROUP.equalsIgnoreCase(name) ? "Your final answer:" : "Your answer:";
    }

    public boolean isEditable() {
        return !AppState.secondaryAd.reviewing;
    }

    public String getRemark() {
        String scoreText = String.format("%1$s/%2$s", CommonUtils.formatDecimal(getScore()),
                CommonUtils.formatDecimal(maxScore));
        String remarkText;
        if (note.trim().length() == 0) remarkText = "Unattempted";
        else remarkText = getValue() ? "Correct" : "Wrong";
        return AppConfig.buildScoreHtml(scoreText, CommonUtils.formatShortDuration(timeSpent), remarkText);
    }
}
