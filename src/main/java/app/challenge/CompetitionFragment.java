/*
 * Lists the challenge's competition rounds and lets the contestant sit the paper for a round in
 * progress. The ChallengeData comes from the host context in onAttach, and every other method
 * reads it. onCreateView builds one label per round, and RoundAdapter fills each row's second line
 * from getState and any saved result. A RepeatingTask re-renders the list while the fragment is
 * resumed, so the countdowns move. Tapping a round in progress builds a timed ExamSession and
 * hands it to ExamActivity through AppState; on submit, sendResult saves the scores on the device
 * and posts them to the server.
 */
package app.challenge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.exam.steps.ExamSession;
import app.steps.QuestionSet;

import com.android.volley.Request;
import com.gallatec.csnews.jamb.utme.R;
import com.gallatec.qualera.ExamActivity;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.ChallengeDataProvider;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.RepeatingTask;
import com.qualera.gen.UrlUtils;
import com.qualera.gen.Utils;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NodeList;

import quiz.model.QuizCatalog;
import quiz.model.Subject;
import quiz.model.SubjectSet;

/**
 * The Competition tab: one row per round of the schedule with its state, counted down every
 * second. Tapping a round in progress opens its timed paper; a completed round shows its result.
 */
public class CompetitionFragment extends Fragment {
    /**
     * Set in onAttach, so it is ready before onCreate and onCreateView read it; every round number
     * passed to it is 1-based.
     */
    ChallengeData challenge;

    ListView roundList;
    RoundAdapter adapter;
    /**
     * Created in onCreate and run only between onResume and onPause; each tick calls
     * notifyDataSetChanged, so every visible row recomputes its state text.
     */
    RepeatingTask ticker;

    /**
     * Rounds are numbered from 1, as ChallengeData counts them.
     */
    public String getState(int round){
        // The checks run in this order, so a completed round reads as completed even while its
        // window is open, and a round that is available but not in progress shows the time until
        // it closes.
        if(challenge.isCompleted(round))
            return getString(R.string.challenge_round_completed);
        // The Duration is measured from now on each call, so each refresh shows a smaller wait.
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
        // Results are keyed by the round number as a string, for example "3" for round 3; getView
        // calls this only after hasResult.
        LinkedTreeMap<String, String> result = challenge.loadResults().get(String.valueOf(round));
        for(Map.Entry<String, String> entry : result.entrySet()){
            // The completed flag written by sendResult is bookkeeping, not a line to show.
            if(entry.getKey().equals("completed")) continue;
            text += entry.getKey() + ": " + entry.getValue() + "\n";
        }
        // trim drops the newline after the last entry.
        return text.trim();
    }

    /**
     * The round's paper: every question of the shipped content in the contestant's subjects, timed
     * by what is left of the round. Its result is saved and sent when it is submitted.
     */
    private void startPaper(final int round){
        // Only a contestant with a complete profile may sit a paper; anyone else gets a toast
        // asking them to register.
        if(!challenge.isProfileComplete()){
            Toast.makeText(getContext(), R.string.challenge_register_first, Toast.LENGTH_LONG).show();
            return;
        }
        ExamSession session;
        try{
            // The questions come from the objective set of the catalog's first entry.
            SubjectSet set = QuizCatalog.getInstance().first().objectiveSet;
            // LinkedHashMap keeps the subjects in the order the contestant chose them.
            Map<String, List<String>> data = new LinkedHashMap<>();
            for(String name : challenge.chosenSubjects){
                Subject subject = set.getSubject(name);
                List<String> ids = new ArrayList<>();
                for(String subset : subject.subsetNames){
                    // RANDOM and ALL are skipped, so only the other subsets have their question
                    // files read.
                    if("RANDOM".equals(subset) || "ALL".equals(subset)) continue;
                    NodeList questions = subject.loadQuestionXml(subset).getElementsByTagName("queset");
                    for(int i = 0; i < questions.getLength(); i++){
                        // Each queset element adds its trimmed id attribute, in file order.
                        ids.add(Utils.getAttribute(questions.item(i), "id").trim());
                    }
                }
                data.put(subject.name, ids);
            }
            // The application context is passed on for the request and toasts that follow
            // submission, which may come after this screen has closed.
            final Context context = getContext().getApplicationContext();
            // The time limit is the number of seconds left in the round, so starting late gives
            // less time; the round's name is taken at index round - 1.
            session = set.buildPaper(data, challenge.competition.get(round - 1), challenge.getRemainingSeconds(round),
                    new ExamSession.Callback() {
                        @Override
                        public void onSubmit(ExamSession paper) {
                            sendResult(context, round, paper);
                        }
                    });
        }catch(Exception e){
            // Any failure while loading subjects or question files shows this alert and starts no
            // paper.
            Utils.showAlert(getContext(), getString(R.string.paper_not_loaded), getString(R.string.oops));
            return;
        }
        // The first configured user name, or an empty string when none is set.
        session.userName = AppConfig.userNames.size() > 0 ? AppConfig.userNames.get(0) : "";
        // The session is stored in AppState and the cache is cleared before ExamActivity starts.
        AppState.examSession = session;
        AppState.clearCache();
        startActivity(new Intent(getContext(), ExamActivity.class));
    }

