package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The activation screen. For now it shows this install's product key, which an activation code
 * is issued for, with a button to copy it.
 */
public class ProActActivity extends AppCompatActivity {

    private static String usageKey = "usage_proact";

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
        setContentView(R.layout.activity_pro_act);
        setupToolbar(getString(R.string.activation_title));

        TextView keyBox = (TextView) findViewById(R.id.product_key_box);
        keyBox.setText(AppConfig.productKey);

        findViewById(R.id.copy_product_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.copyToClipboard(AppConfig.productKey);
                Toast.makeText(ProActActivity.this, R.string.copied_name, Toast.LENGTH_SHORT).show();
            }
        });
        markUsage();
    }
}
