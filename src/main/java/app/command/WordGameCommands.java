/*
 * Runs two turn-based games, a letter game and a word game. Each is a singleton, so its state
 * carries over between commands. buildGame picks one by name, ignoring case. A request with a
 * missing or empty move resets the game and shows its opening; each later request plays one move.
 * When a game finishes, the move argument is blanked, all args are copied into the item's params,
 * and the item becomes closable.
 */
package app.command;

import app.games.LetterGame;
import app.games.WordGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WordGameCommands {
    /**
     * Plays one letter per request, and the reply is marked info when the letter is wrong. Until
     * the game ends, the prompt and a letter field are shown again.
     */
    private static ValueItem buildLetterGame(Map<String, String> args) {
        LetterGame letterGame = LetterGame.getInstance();
        ValueItem item = new ValueItem("");
        if (args.containsKey(Labels.ANSWER_PARAM) && args.get(Labels.ANSWER_PARAM).length() != 0) {
            String letter = args.get(Labels.ANSWER_PARAM);
            item.getItems().add(letterGame.playLetter(letter));
            item.setInfo(!letterGame.isCorrect(letter));
            if (letterGame.isFinished()) {
                item.addLines(letterGame.getOutcome());
                // The answer is cleared before args are copied into the params, so these params,
                // if sent back, reach the reset branch instead of replaying the letter.
                args.put(Labels.ANSWER_PARAM, "");
                item.addParams(args);
                item.setClosable(true);
                return item;
            } else {
                item.addLines(letterGame.getPrompt());
                item.addField(new InputField(Labels.ANSWER_PARAM, "Provide a letter","", "", InputField.InputType.TEXT));
                return item;
            }
        } else {
            letterGame.reset();
            item.getItems().add(letterGame.getHeader());
            item.addLines(letterGame.getPrompt());
            item.addField(new InputField(Labels.ANSWER_PARAM, "Provide a letter","", "", InputField.InputType.TEXT));
            return item;
        }
    }

    public static List<String> availableGames() {
        List<String> games = new ArrayList<>();
        games.add(Labels.LETTER_GAME);
        games.add(Labels.WORD_GAME);
        return games;
    }

    /**
     * The game argument must be present. It is matched against both labels after trimming, and
     * case is ignored.
     */
    public static ValueItem buildGame(Map<String, String> args) {
        String game = args.get(Labels.GAME_PARAM).toLowerCase().trim();
        if (game.equals(Labels.LETTER_GAME.toLowerCase()))
            return buildLetterGame(args);
        else if (game.equals(Labels.WORD_GAME.toLowerCase()))
            return buildWordGame(args);
        else{
            ValueItem item = new ValueItem("");
            item.addText(Labels.NO_SUCH_GAME);
            item.setWarning(true);item.setInfo(true);
            return item;
        }
    }

    /**
     * Plays one word per request and marks the reply info when the word is wrong. A finished game
     * shows the reply as text. Otherwise the reply and hints are listed, and the finish check runs
     * again after the hints, so a word field is only offered while the game still reports
     * unfinished.
     */
    private static ValueItem buildWordGame(Map<String, String> args) {
        ValueItem item = new ValueItem("");
        WordGame wordGame = WordGame.getInstance();
        if (args.containsKey(Labels.WORD_PARAM) && args.get(Labels.WORD_PARAM).length() != 0) {
            String word = args.get(Labels.WORD_PARAM);
            String reply = wordGame.playWord(word);
            item.setInfo(!wordGame.isCorrect(word));

            if (wordGame.isFinished()) {
                item.addText(reply);
                args.put(Labels.WORD_PARAM, "");
                item.addParams(args);
                item.setClosable(true);
                return item;
            } else {
                item.getItems().add(reply);
                item.addLines(wordGame.getHints(false));
                if (wordGame.isFinished()) {
                    args.put(Labels.WORD_PARAM, "");
                    item.addParams(args);
                    item.setClosable(true);
                    return item;
                } else {
                    item.addField(new InputField(Labels.WORD_PARAM, "Word", "", "", InputField.InputType.TEXT));
                    return item;
                }
            }
        } else {
            wordGame.reset();
            item.getItems().add(wordGame.getHeader());
            item.addLines(wordGame.getHints(true));
            item.addField(new InputField(Labels.WORD_PARAM, "Word", "", "", InputField.InputType.TEXT));
            return item;
        }
    }

}
