// Stand-in for the chart library's AxisBase (com.github.mikephil.charting, 3.0.3-shaped API).
// Not the real library: own code written from the app's calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * An axis: its range (set, or taken from the data), its ticks and how they are labelled. With
 * centred labels a tick's label is drawn halfway to the next tick.
 */
public abstract class AxisBase extends ComponentBase {
    private static final int LABEL_COUNT = 6;

    protected IAxisValueFormatter mAxisValueFormatter;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawLimitLinesBehindData;
    protected boolean mCenterAxisLabels;
    protected boolean mGranularityEnabled;
    protected float mGranularity = 1f;
    protected boolean mCustomAxisMin;
    protected boolean mCustomAxisMax;
    protected float mAxisMinimum;
    protected float mAxisMaximum;
    protected float[] mEntries = new float[0];
    protected float mInterval = 1f;
    private DecimalFormat mDefaultFormat = new DecimalFormat("###,###,###,##0");

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /** Kept only: this stand-in draws no limit lines. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
        mDrawLimitLinesBehindData = enabled;
    }

    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    /** The smallest step between ticks. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public float getAxisRange() {
        return mAxisMaximum - mAxisMinimum;
    }

    /** Takes the data's range for the ends that were not set. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max <= min) {
            if (!mCustomAxisMax) {
                max = min + 1f;
            } else {
                min = max - 1f;
            }
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /**
     * Ticks over the whole axis, at a round step (1, 2 or 5 times a power of ten, at least the
     * granularity) that puts about six of them in the visible part.
     */
    public void computeEntries(float visibleRange) {
        if (visibleRange <= 0f || getAxisRange() <= 0f) {
            mEntries = new float[0];
            return;
        }
        double raw = visibleRange / LABEL_COUNT;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        double interval = (n < 1.5 ? 1 : n < 3 ? 2 : n < 7 ? 5 : 10) * magnitude;
        if (mGranularityEnabled && interval < mGranularity) {
            interval = mGranularity;
        }
        interval = Math.max(interval, getAxisRange() / 1000.0);
        double first = Math.ceil(mAxisMinimum / interval) * interval;
        int count = Math.max(0, (int) Math.floor((mAxisMaximum - first) / interval + 1e-6) + 1);
        mEntries = new float[count];
        for (int i = 0; i < count; i++) {
            mEntries[i] = (float) (first + i * interval) + 0f;
        }
        mInterval = (float) interval;
        int decimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        for (int i = 0; i < decimals; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        mDefaultFormat = new DecimalFormat(pattern.toString());
    }

    public float[] getEntries() {
        return mEntries;
    }

    /** Where the label of a tick is drawn. */
    public float getLabelPosition(float tick) {
        return mCenterAxisLabels ? tick + mInterval / 2f : tick;
    }

    public String getFormattedLabel(float tick) {
        if (mAxisValueFormatter != null) {
            return mAxisValueFormatter.getFormattedValue(tick, this);
        }
        return mDefaultFormat.format(tick);
    }
}
