// Stand-in for the chart library's PieEntry (com.github.mikephil.charting, 3.0.3-shaped API).
// Not the real library: own code written from the app's calls (ArrearsPieEntry uses all eight
// constructors).
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/** A slice: its value (the entry's y) and its label. */
public class PieEntry extends Entry {
    private String mLabel;

    public PieEntry(float value) {
        this(value, null, null, null);
    }

    public PieEntry(float value, Object data) {
        this(value, null, null, data);
    }

    public PieEntry(float value, Drawable icon) {
        this(value, null, icon, null);
    }

    public PieEntry(float value, Drawable icon, Object data) {
        this(value, null, icon, data);
    }

    public PieEntry(float value, String label) {
        this(value, label, null, null);
    }

    public PieEntry(float value, String label, Object data) {
        this(value, label, null, data);
    }

    public PieEntry(float value, String label, Drawable icon) {
        this(value, label, icon, null);
    }

    /** Icons and data are taken and not kept: nothing reads them back. */
    public PieEntry(float value, String label, Drawable icon, Object data) {
        super(0f, value);
        mLabel = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return mLabel;
    }
}
