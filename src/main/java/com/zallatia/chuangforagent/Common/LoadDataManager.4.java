package com.zallatia.chuangforagent.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls server tables into the local agency database incrementally, one table per method. Each
 * method asks only for rows edited at or after that table's last stored sync time, so a run that
 * fails before saving the new time simply fetches the same rows again next run.
 */
public class LoadDataManager {
    /**
     * Reports progress to the caller. onSuccess receives a display label naming the table that
     * finished.
     */
    public interface OnLoadListener {
        void onSuccess(String message);

        void onError();
    }

    /**
     * Syncs product/client no-sell pairs in pages of 1000 and returns the pairs that were
     * received. An empty user id returns an empty list before any request or callback. On an
     * exception, the list still holds the rows gathered before the failure.
     */
    private List<HashMap<String, String>> loadProductClientNoSell(String where, Executor executor, OnLoadListener onLoadListener) {
        List<HashMap<String, String>> list = new ArrayList<>();

        String agentId = getUserID();
        // No request is sent and the listener is not called when there is no user id.
        if (agentId.equals("")) {
            return list;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = getFilter(where) + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForProductClientNoSell");
            // "1 eq 1" is always true. It lets every extra condition be appended as " and ...",
            // including when getFilter adds nothing.
            String strSQL = "AProductClientNoSell/$count?$filter=1 eq 1" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            // get() waits for the count request, so the page requests below only start once the
            // total is known.
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            // A null count skips both the writes and the sync-time update, but onSuccess below is
            // still called.
            if (result != null) {
                int count = Integer.parseInt(result);
                // This rounds up to whole pages. 2500 rows give 2 + 1 = 3 pages, 2000 rows give 2,
                // and 0 rows give 0, so no page request is made.
                int page = count / 1000 + (count % 1000 == 0 ? 0 : 1);
                if (page > 0) {
                    for (int i = 0; i < page; i++) {
                        // Ordering by ED keeps the $skip windows consistent from one page to the
                        // next.
                        OdataTask pageTask = new OdataTask("AProductClientNoSell?$select=MProID,DCliID,ED&$orderby=ED&$skip="
                                + (i * 1000) + "&$top=1000&$filter=1 eq 1" + strWhere);
                        result = pageTask.executeOnExecutor(executor, new JSONObject[]{}).get();
                        JSONObject odataJsonObject = new JSONObject(result);
                        JSONArray contacts = odataJsonObject.getJSONArray("value");
                        // Each page is written as one batch of at most 1000 statements.
                        String[] strSQLs = new String[contacts.length()];
                        for (int j = 0; j < contacts.length(); j++) {
                            JSONObject c = contacts.getJSONObject(j);
                            String ed = DatabaseHelper.getSqliteString(c.getString("ED"));
                            String pID = DatabaseHelper.getSqliteString(c.getString("MProID"));
                            String mCliID = DatabaseHelper.getSqliteString(c.getString("DCliID"));
                            strSQLs[j] = "replace into ProductClientNoSell(MProID,DCliID,ED) values (" + pID
                                    + "," + mCliID + "," + ed + ");";

                            HashMap<String, String> map = new HashMap<String, String>();
                            // Every single quote is stripped here, including any inside the value
                            // itself. This leaves the map with the bare id rather than the SQL
                            // literal.
                            map.put("productId", pID.replace("'", ""));
                            map.put("clientId", mCliID.replace("'", ""));
                            // Pairs are added to the list before their page is written. If that
                            // write throws, the returned list includes rows that were never
                            // stored.
                            list.add(map);
                        }
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                        databaseHelper.execSqlToAgency(strSQLs);

                    }
                }
                // The sync time comes from the count request's task and is saved only after every
                // page has been written. A failure on any page leaves the old time in place.
                setLoadDataInfoStrToAgency("dataInitForProductClientNoSell", odataTask.getServerData());

            }
            // This is reached even when the count result was null. It is skipped only when an
            // exception occurs.
            if (onLoadListener != null)
                onLoadListener.onSuccess("指定商品禁售");
        } catch (Exception e) {
            // Failures are logged and swallowed, never rethrown to the caller.
            writeErrorLog("dataInitForProductClientNoSell", agentId, e);
        }
        return list;
    }

