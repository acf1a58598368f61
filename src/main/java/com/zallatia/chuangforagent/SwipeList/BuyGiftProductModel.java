/*
 * Gift product line of a purchase order, built from a package id. The constructor looks up the
 * product id, name and unit in the agency database. The row id is created lazily. The status is an
 * index into a shared status name array. getTitle joins the name, the first character of the
 * status name, the gift count and the unit into one display string.
 */
package com.zallatia.chuangforagent.SwipeList;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.GuidHelper;

import java.util.HashMap;

/**
 * 进货单赠产品模型
 */
public class BuyGiftProductModel {
    private String _rowID;
    private String _productID;
    private String _productName;
    private String _packageID;
    private String _unitName;
    private String _aBGSID;
    private int _productStatus;
    private double _giftCount;
    private double _minGiftCount;
    private double _availableQuantity;


    /**
     * The row id is left null, so a new one is generated on the first getRowID call.
     */
    public BuyGiftProductModel(String packageID, int productStatus, double giftCount, String aBGSID) {
        this(null, packageID, productStatus, giftCount, aBGSID);
    }

    public BuyGiftProductModel(String rowID, String packageID, int productStatus, double giftCount, String aBGSID) {
        _rowID = rowID;
        //查询产品信息等
        String sql = "SELECT Product.MProID, Product.Name, Product.CustomName, Unit.Name AS UnitName\n" +
                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                "WHERE Package.MPacID = '" + String.valueOf(packageID).replace("'", "''") + "';";
        // The query above joins package to product and unit, with single quotes in the package id
        // doubled so the id stays one SQL literal. Only the first result row is read, so the
        // package id must match a row.
        HashMap<String, String> productInfo = DatabaseHelper.getInstance().getListToAgency(sql).get(0);

        _productID = productInfo.get("MProID");
        _productName = DatabaseHelper.getProductName(productInfo);
        _packageID = packageID;
        _unitName = productInfo.get("UnitName");
        _productStatus = productStatus;
        _giftCount = giftCount;
        _aBGSID = aBGSID;
    }

    /**
     * Also records the minimum gift count and the available quantity; the int quantity is widened
     * to a double when stored.
     */
    public BuyGiftProductModel(String packageID, int productStatus, double giftCount, String aBGSID, double minBuyCount, int availableQuantity) {
        this(null, packageID, productStatus, giftCount, aBGSID);
        _minGiftCount = minBuyCount;
        _availableQuantity = availableQuantity;
    }

    /**
     * The GUID is generated on first access and then kept, so repeated calls return the same id.
     */
    public String getRowID() {
        if (_rowID == null) {
            _rowID = GuidHelper.getNewGuid();
        }
        return _rowID;
    }

    public void setRowID(String value) {
        _rowID = value;
    }

    public String getProductID() {
        return _productID;
    }

    public String getProductName() {
        return _productName;
    }

    public String getPackageID() {
        return _packageID;
    }

    public String getUnitName() {
        return _unitName;
    }

    public String getABGSID() {
        return _aBGSID;
    }

    public int getProductStatus() {
        return _productStatus;
    }

    public String getProductStatusName() {
        // The product status must be a valid index into the status name array.
        return DefaultConstant.PRODUCT_STATUS_ARRARY[_productStatus];
    }

    public double getGiftCount() {
        return _giftCount;
    }

    public double getMinGiftCount() {
        return _minGiftCount;
    }

    public double getAvailableCount() {
        return _availableQuantity;
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public String getTitle() {
        // The status name must be non-empty for substring(0, 1). For example, name A, a status
        // name beginning with X and unit box give "A(X) × " followed by the formatted count and
        // "box".
        String status = getProductStatusName();
        return getProductName() + "(" + status.substring(0, 1) + ") × " + ConvertHelper.removeZeroValue(getGiftCount()) + getUnitName();
    }
}
