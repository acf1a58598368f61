// Stand-in for the chart library's ChartTouchListener (com.github.mikephil.charting, 3.0.3-shaped
// API). Not the real library: the app only names its ChartGesture type; the charts handle their
// touches themselves (see Chart.onTouchEvent).
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    /** The last gesture a chart performed, reported to OnChartGestureListener. */
    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
