package app.exam.steps;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the home screen's info entries. The text holds one entry per line, the question
 * and its answer separated by "|"; blank lines and lines without "|" are skipped. Paging wraps
 * around at both ends.
 */
public class InfoReader {

    private List<String[]> entries = new ArrayList<>();

    private int index = 0;

    public InfoReader(String text) {
        for (String line : text.split("\r?\n")) {
            int bar = line.indexOf('|');
            if (bar < 0) {
                continue;
            }
            entries.add(new String[]{line.substring(0, bar).trim(), line.substring(bar + 1).trim()});
        }
    }

    public String[] first() {
        index = 0;
        return current();
    }

    public String[] next() {
        if (entries.size() > 0) {
            index = (index + 1) % entries.size();
        }
        return current();
    }

    public String[] previous() {
        if (entries.size() > 0) {
            index = (index - 1 + entries.size()) % entries.size();
        }
        return current();
    }

    public void close() {
        entries.clear();
        index = 0;
    }

    // With no entries, both parts are empty.
    private String[] current() {
        return entries.size() == 0 ? new String[]{"", ""} : entries.get(index);
    }
}
