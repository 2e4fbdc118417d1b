/*
 * Normalises a product code to trimmed upper case and checks it, setting message on failure.
 * submit asks the price online under the action "price", and getSmsBody gives the same question as
 * the text "PRICE*" followed by the code.
 */
package app.purchase;

import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.UrlUtils;

/**
 * Asks the price of a product code online; getSmsBody is the same question as an SMS.
 */
public class PriceLookup {
    String code;
    public String message = "";

    public PriceLookup(String code) {
        // For example " ab-12 " becomes "AB-12".
        this.code = code.trim().toUpperCase();
    }

    public boolean isValid() {
        // The + needs at least one character, so an empty code fails here too.
        if (!code.matches("^[A-Z0-9\\-]+$")) {
            message = "Please type the product code, e.g. the code on the product's page.";
            return false;
        }
        message = "";
        return true;
    }

    public void submit(UrlUtils.ResponseCallback callback) {
        // The application context is used, so submit needs no Context from the caller.
        AppController app = AppController.getInstance();
        UrlUtils.request(app, 1, app.getString(R.string.mobile_query_url),
                FeedbackDialogs.buildParams("price", "code", code), callback);
    }

    public String getSmsBody() {
        return "PRICE*" + code;
    }
}
