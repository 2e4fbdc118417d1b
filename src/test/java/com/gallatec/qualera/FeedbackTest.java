/*
 * Robolectric tests drive the feedback form opened from the home drawer and the error-report
 * dialog. They check what reaches the local web service, which toast appears, and what the phone
 * falls back to when the service is down. The service is started before each test and stopped
 * after it. Its received(location) returns the posted fields of each request as name-to-value
 * maps. The send helper fills the most recently shown dialog and taps its positive button, so the
 * form must already be open when it runs.
 */
package com.gallatec.qualera;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's feedback form: its checks, the web service's answer and the SMS fallback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Handle returned by start(); tests read back the requests it got under a location name such
     * as feedback or error_report.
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

    /** Fills the form on show and taps Send; returns the form that was sent. */
    private static AlertDialog send(String phone, String email, String message) {
        // The form is taken as whatever dialog was shown last, so a caller must open it first; the
        // name is always filled, leaving phone, email and message as the cases under test.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.name_box)).setText("Ada");
        ((EditText) form.findViewById(R.id.phone_box)).setText(phone);
        ((EditText) form.findViewById(R.id.email_box)).setText(email);
        ((EditText) form.findViewById(R.id.message_box)).setText(message);
        // Idling the main looper after the click lets posted work, such as a toast or a re-shown
        // form, run before the caller checks.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(form.getContext().getMainLooper()).idle();
        return form;
    }

    @Test
    public void feedbackIsSentAndTheServersMessageShown() {
        // Picking the drawer item shows the form that send then fills; the server later sees the
        // fields under the short keys msg, type and pk.
        HomeScreensTest.drawer(TestViews.startHome(), R.id.feedbackMenu);
        send("08031234567", "ada@yahoo.co.uk", "More physics questions, please.");

        // The server's answer arrives off the main thread, so the test polls until the toast
        // quoting report number 1 appears.
        TestViews.waitFor(() -> "Thank you. Your feedback was received as report 1.".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> sent = server.received("feedback");
        assertEquals("More physics questions, please.", sent.get(0).get("msg"));
        assertEquals("Commendation", sent.get(0).get("type"));
        assertEquals(AppConfig.productKey, sent.get(0).get("pk"));
    }

    @Test
    public void invalidFormsAreRefusedAndOfferedAgain() {
        StartActivity home = TestViews.startHome();
        HomeScreensTest.drawer(home, R.id.feedbackMenu);
        // A malformed mobile number with an empty email is refused with the phone message, and a
        // new form replaces the closed one, as the identity check shows.
        AlertDialog form = send("0803-123", "", "Hello");
        assertEquals("You provided an invalid mobile number. Please correct it.", ShadowToast.getTextOfLatestToast());
        assertNotSame(form, ShadowDialog.getLatestDialog());

        form = send("", "ada@", "Hello");
        assertEquals("You provided an invalid email address. Please correct it and retry.", ShadowToast.getTextOfLatestToast());
        assertNotSame(form, ShadowDialog.getLatestDialog());

        // A message of only spaces counts as empty; unlike the two cases above, the same form
        // stays open, and none of the three attempts reached the server.
        send("", "", "   ");
        assertEquals(home.getString(R.string.feedback_message_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, server.received("feedback").size());
    }

    @Test
    public void anErrorReportSendsTheQuestionWhole() {
        StartActivity home = TestViews.startHome();
        // The question holds &, = and >, which would split or garble a form-encoded body if sent
        // unescaped; choosing list item 1 sets the source that comes back as "1".
        FeedbackDialogs.showErrorReportDialog(home, "Is 2+2=4 & 5 > 3?");
        AlertDialog where = (AlertDialog) ShadowDialog.getLatestDialog();
        where.getListView().performItemClick(null, 1, 1);
        where.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestViews.waitFor(() -> "Thank you. The error you found was received as report 1.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = server.received("error_report").get(0);
        assertEquals("Is 2+2=4 & 5 > 3?", sent.get("question"));
        assertEquals("1", sent.get("source"));

        // a query that is empty, or holds a name without "=", is read without failing
        assertTrue(UrlUtils.parseQueryString("").isEmpty());
        assertEquals("", UrlUtils.parseQueryString("a=1&b").get("b"));
    }

    @Test
    public void networkFailureOffersTheSms() {
        // Stopping the service before sending makes the request fail, which leads to a second
        // dialog offering SMS instead.
        WebServiceStandIn.stop();
        StartActivity home = TestViews.startHome();
        HomeScreensTest.drawer(home, R.id.feedbackMenu);
        AlertDialog form = send("", "", "The app is great");

        // The failure is reported asynchronously, so the test waits until a dialog other than the
        // form is showing.
        TestViews.waitFor(() -> ShadowDialog.getLatestDialog() != form);
        assertTrue(TestViews.dialogText().contains(home.getString(R.string.report_error_internet_failed)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(home.getMainLooper()).idle();

        // The SMS intent is addressed with the smsto scheme and carries the message prefixed by
        // FEEDBACK and an asterisk.
        Intent sms = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:08000000003"), sms.getData());
        assertEquals("FEEDBACK*The app is great", sms.getStringExtra("sms_body"));
    }
}
