/*
 * Holds one return line with order-line ID, product, package, unit, status, unit price, quantity
 * and gift quantity, and renders it as styled row text. setParams fills every field and builds a
 * ProductManager for the package, which formats both quantity strings. getAmount derives the line
 * total from quantity and price, and the adapter sums these totals.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.text.Html;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.ProductManager;

public class ReturnForPreSwipeModel extends BaseSwipeModel {

	// 构造
	public ReturnForPreSwipeModel(String wPROSID, String productID,
			String productName, String packageID, String unitName,
			int productStatus, double price, double count, double giftCount) {
		super(productID, null);
		setParams(wPROSID, productID, productName, packageID, unitName,
				productStatus, price, count, giftCount);
	}

	// 设置
	public void setParams(String wPROSID, String productID, String productName,
			String packageID, String unitName, int productStatus, double price,
			double count, double giftCount) {
		_wPROSID = wPROSID;
		_productID = productID;
		_productName = productName;
		_packageID = packageID;
		_unitName = unitName;
		_productStatus = productStatus;
		_price = price;
		_count = count;
		_giftCount = giftCount;
		// Must come after _packageID is set. Later setters do not rebuild it, so the manager keeps
		// the package given to setParams.
		_productManager = new ProductManager(getPackageID(), 1);
	}

	// 标题
	public String getTitle() {
		return _productName;
	}

	// 左边标题
	public CharSequence getLeftTitle() {
		// Joins price, unit name and status name, each colored blue and separated by slashes, into
		// one HTML string parsed by Html.fromHtml.
		String result = "￥"
				+ ConvertHelper.getColorString(_price, "#1199ED") + "元/";
		result += ConvertHelper.getColorString(_unitName, "#1199ED") + "/";
		result += ConvertHelper.getColorString(getProductStatusName(),"#1199ED") + "";
		return Html.fromHtml(result);
	}

	// 右边标题
	public CharSequence getRightTitle() {
		// Both quantities go through the ProductManager built in setParams, so they are formatted
		// for the package given there.
		String result = "数量:"+ ConvertHelper.getColorString(_productManager .getQuantityStr(_count), "#1199ED");

		// 如果赠送数量不为0
		if (_giftCount != 0) {
			result += " 搭赠:"
					+ ConvertHelper.getColorString(_productManager.getQuantityStr(_giftCount),
							"#1199ED");
		}
		return Html.fromHtml(result);
	}

	// 订单数量ID
	private String _wPROSID;

	public String getWPROSID() {
		return _wPROSID;
	}

	public void setWPROSID(String wPROSID) {
		_wPROSID = wPROSID;
	}

	// 商品ID
	private String _productID;

	public String getProductID() {
		return _productID;
	}

	// 商品名称
	private String _productName;

	public String getProductName() {
		return _productName;
	}

	// 单位ID
	private String _packageID;

	public String getPackageID() {
		return _packageID;
	}

	// 单位
	private String _unitName;

	public String getUnitName() {
		return _unitName;
	}

	public void setUnitName(String unitName) {
		_unitName = unitName;
	}

	// 商品状态
	private int _productStatus;

	public int getProductStatus() {
		return _productStatus;
	}

	// 商品状态
	public String getProductStatusName() {
		// The status code is used as an array index and must be within the bounds of
		// PRODUCT_STATUS_ARRARY.
		return DefaultConstant.PRODUCT_STATUS_ARRARY[_productStatus];
	}

	public void setProductStatus(int productStatus) {
		_productStatus = productStatus;
	}

	// 单价
	private double _price;

	public double getPrice() {
		return _price;
	}

	public void setPrice(double price) {
		_price = price;
	}

	// 数量
	private double _count;

	public double getCount() {
		return _count;
	}

	public void setCount(double count) {
		_count = count;
	}

	// 赠送数量
	private double _giftCount;

	public double getGiftCount() {
		return _giftCount;
	}

	public String getCountStr() {
		return _productManager.getQuantityStr(_count);
	}

	public String getGiftCountStr() {
		return _productManager.getQuantityStr(_giftCount);
	}

	public void setGiftCount(double giftCount) {
		_giftCount = giftCount;
	}

	// 总额
	public double getAmount() {
		// Multiplies quantity by unit price through MathHelper.mul and rounds to four decimals,
		// leaving the two-decimal rounding to the adapter's total. For example, 3 units at 2.5
		// give 7.5; the gift quantity is not part of the amount.
		double amount = MathHelper.mul(_count, _price);
		amount = MathHelper.round(amount, 4);
		return amount;
	}

	ProductManager _productManager;
}
