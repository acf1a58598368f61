package com.zallatia.chuangforagent.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls the current user's sales documents from the OData service page by page and writes them
 * into the user's local SQLite tables.
 */
public class LoadDataManager {

    /**
     * Callback for the loaders. onSuccess receives a label naming the document type that finished.
     */
    public interface OnLoadListener {
        void onSuccess(String obj);

        void onError();
    }

    // 销售换货
    private void loadExchangeOrder(String ul, Executor exec, OnLoadListener onLoadListener) {
        // With no user ID or no order suffix nothing is loaded and the listener is never called.
        String userID = getUserID();
        String orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals("")) {
            return;
        }
        int pageSize = 1000;
        try {
            // Only rows edited since the stored sync mark are requested. The key read here must
            // match the one written at the end of this method.
            String filter = getFilter(ul) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForExchangeOrder");
            // The count query must keep the same filter as the page query below, or the page count
            // will not match the rows served. The stored last order date has its space turned into
            // T and gets a fixed +08:00 offset appended.
            OdataTask odata0 = new OdataTask("AWhoExchangeOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10)" +
                    "and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            // get() waits for each request, so this method blocks its caller for the whole sync.
            String countStr = odata0.executeOnExecutor(exec).get();
            // A null count skips loading and leaves the sync mark untouched, but the listener
            // below still reports success.
            if (countStr != null) {
                int count = Integer.parseInt(countStr);
                // Rounds up to whole pages. 2500 rows give 2 + 1 = 3 pages, 2000 give exactly 2,
                // and 0 give none, in which case only the sync mark is updated.
                int pageNum = count / pageSize + (count % pageSize == 0 ? 0 : 1);
                if (pageNum > 0) {
                    for (int j = 0; j < pageNum; j++) {
                        // Pages are walked by skip and top, 1000 rows each, newest ED first. The
                        // lines of each order come expanded in ED order.
                        OdataTask odata = new OdataTask(
                                "AWhoExchangeOrder?$expand=A_Who_ExchangeOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + (j * pageSize) + "&$top=" + pageSize +
                                        "&$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10)" +
                                        " and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        String str = odata.executeOnExecutor(exec).get();
                        JSONObject jsonObj = new JSONObject(str);
                        JSONArray jsonArray = jsonObj.getJSONArray("value");
                        // There is one SQL batch per page, executed before the next page is
                        // fetched. A page whose orders all fail the suffix check yields an empty
                        // batch.
                        List<String> sqlList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJsonObj = jsonArray.getJSONObject(i);
                            String orderID = subJsonObj.getString("WExOID");
                            String orderIDSql = DatabaseHelper.getSqliteString(orderID);

                            // Carries the visit link over from the existing local row. replace
                            // into deletes and reinserts the whole row, so without this the WVisID
                            // column would be reset. The unquoted text NULL is written when there
                            // is not exactly one local row.
                            String wVisID = "NULL";
                            if (DatabaseHelper.getInstance().getCountToUser("Exchange", "WExOID = " + orderIDSql) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Exchange where WExOID = " + orderIDSql + ";").get(0)).get("WVisID"));
                            }

                            int status = subJsonObj.getInt("Status");
                            // Server status 7 maps to IsUp 2, status 10 to 1, and status 6 to 0.
                            int IsUp = status == 7 ? 2 : (status == 10 ? 1 : 0);
                            // The server filter matches the suffix with a leading dash, and this
                            // check repeats it without the dash. Orders that fail it are dropped
                            // together with their lines.
                            if (subJsonObj.getString("Code").endsWith(orderLastCode)) {
                                sqlList.add("replace into Exchange" +
                                        "(WExOID,Code,DCliID,OWarID,ED,WVisID,Remarks,IsUp,IsDel,EntryOUseID) values (" +
                                        orderIDSql + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Code")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("DCliID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OWarID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OrderTime"), subJsonObj.getString("ExecutionDate")) + "," +
                                        wVisID + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Remarks")) + ",'1','" + IsUp + "'," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("EntryOUseID")) +
                                        ");");
                                // Old lines are deleted before the fresh ones are added, so a line
                                // dropped on the server does not stay behind locally. This must
                                // stay after the header insert and before the line inserts in the
                                // same batch.
                                sqlList.add("delete from ExchangeSub where WExOID = " + orderIDSql + ";");

                                JSONArray jsonArraySub = subJsonObj.getJSONArray("A_Who_ExchangeOrderSub");
                                for (int j2 = 0; j2 < jsonArraySub.length(); j2++) {
                                    JSONObject subJsonBSub = jsonArraySub.getJSONObject(j2);
                                    // SortID is the line's position in the expanded list.
                                    sqlList.add("replace into ExchangeSub" +
                                            "(WExOID,MPacID,InProductStatus,OutProductStatus,Quantity,SortID) values (" +
                                            orderIDSql + "," +
                                            DatabaseHelper.getSqliteString(subJsonBSub.getString("MPacID")) + "," +
                                            subJsonBSub.getInt("InProductStatus") + "," +
                                            subJsonBSub.getInt("OutProductStatus") + "," +
                                            subJsonBSub.getDouble("Quantity") + "," +
                                            j2 +
                                            ");");
                                }
                            }
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                    }
                }
                // The sync mark comes from the count request and is saved only after every page
                // has been written. If anything throws earlier, the mark stays put and the next
                // run fetches the same range again.
                setLoadDataInfoStrToUser("dataInitForExchangeOrder", odata0.getServerData());
            }
            // Reports success with a fixed label for this document type.
            if (onLoadListener != null)
                onLoadListener.onSuccess("\u9500\u552e\u6362\u8d27");
        } catch (Exception e) {
            // Any failure lands here and is logged under the same key, without telling the
            // listener. This includes a JSON field missing for getString, getInt or getDouble.
            writeErrorLog("dataInitForExchangeOrder", userID, e);
        }
    }

    // 销售退货单
    private void loadReturnOrder(String ul, Executor exec, OnLoadListener onLoadListener) {
        String userID = getUserID();
        String orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals("")) {
            return;
        }
        int pageSize = 1000;
        try {
            String filter = getFilter(ul) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForReturnOrder");
            OdataTask odata0 = new OdataTask("AWhoReturnOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10)" +
                    " and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            String countStr = odata0.executeOnExecutor(exec).get();
            if (countStr != null) {
                int count = Integer.parseInt(countStr);
                int pageNum = count / pageSize + (count % pageSize == 0 ? 0 : 1);
                if (pageNum > 0) {
                    for (int j = 0; j < pageNum; j++) {
                        OdataTask odata = new OdataTask("AWhoReturnOrder?$expand=A_Who_ReturnOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + (j * pageSize) + "&$top=" + pageSize +
                                "&$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10)" +
                                " and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        String str = odata.executeOnExecutor(exec).get();
                        JSONObject jsonObj = new JSONObject(str);
                        JSONArray jsonArray = jsonObj.getJSONArray("value");
                        List<String> sqlList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJsonObj = jsonArray.getJSONObject(i);
                            String orderID = subJsonObj.getString("WReOID");
                            String orderIDSql = DatabaseHelper.getSqliteString(orderID);

                            String wVisID = "NULL";
                            if (DatabaseHelper.getInstance().getCountToUser("Return", "WReOID = " + orderIDSql) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Return where WReOID = " + orderIDSql + ";").get(0)).get("WVisID"));
                            }

                            int status = subJsonObj.getInt("Status");
                            int IsUp = status == 7 ? 2 : (status == 10 ? 1 : 0);
                            if (subJsonObj.getString("Code").endsWith(orderLastCode)) {
                                // Same layout as the exchange loader. FirstPayAmount and
                                // FirstPreferentialAmount may be absent and then default to 0,
                                // while every field read with a get method is required.
                                sqlList.add("replace into Return" +
                                        "(WReOID,Code,DCliID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,WVisID,Remarks,IsUp,IsDel,EntryOUseID,FirstPayAmount,FirstPreferentialAmount) values (" +
                                        orderIDSql + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Code")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("DCliID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OWarID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OrderTime"), subJsonObj.getString("ExecutionDate")) + "," +
                                        subJsonObj.getInt("PayType") + "," +
                                        subJsonObj.getDouble("ShouldAmount") + "," +
                                        subJsonObj.getDouble("PayAmount") + "," +
                                        subJsonObj.getDouble("PreferentialAmount") + "," +
                                        wVisID + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Remarks")) + ",'1','" + IsUp + "'," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("EntryOUseID")) + "," +
                                        subJsonObj.optDouble("FirstPayAmount", 0) + "," +
                                        subJsonObj.optDouble("FirstPreferentialAmount", 0) +
                                        ");");
                                sqlList.add("delete from ReturnSub where WReOID = " + orderIDSql + ";");

                                JSONArray jsonArraySub = subJsonObj.getJSONArray("A_Who_ReturnOrderSub");
                                for (int j2 = 0; j2 < jsonArraySub.length(); j2++) {
                                    JSONObject subJsonBSub = jsonArraySub.getJSONObject(j2);
                                    // WROSID, PWROSID and Extend1 are read with getString, so a
                                    // line missing any of them aborts the whole load.
                                    sqlList.add("replace into ReturnSub" +
                                            "(WReOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WROSID,PWROSID,Extend1) values (" +
                                            orderIDSql + "," +
                                            DatabaseHelper.getSqliteString(subJsonBSub.getString("MPacID")) + "," +
                                            subJsonBSub.getInt("ProductStatus") + "," +
                                            subJsonBSub.getDouble("Quantity") + "," +
                                            subJsonBSub.getDouble("GiftQuantity") + "," +
                                            subJsonBSub.getDouble("UnitPrice") + "," +
                                            j2 + "," +
                                            DatabaseHelper.getSqliteString(subJsonBSub.getString("WROSID")) + "," +
                                            DatabaseHelper.getSqliteString(subJsonBSub.getString("PWROSID")) + "," +
                                            DatabaseHelper.getSqliteString(subJsonBSub.getString("Extend1")) +
                                            ");");
                                }
                            }
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                    }
                }
                setLoadDataInfoStrToUser("dataInitForReturnOrder", odata0.getServerData());
            }
            if (onLoadListener == null) return;
            onLoadListener.onSuccess("\u9500\u552e\u9000\u8d27");
        } catch (Exception e) {
            writeErrorLog("dataInitForReturnOrder", userID, e);
        }
    }

    // 销售收款单
    private void loadCheckoutOrder(String ul, Executor exec, OnLoadListener onLoadListener) {
        String userID = getUserID();
        String orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals("")) {
            return;
        }
        int pageSize = 1000;
        try {
            String filter = getFilter(ul) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForCheckoutOrder");
            // Only checkout orders with IsAutoGen false and status 6 are fetched.
            OdataTask odata0 = new OdataTask("AClientCheckoutOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and IsAutoGen eq false and Status eq 6" +
                    " and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            String countStr = odata0.executeOnExecutor(exec).get();
            if (countStr != null) {
                int count = Integer.parseInt(countStr);
                int pageNum = count / pageSize + (count % pageSize == 0 ? 0 : 1);
                if (pageNum > 0) {
                    for (int j = 0; j < pageNum; j++) {
                        OdataTask odata = new OdataTask("AClientCheckoutOrder?$orderby=ED desc&$skip=" + (j * pageSize) + "&$top=" + pageSize +
                                "&$filter=(endswith(Code,'-" + orderLastCode + "') and IsAutoGen eq false and Status eq 6" +
                                " and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        String str = odata.executeOnExecutor(exec).get();
                        JSONObject jsonObj = new JSONObject(str);
                        JSONArray jsonArray = jsonObj.getJSONArray("value");
                        List<String> sqlList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJsonObj = jsonArray.getJSONObject(i);
                            String orderID = subJsonObj.getString("RCCOID");
                            String orderIDSql = DatabaseHelper.getSqliteString(orderID);

                            String wVisID = "NULL";
                            if (DatabaseHelper.getInstance().getCountToUser("Checkout", "RCCOID = " + orderIDSql) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Checkout where RCCOID = " + orderIDSql + ";").get(0)).get("WVisID"));
                            }

                            // Checkout orders have no lines. The ShouldAmount column is filled
                            // from the server's Arrears field, and IsUp is always '0'.
                            if (subJsonObj.getString("Code").endsWith(orderLastCode))
                                sqlList.add("replace into Checkout" +
                                        "(RCCOID,EntryOUseID,Code,DCliID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,Remarks,WVisID,IsUp,IsDel) values (" +
                                        orderIDSql + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("EntryOUseID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Code")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("DCliID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OrderTime"), subJsonObj.getString("ExecutionDate")) + "," +
                                        subJsonObj.getInt("PayType") + "," +
                                        subJsonObj.getDouble("Arrears") + "," +
                                        subJsonObj.getDouble("PayAmount") + "," +
                                        subJsonObj.getDouble("PreferentialAmount") + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Remarks")) + "," +
                                        wVisID + ",'1','0'" +
                                        ");");
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                    }
                }
                setLoadDataInfoStrToUser("dataInitForCheckoutOrder", odata0.getServerData());
            }
            if (onLoadListener == null) return;
            onLoadListener.onSuccess("\u9500\u552e\u6536\u6b3e\u5355");
        } catch (Exception e) {
            writeErrorLog("dataInitForCheckoutOrder", userID, e);
        }
    }

    // 销售预收单
    private void loadPrepayOrder(String ul, Executor exec, OnLoadListener onLoadListener) {
        String userID = getUserID();
        String orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals("")) {
            return;
        }
        int pageSize = 1000;
        try {
            String filter = getFilter(ul) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPrepayOrder");
            OdataTask odata0 = new OdataTask("AClientPrepayOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            String countStr = odata0.executeOnExecutor(exec).get();
            if (countStr != null) {
                int count = Integer.parseInt(countStr);
                int pageNum = count / pageSize + (count % pageSize == 0 ? 0 : 1);
                if (pageNum > 0) {
                    for (int j = 0; j < pageNum; j++) {
                        OdataTask odata = new OdataTask("AClientPrepayOrder?$orderby=ED desc&$skip=" + (j * pageSize) + "&$top=" + pageSize +
                                "&$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        String str = odata.executeOnExecutor(exec).get();
                        JSONObject jsonObj = new JSONObject(str);
                        JSONArray jsonArray = jsonObj.getJSONArray("value");
                        List<String> sqlList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJsonObj = jsonArray.getJSONObject(i);
                            String orderID = subJsonObj.getString("RCPOID");
                            String orderIDSql = DatabaseHelper.getSqliteString(orderID);

                            String wVisID = "NULL";
                            if (DatabaseHelper.getInstance().getCountToUser("Prepay", "RCPOID = " + orderIDSql) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Prepay where RCPOID = " + orderIDSql + ";").get(0)).get("WVisID"));
                            }

                            // prepay balance before this order, taken from the latest prepay log entry
                            String dataget = new OdataTask("AClientPrepayLog?$filter=FromID eq " +
                                    orderID + "&$orderby=ED desc&$top=1&$select=BeforeAmount")
                                    .executeOnExecutor(exec).get();
                            // One extra request is made per order. With no log entry the prepay
                            // amount stays 0.
                            JSONObject jsonObjectTmp = new JSONObject(dataget);
                            JSONArray jsonArrayTmp = jsonObjectTmp.getJSONArray("value");
                            Double prepayAmount = 0D;
                            if (jsonArrayTmp.length() == 1) {
                                prepayAmount = jsonArrayTmp.getJSONObject(0).getDouble("BeforeAmount");
                            }

                            // The PrepayAmount column holds the log's BeforeAmount, not a field of
                            // the order itself.
                            if (subJsonObj.getString("Code").endsWith(orderLastCode))
                                sqlList.add("replace into Prepay" +
                                        "(RCPOID,EntryOUseID,Code,DCliID,ED,PayType,PrepayAmount,PayAmount,PreferentialAmount,Remarks,WVisID,IsUp,IsDel) values (" +
                                        orderIDSql + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("EntryOUseID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Code")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("DCliID")) + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("OrderTime"), subJsonObj.getString("ExecutionDate")) + "," +
                                        subJsonObj.getInt("PayType") + "," +
                                        prepayAmount + "," +
                                        subJsonObj.getDouble("PayAmount") + "," +
                                        subJsonObj.getDouble("PreferentialAmount") + "," +
                                        DatabaseHelper.getSqliteString(subJsonObj.getString("Remarks")) + "," +
                                        wVisID + ",'1','0'" +
                                        ");");
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                    }
                }
                setLoadDataInfoStrToUser("dataInitForPrepayOrder", odata0.getServerData());
            }
            if (onLoadListener == null) return;
            onLoadListener.onSuccess("\u9500\u552e\u9884\u6536");
        } catch (Exception e) {
            writeErrorLog("dataInitForPrepayOrder", userID, e);
        }
    }
}
