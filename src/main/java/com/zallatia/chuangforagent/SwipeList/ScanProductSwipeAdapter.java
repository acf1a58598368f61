/*
 * Shows one row per scanned package ID, filling the row entirely from database lookups done as it
 * is bound. getViewHolder caches the row's views once per inflated layout. setViewValue then runs
 * its queries in a fixed order: the product joined to the scanned package, the product's non-zero
 * stock lines with their warehouse names, and finally every package of that product. The scanned
 * package fills the main block, and up to two other packages fill the optional blocks.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.R;

import java.util.HashMap;
import java.util.List;

public class ScanProductSwipeAdapter extends BaseSwipeAdapter<String> {
	/**
	 * Holds the views found once by getViewHolder, so setViewValue can refill a recycled row
	 * without looking its views up again.
	 */
	private class AdapterViewHolder extends BaseViewHolder {
		TextView tvCode;
		TextView tvName;
		TextView tvMnemonic;
		TextView tvProductType;
		TextView tvBrand;
		TextView tvShelfLife;
		TextView tvStock;
		TextView tvCustomCode;
		TextView tvCustomName;
		TextView tvBarcode;
		TextView tvUnit;
		TextView tvPrice;
		TextView tvSpecification;
		TextView tvCoefficient;
		TextView tvCustomBarcode;
		// 包装明细1
		LinearLayout llOther1;
		TextView tvBarcode1;
		TextView tvUnit1;
		TextView tvPrice1;
		TextView tvSpecification1;
		TextView tvCoefficient1;
		TextView tvCustomBarcode1;
		// 包装明细2
		LinearLayout llOther2;
		TextView tvBarcode2;
		TextView tvUnit2;
		TextView tvPrice2;
		TextView tvSpecification2;
		TextView tvCoefficient2;
		TextView tvCustomBarcode2;

		TextView tvRemove;
	}

	public ScanProductSwipeAdapter(Context mContext, SwipeListView listView) {
		super(mContext, listView, R.layout.category_swipe_list_scan_product);
	}

	@Override
	public BaseViewHolder getViewHolder(View view) {
		// Each view is looked up by id in the row layout passed to the constructor, so every id
		// here must exist in that layout.
		AdapterViewHolder holder = new AdapterViewHolder();
		holder.tvRemove = (TextView) view.findViewById(R.id.tvRemove);
		holder.tvCode = (TextView) view.findViewById(R.id.tvCode);
		holder.tvName = (TextView) view.findViewById(R.id.tvName);
		holder.tvMnemonic = (TextView) view.findViewById(R.id.tvMnemonic);
		holder.tvProductType = (TextView) view.findViewById(R.id.tvProductType);
		holder.tvBrand = (TextView) view.findViewById(R.id.tvBrand);
		holder.tvShelfLife = (TextView) view.findViewById(R.id.tvShelfLife);
		holder.tvCustomCode = (TextView) view.findViewById(R.id.tvCustomCode);
		holder.tvCustomName = (TextView) view.findViewById(R.id.tvCustomName);
		holder.tvStock = (TextView) view.findViewById(R.id.tvStock);

		holder.tvBarcode = (TextView) view.findViewById(R.id.tvBarcode);
		holder.tvUnit = (TextView) view.findViewById(R.id.tvUnit);
		// The main block's price view has the id tvMinPrice, unlike tvPrice1 and tvPrice2 in the
		// other blocks.
		holder.tvPrice = (TextView) view.findViewById(R.id.tvMinPrice);
		holder.tvSpecification = (TextView) view.findViewById(R.id.tvSpecification);
		holder.tvCoefficient = (TextView) view.findViewById(R.id.tvCoefficient);
		holder.tvCustomBarcode = (TextView) view.findViewById(R.id.tvCustomBarcode);

		holder.llOther1 = (LinearLayout) view.findViewById(R.id.llOther1);
		holder.tvBarcode1 = (TextView) view.findViewById(R.id.tvBarcode1);
		holder.tvUnit1 = (TextView) view.findViewById(R.id.tvUnit1);
		holder.tvPrice1 = (TextView) view.findViewById(R.id.tvPrice1);
		holder.tvSpecification1 = (TextView) view.findViewById(R.id.tvSpecification1);
		holder.tvCoefficient1 = (TextView) view.findViewById(R.id.tvCoefficient1);
		holder.tvCustomBarcode1 = (TextView) view.findViewById(R.id.tvCustomBarcode1);

		holder.llOther2 = (LinearLayout) view.findViewById(R.id.llOther2);
		holder.tvBarcode2 = (TextView) view.findViewById(R.id.tvBarcode2);
		holder.tvUnit2 = (TextView) view.findViewById(R.id.tvUnit2);
		holder.tvPrice2 = (TextView) view.findViewById(R.id.tvPrice2);
		holder.tvSpecification2 = (TextView) view.findViewById(R.id.tvSpecification2);
		holder.tvCoefficient2 = (TextView) view.findViewById(R.id.tvCoefficient2);
		holder.tvCustomBarcode2 = (TextView) view.findViewById(R.id.tvCustomBarcode2);
		return holder;
	}

	@Override
	public void setViewValue(BaseViewHolder holder, String packageId) {
		// The bound value is a package ID, not a model object, so every field shown comes from the
		// queries below.
		AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
		String sql = "";
		sql += "SELECT Product.*, ProductType.Name AS ProductType, Brand.Name AS Brand,Package.MPacID\n";
		sql += "FROM Product INNER JOIN Package ON Product.MProID = Package.MProID LEFT OUTER JOIN Brand ON Brand.MBraID = Product.MBraID LEFT OUTER JOIN ProductType ON Product.MPrTID = ProductType.MPrTID\n";
		// The ID is quoted with sqlEscapeString, not concatenated raw into the statement.
		sql += "WHERE (Package.MPacID = " + DatabaseUtils.sqlEscapeString(String.valueOf(packageId)) + ");";
		List<HashMap<String, String>> _orderGoods = DatabaseHelper.getInstance().getListToAgency(sql);
		sql = "";

		// Expects the scanned package ID to match at least one Product–Package row, and uses only
		// the first; its MProID drives the stock and package queries.
		HashMap<String, String> item = _orderGoods.get(0);
		viewHolder.tvCode.setText("编号: " + DatabaseHelper.getStringValue(item.get("Code")));
		viewHolder.tvName.setText("名称: " + DatabaseHelper.getProductName(item));
		viewHolder.tvMnemonic.setText("助记码: " + DatabaseHelper.getStringValue(item.get("Mnemonic")));
		viewHolder.tvProductType.setText("品类: " + DatabaseHelper.getStringValue(item.get("ProductType")));
		viewHolder.tvBrand.setText("品牌: " + DatabaseHelper.getStringValue(item.get("Brand")));
		viewHolder.tvShelfLife.setText("保质期: " + DatabaseHelper.getStringValue(item.get("ShelfLife")));
		viewHolder.tvCustomCode.setText("自定编号: " + DatabaseHelper.getStringValue(item.get("CustomCode")));
		viewHolder.tvCustomName.setText("自定名称: " + DatabaseHelper.getStringValue(item.get("CustomName")));

		// Stock rows come through getListToUser, while product, package and warehouse rows come
		// through getListToAgency.
		String stockQuantity = "";
		sql += "SELECT AvailableQuantityStr, ProductStatus, OWarID ";
		sql += "FROM ProductQuantity ";
		// Rows whose quantity text is '0', empty or NULL are dropped, so an out-of-stock product
		// takes the else branch below.
		sql += "WHERE MProID = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.get("MProID"))) + " and AvailableQuantityStr <> '0' and AvailableQuantityStr <> '' and AvailableQuantityStr is not null ";
		sql += "ORDER BY OWarID,ProductStatus;";
		List<HashMap<String, String>> _products = DatabaseHelper.getInstance().getListToUser(sql);
		if (_products.size() > 0) {
			String[] stractQuantity = new String[_products.size()];
			for (int i = 0; i < _products.size(); i++) {
				HashMap<String, String> product = _products.get(i);
				sql = "";
				sql += "select Name from Warehouse where OWarID = " + DatabaseUtils.sqlEscapeString(String.valueOf(product.get("OWarID"))) + ";";
				List<HashMap<String, String>> _warehouse = DatabaseHelper.getInstance().getListToAgency(sql);
				// Each line joins the warehouse name, the quantity text and a status label, found
				// by using ProductStatus as an index into PRODUCT_STATUS_ARRARY. ProductStatus
				// must therefore parse as an int inside that array's range. Each OWarID must also
				// match a Warehouse row.
				stractQuantity[i] = _warehouse.get(0).get("Name") + "库存: " + product.get("AvailableQuantityStr") + "(" + DefaultConstant.PRODUCT_STATUS_ARRARY[Integer.parseInt(product.get("ProductStatus"))] + ")";
				// The array is joined again on every pass, so only the last pass yields the full
				// text that is set below. With two stock rows, that text is two lines separated by
				// "\n".
				stockQuantity = TextUtils.join("\n", stractQuantity);
			}
		} else
			stockQuantity = "车库库存: " + "无";

		// Either the joined stock lines or the single "none" line set just above.
		viewHolder.tvStock.setText(stockQuantity);

		sql = "";
		// Lists every package of the same product, including the scanned one, with the unit name
		// from a left join.
		sql += "SELECT Package.*, Unit.Name AS Unit FROM Package LEFT OUTER JOIN Unit ON Package.MUniID = Unit.MUniID ";
		sql += "WHERE Package.MProID = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.get("MProID"))) + " ";
		// Packages arrive from the largest Coefficient to the smallest, which decides which
		// non-scanned packages land in the first and second optional blocks.
		sql += "ORDER BY Package.Coefficient DESC;";
		List<HashMap<String, String>> _packages = DatabaseHelper.getInstance().getListToAgency(sql);

		HashMap<String, String> pac1 = null;
		HashMap<String, String> pac2 = null;
		for (int i = 0; i < _packages.size(); i++) {
			// item is reused here; the product row is no longer needed, because its MProID was
			// already used in the queries above.
			item = _packages.get(i);
			// Matching is by string equality on MPacID. Example: coefficients 24, 6 and 1 with the
			// 6 scanned. The 6 fills the main block, 24 becomes pac1 and 1 becomes pac2.
			if (item.get("MPacID").equals(packageId)) {
				viewHolder.tvBarcode.setText("条码: " + DatabaseHelper.getStringValue(item.get("Barcode")));
				viewHolder.tvUnit.setText("单位: " + DatabaseHelper.getStringValue(item.get("Unit")));
				viewHolder.tvPrice.setText("单价: " + ConvertHelper.removeZeroValue(item.get("Price")) + "元");
				viewHolder.tvSpecification.setText("规格: " + DatabaseHelper.getStringValue(item.get("Specification")));
				viewHolder.tvCoefficient.setText("包装系数: " + DatabaseHelper.getStringValue(item.get("Coefficient")));
				viewHolder.tvCustomBarcode.setText("自定条码: " + DatabaseHelper.getStringValue(item.get("CustomBarcode")));
			} else {
				// Only the first two non-scanned packages are kept; any further ones are not
				// shown.
				if (pac1 == null)
					pac1 = item;
				else if (pac2 == null)
					pac2 = item;
			}
		}
		// Each block is shown and filled when its package exists, and set to GONE otherwise.
		if (pac1 != null) {
			viewHolder.llOther1.setVisibility(View.VISIBLE);
			viewHolder.tvBarcode1.setText("条码: " + DatabaseHelper.getStringValue(pac1.get("Barcode")));
			viewHolder.tvUnit1.setText("单位: " + DatabaseHelper.getStringValue(pac1.get("Unit")));
			viewHolder.tvPrice1.setText("单价: " + ConvertHelper.removeZeroValue(pac1.get("Price")) + "元");
			viewHolder.tvSpecification1.setText("规格: " + DatabaseHelper.getStringValue(pac1.get("Specification")));
			viewHolder.tvCoefficient1.setText("包装系数: " + DatabaseHelper.getStringValue(pac1.get("Coefficient")));
			viewHolder.tvCustomBarcode1.setText("自定条码: " + DatabaseHelper.getStringValue(pac1.get("CustomBarcode")));
		} else
			viewHolder.llOther1.setVisibility(View.GONE);
		if (pac2 != null) {
			viewHolder.llOther2.setVisibility(View.VISIBLE);
			viewHolder.tvBarcode2.setText("条码: " + DatabaseHelper.getStringValue(pac2.get("Barcode")));
			viewHolder.tvUnit2.setText("单位: " + DatabaseHelper.getStringValue(pac2.get("Unit")));
			viewHolder.tvPrice2.setText("单价: " + ConvertHelper.removeZeroValue(pac2.get("Price")) + "元");
			viewHolder.tvSpecification2.setText("规格: " + DatabaseHelper.getStringValue(pac2.get("Specification")));
			viewHolder.tvCoefficient2.setText("包装系数: " + DatabaseHelper.getStringValue(pac2.get("Coefficient")));
			viewHolder.tvCustomBarcode2.setText("自定条码: " + DatabaseHelper.getStringValue(pac2.get("CustomBarcode")));
		} else
			viewHolder.llOther2.setVisibility(View.GONE);
	}
}
