/*
 * Shows a scoreboard built entirely from intent extras: "round" as a numeric string, "rank_data"
 * as display text, and "data" as JSON mapping column names to value lists. onCreate parses the
 * JSON into a map, turns it into rows with ScoreRow.fromColumns and shows them in a RecyclerView
 * through ScoreboardAdapter, with the rank text above the list. round must be read before
 * setupToolbar, because the subtitle uses it.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import app.challenge.ScoreRow;
import app.challenge.ScoreboardAdapter;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeScoreboardActivity extends AppCompatActivity
{
    /**
     * Counter key, kept separate from the one in ChallengeActivity.
     */
    private static String usageKey = "usage_challenge_scoreboard";
    int round;
    String rankData;

    private void populateList(RecyclerView recyclerView, List<ScoreRow> rows)
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ScoreboardAdapter(rows, this));
    }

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
        // Reads the round field, so onCreate has to assign round before calling this method;
        // otherwise the subtitle shows "Round 0".
        toolbar.setSubtitle("Round " + round);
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
        // The value is stored as returned by getInt, without any check.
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
        setContentView(R.layout.activity_challenge_scoreboard);


        // Parsing through Double accepts "3.0" as well as "3" and truncates "3.7" to 3; a missing
        // extra throws NullPointerException, and non-numeric text throws NumberFormatException.
        round = Double.valueOf(this.getIntent().getStringExtra("round")).intValue();
        rankData = this.getIntent().getStringExtra("rank_data");
        Intent intent = this.getIntent();
        LinkedTreeMap<String, List<String>> columns = new LinkedTreeMap<>();
        // The empty map from the line above is only used for its class, so Gson gets the raw
        // LinkedTreeMap type and the List<String> element type is not checked at runtime.
        columns = AppConfig.gson.fromJson(intent.getStringExtra("data"), columns.getClass());
        List<ScoreRow> rows = ScoreRow.fromColumns(columns);

        String title = "Challenge Scoreboard";
        setupToolbar(title);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        TextView rankBox = (TextView) findViewById(R.id.rank_box);
        // rankData is shown unchanged; if the extra is missing, string concatenation shows "Your
        // Rank: null".
        rankBox.setText("Your Rank: " + rankData);
        populateList(recyclerView, rows);
        recordUsage();

    }
}
