package app.exam.command;

import java.util.Map;

/**
 * A tappable chip that opens a node, starting its command from params.
 */
public class Suggestion {
    private String label, node;
    private Map<String, String> params;

    public Suggestion(String label, String node, Map<String, String> params) {
        this.label = label;
        this.node = node;
        this.params = params;
    }

    public String getLabel() {
        return label;
    }

    public String getNode() {
        return node;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
