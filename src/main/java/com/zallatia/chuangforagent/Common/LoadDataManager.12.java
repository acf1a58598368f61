package com.zallatia.chuangforagent.Common;

import android.os.AsyncTask;
import android.text.TextUtils;
import com.zallatia.chuangforagent.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Applies server change notifications: each change code either reloads data from the server
// or deletes/updates the matching local rows.
public class LoadDataManager {

    /**
     * This is the callback used by callers that want to know when a load ends. doUpdate passes no
     * listener to any load.
     */
    public interface OnLoadListener
    {
        void onSuccess(String dataInitTime);
        void onError();
    }

    /**
     * Applies one change notification. The method is synchronized, so notifications are applied
     * one at a time, and each case's deletes and reloads finish before the next notification
     * starts. The payload's "Value" field is itself a JSON string that is parsed a second time
     * here. A code that matches no case is ignored.
     */
    public synchronized void doUpdate(JSONObject data) throws Exception {
        OdataTask task;
        JSONArray valueArray;
        JSONObject value = new JSONObject(data.getString("Value"));
        JSONObject jsonDataObject = null;
        // "Data" is optional. Every case that reads jsonDataObject throws a NullPointerException
        // when the notification carries no "Data" object. Only the plain reload cases and cases
        // "2" and "0" work without it.
        if(value.has("Data")) jsonDataObject = value.getJSONObject("Data");
        String code = value.getString("Code");
        switch (code)
        {
            case "101"://Unit
                // SERIAL_EXECUTOR is the executor that runs AsyncTasks one after another in
                // submission order. Passing it to every load keeps the loads from running in
                // parallel with each other.
                loadUnit(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "102"://Brand
                loadBrand(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "103"://ProductType
                loadProductType(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "104"://Product
                // A product change also reloads product combinations and packages. The three loads
                // are issued in this order.
                loadProduct(null,AsyncTask.SERIAL_EXECUTOR,null);
                loadProductCombine(null,AsyncTask.SERIAL_EXECUTOR,null);
                loadPackage(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "204":
                JSONArray proidJsonArray = jsonDataObject.getJSONArray("ids");
                String[] ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    // Single quotes are stripped from each id before it is wrapped in quotes, so
                    // an id cannot end the SQL literal early. For example, ids ["a","b"] become
                    // the IN list 'a','b'.
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                String proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from Product where MProID in("+proidStr+");"
                });
                // The Product rows and the Package rows that share the deleted MProID values are
                // both removed.
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from Package where MProID in("+proidStr+");"
                });
                break;
            case "105"://PackageClientPrice
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                if (proidJsonArray.length() > 0) {
                    // When the only id is exactly this fixed value, the per-package reconcile is
                    // skipped. Instead, the stored dataInitForPackageClientPrice value is set to
                    // null, the whole table is emptied and everything is reloaded.
                    if(proidJsonArray.length() == 1 && proidJsonArray.getString(0).equals("00000000-0000-0000-0000-000000000000")) {
                        DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForPackageClientPrice", null);
                        DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                "delete from PackageClientPrice;"
                        });
                        loadPackageClientPrice(null,AsyncTask.SERIAL_EXECUTOR,null);
                    }
                    else {
                        ids0 = new String[proidJsonArray.length()];
                        String client = jsonDataObject.getString("clientID");
                        List<String> strings = new ArrayList<>();
                        for (int i = 0; i < proidJsonArray.length(); i++) {
                            // Quotes are stripped here as well. The bare id is both used in the
                            // server filter and kept in strings for matching against the returned
                            // packageId values.
                            String pid = proidJsonArray.getString(i).replace("'", "");
                            ids0[i] = "MPacID eq " + pid;
                            strings.add(pid);
                        }
                        // The ids are queried in groups of 10. Every id the server returns under
                        // "packageId" is removed from strings. Whatever is left no longer exists
                        // on the server for this client and is deleted locally below. This only
                        // works if the ids sent match the returned packageId values exactly,
                        // because a mismatch leaves the id in strings and deletes its row.
                        String[][] ids = splitArray(ids0);
                        for (String[] id : ids) {
                            try {
                                List<HashMap<String, String>> lists = loadPackageClientPrice("DCliID eq (" + client + ") and (" + TextUtils.join(" or ", id) + ")", AsyncTask.SERIAL_EXECUTOR, null);
                                for (HashMap<String, String> hashMap : lists) {
                                    strings.remove(hashMap.get("packageId"));
                                }
                            } catch (Exception e) {
                                throw e;
                            }
                        }
                        // The deletes run only after every group has been queried. If any group
                        // throws, the exception leaves doUpdate and no local row is deleted.
                        if (strings.size() > 0) {
                            String[] exSqls = new String[strings.size()];
                            for (int i = 0; i < strings.size(); i++) {
                                exSqls[i] = "delete from PackageClientPrice where DCliID = '" + escapeSqlText(client) + "' and MPacID = '" + strings.get(i) + "';";
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(exSqls);
                        }
                    }
                }
                break;
            case "106"://Warehouse
                loadWarehouse(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "206":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from Warehouse where OWarID in("+proidStr+");"
                });
                break;
            case "107"://Supplier
                loadSupplier(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "207":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from Supplier where DSupID in("+proidStr+");"
                });
                break;
            case "108"://ClientType
                loadClientType(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "208":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from ClientType where DClTID in("+proidStr+");"
                });
                break;
            case "109"://PaymentType
                loadPaymentType(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "209":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from PaymentType where DPaTID in("+proidStr+");"
                });
                break;
            case "110"://User
                loadUser(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "210":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from User where OUseID in("+proidStr+");"
                });
                break;
            case "113"://CustomProductType
                loadCustomProductType(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "114"://PackageClientCode
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                if (proidJsonArray.length() > 0) {
                    ids0 = new String[proidJsonArray.length()];
                    String client = jsonDataObject.getString("clientID");
                    List<String> strings = new ArrayList<>();
                    for (int i = 0; i < proidJsonArray.length(); i++) {
                        String pid = proidJsonArray.getString(i).replace("'", "");
                        ids0[i] = "MPacID eq " + pid;
                        strings.add(pid);
                    }
                    // This is the same reconcile as code 105, applied to PackageClientCode.
                    // Requested ids that the server does not return are deleted locally for this
                    // client.
                    String[][] ids = splitArray(ids0);
                    for (String[] id : ids) {
                        try {
                            List<HashMap<String, String>> lists = loadPackageClientCode("DCliID eq (" + client + ") and (" + TextUtils.join(" or ", id) + ")", AsyncTask.SERIAL_EXECUTOR, null);
                            for (HashMap<String, String> hashMap : lists) {
                                strings.remove(hashMap.get("packageId"));
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                    if (strings.size() > 0) {
                        String[] exSqls = new String[strings.size()];
                        for (int i = 0; i < strings.size(); i++) {
                            exSqls[i] = "delete from PackageClientCode where DCliID = '" + escapeSqlText(client) + "' and MPacID = '" + strings.get(i) + "';";
                        }
                        DatabaseHelper.getInstance().execSqlToAgency(exSqls);
                    }
                }
                break;
            case "115"://InformationType
                loadInformationType(AsyncTask.SERIAL_EXECUTOR);
                break;
            case "215":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from InformationType where DInTID in("+proidStr+");"
                });
                break;
            case "111"://PackageClientTypePrice
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                if (proidJsonArray.length() > 0) {
                    // This branch works like the single fixed-id branch of code 105, but for
                    // PackageClientTypePrice.
                    if(proidJsonArray.length() == 1 && proidJsonArray.getString(0).equals("00000000-0000-0000-0000-000000000000")) {
                        // Unlike code 105, any failure while clearing or reloading is caught and
                        // dropped here. doUpdate then returns normally, and the table may be left
                        // empty.
                        try {
                            DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForPackageClientTypePrice", null);
                            DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                                    "delete from PackageClientTypePrice;"
                            });
                            loadPackageClientTypePrice(null, AsyncTask.SERIAL_EXECUTOR, null);
                        }catch (Exception e){}

                    }
                    else {
                        ids0 = new String[proidJsonArray.length()];
                        String client = jsonDataObject.getString("clientTypeID");
                        List<String> strings = new ArrayList<>();
                        for (int i = 0; i < proidJsonArray.length(); i++) {
                            String pid = proidJsonArray.getString(i).replace("'", "");
                            ids0[i] = "MPacID eq " + pid;
                            strings.add(pid);
                        }
                        // This is the same reconcile as code 105, keyed on the client type
                        // ("clientTypeID" and DClTID) instead of the client.
                        String[][] ids = splitArray(ids0);
                        for (String[] id : ids) {
                            try {
                                List<HashMap<String, String>> lists = loadPackageClientTypePrice("DClTID eq (" + client + ") and (" + TextUtils.join(" or ", id) + ")", AsyncTask.SERIAL_EXECUTOR, null);
                                for (HashMap<String, String> hashMap : lists) {
                                    strings.remove(hashMap.get("packageId"));
                                }
                            } catch (Exception e) {
                                throw e;
                            }
                        }
                        if (strings.size() > 0) {
                            String[] exSqls = new String[strings.size()];
                            for (int i = 0; i < strings.size(); i++) {
                                exSqls[i] = "delete from PackageClientTypePrice where DClTID = '" + escapeSqlText(client) + "' and MPacID = '" + strings.get(i) + "';";
                            }
                            DatabaseHelper.getInstance().execSqlToAgency(exSqls);
                        }
                    }
                }
                break;
            case "213":
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                ids0 = new String[proidJsonArray.length()];
                for (int i = 0; i < proidJsonArray.length(); i++) {
                    String pid = proidJsonArray.getString(i).replace("'","");
                    ids0[i] = "'"+pid+"'";
                }
                proidStr = TextUtils.join(",",ids0);
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{
                        "delete from CustomProductType where MCPTID in("+proidStr+");"
                });
                break;
            case "119"://PackageClientTypeCode
                proidJsonArray = jsonDataObject.getJSONArray("ids");
                if (proidJsonArray.length() > 0) {
                    ids0 = new String[proidJsonArray.length()];
                    String client = jsonDataObject.getString("clientTypeID");
                    List<String> strings = new ArrayList<>();
                    for (int i = 0; i < proidJsonArray.length(); i++) {
                        String pid = proidJsonArray.getString(i).replace("'", "");
                        ids0[i] = "MPacID eq " + pid;
                        strings.add(pid);
                    }
                    // This is the same reconcile as code 111, applied to PackageClientTypeCode.
                    String[][] ids = splitArray(ids0);
                    for (String[] id : ids) {
                        try {
                            List<HashMap<String, String>> lists = loadPackageClientTypeCode("DClTID eq (" + client + ") and (" + TextUtils.join(" or ", id) + ")", AsyncTask.SERIAL_EXECUTOR, null);
                            for (HashMap<String, String> hashMap : lists) {
                                strings.remove(hashMap.get("packageId"));
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                    if (strings.size() > 0) {
                        String[] exSqls = new String[strings.size()];
                        for (int i = 0; i < strings.size(); i++) {
                            exSqls[i] = "delete from PackageClientTypeCode where DClTID = '" + escapeSqlText(client) + "' and MPacID = '" + strings.get(i) + "';";
                        }
                        DatabaseHelper.getInstance().execSqlToAgency(exSqls);
                    }
                }
                break;
            case "131":
                String userID0 = getUserID();
                // This case acts only when a user ID is set and the notification names that user.
                // Notifications for other users are ignored.
                if(!userID0.equals("") && jsonDataObject.getString("id").equals(userID0)) {
                    try {
                        task = new OdataTask("AUser?$select=Name,Phone,LineType,TodayLine&$filter=OUseID eq (" + userID0 + ")");
                        JSONObject jobj = new JSONObject(task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get());
                        valueArray = jobj.getJSONArray("value");
                        Integer lineType = 0;
                        for (int i = 0; i < valueArray.length(); i++) {
                            MyApplication.getInstance().setUserName(valueArray.getJSONObject(i).getString("Name"));
                            MyApplication.getInstance().setUserPhone(valueArray.getJSONObject(i).getString("Phone"));
                            lineType = valueArray.getJSONObject(i).getInt("LineType");
                            MyApplication.getInstance().setLineType(lineType);
                            // TodayLine is read and stored only when LineType is 1. For other line
                            // types, the previously stored line ID is left unchanged.
                            if (lineType == 1) {
                                String lineID = valueArray.getJSONObject(i).getString("TodayLine");
                                MyApplication.getInstance().setLineID(lineID);
                            }
                        }
                        // Each table is reset and reloaded in this order: Line, LineClient,
                        // Client, then ProductQuantity. For each one, its dataInitFor value is set
                        // to null and its rows are deleted before the reload.
                        DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForLine", null);
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                "delete from Line;"
                        });
                        loadLine(null, AsyncTask.SERIAL_EXECUTOR, null);

                        DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForLineClient", null);
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                "delete from LineClient;"
                        });
                        loadLineClient(null, AsyncTask.SERIAL_EXECUTOR, null);

                        DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForClient", null);
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                "delete from Client;"
                        });
                        loadClient(null, AsyncTask.SERIAL_EXECUTOR, null);

                        DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForProductQuantity", null);
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                "delete from ProductQuantity;"
                        });
                        // Only quantities where at least one of the three values is nonzero are
                        // fetched. Products with all three values at zero stay absent after the
                        // delete.
                        loadLineProductQuantity("(Quantity ne 0 or FreezeQuantity ne 0 or AvailableQuantity ne 0)", AsyncTask.SERIAL_EXECUTOR, null);
                    } catch (Exception e) {
                        throw e;
                    }
                }
                break;
            case "132":
                String linid = jsonDataObject.getString("id");
                try {
                    loadLine("DLinID eq " + linid, AsyncTask.SERIAL_EXECUTOR, null);
                    // Existing links for this line are deleted before the reload, so any client
                    // removed from the line on the server drops out locally.
                    DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from LineClient where DLinID = '" + escapeSqlText(linid) + "';"});
                    loadLineClient("DLinID eq " + linid, AsyncTask.SERIAL_EXECUTOR, null);
                    // The clients are selected through their LineClient links, so every client
                    // attached to this line is refreshed.
                    loadClient("A_Dic_LineClient/any(x:x/DLinID eq (" + linid + "))", AsyncTask.SERIAL_EXECUTOR, null);

                    // After a line change, all cached product quantities are thrown away and
                    // reloaded, not only those for this line.
                    DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForProductQuantity", null);
                    DatabaseHelper.getInstance().execSqlToUser(new String[]{
                            "delete from ProductQuantity;"
                    });
                    loadLineProductQuantity("(Quantity ne 0 or FreezeQuantity ne 0 or AvailableQuantity ne 0)", AsyncTask.SERIAL_EXECUTOR, null);
                } catch (Exception e) {
                    throw e;
                }
                break;
            case "232":
                String delLineId = jsonDataObject.getString("id");
                // The line row and its client links are both deleted, so no orphan LineClient rows
                // stay behind.
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from Line where DLinID = '" + escapeSqlText(delLineId) + "';"});
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from LineClient where DLinID = '" + escapeSqlText(delLineId) + "';"});
                break;
            case "133":
                String cliid = jsonDataObject.getString("id");
                try {
                    loadClient("DCliID eq " + cliid, AsyncTask.SERIAL_EXECUTOR, null);
                    // The client's old links are cleared before its links are reloaded, so links
                    // removed on the server disappear locally.
                    DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from LineClient where DCliID = '" + escapeSqlText(cliid) + "';"});
                    loadLineClient("DCliID eq " + cliid,AsyncTask.SERIAL_EXECUTOR,null);
                } catch (Exception e) {
                    throw e;
                }
                break;
            case "233":
                String delClientId = jsonDataObject.getString("id");
                // The client row and all of its LineClient links are both removed.
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from Client where DCliID = '" + escapeSqlText(delClientId) + "';"});
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"delete from LineClient where DCliID = '" + escapeSqlText(delClientId) + "';"});
                break;
            case "2":
                String 用户id0 = MyApplication.getInstance().getUserID();
                // This case runs only while a user ID is set. The stored features code is
                // replaced, and MainActivity.menuChange is raised.
                if(!用户id0.equals("")){
                    try{
                        String urlStr1 = "https://web.zallatia.com/App/FeaturesCode";
                        HttpTask httpTask = new HttpTask(urlStr1, "POST");
                        String result1 = null;
                        // get() blocks this thread until the POST completes. The response must
                        // contain a "code" field, or getString throws and the exception leaves
                        // doUpdate.
                        result1 = httpTask.execute().get();
                        JSONObject jsonObject = new JSONObject(result1);
                        String code0 = jsonObject.getString("code");
                        MyApplication.getInstance().setUserFeaturesCode(code0);
                        MainActivity.menuChange = true;
                    }catch (Exception e) {
                        throw e;
                    }
                }
                break;
            case "134":
                loadSalesOrderForDelivery(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "234":
                String 销售出库id = jsonDataObject.getString("id");
                // Each flag is written only when it is present in the notification, so a missing
                // flag leaves the local value unchanged. The values are read with getInt, so each
                // must be numeric.
                if(jsonDataObject.has("IsDelivery")) DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Sales set IsDelivery=" + jsonDataObject.getInt("IsDelivery") + " where WSaOID = '" + escapeSqlText(销售出库id) + "'"});
                if(jsonDataObject.has("IsTransfer")) DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Sales set IsTransfer=" + jsonDataObject.getInt("IsTransfer") + " where WSaOID = '" + escapeSqlText(销售出库id) + "'"});
                break;
            case "135":
                loadBuyGift(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "235":
                String 买赠信息id = jsonDataObject.getString("id");
                // The BuyGiftSub child rows are deleted before their BuyGift parent row.
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + escapeSqlText(买赠信息id) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGift where ABuGID = '" + escapeSqlText(买赠信息id) + "';"});
                break;
            case "136":
                loadBuyGiftClient(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "236":
                String 买赠信息id0 = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftSub where ABuGID = '" + escapeSqlText(买赠信息id0) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGift where ABuGID = '" + escapeSqlText(买赠信息id0) + "';"});
                break;
            case "170":
                loadBuyGiftReturn(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "270":
                String 买赠信息id1 = jsonDataObject.getString("id");
                // The BuyGiftReturnSub child rows are deleted before their BuyGiftReturn parent
                // row.
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + escapeSqlText(买赠信息id1) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturn where ABGRID = '" + escapeSqlText(买赠信息id1) + "';"});
                break;
            case "171":
                loadBuyGiftClientReturn(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "271":
                String 买赠信息id2 = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturnSub where ABGRID = '" + escapeSqlText(买赠信息id2) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from BuyGiftReturn where ABGRID = '" + escapeSqlText(买赠信息id2) + "';"});
                break;
            case "137":
                loadProductPromotion(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "237":
                String 商品促销信息id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductPromotion where MProID = '" + escapeSqlText(商品促销信息id) + "';"});
                break;
            case "138":
                loadProductClientPromotion(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "238":
                String 客户商品促销信息id = jsonDataObject.getString("id");
                String 客户商品促销信息clientID = jsonDataObject.getString("clientID");
                // Only the promotion row for this product and this client is removed. Rows for the
                // same product and other clients are kept.
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductClientPromotion where MProID = '" + escapeSqlText(客户商品促销信息id) + "' and DCliID = '" + escapeSqlText(客户商品促销信息clientID) + "' ;"});
                break;
            case "139":
                loadProductClientTypePromotion(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "239":
                String 类型商品促销信息id = jsonDataObject.getString("id");
                String 类型商品促销信息clientTypeID = jsonDataObject.getString("clientTypeID");
                // Only the promotion row for this product and this client type is removed.
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from ProductClientTypePromotion where MProID = '" + escapeSqlText(类型商品促销信息id) + "' and DClTID = '" + escapeSqlText(类型商品促销信息clientTypeID) + "' ;"});
                break;
            case "141":
                String 销售订单id = jsonDataObject.getString("id");
                try {
                    loadSellOrder("WSeOID eq " + 销售订单id,AsyncTask.SERIAL_EXECUTOR,null);
                } catch (Exception e) {
                    throw e;
                }
                break;
            case "241":
                String 订货id = jsonDataObject.getString("id");
                // The order is not removed locally. It is marked with IsDel='2' instead. The other
                // document deletes below follow the same rule.
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Sell set IsDel='2' where WSeOID = '" + escapeSqlText(订货id) + "'"});
                break;
            case "142":
                loadSalesOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "242":
                String 销售id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Sales set IsDel='2' where WSaOID = '" + escapeSqlText(销售id) + "'"});
                break;
            case "143":
                loadExchangeOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "243":
                String 兑换id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Exchange set IsDel='2' where WExOID = '" + escapeSqlText(兑换id) + "'"});
                break;
            case "144":
                loadReturnOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "244":
                String 退货id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Return set IsDel='2' where WReOID = '" + escapeSqlText(退货id) + "'"});
                break;
            case "145":
                String 签收id = jsonDataObject.getString("id");
                try {
                    loadCheckoutOrder("RCCOID eq " + 签收id,AsyncTask.SERIAL_EXECUTOR,null);
                } catch (Exception e) {
                    throw e;
                }
                break;
            case "146":
                loadCheckoutOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "246":
                String 预收id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Prepay set IsDel='2' where RCPOID = '" + escapeSqlText(预收id) + "'"});
                break;
            case "147":
                loadPaymentOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "247":
                String 支出id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Payment set IsDel='2' where RPaOID = '" + escapeSqlText(支出id) + "'"});
                break;
            case "148":
                loadTransferOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "248":
                String 移库id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Transfer set IsDel='2' where ITrOID = '" + escapeSqlText(移库id) + "'"});
                break;
            case "249":
                String 盘点id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Stocktake set IsDel='2' where IStOID = '" + escapeSqlText(盘点id) + "'"});
                break;
            case "150":
                loadPurDeliveryOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "250":
                String 采购入库id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update PurDelivery set IsDel='2' where PDeOID = '" + escapeSqlText(采购入库id) + "'"});
                break;
            case "151":
                loadPurReturnOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "251":
                String 采购退货id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update PurReturn set IsDel='2' where PReOID = '" + escapeSqlText(采购退货id) + "'"});
                break;
            case "152":
                loadPurCheckoutOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "153":
                loadPurPrepayOrder(null,AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "253":
                String 采购预付id = jsonDataObject.getString("id");
                DatabaseHelper.getInstance().execSqlToUser(new String[]{"update PurPrepay set IsDel='2' where RSPOID = '" + escapeSqlText(采购预付id) + "'"});
                break;
            case "161"://更新客户账款信息
                String 账款信息0客户id = jsonDataObject.getString("id");
                // The update applies only when exactly one local Client row has this id. A client
                // that is not cached, or that is duplicated, is skipped.
                int count161 = DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + escapeSqlText(账款信息0客户id) + "'");
                if (count161 == 1)
                {
                    String arrearsDate = null;
                    double arrears = 0;
                    if (jsonDataObject.has("Arrears")) {
                        arrears = jsonDataObject.getDouble("Arrears");
                        // Arrears is written only when it is sent. ArrearsDate is always written,
                        // and when it is absent it is stored as an empty string.
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Client set " + "Arrears=" + arrears + " where DCliID = '" + escapeSqlText(账款信息0客户id) + "'"});
                    }
                    if (jsonDataObject.has("ArrearsDate")) {
                        arrearsDate = jsonDataObject.getString("ArrearsDate");
                    } else arrearsDate = "";
                    DatabaseHelper.getInstance().execSqlToUser(new String[]{
                            "update Client set " + "ArrearsDate=" + "'" + escapeSqlText(arrearsDate) + "'" + " where DCliID = '" + escapeSqlText(账款信息0客户id) + "'"
                    });
                }
                break;
            case "162"://更新客户账款信息
                String 账款信息1客户id = jsonDataObject.getString("id");
                // Prepay is written only when it is sent and exactly one matching client is
                // cached.
                if (jsonDataObject.has("Prepay") && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + escapeSqlText(账款信息1客户id) + "'") == 1)
                {
                    DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Client set Prepay=" + jsonDataObject.getDouble("Prepay") + " where DCliID = '" + escapeSqlText(账款信息1客户id) + "'"});
                }
                break;
            case "163"://更新供应商账款信息
                String 账款信息0供应商id = jsonDataObject.getString("id");
                // Codes 163 and 164 apply the same one-row guard to Supplier in the agency
                // database.
                if (jsonDataObject.has("Arrears") && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + escapeSqlText(账款信息0供应商id) + "'") == 1)
                {
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Supplier set Arrears=" + jsonDataObject.getDouble("Arrears") + " where DSupID = '" + escapeSqlText(账款信息0供应商id) + "'"});
                }
                break;
            case "164"://更新供应商账款信息
                String 账款信息1供应商id = jsonDataObject.getString("id");
                if (jsonDataObject.has("Prepay") && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + escapeSqlText(账款信息1供应商id) + "'") == 1)
                {
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"update Supplier set Prepay=" + jsonDataObject.getDouble("Prepay") + " where DSupID = '" + escapeSqlText(账款信息1供应商id) + "'"});
                }
                break;
            case "165"://商品数量更新
                String 商品数量0仓库id = jsonDataObject.getString("warehouseID");
                // The update applies only when some local Line uses this warehouse as its sell or
                // sales warehouse. Other warehouses are ignored.
                int wct0 = DatabaseHelper.getInstance().getCountToUser("Line", "SellOWarID = '" + escapeSqlText(商品数量0仓库id) + "' or SalesOWarID = '" + escapeSqlText(商品数量0仓库id) + "'");
                if(wct0 > 0){
                    // When both "ids" and "productFilter" are sent, "ids" wins and the filter is
                    // not used. An empty "ids" array does nothing.
                    if(jsonDataObject.has("ids")) {
                        JSONArray proidJsonArray0 = jsonDataObject.getJSONArray("ids");
                        if (proidJsonArray0.length() > 0) {
                            String[] ids = new String[proidJsonArray0.length()];
                            for (int i = 0; i < proidJsonArray0.length(); i++) {
                                String pid = proidJsonArray0.getString(i).replace("'", "");
                                ids[i] = "MProID eq " + pid;
                            }
                            String[][] idGroups = splitArray(ids);
                            for (String[] id : idGroups) {
                                try {
                                    // Quantities are loaded for this warehouse in groups of 10
                                    // products per request.
                                    loadLineProductQuantity("OWarID eq " + 商品数量0仓库id + " and (" + TextUtils.join(" or ", id) + ")", AsyncTask.SERIAL_EXECUTOR, null);
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                        }
                    }
                    else if(jsonDataObject.has("productFilter")){
                        try {
                            String productFilter0 = jsonDataObject.getString("productFilter");
                            // productFilter is inserted into the server filter exactly as
                            // received, wrapped only in parentheses.
                            loadLineProductQuantity("OWarID eq " + 商品数量0仓库id + " and (" + productFilter0 + ")", AsyncTask.SERIAL_EXECUTOR, null);
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                }
                break;
            case "265"://商品数量全部更新
                String 商品数量仓库id = jsonDataObject.getString("id");
                // Only this warehouse's ProductQuantity rows are deleted. Quantities for other
                // warehouses are kept.
                DatabaseHelper.getInstance().setLoadDataInfoToUser("dataInitForProductQuantity", null);
                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                        "delete from ProductQuantity where OWarID = '"+escapeSqlText(商品数量仓库id)+"';"
                });
                try {
                    loadLineProductQuantity("(Quantity ne 0 or FreezeQuantity ne 0 or AvailableQuantity ne 0) and OWarID eq "+商品数量仓库id,AsyncTask.SERIAL_EXECUTOR,null);
                } catch (Exception e) {
                    throw e;
                }
                break;
            case "166":
                String 经纬度客户id = jsonDataObject.getString("id");
                // Coordinates are written only when both are sent and exactly one local client
                // matches.
                if(jsonDataObject.has("Longitude") && jsonDataObject.has("Latitude")) {
                    int count166 = DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + escapeSqlText(经纬度客户id) + "'");
                    if (count166 == 1) {
                        DatabaseHelper.getInstance().execSqlToUser(new String[]{"update Client set " + "Longitude=" + DatabaseHelper.getSqliteString(jsonDataObject.getString("Longitude")) + ",Latitude=" + DatabaseHelper.getSqliteString(jsonDataObject.getString("Latitude")) + " where DCliID = '" + escapeSqlText(经纬度客户id) + "'"});
                    }
                }
                break;
            case "167":
                loadUserBrand(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "168":
                userID0 = getUserID();
                // The user's client types are reloaded only when the notification names the
                // current user.
                if(!userID0.equals("") && userID0.equals(jsonDataObject.getString("id"))) loadUserClientType(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "199":
                loadSetting(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "0":
                try {
                    String urlStr1 = "https://web.zallatia.com/App/StableVersion?t=1";
                    HttpTask httpTask = new HttpTask(urlStr1, "POST");
                    String result1 = null;
                    // The "v" field of the response is stored as the maximum app version. A
                    // response without "v" throws.
                    result1 = httpTask.execute().get();
                    JSONObject jsonObject = new JSONObject(result1);
                    String serverVersion = jsonObject.getString("v");
                    MyApplication.getInstance().setMaxAppVersion(serverVersion);
                }catch (Exception e){
                    throw e;
                }
                break;
            case "175"://PrizeProof
                loadPrizeProof(AsyncTask.SERIAL_EXECUTOR,null);
                break;
            case "275":
                String proofid = jsonDataObject.getString("id");
                // Both child tables, PrizeProofSub and PrizeProofProduct, are cleared before the
                // PrizeProof row itself.
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofSub where APrPID = '" + escapeSqlText(proofid) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProofProduct where APrPID = '" + escapeSqlText(proofid) + "';"});
                DatabaseHelper.getInstance().execSqlToAgency(new String[]{"delete from PrizeProof where APrPID = '" + escapeSqlText(proofid) + "';"});
                break;
            case "116":
                String 客户是否可销售MPROid = jsonDataObject.getString("p");
                String 客户是否可销售MDClIid = jsonDataObject.getString("d");
                int isc = jsonDataObject.getInt("t");
                // A "t" of 1 removes the no-sell row for this product and client. A "t" of 0
                // fetches that row from the server. Any other value is ignored.
                if(isc == 1){
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"Delete from ProductClientNoSell where MProID = '" + escapeSqlText(客户是否可销售MPROid) + "' and DCliID = '" + escapeSqlText(客户是否可销售MDClIid) + "'"});
                }
                else if(isc == 0){
                    loadProductClientNoSell("(DCliID eq (" + 客户是否可销售MDClIid + ") and MProID eq (" + 客户是否可销售MPROid + "))", AsyncTask.SERIAL_EXECUTOR, null);
                }
                break;
            case "118":
                String 类型是否可销售MPROid = jsonDataObject.getString("p");
                String 类型是否可销售MDClTid = jsonDataObject.getString("d");
                int itc = jsonDataObject.getInt("t");
                // This is the same rule as code 116, keyed on the client type.
                if(itc == 1){
                    DatabaseHelper.getInstance().execSqlToAgency(new String[]{"Delete from ProductClientTypeNoSell where MProID = '" + escapeSqlText(类型是否可销售MPROid) + "' and DClTID = '" + escapeSqlText(类型是否可销售MDClTid) + "'"});
                }
                else if(itc == 0){
                    loadProductClientTypeNoSell("(DClTID eq (" + 类型是否可销售MDClTid + ") and MProID eq (" + 类型是否可销售MPROid + "))", AsyncTask.SERIAL_EXECUTOR, null);
                }
                break;
            case "117":
                //LockTime
                String local = jsonDataObject.getString("time");
                String setting = DatabaseHelper.getInstance().getSettingValueToUser("LastLockTime", "2018-10-01 00:00:00");
                // The setting is written only when the received time differs from the stored one.
                // The default value passed here matters only for that comparison.
                if(!setting.equals(local)){
                    DatabaseHelper.getInstance().setSettingValueToUser("LastLockTime", local);
                }
                break;
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal. For example, a'b
     * becomes a''b. A null input returns null, and string concatenation then writes the text null
     * into the SQL.
     */
    private static String escapeSqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Splits ss into groups of at most 10 so that each server filter joins at most 10 "or" terms.
     * For 23 items this gives 3 groups of 10, 10 and 3. For 20 items it gives 2 groups of 10. With
     * 10 or fewer items, the same array object is returned as the only group and nothing is
     * copied. An empty array comes back as one empty group, so callers check the length before
     * building a filter.
     */
    public static String[][] splitArray(String[] ss) {
        if (ss.length > 10) {
            int yushu = ss.length % 10;
            int zhengshu = ss.length / 10;
            int zongshu = zhengshu + (yushu == 0 ? 0 : 1);
            String[][] newArray = new String[zongshu][];
            for (int i = 0; i < zongshu; i++) {
                int cj = 10;
                if (i == zongshu - 1 && yushu != 0) {
                    cj = yushu;
                }
                String[] temp = new String[cj];
                for (int j = 0; j < cj; j++) {
                    temp[j] = ss[10 * i + j];
                }
                newArray[i] = temp;
            }
            return newArray;
        }
        return new String[][]{ss};
    }
}
