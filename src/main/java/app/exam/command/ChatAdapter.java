/*
 * Feeds a RecyclerView from a list of ChatMessage rows that callers append to or clear through the
 * adapter. Each row binds as one of three view types: a chip row, an assistant bubble, or a user
 * bubble. Chip taps and long presses on charts go back out through the ChatCallback. The callback
 * supplies the Assistant, shows the tapped label as a user message, and runs the chip's action
 * later.
 */
package app.exam.command;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallatec.csnews.jamb.utme.R;
import com.qualera.gen.ChatCallback;
import com.qualera.gen.ShareUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the chat: user bubbles on the right, assistant bubbles on the left (HTML ones, such as
 * questions and workings, in a WebView), and rows of suggestions or options. A tapped chip is
 * shown as the user's message and answered after the usual delay. A long press on an answer with a
 * chart offers to save or share the chart.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
    /**
     * View types; a row with suggestions or options is always CHIPS, whatever its sender.
     */
    static final int USER = 0, ASSISTANT = 1, CHIPS = 2;
    /**
     * Needs a letter or '/' right after '<' and a closing '>', so "3 < 5 > 2" stays plain text
     * while "<b>x</b>" goes to the WebView.
     */
    static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");
    // The chart image of workings, as MathHtml.viewAsImageHtml writes it
    static final Pattern CHART_IMAGE = Pattern.compile("src=\"data:image/png;[^,\"]*base64,([^\"]+)\"");

    /**
     * The caller's list, mutated in place by addMessage and clearMessages, so adapter positions
     * index it directly.
     */
    List<ChatMessage> messages;
    Context context;
    ChatCallback callback;

    public ChatAdapter(List<ChatMessage> messages, Context context, ChatCallback callback) {
        this.messages = messages;
        this.context = context;
        this.callback = callback;
    }

    public void addMessage(ChatMessage message) {
        messages.add(message);
        // The add must come first so the inserted position, size minus one, already exists when
        // the view asks for it.
        notifyItemInserted(messages.size() - 1);
    }

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = messages.get(position);
        // The chip check comes before the sender check, matching the order in onBindViewHolder.
        if (message.isShowSuggestions() || message.isShowOptions()) return CHIPS;
        return message.isFromAssistant() ? ASSISTANT : USER;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Holder looks up all four child ids in whichever layout is inflated, and binding only
        // touches the views its row type uses.
        int layout = viewType == CHIPS ? R.layout.chat_chips_row : viewType == ASSISTANT ? R.layout.chat_assistant_row : R.layout.chat_user_row;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ChatMessage message = messages.get(position);
        if (message.isShowSuggestions() || message.isShowOptions()) {
            // Holders are recycled, so chips from a previously bound row must be removed before
            // the new ones are added.
            holder.chips.removeAllViews();
            // Both kinds may be shown in one row, with suggestions first and options after them.
            if (message.isShowSuggestions()) {
                for (final Suggestion suggestion : message.getSuggestions()) {
                    addChip(holder.chips, suggestion.getLabel(), new Runnable() {
                        @Override
                        public void run() {
                            // A suggestion chip hands the whole Suggestion to the Assistant, while
                            // an option chip at 97 sends only its text as input.
                            callback.getAssistant().choose(suggestion);
                        }
                    });
                }
            }
            if (message.isShowOptions()) {
                for (final String option : message.getOptions()) {
                    addChip(holder.chips, option, new Runnable() {
                        @Override
                        public void run() {
                            callback.getAssistant().handleInput(option, true);
                        }
                    });
                }
            }
            return;
        }

        String text = message.getText();
        if (message.isFromAssistant()) {
            // The colour is set on every bind because a recycled bubble may still carry the other
            // colour.
            holder.bubble.setBackgroundColor(Color.parseColor(message.isAltColor() ? "#FFE0B2" : "#E3F2FD"));
            if (HTML_TAG.matcher(text).find()) {
                holder.text.setVisibility(View.GONE);
                holder.web.setVisibility(View.VISIBLE);
                // Question images are asset paths, so the page is based on the assets.
                holder.web.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null);
                // find() runs once here, and the long press later reads group(1) from this same
                // matcher, which still holds the base64 payload.
                final Matcher chart = CHART_IMAGE.matcher(text);
                // With no chart the listener is set to null, which clears one left on a recycled
                // WebView.
                holder.web.setOnLongClickListener(!chart.find() ? null : new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        offerChart(chart.group(1));
                        return true;
                    }
                });
                return;
            }
            // A recycled assistant holder may have shown HTML before, so visibility is reset for
            // plain text.
            holder.web.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
        }
        // User rows reach here directly and only ever use the text view.
        holder.text.setText(text);
    }

    private void offerChart(String base64) {
        // Decodes the captured PNG payload into a Bitmap, then lists the two labels; choice 0
        // calls shareBitmap and choice 1 calls shareBitmapVia with the second label.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        final Bitmap chart = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        final String[] choices = {context.getString(R.string.chat_save_chart), context.getString(R.string.chat_share_chart)};
        new AlertDialog.Builder(context).setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) ShareUtils.shareBitmap(context, chart);
                else ShareUtils.shareBitmapVia(context, chart, choices[1]);
            }
        }).show();
    }

    // Taps are dropped while the assistant is loading or busy with a result.
    private void addChip(LinearLayout container, final String label, final Runnable action) {
        // Inflated without attaching so the chip gets the container's layout params, then added at
        // the end of the method.
        TextView chip = (TextView) LayoutInflater.from(context).inflate(R.layout.chat_chip, container, false);
        chip.setText(label);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Assistant assistant = callback.getAssistant();
                if (assistant == null || assistant.isBusy()) return;
                // The label appears as the user's message at once, and the action only runs after
                // the callback's delay.
                callback.showUserMessage(label);
                callback.runDelayed(action);
            }
        });
        container.addView(chip);
    }

    /**
     * Any id missing from the inflated row layout leaves its field null.
     */
    static class Holder extends RecyclerView.ViewHolder {
        View bubble;
        TextView text;
        WebView web;
        LinearLayout chips;

        Holder(View view) {
            super(view);
            bubble = view.findViewById(R.id.chat_bubble);
            text = view.findViewById(R.id.chat_text);
            web = view.findViewById(R.id.chat_web);
            chips = view.findViewById(R.id.chat_chips);
        }
    }
}
