/*
 * Drives the challenge screen end to end, from its about page through registration, sitting a
 * round, the scoreboard and the server notice, by tapping views the way a user would. Each test
 * gets its own WebServiceStandIn instance: it is started before the test and stopped after it. The
 * tests check what the app sent by reading server.received for a request location, queue replies
 * with answerNext, and post forms directly to act as other contestants. The helpers build on each
 * other: openChallenge starts from home, tab selects a page and returns its view, and register
 * fills the form on page 1 and waits for the confirmation toast.
 */
package com.gallatec.qualera;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import app.challenge.ChallengeData;
import app.steps.ObjectiveExam;

import com.gallatec.csnews.jamb.utme.R;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.AppState;
import com.qualera.gen.NotificationMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    /**
     * Handle returned by WebServiceStandIn.start; the tests use it to read the forms the app sent,
     * grouped by location, and to queue replies.
     */
    private WebServiceStandIn server;

    @Before
    public void startServer() throws Exception {
        server = WebServiceStandIn.start();
    }

    @After
    public void stopServer() {
        WebServiceStandIn.stop();
    }

    /**
     * Taps the home screen's challenge view and returns the ChallengeActivity that tap starts.
     */
    private static ChallengeActivity openChallenge() {
        StartActivity home = TestViews.startHome();
        home.challengeView.performClick();
        return TestViews.next(home, ChallengeActivity.class);
    }

    /** Selects the tab as a user taps it and returns its page. */
    private static View tab(ChallengeActivity challenge, int index) {
        ((TabLayout) challenge.findViewById(R.id.tabs)).getTabAt(index).select();
        // Idling lets the ViewPager commit its fragment transaction so the page exists before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which is
        // how the fragment at this index is found.
        return challenge.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index).getView();
    }

    private static void choose(Spinner box, String item) {
        // The loop does not stop at the first match, so if the item appears more than once the
        // last match is selected; if it is absent, the selection is left unchanged. Items are
        // compared with equals, so they must equal the given string exactly.
        for (int i = 0; i < box.getCount(); i++) {
            if (box.getItemAtPosition(i).equals(item)) box.setSelection(i);
        }
    }

    private static void fillForm(View form, String name, String phone) {
        ((EditText) form.findViewById(R.id.challenge_name_box)).setText(name);
        ((EditText) form.findViewById(R.id.challenge_phone_box)).setText(phone);
        choose((Spinner) form.findViewById(R.id.challenge_network_box), "MTN");
        choose((Spinner) form.findViewById(R.id.challenge_state_box), "LAGOS");
        choose((Spinner) form.findViewById(R.id.challenge_gender_box), "Female");
        LinearLayout subjects = form.findViewById(R.id.challenge_subject_container);
        // Child 0 of the subject container is the locked Use of English spinner, as the first test
        // checks, so child 1 is the first subject the user chooses.
        choose((Spinner) subjects.getChildAt(1), "Mathematics");
    }

    private void register(ChallengeActivity challenge, String name, String phone) {
        View form = tab(challenge, 1);
        fillForm(form, name, phone);
        form.findViewById(R.id.challenge_register_btn).performClick();
        // Registration completes only after the server answers, so this waits for the toast
        // instead of checking it right away; String.valueOf turns a missing toast into "null"
        // rather than throwing.
        TestViews.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("You are registered"));
    }

    private static void tapRow(ListView list, int position) {
        // The row view comes from the adapter instead of the list's children, so this works even
        // before the ListView has laid out any rows; the position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a form to the stand-in as another contestant's app would. */
    private static void post(String... pairs) throws Exception {
        // pairs alternates keys and values, and only the values are URL-encoded. For example,
        // ("location", "challenge_result", "round", "1") becomes
        // "location=challenge_result&round=1". An odd count throws ArrayIndexOutOfBoundsException
        // at pairs[i + 1].
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8642/query").openConnection();
        // setDoOutput turns the request into a POST that carries the form as its body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // getResponseCode sends the request and blocks until the status line arrives.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void userReadsAboutAndRegistersWithTheirSubjects() {
        ChallengeActivity challenge = openChallenge();
        // Page 0, the about text, is the page shown when the screen opens.
        assertTrue(TestViews.screenText(challenge).contains("Compete with other candidates in timed rounds."));

        View form = tab(challenge, 1);
        LinearLayout subjects = form.findViewById(R.id.challenge_subject_container);
        Spinner compulsory = (Spinner) subjects.getChildAt(0);
        assertEquals("Use of English", compulsory.getSelectedItem());
        assertFalse(compulsory.isEnabled());

        // A seven-digit phone number gets the invalid-phone toast and saves no profile; the
        // eleven-digit number set below is accepted.
        fillForm(form, "Ada Obi", "0803123");
        form.findViewById(R.id.challenge_register_btn).performClick();
        assertEquals(challenge.getString(R.string.challenge_phone_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(new ChallengeData().isProfileComplete());

        ((EditText) form.findViewById(R.id.challenge_phone_box)).setText("08031234567");
        form.findViewById(R.id.challenge_register_btn).performClick();
        TestViews.waitFor(() -> "You are registered, Ada Obi.".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one register request reached the server, which shows the rejected attempt sent
        // nothing.
        List<Map<String, String>> sent = server.received("challenge_register");
        assertEquals(1, sent.size());
        assertEquals("08031234567", sent.get(0).get("phone"));
        assertEquals("LAGOS", sent.get(0).get("state"));
        // Subjects are sent as a JSON array, with the compulsory subject first and the chosen
        // subject after it.
        assertEquals("[\"Use of English\",\"Mathematics\"]", sent.get(0).get("subjects"));
        // A fresh ChallengeData reads back what was stored, which shows the registration outlived
        // the form.
        ChallengeData saved = new ChallengeData();
        assertTrue(saved.isProfileComplete());
        assertEquals("Female", saved.gender);
        assertEquals("Mathematics", saved.chosenSubjects[1]);
    }

    @Test
    public void registeredUserSitsTheRoundInProgressOnce() {
        ChallengeActivity challenge = openChallenge();
        ListView rounds = tab(challenge, 2).findViewById(R.id.challenge_round_list);
        // Rows are built straight from the adapter. Round 1 carries the zero timestamp, so it is
        // already in progress; the other round falls in 2038, so it shows a countdown.
        String rows = TestViews.text(rounds.getAdapter().getView(0, null, rounds))
                + TestViews.text(rounds.getAdapter().getView(1, null, rounds));
        assertTrue(rows, rows.contains("Round 1 - Thu 1 Jan 1970, 12:00 AM\nIn progress: "));
        assertTrue(rows, rows.contains(" 2038, ") && rows.contains("\nStarts in "));

        // An unregistered user tapping a round in progress gets a toast and no exam.
        tapRow(rounds, 0);
        assertEquals(challenge.getString(R.string.challenge_register_first), ShadowToast.getTextOfLatestToast());
        register(challenge, "Ada Obi", "08031234567");

        rounds = tab(challenge, 2).findViewById(R.id.challenge_round_list);
        // Tapping a round that has not started only shows its countdown and opens nothing.
        tapRow(rounds, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Starts in "));
        assertNull(shadowOf(challenge).getNextStartedActivity());

        tapRow(rounds, 0);
        ExamActivity exam = TestViews.next(challenge, ExamActivity.class);
        ObjectiveExam paper = AppState.examSession.objectiveExam;
        assertEquals("Round 1", exam.getSupportActionBar().getTitle());
        assertEquals("Use of English", paper.keys[0]);
        assertEquals("Mathematics", paper.keys[1]);
        // correctOption counts from 1, so option 1 maps to KEYCODE_A and, for example, option 3
        // maps to KEYCODE_C; releasing that key answers the current question correctly.
        int right = paper.getCurrentSet().getCurrentQuestion().correctOption;
        int key = KeyEvent.KEYCODE_A + right - 1;
        exam.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        shadowOf(exam).clickMenuItem(R.id.submit_menu);
        // The result is posted in the background after submit, so the test waits until one
        // challenge_result request has arrived.
        TestViews.waitFor(() -> server.received("challenge_result").size() == 1);

        // The score is "1" because only the one answered question was right, and max is
        // getMaxTotal truncated to an int.
        String max = String.valueOf((int) paper.getMaxTotal());
        Map<String, String> sent = server.received("challenge_result").get(0);
        assertEquals("1", sent.get("round"));
        assertEquals("1", sent.get("score"));
        assertEquals(max, sent.get("max"));
        LinkedTreeMap<String, String> saved = new ChallengeData().loadResults().get("1");
        assertEquals("1/" + max, saved.get("Score"));
        assertTrue(new ChallengeData().isCompleted(1));

        // Clearing earlier starts means the null check below concerns only this tap: a completed
        // round shows its score in a dialog instead of reopening the exam.
        shadowOf(challenge).clearNextStartedActivities();
        tapRow(rounds, 0);
        assertNull(shadowOf(challenge).getNextStartedActivity());
        assertTrue(TestViews.dialogText(), TestViews.dialogText().contains("Score: 1/" + max));
        assertTrue(TestViews.text(rounds.getAdapter().getView(0, null, rounds)).contains("Completed\nUse of English: 1/"));
    }

    @Test
    public void scoreboardRanksTheRoundsResultsAndOpensOne() throws Exception {
        ChallengeActivity challenge = openChallenge();
        register(challenge, "Ada Obi", "08031234567");
        // A second contestant is added straight through the server. Ada scores 4/10 in 300 s and
        // Bola scores 7/10 in 500 s, so with this data Bola ranks first despite the longer time,
        // and Ada is 2 of 2.
        post("location", "challenge_register", "phone", "08059876543", "name", "Bola Ade", "state", "OYO",
                "subjects", "[\"Use of English\",\"Mathematics\"]");
        post("location", "challenge_result", "phone", "08031234567", "round", "1", "score", "4", "max", "10", "time", "300");
        post("location", "challenge_result", "phone", "08059876543", "round", "1", "score", "7", "max", "10", "time", "500");

        View board = tab(challenge, 3);
        ListView list = board.findViewById(R.id.challenge_scoreboard_list);
        // The scoreboard loads in the background; it holds one entry per round, so round 1's
        // results make one entry.
        TestViews.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Round 1\nYour Rank: 2 of 2", list.getAdapter().getItem(0));
        assertEquals(1, new ChallengeData().getScoreboard().size());

        tapRow(list, 0);
        ChallengeScoreboardActivity scores = TestViews.next(challenge, ChallengeScoreboardActivity.class);
        assertEquals("Round 1", scores.getSupportActionBar().getSubtitle());
        RecyclerView rows = scores.findViewById(R.id.recyclerView);
        String shown = TestViews.screenText(scores);
        assertTrue(shown, shown.contains("Your Rank: 2 of 2\n1\nName: Bola Ade\nScore: 7/10\nTime: 500 sec\nState: OYO\n"
                + "2\nName: Ada Obi\nScore: 4/10\nTime: 300 sec\nState: LAGOS"));
        // The first row is the top-ranked contestant, and tapping it shows their subjects and
        // name.
        rows.getChildAt(0).performClick();
        assertTrue(TestViews.dialogText().contains("Subjects: Use of English, Mathematics\nName: Bola Ade"));
    }

    @Test
    public void notificationShowsTheServersNoticeOrTheEmptyNote() {
        ChallengeActivity challenge = openChallenge();
        View page = tab(challenge, 4);
        WebView notice = page.findViewById(R.id.challenge_notice_box);
        // A hidden progress bar marks the end of the load; with no reply queued, the page shows
        // NotificationMessages.emptyNoticeHtml.
        TestViews.waitFor(() -> page.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(1, server.received("challenge_notice").size());
        assertEquals(NotificationMessages.emptyNoticeHtml, shadowOf(notice).getLastLoadDataWithBaseURL().data);

        // The queued body answers the next challenge_notice request, which the update menu item
        // triggers; the notice is also saved for later reads through ChallengeData.
        server.answerNext("challenge_notice", "<p>Round 2 opens on 19 January.</p>");
        shadowOf(challenge).clickMenuItem(R.id.updateMenu);
        TestViews.waitFor(() -> shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("Round 2 opens"));
        assertEquals("<p>Round 2 opens on 19 January.</p>", new ChallengeData().getNotice());
    }
}
