package app.challenge;

import com.google.gson.internal.LinkedTreeMap;

/**
 * Reads one saved round result, the string map the Competition tab saves when a round's paper is
 * submitted. completed holds when its "completed" entry is "true".
 */
public class RoundResult {
    public boolean completed;

    public RoundResult(LinkedTreeMap<String, String> result){
        // equals takes any value, so a non-string entry reads as not completed instead of throwing.
        completed = "true".equals(result.get("completed"));
    }
}
