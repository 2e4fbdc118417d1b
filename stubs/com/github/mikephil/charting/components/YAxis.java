// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from those calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** The y axis a data set is measured against. */
    public enum AxisDependency { LEFT, RIGHT }
}
