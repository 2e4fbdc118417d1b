package app.challenge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ChallengeDataProvider;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the rounds that have a scoreboard, with the contestant's rank in each. The scoreboards and
 * rankings are fetched from the challenge server and kept, so the last ones show offline.
 */
public class ScoreboardFragment extends Fragment {
    ChallengeData challenge;
    ChallengeItems items;

    ListView scoreboardList;
    ProgressBar progressBar;

    private void bindScoreboards(){
        // Scoreboard i and ranking i both belong to round i + 1.
        items = new ChallengeItems(challenge.getScoreboard(), challenge.getRankings());
        List<String> rows = new ArrayList<>();
        for(int round = 1; items.hasItem(round); round++){
            rows.add(challenge.competition.get(round - 1) + "\nYour Rank: " + items.getLabel(round));
        }
        scoreboardList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }

    private void openScoreboard(int round){
        Intent intent = new Intent(getContext(), ChallengeScoreboardActivity.class);
        intent.putExtra("round", String.valueOf(round));
        intent.putExtra("rank_data", items.getLabel(round));
        intent.putExtra("data", AppConfig.gson.toJson(items.getItem(round)));
        startActivity(intent);
    }

    private void fetchScoreboards(){
        Map<String, String> params = FeedbackDialogs.buildParams("challenge_scoreboard", "phone", challenge.phone);

        final Context context = getContext().getApplicationContext();
        progressBar.setVisibility(View.VISIBLE);
        UrlUtils.request(context, 1, context.getString(R.string.mobile_query_url), params, new UrlUtils.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // {"scoreboards": [column map per round], "rankings": [rank text per round]}
                LinkedTreeMap<String, Object> answer = AppConfig.gson.fromJson(response, new LinkedTreeMap<String, Object>().getClass());
                challenge.saveScoreboard((List<LinkedTreeMap<String, List<String>>>) answer.get("scoreboards"));
                challenge.saveRankings((List<String>) answer.get("rankings"));
                if(getView() == null) return;
                progressBar.setVisibility(View.GONE);
                bindScoreboards();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.challenge_network_failed, Toast.LENGTH_LONG).show();
                if(getView() == null) return;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_scoreboard, container, false);
        scoreboardList = v.findViewById(R.id.challenge_scoreboard_list);
        progressBar = v.findViewById(R.id.progress_bar);
        bindScoreboards();
        scoreboardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openScoreboard(position + 1);
            }
        });
        fetchScoreboards();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.leaderboard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.updateMenu){
            fetchScoreboards();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ChallengeDataProvider or this cast throws.
        challenge = ((ChallengeDataProvider)context).get();
    }
}
