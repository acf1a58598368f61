package com.zallatia.chuangforagent.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadDataManager {
    public void loadPackage(String filterStr, Executor executor, OnLoadListener onLoadListener)
    {
        String userID= getUserID();
        if(!userID.equals(""))
        {
            OdataTask odataTask=null;
            try
            {
                filterStr=getFilter(filterStr)+ " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForPackage");
                odataTask=new OdataTask("APackage/$count?$filter=SL lt 4" + filterStr);
                String serverCount=odataTask.executeOnExecutor(executor).get();
                if(serverCount!=null)
                {
                    int len=1000;
                    int serverCountInt=Integer.parseInt(serverCount);
                    int Loopcount=serverCountInt / len + (serverCountInt % len == 0 ? 0 : 1);
                    if(Loopcount>0)
                    {
                        String editTime=DateTimeHelper.getDateTimeString();
                        for(int i=0;i<Loopcount;i++)
                        {
                            OdataTask odataTask2=new OdataTask("APackage" +
                                    "?$select=MPacID,MProID,MUniID,Status,Coefficient,Price,Price1,Barcode,Specification,CustomBarcode" +
                                    "&$orderby=ED" +
                                    "&$expand=A_Mer_Unit($select=Name,Mnemonic,Status)" +
                                    "&$skip=" + i * len +
                                    "&$top=" + len +
                                    "&$filter=SL lt 4" + filterStr);
                            String result=odataTask2.executeOnExecutor(executor).get();
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("value");
                            List<String> sqlList=new ArrayList<>();
                            for(int k=0;k<jsonArray.length();k++)
                            {
                                JSONObject o = jsonArray.getJSONObject(k);
                                double price=o.getDouble("Price");
                                String packageId= DatabaseHelper.getSqliteString(o.getString("MPacID"));
                                List<HashMap<String,String>> list= DatabaseHelper.getInstance().getListToAgency("SELECT Price,PriceChangeDate FROM Package WHERE MPacID = " + packageId +";");
                                String priceChangeDate;
                                if(list.size()==1 && Double.parseDouble(list.get(0).get("Price"))==price)
                                {
                                    priceChangeDate=list.get(0).get("PriceChangeDate");
                                }else
                                {
                                    priceChangeDate=editTime;
                                }
                                String price1=o.getString("Price1");
                                if(price1==null || (price1.equals("") || price1.equals("null")))price1="NULL";
                                else price1=String.valueOf(Double.parseDouble(price1));
                                sqlList.add("replace into Package(MPacID,MProID,MUniID,Status,Coefficient,Price,Price1,PriceChangeDate,Barcode,Specification,CustomBarcode) values " +
                                        "(" + packageId
                                        + "," + DatabaseHelper.getSqliteString(o.getString("MProID"))
                                        + "," + DatabaseHelper.getSqliteString(o.getString("MUniID"))
                                        + "," + o.getInt("Status")
                                        + "," + o.getInt("Coefficient")
                                        + "," + price
                                        + "," + price1
                                        + ",'" + priceChangeDate + "'"
                                        + "," + DatabaseHelper.getSqliteString(o.getString("Barcode"))
                                        + "," + DatabaseHelper.getSqliteString(o.getString("Specification"))
                                        + "," + DatabaseHelper.getSqliteString(o.getString("CustomBarcode"))
                                        + ");");
                                //本地单位表中没有该商品的单位时，写入单位表
                                int count= DatabaseHelper.getInstance().getCountToAgency("Unit","MUniID = " +
                                        DatabaseHelper.getSqliteString(o.getString("MUniID")));
                                if(count==0)
                                {
                                    JSONObject jsonObjectUnit=o.getJSONObject("A_Mer_Unit");
                                    sqlList.add("replace into Unit(MUniID,Status,Name,Mnemonic) values "+
                                            "("+DatabaseHelper.getSqliteString(o.getString("MUniID"))+
                                            ","+jsonObjectUnit.getInt("Status")+
                                            ","+DatabaseHelper.getSqliteString(jsonObjectUnit.getString("Name"))+
                                            "," +DatabaseHelper.getSqliteString(jsonObjectUnit.getString("Mnemonic"))+
                                            ");");
                                }

                            }
                            DatabaseHelper.getInstance().execSqlToAgency(sqlList.toArray(new String[sqlList.size()]));
                        }
                    }
                    setLoadDataInfoStrToAgency("dataInitForPackage",odataTask.getServerData());

                }

                if (onLoadListener!=null) onLoadListener.onSuccess("商品包装");
            }catch (Exception e)
            {
                writeErrorLog("dataInitForPackage",userID,e);
            }
        }
    }
    private List<HashMap<String,String>> loadPackageClientPrice(String filterStr, Executor executor, OnLoadListener onLoadListener)
    {
        List<HashMap<String,String>> list=new ArrayList<>();
        String userID= getUserID();
        if(!userID.equals(""))
        {
            OdataTask odataTask=null;
            try
            {
                filterStr=getFilter(filterStr)+ " and EditDate ge " + getLoadDataInfoStrToAgencyAddDays("dataInitForPackageClientPrice",7);
                odataTask=new OdataTask("APackageClientPrice/$count?$filter=1 eq 1" + filterStr);
                String serverCount=odataTask.executeOnExecutor(executor).get();
                if(serverCount!=null)
                {
                    int len=1000;
                    int serverCountInt=Integer.parseInt(serverCount);
                    int Loopcount=serverCountInt / len + (serverCountInt % len == 0 ? 0 : 1);
                    if(Loopcount>0)
                    {
                        String editTime=DateTimeHelper.getDateTimeString();
                        for(int i=0;i<Loopcount;i++)
                        {
                            OdataTask odataTask2=new OdataTask("APackageClientPrice" +
                                    "?$select=MPacID,DCliID,Price" +
                                    "&$orderby=ED" +
                                    "&$skip=" + i * len +
                                    "&$top=" + len +
                                    "&$filter=1 eq 1" + filterStr);
                            String result=odataTask2.executeOnExecutor(executor).get();
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("value");
                            String[] sqls=new String[jsonArray.length()];
                            for(int k=0;k<jsonArray.length();k++)
                            {
                                JSONObject o = jsonArray.getJSONObject(k);
                                double price=o.getDouble("Price");
                                String packageId=DatabaseHelper.getSqliteString(o.getString("MPacID"));
                                String clientId=DatabaseHelper.getSqliteString(o.getString("DCliID"));
                                List<HashMap<String,String>> list1= DatabaseHelper.getInstance().getListToAgency("SELECT Price,PriceChangeDate FROM PackageClientPrice WHERE MPacID = " +
                                        packageId + " and DCliID = " +
                                        clientId + ";");
                                String priceChangeDate;
                                if(list1.size()==1 && Double.parseDouble(list1.get(0).get("Price"))==price)
                                {
                                    priceChangeDate=list1.get(0).get("PriceChangeDate");
                                }else
                                {
                                    priceChangeDate=editTime;
                                }
                                sqls[k]="replace into PackageClientPrice(MPacID,DCliID,Price,PriceChangeDate) values " +
                                        "(" + packageId
                                        + "," + clientId
                                        + "," + price
                                        + ",'" + priceChangeDate + "');";

                                HashMap<String,String> hashMap=new HashMap<>();
                                hashMap.put("packageId",packageId.replace("'", ""));
                                hashMap.put("clientId",clientId.replace("'",""));
                                list.add(hashMap);
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(sqls);
                        }
                    }
                    setLoadDataInfoStrToAgency("dataInitForPackageClientPrice",odataTask.getServerData());

                }

                if (onLoadListener!=null) onLoadListener.onSuccess("指定客户价格");
            }catch (Exception e)
            {
                writeErrorLog("dataInitForPackageClientPrice",userID,e);
            }
        }
        return list;
    }
    private List<HashMap<String,String>> loadPackageClientTypePrice(String filterStr, Executor executor, OnLoadListener onLoadListener)
    {
        List<HashMap<String,String>> list=new ArrayList<>();
        String userID= getUserID();
        if(!userID.equals(""))
        {
            OdataTask odataTask=null;
            try
            {
                filterStr=getFilter(filterStr)+ " and EditDate ge " + getLoadDataInfoStrToAgencyAddDays("dataInitForPackageClientTypePrice",7);
                odataTask=new OdataTask("APackageClientTypePrice/$count?$filter=1 eq 1" + filterStr);
                String serverCount=odataTask.executeOnExecutor(executor).get();
                if(serverCount!=null)
                {
                    int len=1000;
                    int serverCountInt=Integer.parseInt(serverCount);
                    int Loopcount=serverCountInt / len + (serverCountInt % len == 0 ? 0 : 1);
                    if(Loopcount>0)
                    {
                        String editTime=DateTimeHelper.getDateTimeString();
                        for(int i=0;i<Loopcount;i++)
                        {
                            OdataTask odataTask2=new OdataTask("APackageClientTypePrice" +
                                    "?$select=MPacID,DClTID,Price" +
                                    "&$orderby=ED" +
                                    "&$skip=" + i * len +
                                    "&$top=" + len +
                                    "&$filter=1 eq 1" + filterStr);
                            String result=odataTask2.executeOnExecutor(executor).get();
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("value");
                            String[] sqls=new String[jsonArray.length()];
                            for(int k=0;k<jsonArray.length();k++)
                            {
                                JSONObject o = jsonArray.getJSONObject(k);
                                double price=o.getDouble("Price");
                                String packageId=DatabaseHelper.getSqliteString(o.getString("MPacID"));
                                String clientTypeId=DatabaseHelper.getSqliteString(o.getString("DClTID"));
                                List<HashMap<String,String>> list1= DatabaseHelper.getInstance().getListToAgency("SELECT Price,PriceChangeDate FROM PackageClientTypePrice WHERE MPacID = " +
                                        packageId + " and DClTID = " +
                                        clientTypeId + ";");
                                String priceChangeDate;
                                if(list1.size()==1 && Double.parseDouble(list1.get(0).get("Price"))==price)
                                {
                                    priceChangeDate=list1.get(0).get("PriceChangeDate");
                                }else
                                {
                                    priceChangeDate=editTime;
                                }
                                sqls[k]="replace into PackageClientTypePrice(MPacID,DClTID,Price,PriceChangeDate) values " +
                                        "(" + packageId
                                        + "," + clientTypeId
                                        + "," + price
                                        + ",'" + priceChangeDate + "');";

                                HashMap<String,String> hashMap=new HashMap<>();
                                hashMap.put("packageId",packageId.replace("'", ""));
                                hashMap.put("clientTypeId",clientTypeId.replace("'",""));
                                list.add(hashMap);
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(sqls);
                        }
                    }
                    setLoadDataInfoStrToAgency("dataInitForPackageClientTypePrice",odataTask.getServerData());

                }

                if (onLoadListener!=null) onLoadListener.onSuccess("指定类别价格");
            }catch (Exception e)
            {
                writeErrorLog("dataInitForPackageClientTypePrice",userID,e);
            }
        }
        return list;
    }
    private List<HashMap<String,String>> loadPackageClientCode(String filterStr, Executor executor, OnLoadListener onLoadListener)
    {
        List<HashMap<String,String>> list=new ArrayList<>();
        String userID= getUserID();
        if(!userID.equals(""))
        {
            try
            {
                filterStr=getFilter(filterStr)+ " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForPackageClientCode");
                OdataTask odataTask=new OdataTask("APackageClientCode/$count?$filter=1 eq 1" + filterStr);
                String serverCount=odataTask.executeOnExecutor(executor).get();
                if(serverCount!=null)
                {
                    int len=1000;
                    int serverCountInt=Integer.parseInt(serverCount);
                    int Loopcount=serverCountInt / len + (serverCountInt % len == 0 ? 0 : 1);
                    if(Loopcount>0)
                    {
                        for(int i=0;i<Loopcount;i++)
                        {
                            OdataTask odataTask2=new OdataTask("APackageClientCode" +
                                    "?$select=MPacID,DCliID,Code" +
                                    "&$orderby=ED" +
                                    "&$skip=" + i * len +
                                    "&$top=" + len +
                                    "&$filter=1 eq 1" + filterStr);
                            String result=odataTask2.executeOnExecutor(executor).get();
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("value");
                            String[] sqls=new String[jsonArray.length()];
                            for(int k=0;k<jsonArray.length();k++)
                            {
                                JSONObject o = jsonArray.getJSONObject(k);
                                String code=DatabaseHelper.getSqliteString(o.getString("Code"));
                                String packageId=DatabaseHelper.getSqliteString(o.getString("MPacID"));
                                String clientId=DatabaseHelper.getSqliteString(o.getString("DCliID"));
                                sqls[k]="replace into PackageClientCode(MPacID,DCliID,Code) values " +
                                        "(" + packageId
                                        + "," + clientId
                                        + "," + code + ");";

                                HashMap<String,String> hashMap=new HashMap<>();
                                hashMap.put("packageId",packageId.replace("'", ""));
                                hashMap.put("clientId",clientId.replace("'",""));
                                list.add(hashMap);
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(sqls);
                        }
                    }
                    setLoadDataInfoStrToAgency("dataInitForPackageClientCode",odataTask.getServerData());

                }

                if (onLoadListener!=null) onLoadListener.onSuccess("商品店内码");
            }catch (Exception e)
            {
                writeErrorLog("dataInitForPackageClientCode",userID,e);
            }
        }

        return list;
    }
    private List<HashMap<String,String>> loadPackageClientTypeCode(String filterStr, Executor executor, OnLoadListener onLoadListener)
    {
        List<HashMap<String,String>> list=new ArrayList<>();
        String userID= getUserID();
        if(!userID.equals(""))
        {
            try
            {
                filterStr=getFilter(filterStr)+ " and EditDate ge " + getLoadDataInfoStrToAgency("dataInitForPackageClientTypeCode");
                OdataTask odataTask=new OdataTask("APackageClientTypeCode/$count?$filter=1 eq 1" + filterStr);
                String serverCount=odataTask.executeOnExecutor(executor).get();
                if(serverCount!=null)
                {
                    int len=1000;
                    int serverCountInt=Integer.parseInt(serverCount);
                    int Loopcount=serverCountInt / len + (serverCountInt % len == 0 ? 0 : 1);
                    if(Loopcount>0)
                    {
                        for(int i=0;i<Loopcount;i++)
                        {
                            OdataTask odataTask2=new OdataTask("APackageClientTypeCode" +
                                    "?$select=MPacID,DClTID,Code" +
                                    "&$orderby=ED" +
                                    "&$skip=" + i * len +
                                    "&$top=" + len +
                                    "&$filter=1 eq 1" + filterStr);
                            String result=odataTask2.executeOnExecutor(executor).get();
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("value");
                            String[] sqls=new String[jsonArray.length()];
                            for(int k=0;k<jsonArray.length();k++)
                            {
                                JSONObject o = jsonArray.getJSONObject(k);
                                String code=DatabaseHelper.getSqliteString(o.getString("Code"));
                                String packageId=DatabaseHelper.getSqliteString(o.getString("MPacID"));
                                String clientTypeId=DatabaseHelper.getSqliteString(o.getString("DClTID"));
                                sqls[k]="replace into PackageClientTypeCode(MPacID,DClTID,Code) values " +
                                        "(" + packageId
                                        + "," + clientTypeId
                                        + "," + code + ");";

                                HashMap<String,String> hashMap=new HashMap<>();
                                hashMap.put("packageId",packageId.replace("'", ""));
                                hashMap.put("clientTypeId",clientTypeId.replace("'",""));
                                list.add(hashMap);
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(sqls);
                        }
                    }
                    setLoadDataInfoStrToAgency("dataInitForPackageClientTypeCode",odataTask.getServerData());

                }

                if (onLoadListener!=null) onLoadListener.onSuccess("商品店内码");
            }catch (Exception e)
            {
                writeErrorLog("dataInitForPackageClientTypeCode",userID,e);
            }
        }
        return list;
    }
public interface OnLoadListener {
    void onSuccess(String info);
    void onError();
}
}
