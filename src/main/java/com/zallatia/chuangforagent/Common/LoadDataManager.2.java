package com.zallatia.chuangforagent.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls incremental master data (units, brands, product types, products) from the OData service
 * into the local database. Each loader keeps its own watermark under a "dataInitFor..." key and
 * asks only for rows whose EditDate is at or after it.
 */
public class LoadDataManager {

    public interface OnLoadListener {
        void onSuccess(String className);
        void onError();
    }

    /**
     * Units come in a single request with no paging, and each row is written with its own
     * execSqlToAgency call.
     */
    private void loadUnit(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        // With no user ID the method returns without logging and without notifying the listener.
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            // The text from getFilter is spliced between "SL lt 4" and " and EditDate". It must be
            // empty or begin with a space and a connector for the filter to stay valid.
            String parameter = "?$select=MUniID,Status,Name,Mnemonic&$orderby=ED&$filter=SL lt 4" + userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForUnit");
            String requestUrl = "AUnit" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            // get() blocks until the request completes, so each loader runs synchronously on the
            // caller's thread.
            String strJson = odataTask.executeOnExecutor(executor).get();
            // A null response writes nothing and leaves the watermark unchanged, but onSuccess
            // below is still called.
            if (strJson != null) {
                JSONObject jsonObj = new JSONObject(strJson);
                JSONArray jsonValues = jsonObj.getJSONArray("value");
                for (int i = 0; i < jsonValues.length(); i++) {
                    JSONObject jsonValue = jsonValues.getJSONObject(i);
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                    String sqlMuniId = DatabaseHelper.getSqliteString(jsonValue.getString("MUniID"));
                    // Status is appended unquoted because getInt has already forced it to a
                    // number.
                    int iStatus = jsonValue.getInt("Status");
                    String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                    String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                    String sql = "replace into Unit(MUniID,Status,Name,Mnemonic) values (" + sqlMuniId + "," + iStatus + "," + sqlName + "," + sqlMnemonic + ")" + ";";
                    databaseHelper.execSqlToAgency(new String[]{sql});
                }
                // The watermark moves only after every row has been written. If any row throws,
                // the catch skips this line and the next run fetches the same window again.
                // "replace into" lets that repeat overwrite rows that collide on a unique key
                // instead of failing.
                setLoadDataInfoStrToAgency("dataInitForUnit", odataTask.getServerData());
            }
            // Reached on success or on a null response. Failures go only to the error log; no path
            // in this class calls onError.
            if (onLoadListener != null)
                onLoadListener.onSuccess("单位");
        } catch (Exception ex) {
            writeErrorLog("dataInitForUnit", userId, ex);
        }
    }

    private void loadBrand(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            String parameter = "?$select=MBraID,Status,Name,Mnemonic&$orderby=ED&$filter=SL lt 4" + userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForBrand");
            String requestUrl = "ABrand" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            String strJson = odataTask.executeOnExecutor(executor).get();
            if (strJson != null) {
                JSONObject jsonObj = new JSONObject(strJson);
                JSONArray jsonValues = jsonObj.getJSONArray("value");
                for (int i = 0; i < jsonValues.length(); i++) {
                    JSONObject jsonValue = jsonValues.getJSONObject(i);
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                    String sqlMbraId = DatabaseHelper.getSqliteString(jsonValue.getString("MBraID"));
                    int iStatus = jsonValue.getInt("Status");
                    String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                    String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                    String sql = "replace into Brand(MBraID,Status,Name,Mnemonic) values (" + sqlMbraId + "," + iStatus + "," + sqlName + "," + sqlMnemonic + ")" + ";";
                    databaseHelper.execSqlToAgency(new String[]{sql});
                }
                setLoadDataInfoStrToAgency("dataInitForBrand", odataTask.getServerData());
            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("品牌");
        } catch (Exception ex) {
            writeErrorLog("dataInitForBrand", userId, ex);
        }
    }

    private void loadProductType(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            String dataFilter = userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForProductType");
            String parameter = "/$count?$filter=SL lt 4" + dataFilter;
            String requestUrl = "AProductType" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            String strJson = odataTask.executeOnExecutor(executor).get();
            if (strJson != null) {
                // The $count endpoint returns a bare number. Anything else throws
                // NumberFormatException and ends up in the error log.
                int productTypeCount = Integer.parseInt(strJson);
                // This is ceiling division into pages of 1000. 2500 rows gives 2 + 1 = 3 pages
                // (skip 0, 1000, 2000), 1000 rows gives exactly 1, and 0 rows gives 0. With 0
                // pages nothing is fetched, but the watermark is still stored.
                int pageCount = productTypeCount / 1000 + (productTypeCount % 1000 == 0 ? 0 : 1); //每页显示1000条数据
                if (pageCount > 0) {
                    for (int i = 0; i < pageCount; i++) {
                        // $orderby=ED gives every page the same ordering, which $skip/$top paging
                        // relies on.
                        parameter = "?$select=MPrTID,Status,Name,Mnemonic,ParentID,IdentifierCode&$orderby=ED&$skip=" + 1000 * i + "&$top=1000&$filter=SL lt 4" + dataFilter;
                        requestUrl = "AProductType" + parameter;
                        OdataTask pageTask = new OdataTask(requestUrl);
                        strJson = pageTask.executeOnExecutor(executor).get();
                        JSONObject jsonObj = new JSONObject(strJson);
                        JSONArray jsonValues = jsonObj.getJSONArray("value");
                        String[] sqls = new String[jsonValues.length()];
                        for (int j = 0; j < jsonValues.length(); j++) {
                            JSONObject jsonValue = jsonValues.getJSONObject(j);
                            String sqlMprtId = DatabaseHelper.getSqliteString(jsonValue.getString("MPrTID"));
                            int iStatus = jsonValue.getInt("Status");
                            String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                            String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                            String sqlParentPrTId = DatabaseHelper.getSqliteString(jsonValue.getString("ParentID"));
                            String sqlIdentifierCode = DatabaseHelper.getSqliteString(jsonValue.getString("IdentifierCode"));
                            sqls[j] = "replace into ProductType(MPrTID,Status,Name,Mnemonic,ParentID,IdentifierCode) values (" + sqlMprtId + "," + iStatus + "," + sqlName + "," + sqlMnemonic + "," + sqlParentPrTId + "," + sqlIdentifierCode + ")" + ";";
                        }
                        // One call per page, so each batch holds at most 1000 statements.
                        DatabaseHelper.getInstance().execSqlToAgency(sqls);
                    }
                }
                // The stored watermark comes from the count request, not from any page request.
                // The next run's EditDate filter starts from what that request reported.
                setLoadDataInfoStrToAgency("dataInitForProductType", odataTask.getServerData());
            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("品类");
        } catch (Exception ex) {
            writeErrorLog("dataInitForProductType", userId, ex);
        }
    }

    private void loadCustomProductType(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            String parameter = "?$select=MCPTID,Status,Name,Mnemonic&$orderby=ED&$filter=SL lt 4" + userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForCustomProductType");
            String requestUrl = "ACustomProductType" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            String strJson = odataTask.executeOnExecutor(executor).get();
            if (strJson != null) {
                JSONObject jsonObj = new JSONObject(strJson);
                JSONArray jsonValues = jsonObj.getJSONArray("value");
                for (int i = 0; i < jsonValues.length(); i++) {
                    JSONObject jsonValue = jsonValues.getJSONObject(i);
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                    String sqlMcptId = DatabaseHelper.getSqliteString(jsonValue.getString("MCPTID"));
                    int iStatus = jsonValue.getInt("Status");
                    String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                    String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                    String sql = "replace into CustomProductType(MCPTID,Status,Name,Mnemonic) values (" + sqlMcptId + "," + iStatus + "," + sqlName + "," + sqlMnemonic + ")" + ";";
                    databaseHelper.execSqlToAgency(new String[]{sql});
                }
                setLoadDataInfoStrToAgency("dataInitForCustomProductType", odataTask.getServerData()); 
            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("品类");
        } catch (Exception ex) {
            writeErrorLog("dataInitForCustomProductType", userId, ex);
        }
    }

    public void loadProductCombine(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            String dataFilter = userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForProductCombine");
            // Combined products (IsCombine eq true) and plain products (loadProduct, eq false)
            // split the Product table between them and keep separate watermarks. Both must run to
            // cover every product.
            String parameter = "/$count?$filter=SL lt 4 and IsCombine eq true" + dataFilter;
            String requestUrl = "AProduct" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            String strJson = odataTask.executeOnExecutor(executor).get();
            if (strJson != null) {
                int productCount = Integer.parseInt(strJson);
                int pageCount = productCount / 1000 + (productCount % 1000 == 0 ? 0 : 1); //每页显示1000条数据
                if (pageCount > 0) {
                    for (int i = 0; i < pageCount; i++) {
                        // $expand brings each product's A_Mer_ProductSub rows, ordered by
                        // Quantity, back in the same response, so no separate request per product
                        // is needed.
                        parameter = "?$expand=A_Mer_ProductSub($orderby=Quantity)&$select=MProID,MBraID,MPrTID,MCPTID,Status,Code,Name,Mnemonic,CostPrice,ShelfLife,ImgPath,CustomCode,CustomName,CustomMnemonic,IsGift,Sort,IsCombine,IsAssets&$orderby=ED&$skip=" + 1000 * i + "&$top=1000&$filter=SL lt 4 and IsCombine eq true" + dataFilter;
                        requestUrl = "AProduct" + parameter;
                        OdataTask pageTask = new OdataTask(requestUrl);
                        strJson = pageTask.executeOnExecutor(executor).get();
                        JSONObject jsonObj = new JSONObject(strJson);
                        JSONArray jsonValues = jsonObj.getJSONArray("value");
                        List<String> sqls = new ArrayList<>();
                        for (int j = 0; j < jsonValues.length(); j++) {
                            JSONObject jsonValue = jsonValues.getJSONObject(j);
                            String sqlMproId = DatabaseHelper.getSqliteString(jsonValue.getString("MProID"));
                            String sqlMbraId = DatabaseHelper.getSqliteString(jsonValue.getString("MBraID"));
                            String sqlMprTID = DatabaseHelper.getSqliteString(jsonValue.getString("MPrTID"));
                            String sqlMcptId = DatabaseHelper.getSqliteString(jsonValue.getString("MCPTID"));
                            int iStatus = jsonValue.getInt("Status");
                            String sqlCode = DatabaseHelper.getSqliteString(jsonValue.getString("Code"));
                            String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                            String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                            // The value is appended through Double.toString. For example 12.5
                            // stays 12.5, and ten million becomes 1.0E7, which SQLite still reads
                            // as a real.
                            double dCostPrice = jsonValue.getDouble("CostPrice");
                            String sqlShelfLife = DatabaseHelper.getSqliteString(jsonValue.getString("ShelfLife"));
                            String sqlImgPath = DatabaseHelper.getSqliteString(jsonValue.getString("ImgPath"));
                            String sqlCustomCode = DatabaseHelper.getSqliteString(jsonValue.getString("CustomCode"));
                            String sqlCustomName = DatabaseHelper.getSqliteString(jsonValue.getString("CustomName"));
                            String sqlCustomMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("CustomMnemonic"));
                            // IsGift is read as a number, while IsCombine and IsAssets are JSON
                            // booleans stored as 1/0. getInt throws if IsGift arrives as a
                            // boolean.
                            int iIsGift = jsonValue.getInt("IsGift");
                            int iSort = jsonValue.getInt("Sort");
                            int iIsCombine = jsonValue.getBoolean("IsCombine") ? 1 : 0;
                            int iIsAssets = jsonValue.getBoolean("IsAssets") ? 1 : 0;
                            String sql = "replace into Product(MProID,MBraID,MPrTID,MCPTID,Status,Code,Name,Mnemonic,CostPrice,ShelfLife,ImgPath,CustomCode,CustomName,CustomMnemonic,IsGift,Sort,IsCombine,IsAssets) values (" + sqlMproId + "," + sqlMbraId + "," + sqlMprTID + "," + sqlMcptId + "," + iStatus + "," + sqlCode + "," + sqlName + "," + sqlMnemonic + "," + dCostPrice + "," + sqlShelfLife + "," + sqlImgPath + "," + sqlCustomCode + "," + sqlCustomName + "," + sqlCustomMnemonic + "," + iIsGift + "," + iSort + "," + iIsCombine + "," + iIsAssets + ")" + ";";
                            sqls.add(sql);

                            // Child rows are added right after their parent's Product row, so
                            // within a page each parent is written before its ProductSub rows.
                            JSONArray jsonSubs = jsonValue.getJSONArray("A_Mer_ProductSub");
                            if (jsonSubs != null && jsonSubs.length() > 0) {
                                for (int k = 0; k < jsonSubs.length(); k++) {
                                    JSONObject jsonSub = jsonSubs.getJSONObject(k);
                                    String sqlSmproId = DatabaseHelper.getSqliteString(jsonSub.getString("SMProID"));
                                    // This re-reads the parent's MProID, so every sub row of this
                                    // product gets the same key.
                                    sqlMproId = DatabaseHelper.getSqliteString(jsonValue.getString("MProID"));
                                    double dQuantity = jsonSub.getDouble("Quantity");
                                    String sqlRemark = DatabaseHelper.getSqliteString(jsonSub.getString("Remark"));
                                    String strSql = "replace into ProductSub(SMProID,MProID,Quantity,Remark) values (" + sqlSmproId + "," + sqlMproId + "," + dQuantity + "," + sqlRemark + ")" + ";";
                                    sqls.add(strSql);
                                }
                            }
                        }
                        DatabaseHelper.getInstance().execSqlToAgency(sqls.toArray(new String[sqls.size()]));
                    }
                }
                setLoadDataInfoStrToAgency("dataInitForProductCombine", odataTask.getServerData());
            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("组合商品");
        } catch (Exception ex) {
            writeErrorLog("dataInitForProductCombine", userId, ex);
        }
    }


    public void loadProduct(String token, Executor executor, OnLoadListener onLoadListener) {
        String userId = getUserID();
        if (userId.equals(""))
            return;
        try {
            String userRelationFilter = getFilter(token);
            String dataFilter = userRelationFilter + " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForProduct");
            String parameter = "/$count?$filter=SL lt 4 and IsCombine eq false" + dataFilter;
            String requestUrl = "AProduct" + parameter;
            OdataTask odataTask = new OdataTask(requestUrl);
            String strJson = odataTask.executeOnExecutor(executor).get();
            if (strJson != null) {
                int productCount = Integer.parseInt(strJson);
                int pageCount = productCount / 1000 + (productCount % 1000 == 0 ? 0 : 1); //每页显示1000条数据
                if (pageCount > 0) {
                    for (int i = 0; i < pageCount; i++) {
                        parameter = "?$select=MProID,MBraID,MPrTID,MCPTID,Status,Code,Name,Mnemonic,CostPrice,ShelfLife,ImgPath,CustomCode,CustomName,CustomMnemonic,IsGift,Sort,IsCombine,IsAssets&$orderby=ED&$skip=" + 1000 * i + "&$top=1000&$filter=SL lt 4 and IsCombine eq false" + dataFilter;
                        requestUrl = "AProduct" + parameter;
                        OdataTask pageTask = new OdataTask(requestUrl);
                        strJson = pageTask.executeOnExecutor(executor).get();
                        JSONObject jsonObj = new JSONObject(strJson);
                        JSONArray jsonValues = jsonObj.getJSONArray("value");
                        List<String> sqls = new ArrayList<>();
                        for (int j = 0; j < jsonValues.length(); j++) {
                            JSONObject jsonValue = jsonValues.getJSONObject(j);
                            String sqlMproId = DatabaseHelper.getSqliteString(jsonValue.getString("MProID"));
                            String sqlMbraId = DatabaseHelper.getSqliteString(jsonValue.getString("MBraID"));
                            String sqlMprTId = DatabaseHelper.getSqliteString(jsonValue.getString("MPrTID"));
                            String sqlMcptId = DatabaseHelper.getSqliteString(jsonValue.getString("MCPTID"));
                            int iStatus = jsonValue.getInt("Status");
                            String sqlCode = DatabaseHelper.getSqliteString(jsonValue.getString("Code"));
                            String sqlName = DatabaseHelper.getSqliteString(jsonValue.getString("Name"));
                            String sqlMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("Mnemonic"));
                            double dCostPrice = jsonValue.getDouble("CostPrice");
                            String sqlShelfLife = DatabaseHelper.getSqliteString(jsonValue.getString("ShelfLife"));
                            String sqlImgPath = DatabaseHelper.getSqliteString(jsonValue.getString("ImgPath"));
                            String sqlCustomCode = DatabaseHelper.getSqliteString(jsonValue.getString("CustomCode"));
                            String sqlCustomName = DatabaseHelper.getSqliteString(jsonValue.getString("CustomName"));
                            String sqlCustomMnemonic = DatabaseHelper.getSqliteString(jsonValue.getString("CustomMnemonic"));
                            int iIsGift = jsonValue.getInt("IsGift");
                            int iSort = jsonValue.getInt("Sort");
                            int iIsCombine = jsonValue.getBoolean("IsCombine") ? 1 : 0;
                            int iIsAssets = jsonValue.getBoolean("IsAssets") ? 1 : 0;
                            String sql = "replace into Product(MProID,MBraID,MPrTID,MCPTID,Status,Code,Name,Mnemonic,CostPrice,ShelfLife,ImgPath,CustomCode,CustomName,CustomMnemonic,IsGift,Sort,IsCombine,IsAssets) values (" + sqlMproId + "," + sqlMbraId + "," + sqlMprTId + "," + sqlMcptId + "," + iStatus + "," + sqlCode + "," + sqlName + "," + sqlMnemonic + "," + dCostPrice + "," + sqlShelfLife + "," + sqlImgPath + "," + sqlCustomCode + "," + sqlCustomName + "," + sqlCustomMnemonic + "," + iIsGift + "," + iSort + "," + iIsCombine + "," + iIsAssets + ")" + ";";
                            sqls.add(sql);
                        }
                        DatabaseHelper.getInstance().execSqlToAgency(sqls.toArray(new String[sqls.size()]));
                    }
                }
                setLoadDataInfoStrToAgency("dataInitForProduct", odataTask.getServerData());
            }
            if (onLoadListener != null)
                onLoadListener.onSuccess("普通商品");
        } catch (Exception ex) {
            writeErrorLog("dataInitForProduct", userId, ex);
        }
    }
}
