/*
 * Lists the chief examiners' reports from an encrypted asset catalogue. loadReports reads and
 * decrypts it into a map. onCreate shows each key as "Subject (Year)" and, on a tap, starts
 * ExaminerContentActivity with the raw key. That screen calls loadReports again and looks up the
 * report text by the same key. The keys field and the adapter's names list are built in the same
 * order, so a row position indexes both.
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
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Lists the chief examiners' reports. The catalogue is reportFolderPath/mconf.tdl, encrypted like
 * the main config: a JSON object of strings whose keys are "Subject|Year" and whose values are the
 * report texts in HTML.
 */
public class ExaminerActivity extends AppCompatActivity {

    private static String usageKey = "usage_examiner";

    /**
     * Filled in onCreate from the catalogue's key set. The click listener reads it by row
     * position, so its order must match the names handed to the adapter.
     */
    List<String> keys = new ArrayList<>();

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    /**
     * Keeps the file's order.
     */
    public static LinkedHashMap<String, String> loadReports(Context context) {
        // The path is reportFolderPath joined with configFile.
        String data = FileUtils.readAssetEncoded(context,
                Utils.joinPath(new String[]{AppConfig.reportFolderPath, AppConfig.configFile}), true);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Any failure in decryption or JSON parsing is swallowed and leaves the empty map, so the
        // list simply shows no rows.
        try {
            String decrypted = CryptoUtils.decryptWithDefaultKey(data);
            map = AppConfig.gson.fromJson(decrypted, map.getClass());
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * Splits a catalogue key into subject and year.
     */
    public static String[] splitKey(String key) {
        // split takes a regex, where a bare "|" would match the empty string, so it is quoted. For
        // example, "Biology|2015" gives {"Biology", "2015"}.
        return key.split(Pattern.quote("|"));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examiner);
        Utils.setupToolbar(this, AppConfig.fillTemplate("Examiners' Report"), null);

        keys = new ArrayList<>(loadReports(this).keySet());
        List<String> names = new ArrayList<>();
        for (String key : keys) {
            String[] parts = splitKey(key);
            // Assumes every key holds a "|"; a key without one yields a single part, and parts[1]
            // throws.
            names.add(parts[0] + " (" + parts[1] + ")");
        }

        ListView reportList = (ListView) findViewById(R.id.examiner_report_list);
        reportList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ExaminerActivity.this, ExaminerContentActivity.class);
                intent.putExtra("key", keys.get(position));
                startActivity(intent);
            }
        });

        markUsage();
    }
}
