/*
 * Lists photo-collection items; each row shows a name and a two-button RadioGroup, and radio
 * changes are reported to a listener with the row position. getView replaces the base row
 * building. It inflates _resource when no recycled view exists, makes the left part fill the row
 * and the right part _rightWidth wide, attaches a checked-change listener on every bind, then
 * calls setViewValue. setViewValue also writes back into the model: an item without matter has its
 * photo name cleared whenever it is bound.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.R;

public class PhotoCollectSwipeAdapter extends BaseSwipeAdapter<PhotoCollectSwipeModel> {

    /**
     * Receives the RadioGroup as v, the list index of its row and the checked button id.
     */
    public static interface ItemCheckedChangedListener {
        void onItemCheckedChangedListener(View v, int position, int checkedId);
    }

    private ItemCheckedChangedListener _listener = null;

    public PhotoCollectSwipeAdapter(Context context, SwipeListView listView) {
        super(context, listView, R.layout.category_swipe_list_photo_collect);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 功能：获取项视图对象

        BaseViewHolder viewHolder;

        if (convertView == null) {
            // Inflating with attachToRoot false gives layout params from parent without adding the
            // view. The holder goes into the tag, so recycled views skip the lookups.
            convertView = LayoutInflater.from(_context).inflate(_resource, parent, false);

            viewHolder = getViewHolder(convertView);

            viewHolder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
            viewHolder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag();
        }

        // 左侧
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Layout params are reapplied on every call, recycled rows included, so a recycled row
        // keeps the current _rightWidth.
        viewHolder.item_left.setLayoutParams(layoutParams);

        // 右侧
        layoutParams = new LinearLayout.LayoutParams(
                _rightWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);

        viewHolder.item_right.setLayoutParams(layoutParams);

        // 自定义组件
        AdapterViewHolder pviewHolder = (AdapterViewHolder) viewHolder;
        // The group is looked up again and a new listener replaces the old one on each call. The
        // listener captures this call's position, so a recycled row reports its new position.
        pviewHolder.rgPCValue = (RadioGroup) convertView.findViewById(R.id.rgPCValue);
        // The listener is set before setViewValue checks a radio button. Under RadioGroup
        // behaviour, a check that changes the selection also runs this listener and reaches
        // _listener.
        pviewHolder.rgPCValue.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (_listener != null) {
                    _listener.onItemCheckedChangedListener(group, position, checkedId);
                }
            }
        });

        // 设置值
        PhotoCollectSwipeModel model = listData.get(position);

        setViewValue(viewHolder, model);

        return convertView;
    }

    @Override
    public BaseViewHolder getViewHolder(View view) {
        // 功能：获取组件对象

        AdapterViewHolder viewHolder = new AdapterViewHolder();

        viewHolder.tvPCName = (TextView) view.findViewById(R.id.tvPCName);
        viewHolder.rgPCValue = (RadioGroup) view.findViewById(R.id.rgPCValue);

        return viewHolder;
    }

    @Override
    public void setViewValue(BaseViewHolder holder, PhotoCollectSwipeModel model) {
        // 功能：设置组件值

        AdapterViewHolder viewHolder = (AdapterViewHolder) holder;

        // The red 拍照 tag is added only when NeedImage is 1 and PDInTID is non-null.
        String name = "" + model.getName()
                + (model.getNeedImage() == 1 && model.getPDInTID() != null ? "(" + ConvertHelper.getColorString("拍照", "red") + ")" : "");

        viewHolder.tvPCName.setText(Html.fromHtml(name));

        // A row with no PDInTID hides the radio group and drops the name's left padding from 50 to
        // 0, so the name shifts to the edge.
        if (model.getPDInTID() == null) {
            viewHolder.rgPCValue.setVisibility(View.GONE);
            viewHolder.tvPCName.setPadding(0, 0, 5, 0);
        } else {
            viewHolder.rgPCValue.setVisibility(View.VISIBLE);
            viewHolder.tvPCName.setPadding(50, 0, 5, 0);
        }

        // hasMatter picks rgPCValue1, otherwise rgPCValue0. In the false case the model's photo
        // name is cleared, so binding a row changes the model.
        if (model.hasMatter()) {
            RadioButton radioButton = (RadioButton) viewHolder.rgPCValue
                    .findViewById(R.id.rgPCValue1);
            radioButton.setChecked(true);
        } else {
            RadioButton radioButton = (RadioButton) viewHolder.rgPCValue
                    .findViewById(R.id.rgPCValue0);
            radioButton.setChecked(true);
            model.setPhotoName(null);
        }
    }

    /**
     * Only one listener is kept; passing null stops the reports.
     */
    public void setOnItemCheckedChangedListener(ItemCheckedChangedListener l) {
        _listener = l;
    }

    private class AdapterViewHolder extends BaseViewHolder {
        private TextView tvPCName;
        private RadioGroup rgPCValue;
    }

}
