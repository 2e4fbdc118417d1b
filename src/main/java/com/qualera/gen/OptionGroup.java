package com.qualera.gen;

/**
 * A radio group: it holds the one selected option, or null.
 */
public class OptionGroup {
    public Object selectedOption = null;

    public void select(Object option) {
        selectedOption = option;
    }

    public void clearSelection() {
        selectedOption = null;
    }
}
