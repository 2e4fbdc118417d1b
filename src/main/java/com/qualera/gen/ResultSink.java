package com.qualera.gen;

import app.command.ValueItem;

/** Receives the late result of a command that first answered with a loading item. */
public interface ResultSink {
    void accept(ValueItem item);
}
