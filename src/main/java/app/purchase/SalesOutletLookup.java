/*
 * Checks a state and an address, then posts a "sales_outlets" request that carries both. isValid
 * stops at the first failure and leaves its text in message; a pass clears message.
 */
package app.purchase;

import android.content.Context;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.UrlUtils;
import com.qualera.gen.Utils;

/**
 * Asks for the sales outlets near an address in a state.
 */
public class SalesOutletLookup {
    String state, address;
    public String message = "";

    /**
     * Values are stored as typed, without trimming, so the state must match an entry of the list
     * exactly.
     */
    public SalesOutletLookup(String state, String address) {
        this.state = state;
        this.address = address;
    }

    // The state must be one of Utils.STATES, upper-case.
    public boolean isValid() {
        // Utils.STATES is one comma-separated string, split here into the list of names the state
        // is matched against.
        if (!Utils.contains(Utils.STATES.split(","), state)) {
            message = "Please type a Nigerian state, e.g. Lagos.";
            return false;
        }
        // The address is checked only after the state, so a bad state's message is the one shown.
        if (address.length() == 0) {
            message = "Please type your town or address, so I can find the outlets near you.";
            return false;
        }
        message = "";
        return true;
    }

    public void submit(Context context, UrlUtils.ResponseCallback callback) {
        UrlUtils.request(context, 1, context.getString(R.string.mobile_query_url),
                FeedbackDialogs.buildParams("sales_outlets", "state", state, "address", address), callback);
    }
}
