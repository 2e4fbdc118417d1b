package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the summary of one literature text, given in the "title" and "summary" extras.
 */
public class LiteratureContentActivity extends AppCompatActivity {

    private static String usageKey = "usage_literature_content";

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

    private void setupToolbar(String mTitle) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // keep the toolbar fixed while the content scrolls
        p.setScrollFlags(0);
        toolbar.setLayoutParams(p);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(mTitle);
        toolbar.setTitle(mTitle);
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
        setContentView(R.layout.activity_literature_content);
        setupToolbar(getIntent().getStringExtra("title"));

        TextView summaryBox = (TextView) findViewById(R.id.literature_summary_box);
        summaryBox.setText(getIntent().getStringExtra("summary"));

        markUsage();
    }
}
