/*
 * Holds one product's pending transaction line in three independent sections. Sell has a
 * production date and an optional gift-product list, exchange stands alone, and return has its own
 * date and gift list. Each section's set...Params method stores its values, derives its has-flag
 * from the quantities and builds a ProductManager for that package. The title getters turn the
 * stored values into styled text with Html.fromHtml for the adapter. getSellAmount and
 * getReturnAmount give money only while their flag is set, and a section's quantity title needs
 * its set...Params call to have run first.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.text.Html;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.ProductManager;

import java.util.List;

public class TransactionSwipeModel extends BaseSwipeModel {
    private String _productID;
    private String _productName;

    private boolean _hasSell = false;
    private String _sellPackageID;
    private String _sellUnitName;
    private int _sellProductStatus;
    private double _sellPrice;
    private double _sellCount;
    private double _sellGiftCount;
    private String _productionDate;
    private List<BuyGiftProductModel> _buyGiftList = null;
    /**
     * Created by setSellParams for the sell package and null until then, so getSellRightTitle must
     * not run before that call.
     */
    ProductManager _sellProductManager;

    private boolean _hasExchange = false;
    private String _exchangePackageID;
    private String _exchangeUnitName;
    private int _exchangeOutProductStatus;
    private int _exchangeInProductStatus;
    private double _exchangeCount;
    ProductManager _exchangeProductManager;

    private boolean _hasReturn = false;
    private String _returnPackageID;
    private String _returnUnitName;
    private int _returnProductStatus;
    private double _returnPrice;
    private double _returnCount;
    private double _returnGiftCount;
    private String _returnProductionDate;
    private List<BuyGiftProductModel> _buyGiftReturnList = null;
    ProductManager _returnProductManager;

    public TransactionSwipeModel(String productID, String productName)
    {
        // The product ID goes to the base model and is also kept here for getProductID, which the
        // adapter uses to count distinct products.
        super(productID, null);
        _productID = productID;
        _productName = productName;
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

    public String getTitle()
    {
        return _productName;
    }

    // 出货

    public void setSellParams(String packageID, String unitName, int productStatus, double price, double count, double giftCount)
    {
        // Sell counts as present when paid plus gift quantity is positive. For example, count 0
        // with giftCount 2 still shows a sell section, while 0 and 0 hide it.
        _hasSell = ((count + giftCount) > 0);

        _sellPackageID = packageID;
        _sellUnitName = unitName;
        _sellProductStatus = productStatus;
        _sellPrice = price;
        _sellCount = count;
        _sellGiftCount = giftCount;

        // A new ProductManager is built on each call from the new package ID, so the quantity text
        // follows the latest package.
        _sellProductManager = new ProductManager(this.getSellPackageID(), 1);
    }

    /**
     * Copies every sell value from another model through the main overload, so the flag and
     * ProductManager are derived again. It then copies the production date, which the main
     * overload does not set.
     */
    public void setSellParams(TransactionSwipeModel model)
    {
        setSellParams(model.getSellPackageID(), model.getSellUnitName(), model.getSellProductStatus(), model.getSellPrice(), model.getSellCount(), model.getSellGiftCount());
        setProductionDate(model.getProductionDate());
    }

    public CharSequence getSellLeftTitle()
    {
        // Builds HTML from color-wrapped pieces (label, price, unit and status name), then parses
        // it with Html.fromHtml so the adapter gets styled text.
        String text = ConvertHelper.getColorString("出货:", "#008000") + ConvertHelper.getColorString(_sellPrice, "#FF4500") + "元/" + ConvertHelper.getColorString(_sellUnitName, "#FF4500") + "/" + ConvertHelper.getColorString(getSellProductStatusName(), "#FF4500");
        return Html.fromHtml(text);
    }

    public CharSequence getSellRightTitle()
    {
        String text = "数量:" + ConvertHelper.getColorString(_sellProductManager.getQuantityStr(_sellCount), "#1199ED");
        // The gift part is appended only for a non-zero gift count, so a plain sale shows just its
        // quantity.
        if (_sellGiftCount != 0) {
            text += " 搭赠:" + ConvertHelper.getColorString(_sellProductManager.getQuantityStr(_sellGiftCount), "#1199ED");
        }

        return Html.fromHtml(text);
    }

    public String getProductionDate() {
        return _productionDate;
    }

    public void setProductionDate(String productionDate) {
        _productionDate = productionDate;
    }

    public boolean getHasSell()
    {
        return _hasSell;
    }

    /**
     * Clears only the flag and keeps the stored counts and price. getSellAmount then returns 0 and
     * the adapter hides the section, while setSellCount or setSellGiftCount would turn it back on.
     */
    public void removeSell()
    {
        _hasSell = false;
    }

    public String getSellPackageID() {
        return _sellPackageID;
    }

    public void setSellPackageID(String sellPackageID) {
        _sellPackageID = sellPackageID;
    }

    public String getSellUnitName() {
        return _sellUnitName;
    }

    public void setSellUnitName(String sellUnitName) {
        _sellUnitName = sellUnitName;
    }

    public int getSellProductStatus(){return _sellProductStatus;}

    public String getSellProductStatusName() {
        // The status value is used directly as an array index, so it must lie within
        // PRODUCT_STATUS_ARRARY or an ArrayIndexOutOfBoundsException follows. The exchange and
        // return status names follow the same rule.
        return DefaultConstant.PRODUCT_STATUS_ARRARY[_sellProductStatus];
    }

    public void setSellProductStatus(int sellProductStatus) {
        _sellProductStatus = sellProductStatus;
    }

    public double getSellPrice() {
        return _sellPrice;
    }

    public void setSellPrice(double sellPrice) {
        _sellPrice = sellPrice;
    }

    public double getSellCount() {
        return _sellCount;
    }

    public void setSellCount(double sellCount) {
        _sellCount = sellCount;
        // Setting either sell quantity directly marks the section present even when the value is
        // 0, unlike setSellParams, which derives the flag from the quantities.
        _hasSell = true;
    }

    public double getSellGiftCount() {
        return _sellGiftCount;
    }

    public void setSellGiftCount(double sellGiftCount) {
        _sellGiftCount = sellGiftCount;
        _hasSell = true;
    }

    public double getSellAmount()
    {
        // Only the paid count is priced, and the gift quantity adds nothing. For example, count 3
        // at price 4.5 gives 13.5 after MathHelper.round to 4.
        if (_hasSell) return MathHelper.round(MathHelper.mul(_sellCount, _sellPrice), 4);
        else return 0;
    }

    public List<BuyGiftProductModel> getBuyGift() {
        return _buyGiftList;
    }

    public void setBuyGift(List<BuyGiftProductModel> buyGiftList) {
        _buyGiftList = buyGiftList;
    }

    public boolean getHasBuyGift()
    {
        return (_buyGiftList != null && _buyGiftList.size() > 0);
    }

    /**
     * Joins each gift product's title after a newline, then substring(1) drops the leading
     * newline. An empty list leaves an empty string, and substring(1) on it throws, so call this
     * only when getHasBuyGift is true.
     */
    public String getBuyGiftTitle()
    {
        String text = "";
        for(BuyGiftProductModel model : _buyGiftList) {
            text += "\n" + model.getTitle();
        }
        return text.substring(1);
    }

    // 换货

    public void setExchangeParams(String packageID, String unitName, int outProductStatus, int inProductStatus, double count)
    {
        // Exchange has no gift quantity, so only a positive count shows the section. Unlike the
        // sell and return setters, setExchangeCount leaves this flag unchanged.
        _hasExchange = count > 0;

        _exchangePackageID = packageID;
        _exchangeUnitName = unitName;
        _exchangeOutProductStatus = outProductStatus;
        _exchangeInProductStatus = inProductStatus;
        _exchangeCount = count;

        // Built again for the current exchange package so getExchangeRightTitle formats the count
        // in that package's terms. It is null before the first call.
        _exchangeProductManager = new ProductManager(this.getExchangePackageID(), 1);
    }

    /**
     * Copies all exchange values and derives the flag and ProductManager again through the main
     * overload.
     */
    public void setExchangeParams(TransactionSwipeModel model)
    {
        setExchangeParams(model.getExchangePackageID(), model.getExchangeUnitName(), model.getExchangeOutProductStatus(), model.getExchangeInProductStatus(), model.getExchangeCount());
    }

    public CharSequence getExchangeLeftTitle()
    {
        // Shows the out and in statuses side by side, and both are looked up in
        // PRODUCT_STATUS_ARRARY.
        String text = ConvertHelper.getColorString("换出:", "#FFFF00") + ConvertHelper.getColorString(getExchangeOutProductStatusName(), "#FF4500") + "　" + "换入:" + ConvertHelper.getColorString(getExchangeInProductStatusName(), "#FF4500");
        return Html.fromHtml(text);
    }

    public CharSequence getExchangeRightTitle()
    {
        String text = "数量:" + ConvertHelper.getColorString(_exchangeProductManager.getQuantityStr(_exchangeCount), "#1199ED");
        return Html.fromHtml(text);
    }

    public boolean getHasExchange()
    {
        return _hasExchange;
    }

    /**
     * Hides the exchange without touching its values. Exchange carries no amount, so it never
     * changes the adapter's total.
     */
    public void removeExchange()
    {
        _hasExchange = false;
    }

    public String getExchangePackageID() {
        return _exchangePackageID;
    }

    public void setExchangePackageID(String exchangePackageID) {
        _exchangePackageID = exchangePackageID;
    }

    public String getExchangeUnitName() {
        return _exchangeUnitName;
    }

    public void setExchangeUnitName(String exchangeUnitName) {
        _exchangeUnitName = exchangeUnitName;
    }

    public int getExchangeOutProductStatus(){return _exchangeOutProductStatus;}

    public String getExchangeOutProductStatusName() {
        return DefaultConstant.PRODUCT_STATUS_ARRARY[_exchangeOutProductStatus];
    }

    public void setExchangeOutProductStatus(int exchangeOutProductStatus) {
        _exchangeOutProductStatus = exchangeOutProductStatus;
    }

    public int getExchangeInProductStatus(){return _exchangeInProductStatus;}

    public String getExchangeInProductStatusName() {
        return DefaultConstant.PRODUCT_STATUS_ARRARY[_exchangeInProductStatus];
    }

    public void setExchangeInProductStatus(int exchangeInProductStatus) {
        _exchangeInProductStatus = exchangeInProductStatus;
    }

    public double getExchangeCount() {
        return _exchangeCount;
    }

    public void setExchangeCount(double exchangeCount) {
        _exchangeCount = exchangeCount;
    }

    // 退货

    public void setReturnParams(String packageID, String unitName, int productStatus, double price, double count, double giftCount)
    {
        // Same rule as sell: the returned quantity plus the returned gift quantity must be
        // positive for the section to show.
        _hasReturn = ((count + giftCount) > 0);

        _returnPackageID = packageID;
        _returnUnitName = unitName;
        _returnProductStatus = productStatus;
        _returnPrice = price;
        _returnCount = count;
        _returnGiftCount = giftCount;

        _returnProductManager = new ProductManager(this.getReturnPackageID(), 1);
    }

    /**
     * Mirrors the sell copy: the main overload runs first, then the return production date is
     * copied.
     */
    public void setReturnParams(TransactionSwipeModel model)
    {
        setReturnParams(model.getReturnPackageID(), model.getReturnUnitName(), model.getReturnProductStatus(), model.getReturnPrice(), model.getReturnCount(), model.getReturnGiftCount());
        setReturnProductionDate(model.getReturnProductionDate());
    }

    public String getReturnProductionDate() {
        return _returnProductionDate;
    }

    public void setReturnProductionDate(String returnProductionDate) {
        _returnProductionDate = returnProductionDate;
    }

    public CharSequence getReturnLeftTitle()
    {
        String text = ConvertHelper.getColorString("退货:", "red") + ConvertHelper.getColorString(_returnPrice, "#FF4500") + "元/" + ConvertHelper.getColorString(_returnUnitName, "#FF4500") + "/" + ConvertHelper.getColorString(getReturnProductStatusName(), "#FF4500");
        return Html.fromHtml(text);
    }

    public CharSequence getReturnRightTitle()
    {
        String text = "数量:" + ConvertHelper.getColorString(_returnProductManager.getQuantityStr(_returnCount), "#1199ED");
        if (_returnGiftCount != 0) {
            text += " 搭赠:" + ConvertHelper.getColorString(_returnProductManager.getQuantityStr(_returnGiftCount), "#1199ED");
        }

        return Html.fromHtml(text);
    }

    public List<BuyGiftProductModel> getBuyGiftReturn() {
        return _buyGiftReturnList;
    }

    public void setBuyGiftReturn(List<BuyGiftProductModel> buyGiftReturnList) {
        _buyGiftReturnList = buyGiftReturnList;
    }

    public boolean getHasBuyGiftReturn()
    {
        return (_buyGiftReturnList != null && _buyGiftReturnList.size() > 0);
    }

    public String getBuyGiftReturnTitle()
    {
        String text = "";
        // Same join-and-trim as getBuyGiftTitle, so it needs a non-empty list, which
        // getHasBuyGiftReturn checks.
        for(BuyGiftProductModel model : _buyGiftReturnList) {
            text += "\n" + model.getTitle();
        }
        return text.substring(1);
    }

    public boolean getHasReturn()
    {
        return _hasReturn;
    }

    public void removeReturn()
    {
        _hasReturn = false;
    }

    public String getReturnPackageID() {
        return _returnPackageID;
    }

    public void setReturnPackageID(String returnPackageID) {
        _returnPackageID = returnPackageID;
    }

    public String getReturnUnitName() {
        return _returnUnitName;
    }

    public void setReturnUnitName(String returnUnitName) {
        _returnUnitName = returnUnitName;
    }

    public int getReturnProductStatus(){return _returnProductStatus;}

    public String getReturnProductStatusName() {
        return DefaultConstant.PRODUCT_STATUS_ARRARY[_returnProductStatus];
    }

    public void setReturnProductStatus(int returnProductStatus) {
        _returnProductStatus = returnProductStatus;
    }

    public double getReturnPrice() {
        return _returnPrice;
    }

    public void setReturnPrice(double returnPrice) {
        _returnPrice = returnPrice;
    }

    public double getReturnCount() {
        return _returnCount;
    }

    public void setReturnCount(double returnCount) {
        _returnCount = returnCount;
        // Like the sell setters, either return quantity setter forces the flag on.
        _hasReturn = true;
    }

    public double getReturnGiftCount() {
        return _returnGiftCount;
    }

    public void setReturnGiftCount(double returnGiftCount) {
        _returnGiftCount = returnGiftCount;
        _hasReturn = true;
    }

    public double getReturnAmount()
    {
        // The adapter subtracts this from the sell amount in its total. For example, count 1 at
        // 4.5 gives 4.5, and the result becomes 0 once removeReturn clears the flag.
        if (_hasReturn) return MathHelper.round(MathHelper.mul(_returnCount, _returnPrice), 4);
        else return 0;
    }
}
