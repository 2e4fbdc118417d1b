/*
 * Turns the items of one subject page into a row of tappable numbers, built from either a
 * QuestionSet or a Step. Both constructors copy each item's answered flag into the answered array
 * and its correctness into a local array, then call build. build creates the ValueItems in item
 * order, so valueItems and answered share the same zero-based indexes. markAnswered and
 * setCurrentIndex then change that state in place, and every answered change re-counts the array
 * into the attempted text.
 */
package app.exam.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exam.steps.StepItem;
import app.steps.Question;
import app.steps.QuestionSet;
import app.steps.Step;

import com.qualera.gen.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the quick view of item numbers and the attempted counter of one subject page. Tapping a
 * number hands that item's number (1-based) to the listener, which moves to it. Numbers past the
 * free limit of an unactivated copy are locked.
 */
public class ExamController {

    public interface ItemListener {
        void onItemChosen(String key, int number);
    }

    private final String key;
    private final ItemListener listener;
    private final TextView attemptedNoText;
    private final String progressText;
    private final List<ValueItem> valueItems = new ArrayList<ValueItem>();
    private boolean[] answered;
    private int currentIndex = 0;

    public ExamController(String key, ItemListener listener, TextView attemptedNoText,
                          LinearLayout quickViewLayout, QuestionSet qs, boolean reviewing,
                          String progressText) {
        this.key = key;
        this.listener = listener;
        this.attemptedNoText = attemptedNoText;
        this.progressText = progressText;
        Question[] questions = qs.getQuestions();
        answered = new boolean[questions.length];
        boolean[] correct = new boolean[questions.length];
        for (int i = 0; i < questions.length; i++) {
            answered[i] = questions[i].answered;
            correct[i] = questions[i].correct;
        }
        build(quickViewLayout, correct, reviewing);
    }

    public ExamController(String key, ItemListener listener, TextView attemptedNoText,
                          LinearLayout quickViewLayout, Step step, boolean reviewing,
                          String progressText) {
        this.key = key;
        this.listener = listener;
        this.attemptedNoText = attemptedNoText;
        this.progressText = progressText;
        StepItem[] items = step.getItems();
        answered = new boolean[items.length];
        boolean[] correct = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            // A step item counts as answered as soon as its note holds any text.
            answered[i] = items[i].note.length() > 0;
            correct[i] = items[i].isCorrect();
        }
        build(quickViewLayout, correct, reviewing);
    }

    private void build(LinearLayout layout, boolean[] correct, boolean reviewing) {
        // Clearing first lets the same layout be rebuilt without the old numbers staying in front
        // of the new ones.
        layout.removeAllViews();
        for (int i = 0; i < answered.length; i++) {
            // Final so the click listener captures this item; its number is i + 1, so the third
            // item shows 3 and reports 3 to the listener.
            final ValueItem item = new ValueItem(layout, i + 1);
            item.setAnswered(answered[i]);
            // Right and wrong colours are set only when reviewing; otherwise the item shows just
            // the answered or plain colour.
            if (reviewing) {
                item.setCorrect(correct[i]);
            }
            item.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemChosen(key, item.number);
                }
            });
            // The lock check gets the 1-based number, the same one the listener reports.
            AppState.lockIfBeyondLimit(item.view, item.number);
            valueItems.add(item);
        }
        // Counting once after the loop sets the attempted text before any answer changes.
        updateCount();
    }

    /**
     * index is zero-based, and -1 means the current item.
     */
    public void markAnswered(int index, boolean state) {
        // Any negative index maps to the current item, so markAnswered(-1, true) with currentIndex
        // 4 marks the fifth number; other indexes must lie within the item count.
        index = (index < 0) ? currentIndex : index;
        answered[index] = state;
        valueItems.get(index).setAnswered(state);
        updateCount();
    }

    public List<ValueItem> getValueItems() {
        return valueItems;
    }

    public void setCurrentIndex(int index) {
        // The previous number loses its bold first; currentIndex starts at 0, so the first call
        // unbolds item 0, which needs at least one item.
        valueItems.get(currentIndex).setCurrent(false);
        currentIndex = index;
        valueItems.get(currentIndex).setCurrent(true);
    }

    private void updateCount() {
        int count = 0;
        for (boolean state : answered) {
            if (state) count++;
        }
        // For example, progressText "Maths" with 3 of 40 items answered gives "Maths: 3/40
        // attempted".
        attemptedNoText.setText(String.format("%s: %d/%d attempted", progressText, count, answered.length));
    }
}
