package com.qualera.gen;

import android.graphics.Color;

/**
 * Hands out the card tints in turn, starting again after the last one.
 */
public class TintProvider {

    static int[] palette = new int[]{
            Color.parseColor("#1565C0"),
            Color.parseColor("#43AC6A"),
            Color.parseColor("#FF6600"),
            Color.parseColor("#BC5090"),
            Color.parseColor("#00818A"),
            Color.parseColor("#EC9B3B")
    };

    private int index = 0;

    public int nextTint() {
        int tint = palette[index % palette.length];
        index++;
        return tint;
    }
}
