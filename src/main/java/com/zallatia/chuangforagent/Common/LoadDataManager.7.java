package com.zallatia.chuangforagent.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pulls records changed on the OData service since the last stored load time into the local SQLite
 * database for the current user. Each loader pages through the results 1000 at a time and then
 * moves its stored load time forward.
 */
public class LoadDataManager {

    //region 私有方法


    private void loadLineProductQuantity(String filter, Executor executor, OnLoadListener onLoadListener){
        String userID=this.getUserID();

        // With no user ID nothing is loaded, logged or reported.
        if(!userID.equals("")){
            try {
                //根据操作用户获取需要获取的产品状态数量的数据
                String strLoadDataInfo=getLoadDataInfoStrToUser("dataInitForProductQuantity");
                // Using "ge" rather than "gt" means rows edited exactly at the stored time are
                // fetched again. The replace statements below make that repeat harmless.
                strLoadDataInfo=" and EditDate ge "+strLoadDataInfo;
                //获取到筛选过滤条件
                filter=getFilter(filter);
                //最后访问时间大于最后获取产品状态数量的访问时间
                filter+=strLoadDataInfo;
                OdataTask odataTask= new OdataTask("AProductQuantity/$count?$filter=(A_Org_Warehouse/A_Org_UserLine_Sales/any(x:x/OUseID eq "+userID+
                        ") or A_Org_Warehouse/A_Org_UserLine_Sell/any(x:x/OUseID eq "+userID+")" +
                        ")"+filter);
                // get() waits for the request to finish, so the count and every page run one after
                // another on the calling thread.
                String strCount=odataTask.executeOnExecutor(executor).get();
                // A null count skips both the paging and the load-time update, so the same window
                // is asked for again next time; the listener is still told of success.
                if(strCount!=null){
                    // A non-numeric count throws here and ends in the error log, with no callback.
                    int count=Integer.parseInt(strCount);
                    // Page count rounds up, e.g. 2500 rows gives 2 + 1 = 3 pages and 2000 gives 2.
                    // A count of 0 gives no pages, but the load time below is still moved forward.
                    int num=count/1000+(count%1000==0?0:1);
                    if(num>0){
                        for(int i=0;i<num;i++){
                            // Skip is i*1000, so page i=2 starts at row 2000. The user and
                            // edit-time filter must match the count request, or the page count no
                            // longer fits the rows.
                            OdataTask pageTask=new OdataTask("AProductQuantity?$select=OWarID,MProID,ProductStatus,Quantity,FreezeQuantity,AvailableQuantity,QuantityStr,FreezeQuantityStr,AvailableQuantityStr&$orderby=Quantity&$skip="+(i*1000)+"&$top=1000&$filter=(A_Org_Warehouse/A_Org_UserLine_Sales/any(x:x/OUseID eq "+userID+") or A_Org_Warehouse/A_Org_UserLine_Sell/any(x:x/OUseID eq "+userID+"))"+filter);

                            JSONObject jsonData=new JSONObject(pageTask.executeOnExecutor(executor).get());
                            JSONArray jsonArray=jsonData.getJSONArray("value");
                            int len=jsonArray.length();
                            String[] sqls=new String[len];
                            for (int j=0;j<len;j++){
                                JSONObject jsonObject=jsonArray.getJSONObject(j);
                                String name;
                                try{
                                    // Any failure here, including no local Product row so get(0)
                                    // throws, leaves the name empty instead of aborting the page.
                                    name= DatabaseHelper.getProductName(DatabaseHelper.getInstance().getListToAgency("select Name,CustomName from Product where MProID = "+DatabaseHelper.getSqliteString(jsonObject.getString("MProID"))+";").get(0));
                                }catch (Exception ex){
                                    name="";
                                }


                                // The name is quoted by hand with single quotes doubled, because
                                // it is not passed through getSqliteString like the other text
                                // fields.
                                sqls[j]="replace into ProductQuantity(OWarID,MProID,ProductStatus,Quantity,FreezeQuantity,AvailableQuantity,QuantityStr,FreezeQuantityStr,AvailableQuantityStr,NameForOrder) values ("+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("OWarID"))
                                        +","+DatabaseHelper.getSqliteString(jsonObject.getString("MProID"))+","+jsonObject.getInt("ProductStatus")+","+jsonObject.getInt("Quantity")+","+jsonObject.getInt("FreezeQuantity")+","+
                                        jsonObject.getInt("AvailableQuantity")+","+DatabaseHelper.getSqliteString(jsonObject.getString("QuantityStr"))+","+DatabaseHelper.getSqliteString(jsonObject.getString("FreezeQuantityStr"))+","
                                        +DatabaseHelper.getSqliteString(jsonObject.getString("AvailableQuantityStr"))+",'"+(name==null?null:name.replace("'","''"))+"');";

                            }
                            // Each page is written as one batch before the next page is requested.
                            DatabaseHelper.getInstance().execSqlToUser(sqls);
                        }
                    }
                    //更改最后加载库存数量的时间
                    setLoadDataInfoStrToUser("dataInitForProductQuantity",odataTask.getServerData());
                }
                //执行回调
                if(onLoadListener!=null) {
                    // Only this path calls the listener. Exceptions are only logged, and onError
                    // is never called by these loaders.
                    onLoadListener.onSuccess("\u5e93\u5b58\u4fe1\u606f");
                }
            }catch (Exception ex){
                //写错误日志
                this.writeErrorLog("dataInitForProductQuantity",userID,ex);
            }
        }
    }

    //region 加载签到
    private void loadVisit(String filter, Executor executor, OnLoadListener onLoadListener){
        String userID=this.getUserID();

        if(!userID.equals("")){
            try {
                //获取到筛选过滤条件
                filter=getFilter(filter);
                //最后访问时间大于最后访问获取时间
                filter=filter+" and ED ge "+getLoadDataInfoStrToUser("dataInitForVisit");
                // The space in the stored date is replaced with "T" and +08:00 is appended to form
                // an OData date-time literal, e.g. "yyyy-MM-dd HH:mm:ss" becomes
                // "yyyy-MM-ddTHH:mm:ss+08:00".
                OdataTask odataTask= new OdataTask("AWhoVisit/$count?$filter=(OUseID eq "+userID+") and ED gt ("+ DefaultConstant.getOrderLastDate().replace(" ","T")+"+08:00)"+filter);
                String strCount=odataTask.executeOnExecutor(executor).get();
                if(strCount!=null){
                    //获取签到总数量
                    int count=Integer.parseInt(strCount);
                    //获取需要分几次同步，每次最多1000条记录
                    int num=count/1000+(count%1000==0?0:1);
                    if(num>0){
                        for(int i=0;i<num;i++){
                            //每次同步count小于等于1000
                            OdataTask pageTask=new OdataTask("AWhoVisit?$select=WVisID,DCliID,VisitType,InTime,OutTime,TransitTime,TransactionTime,Longitude,Latitude&$orderby=ED desc&$skip="+(i*1000)+"&$top=1000&$filter=(OUseID eq "+userID+") and ED gt ("+ DefaultConstant.getOrderLastDate().replace(" ","T")+"+08:00)"+filter);
                            JSONObject jsonData=new JSONObject(pageTask.executeOnExecutor(executor).get());
                            JSONArray jsonArray=jsonData.getJSONArray("value");
                            ArrayList<String> sqls=new ArrayList<String>();
                            for (int j=0;j<jsonArray.length();j++) {
                                JSONObject jsonObject=jsonArray.getJSONObject(j);
                                // Defaults for a visit not yet held locally: no image, and both
                                // upload flags set to 1.
                                String strName="NULL";
                                String strImage="NULL";
                                String strOutTime;
                                String strIsIn="1";
                                String strIsUp="1";
                                //先从count=1表示在本地数据库已经存在签到信息，并获取到相关数据
                                String wvisID=jsonObject.getString("WVisID").replace("'","''");
                                // Only an exact count of 1 counts as an existing visit. Its local
                                // image, upload flags and OutTime are then kept, so locally
                                // captured data is not replaced by the server copy.
                                if(DatabaseHelper.getInstance().getCountToUser("Visit","WVisID = '"+wvisID+"'")==1){
                                    HashMap<String,String> map= DatabaseHelper.getInstance().getListToUser("select OutTime,ImageName,ImageValue,IsUpIn,IsUpOut from Visit where WVisID = '"+wvisID+"';").get(0);
                                    strName=DatabaseHelper.getSqliteString(map.get("ImageName"));
                                    strImage=DatabaseHelper.getSqliteString(map.get("ImageValue"));
                                    strIsIn=DatabaseHelper.getSqliteString(map.get("IsUpIn"));
                                    strIsUp=DatabaseHelper.getSqliteString(map.get("IsUpOut"));
                                    strOutTime=DatabaseHelper.getSqliteString(map.get("OutTime"));
                                }else{
                                    // Only new visits take OutTime from the server.
                                    strOutTime=DatabaseHelper.getSqliteString(jsonObject.getString("OutTime"));
                                }
                                //新增或更新签到信息
                                sqls.add("replace into Visit(WVisID,DCliID,VisitType,ImageName,ImageValue,InTime,OutTime,TransitTime,TransactionTime,Longitude,Latitude,IsUpIn,IsUpOut) values ('"+
                                        wvisID+"',"+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("DCliID"))+","+
                                        jsonObject.getInt("VisitType")+","+strName+","+strImage+","+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("InTime"))+","+strOutTime+","+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("TransitTime"))+","+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("TransactionTime"))+","+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("Longitude"))+","+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("Latitude"))+","+strIsIn+","+strIsUp+");");

                                //更新客户最近拜访时间，只在LastVisitDate为空时更新
                                sqls.add("update Client set LastVisitDate = "+
                                        DatabaseHelper.getSqliteString(jsonObject.getString("InTime"))+
                                        " where DCliID = "+DatabaseHelper.getSqliteString(jsonObject.getString("DCliID"))+
                                        " and LastVisitDate is null;");
                            }
                            //同步到本地数据库
                            DatabaseHelper.getInstance().execSqlToUser(sqls.toArray(new String[sqls.size()]));
                        }
                    }
                    //修改最近（最大）抓取时间
                    setLoadDataInfoStrToUser("dataInitForVisit",odataTask.getServerData());
                }
                //执行回调
                if(onLoadListener!=null) {
                    onLoadListener.onSuccess("\u7b7e\u5230\u4fe1\u606f");
                }
            }catch (Exception ex){
                //写错误日志
                this.writeErrorLog("dataInitForVisit",userID,ex);
            }
        }
    }
    //endregion

    //region 订单加载
    private void loadSellOrder(String filter,Executor executor,OnLoadListener onLoadListener){
        String userID=this.getUserID();
        String strLastCode=this.getOrderLastCode();
        // Both the user ID and the last code are required; if either is empty, no orders are
        // loaded.
        if(!userID.equals("")&&!strLastCode.equals("")){
            try{
                //增加筛选条件tradefairamount
                OdataTask odataTask;
                //筛选过滤条件
                filter=getFilter(filter);
                //最后获取时间大于访问时间
                filter+=" and EditDate ge "+getLoadDataInfoStrToUser("dataInitForSellOrder")+" and TradeFairAmount eq 0";
                //a_who_sellorder单据编号是-后面有指定字符串，状态是6，7，10，并且业务员是当前用户
                odataTask = new OdataTask("AWhoSellOrder/$count?$filter=(endswith(Code,'-" + strLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID +
                        ")" + " and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                String strCount=odataTask.executeOnExecutor(executor).get();

                if(strCount!=null){
                    //获取总数量
                    int count=Integer.parseInt(strCount);
                    //采用分页模式，每次读取1000条记录，记录同步次数
                    int num=count/1000+(count%1000==0?0:1);
                    if(num>0){
                        for (int i=0;i<num;i++){
                            OdataTask pageTask = new OdataTask("AWhoSellOrder?$expand=A_Who_SellOrderSub($orderby=ED)&$orderby=ED desc&$skip=" + (i * 1000) + "&$top=1000&$filter=(endswith(Code,'-" + strLastCode + "') and (Status eq 6 or Status eq 7 or Status eq 10) and SalesmanOUseID eq " + userID +
                                    ")" + " and ExecutionDate gt (" + DefaultConstant.getOrderLastDate().replace(" ", "T") + "+08:00)" + filter);
                            JSONObject jsonData = new JSONObject(pageTask.executeOnExecutor(executor).get());
                            JSONArray jsonArray = jsonData.getJSONArray("value");
                            ArrayList<String> sqls = new ArrayList<String>();
                            //step1:更改或者新添加订单
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                String orderId=jsonObject.getString("WSeOID").replace("'","''");
                                String strVisID = "NULL";
                                //本地已存在该订单时沿用其签到ID
                                if (DatabaseHelper.getInstance().getCountToUser("Sell", "WSeOID = '" + orderId + "'") == 1) {
                                    // Keeps the visit link made on the device, because the server
                                    // order data is not used for WVisID.
                                    strVisID = DatabaseHelper.getSqliteString(DatabaseHelper.getInstance().getListToUser("select WVisID from Sell where WSeOID = '" + orderId + "';").get(0).get("WVisID"));
                                }
                                // Status is mapped into the IsDel column: 7 becomes 2, 10 becomes
                                // 1, and anything else becomes 0. Under the filter above, that can
                                // only be 6.
                                int orderStatus = jsonObject.getInt("Status");
                                if (orderStatus == 7) {
                                    orderStatus = 2;
                                } else if(orderStatus == 10 ) {
                                    orderStatus = 1;
                                }else{
                                    orderStatus=0;
                                }
                                //订单编号必须以最后代码结尾
                                String code=jsonObject.getString("Code");
                                // The suffix is checked again on the device. An order that fails
                                // this check writes neither the order nor its lines.
                                if(code.endsWith(strLastCode)) {
                                    sqls.add("replace into Sell(WSeOID," +
                                            "Code," +
                                            "DCliID," +
                                            "OWarID," +
                                            "WSaOID," +
                                            "ED," +
                                            "PayType," +
                                            "ShouldAmount," +
                                            "PayAmount," +
                                            "PreferentialAmount," +
                                            "FrontAmount," +
                                            "WVisID," +
                                            "Remarks," +
                                            "IsUp," +
                                            "IsDel," +
                                            "EntryOUseID,"+
                                            "FirstPayAmount,"+
                                            "FirstPreferentialAmount) values ('" +
                                            orderId + "'," +
                                            DatabaseHelper.getSqliteString(code) + "," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("DCliID")) + "," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("OWarID")) + "," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("WSaOID")) + "," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("OrderTime"), jsonObject.getString("ExecutionDate")) + "," +
                                            jsonObject.getInt("PayType") + "," +
                                            jsonObject.getDouble("ShouldAmount") + "," +
                                            jsonObject.getDouble("PayAmount") + "," +
                                            jsonObject.getDouble("PreferentialAmount") + "," +
                                            jsonObject.getDouble("FrontAmount") + "," +
                                            strVisID + "," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("Remarks")) + "," +
                                            "'1','" + orderStatus + "'," +
                                            DatabaseHelper.getSqliteString(jsonObject.getString("EntryOUseID")) + "," +
                                            jsonObject.optDouble("FirstPayAmount", 0)+","+
                                            jsonObject.optDouble("FirstPreferentialAmount",0)+");");

                                    //step2:更改或者新增sub，为了方便就删除重新添加
                                    sqls.add("delete from SellSub where WSeOID = '" + orderId + "';");
                                    JSONArray subArray = jsonObject.getJSONArray("A_Who_SellOrderSub");
                                    for (int k = 0; k < subArray.length(); k++) {
                                        JSONObject subObj = subArray.getJSONObject(k);
                                        // SortID is the line's position in the array, which the
                                        // expand orders by ED, so the first line is 0.
                                        sqls.add("replace into SellSub(WSeOID,MPacID,ProductStatus,Quantity,GiftQuantity,UnitPrice,SortID,WSOSID,PWSOSID,Extend1) values ('" +
                                                orderId + "'," +
                                                DatabaseHelper.getSqliteString(subObj.getString("MPacID")) + "," +
                                                subObj.getInt("ProductStatus") + "," +
                                                subObj.getDouble("Quantity") + "," +
                                                subObj.getDouble("GiftQuantity") + "," +
                                                subObj.getDouble("UnitPrice") + "," +
                                                k + "," +
                                                DatabaseHelper.getSqliteString(subObj.getString("WSOSID")) + "," +
                                                DatabaseHelper.getSqliteString(subObj.getString("PWSOSID")) + "," +
                                                DatabaseHelper.getSqliteString(subObj.getString("Extend1")) + ");");
                                    }
                                }
                            }
                            // Each page is written as one batch, so an exception while building it
                            // leaves that page unwritten.
                            DatabaseHelper.getInstance().execSqlToUser(sqls.toArray(new String[sqls.size()]));

                        }
                    }
                    //修改最近抓取时间
                    setLoadDataInfoStrToUser("dataInitForSellOrder",odataTask.getServerData());
                }
                //执行回调
                if(onLoadListener!=null) {
                    onLoadListener.onSuccess("\u9500\u552e\u5355");
                }
            }catch(Exception ex){
                //写错误日志
                this.writeErrorLog("dataInitForSellOrder",userID,ex);
            }
        }
    }
    //endregion

    //endregion

    //region 接口

    public interface OnLoadListener{
        /**
         * Called after a loader finishes, with a label for what was loaded, even when the count
         * request returned null.
         */
        void onSuccess(String content);
        /**
         * Not called by the loaders in this class; their failures are only written to the error
         * log.
         */
        void onError();
    }


    //endregion


}
