package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one examiners' report, chosen by its catalogue key in the "key" extra.
 */
public class ExaminerContentActivity extends AppCompatActivity {

    private static String usageKey = "usage_examiner_content";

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

    private void setupToolbar(String mTitle, String subtitle) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // keep the toolbar fixed while the content scrolls
        p.setScrollFlags(0);
        toolbar.setLayoutParams(p);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(mTitle);
        toolbar.setTitle(mTitle);
        toolbar.setSubtitle(subtitle);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examiner_content);

        String key = getIntent().getStringExtra("key");
        String[] parts = ExaminerActivity.splitKey(key);
        setupToolbar(parts[0], parts[1]);

        WebView reportBox = (WebView) findViewById(R.id.examiner_report_box);
        Utils.loadHtml(reportBox, ExaminerActivity.loadReports(this).get(key));

        markUsage();
    }
}
