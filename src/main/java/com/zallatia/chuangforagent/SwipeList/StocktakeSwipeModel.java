/*
 * Holds one stocktake entry for a product: its name, the user who entered it, the entry time, and
 * four quantity buckets. The buckets are genuine, near-expiry, expired and damaged stock. Each
 * setter turns per-package counts into one total, using the Coefficient values of the packages
 * that ProductManager returns. Each getter formats a total back through that same ProductManager.
 * The title getters build the labels that StocktakeSwipeAdapter shows.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.database.DatabaseUtils;
import android.text.Html;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.ProductManager;

import java.util.Date;
import java.util.HashMap;

public class StocktakeSwipeModel extends BaseSwipeModel {
	private String _productID;
	private String _productName;

	private String _userID;
	private String _userName;
	private Date _enterDate;

	private int _quantity0;
	private int _quantity1;
	private int _quantity2;
	private int _quantity3;

	private ProductManager _productManager;

	public StocktakeSwipeModel(String productID, Date enterDate) {
		// Looks up the product name with an escaped MProID and takes Name from the first row, so
		// the ID must match a Product row.
		this(productID, DatabaseHelper.getInstance().getListToAgency("SELECT Product.Name FROM Product WHERE MProID = " + DatabaseUtils.sqlEscapeString(String.valueOf(productID)) + ";").get(0).get("Name"), enterDate);
	}

	public StocktakeSwipeModel(String productID, String productName, Date enterDate) {
		// The product ID is passed up to BaseSwipeModel, and the same ID builds the ProductManager
		// that every quantity setter and formatter relies on.
		super(productID, null);
		this._productID = productID;
		this._productName = productName;
		this._enterDate = enterDate;

		this._productManager = new ProductManager(_productID, 0);
	}

	public String getProductID() {
		return _productID;
	}

	public String getProductName() {
		return _productName;
	}

	public void setUser(String userID, String userName) {
		this._userID = userID;
		this._userName = userName;
	}

	public String getUserID() {
		return _userID;
	}

	public String getUserName() {
		return _userName;
	}

	public Date getEnterDate() {
		return _enterDate;
	}

	public void setEnterDate(Date enterDate) {
		this._enterDate = enterDate;
	}

	public int getQuantity0() {
		return _quantity0;
	}

	/**
	 * Multiplies each count by the Coefficient of the package at the same index and sums the
	 * results. The loop stops at whichever list is shorter, so extra counts are ignored and
	 * missing ones add nothing. For example, coefficients [12, 1] with counts (2, 5) give 2×12 +
	 * 5×1 = 29. Calling it with no arguments stores 0, and each Coefficient must parse as an int.
	 */
	public void setQuantity0(int... quantities) {
		int totleQuantity = 0;
		for (int i = 0; i < _productManager.getPackages().size() && i < quantities.length; i++) {
			totleQuantity += quantities[i] * Integer.parseInt(_productManager.getPackages().get(i).get("Coefficient"));
		}
		this._quantity0 = totleQuantity;
	}

	// 正品数量 (格式化后)
	public String getQuantityStr0() {
		return _productManager.getQuantityStr(_quantity0);
	}

	public int getQuantity1() {
		return _quantity1;
	}

	/**
	 * Same index-by-index conversion as setQuantity0, stored in the near-expiry bucket.
	 */
	public void setQuantity1(int... quantities) {
		int totleQuantity = 0;
		for (int i = 0; i < _productManager.getPackages().size() && i < quantities.length; i++) {
			totleQuantity += quantities[i] * Integer.parseInt(_productManager.getPackages().get(i).get("Coefficient"));
		}
		this._quantity1 = totleQuantity;
	}

	// 临期数量 (格式化后)
	public String getQuantityStr1() {
		return _productManager.getQuantityStr(_quantity1);
	}

	public int getQuantity2() {
		return _quantity2;
	}

	/**
	 * Same conversion, stored in the expired bucket.
	 */
	public void setQuantity2(int... quantities) {
		int totleQuantity = 0;
		for (int i = 0; i < _productManager.getPackages().size() && i < quantities.length; i++) {
			totleQuantity += quantities[i] * Integer.parseInt(_productManager.getPackages().get(i).get("Coefficient"));
		}
		this._quantity2 = totleQuantity;
	}

	// 过期数量 (格式化后)
	public String getQuantityStr2() {
		return _productManager.getQuantityStr(_quantity2);
	}

	public int getQuantity3() {
		return _quantity3;
	}

	/**
	 * Same conversion, stored in the damaged bucket.
	 */
	public void setQuantity3(int... quantities) {
		int totleQuantity = 0;
		for (int i = 0; i < _productManager.getPackages().size() && i < quantities.length; i++) {
			totleQuantity += quantities[i] * Integer.parseInt(_productManager.getPackages().get(i).get("Coefficient"));
		}
		this._quantity3 = totleQuantity;
	}

	// 破损数量 (格式化后)
	public String getQuantityStr3() {
		return _productManager.getQuantityStr(_quantity3);
	}

	public String getTitle() {
		return this._productName;
	}

	public CharSequence getLeftTitle1() {
		// Each bucket label wraps its formatted quantity in a distinct colour and parses it as
		// HTML, which is why these getters return CharSequence.
		return Html.fromHtml("正品:" + ConvertHelper.getColorString(getQuantityStr0(), "#00FF00"));
	}

	public CharSequence getRightTitle1() {
		return Html.fromHtml("临期:" + ConvertHelper.getColorString(getQuantityStr1(), "#FF4500"));
	}

	public CharSequence getLeftTitle2() {
		return Html.fromHtml("过期:" + ConvertHelper.getColorString(getQuantityStr2(), "red"));
	}

	public CharSequence getRightTitle2() {
		return Html.fromHtml("破损:" + ConvertHelper.getColorString(getQuantityStr3(), "#808080"));
	}

	public String getLeftTitle3() {
		// If setUser was never called, _userName is null and the label reads "人员:null".
		return "人员:" + _userName;
	}

	public String getRightTitle3() {
		return "时间:" + DateTimeHelper.getDateTimeString(_enterDate);
	}
}
