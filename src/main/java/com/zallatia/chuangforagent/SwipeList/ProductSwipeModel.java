/*
 * Builds one row model for a product list: the constructor looks up the product's display name in
 * the Product table by its ID, and the other fields hold the status code and three quantity
 * strings passed in. The title and four subtitle getters turn these values into styled text for a
 * swipe-list row. The status name is colored by its code, and each quantity goes through
 * ConvertHelper's double-color formatting.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.database.DatabaseUtils;
import android.text.Html;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;

import java.util.HashMap;
import java.util.List;

public class ProductSwipeModel extends BaseSwipeModel {
    
    /**
     * The ID is escaped with DatabaseUtils.sqlEscapeString before it is spliced into the SQL. Only
     * list.get(0) is read, so at least one Product row must match. The base class receives the ID
     * and a null second argument.
     */
    public ProductSwipeModel(String productID, int productStatus, String quantityStr, String freezeQuantityStr, String availableQuantityStr) {
        super(productID, null);
        _productID = productID;
        String sql = "select Name,CustomName from Product where MProID = " + DatabaseUtils.sqlEscapeString(productID) + ";";
        List list = DatabaseHelper.getInstance().getListToAgency(sql);
        _productName = DatabaseHelper.getProductName((HashMap) list.get(0));
        _productStatus = productStatus;
        _quantityStr = quantityStr;
        _freezeQuantityStr = freezeQuantityStr;
        _availableQuantityStr = availableQuantityStr;
    }
    
    //商品id
    private String _productID;

    public String getProductID() {
        return _productID;
    }

    public void setProductID(String productID) {
        this._productID = productID;
    }
    
    //商品名称
    private String _productName;

    public String getProductName() {
        return _productName;
    }
    
    //商品状态
    private int _productStatus;

    public int getProductStatus() {
        return _productStatus;
    }

    public void setProductStatus(int productStatus) {
        this._productStatus = productStatus;
    }
    
    /**
     * The status code is used directly as an array index, so it must lie within
     * PRODUCT_STATUS_ARRARY; a negative or too-large code throws ArrayIndexOutOfBoundsException.
     */
    public String getProductStatusName() {
        return DefaultConstant.PRODUCT_STATUS_ARRARY[_productStatus];
    }
    
    //库存数量
    private String _quantityStr;

    public String getQuantityStr() {
        return _quantityStr;
    }

    public void setQuantityStr(String quantityStr) {
        this._quantityStr = quantityStr;
    }
    
    //冻结数量
    private String _freezeQuantityStr;

    public String getFreezeQuantityStr() {
        return _freezeQuantityStr;
    }

    public void setFreezeQuantityStr(String freezeQuantityStr) {
        this._freezeQuantityStr = freezeQuantityStr;
    }
    
    //可用数量
    private String _availableQuantityStr;

    public String getAvailableQuantityStr() {
        return _availableQuantityStr;
    }

    public void setAvailableQuantityStr(String availableQuantityStr) {
        this._availableQuantityStr = availableQuantityStr;
    }

    public String getTitle() {
        return _productName;
    }

    /**
     * Picks the status-name color: codes 0 to 3 map to green, orange-red, red and gray, and any
     * other code keeps the green default. For example, status 3 yields the status label followed
     * by the name colored #808080, parsed by Html.fromHtml into styled text.
     */
    public CharSequence getLeftTitle1() {
        String state = "#00FF00";
        if (getProductStatus() == 0) {
            state = "#00FF00";
        } else if (getProductStatus() == 1) {
            state = "#FF4500";
        } else if (getProductStatus() == 2) {
            state = "red";
        } else if (getProductStatus() == 3) {
            state = "#808080";
        }
        String result = "商品状态:" + ConvertHelper.getColorString(getProductStatusName(), state);
        return Html.fromHtml(result);
    }

    public CharSequence getRightTitle1() {
        String quantityStr = getQuantityStr();
        return setTitleColor("库存数量:", quantityStr);
    }

    public CharSequence getLeftTitle2() {
        String freezeQuantityStr = getFreezeQuantityStr();
        return setTitleColor("冻结数量:", freezeQuantityStr);
    }

    public CharSequence getRightTitle2() {
        String availableQuantityStr = getAvailableQuantityStr();
        return setTitleColor("可用数量:", availableQuantityStr);
    }
    
    /**
     * Shared by the three quantity getters: appends the value formatted by
     * ConvertHelper.getDoubleColorString to the label and parses the combined markup with
     * Html.fromHtml.
     */
    private CharSequence setTitleColor(String name, String value)
    {
        String temp = name + ConvertHelper.getDoubleColorString(value);
        return Html.fromHtml(temp);
    }    
    
}
