/*
 * A tap marker that shows the highlighted entry's value with a unit name, centred above the point.
 * refreshContent fills the single TextView according to the entry type, draw then skips the marker
 * when that text reduces to "0", and getOffset places it.
 */
package com.zallatia.chuangforagent.ChartModule.CustomMarker;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.zallatia.chuangforagent.ChartModule.CustomEntry.ArrearsPieEntry;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class DefaultMarker extends MarkerView {

    private TextView tvContent;
    private String _unitName;

    public DefaultMarker(Context context) {
        this(context, "元");
    }

    public DefaultMarker(Context context, String unitName) {
        this(context, R.layout.chart_marker_default);

        _unitName = unitName;
    }

    public DefaultMarker(Context context, int layoutResource) {
        super(context, layoutResource);

        // tvContent must exist in the given layout, since refreshContent and draw both use it.
        tvContent = findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            tvContent.setText(ConvertHelper.removeZeroValue(ce.getHigh()) + " "+_unitName);
        } else if (e instanceof ArrearsPieEntry) {
            ArrearsPieEntry pe = (ArrearsPieEntry) e;
            tvContent.setText(ConvertHelper.removeZeroValue(pe.getY()) + " "+_unitName+"("+ConvertHelper.removeZeroValue(pe.getArrears())+"元)");
        } else {
            tvContent.setText(ConvertHelper.removeZeroValue(e.getY()) + " "+_unitName);
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        String chartText = tvContent.getText().toString();
        // Drawing is skipped only when ConvertHelper.removeZeroValue turns the text set by
        // refreshContent into exactly "0"; any other text draws normally.
        if (!ConvertHelper.removeZeroValue(chartText).equals("0")) {
            super.draw(canvas, posX, posY);
        }
    }

    @Override
    public MPPointF getOffset() {
        // Integer division halves the width, e.g. 101 px gives -50; with y at minus the height,
        // the marker sits centred over the point with its bottom edge on it.
        float x = -(getWidth() / 2);
        float y = -getHeight();
        return new MPPointF(x, y);
    }
}
