package app.steps;

import app.exam.steps.ExamSettings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The objective exam: one QuestionSet per paper, kept under its subject name, and the one that is
 * current. It is built the way StepTracker is for steps. A paper without questions sets hasError
 * and message, and construction stops there.
 */
public class ObjectiveExam {
    public boolean hasError = false;
    public String message = "";
    public boolean activated;
    public int count; // questions per paper open to an unactivated copy
    public int[] paperIndexes; // paper of each page
    public boolean showExplanation = false;
    public ExamSettings.ExamMode mode;
    public String[] keys;
    private Map<String, QuestionSet> questionSets = new LinkedHashMap<String, QuestionSet>();
    private QuestionSet[] sets;
    private int current = 0;

    /**
     * papers, questionCounts, imagePaths, topics and randomize are read by the same index. A
     * topics entry is a comma list of the topics to keep, null for all; a null randomize keeps
     * every paper in its order.
     */
    public ObjectiveExam(Element[] papers, Integer[] questionCounts, String[] imagePaths,
                       boolean groupShuffle, boolean optionShuffle, ExamSettings.ExamMode mode,
                       List<String> topics, boolean[] randomize) {
        this.mode = mode;
        int n = papers.length;
        keys = new String[n];
        sets = new QuestionSet[n];
        paperIndexes = new int[n];
        for (int i = 0; i < n; i++) {
            String topic = topics.get(i);
            QuestionSet qs = new QuestionSet(papers[i], questionCounts[i], imagePaths[i],
                    groupShuffle, optionShuffle, this,
                    topic == null ? null : topic.split(","),
                    randomize != null && randomize[i]);
            if (hasError) {
                return;
            }
            sets[i] = qs;
            keys[i] = qs.subject;
            paperIndexes[i] = i;
            questionSets.put(qs.subject, qs);
        }
    }

    public QuestionSet getQuestionSet(String key) {
        return questionSets.get(key);
    }

    public QuestionSet getQuestionSet(int index) {
        return sets[index];
    }

    public QuestionSet getCurrentSet() {
        return sets[current];
    }

    /**
     * Makes the paper at index (zero-based, page order) the current one.
     */
    public void selectIndex(int index) {
        current = index;
    }

    public boolean isFirst() {
        return getCurrentSet().getCurrentIndex() == 1;
    }

    public boolean isComplete() {
        return getCurrentSet().getCurrentIndex() == getCurrentSet().getQuestionCount();
    }

    /**
     * Moves the current paper's question by +/-(offset); false when it would leave the paper.
     */
    public boolean advance(int offset) {
        QuestionSet qs = getCurrentSet();
        int index = qs.getCurrentIndex() + offset;
        if (index > 0 && index <= qs.getQuestionCount()) {
            qs.setCurrentIndex(index);
            return true;
        }
        return false;
    }

    /**
     * Goes to question index (1-based) of the paper under key.
     */
    public QuestionSet useQuestion(String key, int index) {
        QuestionSet qs = getQuestionSet(key);
        if (index > 0 && index <= qs.getQuestionCount()) {
            qs.setCurrentIndex(index);
        }
        return qs;
    }

    public void refreshTotals() {
        for (QuestionSet qs : sets) {
            qs.refreshTotals();
        }
    }

    public double getTotalScore() {
        double total = 0;
        for (QuestionSet qs : sets) total += qs.getTotalScore();
        return total;
    }

    public double getMaxTotal() {
        double total = 0;
        for (QuestionSet qs : sets) total += qs.getMaxTotal();
        return total;
    }

    public QuestionSet[] getQuestionSets() {
        return sets;
    }
}
