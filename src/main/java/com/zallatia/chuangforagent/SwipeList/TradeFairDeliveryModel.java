/*
 * Holds one line of a trade-fair delivery list (product, package, unit, status index and quantity)
 * and produces the three texts a TradeFairDeliverySwipeAdapter row shows. setParams is the only
 * place that also rebuilds the ProductManager used to format the quantity.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.text.Html;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.ProductManager;

public class TradeFairDeliveryModel extends BaseSwipeModel {
    private String _productID;
    private String _productName;
    private String _packageID;
    private String _unitName;
    private int _productStatus;
    private double _count;
    /**
     * Recreated by setParams from the package ID and read only by getRightTitle.
     */
    ProductManager _productManager;

    public TradeFairDeliveryModel(String productID, String productName, String packageID, String unitName, int productStatus, double count) {
        super(productID, null);
        setParams(productID, productName, packageID, unitName, productStatus, count);
    }

    /**
     * Serves the constructor and later edits. _packageID must be assigned before the
     * ProductManager is created, because getPackageID reads that field.
     */
    public void setParams(String productID, String productName, String packageID, String unitName, int productStatus, double count) {
        _productID = productID;
        _productName = productName;
        _packageID = packageID;
        _unitName = unitName;
        _productStatus = productStatus;
        _count = count;

        _productManager = new ProductManager(getPackageID(), 1);
    }

    public String getTitle()
    {
        return _productName;
    }

    public CharSequence getLeftTitle()
    {
        // The status name is colored through ConvertHelper markup and rendered by Html.fromHtml.
        return Html.fromHtml("状态:" + ConvertHelper.getColorString(getProductStatusName(), "#FF4500"));
    }

    public CharSequence getRightTitle()
    {
        // Formats _count with the ProductManager built by the last setParams call; setPackageID
        // alone does not rebuild it.
        return Html.fromHtml("数量:" + ConvertHelper.getColorString(_productManager.getQuantityStr(_count), "#1199ED"));
    }

    public String getProductID() {
        return _productID;
    }

    public void setProductID(String _productID) {
        this._productID = _productID;
    }

    public String getProductName() {
        return _productName;
    }

    public void setProductName(String _productName) {
        this._productName = _productName;
    }

    public String getPackageID() {
        return _packageID;
    }

    public void setPackageID(String _packageID) {
        this._packageID = _packageID;
    }

    public String getUnitName() {
        return _unitName;
    }

    public void setUnitName(String _unitName) {
        this._unitName = _unitName;
    }

    public int getProductStatus() {
        return _productStatus;
    }

    public String getProductStatusName()
    {
        // _productStatus indexes DefaultConstant.PRODUCT_STATUS_ARRARY directly, so it must lie
        // within that array's bounds or an ArrayIndexOutOfBoundsException is thrown.
        return DefaultConstant.PRODUCT_STATUS_ARRARY[_productStatus];
    }

    public double getCount() {
        return _count;
    }

    public void setCount(double count)
    {
        _count = count;
    }
}
