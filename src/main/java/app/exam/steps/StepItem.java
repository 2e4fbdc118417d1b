package app.exam.steps;

import app.steps.StepInfo;

import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import org.w3c.dom.Element;

import quiz.model.Question;

/**
 * One theory question, answered as free text. The typed answer is kept in note, the model answer
 * in value and the group (gpn) in name. A typed answer is right when it reads as the model answer.
 */
public class StepItem extends StepInfo {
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

    /**
     * Whether the typed answer is the model answer, ignoring case and outer spaces.
     */
    public boolean isCorrect() {
        return note.trim().equalsIgnoreCase(value);
    }

    public double getScore() {
        return isCorrect() ? maxScore : 0;
    }

    public String getUserAnswerTitle() {
        return "Your answer:";
    }

    public boolean isEditable() {
        return !AppState.examSession.reviewing;
    }

    public String getRemark() {
        String scoreText = String.format("%1$s/%2$s", CommonUtils.formatDecimal(getScore()),
                CommonUtils.formatDecimal(maxScore));
        String remarkText;
        if (note.trim().length() == 0) remarkText = "Unattempted";
        else remarkText = isCorrect() ? "Correct" : "Wrong";
        return AppConfig.buildScoreHtml(scoreText, CommonUtils.formatShortDuration(timeSpent), remarkText);
    }
}
