/*
 * Shows the service's leaderboard in a RecyclerView. onCreate sets up the list and calls
 * loadLeaderboard, which posts a "leaderboard" query. On success, each JSON object becomes a
 * LeaderboardEntry and a fresh adapter replaces the list. On failure, a toast is shown and the
 * current list is kept. The menu's update item runs the same request again.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.exam.ui.LeaderboardAdapter;
import app.steps.LeaderboardEntry;

import com.android.volley.Request;
import com.gallatec.csnews.jamb.utme.R;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.AppPreferences;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.UrlUtils;
import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches the leaderboard from the web service and lists it, one LeaderboardEntry per row. The
 * service answers with a JSON array of objects whose values are all strings; "Refresh" fetches it
 * again.
 */
public class LeaderboardActivity extends AppCompatActivity {

    private static String usageKey = "usage_leaderboard";

    /**
     * Must be set up with its layout manager before loadLeaderboard runs, since the success
     * callback sets the adapter on it.
     */
    RecyclerView listView;

    public static Map<String, Integer> getUsageCounts() {
        return AppPreferences.getInstance().getUsageCount(usageKey);
    }

    public static void markUsage() {
        AppPreferences.getInstance().addToInt(usageKey, 1, true);
    }

    private void loadLeaderboard() {

        // Each success installs a new adapter instead of updating the old one, so a refresh shows
        // exactly the latest response.
        UrlUtils.ResponseCallback callback = new UrlUtils.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                List<LeaderboardEntry> items = new ArrayList<>();
                // Gson reads each object as a LinkedTreeMap, the map LeaderboardEntry is built from.
                List<LinkedTreeMap<String, String>> rows = new Gson().fromJson(response, List.class);
                for (LinkedTreeMap<String, String> row : rows)
                    items.add(new LeaderboardEntry(row));
                listView.setAdapter(new LeaderboardAdapter(items, LeaderboardActivity.this));
            }

            @Override
            public void onError(String error) {
                Toast.makeText(LeaderboardActivity.this, R.string.leaderboard_failed, Toast.LENGTH_LONG).show();
            }
        };

        // A POST to the mobile query URL with parameters built by FeedbackDialogs for
        // "leaderboard". The answer arrives later through the callback.
        UrlUtils.request(this, Request.Method.POST, getString(R.string.mobile_query_url),
                FeedbackDialogs.buildParams("leaderboard"), callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.leaderboard_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The update item fetches the leaderboard again. Any other item goes to the default
        // handling.
        if (item.getItemId() == R.id.updateMenu) {
            loadLeaderboard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        Utils.setupToolbar(this, getString(R.string.leaderboard_title), null);

        listView = (RecyclerView) findViewById(R.id.leaderboard_list);
        listView.setLayoutManager(new LinearLayoutManager(this));

        // The first fetch starts here; the list stays empty until the callback runs.
        loadLeaderboard();
        markUsage();
    }
}
