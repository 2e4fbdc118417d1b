/*
 * Robolectric tests take a user from the home screen through objective exam set-up, answering,
 * submitting and review. They check the scores, saved results, timer, speech, calculator and
 * user-name rules behind those steps. The static helpers find views by text, open the set-up
 * screen, press Start, tap options on the current ViewPager page and submit. Catalog statics
 * outlive a test, so freshApp clears each objective subject's chosen subset and count before each
 * one. Tests read state both from the screen and directly from AppState.examSession,
 * AppState.examSettings and AppPreferences.
 */
package com.gallatec.qualera;

import android.app.Dialog;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.exam.ui.ExamFragment;
import app.steps.QuestionSet;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;

import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import quiz.model.QuizCatalog;
import quiz.model.Subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, so the main looper is advanced by hand after clicks whose work is posted
 * rather than run at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectiveExamTest {

    // ---- steps a user takes, shared with the theory and records tests ----

    /**
     * Statics outlive a test here, unlike in a new process: the subjects forget their chosen
     * subset and count.
     */
    @Before
    public void freshStart() {
        freshApp();
    }

    static void freshApp() {
        // Only the first package's objective subjects are reset, the set these tests use.
        for (Subject subject : QuizCatalog.getInstance().first().objectiveSet.subjects) {
            subject.setSelectedSubset(null);
            subject.setSelectedCount(0);
        }
    }

    /** Clicks the clickable view that holds the given text. */
    static void clickText(View root, String text) {
        // Climbs from the matching text view to the nearest ancestor with a click listener, so a
        // label inside a card clicks the card; a missing text or an unclickable chain ends in an
        // exception.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first search returning the first match in child order; a null text matches the
        // first EditText instead, which the user-name tests use to reach a dialog's input.
        if (view instanceof TextView && (text == null ? view instanceof EditText
                : text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Home, the practice-exam card, then the package's Objective or Theory button. */
    static SubjectActivity openSetUp(int typeButton) {
        StartActivity home = TestViews.startHome();
        clickText(home.getWindow().getDecorView(), "UTME Practice Exam");
        SelectExamActivity select = TestViews.next(home, SelectExamActivity.class);
        // typeButton chooses objective or theory mode on the package screen.
        select.findViewById(typeButton).performClick();
        return TestViews.next(select, SubjectActivity.class);
    }

    static View subjectRow(SubjectActivity setUp, String subject) {
        LinearLayout list = setUp.findViewById(R.id.subject_list_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.subject_check_box);
            // Rows are matched by their check box label, and the test fails when no row has it.
            if (box.getText().toString().equals(subject)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + subject);
    }

    /** Continue to the options page, then Start. */
    static void pressStart(SubjectActivity setUp) {
        // The first press moves to the options page; idling puts that page in place before the
        // second press starts the exam.
        setUp.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        setUp.findViewById(R.id.start_button).performClick();
    }

    static ExamFragment page(ExamActivity exam) {
        ViewPager pager = exam.findViewById(R.id.viewpager);
        // Looks the page up by the tag the support pager adapter gives its fragments, built from
        // the pager id and the current position.
        return (ExamFragment) exam.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem());
    }

    static void tapOption(ExamActivity exam, int number) {
        LinearLayout options = page(exam).getView().findViewById(R.id.option_layout);
        // Options are numbered from 1 here; the child index is number - 1, and the click goes to
        // the letter box inside that row.
        options.getChildAt(number - 1).findViewById(R.id.letter_box).performClick();
    }

    static String html(View root, int webViewId) {
        WebView view = root.findViewById(webViewId);
        // Question and result HTML is loaded through loadDataWithBaseURL, so the last call's data
        // is the page shown.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    static String pageText(ExamActivity exam, int id) {
        return ((TextView) page(exam).getView().findViewById(id)).getText().toString();
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs the work the button posted before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The exam menu's Submit. */
    static ExamResultActivity submit(ExamActivity exam) {
        // Submit comes from the options menu, and the result screen is the next activity started.
        shadowOf(exam).clickMenuItem(R.id.submit_menu);
        return TestViews.next(exam, ExamResultActivity.class);
    }

    /** Takes the default objective exam (Use of English 2019 and Mathematics 2019), answering 1 and 2 of English. */
    static ExamResultActivity takeExam() {
        // Adds Mathematics to the preset English, answers option 2 on the first question and
        // option 1 on the second, then submits.
        SubjectActivity setUp = openSetUp(R.id.objective_button);
        ((CheckBox) subjectRow(setUp, "Mathematics").findViewById(R.id.subject_check_box)).performClick();
        pressStart(setUp);
        ExamActivity exam = TestViews.next(setUp, ExamActivity.class);
        tapOption(exam, 2);
        exam.findViewById(R.id.next_button).performClick();
        tapOption(exam, 1);
        return submit(exam);
    }

    // ---- a whole exam ----

    @Test
    public void userTakesATwoSubjectExamToItsSavedResult() {
        SubjectActivity setUp = openSetUp(R.id.objective_button);
        assertEquals("UTME Sample - Objective", setUp.getSupportActionBar().getSubtitle());
        CheckBox english = subjectRow(setUp, "Use of English").findViewById(R.id.subject_check_box);
        CheckBox maths = subjectRow(setUp, "Mathematics").findViewById(R.id.subject_check_box);
        // English is ticked and locked, so only Mathematics needs a click.
        assertTrue(english.isChecked());
        assertFalse(english.isEnabled()); // compulsory
        maths.performClick();
        pressStart(setUp);
        ExamActivity exam = TestViews.next(setUp, ExamActivity.class);

        // Question numbers count within a subject: 1/3 is the first of English's three.
        assertEquals("1/3", pageText(exam, R.id.question_no));
        assertTrue(html(page(exam).getView(), R.id.question_box).contains("<i>enormous</i>"));
        tapOption(exam, 2); // right
        exam.findViewById(R.id.next_button).performClick();
        assertEquals("2/3", pageText(exam, R.id.question_no));
        tapOption(exam, 1); // wrong
        // The attempted count covers the current subject only.
        assertEquals("Use of English 2019: 2/3 attempted", pageText(exam, R.id.attempted_no_box));

        ((ViewPager) exam.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(html(page(exam).getView(), R.id.question_box).contains("2<sup>3</sup> + 4"));
        // a typed letter answers the question on screen: C, 12, is right
        exam.onKeyUp(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C));
        // The typed answer counts toward Mathematics alone.
        assertEquals("Mathematics 2019: 1/3 attempted", pageText(exam, R.id.attempted_no_box));

        ExamResultActivity result = submit(exam);
        String shown = html(result.getWindow().getDecorView(), R.id.result_box);
        // Two right out of six questions gives 2/6, shown as 33.3% to one decimal.
        assertTrue(shown, shown.contains("2/6 (33.3%)"));
        assertTrue(shown.contains("2 correct, 1 wrong, 3 unattempted"));
        assertTrue(shown.contains("<h3>Use of English</h3>Score: 1/3"));
        assertTrue(shown.contains("<h3>Mathematics</h3>Score: 1/3"));
        // The topic table splits a subject's score by topic; Lexis had one right of its two
        // questions.
        assertTrue(shown.contains("<td>Lexis</td><td align='center'>1/2</td>"));
        // The submitted result is saved with score and max as float strings, and as the first exam
        // it sets the best score and best user.
        List<Element> saved = AppConfig.getResults(result);
        assertEquals(1, saved.size());
        assertEquals("2.0", saved.get(0).attr("score"));
        assertEquals("6.0", saved.get(0).attr("max"));
        assertEquals("USER1", saved.get(0).attr("user"));
        assertEquals(33.3f, AppPreferences.getInstance().getBestScore(), 0.001f);
        assertEquals("USER1", AppPreferences.getInstance().getBestUser());
    }

    // ---- the rules it rests on ----

    private static int mark(ExamActivity exam, int option) {
        LinearLayout options = page(exam).getView().findViewById(R.id.option_layout);
        ImageView mark = options.getChildAt(option - 1).findViewById(R.id.mark_box);
        // Returns 0 when no mark is drawn, otherwise the drawable's resource id, for comparison
        // with the right and wrong icons.
        return mark.getDrawable() == null ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void answersCountOnceAndReviewMarksRightAndWrong() {
        SubjectActivity setUp = openSetUp(R.id.objective_button);
        pressStart(setUp);
        ExamActivity exam = TestViews.next(setUp, ExamActivity.class);
        // Changing the answer counts as a second attempt on that question but still one answered
        // question, so two questions give an answered count of 2.
        tapOption(exam, 1);
        tapOption(exam, 2); // changed to the right one
        exam.findViewById(R.id.next_button).performClick();
        tapOption(exam, 1); // wrong: C is right
        QuestionSet english = AppState.examSession.objectiveExam.getQuestionSet("Use of English");
        assertEquals(2, english.getQuestions()[0].attemptCount);
        assertEquals(2, english.getAnsweredCount());

        submit(exam);
        // After submitting, only the final, right choice on question one scores; the maximum is
        // one point per question.
        assertEquals(1.0, english.getTotalScore(), 0);
        assertEquals(3.0, english.getMaxTotal(), 0);
        assertEquals(1, english.getCorrectCount());
        // In review, question two's chosen option 1 is marked wrong and the right option 3 is
        // marked correct.
        assertEquals(R.drawable.ic_wrong, mark(exam, 1));
        assertEquals(R.drawable.ic_correct, mark(exam, 3));
        assertTrue(html(page(exam).getView(), R.id.remark_box).contains("Wrong"));
        // Tapping option 3 after submission leaves question two's selection at option 1.
        tapOption(exam, 3); // answers stay as submitted
        assertEquals(1, english.getQuestions()[1].getSelectedOption());
        // Back on question one, the right answer is marked and the first choice, later changed,
        // has no mark.
        exam.findViewById(R.id.previous_button).performClick();
        assertEquals(R.drawable.ic_correct, mark(exam, 2));
        assertEquals(0, mark(exam, 1));
    }

    @Test
    public void answerButtonShowsAndHidesTheExplanation() {
        SubjectActivity setUp = openSetUp(R.id.objective_button);
        pressStart(setUp);
        ExamActivity exam = TestViews.next(setUp, ExamActivity.class);
        // The answer button toggles the explanation layer and the correct mark together, and
        // hiding it clears the mark again.
        View layer = page(exam).getView().findViewById(R.id.explanation_layer);
        assertEquals(View.GONE, layer.getVisibility());
        exam.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertTrue(html(page(exam).getView(), R.id.explanation_box).contains("<i>Enormous</i> means very large"));
        assertEquals(R.drawable.ic_correct, mark(exam, 2));
        exam.findViewById(R.id.fab).performClick();
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals(0, mark(exam, 2));
    }

    @Test
    public void aMockExamOffersTheAnswerButtonOnlyOnceSubmitted() {
        SubjectActivity setUp = openSetUp(R.id.objective_button);
        // The mode spinner lives on the options page, so it is set between the two Start presses;
        // in this mode the answer button appears only after submission.
        setUp.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) setUp.findViewById(R.id.exam_mode_spinner)).setSelection(2); // Mock
        setUp.findViewById(R.id.start_button).performClick();
        ExamActivity exam = TestViews.next(setUp, ExamActivity.class);
        assertEquals(View.GONE, exam.findViewById(R.id.fab).getVisibility());
        submit(exam);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void examScreenReadsAloudReportsErrorsAndOpensTheCalculator() throws InterruptedException {
        SubjectActivity setUp = openSetUp(R.id.objective_button);
        pressStart(setUp);
        ExamActivity exam = TestViews.next(setUp, ExamActivity.class);
        View speech = page(exam).getView().findViewById(R.id.question_speech_box);
        // Shutting speech down first makes the next click create a new engine that is not yet
        // initialised, hence the toast.
        CommonUtils.shutdownSpeech();
        speech.performClick(); // starts the speech engine
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Still preparing speech."));
        // Completing initialisation by hand lets the second click speak.
        shadowOf(CommonUtils.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speech.performClick();
        // The question is spoken followed by each option on its own line, prefixed with its
        // letter.
        assertEquals("Choose the option nearest in meaning to the word in italics: The hall was enormous."
                        + "\nOption A. small\nOption B. huge\nOption C. weak\nOption D. late",
                shadowOf(CommonUtils.tts).getLastSpokenText());
        UtteranceProgressListener progress = shadowOf(CommonUtils.tts).getUtteranceProgressListener();
        // The progress listener marks the button busy through its tag on start; an error on
        // another thread only posts the reset, so the tag stays until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        progress.onStart("q");
        assertEquals(Boolean.TRUE, speech.getTag());
        Thread engine = new Thread(() -> progress.onError("q")); // on the engine's own thread
        engine.start();
        engine.join();
        assertEquals(Boolean.TRUE, speech.getTag()); // the button is left to the UI thread
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(speech.getTag());

        shadowOf(exam).clickMenuItem(R.id.report_error_menu);
        assertTrue(TestViews.dialogText().contains(exam.getString(R.string.where_is_the_error)));
        shadowOf(exam).clickMenuItem(R.id.calculator_menu);
        // The display keeps the evaluated result: 1 ÷ 4 + 1 gives 1.25.
        assertEquals("1.25", press("C", "1", "÷", "4", "+", "1", "=")); // a fraction keeps its leading digit
        // a lone point reads as 0, and a second point is refused
        assertEquals("5+0", press("C", "5", "+", ".", "√"));
        // The repeated point leaves a single one, so the display shows .3 until = evaluates it to
        // 5.3.
        assertEquals("5+.3", press("C", "5", "+", ".", ".", "3"));
        assertEquals("5.3", press("="));
        assertEquals("2.5", press("C", "4", ".", "√", ".", "5")); // a point may follow a root
    }

    /** Presses the calculator's keys in turn and returns its display. */
    private static String press(String... keys) {
        // Each key is matched by button text and every match is clicked; the result is the lower
        // text line of the latest dialog, the calculator the menu opened.
        ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_layout);
        for (String key : keys) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((TextView) grid.getChildAt(i)).getText().toString().equals(key)) {
                    grid.getChildAt(i).performClick();
                }
            }
        }
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lower_textview)).getText().toString();
    }

    @Test
    public void setUpRefusesZeroTimeAndShortUserNames() {
        SubjectActivity setUp = openSetUp(R.id.objective_button);
        setUp.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePicker time = setUp.findViewById(R.id.total_time_picker);
        // Zero hours and zero minutes is refused with a toast and the total stays at its 30-minute
        // default; an hour with zero minutes is accepted as 01:00:00.
        time.setHour(0);
        time.setMinute(0);
        assertEquals(setUp.getString(R.string.time_cant_be_zero), ShadowToast.getTextOfLatestToast());
        assertEquals("00:30:00", AppState.examSettings.totalTime);
        time.setHour(1);
        assertEquals("01:00:00", AppState.examSettings.totalTime);

        setUp.findViewById(R.id.add_user_btn).performClick();
        // find with null text returns the first EditText in the dialog.
        EditText name = (EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null);
        name.setText("ab");
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        // Two characters are too few, so the name is refused with the length message.
        assertEquals(setUp.getString(R.string.user_name_length_invalid), ShadowToast.getTextOfLatestToast());
        setUp.findViewById(R.id.add_user_btn).performClick();
        name = (EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null);
        // A 24-character name is cut to its first 20 and upper-cased; the selection reaches
        // examSettings only after the looper runs the spinner's listener.
        name.setText("ada2024ada2024ada2024ada");
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        Spinner users = setUp.findViewById(R.id.user_name_spinner);
        assertEquals("ADA2024ADA2024ADA202", users.getSelectedItem());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ADA2024ADA2024ADA202", AppState.examSettings.userName);

        // a name already listed is selected where it stands
        setUp.findViewById(R.id.add_user_btn).performClick();
        name = (EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null);
        name.setText("user2");
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        // The typed name is upper-cased to USER2, which is already listed, so that entry is
        // selected.
        assertEquals("USER2", users.getSelectedItem());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("USER2", AppState.examSettings.userName);
    }

    @Test
    public void aUserNameTakesOnlyLettersAndDigits() {
        SubjectActivity setUp = openSetUp(R.id.objective_button);
        setUp.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        setUp.findViewById(R.id.add_user_btn).performClick();
        EditText name = (EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null);
        // The typed name mixes lower case, a dash, @, a space and a comma; only the letters and
        // digits survive, upper-cased.
        name.append("kemi-@ 07,ade"); // as typed
        clickDialogButton(Dialog.BUTTON_POSITIVE);
        assertEquals("KEMI07ADE", ((Spinner) setUp.findViewById(R.id.user_name_spinner)).getSelectedItem());
    }

    @Test
    public void notActivatedASubjectGivesFiveQuestionsUnshuffled() {
        SubjectActivity setUp = openSetUp(R.id.objective_button);
        View english = subjectRow(setUp, "Use of English");
        ((Spinner) english.findViewById(R.id.subset_spinner)).setSelection(2); // ALL: six questions
        ((Spinner) english.findViewById(R.id.count_spinner)).setSelection(1); // 10
        setUp.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) setUp.findViewById(R.id.shuffle_question_box)).setChecked(true);
        ((CheckBox) setUp.findViewById(R.id.shuffle_option_box)).setChecked(true);
        // Without activation the subject is capped at five questions in catalog order, even with
        // ALL, a count of 10 and both shuffle boxes ticked.
        setUp.findViewById(R.id.start_button).performClick();
        TestViews.next(setUp, ExamActivity.class);

        QuestionSet paper = AppState.examSession.objectiveExam.getQuestionSet("Use of English");
        assertEquals(5, paper.getQuestionCount());
        // The ids run through the 2019 questions and then the 2020 ones, in catalog order.
        String[] ids = {"ENG\\2019\\1", "ENG\\2019\\2", "ENG\\2019\\3", "ENG\\2020\\1", "ENG\\2020\\2"};
        for (int i = 0; i < 5; i++) {
            assertEquals(ids[i], paper.getQuestions()[i].id);
        }
        // The right option stays at index 1, so the options were not shuffled either.
        assertEquals("huge", paper.getQuestions()[0].options[1]);
    }

    @Test
    public void setUpRestoredWithNoExamChosenClosesAtOnce() {
        AppState.examSettings = null; // as after the process was restarted
        // With no settings the set-up screen finishes during creation.
        SubjectActivity setUp = Robolectric.buildActivity(SubjectActivity.class).setup().get();
        assertTrue(setUp.isFinishing());
    }

    @Test
    public void startWithNoSubjectShowsTheMessage() {
        SubjectActivity setUp = openSetUp(R.id.theory_button);
        // Theory set-up has no subject ticked here, so Start shows the message dialog and starts
        // no exam.
        pressStart(setUp);
        assertTrue(TestViews.dialogText().contains(setUp.getString(R.string.no_subject_selected)));
        assertNull(shadowOf(setUp).getNextStartedActivity());
    }

    @Test
    public void timeUpSubmitsTheExam() {
        SubjectActivity setUp = openSetUp(R.id.objective_button);
        pressStart(setUp);
        ExamActivity exam = TestViews.next(setUp, ExamActivity.class);
        // The timer starts at the 30-minute default and counts down as the looper's clock
        // advances: 10 minutes leaves 00:20:00.
        assertEquals("00:30:00", ((TextView) exam.findViewById(R.id.timer_box)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("00:20:00", ((TextView) exam.findViewById(R.id.timer_box)).getText().toString());
        assertFalse(AppState.examSession.reviewing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));

        // At zero the exam toasts, submits into review and opens the result screen; elapsed then
        // stays at 1800 seconds though another minute passes.
        assertEquals(exam.getString(R.string.time_up), ShadowToast.getTextOfLatestToast());
        assertTrue(AppState.examSession.reviewing);
        TestViews.next(exam, ExamResultActivity.class);
        // no more ticks once submitted
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1800, AppState.examSession.elapsed);
    }
}
