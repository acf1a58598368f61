// Stand-in for the chart library's LegendEntry (com.github.mikephil.charting, 3.0.3-shaped API).
// Not the real library.
package com.github.mikephil.charting.components;

/** One legend item: a label and the colour of its form. */
public class LegendEntry {
    public String label;
    public int formColor;

    public LegendEntry(String label, int formColor) {
        this.label = label;
        this.formColor = formColor;
    }
}
