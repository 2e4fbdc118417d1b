/*
 * Holds the buyer's phone and email, and the constructor builds paymentUrl from them under the
 * action "card_payment_page". isValid checks the phone, then the email, and stops at the first
 * failure with its text in message. submit sends the "card_payment" action with the same two
 * values, either by POST or by GET with a query string. paymentUrl is built in the constructor
 * whether or not the values pass isValid.
 */
package app.purchase;

import android.content.Context;

import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.UrlUtils;
import com.qualera.gen.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The card-payment request: the buyer's phone and email are sent, then paymentUrl opens the
 * payment page for the same order.
 */
public class MeaningLookup {
    /**
     * contact holds the phone number and depositor holds the email address.
     */
    String contact, depositor;
    public String message = "";
    public String paymentUrl;

    public MeaningLookup(String contact, String depositor) {
        this.contact = contact;
        this.depositor = depositor;
        // The base URL comes from the same string resource that submit reads through its Context.
        String url = AppController.getInstance().getString(R.string.mobile_query_url);
        paymentUrl = url + "?" + toQuery(FeedbackDialogs.buildParams("card_payment_page", "phone", contact, "email", depositor));
    }

    public boolean isValid() {
        if (!Utils.isPhoneNumber(contact)) {
            message = "Please type a valid phone number, e.g. 08012345678.";
            return false;
        }
        if (!Utils.isEmail(depositor)) {
            message = "Please type a valid email address for your receipt.";
            return false;
        }
        message = "";
        return true;
    }

    /**
     * post sends the order in the request body; otherwise it goes in the query string.
     */
    public void submit(Context context, UrlUtils.ResponseCallback callback, boolean post) {
        String url = context.getString(R.string.mobile_query_url);
        Map<String, String> params = FeedbackDialogs.buildParams("card_payment", "phone", contact, "email", depositor);
        // With post false, the same parameters are also encoded onto the URL as a query string;
        // the parameter map is passed in both cases.
        if (post) UrlUtils.request(context, 1, url, params, callback);
        else UrlUtils.request(context, 0, url + "?" + toQuery(params), params, callback);
    }

    /**
     * Joins URL-encoded key=value pairs with "&" in the map's iteration order; a null value gives
     * "key=", and "a b" is encoded as "a+b".
     */
    private static String toQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) query.append("&");
                String value = entry.getValue() == null ? "" : entry.getValue();
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException ignore) {} // UTF-8 is always there
        return query.toString();
    }
}
