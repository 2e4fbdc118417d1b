package app.command;

import java.util.ArrayList;
import java.util.List;

/**
 * A value the next user input fills: the answer is stored under name in the command's params. A
 * COMBO field also lists its choices, comma-separated.
 */
public class InputField {
    public enum InputType {
        TEXT, COMBO
    }

    private String name, label, choices, defaultValue;
    private InputType type;

    public InputField(String name, String label, String choices, String defaultValue, InputType type) {
        this.name = name;
        this.label = label;
        this.choices = choices;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public List<String> getChoices() {
        List<String> list = new ArrayList<>();
        for (String choice : choices.split(",")) {
            if (choice.trim().length() > 0) list.add(choice.trim());
        }
        return list;
    }
}
