package com.zallatia.chuangforagent.Common;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls server tables over OData into local SQLite, each table from the edit-date mark stored
 * under its own key. Promotion and information-type rows go through execSqlToAgency, user-scoped
 * rows through execSqlToUser. A failure is only written to the error log; onError is never called
 * from these methods.
 */
public class LoadDataManager {

	/**
	 * 数据同步的回调接口
	 */
	public static interface OnLoadListener{
		/**
		 * 同步错误的回调事件
		 */
		void onError();
		/**
		 * 同步成功时的回调事件
		 * @param tableName 完成的数据名称
		 */
		void onSuccess(String tableName);
	}

	//region 指定客户促销活动
	private void loadProductClientPromotion(Executor exec, OnLoadListener listener)
	{
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		try
		{
			// The stored mark for this key is read together with the value 7. Each row's EditDate
			// is compared against the result.
			String initStr = getLoadDataInfoStrToAgencyAddDays("dataInitForProductClientPromotion", 7);
			String filter = " and EditDate ge " + initStr;
			OdataTask task = new OdataTask("AProductClientPromotion/$count?$filter=1 eq 1" + filter);
			// get() blocks this thread until the count request completes.
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				// The count response is parsed as a bare integer. Any other body throws and ends
				// up in the error log.
				int total = Integer.parseInt(serverStr);
				int countPerPage = 1000;
				// Ceiling division: a total of 2500 gives 2 + 1 = 3 pages and 2000 gives exactly
				// 2. A total of 0 gives no page requests, but the mark below is still saved.
				int pageCount = total / countPerPage + ((total % countPerPage == 0) ? 0 : 1);
				if (pageCount > 0)
				{
					for (int i = 0; i < pageCount; ++i)
					{
						// Each page repeats the count's filter, so the pages cover the rows that
						// were counted. Ordering by ED keeps the $skip offsets consistent between
						// requests.
						OdataTask pageTask = new OdataTask("AProductClientPromotion?$select=MProID,DCliID,DateStart,DateEnd,Price,ED&$orderby=ED&$skip=" + (countPerPage * i)
								+ "&$top=" + countPerPage + "&$filter=1 eq 1" + filter);
						JSONObject json = new JSONObject(pageTask.executeOnExecutor(exec).get());
						JSONArray value = json.getJSONArray("value");
						int count = value.length();
						String[] sqls = new String[count];
						for (int j = 0; j < count; ++j)
						{
							json = value.getJSONObject(j);
							// "replace into" overwrites the row with the same key. Rows fetched
							// again because of the overlapping window do not duplicate.
							sqls[j] = "replace into ProductClientPromotion(MProID,DCliID,DateStart,DateEnd,Price,ED) values ("
									+ DatabaseHelper.getSqliteString(json.getString("MProID")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DCliID")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DateStart")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DateEnd")) + ","
									+ json.getDouble("Price") + ","
									+ DatabaseHelper.getSqliteString(json.getString("ED")) + ");";
						}
						// One call per page, holding at most 1000 statements.
						DatabaseHelper.getInstance().execSqlToAgency(sqls);
					}
				}
				// The mark is saved only after every page is written. If any page throws, this
				// line is skipped and the next run requests the same window again. The value comes
				// from the count request, not from the page requests.
				setLoadDataInfoStrToAgency("dataInitForProductClientPromotion", task.getServerData());
			}
			// Success is also reported when the server returned null and nothing was written. An
			// empty user ID returns earlier without any callback.
			if(listener != null)
				listener.onSuccess("指定客户促销活动");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForProductClientPromotion", currentUserID, e);
		}
	}
	//endregion

	//region 指定类别促销活动
	private void  loadProductClientTypePromotion(Executor exec, OnLoadListener listener)
	{
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		try
		{
			String initStr = getLoadDataInfoStrToAgencyAddDays("dataInitForProductClientTypePromotion", 7);
			String filter = " and EditDate ge " + initStr;
			OdataTask task = new OdataTask("AProductClientTypePromotion/$count?$filter=1 eq 1" + filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				int total = Integer.parseInt(serverStr);
				int countPerPage = 1000;
				int pageCount = total / countPerPage + ((total % countPerPage == 0) ? 0 : 1);
				if (pageCount > 0)
				{
					for (int i = 0; i < pageCount; ++i)
					{
						OdataTask pageTask = new OdataTask("AProductClientTypePromotion?$select=MProID,DClTID,DateStart,DateEnd,Price,ED&$orderby=ED&$skip=" + (countPerPage * i)
								+ "&$top=" + countPerPage + "&$filter=1 eq 1" + filter);
						JSONObject json = new JSONObject(pageTask.executeOnExecutor(exec).get());
						JSONArray value = json.getJSONArray("value");
						int count = value.length();
						String[] sqls = new String[count];
						for (int j = 0; j < count; ++j)
						{
							json = value.getJSONObject(j);
							sqls[j] = "replace into ProductClientTypePromotion(MProID,DClTID,DateStart,DateEnd,Price,ED) values ("
									+ DatabaseHelper.getSqliteString(json.getString("MProID")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DClTID")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DateStart")) + ","
									+ DatabaseHelper.getSqliteString(json.getString("DateEnd")) + ","
									+ json.getDouble("Price") + ","
									+ DatabaseHelper.getSqliteString(json.getString("ED")) + ");";
						}
						DatabaseHelper.getInstance().execSqlToAgency(sqls);
					}
				}
				setLoadDataInfoStrToAgency("dataInitForProductClientTypePromotion", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("指定类别促销活动");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForProductClientTypePromotion", currentUserID, e);
		}
	}
	//endregion

	//region 指定消息类型
	private void loadInformationType(Executor exec)
	{
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		try
		{
			// The mark is read without an added day count, unlike the promotion loads.
			String initStr = getLoadDataInfoStrToAgency("dataInitForInformationType");
			String filter = " and EditDate ge " + initStr;
			// There is no paging and no listener here. Only rows with SL below 4 are requested.
			OdataTask task = new OdataTask("AInformationType?$select=DInTID,PDInTID,Name,NeedImage,ImagePath,Status,ED,Sort&$filter=SL lt 4" + filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i);
					String sql = "replace into InformationType(DInTID,PDInTID,Name,NeedImage,ImagePath,Status,ED,Sort) values ("
							+ DatabaseHelper.getSqliteString(item.getString("DInTID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("PDInTID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Name")) + ","
							+ item.getInt("NeedImage") + ","
							+ DatabaseHelper.getSqliteString(item.getString("ImagePath")) + ","
							+ item.getInt("Status") + ","
							+ DatabaseHelper.getSqliteString(item.getString("ED")) + ","
							+ item.getInt("Sort") + ");";
					// Each row is written with its own call.
					DatabaseHelper.getInstance().execSqlToAgency(sql);
				}
				setLoadDataInfoStrToAgency("dataInitForInformationType", task.getServerData());
			}
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForInformationType", currentUserID, e);
		}
	}
	//endregion

	//region 用户负责品牌
	private void loadUserBrand(Executor exec, OnLoadListener listener)
	{
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		try
		{
			// This mark is stored per user, not per agency.
			String initStr = getLoadDataInfoStrToUser("dataInitForUserBrand");
			String filter = " and EditDate ge " + initStr;
			// The user ID is spliced directly into the OData filter.
			OdataTask task = new OdataTask("AUserBrandForApp?$select=MBraID&$orderby=ED&$filter=OUseID eq " + currentUserID  + filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i);
					String sql = "replace into UserBrand(MBraID) values (" + DatabaseHelper.getSqliteString(item.getString("MBraID")) + ");";
					DatabaseHelper.getInstance().execSqlToUser(sql);
				}
				setLoadDataInfoStrToUser("dataInitForUserBrand", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("指定用户负责品牌");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForUserBrand", currentUserID, e);
		}
	}
	//endregion

	//region 用户默认客户类别
	private void loadUserClientType(Executor exec, OnLoadListener listener)
	{
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		try
		{
			String initStr = getLoadDataInfoStrToUser("dataInitForUserClientType");
			String filter = " and EditDate ge " + initStr;
			OdataTask task = new OdataTask("AUserClientType?$select=DClTID&$orderby=ED&$filter=OUseID eq " + currentUserID + filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i);
					String sql = "replace into UserClientType(DClTID) values (" + DatabaseHelper.getSqliteString(item.getString("DClTID")) + ");";
					DatabaseHelper.getInstance().execSqlToUser(sql);
				}
				setLoadDataInfoStrToUser("dataInitForUserClientType", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("默认客户类别");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForUserClientType", currentUserID, e);
		}
	}
	//endregion

	//region 线路信息
	private void loadLine(String filter, Executor exec, OnLoadListener listener)
	{
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		// An incremental mark is saved only for the default load. A caller-supplied filter loads
		// an arbitrary subset, and saving the mark then could skip rows that were never fetched.
		boolean needSaveEditDate = true;
		try
		{
			String _filter = getFilter(filter);
			// The edit-date filter is added only when getFilter yields nothing. With a caller
			// filter, the stored mark is neither used nor advanced.
			if (_filter == null || _filter.length() <= 0)
			{
				String initStr = getLoadDataInfoStrToUser("dataInitForLine");
				_filter = _filter + " and EditDate ge " + initStr;
			}
			else
				needSaveEditDate = false;
			OdataTask task = new OdataTask("AUserLine?$select=DLinID,SellOWarID,SalesOWarID,DaysOfWeek,Sort,ReturnOWarID&$expand=A_Dic_Line($select=Name,Status)&$orderby=ED&$filter=OUseID eq (" + currentUserID + ")" + _filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i);
					// Name and Status come from the expanded A_Dic_Line object, so the $expand in
					// the query must stay.
					JSONObject line = item.getJSONObject("A_Dic_Line");
					String sql = "replace into Line(DLinID,Name,Status,SellOWarID,SalesOWarID,DaysOfWeek,Sort,ReturnOWarID) values ("
							+ DatabaseHelper.getSqliteString(item.getString("DLinID")) + ","
							+ DatabaseHelper.getSqliteString(line.getString("Name")) + ","
							+ line.getInt("Status") + "," 
							+ DatabaseHelper.getSqliteString(item.getString("SellOWarID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("SalesOWarID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("DaysOfWeek")) + ","
							+ item.getInt("Sort") + ","
							+ DatabaseHelper.getSqliteString(item.getString("ReturnOWarID")) + ");";
					DatabaseHelper.getInstance().execSqlToUser(sql);
				}
				if (needSaveEditDate)
					setLoadDataInfoStrToUser("dataInitForLine", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("线路信息");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForLine", currentUserID, e);
		}
	}
	//endregion

	//region 线路客户
	private void loadLineClient(String filter, Executor exec, OnLoadListener listener)
	{
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
			return;
		boolean needSaveEditDate = true;
		try
		{
			String _filter = getFilter(filter);
			if (_filter == null || _filter.length() <= 0)
			{
				String initStr = getLoadDataInfoStrToUser("dataInitForLineClient");
				_filter = _filter + " and EditDate ge " + initStr;
			}
			else
				needSaveEditDate = false;
			// Only clients on lines assigned to the current user are returned.
			OdataTask task = new OdataTask("ALineClient?$select=DLinID,DCliID,Sort&$filter=A_Dic_Line/A_Org_UserLine/any(x:x/OUseID eq (" + currentUserID + "))" + _filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i); 
					String sql = "replace into LineClient(DLinID,DCliID,Sort) values ("
							+ DatabaseHelper.getSqliteString(item.getString("DLinID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("DCliID")) + ","
							+ item.getInt("Sort") + ");";
					DatabaseHelper.getInstance().execSqlToUser(sql);
				}
				if (needSaveEditDate)
					setLoadDataInfoStrToUser("dataInitForLineClient", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("线路客户");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForLineClient", currentUserID, e);
		}
	}
	//endregion

	//region 客户信息
	private void loadClient(String filter, Executor exec, OnLoadListener listener)
	{
		String currentUserID = getUserID();
		if (currentUserID.equals(""))
		{
			return;
		}
		boolean needSaveEditDate = true;
		try
		{
			String _filter = getFilter(filter);
			if (_filter == null || _filter.length() <= 0)
			{
				String initStr = getLoadDataInfoStrToUser("dataInitForClient");
				_filter = _filter + " and EditDate ge " + initStr;
			}
			else
				needSaveEditDate = false;
			// Clients are reached through line-client, then line, then user-line. A client on
			// several of the user's lines can appear more than once and is simply replaced again.
			OdataTask task = new OdataTask("AClient?$filter=A_Dic_LineClient/any(x:x/A_Dic_Line/A_Org_UserLine/any(y:y/OUseID eq ("
					+ currentUserID + ")))" + _filter);
			String serverStr = task.executeOnExecutor(exec).get();
			if (serverStr != null)
			{
				JSONObject json = new JSONObject(serverStr);
				JSONArray value = json.getJSONArray("value");
				JSONObject item;
				String dcliid;
				for (int i = 0; i < value.length(); ++i)
				{
					item = value.getJSONObject(i);
					dcliid = item.getString("DCliID");
					// 转义单引号后再拼入 SQL
					String sqlID = dcliid.replace("'", "''");
					String entryOUseID;
					String lastVisitDate;
					String isPrintBarcode;
					String isPrintCode;
					// 保留本地已有客户的录入人、最后拜访日期及打印设置
					if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + sqlID + "'") == 1)
					{
						HashMap<String, String> body = DatabaseHelper.getInstance().getListToUser("select EntryOUseID,LastVisitDate,IsPrintBarcode,IsPrintCode from Client where DCliID = '" + sqlID + "';").get(0);
						// The kept local values are passed through getSqliteString again, because
						// they are spliced back into the SQL text.
						entryOUseID = DatabaseHelper.getSqliteString(body.get("EntryOUseID"));
						lastVisitDate = DatabaseHelper.getSqliteString(body.get("LastVisitDate"));
						isPrintBarcode = DatabaseHelper.getSqliteString(body.get("IsPrintBarcode"));
						isPrintCode = DatabaseHelper.getSqliteString(body.get("IsPrintCode"));
					}
					else
					{
						// A client new to the local table gets SQL NULL in these local-only
						// columns. These are bare keywords, not quoted strings.
						entryOUseID = "NULL";
						lastVisitDate = "NULL";
						isPrintBarcode = "NULL";
						isPrintCode = "NULL";
					}
					// Nullable integers are written as quoted text or as the keyword NULL; for
					// example, VisitCycle 14 becomes '14'.
					String visitCycle = item.isNull("VisitCycle") ? "NULL" : "'" + item.getInt("VisitCycle") + "'";
					String visitDateDiff = item.isNull("VisitDateDiff") ? "NULL" : "'" + item.getInt("VisitDateDiff") + "'";
					String settleType = item.isNull("SettleType") ? "NULL" : "'" + item.getInt("SettleType") + "'";
					String billDate = item.isNull("BillDate") ? "NULL" : "'" + item.getInt("BillDate") + "'";
					String settleDate = item.isNull("SettleDate") ? "NULL" : "'" + item.getInt("SettleDate") + "'";
					String gracePeriod = item.isNull("GracePeriod") ? "NULL" : "'" + item.getInt("GracePeriod") + "'";
					String minVisitCycle = item.isNull("MinVisitCycle") ? "NULL" : "'" + item.getInt("MinVisitCycle") + "'";
					// IsUp is always written as '1' for rows taken from the server. Column order
					// must match the value list exactly.
					DatabaseHelper.getInstance().execSqlToUser("replace into Client(DCliID,DClTID,Code,Name,Mnemonic,Status,Integral,Credit,Prepay,Arrears,CustomCode,Barcode,Longitude,Latitude,lo,la,Province,City,District,Street,StreetNumber,Contact,Phone,Mail,Tel,Fax,Address,Postcode,Remarks,IsUp,EntryOUseID,ArrearsDate,LastVisitDate,VisitCycle,VisitDateDiff,SettleType,BillDate,SettleDate,GracePeriod,MinVisitCycle,ED,IsPrintBarcode,IsPrintCode) values ('"
							+ sqlID + "',"
							+ DatabaseHelper.getSqliteString(item.getString("DClTID")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Code")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Name")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Mnemonic")) + ","
							+ item.getInt("Status") + "," 
							+ item.getInt("Integral") + ","
							+ item.getDouble("Credit") + ","
							+ item.getDouble("Prepay") + ","
							+ item.getDouble("Arrears") + ","
							+ DatabaseHelper.getSqliteString(item.getString("CustomCode")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Barcode")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Longitude")) + "," 
							+ DatabaseHelper.getSqliteString(item.getString("Latitude")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("lo")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("la")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Province")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("City")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("District")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Street")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("StreetNumber")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Contact")) + "," 
							+ DatabaseHelper.getSqliteString(item.getString("Phone")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Mail")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Tel")) + "," 
							+ DatabaseHelper.getSqliteString(item.getString("Fax")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Address")) + "," 
							+ DatabaseHelper.getSqliteString(item.getString("Postcode")) + ","
							+ DatabaseHelper.getSqliteString(item.getString("Remarks")) + ","
							+ "'1'," + entryOUseID + "," +
							DatabaseHelper.getSqliteString(item.getString("ArrearsDate")) + "," +
							lastVisitDate + "," +
							visitCycle + "," +
							visitDateDiff + "," +
							settleType + "," +
							billDate + "," +
							settleDate + "," +
							gracePeriod + "," +
							minVisitCycle + "," +
							DatabaseHelper.getSqliteString(item.getString("ED")) + "," +
							isPrintBarcode + "," +
							isPrintCode + ");");
				}
				// Only the default incremental load moves the mark forward.
				if (needSaveEditDate)
					setLoadDataInfoStrToUser("dataInitForClient", task.getServerData());
			}
			if(listener != null)
				listener.onSuccess("客户信息");
		}
		catch (Exception e)
		{
			writeErrorLog("dataInitForClient", currentUserID, e);
		}

	}
	//endregion

}
