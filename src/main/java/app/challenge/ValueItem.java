package app.challenge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.csnews.jamb.utme.R;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.AppConfig;
import com.qualera.gen.ChallengeDataProvider;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.RepeatingTask;
import com.qualera.gen.UrlUtils;
import com.qualera.gen.Utils;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Competition tab: one row per round of the schedule with its state, counted down every
 * second. Tapping a round that has started asks the challenge server for the contestant's result
 * in it, which is saved and shown.
 */
public class ValueItem extends Fragment {
    ChallengeData challenge;

    ListView roundList;
    ProgressBar progressBar;
    RoundAdapter adapter;
    RepeatingTask ticker;

    /**
     * Rounds are numbered from 1, as ChallengeData counts them.
     */
    public String getState(int round){
        if(challenge.isCompleted(round))
            return getString(R.string.challenge_round_completed);
        if(challenge.hasNotStarted(round))
            return String.format(getString(R.string.challenge_round_starts_in),
                    Utils.formatDuration(new Duration(DateTime.now(), challenge.getStartTime(round))));
        if(challenge.isInProgress(round))
            return String.format(getString(R.string.challenge_round_in_progress),
                    CommonUtils.formatShortDuration(challenge.getRemainingSeconds(round)).trim());
        if(challenge.isAvailable(round))
            return String.format(getString(R.string.challenge_round_closing),
                    CommonUtils.formatShortDuration(challenge.getSecondsUntilEnd(round)).trim());
        return getString(R.string.challenge_round_closed);
    }

    private String resultText(int round){
        String text = "";
        LinkedTreeMap<String, String> result = challenge.loadResults().get(String.valueOf(round));
        for(Map.Entry<String, String> entry : result.entrySet()){
            text += entry.getKey() + ": " + entry.getValue() + "\n";
        }
        return text.trim();
    }

    private void fetchResult(final int round){
        if(!challenge.isProfileComplete()){
            Toast.makeText(getContext(), R.string.challenge_register_first, Toast.LENGTH_LONG).show();
            return;
        }
        final String title = challenge.competition.get(round - 1);
        Map<String, String> params = FeedbackDialogs.buildParams("challenge_result",
                "phone", challenge.phone, "round", String.valueOf(round));

        final Context context = getContext().getApplicationContext();
        progressBar.setVisibility(View.VISIBLE);
        UrlUtils.request(context, 1, context.getString(R.string.mobile_query_url), params, new UrlUtils.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The answer is the round's result as one JSON object of strings.
                LinkedTreeMap<String, String> result = AppConfig.gson.fromJson(response, new LinkedTreeMap<String, String>().getClass());
                challenge.saveResult(round, result);
                if(getView() == null) return;
                progressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                Utils.showAlert(getContext(), resultText(round), title);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, R.string.challenge_network_failed, Toast.LENGTH_LONG).show();
                if(getView() == null) return;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    class RoundAdapter extends ArrayAdapter<String> {
        RoundAdapter(Context context, List<String> labels){
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, labels);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            TextView stateBox = row.findViewById(android.R.id.text2);
            String state = getState(position + 1);
            // A saved result is shown under its round whatever the round's state.
            if(challenge.hasResult(position + 1))
                state += "\n" + resultText(position + 1);
            stateBox.setText(state);
            return row;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_competition, container, false);
        roundList = v.findViewById(R.id.challenge_round_list);
        progressBar = v.findViewById(R.id.progress_bar);

        List<String> labels = new ArrayList<>();
        for(int i = 1; i <= challenge.noCompetition; i++){
            labels.add(challenge.competition.get(i - 1) + " - " + challenge.getStartTime(i).toString("EEE d MMM yyyy, h:mm a"));
        }
        adapter = new RoundAdapter(getContext(), labels);
        roundList.setAdapter(adapter);
        roundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int round = position + 1;
                if(challenge.hasNotStarted(round)){
                    Toast.makeText(getContext(), getState(round), Toast.LENGTH_LONG).show();
                    return;
                }
                fetchResult(round);
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticker = new RepeatingTask(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        ticker.start();
    }

    @Override
    public void onPause() {
        ticker.stop();
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ChallengeDataProvider or this cast throws.
        challenge = ((ChallengeDataProvider)context).get();
    }
}
