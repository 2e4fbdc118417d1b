package app.games;

import com.qualera.gen.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick the word that has the meaning shown, from up to four choices. A wrong choice is taken away;
 * when only the answer is left, the game gives it. One game runs for the whole process.
 */
public class WordGame {
    static final int CHOICE_COUNT = 4;
    static WordGame instance = null;

    String word = "", meaning = "";
    List<String> choices = new ArrayList<>();
    boolean finished = false;

    public static WordGame getInstance() {
        if (instance == null) {
            instance = new WordGame();
            instance.reset();
        }
        return instance;
    }

    public void reset() {
        List<String[]> entries = GameWords.entries();
        String[] entry = GameWords.pick(entries);
        word = entry[0];
        meaning = entry[1];
        choices.clear();
        choices.add(word);
        Utils.shuffle(entries, 0);
        for (String[] other : entries) {
            if (choices.size() == CHOICE_COUNT) break;
            if (!choices.contains(other[0])) choices.add(other[0]);
        }
        Utils.shuffle(choices, 0);
        finished = false;
    }

    public String getHeader() {
        return "Word Game: which word has this meaning?\n" + meaning;
    }

    /**
     * Plays the word and tells how it went.
     */
    public String playWord(String guess) {
        String value = guess.trim().toUpperCase();
        if (value.equals(word)) {
            finished = true;
            return "Correct! " + word + ": " + meaning;
        }
        if (choices.remove(value)) return value + " is not the word. Try again.";
        return value + " is not one of the choices.";
    }

    public boolean isCorrect(String guess) {
        return guess.trim().toUpperCase().equals(word);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The choices still open. After the opening, a single choice left is the answer, so the game
     * ends and tells it.
     */
    public List<String> getHints(boolean opening) {
        List<String> hints = new ArrayList<>();
        if (!opening && choices.size() <= 1) {
            finished = true;
            hints.add("The word is " + word + ": " + meaning);
            return hints;
        }
        hints.addAll(choices);
        return hints;
    }
}
