/*
 * Holds one order record for a swipe-list row and turns its status codes and amounts into display
 * text. The constructor passes id and data to the base model, then setParams fills the type, code,
 * entry date and the two status strings. Client, supplier, warehouses and the three amounts start
 * unset and come only through setters; which of them are set decides the subtitle branch. getTitle
 * and getSubTitle build HTML with ConvertHelper.getColorString and parse it with Html.fromHtml.
 * getLeftTitle and getRightTitle return plain strings.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.text.Html;
import android.text.TextUtils;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.MathHelper;

/**
 * 订货记录数据模型
 */
public class OrderRecordSwipeModel extends BaseSwipeModel {
    private String _type;
    private String _code;
    private String _client;
    private String _supplier;
    private String _entryDate;
    private String _fromWarehouse;
    private String _toWarehouse;
    private String _isUp;// 是否上传(0未上传)
    private String _isDel;// 状态(1已作废,2已反审,6已审核)
    /**
     * The three amounts default to 0.0, so the amount part of the subtitle stays hidden until
     * setShouldAmount gives a positive value.
     */
    private double _shouldAmount = 0.0;// 应收金额
    private double _payAmount = 0.0;// 实收金额
    private double _preferentialAmount = 0.0;// 优惠金额

    public OrderRecordSwipeModel(String id, String type, String code, String entryDate,
            String isUp, String isDel, Object data) {
        super(id, data);

        // setParams is public, so an existing row object can be refilled with new header values
        // without building a new model.
        setParams(type, code, entryDate, isUp, isDel);
    }

    public void setParams(String type, String code, String entryDate, String isUp,
            String isDel) {
        _type = type;
        _code = code;
        _entryDate = entryDate;
        _isUp = isUp;
        _isDel = isDel;
    }

    /**
     * The checks run in a fixed order and the first match wins: voided, then reversed, then not
     * uploaded, then approved. For example, isDel "1" with isUp "0" shows only (已作废) in grey.
     * _isDel and _isUp must be non-null, or equals throws a NullPointerException.
     */
    public CharSequence getTitle() {
        String title = "单号: " + _code;

        if (_isDel.equals("1")) {
            title = ConvertHelper.getColorString(title + "(已作废)", "#808080");
        } else if (_isDel.equals("2")) {
            title = ConvertHelper.getColorString(title + "(已反审)", "#FF4500");
        } else if (_isUp.equals("0")) {
            title = ConvertHelper.getColorString(title + "(未上传)", "red");
        } else if (_isDel.equals("6")) {
            title += "(已审核)";
        } else if (_code.contains("HWZC") && _isDel.equals("0")) {
            title += "(未审核)";
        }

        // Html.fromHtml turns the font-color markup from getColorString into styled spans. Titles
        // without markup pass through as plain text.
        return Html.fromHtml(title);
    }

    /**
     * The subtitle has a fixed priority: client, then supplier, then both warehouses, then the
     * source warehouse alone. If only the target warehouse is set, the subtitle is empty.
     * TextUtils.isEmpty treats null and "" alike.
     */
    public CharSequence getSubTitle() {
        String subTitle;

        if (!TextUtils.isEmpty(_client)) {
            subTitle = "客户: " + _client;

            // The amount part appears only for a positive should-amount; zero or a negative value
            // shows the client name alone.
            if (_shouldAmount > 0) {
                double shouldAmount = MathHelper.round(_shouldAmount, 2);
                double payAmount = MathHelper.round(_payAmount, 2);
                double preferentialAmount = MathHelper.round(_preferentialAmount, 2);

                String subTitle2 = "(" + "应:"
                        + ConvertHelper.removeZeroValue(shouldAmount) + "元, " + "实:"
                        + ConvertHelper.removeZeroValue(payAmount) + "元, " + "惠:"
                        + ConvertHelper.removeZeroValue(preferentialAmount) + "元)";

                // After each amount is rounded to two places, the text stays plain when should
                // equals paid plus discount within 0.01. Otherwise it is coloured red. For
                // example, 100 = 90 + 10 gives a difference of 0 and plain text, while 100 against
                // 89.5 + 10 gives 0.5 and red.
                if (Math.abs(shouldAmount - (payAmount + preferentialAmount)) <= 0.01) {
                    subTitle += subTitle2;
                } else {
                    subTitle += ConvertHelper.getColorString(subTitle2, "red");
                }
            }
        } else if (!TextUtils.isEmpty(_supplier)) {
            subTitle = "供应商: " + _supplier;
        } else if (!TextUtils.isEmpty(_fromWarehouse) && !TextUtils.isEmpty(_toWarehouse)) {
            subTitle = "转出仓库: " + _fromWarehouse + "      转入仓库: " + _toWarehouse;
        } else if (!TextUtils.isEmpty(_fromWarehouse) && TextUtils.isEmpty(_toWarehouse)) {
            subTitle = "仓库: " + _fromWarehouse;
        } else {
            subTitle = "";
        }

        return Html.fromHtml(subTitle);
    }

    public String getLeftTitle() {
        return "类型: " + _type;
    }

    public String getRightTitle() {
        return _entryDate;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getCode() {
        return _code;
    }

    public void setCode(String code) {
        this._code = code;
    }

    public String getClient() {
        return _client;
    }

    public void setClient(String _client) {
        this._client = _client;
    }

    public String getSupplier() {
        return _supplier;
    }

    public void setSupplier(String supplier) {
        this._supplier = supplier;
    }

    public String getEntryDate() {
        return _entryDate;
    }

    public void setEntryDate(String entryDate) {
        this._entryDate = entryDate;
    }

    public String getFromWarehouse() {
        return _fromWarehouse;
    }

    public void setFromWarehouse(String fromWarehouse) {
        this._fromWarehouse = fromWarehouse;
    }

    public String getToWarehouse() {
        return _toWarehouse;
    }

    public void setToWarehouse(String toWarehouse) {
        this._toWarehouse = toWarehouse;
    }

    public String getIsUp() {
        return _isUp;
    }

    public void setIsUp(String isUp) {
        this._isUp = isUp;
    }

    public String getIsDel() {
        return _isDel;
    }

    public void setIsDel(String isDel) {
        this._isDel = isDel;
    }

    public double getShouldAmount() {
        return _shouldAmount;
    }

    public void setShouldAmount(double shouldAmount) {
        this._shouldAmount = shouldAmount;
    }

    public double getPayAmount() {
        return _payAmount;
    }

    public void setPayAmount(double payAmount) {
        this._payAmount = payAmount;
    }

    public double getPreferentialAmount() {
        return _preferentialAmount;
    }

    public void setPreferentialAmount(double preferentialAmount) {
        this._preferentialAmount = preferentialAmount;
    }

}
