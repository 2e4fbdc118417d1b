/*
 * Loads the challenge setup from an encrypted asset when constructed, keeps it in public fields,
 * then overlays the user's saved profile. Exam numbers passed to the time and result methods are
 * 1-based: exam n reads timeline[n-1] as seconds from the 1970 origin, and its window runs for
 * duration seconds from there, with getEndTime, getSecondsUntilEnd and isAvailable adding one more
 * hour. Profile, results, scoreboard, rankings and notice are stored through AppConfig settings
 * under separate keys, and the collection loaders return an empty collection when nothing is
 * stored or the JSON does not parse.
 */
package app.challenge;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class ChallengeData {
    public String[] chosenSubjects;

    public List<String> subjects;
    public List<String> comSubjects;
    public List<String> competition;

    public String name;
    public String phone;
    public String gender;
    public String state;
    public String network;

    /**
     * Start offsets in seconds, one per competition round, indexed by exam number minus one.
     */
    public Integer[] timeline;
    public int duration;

    public int noCompetition;
    public int noSubjects;

    public String about;

    public ChallengeData(){
        this.about = "";
        this.noSubjects = this.noCompetition = 0;
        timeline = null;
        subjects = new ArrayList<>();
        comSubjects = new ArrayList<>();
        competition = new ArrayList<>();
        duration = 0;

        name = phone = network = state = gender = "";

        String data = FileUtils.readAssetEncoded(AppController.getInstance().getApplicationContext(), AppConfig.ducFile, true);

        String content = null;
        try {
            content = CryptoUtils.decryptWithKey(data, "YOUR_DECRYPTION_KEY");
        } catch (Exception e) {
        }

        // The decrypted text is a flat JSON object of string values; list fields such as subjects
        // and timeline are themselves JSON text inside those strings, so each is parsed a second
        // time below.
        Map<String, String> raw = AppConfig.gson.fromJson(content, new LinkedHashMap<String, String>().getClass());

        about = raw.get("about");
        noSubjects = Integer.valueOf(raw.get("no_subjects"));
        noCompetition = Integer.valueOf(raw.get("no_competition"));
        // subjects.getClass() only supplies ArrayList as the target type, so the field must be
        // non-null here; the empty lists from the start of the constructor exist for that.
        subjects = AppConfig.gson.fromJson(raw.get("subjects"), subjects.getClass());
        comSubjects = AppConfig.gson.fromJson(raw.get("com_subjects"), comSubjects.getClass());
        competition = AppConfig.gson.fromJson(raw.get("competition"), competition.getClass());
        // This array only supplies Integer[] as the target type; the parsed array replaces it, so
        // its length need not match noCompetition.
        timeline = new Integer[noCompetition];
        timeline = AppConfig.gson.fromJson(raw.get("timeline"), timeline.getClass());

        duration = Integer.valueOf(raw.get("duration"));

        chosenSubjects = new String[noSubjects];

        // Fills the slots with the compulsory subjects in order and pads with empty strings, e.g.
        // noSubjects 4 and comSubjects [A, B] give [A, B, "", ""].
        for(int i = 0; i < noSubjects; i++){
            if(i < comSubjects.size()){
                chosenSubjects[i] = comSubjects.get(i);
            }else{
                chosenSubjects[i] = "";
            }
        }

        // Runs last so a saved profile overrides these defaults; it also needs chosenSubjects
        // non-null for its type token.
        loadProfile();
    }

    public DateTime getEndTime(int exam){
        return getStartTime(exam).plusSeconds(duration).plusHours(1);
    }

    /**
     * The base DateTime uses the default time zone, so a timeline value of 3600 for exam 1 means
     * 01:00 local time on 1970-01-01.
     */
    public DateTime getStartTime(int exam){
        return new DateTime(1970, 1, 1, 0, 0, 0).plusSeconds(timeline[exam - 1]);
    }

    /**
     * Before the start, elapsed is negative and the result exceeds duration: with duration 1800,
     * being 100 seconds early gives 1900, 600 seconds in gives 1200, and past the end gives 0.
     */
    public int getRemainingSeconds(int exam){
        Seconds elapsed = Seconds.secondsBetween(getStartTime(exam), DateTime.now());
        return Math.max(0, duration - elapsed.getSeconds());
    }

    public int getSecondsUntilEnd(int exam){
        DateTime now = DateTime.now();
        DateTime startTime = getStartTime(exam);
        return Seconds.secondsBetween(now, startTime.plusSeconds(duration).plusHours(1)).getSeconds();
    }

    /**
     * Half-open window from the start up to, but not including, start plus duration, without the
     * extra hour.
     */
    public boolean isInProgress(int exam){
        DateTime now = DateTime.now();
        DateTime startTime = getStartTime(exam);

        DateTime endTime = startTime.plusSeconds(duration);

        return (now.getMillis() >= startTime.getMillis() && now.getMillis() < endTime.getMillis());
    }

    /**
     * Also true before the start; only the end, extra hour included, is checked.
     */
    public boolean isAvailable(int exam){
        DateTime now = DateTime.now();

        DateTime startTime = getStartTime(exam);

        DateTime endTime = startTime.plusSeconds(duration).plusHours(1);

        return (now.getMillis() <= endTime.getMillis());
    }

    public boolean hasNotStarted(int exam){
        DateTime now = DateTime.now();

        DateTime startTime = getStartTime(exam);

        return (now.getMillis() < startTime.getMillis());
    }

    /**
     * Subjects are nested inside the stored object as JSON text (see toProfileMap). Fields are
     * assigned in order, so if parsing stops partway the earlier ones keep the new values and the
     * rest keep their old ones.
     */
    public void loadProfile(){
        String saved = AppConfig.getSetting("c_sk");
        if(saved == null || saved.length() == 0) return;

        try{
            Map<String, String> details =
                    AppConfig.gson.fromJson(saved, new LinkedHashMap<String, String>().getClass());
            this.name = details.get("name");
            this.phone = details.get("phone");
            this.network = details.get("network");
            this.state = details.get("state");
            this.gender = details.get("gender");
            this.chosenSubjects = AppConfig.gson.fromJson(details.get("subjects"), chosenSubjects.getClass());
        }catch(Exception e){}
    }

    public void saveProfile(){
        AppConfig.saveSetting("c_sk", AppConfig.gson.toJson(toProfileMap()));
    }

    public Map<String, String> toProfileMap(){
        Map<String, String> mp = new HashMap<>();
        mp.put("name", name);
        mp.put("phone", phone);
        mp.put("network", network);
        mp.put("state", state);
        mp.put("gender", gender);
        mp.put("subjects", AppConfig.gson.toJson(chosenSubjects));

        return mp;
    }

    public boolean isProfileComplete(){
        return (name.length() > 0 && phone.length() > 0 && network.length() > 0
                && gender.length() > 0 && state.length() > 0 && areSubjectsFilled());
    }

    /**
     * Results are one JSON object keyed by exam number as a string.
     */
    public Map<String, LinkedTreeMap<String, String>> loadResults(){
        String results = AppConfig.getSetting("c_rk");
        Map<String, LinkedTreeMap<String, String>> resultObj = new LinkedHashMap<>();
        if(results == null || results.length() == 0) return resultObj;

        try{
            resultObj = AppConfig.gson.fromJson(results, resultObj.getClass());
        }catch(Exception e){}

        return resultObj;
    }

    /**
     * Read-modify-write of the whole map: a second result for the same exam replaces the first.
     */
    public void saveResult(int exam, LinkedTreeMap<String, String> dataMap){
        Map<String, LinkedTreeMap<String, String>> results = loadResults();
        results.put(String.valueOf(exam), dataMap);

        AppConfig.saveSetting("c_rk", AppConfig.gson.toJson(results));
    }

    public List<LinkedTreeMap<String, List<String>>> getScoreboard(){
        List<LinkedTreeMap<String, List<String>>> scoreboard = new ArrayList<>();
        try{
            String saved = AppConfig.getSetting("c_sbd");
            if(saved != null && saved.length() > 0){
                scoreboard = AppConfig.gson.fromJson(saved, scoreboard.getClass());
            }
        }catch(Exception e){
            scoreboard = new ArrayList<>();
        }

        return scoreboard;
    }

    public List<String> getRankings(){
        List<String> rankings = new ArrayList<>();
        String saved = AppConfig.getSetting("c_rnk");
        if(saved != null && saved.length() > 0){
            try{
                rankings = AppConfig.gson.fromJson(saved, rankings.getClass());
            }catch(Exception e){}
        }

        return rankings;
    }

    public void saveRankings(List<String> items){
        AppConfig.saveSetting("c_rnk", AppConfig.gson.toJson(items));
    }

    public void saveScoreboard(List<LinkedTreeMap<String, List<String>>> scoreboards){
        AppConfig.saveSetting("c_sbd", AppConfig.gson.toJson(scoreboards));
    }

    public void saveNotice(String notice){
        AppConfig.saveSetting("c_not", notice);
    }

    public String getNotice(){
        return AppConfig.getSetting("c_not");
    }

    public boolean isCompleted(int exam){
        Map<String, LinkedTreeMap<String, String>> results = loadResults();
        if(!results.containsKey(String.valueOf(exam))) return false;
        return new RoundResult(results.get(String.valueOf(exam))).completed;
    }

    public boolean hasResult(int exam){
        Map<String, LinkedTreeMap<String, String>> results = loadResults();
        return results.containsKey(String.valueOf(exam));
    }

    /**
     * An empty array counts as filled.
     */
    public boolean areSubjectsFilled(){
        for(String item : chosenSubjects){
            if(item.length() == 0) return false;
        }
        return true;
    }
}
