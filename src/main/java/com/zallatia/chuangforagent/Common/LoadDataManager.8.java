package com.zallatia.chuangforagent.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Needed for the raw HashMap casts on rows returned by getListToUser.
 */
@SuppressWarnings("unchecked")
public class LoadDataManager {

    /**
     * Callback for one load run. onSuccess receives the display name of the data set that
     * finished.
     */
    public interface OnLoadListener {
        void onSuccess(String name);

        void onError();
    }


    /**
     * Loads trade-fair delivery orders for the current user into TradeFairDelivery and
     * TradeFairDeliverySub, page by page, starting from the stored watermark.
     */
    private void loadTradeFairDeliveryOrder(String filterKey, Executor executor, OnLoadListener listener) {
        String userID, orderLastCode;
        userID = getUserID();
        orderLastCode = getOrderLastCode();
        // With no user or order code, the method returns before any request, and the listener gets
        // neither callback.
        if (userID.equals("") || orderLastCode.equals(""))
            return;
        try {
            String filterStr, lastDate;
            filterStr = getFilter(filterKey);
            lastDate = getLoadDataInfoStrToUser("dataInitForTradeFairDelivery");
            // Only orders edited since the last successful load are requested, and trade-fair
            // orders with a zero amount are excluded.
            filterStr += " and EditDate ge " + lastDate + " and TradeFairAmount ne 0";
            // The count query and every page query must use the same filter, or the page count
            // will not match the rows returned. The space in the order date is replaced by T and a
            // fixed +08:00 offset is added.
            OdataTask loadTask = new OdataTask("AWhoSellOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr);
            String countStr = loadTask.executeOnExecutor(executor).get();
            // without a count nothing is loaded, but the listener is still notified
            if (countStr != null) {
                // A count that is not a number throws here, and control goes straight to the error
                // log.
                int totalCount = Integer.parseInt(countStr);
                // This is ceiling division into pages of 1000. For example, 2500 gives 2 + 1 = 3
                // pages at skip 0, 1000 and 2000, and 0 gives no pages.
                int packageCount = (totalCount / 1000) + (totalCount % 1000 == 0 ? 0 : 1);
                if (packageCount > 0) {
                    for (int i = 0; i < packageCount; i++) {
                        // Pages are ordered by ED descending with skip and top, and sub lines are
                        // ordered by ED.
                        OdataTask pageTask = new OdataTask("AWhoSellOrder?$expand=A_Who_SellOrderSub($orderby=ED)&$orderby=ED desc" +
                                "&$skip=" + (i * 1000) +
                                "&$top=1000" +
                                "&$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr);
                        String resultStr = pageTask.executeOnExecutor(executor).get();
                        // A null page result also throws here, which stops the remaining pages.
                        JSONObject jsonTFDs = new JSONObject(resultStr);
                        JSONArray jsonTFD = jsonTFDs.getJSONArray("value");
                        List<String> sqls = new ArrayList<>();
                        for (int j = 0; j < jsonTFD.length(); j++) {
                            JSONObject currentObj = jsonTFD.getJSONObject(j);
                            String tradeFairDeliveryID = DatabaseHelper.getSqliteString(currentObj.getString("WSeOID"));
                            String wVisID = "NULL";
                            // When exactly one local row exists, its WVisID is carried into the
                            // replaced row. Otherwise replace into writes NULL.
                            if (DatabaseHelper.getInstance().getCountToUser("TradeFairDelivery", "trFDID = " + tradeFairDeliveryID) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Sell where trFDID = " + tradeFairDeliveryID + ";").get(0)).get("WVisID"));
                            }
                            // map the order status to the local IsDel flag
                            int status = currentObj.getInt("Status");
                            // Status 6 stays 0, 7 becomes 2 and 10 becomes 1. These are the only
                            // statuses the filter requests.
                            int dStatus = 0;
                            if (status == 7)
                                dStatus = 2;
                            else if (status == 10)
                                dStatus = 1;
                            // The server filter matches '-' plus the code. This local check also
                            // drops any row whose code does not end with it, but only after the
                            // WVisID lookup has run.
                            if (!currentObj.getString("Code").endsWith(orderLastCode)) continue;
                            String sql = "replace into TradeFairDelivery (trFDID,Code,DCliID,OWarID,ED,WVisID,IsUp,IsDel,Remarks,EntryOUseID) values (" + tradeFairDeliveryID + "," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("Code")) + "," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("DCliID")) + "," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("OWarID")) + "," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("ExecutionDate")) + "," +
                                    wVisID + "," +
                                    "'1'," +
                                    "'" + dStatus + "'," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("Remarks")) + "," +
                                    DatabaseHelper.getSqliteString(currentObj.getString("EntryOUseID")) + ");";
                            sqls.add(sql);

                            // Sub rows are deleted before being re-inserted in the same batch, so
                            // lines removed on the server do not stay behind. This delete must
                            // come after the header and before the sub inserts.
                            sqls.add("delete from TradeFairDeliverySub where trFDID = " + tradeFairDeliveryID + ";");
                            JSONArray jsonTFDSs = currentObj.getJSONArray("A_Who_SellOrderSub");
                            for (int k = 0; k < jsonTFDSs.length(); k++) {
                                JSONObject tfdSObj = jsonTFDSs.getJSONObject(k);
                                String sqlS = "replace into TradeFairDeliverySub (trFDID,MPacID,ProductStatus,Quantity,SortID) values" +
                                        " (" + tradeFairDeliveryID + "," +
                                        DatabaseHelper.getSqliteString(tfdSObj.getString("MPacID")) + "," +
                                        tfdSObj.getInt("ProductStatus") + "," +
                                        tfdSObj.getDouble("Quantity") + "," +
                                        k + ");";
                                sqls.add(sqlS);
                            }

                        }
                        // One batch per page, so rows from earlier pages are already stored if a
                        // later page fails.
                        DatabaseHelper.getInstance().execSqlToUser(sqls.toArray(new String[sqls.size()]));
                    }
                }
                // The watermark comes from the count request and is saved only after every page is
                // stored. If any page throws, it stays at the old value, so the next run fetches
                // the same range again. The replace statements make that repeat harmless.
                setLoadDataInfoStrToUser("dataInitForTradeFairDelivery", loadTask.getServerData());
            }
            // Success is reported even when the count came back null and nothing was loaded.
            if (listener != null)
                listener.onSuccess("订购会配送");
        } catch (Exception e) {
            // Failures are only logged, and the listener is not told. This covers network errors,
            // a non-numeric count and missing JSON fields.
            writeErrorLog("dataInitForTradeFairDelivery", userID, e);
        }

    }


    /**
     * 加载兑换
     */
    private void loadRedeemOrder(String filterKey, Executor executor, OnLoadListener listener) {
        String userID, orderLastCode;
        userID = getUserID();
        orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals(""))
            return;
        try {
            int totalCount = 0;
            String filterStr, lastDate;
            filterStr = getFilter(filterKey);
            lastDate = getLoadDataInfoStrToUser("dataInitForRedeemOrder");
            // The stored watermark limits the request to orders edited since the last successful
            // load.
            filterStr += " and EditDate ge " + lastDate;
            OdataTask loadTask = new OdataTask("AWhoRedeemOrder/$count?$filter=(endswith(Code,'-" + orderLastCode +
                    "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID +
                    ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr);
            String countStr = loadTask.executeOnExecutor(executor).get();
            // without a count nothing is loaded, but the listener is still notified
            if (countStr != null) {
                totalCount = Integer.parseInt(countStr);
                int packageCount = (totalCount / 1000) + (totalCount % 1000 == 0 ? 0 : 1);
                if (packageCount > 0) {
                    for (int i = 0; i < packageCount; i++) {
                        OdataTask pageTask = new OdataTask("AWhoRedeemOrder?$orderby=ED desc" +
                                "&$skip=" + (i * 1000) + "&$top=1000" +
                                "&$filter=(endswith(Code,'-" + orderLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr + "&$expand=A_Act_PrizeProof($select=Name,Code,APrPID;$expand=A_Act_PrizeProofSub,A_Act_PrizeProofProductSub)");
                        String resultStr = pageTask.executeOnExecutor(executor).get();
                        JSONObject responseObj = new JSONObject(resultStr);
                        JSONArray jsonSOs = responseObj.getJSONArray("value");
                        List<String> sqls = new ArrayList<>();
                        for (int j = 0; j < jsonSOs.length(); j++) {
                            JSONObject currentObj = jsonSOs.getJSONObject(j);
                            String redeemID = DatabaseHelper.getSqliteString(currentObj.getString("WReOID"));
                            String wVisID = "NULL";
                            if (DatabaseHelper.getInstance().getCountToUser("Redeem", "WReOID = " + redeemID) == 1) {
                                wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Redeem where WReOID = " + redeemID + ";").get(0)).get("WVisID"));
                            }
                            // map the order status to the local IsDel flag
                            int status = currentObj.getInt("Status");
                            int dStatus = 0;
                            if (status == 7)
                                dStatus = 2;
                            else if (status == 10)
                                dStatus = 1;
                            // The redeemed quantity scales every proof line below.
                            double quantity = currentObj.getDouble("Quantity");
                            String aprID = DatabaseHelper.getSqliteString(currentObj.getString("APrPID"));
                            String sql =
                                    " (" + redeemID + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("Code")) + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("DCliID")) + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("OWarID")) + "," +
                                            aprID + "," +
                                            DatabaseHelper.getSqliteString(null, currentObj.getString("ExecutionDate")) + "," +
                                            currentObj.getDouble("PayAmount") + "," +
                                            quantity + "," +
                                            "'" + wVisID + "'," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("Remarks")) + "," +
                                            "'1'," +
                                            "'" + dStatus + "'," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("EntryOUseID")) + ");";
                            // The header and its child rows are written only for codes with the
                            // matching suffix. Other rows add nothing to the batch.
                            if (currentObj.getString("Code").endsWith(orderLastCode)) {
                                sql = "replace into Redeem(WReOID,Code,DCliID,OWarID,APrPID,ED,PayAmount,Quantity,WVisID,Remarks,IsUp,IsDel,EntryOUseID) values" + sql;
                                sqls.add(sql);

                                sqls.add("delete from RedeemSub where WReOID = " + redeemID + ";");
                                sqls.add("delete from RedeemProduct where WReOID = " + redeemID + ";");
                                JSONObject dthObj = currentObj.getJSONObject("A_Act_PrizeProof");
                                // An empty proof object still leaves the deletes above in effect,
                                // so the redeem ends up with no product or sub rows.
                                if (dthObj != null && dthObj.length() > 0) {
                                    JSONArray jsonSOSs = dthObj.getJSONArray("A_Act_PrizeProofSub");

                                    for (int k = 0; k < jsonSOSs.length(); k++) {
                                        JSONObject soSObj = jsonSOSs.getJSONObject(k);
                                        String sqlS = "replace into RedeemProduct(WReOID,MProID,ProductStatus,Quantity,SortID) values" +
                                                " (" + redeemID + "," +
                                                DatabaseHelper.getSqliteString(soSObj.getString("MProID")) + "," +
                                                soSObj.getInt("ProductStatus") + "," +
                                                soSObj.getDouble("Quantity") * quantity + "," +
                                                k + ");";
                                        sqls.add(sqlS);
                                    }
                                    JSONArray jsonDthSs = dthObj.getJSONArray("A_Act_PrizeProofProductSub");
                                    for (int k = 0; k < jsonDthSs.length(); k++) {
                                        JSONObject dthSObj = jsonDthSs.getJSONObject(k);
                                        String sqldthS = "replace into RedeemSub(WReOID,MPacID,ProductStatus,Quantity,SortID) values" +
                                                " (" + redeemID + "," +
                                                DatabaseHelper.getSqliteString(dthSObj.getString("MPacID")) + "," +
                                                dthSObj.getInt("ProductStatus") + "," +
                                                dthSObj.getDouble("Quantity") * quantity + "," +
                                                k + ")";
                                        sqls.add(sqldthS);
                                    }
                                }
                            }
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqls.toArray(new String[sqls.size()]));
                    }
                }
                setLoadDataInfoStrToUser("dataInitForRedeemOrder", loadTask.getServerData());
            }
            if (listener != null)
                listener.onSuccess("奖品兑换");
        } catch (Exception e) {
            writeErrorLog("dataInitForRedeemOrder", userID, e);
        }
    }

    /**
     * Loads status-6 sales orders for the current user into Sales and SalesSub, page by page,
     * starting from the stored watermark.
     */
    private void loadSalesOrder(String filterKey, Executor executor, OnLoadListener listener) {
        String filterStr, lastDate;
        String userID, orderLastCode;
        userID = getUserID();
        orderLastCode = getOrderLastCode();
        if (userID.equals("") || orderLastCode.equals(""))
            return;
        try {
            filterStr = getFilter(filterKey);
            lastDate = getLoadDataInfoStrToUser("dataInitForSalesOrder");
            filterStr += " and EditDate ge " + lastDate;
            // Sales orders are loaded only with status 6, unlike the other two loaders.
            OdataTask loadTask = new OdataTask("AWhoSalesOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr);
            String countStr = loadTask.executeOnExecutor(executor).get();
            // without a count nothing is loaded, but the listener is still notified
            if (countStr != null) {
                int totalCount = Integer.parseInt(countStr);
                int packageCount = (totalCount / 1000) + (totalCount % 1000 == 0 ? 0 : 1);
                if (packageCount > 0) {
                    for (int i = 0; i < packageCount; i++) {
                        OdataTask pageTask = new OdataTask("AWhoSalesOrder?$expand=A_Who_SalesOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + (i * 1000) + "&$top=1000&$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filterStr);
                        String resultStr = pageTask.executeOnExecutor(executor).get();
                        JSONObject jsonSOs = new JSONObject(resultStr);
                        JSONArray jsonSO = jsonSOs.getJSONArray("value");
                        List<String> sqls = new ArrayList<>();
                        for (int j = 0; j < jsonSO.length(); j++) {
                            JSONObject currentObj = jsonSO.getJSONObject(j);
                            String clientID = currentObj.getString("DCliID");
                            // only orders of clients known locally are stored
                            if (DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = " + DatabaseHelper.getSqliteString(clientID)) > 0) {
                                String saleID = DatabaseHelper.getSqliteString(currentObj.getString("WSaOID"));
                                String warID = DatabaseHelper.getSqliteString(currentObj.getString("OWarID"));
                                String gdWarID = "NULL";
                                // The warehouse is kept as SellOWarID only if some local line
                                // sells from it. That choice also sets IsTransfer to '1' below;
                                // otherwise IsTransfer is '0'.
                                if (DatabaseHelper.getInstance().getCountToUser("Line", "SellOWarID = " + warID) >= 1)
                                    gdWarID = warID;
                                String wVisID = "NULL";
                                if (DatabaseHelper.getInstance().getCountToUser("Sales", "WSaOID = " + saleID) == 1) {
                                    wVisID = DatabaseHelper.getSqliteString((String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select WVisID from Sales where WSaOID = " + saleID + ";").get(0)).get("WVisID"));
                                }
                                if (currentObj.getString("Code").endsWith(orderLastCode)) {
                                    String sql = "replace into Sales(WSaOID,Code,DCliID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,WVisID,Remarks,SellOWarID" + ",IsUp,IsDel,IsDelivery,IsTransfer,EntryOUseID,WPSOID" + ") values (" + saleID + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("Code")) + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("DCliID")) + "," +
                                            warID + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("OrderTime"), currentObj.getString("ExecutionDate")) + "," +
                                            currentObj.getInt("PayType") + "," +
                                            currentObj.getDouble("ShouldAmount") + "," +
                                            currentObj.getDouble("PayAmount") + "," +
                                            currentObj.getDouble("PreferentialAmount") + "," +
                                            wVisID + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("Remarks")) + "," +
                                            gdWarID + "," +
                                            "'1','0','0'," + (gdWarID.equals("NULL") ? "'0'" : "'1'") + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("EntryOUseID")) + "," +
                                            DatabaseHelper.getSqliteString(currentObj.getString("WPSOID")) +
                                            ");";
                                    // Each statement runs on its own instead of in one batch per
                                    // page. A failure partway through leaves the earlier rows
                                    // written while the watermark is not advanced.
                                    DatabaseHelper.getInstance().execSqlToUser(new String[]{sql});

                                    DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from SalesSub where WSaOID = " + saleID + ";"});
                                    JSONArray jsonSOSs = currentObj.getJSONArray("A_Who_SalesOrderSub");
                                    for (int k = 0; k < jsonSOSs.length(); k++) {
                                        JSONObject soSObj = jsonSOSs.getJSONObject(k);
                                        String sqlS = "replace into SalesSub(WSaOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WSOSID,PWSOSID) values" +
                                                " (" + saleID + "," +
                                                DatabaseHelper.getSqliteString(soSObj.getString("MPacID")) + "," +
                                                soSObj.getInt("ProductStatus") + "," +
                                                soSObj.getDouble("Quantity") + "," +
                                                soSObj.getDouble("GiftQuantity") + "," +
                                                soSObj.getDouble("UnitPrice") + "," +
                                                k + "," +
                                                DatabaseHelper.getSqliteString(soSObj.getString("WSOSID")) + "," +
                                                DatabaseHelper.getSqliteString(soSObj.getString("PWSOSID")) + ");";
                                        DatabaseHelper.getInstance().execSqlToUser(new String[]{sqlS});
                                    }
                                }
                            }
                        }
                        DatabaseHelper.getInstance().execSqlToUser(sqls.toArray(new String[sqls.size()]));
                    }
                }
                setLoadDataInfoStrToUser("dataInitForSalesOrder", loadTask.getServerData());
            }
            if (listener != null)
                listener.onSuccess("销售订单");
        } catch (Exception e) {
            writeErrorLog("dataInitForSalesOrder", userID, e);
        }


    }
}
