/*
 * Binds TransactionSwipeModel rows into the category_swipe_list_transaction layout and computes a
 * running total for the list. getViewHolder looks up each child view once per row view.
 * setViewValue fills the title and shows or hides the sell, sell-gift, exchange, return and
 * return-gift sections using the model's has-flags. notifyDataSetChangedAndGetTotleAmount sums
 * sell minus return amounts over the inherited listData, writes the total into a label and
 * refreshes the list. The model's text getters are called only for sections whose flag is set,
 * which keeps their preconditions met.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionSwipeAdapter extends BaseSwipeAdapter<TransactionSwipeModel> {

    public TransactionSwipeAdapter(Context context, SwipeListView swipeListView)
    {
        super(context, swipeListView, R.layout.category_swipe_list_transaction);
    }

    /**
     * Finds all fifteen child views by id in one pass and stores them on an AdapterViewHolder.
     * setViewValue casts the holder back to this type, so the lookups here and the fields below
     * must stay in step when the layout changes.
     */
    public BaseViewHolder getViewHolder(View convertView)
    {
        AdapterViewHolder viewHolder = new AdapterViewHolder();
        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        viewHolder.rlSell = (RelativeLayout) convertView.findViewById(R.id.rlSell);
        viewHolder.tvSellLeftTitle = (TextView) convertView.findViewById(R.id.tvSellLeftTitle);
        viewHolder.tvSellRightTitle = (TextView) convertView.findViewById(R.id.tvSellRightTitle);
        viewHolder.llBuyGift = (LinearLayout) convertView.findViewById(R.id.llBuyGift);
        viewHolder.tvBuyGift = (TextView) convertView.findViewById(R.id.tvBuyGift);
        viewHolder.rlExchange = (RelativeLayout) convertView.findViewById(R.id.rlExchange);
        viewHolder.tvExchangeLeftTitle = (TextView) convertView.findViewById(R.id.tvExchangeLeftTitle);
        viewHolder.tvExchangeRightTitle = (TextView) convertView.findViewById(R.id.tvExchangeRightTitle);
        viewHolder.rlReturn = (RelativeLayout) convertView.findViewById(R.id.rlReturn);
        viewHolder.tvReturnLeftTitle = (TextView) convertView.findViewById(R.id.tvReturnLeftTitle);
        viewHolder.tvReturnRightTitle = (TextView) convertView.findViewById(R.id.tvReturnRightTitle);
        viewHolder.llBuyGiftReturn = (LinearLayout) convertView.findViewById(R.id.llBuyGiftReturn);
        viewHolder.tvBuyGiftReturn = (TextView) convertView.findViewById(R.id.tvBuyGiftReturn);
        viewHolder.tvRemove = (TextView) convertView.findViewById(R.id.tvRemove);

        return viewHolder;
    }

    public void setViewValue(BaseViewHolder baseViewHolder, TransactionSwipeModel model)
    {
        AdapterViewHolder viewHolder = (AdapterViewHolder) baseViewHolder;

        viewHolder.tvTitle.setText(model.getTitle());

        // Each section sets visibility in both branches, so a view that showed a section for an
        // earlier model is hidden when the current model lacks it. Text is set only when the
        // section is shown, because the model's title getters expect their data to be present.
        if (model.getHasSell()) {
            viewHolder.rlSell.setVisibility(View.VISIBLE);
            viewHolder.tvSellLeftTitle.setText(model.getSellLeftTitle());
            viewHolder.tvSellRightTitle.setText(model.getSellRightTitle());
        } else {
            viewHolder.rlSell.setVisibility(View.GONE);
        }

        // getHasBuyGift is true only for a non-null, non-empty list, which getBuyGiftTitle needs
        // because it strips the first character of the joined text.
        if (model.getHasBuyGift()) {
            viewHolder.llBuyGift.setVisibility(View.VISIBLE);
            viewHolder.tvBuyGift.setText(model.getBuyGiftTitle());
        } else {
            viewHolder.llBuyGift.setVisibility(View.GONE);
        }

        if (model.getHasExchange()) {
            viewHolder.rlExchange.setVisibility(View.VISIBLE);
            viewHolder.tvExchangeLeftTitle.setText(model.getExchangeLeftTitle());
            viewHolder.tvExchangeRightTitle.setText(model.getExchangeRightTitle());
        } else {
            viewHolder.rlExchange.setVisibility(View.GONE);
        }

        if (model.getHasReturn()) {
            viewHolder.rlReturn.setVisibility(View.VISIBLE);
            viewHolder.tvReturnLeftTitle.setText(model.getReturnLeftTitle());
            viewHolder.tvReturnRightTitle.setText(model.getReturnRightTitle());
        } else {
            viewHolder.rlReturn.setVisibility(View.GONE);
        }

        if (model.getHasBuyGiftReturn()) {
            viewHolder.llBuyGiftReturn.setVisibility(View.VISIBLE);
            viewHolder.tvBuyGiftReturn.setText(model.getBuyGiftReturnTitle());
        } else {
            viewHolder.llBuyGiftReturn.setVisibility(View.GONE);
        }
    }

    private class AdapterViewHolder extends BaseViewHolder
    {
        TextView tvTitle;
        RelativeLayout rlSell;
        TextView tvSellLeftTitle;
        TextView tvSellRightTitle;
        LinearLayout llBuyGift;
        TextView tvBuyGift;
        RelativeLayout rlExchange;
        TextView tvExchangeLeftTitle;
        TextView tvExchangeRightTitle;
        RelativeLayout rlReturn;
        TextView tvReturnLeftTitle;
        TextView tvReturnRightTitle;
        LinearLayout llBuyGiftReturn;
        TextView tvBuyGiftReturn;
        TextView tvRemove;
    }

    /**
     * Sums getSellAmount minus getReturnAmount over every row and rounds the sum with
     * MathHelper.round to 2. It also counts distinct product IDs, writes both after the caller's
     * prefix text in tvTotleText, notifies the base adapter and returns the rounded total.
     * Example: row A for product P sells 3 at 4.5 (13.5) and returns 1 at 4.5 (4.5), giving 9. Row
     * B for P sells 2 at 2, giving 4. The total is 13 and the product count is 1.
     */
    public double notifyDataSetChangedAndGetTotleAmount(TextView tvTotleText, String text) {

        // Product IDs are tracked with List.contains, which compares with equals, so several rows
        // for the same product count once.
        List<String> listProduct = new ArrayList();
        double totleAmount = 0;

        // A null or empty list skips the loop, leaving a total of 0 and a product count of 0 in
        // the label.
        if (this.listData != null && this.listData.size() > 0)
        {
            for (TransactionSwipeModel model : this.listData) {
                totleAmount += model.getSellAmount() - model.getReturnAmount();
                if (!listProduct.contains(model.getProductID())) {
                    listProduct.add(model.getProductID());
                }
            }
            totleAmount = MathHelper.round(totleAmount, 2);
        }
        tvTotleText.setText(Html.fromHtml(text + "(合计:" + ConvertHelper.getColorString(ConvertHelper.removeZeroValue(totleAmount), "#00FF00") + "元 品数:" + ConvertHelper.getColorString(listProduct.size(), "#00FF00") + ")"));
        // The base refresh runs after the label is written, so the total shown and the redrawn
        // rows come from the same listData.
        super.notifyDataSetChanged();
        return totleAmount;
    }
}
