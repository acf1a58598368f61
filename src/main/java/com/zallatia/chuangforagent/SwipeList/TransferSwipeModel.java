/*
 * Represents one product line in a transfer, keyed by product ID and package. setParams, which the
 * constructor also calls, stores the fields and derives the minimum-package price and coefficient
 * from a new ProductManager for the package. getAmount multiplies these by the count to value the
 * line. The title getters build styled text with Html.fromHtml for the adapter.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.text.Html;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.ProductManager;

public class TransferSwipeModel extends BaseSwipeModel {
    private String _productID;
    private String _productName;
    private String _packageID;
    private String _unitName;
    private int _productStatus;
    private int _coefficient;
    private double _minPrice;
    private double _count;

    ProductManager _productManager;

    public TransferSwipeModel(String productID, String productName, String packageID, String unitName, int productStatus, double count)
    {
        super(productID, null);
        setParams(productID, productName, packageID, unitName, productStatus, count);
    }

    public void setParams(String productID, String productName, String packageID, String unitName, int productStatus, double count)
    {
        _productID = productID;
        _productName = productName;
        _packageID = packageID;
        _unitName = unitName;
        _productStatus = productStatus;
        _count = count;

        // The ProductManager, minimum price and coefficient are derived only here. Changing the
        // package with setPackageID alone leaves them on the old package, so call setParams to
        // switch packages.
        _productManager = new ProductManager(this.getPackageID(), 1);
        // The minimum package's Price entry is parsed from a string. A non-numeric value makes
        // Double.parseDouble throw NumberFormatException, and a null one throws
        // NullPointerException.
        _minPrice = Double.parseDouble(_productManager.getMinPackage().get("Price"));
        _coefficient = _productManager.getCoefficient();
    }

    public String getTitle()
    {
        return _productName;
    }

    public CharSequence getLeftTitle()
    {
        String text = "状态:" + ConvertHelper.getColorString(this.getProductStatusName(), "#FF4500");
        text += "  最小包装单价:" + ConvertHelper.getColorString(ConvertHelper.removeZeroValue(getMinPrice()), "#FF4500");
        return Html.fromHtml(text);
    }

    public CharSequence getRightTitle()
    {
        // A negative count is colored red, while zero or more uses #1199ED.
        if (_count < 0) {
            String text = "数量:" + ConvertHelper.getColorString(_productManager.getQuantityStr(_count), "red");
            return Html.fromHtml(text);
        } else {
            String text = "数量:" + ConvertHelper.getColorString(_productManager.getQuantityStr(_count), "#1199ED");
            return Html.fromHtml(text);
        }
    }

    public String getProductID() {
        return _productID;
    }

    public void setProductID(String productID) {
        _productID = productID;
    }

    public String getProductName() {
        return _productName;
    }

    public void setProductName(String productName) {
        _productName = productName;
    }

    public String getPackageID() {
        return _packageID;
    }

    public void setPackageID(String packageID) {
        _packageID = packageID;
    }

    public String getUnitName() {
        return _unitName;
    }

    public void setUnitName(String unitName) {
        _unitName = unitName;
    }

    public int getProductStatus(){return _productStatus;}

    public String getProductStatusName() {
        return DefaultConstant.PRODUCT_STATUS_ARRARY[_productStatus];
    }

    public void setProductStatus(int productStatus) {
        _productStatus = productStatus;
    }

    public int getCefficient() {
        return _coefficient;
    }

    public double getMinPrice() {
        return _minPrice;
    }

    public void setMinPrice(double minPrice) {
        _minPrice = minPrice;
    }

    public double getAmount()
    {
        // Values the line as minimum price times coefficient times count, rounded with
        // MathHelper.round to 2. For example, 2.5 × 12 × 3 gives 90.0, and a negative count gives
        // a negative amount.
        return MathHelper.round(getMinPrice() * (double) getCefficient() * getCount(), 2);
    }

    public double getCount() {
        return _count;
    }

    public void setCount(double count) {
        _count = count;
    }
}
