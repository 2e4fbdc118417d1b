package com.gallatec.qualera;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.command.Labels;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activation screen, opened from the home screen's activate view: the key, the payments and the lookups. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private WebServiceStandIn server;
    private StartActivity home;

    @Before
    public void start() throws Exception {
        server = WebServiceStandIn.start();
    }

    @After
    public void stop() {
        WebServiceStandIn.stop();
    }

    /**
     * Opening goes through the home screen's activate view, so home stays set for checks made
     * after returning to it.
     */
    private ProActActivity open() {
        home = TestViews.startHome();
        home.activateView.performClick();
        return TestViews.next(home, ProActActivity.class);
    }

    private static void type(ProActActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper runs the work the click posted before the test reads the outcome.
     */
    private static void tap(ProActActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(screen.getMainLooper()).idle();
    }

    /**
     * Reads the next started activity, which must be a SENDTO intent to the given smsto number,
     * and returns it so the body can be checked.
     */
    private static Intent sms(ProActActivity screen, String number) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("smsto:" + number), intent.getData());
        return intent;
    }

    /**
     * Server answers arrive later in a dialog, so this polls its text for the expected part.
     */
    private static void waitForAnswer(String part) {
        TestViews.waitFor(() -> TestViews.dialogText().contains(part));
    }

    @Test
    public void screenShowsTheKeyAndTheWaysToPay() {
        ProActActivity screen = open();
        String text = TestViews.screenText(screen);
        // The screen shows the product key, the price and contact text from the configuration, and
        // all four payment sections.
        assertTrue(text, text.contains(AppConfig.productKey));
        assertTrue(text, text.contains("Activate Qualera UTME for 2,500 naira."));
        assertTrue(text, text.contains("then send them online or by SMS to 08000000003."));
        assertTrue(text, text.contains("Account Name: Example Vendor Limited"));
        assertTrue(text, text.contains("at our office: Example Vendor Limited, 1 Example Street, Lagos."));
        assertEquals("Example Bank", ((Spinner) screen.findViewById(R.id.bank_spinner)).getSelectedItem());
        for (int section : new int[]{R.id.pin_section, R.id.card_section, R.id.bank_section, R.id.outlet_section})
            assertEquals(View.VISIBLE, screen.findViewById(section).getVisibility());
    }

    @Test
    public void wrongKeyShortPinAndBadCardAreRefused() {
        ProActActivity screen = open();
        // Each wrong input is refused on the device: a key that is not this install's, a 4-digit
        // PIN, and a 5-digit phone number. None of these requests reaches the server, nothing is
        // stored as the activation key, and home still offers activation after onResume.
        type(screen, R.id.act_key_box, "ABCD-EFGH-JKLM-NPQR");
        tap(screen, R.id.activate_button);
        assertEquals(Labels.INVALID_KEY, ShadowToast.getTextOfLatestToast());

        type(screen, R.id.pin_box, "1234");
        type(screen, R.id.pin_phone_box, "08031234567");
        tap(screen, R.id.pin_online_button);
        assertEquals(Labels.INVALID_PIN, ShadowToast.getTextOfLatestToast());

        type(screen, R.id.card_phone_box, "12345");
        type(screen, R.id.card_email_box, "ada@example.com");
        tap(screen, R.id.card_pay_button);
        assertEquals("Please type a valid phone number, e.g. 08012345678.", ShadowToast.getTextOfLatestToast());

        assertFalse(AppConfig.isActivated());
        assertEquals("", AppPreferences.getInstance().getActKey());
        assertEquals(0, server.received("pin_activation").size() + server.received("card_payment").size());
        home.onResume(); // back on the home screen
        assertEquals(View.VISIBLE, home.activateView.getVisibility());
    }

    @Test
    public void serverRefusesThePinAndTheCardPayment() {
        ProActActivity screen = open();
        // The dashes are stripped, so the message quotes the PIN as 12 digits. The email is sent
        // in lower case, and after the refusal the card-payment page opens with location and pk
        // query parameters.
        type(screen, R.id.pin_box, "1234-5678-9012");
        type(screen, R.id.pin_phone_box, "08031234567");
        tap(screen, R.id.pin_online_button);
        waitForAnswer("The PIN 123456789012 was not accepted, so the app is not activated.");

        type(screen, R.id.card_phone_box, "08031234567");
        type(screen, R.id.card_email_box, "Ada@Example.com");
        tap(screen, R.id.card_pay_button);
        waitForAnswer("No card payment can be taken now, so nothing was charged.");
        assertEquals("ada@example.com", server.received("card_payment").get(0).get("email"));
        Uri page = shadowOf(screen).getNextStartedActivity().getData();
        assertEquals("card_payment_page", page.getQueryParameter("location"));
        assertEquals(AppConfig.productKey, page.getQueryParameter("pk"));

        assertFalse(AppConfig.isActivated());
    }

    @Test
    public void pinAndBankDepositGoBySms() {
        ProActActivity screen = open();
        // Spaces are stripped from the PIN, and the SMS fields are joined with '*'. A 5-digit
        // account number is refused, the amount's comma is dropped, and the bank report goes to
        // another number.
        type(screen, R.id.pin_box, "1234 5678 9012");
        type(screen, R.id.pin_phone_box, "08031234567");
        tap(screen, R.id.pin_sms_button);
        assertEquals("PIN*123456789012*" + AppConfig.productKey + "*08031234567",
                sms(screen, "08000000003").getStringExtra("sms_body"));

        type(screen, R.id.depositor_box, "Ada Okafor");
        type(screen, R.id.account_number_box, "01234");
        type(screen, R.id.amount_box, "2,500");
        tap(screen, R.id.bank_report_button);
        assertEquals("The account number must have 10 digits.", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.account_number_box, "0123456789");
        tap(screen, R.id.bank_report_button);
        assertEquals("BANK*Example Bank*Ada Okafor*0123456789*2500*" + AppConfig.productKey,
                sms(screen, "08000000001").getStringExtra("sms_body"));
    }

    @Test
    public void priceAndOutletLookupsAnswerFromTheServer() {
        ProActActivity screen = open();
        // A code with a '?' is refused before any request. A lowercase code is accepted and
        // answered in upper case. State index 24 is answered as LAGOS, and an empty address is
        // refused.
        type(screen, R.id.price_code_box, "utme?");
        tap(screen, R.id.price_button);
        assertEquals("Please type the product code, e.g. the code on the product's page.", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.price_code_box, "qutme");
        tap(screen, R.id.price_button);
        waitForAnswer("QUTME costs 2,500 naira.");

        ((Spinner) screen.findViewById(R.id.outlet_state_spinner)).setSelection(24);
        tap(screen, R.id.outlet_button);
        assertEquals("Please type your town or address, so I can find the outlets near you.", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.outlet_address_box, "Ikeja");
        tap(screen, R.id.outlet_button);
        waitForAnswer("Sales outlets in LAGOS:\nExample Books, 12 Allen Avenue, Ikeja");
    }

    @Test
    public void priceIsAskedBySmsWhenTheServerCantBeReached() {
        // With the server stopped before the screen opens, the price request falls back to an SMS.
        // That intent starts only after the failed call, so the test waits for it.
        WebServiceStandIn.stop();
        ProActActivity screen = open();
        type(screen, R.id.price_code_box, "QUTME");
        tap(screen, R.id.price_button);
        TestViews.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("PRICE*QUTME", sms(screen, "08000000003").getStringExtra("sms_body"));
    }
}
