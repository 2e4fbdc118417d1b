package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import org.jsoup.nodes.Element;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Lists the saved exam results, newest first. A tap shows one in full, a long tap deletes it, and
 * the menu clears them all. The screen closes when none is left.
 */
public class ResultHistoryActivity extends AppCompatActivity {

    private static String usageKey = "usage_result_history";

    private ListView listView;
    private final List<String> dates = new ArrayList<>();

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    static String formatDate(String date) {
        return DateFormat.getDateTimeInstance().format(new Date(Long.valueOf(date)));
    }

    static double percentOf(Element result) {
        double max = Double.valueOf(result.attr("max"));
        return max > 0 ? CommonUtils.roundDecimal(Double.valueOf(result.attr("score")) * 100 / max, 1) : 0;
    }

    private void loadResults() {
        List<Element> results = AppConfig.getResults(this);
        if (results.size() == 0) {
            finish();
            return;
        }
        dates.clear();
        List<String> rows = new ArrayList<>();
        for (Element result : results) {
            dates.add(result.attr("date"));
            rows.add(String.format("%s (%s) - %s%%\n%s, %s", result.attr("title"), result.attr("mode"),
                    CommonUtils.formatDecimal(percentOf(result)), result.attr("user"),
                    formatDate(result.attr("date"))));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void showResult(String date) {
        Element result = AppConfig.getResult(this, date);
        Element item = result.getElementsByTag("item").first();
        WebView webView = new WebView(this);
        Utils.loadHtml(webView, item != null ? item.text() : "");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(result.attr("title") + " - " + formatDate(date));
        builder.setView(webView);
        builder.setPositiveButton(R.string.close, null);
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.result_history_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.clear_results_menu) {
            return super.onOptionsItemSelected(item);
        }
        AppConfig.initResults(this);
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_history);
        Utils.setupToolbar(this, getString(R.string.result_history_menu), null);
        listView = (ListView) findViewById(R.id.result_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showResult(dates.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                AppConfig.removeResult(ResultHistoryActivity.this, dates.get(position));
                loadResults();
                return true;
            }
        });
        loadResults();
        markUsage();
    }
}
