/*
 * Shows full details of clients whose IDs make up the list: each item is only a client ID string.
 * Each time a row is bound, setViewValue queries the user database for the client and the agency
 * database for its client type name. getViewHolder looks up all eighteen text views in a row view.
 * setViewValue then writes labeled values for code, name, contact and money fields into them.
 */
package com.zallatia.chuangforagent.SwipeList;

import android.content.Context;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.R;

import java.util.HashMap;

public class ScanClientSwipeAdapter extends BaseSwipeAdapter<String> {

	public ScanClientSwipeAdapter(Context context, SwipeListView swipeListView) {
		super(context, swipeListView, R.layout.category_swipe_list_scan_client);
	}

	@Override
	public BaseViewHolder getViewHolder(View view) {
		AdapterViewHolder viewHolder = new AdapterViewHolder();
		viewHolder.tvRemove = (TextView) view.findViewById(R.id.tvRemove);
		viewHolder.tvCode = (TextView) view.findViewById(R.id.tvCode);
		viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
		viewHolder.tvMnemonic = (TextView) view.findViewById(R.id.tvMnemonic);
		viewHolder.tvClientType = (TextView) view.findViewById(R.id.tvClientType);
		viewHolder.tvPrepay = (TextView) view.findViewById(R.id.tvPrepay);
		viewHolder.tvArrears = (TextView) view.findViewById(R.id.tvArrears);
		viewHolder.tvCredit = (TextView) view.findViewById(R.id.tvCredit);
		viewHolder.tvIntegral = (TextView) view.findViewById(R.id.tvIntegral);
		viewHolder.tvCustomCode = (TextView) view.findViewById(R.id.tvCustomCode);
		viewHolder.tvBarcode = (TextView) view.findViewById(R.id.tvBarcode);
		viewHolder.tvContact = (TextView) view.findViewById(R.id.tvContact);
		viewHolder.tvPhone = (TextView) view.findViewById(R.id.tvPhone);
		viewHolder.tvMail = (TextView) view.findViewById(R.id.tvMail);
		viewHolder.tvTel = (TextView) view.findViewById(R.id.tvTel);
		viewHolder.tvFax = (TextView) view.findViewById(R.id.tvFax);
		viewHolder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		viewHolder.tvPostcode = (TextView) view.findViewById(R.id.tvPostcode);
		return viewHolder;
	}

	@Override
	public void setViewValue(BaseViewHolder viewHolder, String dckliID) {
		AdapterViewHolder holder = (AdapterViewHolder) viewHolder;
		// The ID is escaped with sqlEscapeString before it is placed in the query. Only the first
		// row is read, so the client must exist.
		String sql = "select * from Client where DCliID = " + DatabaseUtils.sqlEscapeString(dckliID) + ";";
		HashMap map = (HashMap) DatabaseHelper.getInstance().getListToUser(sql).get(0);
		// A second lookup maps the client's DClTID to its type name in the ClientType table, again
		// reading only the first row, so the type must exist as well. Both queries run on every
		// bind.
		String clientType = DatabaseHelper.getInstance().getListToAgency("select Name from ClientType where DClTID = " + DatabaseUtils.sqlEscapeString((String) map.get("DClTID")) + ";").get(0).get("Name");
		// Text fields pass through DatabaseHelper.getStringValue, while prepay, arrears, credit
		// and integral go through ConvertHelper.removeZeroValue. The three money fields get the
		// yuan suffix and the integral field does not.
		holder.tvCode.setText("编号: " + DatabaseHelper.getStringValue((String) map.get("Code")));
		holder.tvName.setText("名称: " + DatabaseHelper.getStringValue((String) map.get("Name")));
		holder.tvMnemonic.setText("助记码: " + DatabaseHelper.getStringValue((String) map.get("Mnemonic")));
		holder.tvClientType.setText("客户类型: " + clientType);
		holder.tvPrepay.setText("预付款: " + ConvertHelper.removeZeroValue((String) map.get("Prepay")) + "元");
		holder.tvArrears.setText("欠款: " + ConvertHelper.removeZeroValue((String) map.get("Arrears")) + "元");
		holder.tvCredit.setText("信用额度: " + ConvertHelper.removeZeroValue((String) map.get("Credit")) + "元");
		holder.tvIntegral.setText("积分: " + ConvertHelper.removeZeroValue((String) map.get("Integral")));
		holder.tvCustomCode.setText("自定编号: " + DatabaseHelper.getStringValue((String) map.get("CustomCode")));
		holder.tvBarcode.setText("条码: " + DatabaseHelper.getStringValue((String) map.get("Barcode")));
		holder.tvContact.setText("联系人: " + DatabaseHelper.getStringValue((String) map.get("Contact")));
		holder.tvPhone.setText("手机号: " + DatabaseHelper.getStringValue((String) map.get("Phone")));
		holder.tvMail.setText("邮箱: " + DatabaseHelper.getStringValue((String) map.get("Mail")));
		holder.tvTel.setText("联系电话: " + DatabaseHelper.getStringValue((String) map.get("Tel")));
		holder.tvFax.setText("传真: " + DatabaseHelper.getStringValue((String) map.get("Fax")));
		holder.tvAddress.setText("联系地址: " + DatabaseHelper.getStringValue((String) map.get("Address")));
		holder.tvPostcode.setText("邮编: " + DatabaseHelper.getStringValue((String) map.get("Postcode")));
	}
	
	/**
	 * tvRemove is looked up in getViewHolder, but setViewValue leaves it untouched.
	 */
	private class AdapterViewHolder extends BaseViewHolder {

		TextView tvRemove;
		TextView tvCode;
		TextView tvName;
		TextView tvMnemonic;
		TextView tvClientType;
		TextView tvPrepay;
		TextView tvArrears;
		TextView tvCredit;
		TextView tvIntegral;
		TextView tvCustomCode;
		TextView tvBarcode;
		TextView tvContact;
		TextView tvPhone;
		TextView tvMail;
		TextView tvTel;
		TextView tvFax;
		TextView tvAddress;
		TextView tvPostcode;
	}
}
