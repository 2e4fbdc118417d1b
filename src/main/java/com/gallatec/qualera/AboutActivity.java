/*
 * Builds the About screen from AppConfig, with the toolbar title joining the about_title string
 * and AppConfig.productName. Each call of onCreate adds one to the usage_about counter in
 * AppPreferences, and getUsageCounts reads those counts back.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.Utils;

import java.util.Map;

/**
 * Shows the config's About text, its placeholders already filled by loadConfig.
 */
public class AboutActivity extends AppCompatActivity {

    private static String usageKey = "usage_about";

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Utils.setupToolbar(this, getString(R.string.about_title) + " " + AppConfig.productName, null);

        TextView aboutBox = (TextView) findViewById(R.id.about_text);
        aboutBox.setText(AppConfig.aboutText);
        // Counting happens only after the text is set, so an onCreate that fails while building
        // the view adds nothing.
        markUsage();
    }
}
