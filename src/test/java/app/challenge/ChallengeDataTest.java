/*
 * Checks ChallengeData's round timing against a fixed Joda clock, and how saved results mark a
 * round completed. The clock is frozen with DateTimeUtils and put back after each test, so the
 * system time never affects these checks.
 */
package app.challenge;

import com.google.gson.internal.LinkedTreeMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChallengeDataTest {

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static void clockAt(DateTime time) {
        DateTimeUtils.setCurrentMillisFixed(time.getMillis());
    }

    /**
     * Round 1 has timeline entry 3600 and runs 600 s from 01:00. At +100 s, 500 s remain. At +600
     * s the round is over but stays available for 3600 more seconds. At +4201 s it is closed and
     * getSecondsUntilEnd gives -1.
     */
    @Test
    public void roundRunsForItsDurationThenStaysOpenForAGraceHour() {
        ChallengeData data = new ChallengeData();
        data.timeline = new Integer[]{3600};
        data.duration = 600;
        DateTime start = new DateTime(1970, 1, 1, 1, 0, 0);

        clockAt(start.minusSeconds(1));
        assertTrue(data.hasNotStarted(1));
        assertFalse(data.isInProgress(1));
        assertTrue(data.isAvailable(1));

        clockAt(start.plusSeconds(100));
        assertTrue(data.isInProgress(1));
        assertEquals(500, data.getRemainingSeconds(1));

        clockAt(start.plusSeconds(600));
        assertFalse(data.isInProgress(1));
        assertTrue(data.isAvailable(1));
        assertEquals(0, data.getRemainingSeconds(1));
        assertEquals(3600, data.getSecondsUntilEnd(1));

        clockAt(start.plusSeconds(600 + 3601));
        assertFalse(data.isAvailable(1));
        assertEquals(-1, data.getSecondsUntilEnd(1));
    }

    @Test
    public void onlyAResultMarkedCompletedCompletesItsRound() {
        ChallengeData data = new ChallengeData();
        assertFalse(data.hasResult(1));
        assertFalse(data.isCompleted(1));

        // A result without "completed" set to "true" counts as a result but not as completion.
        LinkedTreeMap<String, String> partial = new LinkedTreeMap<>();
        partial.put("Score", "3/10");
        data.saveResult(1, partial);
        assertTrue(data.hasResult(1));
        assertFalse(data.isCompleted(1));

        LinkedTreeMap<String, String> done = new LinkedTreeMap<>();
        done.put("completed", "true");
        data.saveResult(1, done);
        // A new ChallengeData sees the saved result, so it is stored and not kept in the object.
        // The second save replaced the first one, since "Score" is gone.
        assertTrue(new ChallengeData().isCompleted(1));
        assertFalse(new ChallengeData().loadResults().get("1").containsKey("Score"));
        assertFalse(data.hasResult(2));
    }
}
