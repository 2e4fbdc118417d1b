/*
 * Starts the home screen with the config shipped in the app and checks what the user first sees.
 * The config is loaded but not activated, and the toolbar title and practice exam banner are
 * shown. An info card's next and previous buttons step through question-and-answer pairs.
 */
package com.gallatec.qualera;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void homeScreenStartsWithTheShippedConfig() {
        StartActivity activity = TestViews.startHome();

        // startHome clears configLoaded before building the activity, so true here shows that
        // StartActivity's setup loaded the config again.
        assertTrue(AppConfig.configLoaded);
        assertFalse(AppConfig.isActivated());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Qualera UTME", toolbar.getTitle().toString());
        assertTrue(TestViews.screenText(activity).contains("UTME Practice Exam\nWith 1,200 questions"));

        // The card shows one question with its answer, prefixed "Ans: ", in a separate box.
        TextView question = activity.findViewById(R.id.question_box);
        TextView answer = activity.findViewById(R.id.answer_box);
        assertEquals("How many subjects does a UTME candidate write?", question.getText().toString());
        assertEquals("Ans: Four, including Use of English", answer.getText().toString());
        // Next and then previous return to the first question, so each button moves one item.
        activity.findViewById(R.id.next_info).performClick();
        assertEquals("Which subject must every UTME candidate write?", question.getText().toString());
        activity.findViewById(R.id.previous_info).performClick();
        assertEquals("How many subjects does a UTME candidate write?", question.getText().toString());
    }
}
