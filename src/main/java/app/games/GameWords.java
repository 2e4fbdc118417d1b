package app.games;

import app.steps.SettingsStore;
import app.steps.StepHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * The words of the games, each with its meaning: one-word dictionary terms of 4 to 12 letters once
 * the dictionary is loaded and has enough of them, else the built-in list.
 */
class GameWords {
    static final int MIN_WORDS = 4;

    static final String[][] BUILT_IN = {
            {"OSMOSIS", "The movement of water through a membrane from a weaker to a stronger solution."},
            {"ISOTOPE", "An atom of an element with the same number of protons but a different number of neutrons."},
            {"CATALYST", "A substance that speeds up a chemical reaction without being used up."},
            {"VELOCITY", "Speed in a stated direction."},
            {"PERIMETER", "The total length of the boundary of a flat shape."},
            {"DEMOCRACY", "Government by the people, through representatives they elect."},
            {"INFLATION", "A general rise in prices and fall in the value of money."},
            {"METAPHOR", "A figure of speech that calls one thing another to show a likeness."},
            {"HABITAT", "The natural home of a plant or an animal."},
            {"EROSION", "The wearing away of land by water, wind or ice."},
            {"PRONOUN", "A word used in place of a noun, such as he, she or it."},
            {"ENZYME", "A protein that speeds up a chemical reaction in a living thing."},
            {"PRISM", "A solid with two equal ends and flat sides, or a glass block that splits light."},
            {"EQUATOR", "The imaginary line around the middle of the earth."},
            {"BUDGET", "A plan of expected income and spending for a period."},
            {"ALLELE", "One of the forms of a gene."}
    };

    static List<String[]> entries() {
        List<String[]> list = new ArrayList<>();
        StepHelp dictionary = SettingsStore.getDictionary();
        if (dictionary != null) {
            for (String term : dictionary.getTerms()) {
                if (term.matches("^[A-Z]{4,12}$")) {
                    list.add(new String[]{term, dictionary.findDefinition(term, false, new StringBuilder())});
                }
            }
        }
        if (list.size() < MIN_WORDS) {
            list.clear();
            for (String[] entry : BUILT_IN) list.add(entry);
        }
        return list;
    }

    static String[] pick(List<String[]> entries) {
        return entries.get(new Random().nextInt(entries.size()));
    }

    // Blanks the word out of its meaning, so the meaning does not give it away.
    static String hide(String meaning, String word) {
        return Pattern.compile("\\b" + Pattern.quote(word) + "\\w*", Pattern.CASE_INSENSITIVE).matcher(meaning).replaceAll("____");
    }
}
