// Stand-in for the chart library's IAxisValueFormatter (com.github.mikephil.charting,
// 3.0.3-shaped API). Not the real library.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis tick value into its label. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
