/*
 * Holds one product line of a delivery made against a pending order: the ordered and gift
 * quantities beside the delivered ones, plus price, unit, status and an optional list of buy-gift
 * products. The constructor passes the product id to BaseSwipeModel as the row id and then calls
 * setParams. setParams stores every value and builds a ProductManager from the package id, and
 * that ProductManager formats all the quantity texts. The title getters return HTML-parsed text,
 * colouring a count blue when the delivered amount equals the ordered one and red otherwise.
 * getDeliveryAmount supplies the per-row value that the adapter adds into its total.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.text.Html;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.ProductManager;

import java.util.List;

/**
 * 挂单配送
 */
public class DeliveryForPreSwipeModel extends BaseSwipeModel {

    /**
     * Created only in setParams from the package id at that moment. Calling setUnitName or the
     * count setters leaves it unchanged.
     */
    ProductManager _productManager  ;

    public DeliveryForPreSwipeModel(String rowID, String productID, String productName, String packageID, String unitName,int productStatus,
                                    double price, double salesCount,double salesGiftCount,double deliveryCount,double deliveryGiftCount)
    {
        super(productID, null);
        setParams(rowID, productID,productName,packageID,unitName,productStatus,price,salesCount,salesGiftCount,deliveryCount,deliveryGiftCount);
    }

    public void setParams(String rowID, String productID, String productName, String packageID, String unitName,int productStatus,
                          double price, double salesCount,double salesGiftCount,double deliveryCount,double deliveryGiftCount)
    {
        _rowID = rowID;
        _productID = productID;
        _productName = productName;
        _packageID = packageID;
        _unitName = unitName;
        _productStatus = productStatus;
        _price = price;
        _salesCount = salesCount;
        _salesGiftCount = salesGiftCount;
        _deliveryCount = deliveryCount;
        _deliveryGiftCount = deliveryGiftCount;
        // getPackageID reads the _packageID assigned just above, so this line must stay after that
        // assignment.
        _productManager = new ProductManager(getPackageID(),1);
    }

    //配送原始单据
    private String _rowID;//当配送不是新产生单号则填此值
    //商品信息
    private String _productID;
    private String _productName;
    private String _packageID; //此处代表适用单位
    private String _unitName;  //此处用于显示
    private int _productStatus;//商品状态
    private double _price;
    private double _salesCount; //订货数量
    private double _salesGiftCount; //赠送数量
    private double _deliveryCount; //配送数量
    private double _deliveryGiftCount; //赠送数量
    /**
     * Stays null until setBuyGift is called; getHasBuyGift treats null and an empty list alike.
     */
    private List<BuyGiftProductModel> _buyGiftList = null; //买赠商品

    public String getTitle() {return _productName; }
    public CharSequence getSubTitle()
    {
        // For example, price 2.5, unit "箱" and status index 0 read "￥2.5元/箱/" followed by that
        // status name, with all three values coloured.
        String subTitle = "￥" + ConvertHelper.getColorString(_price,"#1199ED")+"元/"+ ConvertHelper.getColorString(_unitName,"#1199ED")+"/"+ConvertHelper.getColorString( this.getProductStatusName(),"#1199ED");
        return Html.fromHtml(subTitle);
    }
    public CharSequence getLeftTitle()
    {
        // The comparison is exact double equality. With 10 ordered and 8 delivered, both the
        // ordered and delivered counts turn red. The gift part is added only when the gift count
        // is non-zero.
        String leftTitle = "订货:"+ ConvertHelper.getColorString(_productManager.getQuantityStr(_salesCount),_deliveryCount==_salesCount?"#1199ED":"red");
        if(_salesGiftCount != 0)
        {
            leftTitle += " 搭赠:"+ ConvertHelper.getColorString(_productManager.getQuantityStr(_salesGiftCount),_deliveryGiftCount!=_salesGiftCount?"red":"#1199ED");
        }
        return Html.fromHtml(leftTitle);
    }
    public CharSequence getRightTitle()
    {
        // This mirrors getLeftTitle using the same colour rules, so each pair of matching counts
        // is shown in the same colour on both sides.
        String rightTitle = "配送:"+ ConvertHelper.getColorString(_productManager.getQuantityStr(_deliveryCount),_deliveryCount==_salesCount?"#1199ED":"red");
        if(_deliveryGiftCount != 0)
        {
            rightTitle += " 搭赠:"+ ConvertHelper.getColorString(_productManager.getQuantityStr(_deliveryGiftCount),_deliveryGiftCount!=_salesGiftCount?"red":"#1199ED");
        }
        return Html.fromHtml(rightTitle);
    }

    public String getRowID() {
        // A missing id is replaced on first read by a new GUID and stored, so later calls return
        // that same id.
        if(_rowID == null)
            _rowID = GuidHelper.getNewGuid();
        return _rowID;
    }
    public void setRowID(String rowID){
        _rowID = rowID;
    }
    public String getProductID() {
        return _productID;
    }
    public String getProductName(){return _productName;}
    public String getPackageID() {
        return _packageID;
    }
    public String getUnitName(){return _unitName;}
    public void setUnitName(String unitName){_unitName = unitName;}
    public int getProductStatus(){return _productStatus;}
    /**
     * The status code is used directly as an array index, so a value outside PRODUCT_STATUS_ARRARY
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getProductStatusName(){return DefaultConstant.PRODUCT_STATUS_ARRARY[_productStatus];}
    public void setProductStatus(int productStatus){_productStatus = productStatus;}
    public double getPrice(){return _price;}
    public void setPrice(double price){_price = price;}
    public double getSalesCount(){return _salesCount;}
    public void setSalesCount(double salesCount){_salesCount = salesCount;}
    public double getSalesGiftCount(){return _salesGiftCount;}
    public String getSalesCountStr(){return _productManager.getQuantityStr(_salesCount);}
    public String getSalesGiftCountStr(){return _productManager.getQuantityStr(_salesGiftCount);}
    public void setSalesGiftCount(double salesGiftCount){_salesGiftCount = salesGiftCount;}
    public double getDeliveryCount(){return _deliveryCount;}
    public void setDeliveryCount(double deliveryCount){_deliveryCount = deliveryCount;}
    public double getDeliveryGiftCount(){return _deliveryGiftCount;}
    public void setDeliveryGiftCount(double deliveryGiftCount){_deliveryGiftCount = deliveryGiftCount;}
    /**
     * Multiplies through MathHelper.mul and rounds to 4 decimals; for example, 3 × 2.5 = 7.5.
     */
    public double getDeliveryAmount(){return MathHelper.round(MathHelper.mul(_deliveryCount, _price),4);}
    public List<BuyGiftProductModel> getBuyGift(){return _buyGiftList;}
    public void setBuyGift(List<BuyGiftProductModel> buyGiftList){_buyGiftList = buyGiftList;}
    public boolean getHasBuyGift(){return _buyGiftList!=null&&_buyGiftList.size()>0;}
    public String getBuyGiftTitle()
    {
        // Each title is prefixed with "\n", and substring(1) then drops the first one; for
        // example, titles A and B give "A\nB". An empty list makes substring(1) throw, and a null
        // list throws in the loop.
        String title = "";
        for (BuyGiftProductModel product: _buyGiftList) {
            title += "\n" +product.getTitle();
        }
        title = title.substring(1);
        return title;
    }
}
