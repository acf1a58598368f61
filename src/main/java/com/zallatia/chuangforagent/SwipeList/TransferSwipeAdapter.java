/*
 * Binds TransferSwipeModel rows into the category_swipe_list_transfer layout, showing each model's
 * title, status-and-price line and quantity line. When the data is refreshed, it writes the list's
 * summed value into a label the caller supplies.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.R;

public class TransferSwipeAdapter extends BaseSwipeAdapter<TransferSwipeModel> {

    public TransferSwipeAdapter(Context context, SwipeListView swipeListView)
    {
        super(context, swipeListView, R.layout.category_swipe_list_transfer);
    }

    public BaseViewHolder getViewHolder(View convertView)
    {
        AdapterViewHolder viewHolder = new AdapterViewHolder();
        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        viewHolder.tvLeftTitle = (TextView) convertView.findViewById(R.id.tvLeftTitle);
        viewHolder.tvRightTitle = (TextView) convertView.findViewById(R.id.tvRightTitle);
        viewHolder.tvRemove = (TextView) convertView.findViewById(R.id.tvRemove);

        return viewHolder;
    }

    /**
     * Each row copies three prepared texts from the model, and colors and formatting come from the
     * model's getters.
     */
    public void setViewValue(BaseViewHolder baseViewHolder, TransferSwipeModel model)
    {
        AdapterViewHolder viewHolder = (AdapterViewHolder) baseViewHolder;

        viewHolder.tvTitle.setText(model.getTitle());
        viewHolder.tvLeftTitle.setText(model.getLeftTitle());
        viewHolder.tvRightTitle.setText(model.getRightTitle());
    }

    private class AdapterViewHolder extends BaseViewHolder
    {
        TextView tvTitle;
        TextView tvLeftTitle;
        TextView tvRightTitle;
        TextView tvRemove;
    }

    /**
     * Sums getAmount over every row, rounds with MathHelper.round to 2 and appends the result to
     * the caller's text in tvTotleText before notifying the base adapter. A null or empty list
     * shows a total of 0. Negative counts give negative amounts and lower the total.
     */
    public void notifyDataSetChanged(TextView tvTotleText, String text) {
        double totleAmount = 0;

        if (this.listData != null && this.listData.size() > 0)
        {
            for (TransferSwipeModel model : this.listData)
                totleAmount += model.getAmount();
            totleAmount = MathHelper.round(totleAmount, 2);
        }
        tvTotleText.setText(Html.fromHtml(text + "(售价合计:" + ConvertHelper.getColorString(ConvertHelper.removeZeroValue(totleAmount), "#00FF00") + ")"));
        super.notifyDataSetChanged();
    }
}
