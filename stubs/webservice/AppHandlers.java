package webservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The web service stand-in's answers to feedback, error reports, usage reports and the leaderboard. */
class AppHandlers {

    private static final Gson gson = new Gson();

    static void register(WebServiceStandIn server) {
        // Feedback and error reports are kept with everything the server receives; the answer
        // names the report's number among those of its kind.
        server.register("feedback", params -> message("Thank you. Your feedback was received as report "
                + server.received("feedback").size() + "."));
        server.register("error_report", params -> message("Thank you. The error you found was received as report "
                + server.received("error_report").size() + "."));
        // No install is revoked and no version withdrawn.
        server.register("usage", params -> "{\"pif\":\"0\",\"prcv\":\"\"}");
        server.register("leaderboard", params -> leaderboard(server.received("usage"), params.get("pk")));
    }

    private static String message(String text) {
        return gson.toJson(java.util.Collections.singletonMap("message", text));
    }

    /**
     * Ranks the latest usage report of each product key by best score, then by best time; the
     * caller's own row has "me" set to "1".
     */
    private static String leaderboard(List<Map<String, String>> reports, String callerKey) {
        Map<String, Map<String, String>> latest = new LinkedHashMap<>();
        for (Map<String, String> report : reports) {
            Map<String, String> data = gson.fromJson(report.get("data"), new TypeToken<Map<String, String>>() {}.getType());
            latest.put(data.get("pk"), data);
        }
        List<Map<String, String>> ranked = new ArrayList<>(latest.values());
        ranked.sort((a, b) -> {
            int byScore = Float.compare(Float.parseFloat(b.get("bs")), Float.parseFloat(a.get("bs")));
            return byScore != 0 ? byScore : Integer.compare(Integer.parseInt(a.get("bt")), Integer.parseInt(b.get("bt")));
        });
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> data : ranked) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("rank", String.valueOf(rows.size() + 1));
            row.put("un", data.get("un"));
            row.put("us", data.get("us"));
            row.put("bs", data.get("bs"));
            row.put("bt", data.get("bt"));
            row.put("dv", data.get("dv"));
            row.put("upp", data.get("upp"));
            row.put("me", data.get("pk").equals(callerKey) ? "1" : "0");
            rows.add(row);
        }
        return gson.toJson(rows);
    }
}
