/*
 * Runs a Mathematics-only theory exam, reusing ObjectiveExamTest's helpers to open the subject
 * set-up, tick a subject and start. Answers are typed into the current page's answer box. The
 * floating button reveals the model answer and a remark with the mark, and submitting shows a
 * result table per topic. The second test shows an unactivated user stopped at the third of four
 * questions by a dialog that leads to the activation screen.
 */
package com.gallatec.qualera;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.gallatec.qualera.ObjectiveExamTest.html;
import static com.gallatec.qualera.ObjectiveExamTest.page;
import static com.gallatec.qualera.ObjectiveExamTest.pageText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TheoryExamTest {

    @Before
    public void freshStart() {
        // Runs ObjectiveExamTest.freshApp before each test, the same start the objective exam
        // tests use.
        ObjectiveExamTest.freshApp();
    }

    private static ExamActivity startTheory() {
        SubjectActivity setUp = ObjectiveExamTest.openSetUp(R.id.theory_button);
        assertEquals("UTME Sample - Theory", setUp.getSupportActionBar().getSubtitle());
        ((CheckBox) ObjectiveExamTest.subjectRow(setUp, "Mathematics").findViewById(R.id.subject_check_box)).performClick();
        // Only Mathematics is ticked, so the exam holds that subject's questions, numbered out of
        // 4.
        ObjectiveExamTest.pressStart(setUp);
        return TestViews.next(setUp, ExamActivity.class);
    }

    private static void type(ExamActivity exam, String answer) {
        ((EditText) page(exam).getView().findViewById(R.id.user_answer_box)).setText(answer);
    }

    @Test
    public void userAnswersATheoryQuestionAndSeesTheModelAnswer() {
        ExamActivity exam = startTheory();
        assertEquals("1/4", pageText(exam, R.id.question_no));
        assertTrue(html(page(exam).getView(), R.id.question_box).contains("Solve the equation 2x + 3 = 11."));
        type(exam, " X = 4 ");
        // Typing alone counts the question as attempted, before any answer is revealed.
        assertEquals("Mathematics: 1/4 attempted", pageText(exam, R.id.attempted_no_box));

        exam.findViewById(R.id.fab).performClick();
        assertTrue(html(page(exam).getView(), R.id.explanation_box)
                .startsWith("<b>Answer:</b> x = 4<br>2x = 11 - 3 = 8, so x = 4."));
        String remark = html(page(exam).getView(), R.id.remark_box);
        // The answer " X = 4 " has a capital and surrounding spaces, yet is marked 2/2 Correct
        // against "x = 4".
        assertTrue(remark, remark.contains("2/2") && remark.contains("Correct"));
        // Once the model answer is shown, the answer box is disabled.
        assertFalse(page(exam).getView().findViewById(R.id.user_answer_box).isEnabled());

        // A second press of the button and then next move to question 2, whose typed answer scores
        // nothing in the result.
        exam.findViewById(R.id.fab).performClick();
        exam.findViewById(R.id.next_button).performClick();
        type(exam, "the square on the hypotenuse");
        String result = html(ObjectiveExamTest.submit(exam).getWindow().getDecorView(), R.id.result_box);
        // 2 marks out of 11 gives 2/11 = 0.1818, shown as 18.2%. The saved result stores the score
        // as 2.0.
        assertTrue(result, result.contains("2/11 (18.2%)"));
        assertTrue(result.contains("<td>Algebra</td><td align='center'>2/2</td>"));
        assertTrue(result.contains("<td>Geometry</td><td align='center'>0/4</td>"));
        assertEquals("2.0", AppConfig.getResults(exam).get(0).attr("score"));
    }

    @Test
    public void practiceLimitStopsAnUnactivatedUserAtTheThirdItem() {
        ExamActivity exam = startTheory();
        LinearLayout quickView = page(exam).getView().findViewById(R.id.quick_view_layout);
        // In the quick view, the third item is enabled and the fourth is not, matching the
        // practice limit.
        assertTrue(quickView.getChildAt(2).isEnabled());
        assertFalse(quickView.getChildAt(3).isEnabled());

        exam.findViewById(R.id.next_button).performClick();
        exam.findViewById(R.id.next_button).performClick();
        assertEquals("3/4", pageText(exam, R.id.question_no));
        // A third next from 3/4 is refused: a dialog opens with the not-activated practice text
        // and the page stays at 3/4.
        exam.findViewById(R.id.next_button).performClick();

        String dialog = TestViews.dialogText();
        assertTrue(dialog, dialog.contains(exam.getString(R.string.hmm)));
        assertTrue(dialog.contains(AppConfig.notActivatedPracticeText));
        assertEquals("3/4", pageText(exam, R.id.question_no));
        assertEquals(3, AppState.examSession.stepTracker.getStep("Mathematics").getIndex());
        // Accepting the dialog starts ProActActivity, which the next line checks was the activity
        // started.
        ObjectiveExamTest.clickDialogButton(Dialog.BUTTON_POSITIVE);
        TestViews.next(exam, ProActActivity.class);
    }
}