    /**
     * This mirrors loadProductClientNoSell for product/client-type pairs. Map entries use the key
     * "clientTypeId" instead of "clientId".
     */
    private List<HashMap<String, String>> loadProductClientTypeNoSell(String where, Executor executor, OnLoadListener onLoadListener) {
        List<HashMap<String, String>> list = new ArrayList<>();

        String agentId = getUserID();
        if (agentId.equals("")) {
            return list;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = getFilter(where) + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForProductClientTypeNoSell");
            String strSQL = "AProductClientTypeNoSell/$count?$filter=1 eq 1" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                int count = Integer.parseInt(result);
                // This uses the same round-up rule as above: 1001 rows give 2 pages.
                int page = count / 1000 + (count % 1000 == 0 ? 0 : 1);
                if (page > 0) {
                    for (int i = 0; i < page; i++) {
                        OdataTask pageTask = new OdataTask("AProductClientTypeNoSell?$select=MProID,DClTID,ED&$orderby=ED&$skip="
                                + (i * 1000) + "&$top=1000&$filter=1 eq 1" + strWhere);
                        result = pageTask.executeOnExecutor(executor, new JSONObject[]{}).get();
                        JSONObject odataJsonObject = new JSONObject(result);
                        JSONArray contacts = odataJsonObject.getJSONArray("value");
                        String[] strSQLs = new String[contacts.length()];
                        for (int j = 0; j < contacts.length(); j++) {
                            JSONObject c = contacts.getJSONObject(j);
                            String ed = DatabaseHelper.getSqliteString(c.getString("ED"));
                            String pID = DatabaseHelper.getSqliteString(c.getString("MProID"));
                            // Despite its name, mCliID holds the DClTID value.
                            String mCliID = DatabaseHelper.getSqliteString(c.getString("DClTID"));
                            strSQLs[j] = "replace into ProductClientTypeNoSell(MProID,DClTID,ED) values (" + pID
                                    + "," + mCliID + "," + ed + ");";

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("productId", pID.replace("'", ""));
                            map.put("clientTypeId", mCliID.replace("'", ""));
                            list.add(map);
                        }
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                        databaseHelper.execSqlToAgency(strSQLs);

                    }
                }
                setLoadDataInfoStrToAgency("dataInitForProductClientTypeNoSell", odataTask.getServerData());

            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("指定类别禁售");
        } catch (Exception e) {
            writeErrorLog("dataInitForProductClientTypeNoSell", agentId, e);
        }
        return list;
    }