    /**
     * Saves the round as completed, with the score per subject, and sends it to the challenge
     * server, which ranks it into the round's scoreboard.
     */
    private void sendResult(final Context context, int round, ExamSession paper){
        // Each subject maps to its score over its maximum, written as score/max; Score holds the
        // paper's total the same way, and Time holds the elapsed time in short form.
        LinkedTreeMap<String, String> result = new LinkedTreeMap<>();
        for(QuestionSet qs : paper.objectiveExam.getQuestionSets()){
            result.put(qs.subject, CommonUtils.formatDecimal(qs.getTotalScore()) + "/" + CommonUtils.formatDecimal(qs.getMaxTotal()));
        }
        String score = CommonUtils.formatDecimal(paper.objectiveExam.getTotalScore());
        String max = CommonUtils.formatDecimal(paper.objectiveExam.getMaxTotal());
        result.put("Score", score + "/" + max);
        result.put("Time", CommonUtils.formatShortDuration(paper.elapsed).trim());
        // resultText hides this entry from display.
        result.put("completed", "true");
        // Saved before the request, so the result stays on the device even when sending fails.
        challenge.saveResult(round, result);

        // Time goes to the server as the raw elapsed value, not as the formatted text that is kept
        // locally.
        Map<String, String> params = FeedbackDialogs.buildParams("challenge_result", "phone", challenge.phone,
                "round", String.valueOf(round), "score", score, "max", max, "time", String.valueOf(paper.elapsed));
        UrlUtils.request(context, Request.Method.POST, context.getString(R.string.mobile_query_url), params, new UrlUtils.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // Expects a JSON object and shows its "message" field.
                Map<String, String> map = AppConfig.gson.fromJson(response, new HashMap<String, String>().getClass());
                Toast.makeText(context, map.get("message"), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String error) {
                // A failed request only shows a toast; nothing here sends the result again.
                Toast.makeText(context, R.string.challenge_network_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Line one of each row is the round label from onCreateView; line two is rewritten here on
     * every refresh.
     */
    class RoundAdapter extends ArrayAdapter<String> {
        RoundAdapter(Context context, List<String> labels){
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, labels);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            TextView stateBox = row.findViewById(android.R.id.text2);
            // Rows are 0-based and rounds are 1-based.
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

        List<String> labels = new ArrayList<>();
        // Each label is the round's name and its start time, formatted with the Joda pattern EEE d
        // MMM yyyy, h:mm a.
        for(int i = 1; i <= challenge.noCompetition; i++){
            labels.add(challenge.competition.get(i - 1) + " - " + challenge.getStartTime(i).toString("EEE d MMM yyyy, h:mm a"));
        }
        adapter = new RoundAdapter(getContext(), labels);
        roundList.setAdapter(adapter);
        roundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the label order, so position 0 is round 1.
                int round = position + 1;
                // One paper per round: a completed round shows its result.
                if(challenge.isCompleted(round)){
                    Utils.showAlert(getContext(), resultText(round), challenge.competition.get(round - 1));
                    return;
                }
                // A round that has not started or has closed shows its state in a toast, which
                // tells why it cannot be opened.
                if(!challenge.isInProgress(round)){
                    Toast.makeText(getContext(), getState(round), Toast.LENGTH_LONG).show();
                    return;
                }
                startPaper(round);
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
                // adapter stays null until onCreateView runs, so a tick before then does nothing.
                if(adapter != null) adapter.notifyDataSetChanged();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the refresh each time the fragment comes back to the front.
        ticker.start();
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause, so no refresh runs against the paused screen.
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
