// Stand-in for the chart library's CandleEntry (com.github.mikephil.charting, 3.0.3-shaped API).
// Not the real library: the app only tests for it and reads its high value.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float mHigh;

    public CandleEntry(float x, float high, float low, float open, float close) {
        super(x, (high + low) / 2f);
        mHigh = high;
    }

    public float getHigh() {
        return mHigh;
    }
}
