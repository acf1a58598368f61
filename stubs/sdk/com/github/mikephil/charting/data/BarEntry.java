// Stand-in for the chart library's BarEntry (com.github.mikephil.charting, 3.0.3-shaped API).
// Not the real library: own code written from the app's calls.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
