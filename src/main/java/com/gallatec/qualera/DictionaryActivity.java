/*
 * Hosts a DictionaryView inside this activity's layout and shows the dictionary name in the
 * activity toolbar rather than in the view's own title bar. The view is created in onCreate, after
 * the layout exists. onDestroy stops any speech the view started and drops the reference. getUsage
 * and recordUsage work the same way as in the other activities, under this class's own key.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.DictionaryView;

import java.util.HashMap;
import java.util.Map;

public class DictionaryActivity extends AppCompatActivity
{
    private static String usageKey = "usage_dictionary";
    /**
     * Null until onCreate creates it and set back to null in onDestroy; the null check in
     * onDestroy covers a destroy that happens before creation finished.
     */
    DictionaryView dictionaryHelper = null;

    private void setupToolbar(String mTitle)
    {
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
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    public static Map<String, Integer> getUsage()
    {
        AppPreferences prefs = AppPreferences.getInstance();
        Map<String, Integer> ret = new HashMap<>();
        Integer val = prefs.getInt(usageKey);
        ret.put(usageKey, val);
        return ret;
    }

    public static void recordUsage()
    {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addToInt(usageKey, 1, true);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        // The title comes from a string resource instead of a literal.
        setupToolbar(getString(R.string.subject_dictionary_name));

        View container = findViewById(R.id.dictionary_parent_container);
        // Built after setContentView, so the container lookup finds the inflated view.
        dictionaryHelper = new DictionaryView(this, container);
        // The toolbar already shows the dictionary name, so the view's own title bar would
        // duplicate it.
        dictionaryHelper.hideTitleBar();
    }

    @Override
    protected void onDestroy()
    {
        if (dictionaryHelper != null)
        {
            // Stops speech before the reference is dropped, so audio does not keep playing after
            // the screen closes.
            dictionaryHelper.stopSpeaking();
            dictionaryHelper = null;
        }
        super.onDestroy();
    }


}
