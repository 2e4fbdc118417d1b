package webservice;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The web service stand-in's answers to the challenge, a game's server: it keeps the contestants
 * who register and the round results they send, and ranks each round's results (higher score first,
 * then less time) into that round's scoreboard. No organiser posts a notice here, so the notice it
 * hands out is empty.
 */
class ChallengeHandlers {

    private static final String[] COLUMNS = {"Subjects", "Name", "Score", "Time", "State"};
    private static final Gson gson = new Gson();

    private final Map<String, Map<String, String>> contestants = new HashMap<>(); // by phone
    private final TreeMap<Integer, Map<String, Map<String, String>>> results = new TreeMap<>(); // by round, then phone

    static void register(WebServiceStandIn server) {
        final ChallengeHandlers handlers = new ChallengeHandlers();
        server.register("challenge_register", handlers::register);
        server.register("challenge_result", handlers::result);
        server.register("challenge_scoreboard", handlers::scoreboards);
        server.register("challenge_notice", params -> "");
    }

    private static String message(String text) {
        Map<String, String> answer = new HashMap<>();
        answer.put("message", text);
        return gson.toJson(answer);
    }

    private String register(Map<String, String> params) {
        boolean known = contestants.containsKey(params.get("phone"));
        contestants.put(params.get("phone"), params);
        return message((known ? "Your registration was updated, " : "You are registered, ") + params.get("name") + ".");
    }

    private String result(Map<String, String> params) {
        if (!contestants.containsKey(params.get("phone"))) {
            return message("Please register for the challenge first.");
        }
        int round = Integer.parseInt(params.get("round"));
        if (!results.containsKey(round)) {
            results.put(round, new LinkedHashMap<String, Map<String, String>>());
        }
        results.get(round).put(params.get("phone"), params);
        return message("Your result for round " + round + " was received.");
    }

    /** One column map per round up to the last with a result, and the asker's rank in each ("-" if none). */
    private String scoreboards(Map<String, String> params) {
        List<Map<String, List<String>>> boards = new ArrayList<>();
        List<String> rankings = new ArrayList<>();
        int last = results.isEmpty() ? 0 : results.lastKey();
        for (int round = 1; round <= last; round++) {
            List<Map<String, String>> ranked = new ArrayList<>();
            if (results.containsKey(round)) {
                ranked.addAll(results.get(round).values());
            }
            ranked.sort(Comparator.comparingDouble((Map<String, String> r) -> -Double.parseDouble(r.get("score")))
                    .thenComparingInt(r -> Integer.parseInt(r.get("time"))));

            Map<String, List<String>> columns = new LinkedHashMap<>();
            for (String column : COLUMNS) {
                columns.put(column, new ArrayList<String>());
            }
            String rank = "-";
            for (int i = 0; i < ranked.size(); i++) {
                Map<String, String> result = ranked.get(i);
                Map<String, String> contestant = contestants.get(result.get("phone"));
                columns.get("Subjects").add(String.join(", ", gson.fromJson(contestant.get("subjects"), String[].class)));
                columns.get("Name").add(contestant.get("name"));
                columns.get("Score").add(result.get("score") + "/" + result.get("max"));
                columns.get("Time").add(result.get("time") + " sec");
                columns.get("State").add(contestant.get("state"));
                if (result.get("phone").equals(params.get("phone"))) {
                    rank = (i + 1) + " of " + ranked.size();
                }
            }
            boards.add(columns);
            rankings.add(rank);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("scoreboards", boards);
        answer.put("rankings", rankings);
        return gson.toJson(answer);
    }
}
