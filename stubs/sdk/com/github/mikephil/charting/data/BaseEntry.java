// Stand-in for the chart library's BaseEntry (com.github.mikephil.charting, 3.0.3-shaped API).
// Not the real library: own code written from the app's calls.
package com.github.mikephil.charting.data;

/** A y value. */
public abstract class BaseEntry {
    private float y;

    public BaseEntry() {
    }

    public BaseEntry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
