package app.text;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads entity values out of a line of chat input, either named outright ("state: Lagos") or
 * inferred from the entity patterns and from lists of known values.
 */
public class TextParser {

    /**
     * Values named as "entity: value". A value runs up to the next named entity or the end of the
     * line. For example, "state: Lagos address: 5 Marina Road" gives state=Lagos and
     * address=5 Marina Road. Entity names are matched without regard to case.
     */
    public static Map<String, String> parse(TextSource source, String line) {
        Map<String, String> result = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        StringBuilder alternatives = new StringBuilder();
        for (String name : source.getEntities().keySet()) {
            names.put(name.toLowerCase(), name);
            if (alternatives.length() > 0) alternatives.append("|");
            alternatives.append(Pattern.quote(name));
        }
        if (names.isEmpty()) return result;

        Matcher matcher = Pattern.compile("(?<![\\w])(" + alternatives + ")\\s*:", Pattern.CASE_INSENSITIVE).matcher(line);
        String name = null;
        int start = 0;
        while (matcher.find()) {
            if (name != null) putValue(result, name, line.substring(start, matcher.start()));
            name = names.get(matcher.group(1).toLowerCase());
            start = matcher.end();
        }
        if (name != null) putValue(result, name, line.substring(start));
        return result;
    }

    /**
     * Values found without being named: first through each entity's patterns, then, for the keys
     * of defaults not found yet, the first known value that stands in the line as whole words.
     * With ignoreCase, the known values are compared without regard to case.
     */
    public static Map<String, String> parseWithDefaults(TextSource source, String line, boolean ignoreCase, Map<String, String[]> defaults) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entity : source.getEntities().entrySet()) {
            for (String pattern : entity.getValue()) {
                Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(line);
                if (matcher.find() && matcher.groupCount() > 0 && matcher.group(1) != null) {
                    putValue(result, entity.getKey(), matcher.group(1));
                    if (result.containsKey(entity.getKey())) break;
                }
            }
        }
        for (Map.Entry<String, String[]> entry : defaults.entrySet()) {
            if (result.containsKey(entry.getKey())) continue;
            for (String value : entry.getValue()) {
                String known = value.trim();
                if (known.length() == 0) continue;
                Pattern pattern = Pattern.compile("(?<![\\w])" + Pattern.quote(known) + "(?![\\w])",
                        ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
                if (pattern.matcher(line).find()) {
                    result.put(entry.getKey(), known);
                    break;
                }
            }
        }
        return result;
    }

    // Trims the value and the separators around it; an empty value is left out.
    private static void putValue(Map<String, String> result, String name, String value) {
        value = value.trim().replaceAll("^[,;:\\s]+|[,;.?!\\s]+$", "");
        if (value.length() > 0) result.put(name, value);
    }
}
