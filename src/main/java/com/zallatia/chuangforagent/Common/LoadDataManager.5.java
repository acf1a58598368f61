package com.zallatia.chuangforagent.Common;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls activity and promotion data from the OData service into the agency database. Each loader
 * syncs incrementally: it asks only for rows whose EditDate is at or after a saved marker, and
 * advances that marker only after every row has been written.
 */
public class LoadDataManager {

    /**
     * Only onSuccess is ever called by the loaders here. A failed load is written to the error log
     * and the listener hears nothing.
     */
    public interface OnLoadListener {

        /**
         * 数据加载完成
         */
        void onSuccess(String data);

        /**
         * 数据出错
         */
        void onError();
    }

    /**
     * 加载 兑奖活动
     */
    private void loadPrizeProof(Executor executor, OnLoadListener listener) {
        String url;
        String userID = getUserID();

        // With no user ID the loader returns without syncing, logging or calling the listener.
        if(userID.equals("")) return;

        try {
            // The marker is the server time saved by the last complete run of this loader. Rows
            // edited at exactly that time come back again, which is harmless because every write
            // is a "replace into".
            String filterParam = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForPrizeProof");
            url = "AActPrizeProof?$expand=A_Act_PrizeProofSub($select=APrPSID,APrPID,MProID,Quantity,ProductStatus),A_Act_PrizeProofProductSub($select=APPPSID,APrPID,MPacID,Quantity,ProductStatus)&$select=APrPID,Code,Name,Status,BeginDate,EndDate,EditDate,ExtraAmount&$orderby=ED&$filter=1 eq 1 " + filterParam;
            OdataTask task = new OdataTask(url);
            // get() blocks the calling thread until the request finishes on the given executor.
            String result = task.executeOnExecutor(executor).get();
            if (result != null) {
                JSONObject json = new JSONObject(result);
                JSONArray setJson = json.getJSONArray("value");
                for (int s = 0; s < setJson.length(); s++) {
                    JSONObject jsonObj = setJson.getJSONObject(s);
                    // 单引号转义后拼入SQL
                    String APrPID =  jsonObj.getString("APrPID").replace("'", "''");
                    // The parent row is replaced first. Its child rows are then deleted and
                    // rebuilt from this response, so a child removed on the server also disappears
                    // locally. The escaped ID is reused in every child statement, so parent and
                    // children always share the same key text.
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                            "replace into PrizeProof(APrPID,Code,Name,Status,BeginDate,EndDate,ExtraAmount) values ('"
                                    + APrPID + "',"
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Code")) + "," + DatabaseHelper.getSqliteString(jsonObj.getString("Name")) + ","
                                    + jsonObj.getInt("Status") + "," + DatabaseHelper.getSqliteString(jsonObj.getString("BeginDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("EndDate")) + "," + jsonObj.getDouble("ExtraAmount") + ""
                                    + ")"});
                    // 删除所有子表
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofSub where APrPID ='"+APrPID+"';"});
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofProduct where APrPID ='"+APrPID+"';"});
                    // 产品子表
                    JSONArray jSubs = jsonObj.getJSONArray("A_Act_PrizeProofSub");
                    for (int sub = 0; sub < jSubs.length(); sub++) {
                        JSONObject jSub = jSubs.getJSONObject(sub);
                        // 存入数据库
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "replace into PrizeProofSub(APrPSID,APrPID,MProID,ProductStatus,Quantity) values ("
                                        + DatabaseHelper.getSqliteString(jSub.getString("APrPSID"))
                                        + ",'"+APrPID+"',"
                                        + DatabaseHelper.getSqliteString(jSub.getString("MProID")) + "," + jSub.getInt("ProductStatus") + ","+String.valueOf(jSub.getDouble("Quantity"))+""
                                        + ")"});
                    }
                    // 包装子表
                    JSONArray mSubs = jsonObj.getJSONArray("A_Act_PrizeProofProductSub");
                    for (int sub = 0; sub < mSubs.length(); sub++) {
                        JSONObject mSub = mSubs.getJSONObject(sub);
                        // 存入数据库
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "replace into PrizeProofProduct(APPPSID,APrPID,MPacID,ProductStatus,Quantity) values ("
                                        + DatabaseHelper.getSqliteString(mSub.getString("APPPSID"))
                                        + ",'"+APrPID+"',"
                                        + DatabaseHelper.getSqliteString(mSub.getString("MPacID")) + "," + mSub.getInt("ProductStatus") + ","+String.valueOf(mSub.getDouble("Quantity"))+""
                                        + ")"});
                    }
                }
                // This is reached only if every row was written. Any exception above, such as a
                // missing JSON key, skips it, so the next run fetches from the old marker again.
                // Rows already replaced before the failure are kept.
                setLoadDataInfoStrToAgency("dataInitForPrizeProof", task.getServerData());
            }

            // The data has already been saved, so a null listener only skips the notification.
            if (listener == null) {
                return;
            }

            // This is also called when the request returned null and nothing was written.
            listener.onSuccess("兑奖活动");
        } catch (Exception ex) {
            // The error is logged under the marker key. The marker stays where it was.
            writeErrorLog("dataInitForPrizeProof", userID, ex);
        }
    }

    /**
     * 加载 买赠活动(退)
     */
    private void loadBuyGiftReturn(Executor executor, OnLoadListener listener) {
        String userID = getUserID();

        if(userID.equals("")) return;

        try {
            String filterParam = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForBuyGiftReturn");
            OdataTask task = new OdataTask("AActBuyGiftReturn?$select=ABGRID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID&$expand=A_Act_BuyGiftReturnSub($select=ABGRSID,MPacID,ProductStatus,Quantity)&$orderby=ED&$filter=1 eq 1" + filterParam);
            String result = task.executeOnExecutor(executor).get();
            if (result != null) {
                JSONObject json = new JSONObject(result);
                JSONArray setJson = json.getJSONArray("value");
                for (int s = 0; s < setJson.length(); s++) {
                    JSONObject jsonObj = setJson.getJSONObject(s);
                    // 单引号转义后拼入SQL
                    String ABGRID =  jsonObj.getString("ABGRID").replace("'", "''");
                    // Column order here must match the values below. The code concatenates them
                    // positionally, with text wrapped by getSqliteString and numbers inserted raw.
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                            "replace into BuyGiftReturn(ABGRID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID) values ('"
                                    + ABGRID + "',"
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Code")) + ","
                                    + jsonObj.getInt("Status") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("BeginDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("EndDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("MPacID")) + ","
                                    + jsonObj.getInt("ProductStatus") + ","
                                    + jsonObj.getDouble("Quantity") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Remarks")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DCliID")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DClTID")) + ");"});
                    // 删除所有子表
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + ABGRID + "';"});
                    // 产品子表
                    JSONArray jSubs = jsonObj.getJSONArray("A_Act_BuyGiftReturnSub");
                    for (int sub = 0; sub < jSubs.length(); sub++) {
                        JSONObject jSub = jSubs.getJSONObject(sub);
                        // 存入数据库
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "replace into BuyGiftReturnSub(ABGRSID,ABGRID,MPacID,ProductStatus,Quantity) values ("
                                        + DatabaseHelper.getSqliteString(jSub.getString("ABGRSID"))
                                        + ",'" + ABGRID + "',"
                                        + DatabaseHelper.getSqliteString(jSub.getString("MPacID")) + ","
                                        + jSub.getInt("ProductStatus") + ","
                                        + jSub.getDouble("Quantity")
                                        + ");"});
                    }
                }
                setLoadDataInfoStrToAgency("dataInitForBuyGiftReturn", task.getServerData());
            }

            if (listener == null) {
                return;
            }

            listener.onSuccess("买赠活动(退)");
        } catch (Exception ex) {
            writeErrorLog("dataInitForBuyGiftReturn", userID, ex);
        }
    }

    /**
     * 加载 指定客户买赠
     */
    private void loadBuyGiftClient(Executor executor, OnLoadListener listener) {
        String userID = getUserID();

        if(userID.equals("")) return;

        try {
            String filterParam = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForBuyGiftClient");
            OdataTask task = new OdataTask("AActBuyGiftClient?$select=ABGCID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID&$expand=A_Act_BuyGiftClientSub($select=ABGCSID,MPacID,ProductStatus,Quantity)&$orderby=ED&$filter=1 eq 1" + filterParam);
            String result = task.executeOnExecutor(executor).get();
            if (result != null) {
                JSONObject json = new JSONObject(result);
                JSONArray setJson = json.getJSONArray("value");
                for (int s = 0; s < setJson.length(); s++) {
                    JSONObject jsonObj = setJson.getJSONObject(s);
                    // 单引号转义后拼入SQL
                    String ABGCID =  jsonObj.getString("ABGCID").replace("'", "''");
                    // Client-specific buy-gift rows go into the BuyGift table under ABuGID, and
                    // their children go into BuyGiftSub. The delete below therefore clears
                    // BuyGiftSub rows for this ID whichever loader wrote them.
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                            "replace into BuyGift(ABuGID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID) values ('"
                                    + ABGCID + "',"
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Code")) + ","
                                    + jsonObj.getInt("Status") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("BeginDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("EndDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("MPacID")) + ","
                                    + jsonObj.getInt("ProductStatus") + ","
                                    + jsonObj.getDouble("Quantity") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Remarks")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DCliID")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DClTID")) + ");"});
                    // 删除所有子表
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + ABGCID + "';"});
                    // 产品子表
                    JSONArray jSubs = jsonObj.getJSONArray("A_Act_BuyGiftClientSub");
                    for (int sub = 0; sub < jSubs.length(); sub++) {
                        JSONObject jSub = jSubs.getJSONObject(sub);
                        // 存入数据库
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "replace into BuyGiftSub(ABGSID,ABuGID,MPacID,ProductStatus,Quantity) values ("
                                        + DatabaseHelper.getSqliteString(jSub.getString("ABGCSID"))
                                        + ",'" + ABGCID + "',"
                                        + DatabaseHelper.getSqliteString(jSub.getString("MPacID")) + ","
                                        + jSub.getInt("ProductStatus") + ","
                                        + jSub.getDouble("Quantity")
                                        + ");"});
                    }
                }
                setLoadDataInfoStrToAgency("dataInitForBuyGiftClient", task.getServerData());
            }

            if (listener == null) {
                return;
            }

            listener.onSuccess("指定客户买赠");
        } catch (Exception ex) {
            writeErrorLog("dataInitForBuyGiftClient", userID, ex);
        }
    }

    /**
     * 加载 指定客户买赠(退)
     */
    private void loadBuyGiftClientReturn(Executor executor, OnLoadListener listener) {
        String userID = getUserID();

        if(userID.equals("")) return;

        try {
            String filterParam = " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForBuyGiftClientReturn");
            OdataTask task = new OdataTask("AActBuyGiftClientReturn?$select=ABGCRID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID&$expand=A_Act_BuyGiftClientReturnSub($select=ABGCRSID,MPacID,ProductStatus,Quantity)&$orderby=ED&$filter=1 eq 1" + filterParam);
            String result = task.executeOnExecutor(executor).get();
            if (result != null) {
                JSONObject json = new JSONObject(result);
                JSONArray setJson = json.getJSONArray("value");
                for (int s = 0; s < setJson.length(); s++) {
                    JSONObject jsonObj = setJson.getJSONObject(s);
                    // 单引号转义后拼入SQL
                    String ABGCRID =  jsonObj.getString("ABGCRID").replace("'", "''");
                    // These rows share the BuyGiftReturn and BuyGiftReturnSub tables with
                    // loadBuyGiftReturn, with ABGCRID stored in the ABGRID column. A later replace
                    // or child delete with the same ID from either loader overwrites the other's
                    // rows.
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                            "replace into BuyGiftReturn(ABGRID,Code,Status,BeginDate,EndDate,MPacID,ProductStatus,Quantity,Remarks,DCliID,DClTID) values ('"
                                    + ABGCRID + "',"
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Code")) + ","
                                    + jsonObj.getInt("Status") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("BeginDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("EndDate")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("MPacID")) + ","
                                    + jsonObj.getInt("ProductStatus") + ","
                                    + jsonObj.getDouble("Quantity") + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("Remarks")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DCliID")) + ","
                                    + DatabaseHelper.getSqliteString(jsonObj.getString("DClTID")) + ");"});
                    // 删除所有子表
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + ABGCRID + "';"});
                    // 产品子表
                    JSONArray jSubs = jsonObj.getJSONArray("A_Act_BuyGiftClientReturnSub");
                    for (int sub = 0; sub < jSubs.length(); sub++) {
                        JSONObject jSub = jSubs.getJSONObject(sub);
                        // 存入数据库
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "replace into BuyGiftReturnSub(ABGRSID,ABGRID,MPacID,ProductStatus,Quantity) values ("
                                        + DatabaseHelper.getSqliteString(jSub.getString("ABGCRSID"))
                                        + ",'" + ABGCRID + "',"
                                        + DatabaseHelper.getSqliteString(jSub.getString("MPacID")) + ","
                                        + jSub.getInt("ProductStatus") + ","
                                        + jSub.getDouble("Quantity")
                                        + ");"});
                    }
                }
                setLoadDataInfoStrToAgency("dataInitForBuyGiftClientReturn", task.getServerData());
            }

            if (listener == null) {
                return;
            }

            listener.onSuccess("指定客户买赠(退)");
        } catch (Exception ex) {
            writeErrorLog("dataInitForBuyGiftClientReturn", userID, ex);
        }
    }

    /**
     * 促销活动
     */
    private void loadProductPromotion(Executor executor, OnLoadListener listener){
        String url;
        String userID = getUserID();

        if(userID.equals("")) return;

        try {
            // Unlike the other loaders, this one builds its filter through the AddDays variant
            // with 7. The same filterParam is used for the count and for every page, so both see
            // the same set of rows.
            String filterParam = " and EditDate ge " + getLoadDataInfoStrToAgencyAddDays("dataInitForProductPromotion", 7);
            // Only the row count is requested first. The server time from this count request is
            // what gets saved as the next marker, so rows edited while the pages are being fetched
            // still match the next run's filter.
            OdataTask task = new OdataTask("AProductPromotion/$count?$filter=1 eq 1" + filterParam);
            String result = task.executeOnExecutor(executor).get();
            if (result != null) {
                // A body that is not a plain integer throws here. The loader then stops without
                // writing anything and without moving the marker.
                int dataCount = Integer.parseInt(result);
                int page = 1000;
                // Ceiling division. For example, 2500 rows give 2 + 1 = 3 pages, and 2000 rows
                // give exactly 2. A count of 0 gives no page requests, but the marker below is
                // still advanced.
                int pageCount = (dataCount / page) + (dataCount % page == 0 ? 0 : 1);
                if (pageCount > 0) {
                    int s;
                    for (s = 0; s < pageCount; s++) {
                        // The skip step and $top repeat the literal 1000 instead of using page, so
                        // changing the page size means changing all three.
                        url = "AProductPromotion?$select=MProID,DateStart,DateEnd,Price,ED&$orderby=ED desc&$skip=" + (s * 1000) + "&$top=1000&$filter=1 eq 1" + filterParam;
                        OdataTask pageTask = new OdataTask(url);
                        // Each page is fetched and parsed separately. If a later page fails,
                        // earlier pages stay written and the whole range is requested again next
                        // time.
                        JSONObject json = new JSONObject(pageTask.executeOnExecutor(executor).get());
                        JSONArray setJson = json.getJSONArray("value");

                        // One statement per returned row, handed to execSqlToAgency as a single
                        // array per page. An empty page yields an empty array.
                        String[] sqls = new String[setJson.length()];

                        for (int i = 0; i < setJson.length(); i++) {
                            JSONObject jsonObj = setJson.getJSONObject(i);
                            String MProID = DatabaseHelper.getSqliteString(jsonObj.getString("MProID"));
                            String DateStart = DatabaseHelper.getSqliteString(jsonObj.getString("DateStart"));
                            String DateEnd = DatabaseHelper.getSqliteString(jsonObj.getString("DateEnd"));
                            double Price = jsonObj.getDouble("Price");
                            String ED = DatabaseHelper.getSqliteString(jsonObj.getString("ED"));

                            // "replace into" makes a re-fetched row overwrite its earlier copy
                            // according to the table's key. The ED value from the server is stored
                            // with each row.
                            sqls[i] = "replace into ProductPromotion(MProID,DateStart,DateEnd,Price,ED) values ("+MProID+","+DateStart+","+DateEnd+","+Price+","+ED+");";
                        }
                        DatabaseHelper.getInstance().execSqlToAgency(sqls);
                    }
                }
                // 使用计数请求的服务器时间
                setLoadDataInfoStrToAgency("dataInitForProductPromotion", task.getServerData());
            }

            if (listener == null) {
                return;
            }

            listener.onSuccess("促销活动");
        } catch (Exception ex) {
            writeErrorLog("dataInitForProductPromotion", userID, ex);
        }
    }

}
