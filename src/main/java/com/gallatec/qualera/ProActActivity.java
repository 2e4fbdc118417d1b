/*
 * Builds the activation screen and handles its actions. onCreate shows the install's product key,
 * fills each intro template, hides every payment section the config disallows, and wires each
 * button to one handler. The handlers read trimmed field text and build a purchase helper. Most of
 * them check isValid and show its message on failure, and either submit online, with the server's
 * answer shown in a dialog, or send an SMS. Only activateWithKey changes the activation state, in
 * memory and in preferences.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.command.Labels;
import app.purchase.BankPayment;
import app.purchase.KeyCheck;
import app.purchase.MeaningLookup;
import app.purchase.PinActivator;
import app.purchase.PriceLookup;
import app.purchase.SalesOutletLookup;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.SmsSender;
import com.qualera.gen.UrlUtils;
import com.qualera.gen.Utils;

import java.util.Map;

/**
 * The activation screen: this install's product key, which an activation key is issued for, the
 * key entry, and the ways of paying that the config allows. Only a key that KeyCheck accepts
 * activates the app; the other ways end in a key sent to the user.
 */
public class ProActActivity extends AppCompatActivity {

    private static String usageKey = "usage_proact";

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_act);
        Utils.setupToolbar(this, getString(R.string.activation_title), null);

        TextView keyBox = (TextView) findViewById(R.id.product_key_box);
        // The product key is shown so the user can quote it when getting an activation key.
        keyBox.setText(AppConfig.productKey);

        showTemplate(R.id.activate_intro, R.string.activate_intro);
        findViewById(R.id.activate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateWithKey();
            }
        });

        // The handlers are wired even for hidden sections; hiding only removes them from view.
        setupSection(R.id.pin_section, R.id.pin_intro, R.string.pin_intro, AppConfig.allowPin);
        findViewById(R.id.pin_online_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPin(false);
            }
        });
        findViewById(R.id.pin_sms_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPin(true);
            }
        });

        setupSection(R.id.card_section, R.id.card_intro, R.string.card_intro, AppConfig.allowCardPay);
        findViewById(R.id.card_pay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payByCard();
            }
        });

        // The bank spinner gets AppConfig.bankNames.
        setupSection(R.id.bank_section, R.id.bank_intro, R.string.bank_intro, AppConfig.allowBankPay);
        ((Spinner) findViewById(R.id.bank_spinner)).setAdapter(Utils.createAdapter(this, AppConfig.bankNames));
        findViewById(R.id.bank_report_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportBankPayment();
            }
        });

        // The state spinner gets the list from Utils.getStates.
        setupSection(R.id.outlet_section, R.id.outlet_intro, R.string.outlet_intro, AppConfig.allowSalesPointPay);
        ((Spinner) findViewById(R.id.outlet_state_spinner)).setAdapter(Utils.createAdapter(this, Utils.getStates()));
        findViewById(R.id.outlet_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findOutlets();
            }
        });

        showTemplate(R.id.price_intro, R.string.price_intro);
        findViewById(R.id.price_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPrice();
            }
        });
        markUsage();
    }

    /**
     * Replaces the text with the template after AppConfig.fillTemplate has filled it.
     */
    private void showTemplate(int textId, int templateId) {
        ((TextView) findViewById(textId)).setText(AppConfig.fillTemplate(getString(templateId)));
    }

    // A way of paying that the config does not allow is hidden.
    private void setupSection(int sectionId, int textId, int templateId, boolean allowed) {
        // The intro text is filled even when the section is then hidden.
        showTemplate(textId, templateId);
        if (!allowed)
            findViewById(sectionId).setVisibility(View.GONE);
    }

    private String textOf(int id) {
        // Surrounding spaces are trimmed, so a pasted value with trailing blanks passes the same
        // checks as a typed one.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // The server's answers are shown as they come.
    private void showAnswer(String answer) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.activation_title);
        builder.setMessage(answer);
        builder.setPositiveButton(R.string.got_it, null);
        builder.show();
    }

    /**
     * A shared callback: a success shows the server's text as it is, and an error shows the
     * generic purchase-failed message.
     */
    private UrlUtils.ResponseCallback answerCallback() {
        return new UrlUtils.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                showAnswer(response);
            }

            @Override
            public void onError(String error) {
                showAnswer(getString(R.string.purchase_failed));
            }
        };
    }

    /**
     * As the assistant's key command does: the key is stored and the app activated only when
     * KeyCheck accepts it.
     */
    private void activateWithKey() {
        // The key is uppercased before checking, so a key typed in lower case is checked in upper
        // case. The key is set on AppConfig, stored in preferences and marked activated, in that
        // order, and the screen then closes.
        String key = textOf(R.id.act_key_box).toUpperCase();
        if (!new KeyCheck(key).hasObjective()) {
            toast(Labels.INVALID_KEY);
            return;
        }
        AppConfig.activationKey = key;
        AppPreferences.getInstance().setActKey(key);
        AppConfig.activated = true;
        toast(Labels.KEY_ACCEPTED);
        finish();
    }

    private void sendPin(boolean bySms) {
        // The PIN is uppercased, and the phone number is passed trimmed.
        PinActivator pinActivator = new PinActivator(textOf(R.id.pin_box).toUpperCase(), textOf(R.id.pin_phone_box));
        if (!pinActivator.isValid()) {
            toast(Labels.INVALID_PIN);
        } else if (bySms) {
            // The SMS route prepares the activator first and then texts its body to the first
            // configured SMS number. The online route uses the shared answer callback instead.
            pinActivator.prepare(this);
            SmsSender.send(this, pinActivator.getSmsBody(), AppConfig.getFirstSmsNumber());
        } else {
            pinActivator.activate(this, answerCallback());
        }
    }

    // The payment page opens once the order is sent, as in the assistant.
    private void payByCard() {
        // The email is lowercased before validation and submission.
        final MeaningLookup lookup = new MeaningLookup(textOf(R.id.card_phone_box), textOf(R.id.card_email_box).toLowerCase());
        if (!lookup.isValid()) {
            toast(lookup.message);
            return;
        }
        lookup.submit(this, new UrlUtils.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                showAnswer(response);
                // The payment page is opened only after a successful answer, using the URL held by
                // the lookup.
                UrlUtils.openUrl(ProActActivity.this, lookup.paymentUrl);
            }

            @Override
            public void onError(String error) {
                showAnswer(getString(R.string.purchase_failed));
            }
        }, true);
    }

    private void reportBankPayment() {
        // With nothing selected, an empty bank name is passed so that validation can reject it.
        Object bank = ((Spinner) findViewById(R.id.bank_spinner)).getSelectedItem();
        BankPayment payment = new BankPayment(bank == null ? "" : bank.toString(), textOf(R.id.depositor_box),
                textOf(R.id.account_number_box), textOf(R.id.amount_box));
        boolean valid = payment.isValid();
        // The payment's message is shown whether or not it is valid; only a valid report is texted
        // to the first support phone.
        toast(payment.message);
        if (valid)
            SmsSender.send(this, payment.getSmsBody(), AppConfig.getFirstSupportPhone());
    }

    private void findOutlets() {
        // Unlike the bank spinner, this reads the selection without a null check.
        String state = ((Spinner) findViewById(R.id.outlet_state_spinner)).getSelectedItem().toString();
        SalesOutletLookup lookup = new SalesOutletLookup(state, textOf(R.id.outlet_address_box).toUpperCase());
        if (!lookup.isValid()) {
            toast(lookup.message);
            return;
        }
        lookup.submit(this, answerCallback());
    }

    // When the price can't be had online, it is asked by SMS.
    private void checkPrice() {
        final PriceLookup lookup = new PriceLookup(textOf(R.id.price_code_box));
        if (!lookup.isValid()) {
            toast(lookup.message);
            return;
        }
        // No error dialog appears here; on failure the request is sent as an SMS to the first
        // configured SMS number instead.
        lookup.submit(new UrlUtils.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                showAnswer(response);
            }

            @Override
            public void onError(String error) {
                SmsSender.send(ProActActivity.this, lookup.getSmsBody(), AppConfig.getFirstSmsNumber());
            }
        });
    }
}
