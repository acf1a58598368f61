package com.zallatia.chuangforagent.ChartModule.ListViewItems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter that displays different chart-types.
 *
 */
public class ChartDataAdapter extends ArrayAdapter<BaseChartItem> {

    /** The item count the list was last told of: the screens fill their list off the UI thread. */
    private int count;

    public ChartDataAdapter(Context context, List<BaseChartItem> objects) {
        super(context, 0, objects);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        count = super.getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseChartItem chartItem = getItem(position);
        // Each item inflates or rebinds its own row. convertView comes from rows of the same view
        // type, so the item's ViewHolder cast matches.
        return chartItem.getView(position, convertView, getContext());
    }

    @Override
    public int getItemViewType(int position) {
        BaseChartItem chartItem = getItem(position);
        return chartItem.getItemType();
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemType value to lie in 0..count-1. The items here return 1 and
        // 2.
        return 3; // we have 3 different item-types
    }
}
