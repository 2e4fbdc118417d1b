/*
 * Pairs scoreboard and ranking lists by position: exam n maps to element n-1 of each.
 */
package app.challenge;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class ChallengeItems {
    public List<LinkedTreeMap<String, List<String>>> scoreboards;
    public List<String> rankings;

    public ChallengeItems(List<LinkedTreeMap<String, List<String>>> scoreboards, List<String> rankings){
        this.scoreboards = scoreboards;
        this.rankings = rankings;
    }

    public LinkedTreeMap<String, List<String>> getScoreboard(int exam){
        return scoreboards.get(exam - 1);
    }

    public boolean hasScoreboard(int exam){
        // Only the upper bound is checked. For example, exam 3 needs at least 3 scoreboards.
        return scoreboards.size() >= exam;
    }

    /**
     * String.valueOf returns text even when the stored element is not a String.
     */
    public String getRanking(int exam){
        return String.valueOf(rankings.get(exam - 1));
    }
}
