package app.steps;

import app.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The dictionary of general content (app/gcont.txt): one entry per line, the term, a tab, then its
 * definition. Terms are kept upper-case and in file order; lines without a tab are skipped, and a
 * repeated term keeps its first definition.
 */
public class Dictionary {
    private Map<String, String> entries = new LinkedHashMap<>();

    public Dictionary(String text) {
        for (String line : text.split("\r?\n")) {
            int tab = line.indexOf('\t');
            if (tab <= 0) continue;
            String term = line.substring(0, tab).trim().toUpperCase();
            String definition = line.substring(tab + 1).trim();
            if (term.length() > 0 && definition.length() > 0 && !entries.containsKey(term)) {
                entries.put(term, definition);
            }
        }
    }

    public static String defaultText(String key) {
        return String.format("No meaning of %s was found. Check the spelling or try a related term.", key);
    }

    public List<String> getTerms() {
        return new ArrayList<>(entries.keySet());
    }

    /**
     * Looks the term up as typed, upper-case. Without closest, a term that is not there gives "".
     * With closest, the nearest term by edit distance is taken when it is fewer edits away than half
     * its length, as SchoolRepository matches course names; otherwise defaultText of the term is
     * given. exactKeyOut receives the term whose definition is returned, or the term as typed.
     */
    public String findDefinition(String term, boolean closest, StringBuilder exactKeyOut) {
        String key = term.trim().toUpperCase();
        if (entries.containsKey(key)) {
            exactKeyOut.append(key);
            return entries.get(key);
        }
        if (!closest) {
            exactKeyOut.append(key);
            return "";
        }
        String best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (String candidate : entries.keySet()) {
            int distance = TextUtils.editDistance(key, candidate);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        if (best != null && bestDistance < best.length() / 2) {
            exactKeyOut.append(best);
            return entries.get(best);
        }
        exactKeyOut.append(key);
        return defaultText(key);
    }
}
