/*
 * Binds OrderSwipeModel product lines into rows of the category_swipe_list_order layout.
 * getViewHolder looks up a row's views once into an AdapterViewHolder, and setViewValue copies a
 * model's titles into them. The buy-gift block is shown only when the model has gift entries.
 * notifyDataSetChangedAndGetTotleAmount sums every line amount, writes the total into a caller's
 * TextView, refreshes the list and returns that total.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.R;

/**
 * 根据订单创建的ListView适配器
 */
public class OrderSwipeAdapter extends BaseSwipeAdapter<OrderSwipeModel> {

    public OrderSwipeAdapter(Context context, SwipeListView listView) {
        super(context, listView, R.layout.category_swipe_list_order);
    }

    @Override
    public BaseViewHolder getViewHolder(View view) {
        // 功能：获取组件对象

        AdapterViewHolder viewHolder = new AdapterViewHolder();

        viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        viewHolder.tvLeftTitle = (TextView) view.findViewById(R.id.tvLeftTitle);
        viewHolder.tvRightTitle = (TextView) view.findViewById(R.id.tvRightTitle);
        viewHolder.llBuyGift = (LinearLayout) view.findViewById(R.id.llBuyGift);
        viewHolder.tvBuyGift = (TextView) view.findViewById(R.id.tvBuyGift);
        viewHolder.tvRemove = (TextView) view.findViewById(R.id.tvRemove);

        return viewHolder;
    }

    @Override
    public void setViewValue(BaseViewHolder holder, OrderSwipeModel model) {
        // 功能：设置组件值

        AdapterViewHolder viewHolder = (AdapterViewHolder) holder;

        viewHolder.tvTitle.setText(model.getTitle());
        viewHolder.tvLeftTitle.setText(model.getLeftTitle());
        viewHolder.tvRightTitle.setText(model.getRightTitle());

        // getBuyGiftTitle is reached only inside this check; it would fail on a null or empty
        // list. The else branch hides the block, so a recycled row does not keep a previous
        // product's gift text.
        if (model.getHasBuyGift()) {// 买赠
            viewHolder.llBuyGift.setVisibility(View.VISIBLE);
            viewHolder.tvBuyGift.setText(model.getBuyGiftTitle());
        } else {
            viewHolder.llBuyGift.setVisibility(View.GONE);
        }

    }

    /**
     * The total is the sum of each line's getAmount, rounded to two places. For example, 4.5 +
     * 0.666 = 5.166 becomes 5.17. A null or empty list leaves 0.00, and the header then shows a
     * zero total. The header is written before super.notifyDataSetChanged, and the returned value
     * is the same number that is displayed.
     */
    public double notifyDataSetChangedAndGetTotleAmount(TextView tvTotle, String title) {
        // 功能：通知数据源发生改变，并返回totle

        double totleAmount = 0.00;

        if (listData != null && listData.size() > 0) {
            for (OrderSwipeModel model : listData) {
                totleAmount += model.getAmount();
            }

            totleAmount = MathHelper.round(totleAmount, 2);
        }

        String totleString = title + "(合计:"
                + ConvertHelper.getColorString(
                        ConvertHelper.removeZeroValue(totleAmount), "#00FF00") + ")";
        tvTotle.setText(Html.fromHtml(totleString));

        super.notifyDataSetChanged();

        return totleAmount;
    }

    /**
     * Holds the row's views found in getViewHolder, so setViewValue needs no repeated findViewById
     * calls.
     */
    private class AdapterViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvLeftTitle;
        TextView tvRightTitle;
        LinearLayout llBuyGift;
        TextView tvBuyGift;
        TextView tvRemove;
    }

}
