package app.games;

import java.util.ArrayList;
import java.util.List;

/**
 * Find a hidden word one letter at a time, with at most MAX_MISSES wrong letters. One game runs
 * for the whole process.
 */
public class LetterGame {
    static final int MAX_MISSES = 6;
    static LetterGame instance = null;

    String word = "", meaning = "";
    List<Character> tried = new ArrayList<>();
    int misses = 0;

    public static LetterGame getInstance() {
        if (instance == null) {
            instance = new LetterGame();
            instance.reset();
        }
        return instance;
    }

    public void reset() {
        String[] entry = GameWords.pick(GameWords.entries());
        word = entry[0];
        meaning = entry[1];
        tried.clear();
        misses = 0;
    }

    public String getHeader() {
        return "Letter Game: find the hidden word one letter at a time. You may miss " + MAX_MISSES + " times.\n" + masked();
    }

    /**
     * The letters not tried yet.
     */
    public List<String> getPrompt() {
        List<String> letters = new ArrayList<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            if (!tried.contains(c)) letters.add(String.valueOf(c));
        }
        return letters;
    }

    /**
     * Plays the letter and tells how it went, with the word as far as it is found. Anything but a
     * single letter, or a letter tried before, costs nothing.
     */
    public String playLetter(String letter) {
        String value = letter.trim().toUpperCase();
        if (!value.matches("^[A-Z]$")) return "Please provide a single letter.\n" + masked();
        char c = value.charAt(0);
        if (tried.contains(c)) return "You have tried " + c + " already.\n" + masked();
        tried.add(c);
        if (word.indexOf(c) >= 0) return "Yes, " + c + " is in the word.\n" + masked();
        misses++;
        return "No, " + c + " is not in the word. Misses left: " + (MAX_MISSES - misses) + ".\n" + masked();
    }

    public boolean isCorrect(String letter) {
        String value = letter.trim().toUpperCase();
        return value.length() == 1 && word.indexOf(value.charAt(0)) >= 0;
    }

    public boolean isFinished() {
        return isSolved() || misses >= MAX_MISSES;
    }

    public List<String> getOutcome() {
        List<String> hints = new ArrayList<>();
        hints.add(isSolved() ? "Well done! The word is " + word + "." : "Out of tries. The word was " + word + ".");
        hints.add(word + ": " + meaning);
        return hints;
    }

    private boolean isSolved() {
        for (char c : word.toCharArray()) {
            if (!tried.contains(c)) return false;
        }
        return true;
    }

    // "H _ U S E" for HOUSE with H, U, S and E found
    private String masked() {
        StringBuilder builder = new StringBuilder();
        for (char c : word.toCharArray()) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(tried.contains(c) ? c : '_');
        }
        return builder.toString();
    }
}
