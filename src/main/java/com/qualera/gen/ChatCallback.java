package com.qualera.gen;

import android.content.Context;

import app.exam.command.Assistant;
import app.exam.command.Suggestion;

import java.util.List;

/** What the chat screen offers the assistant: its messages, tappable chips and typing words. */
public interface ChatCallback {
    Context getContext();

    void showUserMessage(String message);

    void showReply(String message, boolean altColor);

    void showSuggestions(List<Suggestion> suggestions);

    Assistant getAssistant();

    void showOptions(List<String> options);

    void clearWords();

    void setWords(List<String> newWords);

    void runDelayed(Runnable runnable);
}
