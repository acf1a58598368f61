/*
 * Binds rows that show a title, an optional subtitle and a highlight for one current model. The
 * adapter holds the current model, which falls back to the first item when a row is bound while
 * none is set. Each row's id is compared with it to choose the highlighted background and white
 * title or the normal background and black title. When the model's HTML flag is set, text is
 * parsed as HTML with newlines turned into line breaks; otherwise it is set as plain text.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.R;

/**
 * 可滑动的支持单选和右侧滑动自定义选项列表的适配器
 */

public class DefaultLeftSwipeAdapter extends BaseSwipeAdapter<DefaultLeftSwipeModel> {
    /**
     * Null until set by a caller or filled with the first item during binding.
     */
    private DefaultLeftSwipeModel _currentModel = null;

    public DefaultLeftSwipeAdapter(Context c, SwipeListView slv) {
        super(c, slv, R.layout.category_swipe_list_default_left);
    }

    /**
     * 获取ViewHolder
     *
     * @param convertView View
     * @return AdapterViewHolder
     */
    public BaseViewHolder getViewHolder(View convertView) {
        AdapterViewHolder holder = new AdapterViewHolder();
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
        holder.tvRemove = (TextView) convertView.findViewById(R.id.tvRemove);
        return holder;
    }

    /**
     * 设置当前模型
     *
     * @param value DefaultLeftSwipeModel
     */
    public void setCurrentModel(DefaultLeftSwipeModel value) {
        // Rows change their highlight only when they are bound again, e.g. after
        // notifyDataSetChanged.
        _currentModel = value;
    }

    /**
     * 获取当前模型
     *
     * @return 当前模型DefaultLeftSwipeModel
     */
    public DefaultLeftSwipeModel getCurrentModel() {
        return _currentModel;
    }

    /**
     * 设置各项值
     *
     * @param holder AdapterViewHolder
     * @param model  模型
     */
    public void setViewValue(BaseViewHolder holder, DefaultLeftSwipeModel model) {
        AdapterViewHolder aholder = (AdapterViewHolder) holder;
        //选中情况
        if (_currentModel == null && listData.size() > 0) {
            _currentModel = listData.get(0);
        }

        // Matching is by id rather than by object, so a reloaded model with the same id stays
        // highlighted; the current model needs a non-null id.
        if (_currentModel != null && _currentModel.getID().equals(model.getID())) {
            aholder.item_left.setBackgroundResource(R.drawable.bg_list_left_current);
            aholder.tvTitle.setTextColor(_context.getResources().getColor(R.color.colorWhite));
        } else {
            aholder.item_left.setBackgroundResource(R.drawable.bg_list_left);
            aholder.tvTitle.setTextColor(_context.getResources().getColor(R.color.colorBlack));
        }
        //标题
        String title = model.getTitle();
        String subTitle = model.getSubTitle();

        if (model.getIsHtml()) {
            // The HTML parser treats newlines as plain whitespace, so they become <br/> first;
            // e.g. "A\nB" shows on two lines. The title must be non-null here.
            aholder.tvTitle.setText(Html.fromHtml(title.replace("\n", "<br/>")));
            // The subtitle is hidden when null or empty, so a recycled row does not keep an old
            // subtitle.
            if (subTitle != null && subTitle.length() > 0) {
                aholder.tvSubTitle.setVisibility(View.VISIBLE);
                aholder.tvSubTitle.setText(Html.fromHtml(subTitle.replace("\n", "<br/>")));
            } else {
                aholder.tvSubTitle.setVisibility(View.GONE);
            }
        } else {
            aholder.tvTitle.setText(title);
            if (subTitle != null && subTitle.length() > 0) {
                aholder.tvSubTitle.setVisibility(View.VISIBLE);
                aholder.tvSubTitle.setText(subTitle);
            } else {
                aholder.tvSubTitle.setVisibility(View.GONE);
            }
        }
    }

    private class AdapterViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvSubTitle;
        TextView tvRemove;
    }
}
