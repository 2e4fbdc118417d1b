package app.exam.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One node of the assistant's conversation, read from a flat string map of vad.txt:
 * "name" (required), "title" (the label of its suggestion, default the name), "message" (key of
 * the replies said on entering it), "command" (the CommandRouter command it runs), "dialog" (the
 * name handed to CommandRouter.sendFeedback), "params" (comma-separated parameters the command
 * needs, asked in order when the user's words don't give them), "ask.PARAM" (key of the replies
 * that ask for PARAM), "choices.PARAM" (comma-separated choices, or "*" for the command's words)
 * and "suggestions" (comma-separated names of the nodes offered next).
 */
public class ChatNode {
    public String name, title, message, command, dialog;
    public List<String> params, suggestions;
    Map<String, String> data;

    public ChatNode(Map<String, String> data) {
        this.data = data;
        name = data.get("name");
        title = data.containsKey("title") ? data.get("title") : name;
        message = data.get("message");
        command = data.get("command");
        dialog = data.get("dialog");
        params = split(data.get("params"));
        suggestions = split(data.get("suggestions"));
    }

    // Null when the node does not say.
    public String getAsk(String param) {
        return data.get("ask." + param);
    }

    public String getChoices(String param) {
        return data.get("choices." + param);
    }

    static List<String> split(String value) {
        List<String> list = new ArrayList<>();
        if (value == null) return list;
        for (String item : value.split(",")) {
            if (item.trim().length() > 0) list.add(item.trim());
        }
        return list;
    }
}
