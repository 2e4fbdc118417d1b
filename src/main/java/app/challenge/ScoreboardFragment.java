/*
 * Shows a list of challenge rounds, with the contestant's rank in each, built from what
 * ChallengeData keeps, and refreshes it from the server. onCreateView binds the stored data first,
 * then fetch() posts "challenge_scoreboard" with the phone number. keep() stores the answer, and
 * bind() rebuilds the rows when the view is still there. A row's position p maps to round p + 1.
 */
package app.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the rounds that have a scoreboard, with the contestant's rank in each. The scoreboards and
 * rankings are fetched from the challenge server and kept, so the last ones show offline.
 */
public class ScoreboardFragment extends ServerTabFragment {
    /**
     * Rebuilt on every bind, so openScoreboard always reads the newest data.
     */
    ChallengeItems items;

    ListView scoreboardList;

    @Override
    void bind(){
        // Scoreboard i and ranking i both belong to round i + 1.
        items = new ChallengeItems(challenge.getScoreboard(), challenge.getRankings());
        List<String> rows = new ArrayList<>();
        // Rows stop at the first round without a scoreboard, so they are consecutive from round 1
        // and position 0 is round 1, as onItemClick assumes.
        for(int round = 1; items.hasScoreboard(round); round++){
            rows.add(challenge.competition.get(round - 1) + "\nYour Rank: " + items.getRanking(round));
        }
        scoreboardList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }

    private void openScoreboard(int round){
        Intent intent = new Intent(getContext(), ChallengeScoreboardActivity.class);
        intent.putExtra("round", String.valueOf(round));
        intent.putExtra("rank_data", items.getRanking(round));
        // The scoreboard goes to the activity as a JSON string, because an intent extra can't take
        // the map itself.
        intent.putExtra("data", AppConfig.gson.toJson(items.getScoreboard(round)));
        startActivity(intent);
    }

    @Override
    String location(){
        return "challenge_scoreboard";
    }

    @Override
    void keep(String response){
        // {"scoreboards": [column map per round], "rankings": [rank text per round]}
        LinkedTreeMap<String, Object> answer = AppConfig.gson.fromJson(response, new LinkedTreeMap<String, Object>().getClass());
        // Both casts are unchecked: Gson parses into a raw LinkedTreeMap, so a reply with a
        // different shape fails here or later, when the data is read.
        challenge.saveScoreboard((List<LinkedTreeMap<String, List<String>>>) answer.get("scoreboards"));
        challenge.saveRankings((List<String>) answer.get("rankings"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_scoreboard, container, false);
        scoreboardList = v.findViewById(R.id.challenge_scoreboard_list);
        // It is set before fetch() runs at the end of this method, because fetch() shows it right
        // away.
        progressBar = v.findViewById(R.id.progress_bar);
        bind();
        scoreboardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openScoreboard(position + 1);
            }
        });
        fetch();
        return v;
    }
}
