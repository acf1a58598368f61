/*
 * Holds one redeem line: product ID, name, package ID, unit name, status code and a signed
 * quantity, rendered as styled title, status and quantity text. setParams fills every field and
 * also builds a ProductManager for the package ID, which the quantity text is formatted through.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.text.Html;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.ProductManager;

public class RedeemModel extends BaseSwipeModel  {
	public RedeemModel(String productID, String productName, String packageID, String unitName, int productStatus, double count) {
		super(productID, null);
		// Delegates to setParams, so construction and later reuse fill the fields and the
		// ProductManager the same way.
		setParams(productID, productName, packageID, unitName, productStatus, count);
	}
	
	public void setParams(String productID, String productName, String packageID, String unitName, int productStatus, double count) {
		_productID = productID;
		_productName = productName;
		_packageID = packageID;
		_unitName = unitName;
		_productStatus = productStatus;
		_count = count;
		// Built from getPackageID(), so _packageID must be assigned above it. setPackageID alone
		// leaves this manager on the old package.
		_productManager = new ProductManager(getPackageID(), 1);
	}

//	商品名称
    public CharSequence getTitle() {
    	// Names containing the redeem-item marker are shown in dark green; others go through
    	// Html.fromHtml uncolored. A null name would throw at contains.
    	String productName=_productName;
    	if(productName.contains("兑换品")){
    		productName=ConvertHelper.getColorString(productName, "#008000");
    	}
    	return Html.fromHtml(productName);
    }

//	状态
    public CharSequence getLeftTitle() {
        return Html.fromHtml("状态:" + ConvertHelper.getColorString(getProductStatusName(),"#FF4500"));
    }

//	数量
    public CharSequence getRightTitle() {
        // Negative quantities are colored red and zero or positive ones blue. For example, -2
        // shows as red text in the ProductManager's quantity format.
        if(_count<0){
        	String str ="数量:"+ ConvertHelper.getColorString(_productManager.getQuantityStr(_count), "red");
        	return Html.fromHtml(str);
        }
        else{
    		return Html.fromHtml("数量:"+ ConvertHelper.getColorString(_productManager.getQuantityStr(_count), "#1199ED"));
    	}
    	
    }

//	id
	private String _productID;
	public String getProductID() {
		return _productID;
	}
	
	public void setProductID(String productID) {
		_productID=productID;
	}
	
//	名称
	private String _productName;

	public String getProductName() {
		return _productName;
	}

	public void setProductName(String productName) {
		_productName=productName;
	}

//	单位id
	private String _packageID;
	public String getPackageID() {
		return _packageID;
	}

	public void setPackageID(String packageID) {
		_packageID=packageID;
	}
	
//	单位
    private String _unitName;

    public String getUnitName() {
        return _unitName;
    }

    public void setUnitName(String unitName) {
		_unitName=unitName;
    }    

//	状态
    private int _productStatus;
	public int getProductStatus() {
		return _productStatus;
	}
	
	//商品状态
    public String getProductStatusName() {
        // _productStatus is used as an array index and must be within the bounds of
        // PRODUCT_STATUS_ARRARY.
        return DefaultConstant.PRODUCT_STATUS_ARRARY[_productStatus];
    }
    
    public void setProductStatus(int productStatus) {
    	_productStatus = productStatus;
    }

//	数量
    private double _count;
    public double getCount() {
		return _count;
	}
	
	public void setCount(double count) {
		_count = count;
	}
	
	ProductManager _productManager;
}
