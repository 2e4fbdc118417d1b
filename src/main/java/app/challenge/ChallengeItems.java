package app.challenge;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

/**
 * Both lists are indexed by 1-based exam number.
 */
public class ChallengeItems {
    public List<LinkedTreeMap<String, List<String>>> items;
    public List<String> labels;

    public ChallengeItems(List<LinkedTreeMap<String, List<String>>> items, List<String> labels){
        this.items = items;
        this.labels = labels;
    }

    public LinkedTreeMap<String, List<String>> getItem(int exam){
        return items.get(exam - 1);
    }

    public boolean hasItem(int exam){
        // Only the upper bound is checked. For example, exam 3 needs at least 3 items.
        return items.size() >= exam;
    }

    public String getLabel(int exam){
        return String.valueOf(labels.get(exam - 1));
    }
}
