package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.UrlUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the config's website pages by name. A tap opens the page's address.
 */
public class WebsiteActivity extends AppCompatActivity {

    private static String usageKey = "usage_website";

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);
        Utils.setupToolbar(this, getString(R.string.websites_title), null);

        // The names keep the order of the WebsitePages rows.
        final List<String> names = new ArrayList<>(AppConfig.websitePageMap.keySet());
        ListView listView = (ListView) findViewById(R.id.website_list);
        listView.setAdapter(Utils.createAdapter(this, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UrlUtils.openUrl(WebsiteActivity.this, AppConfig.websitePageMap.get(names.get(position)));
            }
        });
        markUsage();
    }
}
