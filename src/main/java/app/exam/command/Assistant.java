package app.exam.command;

import app.command.CommandRouter;
import app.command.InputField;
import app.command.Labels;
import app.command.ValueItem;
import app.text.TextSource;
import app.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualera.gen.ChatCallback;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.ResultSink;
import com.qualera.gen.WordSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The offline dialogue engine of the chat. It matches the user's words to a node through the
 * classifier's example phrases, reads parameters with the entity patterns, asks for the ones still
 * missing, runs the node's command through CommandRouter and shows the result. A result's fields
 * make the next input part of the same command; without fields the command ends and the node's
 * suggestions follow. All calls come on the main thread.
 */
public class Assistant implements TextSource, WordSource {
    static final String START_NODE = "start";
    // Share of a phrase's keywords the input must hold for the phrase to count
    static final double MIN_SCORE = 0.5;

    Map<String, ChatNode> nodes = new LinkedHashMap<>();
    Map<String, List<String>> messages;
    Map<String, List<List<String>>> phraseWords = new LinkedHashMap<>();
    Map<String, List<String>> entities;
    Map<String, List<String>> words = new HashMap<>();
    ChatCallback callback;

    ChatNode current = null;
    Map<String, String> args = new HashMap<>();
    InputField pendingField = null;
    // The options shown last for the waiting field.
    List<String> offered = new ArrayList<>();
    boolean busy = false, closed = false;
    // Counts the commands run; a late result of an earlier one is dropped.
    int runCount = 0;
    Random random = new Random();

    /**
     * keyValues holds the "classifier" (node name to example phrases) and "entity" (entity name to
     * patterns) JSON of vad.txt.
     */
    public Assistant(List<ChatNode> chatNodes, Map<String, List<String>> messages, ChatCallback callback, Map<String, String> keyValues) {
        for (ChatNode node : chatNodes) nodes.put(node.name, node);
        this.messages = messages;
        this.callback = callback;

        Map<String, List<String>> classifier = readLists(keyValues.get("classifier"));
        for (Map.Entry<String, List<String>> entry : classifier.entrySet()) {
            List<List<String>> phrases = new ArrayList<>();
            for (String phrase : entry.getValue()) phrases.add(TextUtils.tokenizeWords(phrase, ""));
            phraseWords.put(entry.getKey(), phrases);
        }
        entities = readLists(keyValues.get("entity"));
    }

    private static Map<String, List<String>> readLists(String json) {
        Map<String, List<String>> map = json == null ? null :
                new Gson().<Map<String, List<String>>>fromJson(json, new TypeToken<LinkedHashMap<String, List<String>>>() {}.getType());
        return map == null ? new LinkedHashMap<String, List<String>>() : map;
    }

    /**
     * Opens the "start" node, then answers text when it is not empty.
     */
    public void begin(String text) {
        closed = false;
        ChatNode start = nodes.get(START_NODE);
        if (start != null) enter(start, "", new HashMap<String, String>());
        if (text.trim().length() > 0) handleInput(text, false);
    }

    public void reset() {
        runCount++;
        busy = false;
        current = null;
        args = new HashMap<>();
        pendingField = null;
        callback.clearWords();
    }

    public void shutdown() {
        closed = true;
        runCount++;
    }

    /**
     * True while a command's result is still on its way.
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * picked is true for an option the user tapped: it always answers the field waiting for
     * input. Typed text answers it too when it is one of the options offered for it, or unless it
     * fully matches a phrase of another node, which then starts afresh.
     */
    public void handleInput(String text, boolean picked) {
        if (closed || busy) return;
        text = text.trim();
        if (text.length() == 0) return;

        if (pendingField != null && (picked || isOffered(text) || !switchesNode(text))) {
            args.put(pendingField.getName(), text);
            pendingField = null;
            proceed();
            return;
        }
        enter(classify(text), text, new HashMap<String, String>());
    }

    /**
     * A tapped suggestion opens its node with its params.
     */
    public void choose(Suggestion suggestion) {
        if (closed || busy) return;
        enter(nodes.get(suggestion.getNode()), "", new HashMap<>(suggestion.getParams()));
    }

    @Override
    public Map<String, List<String>> getEntities() {
        return entities;
    }

    @Override
    public void store(String commandName, List<String> list) {
        words.put(commandName, list);
        if (current != null && commandName.equals(current.command)) callback.setWords(list);
    }

    private void enter(ChatNode node, String text, Map<String, String> params) {
        current = node;
        args = params;
        pendingField = null;
        if (node == null) {
            // Input that is no command may be a maths problem, solved as the maths solver does.
            ValueItem workings = CommandRouter.buildWorkings(text);
            if (workings == null) callback.showReply(Labels.NOT_UNDERSTOOD, false);
            else for (String part : workings.getItems()) callback.showReply(part, false);
            return;
        }
        say(node.message);
        if (node.dialog != null) CommandRouter.sendFeedback(node.dialog, callback.getContext());
        if (node.command == null) {
            finish(null);
            return;
        }
        callback.setWords(wordsFor(node.command));
        if (text.length() > 0) {
            for (Map.Entry<String, String> entry : CommandRouter.parseParams(node.command, text, this).entrySet()) {
                if (!args.containsKey(entry.getKey())) args.put(entry.getKey(), entry.getValue());
            }
        }
        proceed();
    }

