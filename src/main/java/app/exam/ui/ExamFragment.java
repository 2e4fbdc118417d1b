/*
 * Renders one page of the shared exam session. The page shows either a multiple-choice question or
 * a step item with a typed answer, plus an explanation area, a remark box and speech buttons.
 * onCreateView reads the page index, exam name and ended flag from the arguments. bindViews then
 * finds the views, builds an ExamController for the quick-view strip, restores any cached option
 * views and draws the page. refreshView, refreshStepView and toggleExplanation fetch the current
 * item from the session on every call, so navigation only moves the session and redraws. Answers
 * flow back to the session through OptionSelectHandler or the answer box's text watcher.
 */
package app.exam.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exam.steps.ExamSession;
import app.steps.ObjectiveExam;
import app.steps.Question;
import app.steps.QuestionSet;
import app.exam.steps.ExamSettings;
import app.steps.Step;
import app.exam.steps.StepItem;
import app.steps.StepTracker;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.OptionGroup;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current question or step item of the paper on page pageIndex. Data comes from
 * AppState.examSession, either through objectiveExam and QuestionSet in question mode or through
 * stepTracker and Step in step mode.
 */
public class ExamFragment extends Fragment {


    private WebView questionBox;
    /**
     * Index into objectiveExam.paperIndexes or stepTracker.keys for this page, and the key under
     * which option views are cached in AppState.
     */
    public int pageIndex;
    /**
     * Read from the arguments; newInstance always stores false.
     */
    public boolean ended = false;
    private LinearLayout explanationLayer;
    private WebView explanationBox;
    private TextView questionTitle;
    private TextView questionNoText;
    private WebView remarkBox;
    private TextView attemptedNoText;
    /**
     * One OptionGroup per fragment, handed to every OptionView created for this page.
     */
    private OptionGroup renderer;
    private LinearLayout optionLayout;
    /**
     * Key used to look up this page's QuestionSet or Step in the session.
     */
    private String examName;
    /**
     * Index i holds the view for option number i+1. Views are reused from question to question, so
     * the list only grows while rendering, apart from loadOptions emptying it.
     */
    private List<OptionView> options = new ArrayList<>();
    private ExamController examController;
    private LinearLayout quickViewLayout;
    private ImageButton questionSpeechButton, explanationSpeechButton;
    private TextView userAnswerTitle;
    private EditText userAnswerBox;
    private LinearLayout userAnswerLayout;

