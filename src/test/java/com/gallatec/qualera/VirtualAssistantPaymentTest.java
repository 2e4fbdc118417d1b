/*
 * Drives the chat's activation and payment commands against a WebServiceStandIn, started before
 * each test and stopped after it. Each test types messages through VirtualAssistantTest's helpers
 * and waits when the answer needs a server round trip. It then checks the chat text, the request
 * the server recorded or the intent the chat started. The activation tests also check that the app
 * stays unactivated.
 */
package com.gallatec.qualera;

import android.content.Intent;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebServiceStandIn;

import static com.gallatec.qualera.VirtualAssistantTest.openChat;
import static com.gallatec.qualera.VirtualAssistantTest.tap;
import static com.gallatec.qualera.VirtualAssistantTest.text;
import static com.gallatec.qualera.VirtualAssistantTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activation and payment commands of the chat, answered by the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VirtualAssistantPaymentTest {

    /**
     * Set by startServer before each test. Tests use it to read recorded requests by location and
     * to change handlers.
     */
    WebServiceStandIn server;

    @Before
    public void startServer() throws Exception {
        server = WebServiceStandIn.start();
    }

    @After
    public void stopServer() {
        // Stops the server after each test, pairing with the start in startServer.
        WebServiceStandIn.stop();
    }

    @Test
    public void aWrongActivationKeyIsRefused() {
        VirtualAssistantActivity chat = openChat();
        // The refusal is read straight after typing, with no waitFor, so it arrives within type's
        // one-second idle.
        type(chat, "my activation key is ABCD-1234-EFGH");
        assertTrue(text(chat).contains("That activation key is not valid for this app. Please check it and try again.\n"));
        assertFalse(AppConfig.isActivated());
    }

    @Test
    public void aPinSentOnlineIsRefused() {
        VirtualAssistantActivity chat = openChat();
        type(chat, "activate with pin");
        assertTrue(text(chat).endsWith("Please type the pin.\n"));
        // The pin typed with spaces is reported back as 1234567890, so the spaces are removed. The
        // phone number follows and is sent in the pin_activation request.
        type(chat, "1234 5678 90");
        type(chat, "08012345678");
        tap(chat, "online");
        // Choosing online makes a server call, so the refusal is awaited rather than read at once.
        TestViews.waitFor(() -> text(chat).contains("The PIN 1234567890 was not accepted, so the app is not activated."));
        assertEquals("08012345678", server.received("pin_activation").get(0).get("phone"));
        assertFalse(AppConfig.isActivated());
    }

    @Test
    public void aCardPaymentIsRefusedAndItsPageOpened() {
        VirtualAssistantActivity chat = openChat();
        type(chat, "pay by card");
        type(chat, "08012345678");
        type(chat, "ada@example.com");
        // After the refusal, a VIEW intent for the card payment page is started through the
        // application context, so it is read from the application's shadow rather than the
        // activity's.
        TestViews.waitFor(() -> text(chat).contains("No card payment can be taken now, so nothing was charged.\n"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("location=card_payment_page"));
        assertFalse(AppConfig.isActivated());
    }

    @Test
    public void aBankDepositIsReportedBySms() {
        VirtualAssistantActivity chat = openChat();
        type(chat, "I made a bank deposit");
        type(chat, "First Bank");
        type(chat, "Ada Obi");
        type(chat, "0123456789");
        // The amount typed as "2,500" appears as 2500 in the SMS body, where the fields are joined
        // by asterisks after a BANK tag.
        type(chat, "2,500");
        assertTrue(text(chat).contains("Thank you. Send the SMS that opens now to our support line"));
        Intent sms = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").startsWith("BANK*First Bank*Ada Obi*0123456789*2500*"));
    }

    @Test
    public void salesOutletsAreFoundForAState() {
        VirtualAssistantActivity chat = openChat();
        type(chat, "sales outlets in Lagos, Ikeja");
        // The state and area are upper-cased: the reply names LAGOS, and the request's address is
        // IKEJA.
        TestViews.waitFor(() -> text(chat).contains("Sales outlets in LAGOS:\nExample Books, 12 Allen Avenue, Ikeja\n"));
        assertEquals("IKEJA", server.received("sales_outlets").get(0).get("address"));
    }

    @Test
    public void aServerErrorIsAnsweredInTheChat() {
        server.register("price", null); // a location without a handler is answered 404
        VirtualAssistantActivity chat = openChat();
        type(chat, "how much does it cost?");
        type(chat, "qutme");
        // With the price handler removed, the chat answers with the purchase_failed string instead
        // of a price.
        TestViews.waitFor(() -> text(chat).contains(chat.getString(R.string.purchase_failed) + "\n"));
    }

    @Test
    public void aPriceIsLookedUpByItsCode() {
        VirtualAssistantActivity chat = openChat();
        type(chat, "how much does it cost?");
        type(chat, "qutme");
        // The code typed in lower case comes back upper-cased, with the price comma-grouped.
        TestViews.waitFor(() -> text(chat).contains("QUTME costs 2,500 naira.\n"));
    }
}
