package app.exam.steps;

import android.content.Context;

import app.steps.ObjectiveExam;
import app.steps.Question;
import app.steps.QuestionSet;
import app.steps.Step;
import app.steps.StepTracker;

import com.qualera.gen.AppState;
import com.qualera.gen.WorkingsRenderer;

/**
 * The running exam held in AppState.examSession. An objective exam keeps its papers in
 * objectiveExam, a theory exam in stepTracker; the other one is null. It also keeps the mode, the
 * time and whether the answers are being reviewed.
 */
public class ExamSession {

    /**
     * Told when the session is submitted.
     */
    public interface Callback {
        void onSubmit(ExamSession session);
    }

    public String title;
    public int duration; // seconds allowed, 0 for no limit
    public int elapsed = 0; // seconds used
    public ObjectiveExam objectiveExam;
    public StepTracker stepTracker;
    public ExamSettings.ExamMode mode;
    public boolean reviewing = false;
    public boolean resultSaved = false;
    public String userName = "";
    public Callback callback;

    public ExamSession(String title, int duration, ObjectiveExam objectiveExam,
                       StepTracker stepTracker, ExamSettings.ExamMode mode) {
        this.title = title;
        this.duration = duration;
        this.objectiveExam = objectiveExam;
        this.stepTracker = stepTracker;
        this.mode = mode;
        // The quick view locks the items an unactivated copy may not open.
        if (objectiveExam != null) {
            AppState.unlocked = objectiveExam.activated;
            AppState.freeQuestionLimit = objectiveExam.count;
        } else {
            AppState.unlocked = stepTracker.unlocked;
            AppState.freeQuestionLimit = Math.min(stepTracker.attempts, AppState.getBatchSize());
        }
    }

    public boolean isQuestionMode() {
        return objectiveExam != null;
    }

    public boolean isStepMode() {
        return stepTracker != null;
    }

    /**
     * The page keys, one per subject, in page order.
     */
    public String[] getKeys() {
        return isQuestionMode() ? objectiveExam.keys : stepTracker.keys;
    }

    public void selectPage(int index) {
        if (isQuestionMode()) objectiveExam.selectIndex(index);
        else stepTracker.selectIndex(index);
    }

    /**
     * Moves the current subject's item by offset; false when it did not move.
     */
    public boolean advance(int offset, Context context) {
        if (isQuestionMode()) return objectiveExam.advance(offset);
        return stepTracker.advance(offset, context);
    }

    /**
     * Goes to item number (1-based) of the subject under key.
     */
    public void goToItem(String key, int number) {
        if (isQuestionMode()) objectiveExam.useQuestion(key, number);
        else stepTracker.useStep(key, number);
    }

    private Step getCurrentStep() {
        return stepTracker.getStep(stepTracker.getCurrentKey());
    }

    /**
     * The current question and its lettered options as plain text, for speech.
     */
    public String getQuestionText() {
        if (isStepMode()) {
            return WorkingsRenderer.toPlainText(getCurrentStep().getCurrentItem().questionHtml);
        }
        Question q = objectiveExam.getCurrentSet().getCurrentQuestion();
        StringBuilder text = new StringBuilder(WorkingsRenderer.toPlainText(q.text));
        char letter = 'A';
        for (String option : q.options) {
            text.append("\nOption ").append(letter++).append(". ")
                    .append(WorkingsRenderer.toPlainText(option));
        }
        return text.toString();
    }

    public String getExplanationText() {
        if (isStepMode()) {
            return WorkingsRenderer.toPlainText(getCurrentStep().getCurrentItem().explanationHtml);
        }
        Question q = objectiveExam.getCurrentSet().getCurrentQuestion();
        return q.randomFeedback() + "\n" + WorkingsRenderer.toPlainText(q.explanation);
    }

    /**
     * The label of the subject's progress line, such as "English 2010".
     */
    public String getProgressText(String key) {
        if (isStepMode()) {
            return key;
        }
        QuestionSet qs = objectiveExam.getQuestionSet(key);
        return (qs.subject + " " + qs.season).trim();
    }

    /**
     * One second of the exam: counted on the session and on the current item.
     */
    public void tick() {
        elapsed++;
        if (isQuestionMode()) objectiveExam.getCurrentSet().addSecond(0);
        else getCurrentStep().getCurrentItem().timeSpent++;
    }

    public boolean isTimeUp() {
        return duration > 0 && elapsed >= duration;
    }

    /**
     * Seconds left, or the seconds used when there is no limit.
     */
    public int getClock() {
        return duration > 0 ? Math.max(0, duration - elapsed) : elapsed;
    }

    /**
     * Ends answering: totals are counted and every question shows its answer from now on.
     */
    public void submit() {
        reviewing = true;
        if (isQuestionMode()) {
            objectiveExam.showExplanation = true;
            objectiveExam.refreshTotals();
        }
        if (callback != null) {
            callback.onSubmit(this);
        }
    }
}
