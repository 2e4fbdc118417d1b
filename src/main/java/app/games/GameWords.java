package app.games;

import app.steps.Dictionary;
import app.steps.SettingsStore;

import com.gallatec.qualera.AppController;
import com.qualera.gen.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The words of the games, each with its meaning: the one-word dictionary terms of 4 to 12 letters.
 * Before the store has loaded, the dictionary is read here.
 */
class GameWords {

    static List<String[]> entries() {
        List<String[]> list = new ArrayList<>();
        Dictionary dictionary = SettingsStore.isLoaded() ? SettingsStore.getDictionary()
                : new Dictionary(FileUtils.readAssetText(AppController.getInstance(), SettingsStore.CONTENT_FILE));
        for (String term : dictionary.getTerms()) {
            if (term.matches("^[A-Z]{4,12}$")) {
                list.add(new String[]{term, dictionary.findDefinition(term, false, new StringBuilder())});
            }
        }
        return list;
    }

    static String[] pick(List<String[]> entries) {
        return entries.get(new Random().nextInt(entries.size()));
    }
}
