package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the config's About text, its placeholders already filled by loadConfig.
 */
public class AboutActivity extends AppCompatActivity {

    private static String usageKey = "usage_about";

    private void setupToolbar(String mTitle) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // keep the toolbar fixed while the content scrolls
        p.setScrollFlags(0);
        toolbar.setLayoutParams(p);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(mTitle);
        toolbar.setTitle(mTitle);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public static Map<String, Integer> getUsageCounts() {

        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> tmp = new HashMap<>();

        Integer count = prefs.getInt(usageKey);
        tmp.put(usageKey, count);

        return tmp;
    }

    public static void markUsage() {

        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addToInt(usageKey, 1, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar(getString(R.string.about_title) + " " + AppConfig.productName);

        TextView aboutBox = (TextView) findViewById(R.id.about_text);
        aboutBox.setText(AppConfig.aboutText);
        markUsage();
    }
}