    public static ExamFragment newInstance(int pageIndex, String examName) {
        Bundle args = new Bundle();
        // The keys "index", "name" and "ended" are read back in onCreateView(), so the key names
        // must match there.
        args.putInt("index", pageIndex);
        args.putString("name", examName);
        args.putBoolean("ended", false);
        ExamFragment frag = new ExamFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * A non-null tag marks the button as speaking, so a second press stops speech instead of
     * starting it again. The button turns active only when the listener's onStart runs, not here.
     */
    private void speak(final ImageButton button, String text) {
        Boolean active = button.getTag() != null;
        if (active) {
            setSpeechActive(button, false);
            CommonUtils.stopSpeaking();
            return;
        }
        try {
            SpeechProgressListener listener = new SpeechProgressListener(this, button);

            CommonUtils.speak(getContext().getApplicationContext(),text,listener);
        }catch(Exception e){
            // speech output failures are ignored
        }

    }

    /**
     * The tag doubles as the speaking flag that speak() tests, and the orange tint is its visible
     * form. It is also called from the runnables that SpeechProgressListener posts to the UI
     * thread.
     */
    void setSpeechActive(ImageButton button, boolean active) {
        if (active) {
            button.setColorFilter(Color.parseColor("#ff6600"));
            button.setTag(Boolean.TRUE);
        } else {
            button.clearColorFilter();
            button.setTag(null);
        }
    }


    /**
     * Existing option views are reused by position, and new ones are created only past the current
     * count. After a 5-choice question, a 4-choice one rewrites views 1 to 4 and hides view 5.
     * After a 3-choice question, a 4-choice one rewrites views 1 to 3 and creates view 4.
     */
    private void renderQuestion(Question q) {
        String[] qoptions = q.options;
        // Captured before the loop, because options grows inside it and the hide loop below must
        // cover only views that existed beforehand.
        final int optionSize = options.size();

        int oc = 0;
        OptionView.OptionSelectListener optionListener = new OptionSelectHandler();
        for (String c : qoptions) {
            // oc is the 1-based option number given to each new OptionView.
            oc++;
            if (oc > optionSize) {
                OptionView optionView = new OptionView(
                    optionLayout, oc, c,
                    optionListener,renderer
                );
                optionLayout.addView(optionView.rootView);
                options.add(optionView);
            } else {
                OptionView oldOpt = options.get(oc - 1);
                oldOpt.showText(c);
            }
        }
        // hide option views left over from a question with more choices
        for (int i = qoptions.length; i < optionSize; i++) {
            OptionView oldOpt = options.get(i);
            oldOpt.hide();
        }

        // getSelectedOption() is 1-based, with 0 meaning no answer yet.
        if (q.getSelectedOption() > 0) {
            OptionView selected = options.get(q.getSelectedOption() - 1);
            selected.select();
            if(AppState.examSession.reviewing) {
                selected.markResult(q.correct);
            }
        }
        // While reviewing a wrong answer, the right option is also highlighted. correctOption is
        // 1-based.
        if(AppState.examSession.reviewing && !q.correct){
            options.get(q.correctOption-1).markResult(true);
        }
    }

    /**
     * Records the tapped view's position as the answer in this exam's question set, then tells the
     * controller the current item now counts as answered.
     */
    public class OptionSelectHandler implements OptionView.OptionSelectListener {
        @Override
        public void onOptionSelected(OptionView optionView) {
            AppState.examSession.objectiveExam
                    .getQuestionSet(examName).recordAnswer(0, optionView.position);
            examController.markAnswered(-1,true);
        }

    }

    /**
     * Accepts a 1-based number or a single letter. For example, "2" gives 2, and "b" is
     * upper-cased to "B", so 'B' - 64 gives 2 (and A gives 1). Any other input, or a key outside
     * 1..options.size(), returns false without selecting anything.
     */
    public boolean submitAnswer(String keyVal){
        if(keyVal == null || keyVal.length() == 0){
            return false;
        }
        keyVal = keyVal.toUpperCase();
        int key = -1;
        if(Utils.isInteger(keyVal)){
            key = Integer.parseInt(keyVal);
        }else if(keyVal.length() == 1){
            key = keyVal.charAt(0) - 64;
        }

        if(key > 0 && key <= options.size()) {
            return selectOption(key);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Copies each question's or step item's correct flag into the controller's value item with the
     * same index, then redraws. getValueItems() must hold at least itemSize entries.
     */
    public void refreshQuestion(){
        boolean isQuestionMode = AppState.examSession.isQuestionMode();
        QuestionSet qs = null;
        Step step = null;
        int itemSize = 0;
        if(isQuestionMode) {
            qs = AppState.examSession.objectiveExam
                    .getQuestionSet(this.examName);
            itemSize = qs.getQuestionCount();
        }else{
            step = AppState.examSession.stepTracker.getStep(this.examName);
            itemSize = step.getCount();
        }

        for(int i=0;i<itemSize;i++) {
            ValueItem vItem = examController.getValueItems().get(i);
            boolean correct;
            if(isQuestionMode) {
                correct = qs.getQuestions()[i].correct;
            }else{
                StepItem stepItem = step.getItems()[i];
                correct = stepItem.isCorrect();
            }
            vItem.setCorrect(correct);
        }
        refreshView();
    }

    /**
     * selectedOption is 1-based. A valid number goes through onUserSelect, the same entry point as
     * a tap; out-of-range numbers return false and touch no view.
     */
    public boolean selectOption(int selectedOption) {
        if(selectedOption > 0 && selectedOption <= options.size()){
            OptionView opt = options.get(selectedOption - 1);
            opt.onUserSelect();
            return true;
        }
        return false;
    }

    public void onExplanationSpeechClick() {
        // The explanation can be read aloud only while reviewing or in Study mode; otherwise the
        // click does nothing.
        if(!(AppState.examSession.reviewing || AppState.examSession.mode == ExamSettings.ExamMode.Study)){
            return;
        }
        try {
            String text = AppState.examSession.getExplanationText();
            speak(explanationSpeechButton,text);
        }catch(Exception e){
            // speech output failures are ignored
        }
    }

    public void onQuestionSpeechClick(){
        try {
            String text = AppState.examSession.getQuestionText();
            speak(questionSpeechButton, text);
        }catch(Exception e){
            // speech output failures are ignored
        }

    }

    /**
     * Redraws the current question of this page, or hands off to refreshStepView in step mode,
     * after first resetting any explanation the user opened.
     */
    public void refreshView() {
        ExamSession session = AppState.examSession;
        // An answer shown by hand is hidden before the next item comes up.
        if (!session.reviewing && explanationLayer.getVisibility() != View.GONE) {
            toggleExplanation();
        }

        if(session.isStepMode()){
            refreshStepView();
            return;
        }

        ObjectiveExam exam = session.objectiveExam;

        try {
            // The toolbar is hidden on the first item and the bottom bar once the exam is
            // complete. Any exception from these calls is swallowed, so the page still renders.
            AppState.toolbarView.setVisibility(exam.isFirst() ? View.INVISIBLE : View.VISIBLE);
            AppState.bottomBarView.setVisibility(exam.isComplete() ? View.INVISIBLE : View.VISIBLE);
        }catch (Exception e){

        }

        // Question mode finds this page's set through paperIndexes[pageIndex] rather than by
        // examName.
        int cKey = exam.paperIndexes[this.pageIndex];

        QuestionSet qs = exam.getQuestionSet(cKey);
        Question q = qs.getCurrentQuestion();
        // Shows, for example, "3/40" when the current index is 3 of 40 questions.
        questionNoText.setText(
                String.format("%s/%s",qs.getCurrentIndex(),qs.getQuestionCount()));
        Utils.loadHtml(questionBox, q.text);

        renderQuestion(q);
        Utils.loadHtml(explanationBox, q.explanation);

        qs.recordView(0);

        // With showExplanation on, the explanation and remark are shown at once and the options
        // are locked, so no answer can be changed.
        if (exam.showExplanation) {
            explanationLayer.setVisibility(View.VISIBLE);
            Utils.loadHtml(remarkBox, q.summarize());
            remarkBox.setVisibility(View.VISIBLE);
            setAllOptionsEnabled(false);
        }
        if (exam.mode == ExamSettings.ExamMode.Study) {
            // Study shows the answer of each question it lands on, so the toggle starts hidden
            explanationLayer.setVisibility(View.GONE);
            // toggleExplanation now flips GONE to VISIBLE, marking the options and loading the
            // remark, so Study shows the answer every time an item is drawn.
            toggleExplanation();
        }
        updateAttemptCount();
        // Caches the current option views under pageIndex, where loadOptions picks them up
        // when the view is rebuilt.
        saveOptions();
    }

    /**
     * Step-mode counterpart of refreshView. It reads this page's step through
     * tracker.keys[pageIndex] and fills the typed-answer box instead of options.
     */
    public void refreshStepView() {
        ExamSession session = AppState.examSession;
        StepTracker tracker = session.stepTracker;
        try {
            AppState.toolbarView.setVisibility(tracker.isFirst() ? View.INVISIBLE : View.VISIBLE);
            AppState.bottomBarView.setVisibility(tracker.isComplete() ? View.INVISIBLE : View.VISIBLE);
        }catch (Exception e){

        }
        String cKey = tracker.keys[this.pageIndex];

        Step step = tracker.getStep(cKey);
        StepItem q = step.getCurrentItem();

        updateAttemptCount();
        questionNoText.setText(q.numberText);
        Utils.loadHtml(questionBox, q.questionHtml);
        userAnswerTitle.setText(q.getUserAnswerTitle());
        // Once the text watcher is attached, this setText fires afterTextChanged. That calls
        // submitAnswerTyped, which writes the same note back through setNote and updates the
        // answered mark.
        userAnswerBox.setText(q.note);
        userAnswerBox.setEnabled(q.isEditable());
        Utils.loadHtml(explanationBox, q.explanationHtml);

        step.recordView(0);

        if (session.reviewing) {
            explanationLayer.setVisibility(View.VISIBLE);
            Utils.loadHtml(remarkBox, q.getRemark());
            remarkBox.setVisibility(View.VISIBLE);
            // While reviewing, the remark is shown and the typed answer is read-only, whatever
            // isEditable() says.
            userAnswerBox.setEnabled(false);
        }
        if (tracker.mode == ExamSettings.ExamMode.Study) {
            explanationLayer.setVisibility(View.GONE);
            toggleExplanation();
        }
        // Focus goes to the answer box only when it can be typed into.
        if(userAnswerBox.isEnabled()){
            userAnswerBox.requestFocus();
        }

    }

    /**
     * Flips the explanation area based on its current visibility. Showing marks the chosen option,
     * also marks the right one when the answer is wrong or missing, locks the input and loads the
     * remark. Hiding unlocks the input and clears the remark.
     */
    public void toggleExplanation() {
        WebView targetWebView;
        String html;
        if (explanationLayer.getVisibility() == View.GONE) {
            //show answer
            AppState.setFabIcon(
                getContext(), R.drawable.ic_hide
            );
            explanationLayer.setVisibility(View.VISIBLE);

            if (AppState.examSession.isQuestionMode()) {
                QuestionSet qs = AppState.examSession.objectiveExam.getQuestionSet(examName);
                Question question = qs.getCurrentQuestion();

                if(question.getSelectedOption() > 0){

                    OptionView selected = this.options.get(question.getSelectedOption()-1);

                    selected.markResult(question.correct);

                }

                // A wrong or missing answer still highlights the right option. correctOption is
                // 1-based.
                if(!question.correct){
                    options.get(question.correctOption - 1).markResult(true);
                }
                setAllOptionsEnabled(false);
                targetWebView = this.remarkBox;
                html = question.summarize();
            }else{
                userAnswerBox.setEnabled(false);
                Step step = AppState.examSession.stepTracker.getStep(examName);
                StepItem item = step.getCurrentItem();
                targetWebView = this.remarkBox;
                html = item.getRemark();
            }

            Utils.loadHtml(targetWebView,html);
            targetWebView.setVisibility(View.VISIBLE);
        } else {
            //hide answer
            AppState.setFabIcon(
                    getContext(), R.drawable.ic_show
            );
            explanationLayer.setVisibility(View.GONE);
            if (AppState.examSession.isQuestionMode()) {
                // Options become selectable again. In step mode the box is re-enabled only if the
                // current item is editable.
                setAllOptionsEnabled(true);
            }else{
                Step step = AppState.examSession.stepTracker.getStep(examName);
                userAnswerBox.setEnabled(step.getCurrentItem().isEditable());
            }
            remarkBox.setVisibility(View.GONE);
            // Emptying the remark stops old text from reappearing the next time the area is shown.
            Utils.loadHtml(remarkBox,"");
        }


    }

    public void setAllOptionsEnabled(boolean optionState) {
        for(OptionView option : options){
            option.setAnswerEnabled(optionState);
        }
    }

    /**
     * Both branches build the controller the same way, differing only in whether a QuestionSet or
     * a Step supplies the items.
     */
    private void initController(){
        ExamSession session = AppState.examSession;
        if(session.isQuestionMode()){
            QuestionSet qs = session.objectiveExam.getQuestionSet(this.examName);
            examController = new ExamController(
                    this.examName, new QuickViewListener(), attemptedNoText,
                    quickViewLayout,qs, session.reviewing,
                    session.getProgressText(this.examName)
            );

        }else{
            Step step = session.stepTracker.getStep(this.examName);
            examController = new ExamController(
                    this.examName, new QuickViewListener(), attemptedNoText,
                    quickViewLayout,step, session.reviewing,
                    session.getProgressText(this.examName)
            );
        }
    }

    /**
     * Moves the session to the chosen item in the quick-view strip, then redraws this page from
     * the session.
     */
    private class QuickViewListener implements ExamController.ItemListener {
        @Override
        public void onItemChosen(String key,int number) {
            ExamSession session = AppState.examSession;

            session.goToItem(key,number);
            refreshView();
        }
    }

    /**
     * If AppState holds option views cached for this page, each is passed to recycle() and the
     * list is emptied, so the next renderQuestion creates fresh views starting from option 1.
     */
    private void loadOptions(){
        if(AppState.hasCachedQuestions(this.pageIndex)) {
            options = AppState.getCachedQuestions(this.pageIndex);
            for(OptionView option : options){
                option.recycle();
            }
            options.clear();
        }
    }

    /**
     * Stores the current option views under pageIndex for loadOptions to pick up when this page's
     * view is rebuilt.
     */
    private void saveOptions(){
        AppState.cacheQuestions(this.pageIndex,options);
    }

    // passes the zero-based position of the current item to the controller
    private void updateAttemptCount(){
        ExamSession session = AppState.examSession;
        int current;
        if(session.isQuestionMode()){
            current = session.objectiveExam.getQuestionSet(this.examName).getCurrentIndex();
        }else{
            current = session.stepTracker.getStep(this.examName).getIndex();
        }
        // The set's index is 1-based, so the third item becomes 2 here.
        current--;
        examController.setCurrentIndex(current);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                  final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam, container, false);
        // The arguments must come from newInstance, whose keys these reads match.
        this.pageIndex = getArguments().getInt("index");
        this.examName = getArguments().getString("name");
        this.ended = getArguments().getBoolean("ended");
        bindViews(view);
        return view;
    }

    /**
     * The order matters: initController must run before refreshView, because updateAttemptCount
     * calls examController. The text watcher is attached after refreshView, so the setText in that
     * first render does not call submitAnswerTyped; later redraws do.
     */
    public void bindViews(View view) {
        questionBox = (WebView) view.findViewById(R.id.question_box);
        explanationLayer = (LinearLayout) view.findViewById(R.id.explanation_layer);
        explanationBox = (WebView) view.findViewById(R.id.explanation_box);
        explanationSpeechButton = (ImageButton) view.findViewById(R.id.explanation_speech_box);
        questionTitle = (TextView) view.findViewById(R.id.question_title);
        questionNoText = (TextView) view.findViewById(R.id.question_no);
        questionSpeechButton = (ImageButton) view.findViewById(R.id.question_speech_box);
        remarkBox = (WebView) view.findViewById(R.id.remark_box);
        attemptedNoText = (TextView) view.findViewById(R.id.attempted_no_box);
        renderer  = new OptionGroup();
        optionLayout = (LinearLayout) view.findViewById(R.id.option_layout);
        userAnswerTitle = (TextView) view.findViewById(R.id.user_answer_title);
        userAnswerBox = (EditText) view.findViewById(R.id.user_answer_box);
        userAnswerLayout = (LinearLayout) view.findViewById(R.id.user_answer_layout);

        if(AppState.examSession.isStepMode()){
            optionLayout.setVisibility(View.GONE);
            userAnswerLayout.setVisibility(View.VISIBLE);
            questionTitle.setText("");
        }

        quickViewLayout = (LinearLayout) view.findViewById(R.id.quick_view_layout);
        // Clears option views left in the inflated layout before loadOptions and renderQuestion
        // build the current ones.
        optionLayout.removeAllViews();

        initController();
        if(AppState.examSession.isQuestionMode()) {
            loadOptions();
            userAnswerLayout.setVisibility(View.GONE);
        }
        refreshView();

        userAnswerBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change, including the setText done on each later redraw, not
                // only typing.
                submitAnswerTyped(userAnswerBox.getText().toString());
            }
        });


        questionSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onQuestionSpeechClick();
            }
        });

        explanationSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExplanationSpeechClick();
            }
        });


    }

    /**
     * Question mode ignores typed text. Step mode stores it as the note and passes false to
     * markAnswered when the box is empty, for example after the user deletes all text.
     */
    private void submitAnswerTyped(String answer) {
        ExamSession session = AppState.examSession;

        if(session.isQuestionMode()){
            return;
        }
        session.stepTracker.setNote(answer);
        examController.markAnswered(-1,answer.length() > 0);
    }
}
