/*
 * Binds StocktakeSwipeModel rows to a title and three left/right label pairs, taking all text from
 * the model's getters. It also offers a refresh that writes the item count into a caller-supplied
 * header before notifying the list.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.R;

public class StocktakeSwipeAdapter extends BaseSwipeAdapter<StocktakeSwipeModel> {
	private class AdapterViewHolder extends BaseViewHolder {
		TextView tvTitle;
		TextView tvLeftTitle1;
		TextView tvRightTitle1;
		TextView tvLeftTitle2;
		TextView tvRightTitle2;
		TextView tvLeftTitle3;
		TextView tvRightTitle3;

		TextView tvRemove;
	}

	public StocktakeSwipeAdapter(Context mContext, SwipeListView listView) {
		super(mContext, listView, R.layout.category_swipe_list_stocktake);
	}

	@Override
	public BaseViewHolder getViewHolder(View view) {
		AdapterViewHolder holder = new AdapterViewHolder();
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.tvLeftTitle1 = (TextView) view.findViewById(R.id.tvLeftTitle1);
		holder.tvRightTitle1 = (TextView) view.findViewById(R.id.tvRightTitle1);
		holder.tvLeftTitle2 = (TextView) view.findViewById(R.id.tvLeftTitle2);
		holder.tvRightTitle2 = (TextView) view.findViewById(R.id.tvRightTitle2);
		holder.tvLeftTitle3 = (TextView) view.findViewById(R.id.tvLeftTitle3);
		holder.tvRightTitle3 = (TextView) view.findViewById(R.id.tvRightTitle3);
		holder.tvRemove = (TextView) view.findViewById(R.id.tvRemove);
		return holder;
	}

	@Override
	public void setViewValue(BaseViewHolder holder, StocktakeSwipeModel item) {
		// Labels 1 and 2 receive the model's coloured HTML text; label 3 receives plain strings.
		AdapterViewHolder viewHolder = (AdapterViewHolder) holder;

		viewHolder.tvTitle.setText(item.getTitle());

		viewHolder.tvLeftTitle1.setText(item.getLeftTitle1());
		viewHolder.tvRightTitle1.setText(item.getRightTitle1());

		viewHolder.tvLeftTitle2.setText(item.getLeftTitle2());
		viewHolder.tvRightTitle2.setText(item.getRightTitle2());

		viewHolder.tvLeftTitle3.setText(item.getLeftTitle3());
		viewHolder.tvRightTitle3.setText(item.getRightTitle3());
	}

	/**
	 * Call this instead of plain notifyDataSetChanged when the header should show the current
	 * count.
	 */
	public void notifyDataSetChangedAndGetTotleAmount(TextView tvTitle, String title) {
		// Counts list entries, not quantities. For example, three products in listData give the
		// header "title(品数:3)", with the 3 wrapped in green markup by getColorString and rendered
		// by Html.fromHtml.
		int sumTotal = listData.size();
		tvTitle.setText(Html.fromHtml(title + "(品数:" + ConvertHelper.getColorString(sumTotal, "#00FF00") + ")"));
		super.notifyDataSetChanged();
	}
}
