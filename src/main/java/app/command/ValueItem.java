package app.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One answer of a command in the chat: bubbles shown first (items), the main text, lines the user
 * can pick from, the fields the next input fills, the params a follow-up starts from, and flags
 * for how it is shown and whether the command goes on.
 */
public class ValueItem {
    private String text;
    private List<String> items = new ArrayList<>();
    private List<String> lines = new ArrayList<>();
    private List<InputField> fields = new ArrayList<>();
    private Map<String, String> params = new HashMap<>();
    private boolean terminal, success, info, warning, closable, successNote, loading, done, confirmed;

    public ValueItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    // Each added text goes on a new line after what is there.
    public void addText(String value) {
        text = text.length() == 0 ? value : text + "\n" + value;
    }

    public List<String> getItems() {
        return items;
    }

    public List<String> getLines() {
        return lines;
    }

    public void addLines(List<String> values) {
        lines.addAll(values);
    }

    public List<InputField> getFields() {
        return fields;
    }

    public void addField(InputField field) {
        fields.add(field);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void addParams(Map<String, String> values) {
        params.putAll(values);
    }

    public void setTerminal(boolean terminal) {
        this.terminal = terminal;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setInfo(boolean info) {
        this.info = info;
    }

    public boolean isWarning() {
        return warning;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }

    public boolean isClosable() {
        return closable;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public void setSuccessNote(boolean successNote) {
        this.successNote = successNote;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
