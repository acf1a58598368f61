/*
 * Shows exchange rows. The model prepares the product title, the out/in status pair and the
 * quantity text, and the adapter copies them into three cached text views of the exchange layout.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.R;

/**
 * 兑换管理
 */
public class ExchangeSwipeAdapter extends BaseSwipeAdapter<ExchangeSwipeModel> {

    public ExchangeSwipeAdapter(Context context, SwipeListView swipeListView)
    {
        super(context, swipeListView, R.layout.category_swipe_list_exchange);
    }

    @Override
    public BaseSwipeAdapter<ExchangeSwipeModel>.BaseViewHolder getViewHolder(View view)
    {
        // Only tvTitle, tvLeftTitle and tvRightTitle are written by setViewValue.
        AdapterViewHolder holder = new AdapterViewHolder();
        holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        holder.tvLeftTitle = (TextView)view.findViewById(R.id.tvLeftTitle);
        holder.tvRightTitle = (TextView)view.findViewById(R.id.tvRightTitle);
        holder.tvRemove = (TextView)view.findViewById(R.id.tvRemove);
        return holder;
    }

    @Override
    public void setViewValue(BaseSwipeAdapter<ExchangeSwipeModel>.BaseViewHolder baseViewHolder, ExchangeSwipeModel model)
    {
        // The left and right texts are already HTML-parsed CharSequences, so setText keeps their
        // colours.
        AdapterViewHolder holder = (AdapterViewHolder)baseViewHolder;
        holder.tvTitle.setText(model.getTitle());
        holder.tvLeftTitle.setText(model.getLeftTitle());
        holder.tvRightTitle.setText(model.getRightTitle());
    }

    private class AdapterViewHolder extends
            BaseSwipeAdapter<ExchangeSwipeModel>.BaseViewHolder {
        TextView tvTitle;
        TextView tvLeftTitle;
        TextView tvRightTitle;
        TextView tvRemove;
    }
}
