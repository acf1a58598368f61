package com.zallatia.chuangforagent.Common;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zallatia.chuangforagent.CustomException.AmyException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：
 * 实现不同类型数据的加载
 */
public class LoadDataManager {

    //region 接口说明

    public interface OnLoadListener {

        /**
         * result is the fixed label of the order type that finished loading, not the loaded data.
         */
        void onSuccess(String result);

        void onError();
    }
    //endregion

    private void loadPurReturnOrder(String filter, Executor executor, OnLoadListener onLoadListener) {
        // An empty user id or order code returns without calling either listener method.
        String userID = getUserID();
        //任意门店
        String code = getOrderLastCode();
        //lastCode设置为空，获取不到数据
        if (userID.equals("") || code.equals(""))
            return;

        try {
            //过滤条件
            filter = getFilter(filter) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPurReturnOrder");

            // The count query must use exactly the same filter as the page queries, or the page
            // count will not match the pages fetched. The filter includes "EditDate ge" the stored
            // watermark.
            OdataTask counsTask = new OdataTask("APurReturnOrder/$count?$filter=" +
                    "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                    "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            //获取总数
            String resultTask = (String) counsTask.executeOnExecutor(executor).get();

            // If the count result is null, no page is fetched and the watermark is not advanced,
            // but onSuccess below still fires.
            if (resultTask != null) {
                // A non-numeric count throws NumberFormatException, which goes to the catch block
                // and is rethrown through writeErrorLog.
                int intResultTask = Integer.parseInt(resultTask);
                // Ceiling division into 1000-record pages, for example 2500 records give 2 + 1 = 3
                // pages and 0 gives 0 pages. The page size must match the $skip/$top step below.
                int count = (intResultTask / 1000) + ((intResultTask % 1000 == 0) ? 0 : 1);
                //分页取全部数据
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        OdataTask task = new OdataTask("APurReturnOrder?$expand=A_Pur_ReturnOrderSub($orderby=ED)&$orderby=ED desc&" +
                                "$skip=" + (i * 1000) + "&$top=1000&" +
                                "$filter="+
                                "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                                "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        resultTask = (String) task.executeOnExecutor(executor).get();

                        JSONArray resultTaskArray = (new JSONObject(resultTask)).getJSONArray("value");
                        List<String> list = new ArrayList<String>();
                        for (int j = 0; j < resultTaskArray.length(); j++)
                        {
                            JSONObject entity = resultTaskArray.getJSONObject(j);
                            String id = entity.getString("PReOID");
                            // The server filters on "-" + code, while this local check only needs
                            // the suffix. Skipped records are neither written nor deleted locally.
                            if (!entity.getString("Code").endsWith(code)) {
                                continue;
                            }
                            //保存单据主表
                            list.add("replace into PurReturn(PReOID,Code,DSupID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,Remarks,IsUp,IsDel,EntryOUseID) values (" +
                                    DatabaseHelper.getSqliteString(id) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Code")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("DSupID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("OWarID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("OrderTime"), entity.getString("ExecutionDate")) +
                                    "," + entity.getInt("PayType") +
                                    "," + entity.getDouble("ShouldAmount") +
                                    "," + entity.getDouble("PayAmount") +
                                    "," + entity.getDouble("PreferentialAmount") +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Remarks")) +
                                    ",'1','0'" +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("EntryOUseID")) + ");");

                            //删除单据详表数据
                            list.add("delete from PurReturnSub where PReOID = " + DatabaseHelper.getSqliteString(id) + ";");

                            //保存单据详表
                            JSONArray orderDetailArray = entity.getJSONArray("A_Pur_ReturnOrderSub");
                            // The detail rows were deleted just above in the same batch, so
                            // details removed on the server do not survive. SortID is the detail's
                            // position k in the server's ED order.
                            for (int k = 0; k < orderDetailArray.length(); k++) {
                                JSONObject detail = orderDetailArray.getJSONObject(k);
                                list.add("replace into PurReturnSub(PReOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID) values (" +
                                        DatabaseHelper.getSqliteString(id) +
                                        "," + DatabaseHelper.getSqliteString(detail.getString("MPacID")) +
                                        "," + detail.getInt("ProductStatus") +
                                        "," + detail.getDouble("Quantity") +
                                        "," + detail.getDouble("GiftQuantity") +
                                        "," + detail.getDouble("UnitPrice") +
                                        "," + k + ");");
                            }
                        }
                        // Each page is written as its own batch, so pages already saved stay saved
                        // if a later page fails. The watermark is stored only after every page, so
                        // a failed run refetches from the old time.
                        DatabaseHelper.getInstance().execSqlToUser(list.toArray(new String[list.size()]));
                    }
                }
                //保存时间间隔
                setLoadDataInfoStrToUser("dataInitForPurReturnOrder", counsTask.getServerData());
            }
            if (onLoadListener != null) {
                onLoadListener.onSuccess("采购退货");
            }
        } catch (Exception e) {
            // writeErrorLog always throws, so the failure reaches the caller as an AmyException
            // carrying the key and user id. onSuccess is not called.
            writeErrorLog("dataInitForPurReturnOrder", userID, e);
        }
    }

