package app.purchase;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.UrlUtils;
import com.qualera.gen.Utils;

/**
 * Activation with a recharge PIN, either sent online or by SMS to the SMS parser number. Spaces and
 * dashes in the PIN are dropped.
 */
public class PinActivator {
    String pin, contact;

    public PinActivator(String pin, String contact) {
        this.pin = pin.replaceAll("[\\s\\-]", "");
        this.contact = contact;
    }

    // 8 to 20 letters or digits, and a phone number for the reply
    public boolean isValid() {
        return pin.matches("^[A-Za-z0-9]{8,20}$") && Utils.isPhoneNumber(contact);
    }

    public String getSmsBody() {
        return "PIN*" + pin + "*" + AppConfig.productKey + "*" + contact;
    }

    // Copies the SMS text, so the user can paste it into the SMS app.
    public void prepare(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("PIN", getSmsBody()));
        }
    }

    public void activate(Context context, UrlUtils.ResponseCallback callback) {
        UrlUtils.request(context, 1, context.getString(R.string.mobile_query_url),
                FeedbackDialogs.buildParams("pin_activation", "pin", pin, "phone", contact), callback);
    }
}