    /**
     * Warehouses come in a single unpaged request, limited to rows with SL below 4.
     */
    private void loadWarehouse(String where, Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = getFilter(where) + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForWarehouse");
            String strSQL = "AWarehouse?$select=OWarID,Status,Name,Mnemonic,Type&$orderby=ED&$filter=SL lt 4" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String warehouseId = DatabaseHelper.getSqliteString(c.getString("OWarID"));
                    int status = c.getInt("Status");
                    String name = DatabaseHelper.getSqliteString(c.getString("Name"));
                    String mnemonic = DatabaseHelper.getSqliteString(c.getString("Mnemonic"));
                    int type = c.getInt("Type");
                    String strSQL2 = "replace into Warehouse(OWarID,Status,Name,Mnemonic,Type) values ("
                            + warehouseId + "," + status + "," + name + "," + mnemonic + "," + type + ");";
                    // Each row is executed on its own. If a later row throws, earlier rows stay
                    // written while the sync time is not advanced.
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForWarehouse", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("仓库信息");
        } catch (Exception e) {
            writeErrorLog("dataInitForWarehouse", agentId, e);
        }
    }

    /**
     * This follows the same single-request pattern as loadWarehouse for suppliers.
     */
    private void loadSupplier(String where, Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = getFilter(where) + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForSupplier");
            String strSQL = "ASupplier?$select=DSupID,Status,Name,Mnemonic,Prepay,Arrears&$orderby=ED&$filter=SL lt 4" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String supplierId = DatabaseHelper.getSqliteString(c.getString("DSupID"));
                    int status = c.getInt("Status");
                    String name = DatabaseHelper.getSqliteString(c.getString("Name"));
                    String mnemonic = DatabaseHelper.getSqliteString(c.getString("Mnemonic"));
                    // Prepay and Arrears are concatenated with Double.toString. Large values
                    // therefore appear in exponent form, such as 1.0E7, which SQLite still reads
                    // as a number.
                    double prepay = c.getDouble("Prepay");
                    double arrears = c.getDouble("Arrears");
                    String strSQL2 = "replace into Supplier(DSupID,Status,Name,Mnemonic,Prepay,Arrears) values ("
                            + supplierId + "," + status + "," + name + "," + mnemonic + "," + prepay + "," + arrears + ");";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForSupplier", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("供应商信息");
        } catch (Exception e) {
            writeErrorLog("dataInitForSupplier", agentId, e);
        }
    }

    /**
     * This follows the same single-request pattern as loadWarehouse for client types.
     */
    private void loadClientType(String where, Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = getFilter(where) + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForClientType");
            String strSQL = "AClientType?$select=DClTID,Status,Name,Mnemonic&$orderby=ED&$filter=SL lt 4" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String clientTypeId = DatabaseHelper.getSqliteString(c.getString("DClTID"));
                    int status = c.getInt("Status");
                    String name = DatabaseHelper.getSqliteString(c.getString("Name"));
                    String mnemonic = DatabaseHelper.getSqliteString(c.getString("Mnemonic"));
                    String strSQL2 = "replace into ClientType(DClTID,Status,Name,Mnemonic) values ("
                            + clientTypeId + "," + status + "," + name + "," + mnemonic + ");";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForClientType", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("客户类别");
        } catch (Exception e) {
            writeErrorLog("dataInitForClientType", agentId, e);
        }
    }

    /**
     * Settings ignore any caller filter and any SL limit. Every setting edited since the last sync
     * is fetched.
     */
    private void loadSetting(Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForSetting");
            String strSQL = "ASetting?$select=SSetKey,SSetValue&$filter=1 eq 1" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    // Key and value are taken raw rather than through getSqliteString, so they are
                    // quoted by hand below.
                    String key = c.getString("SSetKey");
                    String value = c.getString("SSetValue");
                    //单引号转义，避免破坏SQL语句
                    String strSQL2 = "replace into Setting(ID,Value) values ('" + key.replace("'", "''") + "','"
                            + value.replace("'", "''") + "');";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForSetting", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("系统设置");
        } catch (Exception e) {
            writeErrorLog("dataInitForSetting", agentId, e);
        }
    }

    /**
     * Payment types take no caller filter, only the edit-date condition.
     */
    private void loadPaymentType(Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForPaymentType");
            String strSQL = "APaymentType?$select=DPaTID,Status,Name,Mnemonic,Category&$orderby=ED&$filter=SL lt 4" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String id = DatabaseHelper.getSqliteString(c.getString("DPaTID"));
                    int status = c.getInt("Status");
                    String name = DatabaseHelper.getSqliteString(c.getString("Name"));
                    String mnemonic = DatabaseHelper.getSqliteString(c.getString("Mnemonic"));
                    int category = c.getInt("Category");
                    String strSQL2 = "replace into PaymentType(DPaTID,Status,Name,Mnemonic,Category) values ("
                            + id + "," + status + "," + name + "," + mnemonic + "," + category + ");";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForPaymentType", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("支付方式");
        } catch (Exception e) {
            writeErrorLog("dataInitForPaymentType", agentId, e);
        }
    }

    /**
     * Users take no caller filter, only the SL limit and the edit-date condition.
     */
    private void loadUser(Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForUser");
            String strSQL = "AUser?$select=OUseID,Status,Name,Mnemonic,Phone,Mail,Tel,Barcode&$orderby=ED&$filter=SL lt 4" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    String id = DatabaseHelper.getSqliteString(c.getString("OUseID"));
                    int status = c.getInt("Status");
                    String name = DatabaseHelper.getSqliteString(c.getString("Name"));
                    String mnemonic = DatabaseHelper.getSqliteString(c.getString("Mnemonic"));
                    String phone = DatabaseHelper.getSqliteString(c.getString("Phone"));
                    String email = DatabaseHelper.getSqliteString(c.getString("Mail"));
                    String tel = DatabaseHelper.getSqliteString(c.getString("Tel"));
                    String barcode = DatabaseHelper.getSqliteString(c.getString("Barcode"));
                    String strSQL2 = "replace into User(OUseID,Status,Name,Mnemonic,Phone,Mail,Tel,Barcode) values ("
                            + id + "," + status + "," + name + "," + mnemonic + "," + phone + "," + email + "," + tel + "," + barcode + ");";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                }
                setLoadDataInfoStrToAgency("dataInitForUser", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("员工信息");
        } catch (Exception e) {
            writeErrorLog("dataInitForUser", agentId, e);
        }
    }

    /**
     * Syncs buy-gift activities together with their gift rules, which are expanded inline in the
     * same request.
     */
    private void loadBuyGift(Executor executor, OnLoadListener onLoadListener) {
        String agentId = getUserID();
        if (agentId.equals("")) {
            return;
        }
        try {
            //获取上次同步的时间，到服务器端查询在这个时间之后编辑的所有数据
            String strWhere = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForBuyGift");
            String strSQL = "AActBuyGift?$select=ABuGID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID" +
                    "&$expand=A_Act_BuyGiftSub($select=ABGSID,MPacID,ProductStatus,Quantity)&$orderby=ED&$filter=1 eq 1" + strWhere;
            OdataTask odataTask = new OdataTask(strSQL);
            String result = odataTask.executeOnExecutor(executor, new JSONObject[]{}).get();
            if (result != null) {
                JSONObject odataJsonObject = new JSONObject(result);
                JSONArray contacts = odataJsonObject.getJSONArray("value");
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject c = contacts.getJSONObject(i);
                    //单引号转义，避免破坏SQL语句
                    String id = c.getString("ABuGID").replace("'", "''");
                    String code = DatabaseHelper.getSqliteString(c.getString("Code"));
                    int status = c.getInt("Status");
                    String beginDate = DatabaseHelper.getSqliteString(c.getString("BeginDate"));
                    String endDate = DatabaseHelper.getSqliteString(c.getString("EndDate"));
                    String pID = DatabaseHelper.getSqliteString(c.getString("MPacID"));
                    int productStatus = c.getInt("ProductStatus");
                    double quantity = c.getDouble("Quantity");
                    String remarks = DatabaseHelper.getSqliteString(c.getString("Remarks"));
                    String clientId = DatabaseHelper.getSqliteString(c.getString("DCliID"));
                    String clientTypeId = DatabaseHelper.getSqliteString(c.getString("DClTID"));
                    String strSQL2 = "replace into BuyGift(ABuGID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity"
                            + ",Remarks,DCliID,DClTID) values ('" + id + "'," + code + "," + status + "," + beginDate
                            + "," + endDate + "," + pID + "," + productStatus + "," + quantity + "," + remarks + ","
                            + clientId + "," + clientTypeId + ");";
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                    //购买赠送商品规则
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + id + "';"});
                    // A missing A_Act_BuyGiftSub array throws at this point. The parent row has
                    // already been replaced and its old rules deleted, and the sync time is not
                    // advanced.
                    JSONArray subList = c.getJSONArray("A_Act_BuyGiftSub");
                    for (int j = 0; j < subList.length(); j++) {
                        JSONObject c2 = subList.getJSONObject(j);
                        String gsID = DatabaseHelper.getSqliteString(c2.getString("ABGSID"));
                        // This reuses pID, productStatus and quantity from the parent. The parent
                        // row is already written, so overwriting them here is harmless.
                        pID = DatabaseHelper.getSqliteString(c2.getString("MPacID"));
                        productStatus = c2.getInt("ProductStatus");
                        quantity = c2.getDouble("Quantity");
                        strSQL2 = "replace into BuyGiftSub(ABGSID,ABuGID,MPacID,ProductStatus,Quantity) values ("
                                + gsID + ",'" + id + "'," + pID + "," + productStatus + "," + quantity + ");";
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{strSQL2});
                    }
                }
                // The sync time is saved only after every activity and its rules have been
                // written.
                setLoadDataInfoStrToAgency("dataInitForBuyGift", odataTask.getServerData());
            }
            if (onLoadListener != null) onLoadListener.onSuccess("买赠活动");
        } catch (Exception e) {
            writeErrorLog("dataInitForBuyGift", agentId, e);
        }
    }
}