    private void loadPurCheckoutOrder(String filter, Executor executor, OnLoadListener onLoadListener) {
        String userID = getUserID();
        //任意门店
        String code = getOrderLastCode();
        //lastCode设置为空，获取不到数据
        if (userID.equals("") || code.equals(""))
            return;

        try {
            //过滤条件
            filter = getFilter(filter) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPurCheckoutOrder");

            OdataTask counsTask = new OdataTask("ASupplierCheckoutOrder/$count?$filter=" +
                    "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                    "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            //获取总数
            String resultTask = (String) counsTask.executeOnExecutor(executor).get();

            if (resultTask != null) {
                int intResultTask = Integer.parseInt(resultTask);
                int count = (intResultTask / 1000) + ((intResultTask % 1000 == 0) ? 0 : 1);
                //分页取全部数据
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        OdataTask task = new OdataTask("ASupplierCheckoutOrder?$orderby=ED desc&" +
                                "$skip=" + (i * 1000) + "&$top=" + 1000 + "&" +
                                "$filter="+
                                "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                                "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        resultTask = (String) task.executeOnExecutor(executor).get();

                        JSONArray resultTaskArray = (new JSONObject(resultTask)).getJSONArray("value");
                        List<String> list = new ArrayList<String>();
                        for (int j = 0; j < resultTaskArray.length(); j++)
                        {
                            JSONObject entity = resultTaskArray.getJSONObject(j);
                            String id = entity.getString("RSCOID");
                            if (!entity.getString("Code").endsWith(code)) {
                                continue;
                            }
                            //保存单据主表
                            list.add("replace into PurCheckout(RSCOID,EntryOUseID,Code,DSupID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,Remarks,IsUp,IsDel) values (" +
                                    DatabaseHelper.getSqliteString(id) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("EntryOUseID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Code")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("DSupID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("OrderTime"), entity.getString("ExecutionDate")) +
                                    "," + entity.getInt("PayType") +
                                    "," + entity.getDouble("Arrears") +
                                    "," + entity.getDouble("PayAmount") +
                                    "," + entity.getDouble("PreferentialAmount") +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Remarks")) +
                                    ",'1','0');");
                        }
                        DatabaseHelper.getInstance().execSqlToUser(list.toArray(new String[list.size()]));
                    }
                }
                //保存时间间隔
                setLoadDataInfoStrToUser("dataInitForPurCheckoutOrder", counsTask.getServerData());
            }
            if (onLoadListener != null) {
                onLoadListener.onSuccess("采购付款");
            }
        } catch (Exception e) {
            writeErrorLog("dataInitForPurCheckoutOrder", userID, e);
        }
    }

    private void loadPurPrepayOrder(String filter, Executor executor, OnLoadListener onLoadListener) {
        String userID = getUserID();
        //任意门店
        String code = getOrderLastCode();
        //lastCode设置为空，获取不到数据
        if (userID.equals("") || code.equals(""))
            return;

        try {
            //过滤条件
            filter = getFilter(filter) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPurPrepayOrder");

            OdataTask counsTask = new OdataTask("ASupplierPrepayOrder/$count?$filter=" +
                    "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                    "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
            //获取总数
            String resultTask = (String) counsTask.executeOnExecutor(executor).get();

            if (resultTask != null) {
                int intResultTask = Integer.parseInt(resultTask);
                int count = (intResultTask / 1000) + ((intResultTask % 1000 == 0) ? 0 : 1);
                //分页取全部数据
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        OdataTask task = new OdataTask("ASupplierPrepayOrder?$orderby=ED desc&" +
                                "$skip=" + (i * 1000) + "&$top=" + 1000 + "&" +
                                "$filter="+
                                "(endswith(Code,'-" + code + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") " +
                                "and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                        resultTask = (String) task.executeOnExecutor(executor).get();

                        JSONArray resultTaskArray = (new JSONObject(resultTask)).getJSONArray("value");
                        List<String> list = new ArrayList<String>();
                        for (int j = 0; j < resultTaskArray.length(); j++)
                        {
                            JSONObject entity = resultTaskArray.getJSONObject(j);
                            String id = entity.getString("RSPOID");
                            //根据RSPOID查询预付金变更记录
                            OdataTask prepayLogTask = new OdataTask("ASupplierPrepayLog?" +
                                    "$filter=FromID eq " + id +
                                    "&$orderby=ED desc&$top=1&$select=BeforeAmount");
                            // This is one extra blocking request per order, made before the code
                            // suffix check below.
                            String prepayLogResult = (String) prepayLogTask.executeOnExecutor(executor).get();
                            JSONArray prepayLogArray = (new JSONObject(prepayLogResult)).getJSONArray("value");
                            // If no prepay log is found, the amount stays 0. Otherwise it is the
                            // BeforeAmount of the newest log for this order.
                            Double prepayAmount = 0d;
                            //取不到记录时，设置为0
                            if (prepayLogArray.length() == 1) {
                                prepayAmount = prepayLogArray.getJSONObject(0).getDouble("BeforeAmount");
                            }

                            if (!entity.getString("Code").endsWith(code)) {
                                continue;
                            }
                            //保存单据主表
                            list.add("replace into PurPrepay(RSPOID,EntryOUseID,Code,DSupID,ED,PayType,PrepayAmount,PayAmount,PreferentialAmount,Remarks,IsUp,IsDel) values (" +
                                    DatabaseHelper.getSqliteString(id) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("EntryOUseID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Code")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("DSupID")) +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("OrderTime"), entity.getString("ExecutionDate")) +
                                    "," + entity.getInt("PayType") +
                                    "," + prepayAmount +
                                    "," + entity.getDouble("PayAmount") +
                                    "," + entity.getDouble("PreferentialAmount") +
                                    "," + DatabaseHelper.getSqliteString(entity.getString("Remarks")) +
                                    ",'1','0');");
                        }
                        DatabaseHelper.getInstance().execSqlToUser(list.toArray(new String[list.size()]));
                    }
                }
                //保存时间间隔
                setLoadDataInfoStrToUser("dataInitForPurPrepayOrder", counsTask.getServerData());
            }
            if (onLoadListener != null) {
                onLoadListener.onSuccess("采购预付");
            }
        } catch (Exception e) {
            writeErrorLog("dataInitForPurPrepayOrder", userID, e);
        }
    }

    /**
     * 根据记录时间，生成数据加载过滤条件
     * 加载逻辑：将时间前移指定天数，再生成过滤条件
     *
     * @param key 记录时间key
     * @param day 前移天数
     * @return 过滤条件
     */
    private String getLoadDataInfoStrToAgencyAddDays(String key, int day) {
        //获取记录的时间信息（没有则取默认值）
        String date = DatabaseHelper.getInstance().getLoadDataInfoToAgency(key, null);
        String result;
        try {
            //将记录时间前移指定天数后作为过滤条件
            result = "(" + DateTimeHelper.getDateString(DateTimeHelper.getDateBefore(DateTimeHelper.getDateTime(date), day)).replace(" ", "T") + "+08:00)";
        } catch (Exception e) {
            // Any failure to read or parse the stored time falls back to the fixed earliest time,
            // so the next load covers everything since then.
            e.printStackTrace();
            //加载失败，取某个最小值
            result = "(" + "2015-06-29 00:00:00".replace(" ", "T") + "+08:00)";
        }
        return result;
    }

    /**
     * 返回拼接后的时间（用作url中时间参数部分）
     *
     * @param key 记录时间key
     * @return 拼接后的时间
     */
    private String getLoadDataInfoStrToAgency(String key) {
        return getLoadDataInfoStrToAgency(key, null);
    }

    /**
     * 返回拼接后的时间（用作url中时间参数部分）
     *
     * @param key 记录时间key
     * @param def 记录为空时，返回的默认值
     * @return 拼接后的时间
     */
    private String getLoadDataInfoStrToAgency(String key, String def) {
        //获取记录的时间信息（没有则取默认值）
        //格式化时间
        return "(" + DatabaseHelper.getInstance().getLoadDataInfoToAgency(key, def).replace(" ", "T") + "+08:00)";
    }

    /**
     * 保存记录时间
     *
     * @param key  记录时间key
     * @param date 数据时间（即最后获取到的数据的修改时间）
     */
    private void setLoadDataInfoStrToAgency(String key, Date date) {
        //为空时，取当前时间
        if (date == null) {
            writeErrorLog(key, getUserID(), new Exception("setLoadDataInfoStrToAgency方法参数Date为空"));
            date = DateTimeHelper.getDateTime();
        }

        //误差调整（小于获取到的数据时间，防止因网络延时丢数据）
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        //前移30秒
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) - 30);
        //格式化
        String str = DateTimeHelper.getDateTimeString(cal.getTime());
        //保存记录
        DatabaseHelper.getInstance().setLoadDataInfoToAgency(key, str);
    }

    /**
     * 返回拼接后的时间（用作url中时间参数部分）
     *
     * @param key 记录时间key
     * @return 拼接后的时间
     */
    private String getLoadDataInfoStrToUser(String key) {
        return getLoadDataInfoStrToUser(key, null);
    }

    /**
     * 返回拼接后的时间（用作url中时间参数部分）
     *
     * @param key 记录时间key
     * @param def 记录为空时，返回的默认值
     * @return 拼接后的时间
     */
    private String getLoadDataInfoStrToUser(String key, String def) {
        //获取记录的时间信息（没有则取默认值）
        //格式化时间
        return "(" + DatabaseHelper.getInstance().getLoadDataInfoToUser(key, def).replace(" ", "T") + "+08:00)";
    }

    /**
     * 保存记录时间
     *
     * @param key  记录时间key
     * @param date 数据时间（即最后获取到的数据的修改时间）
     */
    private void setLoadDataInfoStrToUser(String key, Date date) {
        //为空时，取当前时间
        if (date == null) {
            writeErrorLog(key, getUserID(), new Exception("setLoadDataInfoStrToUser方法参数Date为空"));
            date = DateTimeHelper.getDateTime();
        }

        //误差调整（小于获取到的数据时间，防止因网络延时丢数据）
        Calendar cal = Calendar.getInstance();
        // Shifting SECOND by -30 relies on the lenient Calendar to carry into the minutes, for
        // example 10:00:10 becomes 09:59:40.
        cal.setTime(date);
        //前移30秒
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) - 30);
        //格式化
        String str = DateTimeHelper.getDateTimeString(cal.getTime());
        //保存记录
        DatabaseHelper.getInstance().setLoadDataInfoToUser(key, str);
    }

    /**
     * This always throws AmyException, wrapping e together with the key and user id.
     */
    private void writeErrorLog(String key, String userId, Exception e) {
        throw new AmyException("LoadDataManager错误!!!", e, key, userId);
    }

    //region 更新

    /**
     * 定时更新
     */
    public synchronized void updateInfo(Executor executor) {
        // Calls are synchronized on this instance, so overlapping calls run one after another
        // instead of applying the same records twice at once.
        try {
            // With no network nothing is fetched and LastUpdateDate stays unchanged.
            if (!MyApplication.isNetworkAvalible())
                return;
            String userID = MyApplication.getInstance().getUserID();
            if (userID.length() > 0) {
                // This throws if Setting has no LastUpdateDate row. The outer catch then skips the
                // whole update.
                String lastUpdateDate = DatabaseHelper.getInstance().getListToUser("select Value from Setting where ID = 'LastUpdateDate'").get(0).get("Value").replace(" ", "T");
                //记录本次更新时间戳
                long timeStamp = System.currentTimeMillis();
                //获取上次更新时间之后的推送记录
                String qrCodeFilter = "VAGeTui?$select=Value&$orderby=ED&$filter=ED gt (" + lastUpdateDate + "+08:00) and (OUseID eq (" + userID + ") or OUseID eq null) and Code ne '-1' and Code ne '-2'";

                //失败时重试一次
                for (int i = 0; i < 2; i++) {
                    // There are at most two attempts. Records handled by doUpdate before a failure
                    // are fetched and passed to doUpdate again on the retry, because
                    // LastUpdateDate is not advanced until the end.
                    try {
                        //筛选（排除Code为165的记录）
                        String dcQrCodeFilter = qrCodeFilter + " and Code ne '165'";
                        OdataTask dcTask = new OdataTask(dcQrCodeFilter);
                        JSONArray taskResultArray = (new JSONObject((String) dcTask.executeOnExecutor(executor).get())).getJSONArray("value");
                        for (int j = 0; j < taskResultArray.length(); j++) {
                            JSONObject entity = taskResultArray.getJSONObject(j);
                            doUpdate(entity);
                        }

                        //取各路线配置的仓库
                        List<HashMap<String, String>> warehouseResult = DatabaseHelper.getInstance().getListToUser("select SellOWarID,SalesOWarID from Line");
                        // With no lines, or no warehouse ids on them, code 165 records are never
                        // fetched. LastUpdateDate still advances past them.
                        if (warehouseResult.size() > 0) {
                            //按仓库ID匹配
                            List<String> warehouseList = new ArrayList<>();
                            for (HashMap<String, String> entry : warehouseResult) {
                                String sellOWarID = entry.get("SellOWarID");
                                if (sellOWarID != null && sellOWarID.length() > 0) {
                                    // This matches the raw Value text, so it only hits when the
                                    // JSON is written exactly as "warehouseID":"<id>" with no
                                    // spaces.
                                    warehouseList.add("contains(Value,'\"warehouseID\":\"" + sellOWarID + "\"')");
                                }
                                String salesOWarID = entry.get("SalesOWarID");
                                if (salesOWarID != null && salesOWarID.length() > 0) {
                                    warehouseList.add("contains(Value,'\"warehouseID\":\"" + salesOWarID + "\"')");
                                }
                            }

                            if (warehouseList.size() > 0) {
                                //去重
                                HashSet<String> set = new HashSet<>(warehouseList);
                                warehouseList.clear();
                                warehouseList.addAll(set);

                                //Code为165且属于所配置仓库的记录
                                String ckQrCodeFilter = qrCodeFilter + " and (Code eq '165' and (" + TextUtils.join(" or ", warehouseList) + "))";
                                OdataTask ckTask = new OdataTask(ckQrCodeFilter);
                                JSONArray ckTaskResultArray = (new JSONObject((String) ckTask.executeOnExecutor(executor).get())).getJSONArray("value");
                                for (int j = 0; j < ckTaskResultArray.length(); j++) {
                                    JSONObject entity = ckTaskResultArray.getJSONObject(j);
                                    doUpdate(entity);
                                }
                            }
                        }

                        // The time comes from the timestamp taken before the queries, so records
                        // posted while this run was in progress are picked up next time instead of
                        // being skipped.
                        String updateTime = DateTimeHelper.getDateTimeString(new Date(timeStamp));
                        //保存更新日志
                        DatabaseHelper.getInstance().execSqlToDefault(new String[]{"insert into UpdateLog(TimeStamp) values ('" + timeStamp + "');"});
                        //记录最后更新时间
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"replace into Setting(ID,Value) values ('LastUpdateDate','" + updateTime + "');"});
                        // This only updates an existing row, unlike the replace into the user
                        // database above.
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Setting set Value = '" + updateTime + "' where ID = 'LastUpdateDate';"});
                        // The retry is skipped once all three writes succeed.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The pause happens only between the first and second attempt. A second
                        // failure leaves LastUpdateDate unchanged for the next call.
                        if (i == 0) {
                            SystemClock.sleep(1000);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors here are printed and never reach the caller.
            e.printStackTrace();
        }
    }

    //endregion
}