    // Asks for the first parameter still missing, or runs the command when none is.
    private void proceed() {
        for (String param : current.params) {
            if (!args.containsKey(param)) {
                ask(param);
                return;
            }
        }
        run();
    }

    private void ask(String param) {
        String choices = current.getChoices(param);
        List<String> options = choices == null ? new ArrayList<String>() :
                choices.trim().equals("*") ? wordsFor(current.command) : ChatNode.split(choices);
        pendingField = new InputField(param, param, CommonUtils.joinList(options, ","), "",
                options.isEmpty() ? InputField.InputType.TEXT : InputField.InputType.COMBO);
        String ask = current.getAsk(param);
        if (ask != null && messages.containsKey(ask)) say(ask);
        else callback.showReply(String.format(Labels.ASK_PARAM, param), false);
        offer(options);
    }

    private void run() {
        final int run = ++runCount;
        ResultSink sink = new ResultSink() {
            @Override
            public void accept(ValueItem item) {
                if (closed || run != runCount) return;
                busy = false;
                show(item);
            }
        };
        // A copy goes in, since a command may change the map it is given.
        show(CommandRouter.build(callback.getContext(), current.command, new HashMap<>(args), false, sink));
    }

    /**
     * Items come first, then the text, in the alternative colour for warnings. The item's params
     * carry over to the next run of the command.
     */
    private void show(ValueItem item) {
        boolean alt = item.isWarning();
        for (String text : item.getItems()) callback.showReply(text, alt);
        if (item.getText().length() > 0) callback.showReply(item.getText(), alt);
        args.putAll(item.getParams());

        if (item.isLoading()) {
            busy = true;
            return;
        }
        if (!item.getFields().isEmpty()) {
            pendingField = item.getFields().get(0);
            offer(item.getLines().isEmpty() ? pendingField.getChoices() : item.getLines());
            return;
        }
        if (!item.getLines().isEmpty()) callback.showReply(CommonUtils.joinList(item.getLines(), "\n"), alt);
        // A closable result can be started again from its params, e.g. a new round of a game.
        finish(item.isClosable() ? new HashMap<>(item.getParams()) : null);
    }

    // Ends the node's command and offers what comes next.
    private void finish(Map<String, String> againParams) {
        ChatNode node = current;
        current = null;
        args = new HashMap<>();
        pendingField = null;
        List<Suggestion> suggestions = new ArrayList<>();
        if (againParams != null) suggestions.add(new Suggestion(Labels.AGAIN, node.name, againParams));
        for (String name : node.suggestions) {
            ChatNode next = nodes.get(name);
            if (next != null) suggestions.add(new Suggestion(next.title, next.name, new HashMap<String, String>()));
        }
        callback.showSuggestions(suggestions);
    }

    private void offer(List<String> options) {
        offered = options;
        callback.showOptions(options);
    }

    private boolean isOffered(String text) {
        for (String option : offered) {
            if (option.equalsIgnoreCase(text)) return true;
        }
        return false;
    }

    private List<String> wordsFor(String command) {
        if (!words.containsKey(command)) words.put(command, CommandRouter.getWords(command, this));
        return words.get(command);
    }

    // One of the replies under key, picked at random; nothing for an unknown key.
    private void say(String key) {
        List<String> replies = key == null ? null : messages.get(key);
        if (replies == null || replies.isEmpty()) return;
        callback.showReply(replies.get(random.nextInt(replies.size())), false);
    }

    /**
     * The node of the best phrase: the one whose keywords the input holds the largest share of,
     * and of those the one with the most keywords held. None scores below MIN_SCORE.
     */
    private ChatNode classify(String text) {
        Match match = bestMatch(text);
        return match != null && match.score >= MIN_SCORE ? match.node : null;
    }

    // Typed text leaves the field waiting for it only for another node that it matches in full.
    private boolean switchesNode(String text) {
        Match match = bestMatch(text);
        return match != null && match.score >= 1 && match.node != current;
    }

    private Match bestMatch(String text) {
        List<String> inputWords = TextUtils.tokenizeWords(text, "");
        Match best = null;
        for (Map.Entry<String, List<List<String>>> entry : phraseWords.entrySet()) {
            ChatNode node = nodes.get(entry.getKey());
            if (node == null) continue;
            for (List<String> phrase : entry.getValue()) {
                if (phrase.isEmpty()) continue;
                int held = 0;
                for (String word : phrase) {
                    if (holds(inputWords, word)) held++;
                }
                double score = held / (double) phrase.size();
                if (held > 0 && (best == null || score > best.score || (score == best.score && held > best.held))) {
                    best = new Match(node, score, held);
                }
            }
        }
        return best;
    }

    // Words of five letters or more may be one edit apart, to allow for typing slips.
    private static boolean holds(List<String> inputWords, String word) {
        for (String input : inputWords) {
            if (input.equals(word)) return true;
            if (Math.min(input.length(), word.length()) >= 5 && TextUtils.editDistance(input, word) <= 1) return true;
        }
        return false;
    }

    private static class Match {
        ChatNode node;
        double score;
        int held;

        Match(ChatNode node, double score, int held) {
            this.node = node;
            this.score = score;
            this.held = held;
        }
    }
}
