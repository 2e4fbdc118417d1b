package com.qualera.gen;

import android.content.Context;

import java.math.BigInteger;

/**
 * Derives this install's product key and the activation code that goes with it. The key comes
 * from the product identity and the "pif" preference, written in the pchar alphabet; the code is
 * a hash of the key, which a stored activation key must equal.
 */
public class LicenseUtils {

    // Set by AppConfig.loadConfig before init().
    public static Context context;
    public static String productName, productShortName, productVersion, authorId, pchars;

    // Read after init() or generateKey().
    public static String licenseKey, activationCode;

    static int groupCount = 4, groupLength = 4;

    /**
     * A first start gives this install its own pif, so no two installs share a key.
     */
    public static void init() {
        AppPreferences prefs = AppPreferences.getInstance();
        if (prefs.getString("pif").length() == 0) {
            prefs.setString("pif", Utils.randomAlphanumeric(8));
        }
        generateKey();
    }

    /**
     * Derives the key and its activation code from the current pif, so a pif changed by the
     * server gives a new key that the old activation code no longer matches.
     */
    public static String generateKey() {
        String pif = AppPreferences.getInstance().getString("pif");
        String identity = context.getPackageName() + "|" + productName + "|" + productShortName + "|" +
                productVersion + "|" + authorId + "|" + pif;
        licenseKey = toKeyText(CryptoUtils.sha1Hex(identity));
        activationCode = toKeyText(CryptoUtils.scrambleAndHash(licenseKey + "|" + authorId + "|" + productShortName));
        return licenseKey;
    }

    // Writes the hex digest as digits of the pchar alphabet, lowest first, in groups joined by "-".
    private static String toKeyText(String hex) {
        BigInteger value = new BigInteger(hex, 16);
        BigInteger base = BigInteger.valueOf(pchars.length());
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < groupCount * groupLength; i++) {
            if (i > 0 && i % groupLength == 0) {
                key.append('-');
            }
            BigInteger[] parts = value.divideAndRemainder(base);
            key.append(pchars.charAt(parts[1].intValue()));
            value = parts[0];
        }
        return key.toString();
    }
}
