/*
 * Binds TradeFairDeliveryModel items to rows of the category_swipe_list_tradefair_delivery layout
 * inside a SwipeListView. getViewHolder captures a row's views, and setViewValue copies the
 * model's three title texts into them.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.R;

public class TradeFairDeliverySwipeAdapter extends BaseSwipeAdapter<TradeFairDeliveryModel> {

    public TradeFairDeliverySwipeAdapter(Context context, SwipeListView swipeListView) {
        super(context, swipeListView, R.layout.category_swipe_list_tradefair_delivery);
    }

    @Override
    public BaseViewHolder getViewHolder(View convertView) {
        // Looks up the four TextViews by ID in the given row view; any ID missing from the layout
        // leaves its field null.
        AdapterViewHolder adapterViewHolder = new AdapterViewHolder();
        adapterViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        adapterViewHolder.tvLeftTitle = (TextView) convertView.findViewById(R.id.tvLeftTitle);
        adapterViewHolder.tvRightTitle = (TextView) convertView.findViewById(R.id.tvRightTitle);
        adapterViewHolder.tvRemove = (TextView) convertView.findViewById(R.id.tvRemove);

        return adapterViewHolder;
    }

    @Override
    public void setViewValue(BaseViewHolder baseViewHolder, TradeFairDeliveryModel model) {
        // Casts back to the holder type that getViewHolder returns.
        AdapterViewHolder adapterViewHolder = (AdapterViewHolder) baseViewHolder;
        adapterViewHolder.tvTitle.setText(model.getTitle());
        // The left and right titles are styled CharSequences, so setText keeps their colors.
        adapterViewHolder.tvLeftTitle.setText(model.getLeftTitle());
        adapterViewHolder.tvRightTitle.setText(model.getRightTitle());
    }

    private class AdapterViewHolder extends BaseViewHolder
    {
        TextView tvTitle;
        TextView tvLeftTitle;
        TextView tvRightTitle;
        TextView tvRemove;
    }
}
