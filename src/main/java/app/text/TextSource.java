package app.text;

import java.util.List;
import java.util.Map;

/**
 * Supplies the entities TextParser looks for: each entity name with the patterns whose first group
 * captures its value in a line.
 */
public interface TextSource {
    Map<String, List<String>> getEntities();
}
