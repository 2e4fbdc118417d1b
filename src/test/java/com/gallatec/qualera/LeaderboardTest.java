/*
 * A Robolectric test of the leaderboard. The app's own usage report and one posted straight to the
 * local web service for another device are ranked by score and shown in a RecyclerView. The app's
 * report is sent on leaving home, so the test waits for it before posting the second. It then
 * opens the board and lays the list out by hand so its rows exist as children. Clicking a row
 * opens the profile only for the user's own row.
 */
package com.gallatec.qualera;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The leaderboard: the usage reports the web service ranks, with the user's own row leading to the profile. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    /**
     * Handle from start(); used to wait until the app's own usage report has arrived.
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

    /** Another device's usage report, as its app posts it. */
    private static void postOtherReport() throws Exception {
        // Its un, us and bs values reappear in the first row as name, state and score.
        String data = "{\"pk\":\"OTHER-DEVICE\",\"un\":\"Musa Bello\",\"us\":\"KANO\",\"upp\":\"\",\"bs\":\"80.0\",\"bt\":\"1200\",\"dv\":\"ANDROID\"}";
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8642/query").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body is form-encoded, with the JSON percent-encoded so its quotes and braces
            // arrive intact.
            out.write(("location=usage&data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // A 200 status shows the post was accepted before the board asks for the rankings.
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void leaderboardRanksTheReportsAndOpensTheOwnProfile() throws Exception {
        StartActivity home = TestViews.startHome();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setSurname("Okafor");
        prefs.setOtherName("Ada");
        prefs.setState("LAGOS");
        // A best score of 62 ranks below the other device's 80, so the own row comes second.
        prefs.updateBestScore(62f, 1500);
        home.onBackPressed(); // the exit sends the usage report
        TestViews.waitFor(() -> server.received("usage").size() == 1);
        postOtherReport();

        home = TestViews.startHome();
        HomeScreensTest.drawer(home, R.id.leaderboardMenu);
        LeaderboardActivity board = TestViews.next(home, LeaderboardActivity.class);
        RecyclerView list = board.findViewById(R.id.leaderboard_list);
        // The adapter is set once the board's request returns, so the test polls for it.
        TestViews.waitFor(() -> list.getAdapter() != null);
        // The list is measured and laid out at a fixed 480 by 800 so that its rows are created as
        // children before being read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        String first = TestViews.text(list.getChildAt(0)), own = TestViews.text(list.getChildAt(1));
        // Rows read as rank, name, state and score; the own row shows the other name before the
        // surname.
        assertTrue(first, first.startsWith("1\nMusa Bello\nKANO\nScore: 80.0\n"));
        assertTrue(own, own.startsWith("2\nAda Okafor\nLAGOS\nScore: 62.0\n"));

        // The other device's row starts nothing, while the own row opens the profile screen.
        list.getChildAt(0).performClick();
        assertNull(shadowOf(board).getNextStartedActivity());
        list.getChildAt(1).performClick();
        TestViews.next(board, ProfileActivity.class);
    }
}
