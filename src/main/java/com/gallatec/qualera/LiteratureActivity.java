/*
 * Lists the prescribed literature texts and opens one on a tap. loadTexts parses the text asset
 * into a title-to-summary map in file order. onCreate copies its keys into titles, so a row
 * position gives both the title and, through the map, its summary. Both are passed as extras to
 * LiteratureContentActivity.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the prescribed literature texts of app/lit.txt, a plain text file: a line starting with
 * "# " gives a text's title, and the lines after it, up to the next title, its summary.
 */
public class LiteratureActivity extends AppCompatActivity {

    private static String usageKey = "usage_literature";

    /**
     * Built from the keys of texts in the same order, so a list position maps straight to its
     * title.
     */
    List<String> titles = new ArrayList<>();
    LinkedHashMap<String, String> texts;

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    /**
     * Title to summary, in file order. Lines before the first title are skipped.
     */
    public static LinkedHashMap<String, String> loadTexts(Context context) {
        LinkedHashMap<String, String> texts = new LinkedHashMap<>();
        String title = null;
        StringBuilder summary = new StringBuilder();
        // The pattern "\r?\n" splits on both Unix and Windows line endings, so "\r" never ends up
        // in a title or summary.
        for (String line : FileUtils.readAssetText(context, "app/lit.txt").split("\r?\n")) {
            // Only "# " with a space marks a title, so "#Title" stays summary text. Meeting a
            // title first stores the previous one's summary. A repeated title replaces the earlier
            // summary but keeps its first position.
            if (line.startsWith("# ")) {
                if (title != null)
                    texts.put(title, summary.toString().trim());
                title = line.substring(2).trim();
                summary = new StringBuilder();
            } else if (title != null) {
                summary.append(line).append("\n");
            }
        }
        // The last text has no title after it to trigger storing, so it is stored here. For
        // example, "# A\nx\ny\n# B\nz" gives {A: "x\ny", B: "z"}.
        if (title != null)
            texts.put(title, summary.toString().trim());
        return texts;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_literature);
        Utils.setupToolbar(this, String.format(getString(R.string.literature_title), AppConfig.examName), null);

        texts = loadTexts(this);
        titles = new ArrayList<>(texts.keySet());

        ListView textList = (ListView) findViewById(R.id.literature_list);
        textList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        textList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LiteratureActivity.this, LiteratureContentActivity.class);
                intent.putExtra("title", titles.get(position));
                // The summary travels in the intent, so the content screen never reads the asset.
                intent.putExtra("summary", texts.get(titles.get(position)));
                startActivity(intent);
            }
        });

        markUsage();
    }
}
