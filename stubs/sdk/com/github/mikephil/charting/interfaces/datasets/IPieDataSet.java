// Stand-in for the chart library's IPieDataSet (com.github.mikephil.charting, 3.0.3-shaped API).
// Not the real library.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet extends IDataSet<PieEntry> {
    /** Gap between slices, in pixels. */
    float getSliceSpace();

    PieDataSet.ValuePosition getYValuePosition();

    /** Where the value line starts, in percent of the radius. */
    float getValueLinePart1OffsetPercentage();

    /** Length of the outward part of the value line, as a share of the radius. */
    float getValueLinePart1Length();

    /** Length of the horizontal part of the value line, as a share of the radius. */
    float getValueLinePart2Length();
}
