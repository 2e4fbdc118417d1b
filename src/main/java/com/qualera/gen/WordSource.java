package com.qualera.gen;

import java.util.List;

/** Receives a command's suggestion words once they are ready. */
public interface WordSource {
    void store(String commandName, List<String> words);
}
