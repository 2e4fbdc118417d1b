// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from those calls.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colour lists for data sets. */
public class ColorTemplate {
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(66, 133, 180),
            Color.rgb(230, 120, 40),
            Color.rgb(80, 160, 90),
            Color.rgb(200, 60, 70),
            Color.rgb(140, 100, 180)
    };
}
