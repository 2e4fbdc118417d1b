/*
 * Gathers the device's make, model and Android release into a string map for the usage report.
 */
package app.core.system;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes the device and its Android release, for the usage report.
 */
public class SystemInfo {

    public static Map<String, String> collect() {
        // A LinkedHashMap keeps the entries in the order they are put here.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("device", Build.DEVICE);
        info.put("product", Build.PRODUCT);
        info.put("os", "Android " + Build.VERSION.RELEASE);
        info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        return info;
    }
}
