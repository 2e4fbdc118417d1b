/*
 * Robolectric tests for what pressing back on the home screen does. It sends the usage counts to
 * the local web service, shows a rate prompt on some launches, and acts on the service's reply to
 * the report. launchAndLeave raises the stored start count before starting, so a fresh start
 * stands for a chosen launch. answerPrompt presses one of the prompt's buttons and checks that the
 * activity finishes only after that. Preferences keep the start count and the rate_app flag
 * between steps within a test.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.gallatec.csnews.jamb.utme.R;
import com.google.gson.Gson;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leaving the home screen: the rate prompt, the usage report and the web service's answer to it. */
@RunWith(RobolectricTestRunner.class)
public class HomeExitTest {

    /**
     * Handle from start(); received("usage") returns the usage reports posted so far as field
     * maps.
     */
    private WebServiceStandIn server;

    @Before
    public void start() throws Exception {
        server = WebServiceStandIn.start();
    }

    @After
    public void stop() {
        WebServiceStandIn.stop();
    }

    @Test
    public void exitSendsTheUsageReport() {
        StartActivity home = TestViews.startHome();
        AppPreferences.getInstance().setBestUser("ada2024"); // the exam's user name stands in for an empty profile
        HomeScreensTest.drawer(home, R.id.aboutQualeraMenu);
        // Visiting the about screen once is what makes usage_about 1 in the report, while the
        // profile count stays 0.
        TestViews.next(home, AboutActivity.class);
        home.onBackPressed();
        // On this launch back finishes at once, but the report is sent in the background, hence
        // the wait that follows.
        assertTrue(home.isFinishing());

        TestViews.waitFor(() -> server.received("usage").size() == 1);
        Map<String, String> report = server.received("usage").get(0);
        assertEquals(AppConfig.productKey, report.get("pk"));
        // The data field is JSON whose uc entry is itself a JSON string, so it is parsed twice;
        // Gson reads untyped numbers as doubles, hence 1.0 and 0.0.
        Map<?, ?> data = new Gson().fromJson(report.get("data"), Map.class);
        assertEquals("ada2024", data.get("un"));
        Map<?, ?> counts = new Gson().fromJson((String) data.get("uc"), Map.class);
        assertEquals(1.0, counts.get("usage_start"));
        assertEquals(1.0, counts.get("usage_about"));
        assertEquals(0.0, counts.get("usage_profile"));
    }

    /** Starts the home screen as its given launch and presses back. */
    private static StartActivity launchAndLeave(int launch) {
        // Only launches after the first need the stored usage_start raised, by launch - 1, before
        // the home screen starts.
        if (launch > 1)
            AppPreferences.getInstance().addToInt("usage_start", launch - 1, false);
        StartActivity home = TestViews.startHome();
        home.onBackPressed();
        return home;
    }

    private static void answerPrompt(StartActivity home, int button) {
        // The prompt holds back finishing: the activity is still open while it shows and finishes
        // only once a button is pressed and the looper idles.
        assertTrue(TestViews.dialogText().contains(home.getString(R.string.rate_us_pop_message)));
        assertFalse(home.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(home.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void ratePromptComesOnEveryFifthLaunchUntilAnswered() {
        StartActivity home = launchAndLeave(1);
        // Empty dialog text means no prompt was shown on the first launch, so back finished
        // directly.
        assertEquals("", TestViews.dialogText());
        assertTrue(home.isFinishing());

        home = launchAndLeave(5);
        answerPrompt(home, AlertDialog.BUTTON_NEUTRAL); // later
        // Later leaves rate_app at 0, so the prompt is offered again on the tenth launch.
        assertEquals(0, AppPreferences.getInstance().getInt("rate_app"));

        home = launchAndLeave(10);
        answerPrompt(home, AlertDialog.BUTTON_POSITIVE); // rate
        Intent store = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName()), store.getData());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0); // started from the application context
        assertEquals(1, AppPreferences.getInstance().getInt("rate_app"));

        // Once rate_app is 1, the fifteenth launch exits without a prompt.
        home = launchAndLeave(15);
        assertEquals("", TestViews.dialogText());
        assertTrue(home.isFinishing());
    }

    @Test
    public void pifAnswerRevokesTheProductKey() {
        // The next usage reply carries pif set to 1, which makes the app drop its product key.
        server.answerNext("usage", "{\"pif\":\"1\",\"prcv\":\"0.9\"}");
        StartActivity home = TestViews.startHome();
        String key = AppConfig.productKey, pif = AppPreferences.getInstance().getString("pif");
        home.onBackPressed();

        // The key changes in the background after the reply, so the test polls; activation is then
        // lost and a new eight-character pif is stored.
        TestViews.waitFor(() -> !key.equals(AppConfig.productKey));
        assertFalse(AppConfig.isActivated());
        assertNotEquals(pif, AppPreferences.getInstance().getString("pif"));
        assertEquals(8, AppPreferences.getInstance().getString("pif").length());

        home = TestViews.startHome();
        HomeScreensTest.drawer(home, R.id.productKeyMenu);
        assertTrue(TestViews.dialogText().contains(AppConfig.productKey));
        // The report itself carried the key held before revoking, while a restarted home screen
        // shows the new one.
        assertEquals(key, server.received("usage").get(0).get("pk"));
    }
}
