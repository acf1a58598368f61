/*
 * Models one product line of an order: product and package ids, unit, a status index, price, sold
 * and gift quantities, and optional buy-gift lists. The constructor uses productID as the base id
 * with no data, then setParams stores the values and builds a ProductManager from the package ID.
 * getRightTitle uses that manager to format quantities. The title methods build HTML through
 * ConvertHelper.getColorString. getAmount supplies count times price for the adapter's order
 * total.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.text.Html;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.ProductManager;

import java.util.List;

/**
 * 根据订单创建的ListView的数据模型
 */
public class OrderSwipeModel extends BaseSwipeModel {

    private String _productID;
    private String _productName;
    private String _packageID;
    private String _unitName;
    private int _productStatus;
    private double _price;
    private double _giftCount;
    private double _count;
    /**
     * Both gift lists start null. The getHasBuyGift checks guard against null and empty, and the
     * title builders need a non-empty list.
     */
    private List<BuyGiftProductModel> _buyGiftList = null;// 买赠
    private List<BuyGiftProductModel> _buyGiftReturnList = null;
    private String _productionDate;
    private String _shelfLife;

    ProductManager _productManager;

    /**
     * 构造函数
     */
    public OrderSwipeModel(String productID, String productName, String packageID,
            String unitName, int status, double price, double count, double giftCount) {
        super(productID, null);

        setParams(productID, productName, packageID, unitName, status, price, count, giftCount);
    }

    /**
     * 设置参数
     */
    public void setParams(String productID, String productName, String packageID,
            String unitName, int status, double price, double count, double giftCount) {
        this._productID = productID;
        this._productName = productName;
        this._packageID = packageID;
        this._unitName = unitName;
        this._productStatus = status;
        this._price = price;
        this._giftCount = giftCount;
        this._count = count;

        // The manager depends on the package ID, so it is rebuilt on every setParams call. It must
        // come after _packageID is assigned above, because it reads getPackageID.
        this._productManager = new ProductManager(getPackageID(), 1);
    }

    public String getShelfLife() {
        return _shelfLife;
    }

    public void setShelfLife(String shelfLife) {
        this._shelfLife = shelfLife;
    }

    /**
     * A null or empty date is normalised to "" and stored back, so after the first call this
     * getter never returns null unless setProductionDate sets null again.
     */
    public String getProductionDate() {
        if (_productionDate == null || _productionDate.length() == 0) {
            _productionDate = "";
        }

        return _productionDate;
    }

    public void setProductionDate(String productionDate) {
        this._productionDate = productionDate;
    }

    /**
     * 产品标题
     */
    public String getTitle() {
        return _productName;
    }

    /**
     * 左边标题
     */
    public CharSequence getLeftTitle() {
        // Price, unit and status name are each wrapped in the same colour. The status name comes
        // from getProductStatusName, which indexes an array.
        String text = "￥" + ConvertHelper.getColorString(Double.valueOf(_price), "#FF4500")
                + "元/" + ConvertHelper.getColorString(_unitName, "#FF4500") + "/"
                + ConvertHelper.getColorString(getProductStatusName(), "#FF4500");

        return Html.fromHtml(text);
    }

    /**
     * 右边标题
     */
    public CharSequence getRightTitle() {
        String text = "数量:"
                + ConvertHelper.getColorString(
                        _productManager.getQuantityStr(_count), "#1199ED");

        // The gift part appears only for a non-zero gift count, so negative gift counts are shown
        // as well.
        if (_giftCount != 0) {
            text += " 搭赠:"
                    + ConvertHelper.getColorString(
                            _productManager.getQuantityStr(_giftCount), "#1199ED");
        }

        return Html.fromHtml(text);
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

    public void setUnitName(String _unitName) {
        this._unitName = _unitName;
    }

    public int getProductStatus() {
        return _productStatus;
    }

    public String getProductStatusName() {
        // _productStatus is used directly as an array index. A value outside the array's range
        // throws ArrayIndexOutOfBoundsException.
        return DefaultConstant.PRODUCT_STATUS_ARRARY[_productStatus];
    }

    public void setProductStatus(int status) {
        this._productStatus = status;
    }

    public double getPrice() {
        return _price;
    }

    public void setPrice(double price) {
        this._price = price;
    }

    public double getCount() {
        return _count;
    }

    public void setCount(double count) {
        this._count = count;
    }

    public double getGiftCount() {
        return _giftCount;
    }

    public void setGiftCount(double _giftCount) {
        this._giftCount = _giftCount;
    }

    public double getAmount() {
        // Rounds count times price to four places. For example, 3 × 2.5 gives 7.5. The rounding to
        // two places happens once, on the sum in OrderSwipeAdapter.
        return MathHelper.round(MathHelper.mul(_count, _price), 4);
    }

    public List<BuyGiftProductModel> getBuyGift() {
        return _buyGiftList;
    }

    public List<BuyGiftProductModel> getBuyGiftReturn() {
        return _buyGiftReturnList;
    }

    public void setBuyGift(List<BuyGiftProductModel> buyGiftList) {
        this._buyGiftList = buyGiftList;
    }

    public void setBuyGiftReturn(List<BuyGiftProductModel> buyGiftReturnList) {
        this._buyGiftReturnList = buyGiftReturnList;
    }

    /**
     * True only when the list is non-null and holds at least one entry. Callers use it before
     * getBuyGiftTitle.
     */
    public boolean getHasBuyGift() {
        if (_buyGiftList != null && _buyGiftList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getHasBuyGiftReturn() {
        if (_buyGiftReturnList != null && _buyGiftReturnList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each entry is prefixed with a newline, and substring(1) drops the first one. For example,
     * entries A and B give "A\nB". An empty list makes substring(1) on "" throw, and a null list
     * throws at the loop, so getHasBuyGift must be true first.
     */
    public String getBuyGiftTitle() {
        String buyGift = "";
        for (BuyGiftProductModel productModel : _buyGiftList) {
            buyGift += "\n" + productModel.getTitle();
        }

        return buyGift.substring(1);
    }

    /**
     * Works the same way as getBuyGiftTitle but on the return list; guard it with
     * getHasBuyGiftReturn.
     */
    public String getBuyGiftReturnTitle() {
        String buyGiftReturn = "";
        for (BuyGiftProductModel productModel : _buyGiftReturnList) {
            buyGiftReturn += "\n" + productModel.getTitle();
        }

        return buyGiftReturn.substring(1);
    }

}
