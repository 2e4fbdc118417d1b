/*
 * Wraps one answer option of a question as a row with a letter label, HTML text in a WebView, a
 * radio button and a mark icon. Checking the radio button or tapping the letter both lead to
 * onUserSelect. That method selects this option in the shared OptionGroup, deselects the option
 * the group held before, and notifies the listener. The selected and enabled flags decide whether
 * a check counts. markResult and setAnswerEnabled lock or unlock answering, and reset, showText
 * and hide let one view be reused for another question. After recycle the view fields are null, so
 * no other method may be called.
 */
package app.exam.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.OptionGroup;
import com.qualera.gen.Utils;

public class OptionView {
    View rootView;
    WebView webView;
    RadioButton radioButton;
    TextView letterView;
    public int position;
    ImageView markView;
    Context context;
    private boolean enabled = true;
    private boolean selected;
    OptionSelectListener listener = null;
    public OptionGroup group = null;

    public OptionView(View view, int position, String optionText, OptionSelectListener listener, OptionGroup group) {


        this.listener = listener;
        context = view.getContext();
        this.group = group;

        this.position = position;

        // The row is inflated without a parent, so the caller must add rootView to a container;
        // removeFromParent takes it out again.
        rootView = LayoutInflater.from(context).inflate(R.layout.question_option, null);

        webView = (WebView) rootView.findViewById(R.id.option_box);
        radioButton = (RadioButton) rootView.findViewById(R.id.select_option_box);
        letterView = (TextView) rootView.findViewById(R.id.letter_box);
        markView = (ImageView) rootView.findViewById(R.id.mark_box);

        // 1 -> 'A', 2 -> 'B', ...
        String letter = Character.toString((char) (this.position + 64));
        letterView.setText(letter);

       Utils.loadHtml(webView, optionText);
       radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
               // The selected check prevents re-entry: select sets selected before calling
               // setChecked(true), so the check event that call fires does nothing here.
               if(b && !selected) {
                   onUserSelect();
               }
           }
       });



        letterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(enabled) {
                   // performClick only checks a radio button and never unchecks it, so tapping the
                   // letter of an unchecked option reaches onUserSelect through the listener
                   // above.
                   radioButton.performClick();
                }
            }
        });



    }

    public void hide() {
        reset();
        rootView.setVisibility(View.GONE);
    }

    public void deselect() {
        selected = false;
        radioButton.setChecked(false);
    }
    public void select() {
        selected = true;
        radioButton.setChecked(true);

        // The group's selectedOption is cast to OptionView, so every option placed in the group
        // must be an OptionView.
        if(group.selectedOption != null && this != group.selectedOption)
        {
            ((OptionView) group.selectedOption).deselect();
            group.clearSelection();

        }

        group.select(this);

    }

    public void onUserSelect() {
        // A disabled or already selected option ignores the request, so the listener hears each
        // new choice only once.
        if(enabled && !selected) {
            select();
            if(listener != null) {
                listener.onOptionSelected(this);
            }
        }

    }

    public void reset() {

        selected = false;
        enabled = true;
        radioButton.setEnabled(true);
        radioButton.setChecked(selected);
        markView.setImageDrawable(null);
        // The group's selection is cleared only when it points at this option, so resetting the
        // other options leaves the chosen one in place.
        if(group.selectedOption != null) {
            if(group.selectedOption == this)
                group.selectedOption = null;
        }


    }

    public void showText(String optionText) {
        reset();
        Utils.loadHtml(webView, optionText);
        rootView.setVisibility(View.VISIBLE);
    }

    public void markResult(boolean isCorrect) {
        Drawable bitmap;
        if(isCorrect) {
            bitmap = context.getResources().getDrawable(R.drawable.ic_correct);
        }
        else {
            bitmap = context.getResources().getDrawable(R.drawable.ic_wrong);
        }
        markView.setImageDrawable(bitmap);
        // Once marked, the option cannot be answered until setAnswerEnabled(true) or reset runs.
        enabled = false;
        radioButton.setEnabled(enabled);
    }

    public void removeFromParent() {
        if(rootView != null) {
            if(rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
    }

    public void setAnswerEnabled(boolean answerEnabled) {
        enabled = answerEnabled;

        if(enabled) {
            markView.setImageDrawable(null);
        }

        radioButton.setEnabled(enabled);
    }



    public void recycle() {
        removeFromParent();

        radioButton = null;
        markView = null;
        letterView = null;
        webView = null;
        rootView = null;
    }



    public interface OptionSelectListener {
        public void onOptionSelected(OptionView option);
    }
}
