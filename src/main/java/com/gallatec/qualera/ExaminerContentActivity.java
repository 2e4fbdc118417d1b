/*
 * Shows one examiners' report. The "key" extra is split into subject and year for the toolbar
 * title and subtitle, and the HTML stored under that key in the catalogue loaded by
 * ExaminerActivity.loadReports is shown in a WebView.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.Utils;

import java.util.Map;

/**
 * Shows one examiners' report, chosen by its catalogue key in the "key" extra.
 */
public class ExaminerContentActivity extends AppCompatActivity {

    private static String usageKey = "usage_examiner_content";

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
        setContentView(R.layout.activity_examiner_content);

        // The extra must be present and contain "|"; otherwise splitKey or the use of parts[1]
        // fails.
        String key = getIntent().getStringExtra("key");
        String[] parts = ExaminerActivity.splitKey(key);
        Utils.setupToolbar(this, parts[0], parts[1]);

        WebView reportBox = (WebView) findViewById(R.id.examiner_report_box);
        // The catalogue is read and decrypted again on every opening. A key absent from it passes
        // null to loadHtml.
        Utils.loadHtml(reportBox, ExaminerActivity.loadReports(this).get(key));

        markUsage();
    }
}
