/*
 * Binds choice models to a row layout with an optional checkbox, a title and a product count
 * block. The constructor flag shows or hides the checkbox on every row. The count block is shown
 * only for ChoiceWithProductCountSwipeModel rows, whose two colored counts fill tvCount0 and
 * tvCount1.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.R;

/**
 * 可滑動選擇項的適配器
 */

public class DefaultChoiceSwipeAdapter extends BaseSwipeAdapter<DefaultChoiceSwipeModel> {
    /**
     * Set once in the constructor and applied to every row.
     */
    private boolean _showCheckbox = true;// 默认显示checkbox

    public DefaultChoiceSwipeAdapter(Context c, SwipeListView slv, boolean showCheckbox) {
        super(c, slv, R.layout.category_swipe_list_default_choice);
        _showCheckbox = showCheckbox;
    }

    /**
     * 设置各项值
     *
     * @param holder AdapterViewHolder
     * @param model  模型
     */
    public void setViewValue(BaseViewHolder holder, DefaultChoiceSwipeModel model) {
        AdapterViewHolder aholder = (AdapterViewHolder) holder;
        //checkbox
        if (_showCheckbox) {
            aholder.cbChoice.setVisibility(View.VISIBLE);
            boolean isChoice = model.getIsChoice();
            // The checked state is reset on each bind so a recycled row cannot keep another row's
            // check; the adapter only reads the model's choice and never writes it.
            aholder.cbChoice.setChecked(isChoice);//必须写
        } else {
            aholder.cbChoice.setVisibility(View.GONE);
        }
        //產品數量
        if (model instanceof ChoiceWithProductCountSwipeModel) {
            ChoiceWithProductCountSwipeModel phcModel = (ChoiceWithProductCountSwipeModel) model;

            //0件耗材
            CharSequence count0 = phcModel.getCount0();
            aholder.tvCount0.setText(count0);

            //0件赠品
            CharSequence count1 = phcModel.getCount1();
            aholder.tvCount1.setText(count1);

            aholder.llProductCount.setVisibility(View.VISIBLE);
        } else {
            aholder.llProductCount.setVisibility(View.GONE);
        }
        //标题
        String title = model.getTitle();
        aholder.tvTitle.setText(title);
    }

    @Override
    public BaseViewHolder getViewHolder(View convertView) {
        AdapterViewHolder holder = new AdapterViewHolder();
        //checkbox
        holder.cbChoice = (CheckBox) convertView.findViewById(R.id.cbChoice);
        //标题
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        //0件耗材
        holder.tvCount0 = (TextView) convertView.findViewById(R.id.tvCount0);
        //0件赠品
        holder.tvCount1 = (TextView) convertView.findViewById(R.id.tvCount1);
        //產品數量
        holder.llProductCount = (LinearLayout) convertView.findViewById(R.id.llProductCount);
        return holder;
    }

    /**
     * The count fields are filled only for rows whose model carries product counts.
     */
    private class AdapterViewHolder extends BaseViewHolder {
        CheckBox cbChoice;// 选择
        TextView tvTitle;// 标题
        TextView tvCount0;//0件耗材
        TextView tvCount1;//0件赠品
        LinearLayout llProductCount;
    }
}
