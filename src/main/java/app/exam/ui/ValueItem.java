package app.exam.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualera.gen.CommonUtils;

/**
 * One number of the quick view. Its colour tells whether the item is answered and, once set by
 * setCorrect, whether it is right; the current item is shown in bold.
 */
public class ValueItem {
    private static final int PLAIN = Color.parseColor("#B0BEC5"), ANSWERED = Color.parseColor("#1565C0"),
            RIGHT = Color.parseColor("#43AC6A"), WRONG = Color.parseColor("#E53935");

    public TextView view;
    public int number;
    private boolean answered = false;
    private Boolean correct = null;

    ValueItem(ViewGroup parent, int number) {
        this.number = number;
        view = new TextView(parent.getContext());
        int size = CommonUtils.dpToPx(parent.getContext(), 32);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(2, 2, 2, 2);
        view.setLayoutParams(lp);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setText(String.valueOf(number));
        parent.addView(view);
        refresh();
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
        refresh();
    }

    /**
     * Marks the item right (true) or wrong (false).
     */
    public void setCorrect(boolean correct) {
        this.correct = correct;
        refresh();
    }

    public void setCurrent(boolean current) {
        view.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        view.setTextSize(current ? 16 : 13);
    }

    private void refresh() {
        int color = correct != null ? (correct ? RIGHT : WRONG) : (answered ? ANSWERED : PLAIN);
        view.setBackgroundColor(color);
    }
}
