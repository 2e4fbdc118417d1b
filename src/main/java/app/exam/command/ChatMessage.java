/*
 * Holds one chat row for ChatAdapter. The text and sender choose the bubble, and either show flag
 * turns the row into chips, which takes priority over the sender. The lists start empty and the
 * setters replace them, so a flag can be set with no items, giving an empty chip row.
 */
package app.exam.command;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the chat: a user or assistant bubble, or a row of suggestions or options.
 */
public class ChatMessage {
    private String text;
    private boolean fromAssistant, altColor, showSuggestions, showOptions;
    /**
     * The adapter iterates these lists whenever the matching flag is set, so they must not be set
     * to null then.
     */
    private List<Suggestion> suggestions = new ArrayList<>();
    private List<String> options = new ArrayList<>();

    public ChatMessage(String text, boolean fromAssistant) {
        this.text = text;
        this.fromAssistant = fromAssistant;
    }

    public String getText() {
        return text;
    }

    public boolean isFromAssistant() {
        return fromAssistant;
    }

    public boolean isAltColor() {
        return altColor;
    }

    public void setAltColor(boolean altColor) {
        this.altColor = altColor;
    }

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public boolean isShowSuggestions() {
        return showSuggestions;
    }

    public void setShowSuggestions(boolean showSuggestions) {
        this.showSuggestions = showSuggestions;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public boolean isShowOptions() {
        return showOptions;
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
    }
}
