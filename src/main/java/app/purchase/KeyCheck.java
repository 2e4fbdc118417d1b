package app.purchase;

import com.qualera.gen.LicenseUtils;

/**
 * Checks an activation key offline: only the activation code LicenseUtils derived for this install
 * passes.
 */
public class KeyCheck {
    String key;

    public KeyCheck(String key) {
        this.key = key;
    }

    public boolean hasObjective() {
        return key != null && key.length() > 0 && key.equals(LicenseUtils.activationCode);
    }
}
