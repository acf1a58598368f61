/*
 * One product line in a stocktake update: the product id, an info type, four integer quantities,
 * and the user who entered it and when. StockProductPackage builds these from each entry of the pl
 * array. PackageModel.toJSONObject writes them back under the keys pid, t, q0 to q3, uid, un and
 * ed, so these fields and those keys must stay in step.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

import java.util.Date;

/**
 * Product
 */
public class ProductModel {

    /**
     * These are the intended values of infoType, sent as key t: 0 means update, 1 means insert and
     * -1 means delete. Neither the constructor nor the setter checks that a value is one of them.
     */
    public static final int PRODUCT_UPDATE=0;//update
    public static final int PRODUCT_INSERT=1;//insert
    public static final int PRODUCT_DELETE=-1;//delete

    /**
     * Product id
     */
    private String _productID;
    public String getProductID(){
        return _productID;
    }
    public void setProductID(String value){
        _productID=value;
    }

    /**
     * Information type
     */
    private int _infoType;
    public int getInfoType(){
        return _infoType;
    }
    public void setInfoType(int value){
        _infoType=value;
    }

    /**
     * quantity0
     */
    private int _quantity0;
    public int getQuantity0(){
        return _quantity0;
    }
    public void setQuantity0(int value){
        _quantity0=value;
    }

    /**
     * quantity1
     */
    private int _quantity1;
    public int getQuantity1(){
        return _quantity1;
    }
    public void setQuantity1(int value){
        _quantity1=value;
    }

    /**
     * quantity2
     */
    private int _quantity2;
    public int getQuantity2(){
        return _quantity2;
    }
    public void setQuantity2(int value){
        _quantity2=value;
    }

    /**
     * quantity3
     */
    private int _quantity3;
    public int getQuantity3(){
        return _quantity3;
    }
    public void setQuantity3(int value){
        _quantity3=value;
    }

    /**
     * User ID
     */
    private String _userID;
    public String getUserID(){
        return _userID;
    }
    public void setUserID(String value){
        _userID=value;
    }

    /**
     * User name
     */
    private String _userName;
    public String getUserName(){
        return _userName;
    }
    public void setUserName(String value){
        _userName=value;
    }

    /**
     * Enter date
     */
    private Date _enterDate;
    public Date getEnterDate(){
        return _enterDate;
    }
    public void setEnterDate(Date value){
        _enterDate=value;
    }


    /**
     * The parameters follow the order of the keys in a pl entry. Every argument is stored as given
     * with no checks, so null strings or a null enter date are kept. On the way out, toJSONObject
     * drops the uid or un key for a null user id or name, and then reading that entry back throws.
     */
    public ProductModel(String productID,int infoType,int quantity0,int quantity1,int quantity2,int quantity3,
                        String userID,String userName,Date enterDate){
        _productID=productID;
        _infoType=infoType;
        _quantity0=quantity0;
        _quantity1=quantity1;
        _quantity2=quantity2;
        _quantity3=quantity3;
        _userID=userID;
        _userName=userName;
        _enterDate=enterDate;
    }
}
