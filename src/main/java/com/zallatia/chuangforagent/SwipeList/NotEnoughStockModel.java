package com.zallatia.chuangforagent.SwipeList;

/**
 * Plain holder for a product id, status code and name, each with a getter and setter and no
 * checks; the fields start as null, 0 and null.
 */
public class NotEnoughStockModel {
    private String _productID ;
    private int _productStatus;
    private String _productName;

    public int getProductStatus() {
        return _productStatus;
    }
    public void setProductStatus(int productStatus) {
        _productStatus = productStatus;
    }
    public String getProductID(){return _productID;}
    public void setProductID(String productID)  {_productID = productID;}

    public String getProductName() {return _productName;}
    public void setProductName(String productName){_productName = productName;}
}
