/*
 * Holds one exchange entry: a product, a quantity, and the status codes it moves out of and into.
 * The constructor uses the product id as the BaseSwipeModel id with a null tag, then calls
 * setParams. setParams stores the values and builds a ProductManager from the package id to format
 * the quantity. getLeftTitle shows both status names and getRightTitle shows the formatted count,
 * each parsed as HTML.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.text.Html;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.ProductManager;

/**
 * 兑换管理
 */
public class ExchangeSwipeModel extends BaseSwipeModel {

    /**
     * Built only inside setParams, so setPackageID alone does not change how the quantity is
     * formatted.
     */
    ProductManager _productManager  ;

    public ExchangeSwipeModel(String productID, String productName, String packageID, String unitName, int outProductStatus,
                              int inProductStatus, double count)
    {
        super(productID, null);
        setParams(productID,productName,packageID,unitName,outProductStatus,inProductStatus,count);
    }

    public void setParams(String productID, String productName, String packageID, String unitName,int outProductStatus,
                          int inProductStatus, double count)
    {
        _productID = productID;
        _productName = productName;
        _packageID = packageID;
        _unitName = unitName;
        _outProductStatus = outProductStatus;
        _inProductStatus = inProductStatus;
        _count = count;
        _productManager = new ProductManager(getPackageID(),1);
    }

    private String _productID;
    public String getTitle() {return _productName;}
    public String getProductID(){return _productID;}
    public void setProductID(String productID){_productID = productID;}

    private String _productName;
    public String getProductName(){return _productName;}
    public void setProductName(String productName){_productName = productName;}

    private String _packageID;
    public String getPackageID() {return _packageID;}
    public void setPackageID(String packageID){_packageID=packageID;}

    private String _unitName;
    public String getUnitName(){return _unitName;}
    public void setUnitName(String unitName){_unitName = unitName;}

    private int _outProductStatus;//商品状态
    public CharSequence getLeftTitle()
    {
        String leftTitle = "换出:"+ ConvertHelper.getColorString(getOutProductStatusName(),"#FF4500");
        leftTitle += "\u3000换入:"+ ConvertHelper.getColorString(getInProductStatusName(),"#FF4500");
        return Html.fromHtml(leftTitle);
    }
    public int getOutProductStatus() {return _outProductStatus;}
    /**
     * Both status names index PRODUCT_STATUS_ARRARY directly, so a code outside its range throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getOutProductStatusName() {return DefaultConstant.PRODUCT_STATUS_ARRARY[_outProductStatus];}
    public void setOutProductStatus(int outProductStatus) {_outProductStatus = outProductStatus;}

    private int _inProductStatus;//商品状态
    public int getInProductStatus() {return _inProductStatus;}
    public String getInProductStatusName() {return DefaultConstant.PRODUCT_STATUS_ARRARY[_inProductStatus];}
    public void setInProductStatus(int inProductStatus) {_inProductStatus = inProductStatus;}

    private double _count; //数量
    public CharSequence getRightTitle()
    {
        // The count is formatted by the ProductManager built for the package id, then coloured.
        String rightTitle = "数量:"+ ConvertHelper.getColorString(_productManager.getQuantityStr(_count),"#1199ED");
        return Html.fromHtml(rightTitle);
    }
    public double getCount(){return _count;}
    public void setCount(double count){_count = count;}
}
