/*
 * A PieEntry that carries an extra double, the arrears amount, beside its slice value;
 * DefaultMarker shows it next to the value and PieChartItem sums it into the pie's centre text.
 */
package com.zallatia.chuangforagent.ChartModule.CustomEntry;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.PieEntry;

public class ArrearsPieEntry extends PieEntry {

    /**
     * Set to zero in every constructor, so an entry whose arrears are never set adds nothing to
     * the centre-text total.
     */
    private double _arrears;

    public ArrearsPieEntry(float value) {
        super(value);
        _arrears = 0;
    }

    public ArrearsPieEntry(float value, Object data) {
        super(value, data);
        _arrears = 0;
    }

    public ArrearsPieEntry(float value, Drawable icon) {
        super(value, icon);
        _arrears = 0;
    }

    public ArrearsPieEntry(float value, Drawable icon, Object data) {
        super(value, icon, data);
        _arrears = 0;
    }

    public ArrearsPieEntry(float value, String label) {
        super(value, label);
        _arrears = 0;
    }

    public ArrearsPieEntry(float value, String label, Object data) {
        super(value, label, data);
        _arrears = 0;
    }

    public ArrearsPieEntry(float value, String label, Drawable icon) {
        super(value, label, icon);
        _arrears = 0;
    }

    public ArrearsPieEntry(float value, String label, Drawable icon, Object data) {
        super(value, label, icon, data);
        _arrears = 0;
    }

    /**
     * Returns this so it chains after construction, e.g. new ArrearsPieEntry(40f,
     * "A").setArrears(12.5).
     */
    public ArrearsPieEntry setArrears(double value)
    {
        _arrears = value;
        return this;
    }

    public double getArrears()
    {
        return _arrears;
    }
}
