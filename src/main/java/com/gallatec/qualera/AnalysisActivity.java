/*
 * Charts one bar per subject from every saved result that AppConfig.getResults returns. readData
 * turns the JSON in a result's data element into topic arrays per subject. showCharts sums them
 * across all results and plots each subject's percentage. When there are no results, onCreate
 * shows the empty box and builds no chart. Each onCreate also counts one use under usage_analysis.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.steps.ChartBuilder;

import com.gallatec.csnews.jamb.utme.R;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.Utils;

import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Charts the saved results: the average percentage of each subject over all of them.
 */
public class AnalysisActivity extends AppCompatActivity {

    private static String usageKey = "usage_analysis";

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    /**
     * The topics per subject saved with a result, each {score, max score, item count}.
     */
    @SuppressWarnings("unchecked")
    private static LinkedHashMap<String, LinkedHashMap<String, Double[]>> readData(Element result) {
        // A result with no data element is read as {}, so it adds no subjects to the chart.
        Element data = result.getElementsByTag("data").first();
        LinkedHashMap<String, LinkedTreeMap<String, ArrayList<Double>>> map =
                AppConfig.gson.fromJson(data != null ? data.text() : "{}", LinkedHashMap.class);
        return CommonUtils.convertTreeMap(map);
    }

    private void showCharts(List<Element> results) {
        // Each subject maps to {score sum, max score sum}. The LinkedHashMap keeps subjects in the
        // order they first appear across the results, which is also the bar order.
        LinkedHashMap<String, double[]> subjectTotals = new LinkedHashMap<>();
        for (Element result : results) {
            LinkedHashMap<String, LinkedHashMap<String, Double[]>> data = readData(result);
            for (String subject : data.keySet()) {
                double[] total = subjectTotals.get(subject);
                if (total == null) {
                    total = new double[2];
                    subjectTotals.put(subject, total);
                }
                // Only the first two entries of each topic array are summed, and the item count is
                // not used. For example, topics {6,10} and {3,5} in one result and {8,10} in
                // another give {17,25} and a bar of 17*100/25 = 68.
                for (Double[] topic : data.get(subject).values()) {
                    total[0] += topic[0];
                    total[1] += topic[1];
                }
            }
        }
        Double[] averages = new Double[subjectTotals.size()];
        String[] subjects = subjectTotals.keySet().toArray(new String[subjectTotals.size()]);
        for (int i = 0; i < subjects.length; i++) {
            double[] total = subjectTotals.get(subjects[i]);
            // A subject whose max sum is 0 gets 0 rather than a division by zero.
            averages[i] = total[1] > 0 ? CommonUtils.roundDecimal(total[0] * 100 / total[1], 1) : 0;
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.chart_list_layout);
        TextView titleView = new TextView(this);
        titleView.setText(R.string.subject_average_title);
        layout.addView(titleView);
        // The chart is as wide as the layout and 240 dp high, converted to pixels for this screen.
        layout.addView(new ChartBuilder(this).buildBarChart(averages, subjects, "%"),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(this, 240)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        Utils.setupToolbar(this, getString(R.string.performance_analysis_title), null);
        List<Element> results = AppConfig.getResults(this);
        findViewById(R.id.empty_box).setVisibility(results.size() == 0 ? View.VISIBLE : View.GONE);
        if (results.size() > 0) {
            showCharts(results);
        }
        markUsage();
    }
}
