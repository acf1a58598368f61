package com.zallatia.chuangforagent.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadDataManager {

    //region 定义下载监听
    public interface OnLoadListener {
        /**
         * 载入模块成功后触发
         * @param module 模块名称
         */
        void onSuccess(String module);

        /**
         * 载入模块异常触发
         *
         */
        void onError();
    }
    //endregion

    //region 收款单
    private void loadPaymentOrder(String entryOUseID, Executor exec, OnLoadListener listener) {
        // 获取用户id
        final String userID = getUserID();
        // 获取单号尾码
        final String orderLastCode = getOrderLastCode();
        if (!(userID.equals("") || orderLastCode.equals(""))) {
            try {
                // 构建过滤条件（含上次同步时间）
                String myFilter = getFilter(entryOUseID) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPaymentOrder");
                OdataTask t0 = new OdataTask("APaymentOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and EntryOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                String n = t0.executeOnExecutor(exec).get();
                if (n != null) {
                    int num = Integer.parseInt(n);
                    int pages = (num / 1000) + (num % 1000 == 0 ? 0 : 1);
                    if (pages > 0) {
                        for (int page = 0; page < pages; page++) {
                            // 获取当前所有收款单数据
                            OdataTask t = new OdataTask("APaymentOrder?$expand=A_Rec_PaymentOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + page * 1000 + "&$top=1000&$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and EntryOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                            JSONArray orderList = new JSONObject(t.executeOnExecutor(exec).get()).getJSONArray("value");
                            // 收款单处理
                            List<String> sqlList = new ArrayList<>();
                            for (int oi = 0; oi < orderList.length(); oi++) {
                                JSONObject order = orderList.getJSONObject(oi);
                                String orderID = order.getString("RPaOID").replace("'", "''");
                                String visitID = "NULL";
                                if (DatabaseHelper.getInstance().getCountToUser("Payment", "RPaOID = '" + orderID + "'") == 1) {
                                    List list = DatabaseHelper.getInstance().getListToUser("select WVisID from Payment where RPaOID = '" + orderID + "';");
                                    visitID = DatabaseHelper.getSqliteString((String) ((HashMap) list.get(0)).get("WVisID"));
                                }
                                // 收款单单据处理
                                if (order.getString("Code").endsWith(orderLastCode)) {
                                    sqlList.add("replace into Payment(RPaOID,EntryOUseID,Code,DPaTID,DCliID,OUseID,ED,PayType,Amount,Remarks,WVisID,IsUp,IsDel,OWarID,SellAmount) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(order.getString("EntryOUseID")) + "," + DatabaseHelper.getSqliteString(order.getString("Code")) + "," + DatabaseHelper.getSqliteString(order.getString("DPaTID")) + "," + DatabaseHelper.getSqliteString(order.getString("DCliID")) + "," + DatabaseHelper.getSqliteString(order.getString("OUseID")) + ","
                                            + DatabaseHelper.getSqliteString(order.getString("OrderTime"), order.getString("ExecutionDate")) + "," + order.getInt("PayType") + "," + order.getDouble("Amount") + "," + DatabaseHelper.getSqliteString(order.getString("Remarks")) + "," + visitID + ",'1','0'," + DatabaseHelper.getSqliteString(order.getString("OWarID")) + "," + order.getDouble("SellAmount") + ");");
                                    sqlList.add("delete from PaymentSub where RPaOID = '" + orderID + "';");
                                    // 获取收款单当前所有单据扩展
                                    JSONArray orderSubList = order.getJSONArray("A_Rec_PaymentOrderSub");
                                    if (orderSubList != null && orderSubList.length() > 0) {
                                        for (int osi = 0; osi < orderSubList.length(); osi++) {
                                            JSONObject orderSub = orderSubList.getJSONObject(osi);
                                            // 收款单单据扩展处理
                                            sqlList.add("replace into PaymentSub(RPaOID,MPacID,ProductStatus,Quantity,UnitPrice,SortID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(orderSub.getString("MPacID")) + "," + orderSub.getInt("ProductStatus") + "," + orderSub.getDouble("Quantity") + "," + orderSub.getDouble("UnitPrice") + "," + osi + ");");
                                        }
                                    }
                                }
                            }
                            // 执行SQL
                            DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                        }
                    }
                    setLoadDataInfoStrToUser("dataInitForPaymentOrder", t0.getServerData());
                }
                if (listener != null)
                    listener.onSuccess("客户费用");
            } catch (Exception e) {
                writeErrorLog("dataInitForPaymentOrder", userID, e);
            }
        }
    }
    //endregion

    //region 销售出库单（配送）
    private void loadSalesOrderForDelivery(String myDeliveryOUseID, Executor exec, OnLoadListener listener) {
        // 获取用户id
        final String userID = getUserID();
        if (!userID.equals("")) {
            try {
                // 构建过滤条件
                String myFilter = getFilter(myDeliveryOUseID);
                OdataTask t = new OdataTask("AWhoSalesOrder?$expand=A_Who_SalesOrderSub($orderby=ED),A_Inv_FreezeTransferOrderSub($select=A_Inv_FreezeTransferOrder;$top=1;$expand=A_Inv_FreezeTransferOrder($select=OWarID;$orderby=ED desc;$filter=Status eq 6);$filter=A_Inv_FreezeTransferOrder/Status eq 6)&$filter=((Status eq 8 and A_Inv_FreezeTransferOrderSub/any(x:x/A_Inv_FreezeTransferOrder/A_Org_Warehouse/A_Org_UserLine_Sell/any(y:y/OUseID eq " + userID + ") and x/A_Inv_FreezeTransferOrder/Status eq 6)) or (Status eq 6 and A_Org_Warehouse/A_Org_UserLine_Sell/any(y:y/OUseID eq " + userID + " and y/SellOWarID eq y/SalesOWarID)))" + myFilter);
                String resultStr = t.executeOnExecutor(exec).get();
                if (resultStr != null) {
                    // 获取当前所有销售订单数据
                    JSONArray orderList = new JSONObject(resultStr).getJSONArray("value");
                    // 销售订单处理
                    for (int oi = 0; oi < orderList.length(); oi++) {
                        JSONObject order = orderList.getJSONObject(oi);
                        String orderID = order.getString("WSaOID").replace("'", "''");
                        // 获取调拨数据,orderID等同于WSaOID
                        JSONArray freezeList = order.getJSONArray("A_Inv_FreezeTransferOrderSub");
                        String storageID = "NULL";
                        if (freezeList.length() == 1)
                            storageID = DatabaseHelper.getSqliteString(freezeList.getJSONObject(0).getJSONObject("A_Inv_FreezeTransferOrder").getString("OWarID"));
                        String visitID = "NULL";
                        if (DatabaseHelper.getInstance().getCountToUser("Sales", "WSaOID = '" + orderID + "'") == 1) {
                            List list = DatabaseHelper.getInstance().getListToUser("select WVisID from Sales where WSaOID = '" + orderID + "';");
                            visitID = DatabaseHelper.getSqliteString((String) ((HashMap) list.get(0)).get("WVisID"));
                        }
                        // 销售单单据处理(来自配送)
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"replace into Sales(WSaOID,Code,DCliID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,WVisID,Remarks,SellOWarID,IsUp,IsDel,IsDelivery,IsTransfer,EntryOUseID,WPSOID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(order.getString("Code")) + "," + DatabaseHelper.getSqliteString(order.getString("DCliID")) + "," + DatabaseHelper.getSqliteString(order.getString("OWarID")) + "," + DatabaseHelper.getSqliteString(order.getString("OrderTime"), order.getString("ExecutionDate")) + "," + order.getInt("PayType") + "," + order.getDouble("ShouldAmount") + "," + order.getDouble("PayAmount") + "," + order.getDouble("PreferentialAmount") + "," + visitID + "," + DatabaseHelper.getSqliteString(order.getString("Remarks")) + "," + storageID + ",'1','0','0','1'," + DatabaseHelper.getSqliteString(order.getString("EntryOUseID")) + "," + DatabaseHelper.getSqliteString(order.getString("WPSOID")) + ");"});
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from SalesSub where WSaOID = '" + orderID + "';"});
                        // 获取销售单当前所有单据扩展
                        JSONArray orderSubList = order.getJSONArray("A_Who_SalesOrderSub");
                        for (int osi = 0; osi < orderSubList.length(); osi++) {
                            JSONObject orderSub = orderSubList.getJSONObject(osi);
                            // 销售单单据扩展处理
                            DatabaseHelper.getInstance().execSqlToUser(new String[]{"replace into SalesSub(WSaOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WSOSID,PWSOSID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(orderSub.getString("MPacID")) + "," + orderSub.getInt("ProductStatus") + "," + orderSub.getDouble("Quantity") + "," + orderSub.getDouble("GiftQuantity") + "," + orderSub.getDouble("UnitPrice") + "," + osi + "," + DatabaseHelper.getSqliteString(orderSub.getString("WSOSID")) + "," + DatabaseHelper.getSqliteString(orderSub.getString("PWSOSID")) + ");"});
                        }
                    }
                }
                if (listener != null)
                    listener.onSuccess("订单配送");
            } catch (Exception e) {
                writeErrorLog("dataInitForSalesOrderForDelivery", userID, e);
            }
        }
    }
    //endregion

    //region 转仓单
    private void loadTransferOrder(String mySalesOUseID, Executor exec, OnLoadListener listener) {
        // 获取用户id
        final String userID = getUserID();
        // 获取单号尾码
        final String orderLastCode = getOrderLastCode();
        if (!(userID.equals("") || orderLastCode.equals(""))) {
            try {
                // 构建过滤条件（含上次同步时间）
                String myFilter = getFilter(mySalesOUseID) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForTransferOrder");
                OdataTask t0 = new OdataTask("AInvTransferOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                String n = t0.executeOnExecutor(exec).get();
                if (n != null) {
                    int num = Integer.parseInt(n);
                    int pages = (num / 1000) + (num % 1000 == 0 ? 0 : 1);
                    if (pages > 0) {
                        for (int page = 0; page < pages; page++) {
                            // 获取当前所有转仓单数据
                            OdataTask t = new OdataTask("AInvTransferOrder?$expand=A_Inv_TransferOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + page * 1000 + "&$top=1000&$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                            JSONArray orderList = new JSONObject(t.executeOnExecutor(exec).get()).getJSONArray("value");
                            // 转仓单处理
                            List<String> sqlList = new ArrayList<>();
                            for (int oi = 0; oi < orderList.length(); oi++) {
                                JSONObject order = orderList.getJSONObject(oi);
                                String orderID = order.getString("ITrOID").replace("'", "''");
                                // 转仓单单据处理
                                if (order.getString("Code").endsWith(orderLastCode)) {
                                    sqlList.add("replace into Transfer(ITrOID,Code,FromWarID,ToWarID,ED,Remarks,IsUp,IsDel,EntryOUseID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(order.getString("Code")) + "," + DatabaseHelper.getSqliteString(order.getString("FromWarID")) + "," + DatabaseHelper.getSqliteString(order.getString("ToWarID")) + "," + DatabaseHelper.getSqliteString(order.getString("ED")) + "," + DatabaseHelper.getSqliteString(order.getString("Remarks")) + ",'1','6'," + DatabaseHelper.getSqliteString(order.getString("EntryOUseID")) + ");");
                                    sqlList.add("delete from TransferSub where ITrOID = '" + orderID + "';");
                                    // 获取转仓单当前所有单据扩展
                                    JSONArray orderSubList = order.getJSONArray("A_Inv_TransferOrderSub");
                                    for (int osi = 0; osi < orderSubList.length(); osi++) {
                                        JSONObject orderSub = orderSubList.getJSONObject(osi);
                                        // 转仓单单据扩展处理
                                        sqlList.add("replace into TransferSub(ITrOID,MPacID,ProductStatus,Quantity,UnitPrice,SortID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(orderSub.getString("MPacID")) + "," + orderSub.getInt("ProductStatus") + "," + orderSub.getDouble("Quantity") + "," + orderSub.getDouble("UnitPrice") + "," + osi + ");");
                                    }
                                }
                            }
                            // 执行SQL
                            DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                        }
                    }
                    setLoadDataInfoStrToUser("dataInitForTransferOrder", t0.getServerData());
                }
                if (listener != null)
                    listener.onSuccess("货物转仓");
            } catch (Exception e) {
                writeErrorLog("dataInitForTransferOrder", userID, e);
            }
        }
    }
    //endregion

    //region 采购到货单
    private void loadPurDeliveryOrder(String mySalesOUseID, Executor exec, OnLoadListener listener) {
        // 获取用户id
        final String userID = getUserID();
        // 获取单号尾码
        final String orderLastCode = getOrderLastCode();
        if (!(userID.equals("") || orderLastCode.equals(""))) {
            try {
                // 构建过滤条件（含上次同步时间）
                String myFilter = getFilter(mySalesOUseID) + " and EditDate ge " + getLoadDataInfoStrToUser("dataInitForPurDeliveryOrder");
                OdataTask t0 = new OdataTask("APurDeliveryOrder/$count?$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                String n = t0.executeOnExecutor(exec).get();
                if (n != null) {
                    int num = Integer.parseInt(n);
                    int pages = (num / 1000) + (num % 1000 == 0 ? 0 : 1);
                    if (pages > 0) {
                        for (int page = 0; page < pages; page++) {
                            // 获取当前所有采购到货单数据
                            OdataTask t = new OdataTask("APurDeliveryOrder?$expand=A_Pur_DeliveryOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + page * 1000 + "&$top=1000&$filter=(endswith(Code,'-" + orderLastCode + "') and Status eq 6 and SalesmanOUseID eq " + userID + ") and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + myFilter);
                            JSONArray orderList = new JSONObject(t.executeOnExecutor(exec).get()).getJSONArray("value");
                            // 采购到货单处理
                            List<String> sqlList = new ArrayList<>();
                            for (int oi = 0; oi < orderList.length(); oi++) {
                                JSONObject order = orderList.getJSONObject(oi);
                                String orderID = order.getString("PDeOID").replace("'", "''");
                                // 采购到货单处理
                                if (order.getString("Code").endsWith(orderLastCode)) {
                                    sqlList.add("replace into PurDelivery(PDeOID,Code,DSupID,OWarID,ED,PayType,ShouldAmount,PayAmount,PreferentialAmount,Remarks,IsUp,IsDel,EntryOUseID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(order.getString("Code")) + "," + DatabaseHelper.getSqliteString(order.getString("DSupID")) + "," + DatabaseHelper.getSqliteString(order.getString("OWarID")) + "," + DatabaseHelper.getSqliteString(order.getString("OrderTime"), order.getString("ExecutionDate")) + "," + order.getInt("PayType") + "," + order.getDouble("ShouldAmount") + "," + order.getDouble("PayAmount") + "," + order.getDouble("PreferentialAmount") + "," + DatabaseHelper.getSqliteString(order.getString("Remarks")) + ",'1','0'," + DatabaseHelper.getSqliteString(order.getString("EntryOUseID")) + ");");
                                    sqlList.add("delete from PurDeliverySub where PDeOID = '" + orderID + "';");
                                    // 获取采购到货单当前所有单据扩展
                                    JSONArray orderSubList = order.getJSONArray("A_Pur_DeliveryOrderSub");
                                    for (int osi = 0; osi < orderSubList.length(); osi++) {
                                        JSONObject orderSub = orderSubList.getJSONObject(osi);
                                        // 采购到货单单据扩展处理
                                        sqlList.add("replace into PurDeliverySub(PDeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID) values ('" + orderID + "'," + DatabaseHelper.getSqliteString(orderSub.getString("MPacID")) + "," + orderSub.getInt("ProductStatus") + "," + orderSub.getDouble("Quantity") + "," + orderSub.getDouble("GiftQuantity") + "," + orderSub.getDouble("UnitPrice") + "," + osi + ");");
                                    }
                                }
                            }
                            // 执行SQL
                            DatabaseHelper.getInstance().execSqlToUser(sqlList.toArray(new String[sqlList.size()]));
                        }
                    }
                    setLoadDataInfoStrToUser("dataInitForPurDeliveryOrder", t0.getServerData());
                }
                if (listener != null)
                    listener.onSuccess("采购到货");
            } catch (Exception e) {
                writeErrorLog("dataInitForPurDeliveryOrder", userID, e);
            }
        }
    }
    //endregion
}
