// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from those calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

/** Turns axis positions into label text; subclasses override getAxisLabel. */
public class ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("#.##");

    public String getAxisLabel(float value, AxisBase axis) {
        return format.format(value);
    }
}
