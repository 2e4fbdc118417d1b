/*
 * Shows one literature text: the "title" extra becomes the toolbar title and the "summary" extra
 * fills a TextView, with no file access.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.Utils;

import java.util.Map;

/**
 * Shows the summary of one literature text, given in the "title" and "summary" extras.
 */
public class LiteratureContentActivity extends AppCompatActivity {

    private static String usageKey = "usage_literature_content";

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_literature_content);
        // A missing extra gives null here, since nothing checks for it.
        Utils.setupToolbar(this, getIntent().getStringExtra("title"), null);

        TextView summaryBox = (TextView) findViewById(R.id.literature_summary_box);
        summaryBox.setText(getIntent().getStringExtra("summary"));

        markUsage();
    }
}
