/*
 * Uploads locally recorded field-sales data to a server and marks the local rows as uploaded. The
 * data covers clients, visit check-ins and check-outs, GPS points and logs, sales, return,
 * exchange and purchase documents, payments, pictures and collected information. Most upload
 * methods take a row ID: with an ID they load that one pending row and its sub-rows, build JSON,
 * post it through PostTask, and on a reply whose "s" is "1" write IsUp (or IsUpIn/IsUpOut) and any
 * returned code back into the user database; with null they query every pending ID and call
 * themselves for each. The upload methods are synchronized on the single shared instance, so
 * uploads run one after another. Client-side documents wait until their visit check-in and client
 * are uploaded. Stock-moving documents finish by passing a product filter to LoadDataManager
 * through updateProductCount, and asyncUploadInfo runs any upload by method name through
 * AsyncHandler.
 */
package com.zallatia.chuangforagent.Common;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton; callers reach it through getInstance, and the synchronized upload
 * methods all lock this one object, so a batch call that recurses into its single-row form
 * re-enters the same monitor, which Java intrinsic locks allow.
 */
public class UploadDataManager {

    /**
     * Declared volatile so that a thread reading a non-null value in the unsynchronized first
     * check of getInstance also sees a fully constructed object.
     */
    private volatile static UploadDataManager _instance;

    private UploadDataManager() {

    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static UploadDataManager getInstance() {
        if (_instance == null) {
            synchronized (UploadDataManager.class) {
                if(_instance == null) {
                    _instance = new UploadDataManager();
                }
            }
        }
        return _instance;
    }

    /**
     * Builds a product filter from a comma-separated, quoted list of package IDs and sends it to
     * LoadDataManager as an update item. Callers pass the result of a
     * GROUP_CONCAT(''''||MPacID||'''') query, such as 'p1','p2', together with the document's
     * warehouse ID. A null or empty list returns without any lookup, which happens when a document
     * has no sub-rows because GROUP_CONCAT over no rows yields NULL.
     */
    private void updateProductCount(String warID, String mpacIDs) {

        if ((mpacIDs != null) && (mpacIDs.length() > 0)) {
            // The package IDs are pasted straight into the IN list, so they must already be
            // quoted. If packages p1 and p2 belong to products 7 and 9, GROUP_CONCAT joins 'MProID
            // eq 7' and 'MProID eq 9' with ' or ', giving "MProID eq 7 or MProID eq 9".
            String strSQL = "select GROUP_CONCAT('MProID eq '||MProID,' or ') as productFilter " +
                    "from Package where MPacID in (" + mpacIDs + ");";
            // This lookup goes through getListToAgency rather than the getListToUser used
            // elsewhere in this class. An aggregate query with no GROUP BY returns one row, so
            // get(0) has a row to read; when no Package row matches, productFilter is null and
            // nothing is sent.
            String productFilter = DatabaseHelper.getInstance().getListToAgency(strSQL).get(0).get("productFilter");
            if ((productFilter != null) && (productFilter.length() > 0))
            {
                try {
                    JSONObject data = new JSONObject();
                    data.put("warehouseID", warID);
                    data.put("productFilter", productFilter);

                    // The request envelope carries the code string "165" and the warehouse/filter
                    // data object.
                    JSONObject value = new JSONObject();
                    value.put("Code", "165");
                    value.put("Data", data);

                    JSONObject item = new JSONObject();
                    // Value holds the envelope serialized as text, not as a nested JSON object, so
                    // doUpdate receives it in string form.
                    item.put("Value", value.toString());

                    LoadDataManager.getInstance().doUpdate(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads one new client, or with null every client whose IsUp is '0'. Nothing is done when
     * MyApplication reports no network, so rows stay pending for a later call. On success, the
     * server's normalized code, mnemonic, coordinates and address parts replace the local values.
     */
    synchronized public void clientAdd(String clientID) {

        if(MyApplication.isNetworkAvalible()) {

            if ( clientID != null ) {
                //根据传进来的客户ID找到未上传的该客户
                String clientSQL = "select * from Client where DCliID = '"+clientID+"' and IsUp = '0';";
                List<HashMap<String,String>> clientList = DatabaseHelper.getInstance().getListToUser(clientSQL);
                // Only an exact single match is sent: no row means the client is already uploaded
                // or unknown, and two rows with the same DCliID also skip the upload.
                if(clientList.size() == 1){
                    HashMap<String,String> client = clientList.get(0);
                    try {

                        //设置客户信息json
                        JSONObject modelJson = new JSONObject();

                        modelJson.put("ID",client.get("DCliID"));
                        modelJson.put("DClTID",client.get("DClTID"));
                        modelJson.put("Na",client.get("Name"));
                        // Optional text fields are added only when non-empty, so the payload omits
                        // the keys instead of sending blank strings.
                        String barcode = client.get("Barcode");
                        if(barcode != null && barcode.length() > 0)
                            modelJson.put("Ba",barcode);
                        String contact = client.get("Contact");
                        if(contact != null && contact.length() > 0)
                            modelJson.put("Co",contact);
                        String phone = client.get("Phone");
                        if(phone != null && phone.length() > 0)
                            modelJson.put("Ph",phone);
                        String tel = client.get("Tel");
                        if(tel != null && tel.length() > 0)
                            modelJson.put("Te",tel);
                        String address = client.get("Address");
                        if(address != null && address.length() > 0)
                            modelJson.put("Ad",address);
                        String longitude = client.get("Longitude");
                        // Any longitude text starting with "0", which includes "0.0", is left out
                        // of the payload; latitude below follows the same rule.
                        if(longitude != null && !longitude.equals("0.0") && !longitude.startsWith("0"))
                            modelJson.put("Lo",longitude);
                        String latitude = client.get("Latitude");
                        if(latitude != null && !latitude.equals("0.0") && !latitude.startsWith("0"))
                            modelJson.put("La",latitude);
                        String remarks = client.get("Remarks");
                        if(remarks != null && remarks.length() > 0)
                            modelJson.put("Re",remarks);

                        //提交的json
                        JSONObject json = new JSONObject();
                        // The line ID sits beside the model rather than inside it.
                        json.put("lID", client.get("LineID"));
                        json.put("model", modelJson);

                        PostTask postTask = new PostTask("WhoVisit/ClientAdd");
                        // The text returned from get() is parsed as JSON; a reply that is not
                        // JSON, or lacks "s", throws into the catch and leaves IsUp at '0' so the
                        // batch pass retries the client later.
                        JSONObject result = new JSONObject(postTask.execute(json).get());
                        //返回1则表示成功
                        if(result.getString("s").equals("1")) {
                            // On success "v" must contain every key read below (co, mn, lo, la,
                            // pr, ci, di, st, sn, ad); a missing key throws before the update
                            // runs, so the row is not flagged.
                            JSONObject value = result.getJSONObject("v");
                            // Each server value is wrapped by getSqliteString before being
                            // concatenated into the statement, and IsUp is set in the same
                            // statement, so the flag and the server data are written together.
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update Client set IsUp='1',"
                                            + "Code=" + DatabaseHelper.getSqliteString(value.getString("co"))
                                            + ",Mnemonic=" + DatabaseHelper.getSqliteString(value.getString("mn"))
                                            + ",lo=" + DatabaseHelper.getSqliteString(value.getString("lo"))
                                            + ",la=" + DatabaseHelper.getSqliteString(value.getString("la"))
                                            + ",Province=" + DatabaseHelper.getSqliteString(value.getString("pr"))
                                            + ",City=" + DatabaseHelper.getSqliteString(value.getString("ci"))
                                            + ",District=" + DatabaseHelper.getSqliteString(value.getString("di"))
                                            + ",Street=" + DatabaseHelper.getSqliteString(value.getString("st"))
                                            + ",StreetNumber=" + DatabaseHelper.getSqliteString(value.getString("sn"))
                                            + ",Address=" + DatabaseHelper.getSqliteString(value.getString("ad"))
                                            + " where DCliID= '"+clientID+"';"
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //如果为上传客户的话就上传所有未上传的客户
                String clientSQL = "select DCliID from Client where IsUp = '0';";
                List<HashMap<String,String>> clientList = DatabaseHelper.getInstance().getListToUser(clientSQL);
                // Each pending ID re-enters clientAdd with a non-null ID; the single-row path
                // re-checks IsUp, so a client uploaded in the meantime is skipped.
                for (HashMap<String,String> userVisit: clientList) {
                    clientAdd(userVisit.get("DCliID"));
                }
            }
        }
    }

    /**
     * Uploads a visit's check-in record, or with null every visit whose IsUpIn is '0'. A
     * successful check-in is the gate that visitOut, tackPicture and the visit-bound documents
     * wait on before they upload.
     */
    synchronized public void visitIn(String visitID) {

        if(MyApplication.isNetworkAvalible()) {

            if ( visitID != null ) {
                //查找出未上传并且未上传成功的拜访信息
                String visitSQL = "select * from Visit where WVisID = '"+visitID+"' and IsUpIn = '0';";
                List<HashMap<String,String>> visitList = DatabaseHelper.getInstance().getListToUser(visitSQL);
                // Proceeds only when exactly one pending visit row matches the ID.
                if(visitList.size() == 1){

                    HashMap<String,String> visit = visitList.get(0);
                    try {
                        //设置json
                        JSONObject modelJson = new JSONObject();
                        modelJson.put("WVisID",visit.get("WVisID"));
                        modelJson.put("DCliID",visit.get("DCliID"));
                        modelJson.put("VT",visit.get("VisitType"));
                        modelJson.put("IT",visit.get("InTime"));
                        // The picture name and its stored value travel inside the check-in payload
                        // when present; visits with no picture send neither key.
                        String imageName = visit.get("ImageName");
                        if(imageName != null && imageName.length() > 0)
                            modelJson.put("IN",imageName);
                        String imageValue = visit.get("ImageValue");
                        if(imageValue != null && imageValue.length() > 0)
                            modelJson.put("IV",imageValue);
                        String transitTime = visit.get("TransitTime");
                        if(transitTime != null && transitTime.length() > 0)
                            modelJson.put("Transit",transitTime);
                        String longitude = visit.get("Longitude");
                        // Coordinates starting with "0" are omitted, with the same test as in
                        // clientAdd.
                        if(longitude != null && !longitude.equals("0.0") && !longitude.startsWith("0"))
                            modelJson.put("Lo",longitude);
                        String latitude = visit.get("Latitude");
                        if(latitude != null && !latitude.equals("0.0") && !latitude.startsWith("0"))
                            modelJson.put("La",latitude);

                        //提交的json
                        JSONObject json = new JSONObject();
                        json.put("model", modelJson);

                        PostTask postTask = new PostTask("WhoVisit/VisitIn");
                        JSONObject result = new JSONObject(postTask.execute(json).get());
                        //返回1则表示提交成功
                        if(result.getString("s").equals("1")) {
                            // Besides setting IsUpIn, the stored ImageValue is overwritten with an
                            // empty string, so the picture data is no longer kept locally once the
                            // server has accepted it.
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update Visit set IsUpIn='1',"
                                            + "ImageValue=''"
                                            + " where WVisID= '"+visitID+"';"
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //如果参数没有传入的话就上传查找从数据库中查找所有的未上传和未上传成功的拜访
                String visitSQL = "select WVisID from Visit where IsUpIn = '0';";
                // Batch mode visits every row still at IsUpIn '0', in the order the query returns
                // them.
                List<HashMap<String,String>> visitList = DatabaseHelper.getInstance().getListToUser(visitSQL);
                for (HashMap<String,String> userVisit: visitList) {
                    visitIn(userVisit.get("WVisID"));
                }
            }
        }
    }

    /**
     * Uploads a visit's check-out (out time and transaction time), or with null every visit that
     * is checked in on the server but not yet checked out.
     */
    synchronized public void visitOut(String visitID) {
        if(MyApplication.isNetworkAvalible()) {

            if ( visitID != null ) {
                // The IsUpIn = '1' condition makes check-out wait for a successful visitIn. For
                // example, calling visitOut first for a fresh visit finds no row and does nothing,
                // and the check-out is sent on a later call after visitIn succeeds.
                String visitSQL = "select * from Visit where WVisID = '"+visitID+"' and IsUpIn = '1' and IsUpOut = '0';";
                List<HashMap<String,String>> visitList = DatabaseHelper.getInstance().getListToUser(visitSQL);
                if(visitList.size() == 1){

                    HashMap<String,String> visit = visitList.get(0);
                    try {
                        //设置json
                        JSONObject json = new JSONObject();
                        // Unlike visitIn, this payload is flat: id, outTime and transactionTime
                        // with no model wrapper.
                        json.put("id",visit.get("WVisID"));
                        json.put("outTime",visit.get("OutTime"));
                        json.put("transactionTime",visit.get("TransactionTime"));

                        PostTask postTask = new PostTask("WhoVisit/VisitOut");
                        JSONObject result = new JSONObject(postTask.execute(json).get());
                        //判断是否成功
                        if(result.getString("s").equals("1")) {
                            // Only IsUpOut changes; the visit keeps IsUpIn '1', so it drops out of
                            // both pending queries.
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update Visit set IsUpOut='1'"
                                            + " where WVisID= '"+visitID+"';"
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String visitSQL = "select WVisID from Visit where IsUpIn = '1' and IsUpOut = '0';";
                List<HashMap<String,String>> visitList = DatabaseHelper.getInstance().getListToUser(visitSQL);
                for (HashMap<String,String> userVisit: visitList) {
                    visitOut(userVisit.get("WVisID"));
                }
            }
        }
    }

    /**
     * Upper bound on GPS points sent in one post; gps splits the pending rows into batches of this
     * size.
     */
    public static final int GPS_UPLOAD_MAX_COUNT = 100;
    /**
     * Sends every GPS row with IsUp '0' in batches of GPS_UPLOAD_MAX_COUNT and marks the rows sent
     * after each accepted batch. A rejected reply or an exception stops the loop, leaving the
     * remaining rows for the next call.
     */
    synchronized public void gps() {
        if(MyApplication.isNetworkAvalible()){
            // Ordering by ED is what lets a single lastED bound each batch: the last row sent has
            // the greatest ED sent so far.
            String gpsSQL = "select * from GPS where IsUp = '0' order by ED;";
            List<HashMap<String,String>> gpsList = DatabaseHelper.getInstance().getListToUser(gpsSQL);
            if(gpsList.size() > 0){
                //计算出要提交的总次数
                int uploadCount = (gpsList.size()/ GPS_UPLOAD_MAX_COUNT) + (gpsList.size()%GPS_UPLOAD_MAX_COUNT == 0 ? 0 : 1);
                //用来保存最后一次上传成功的时间
                String lastED = "";
                //上传次数统计
                int count = 0;
                // size is the row count of the current batch; the loop sets it to the full batch
                // size, or to the remainder on the last pass when the count does not divide
                // evenly. With 250 rows the passes get 100, 100 and 50.
                int size = 0;
                while (count < uploadCount) {
                    //定义json数组
                    JSONArray list = new JSONArray();
                    //判断如果是最后一次上传并且上传的条数无法达到最大上传数量的话，就修改上传数量为剩余的
                    size = ++count == uploadCount && gpsList.size()%GPS_UPLOAD_MAX_COUNT != 0 ? gpsList.size()%GPS_UPLOAD_MAX_COUNT : GPS_UPLOAD_MAX_COUNT ;

                    try {
                        // count has already been incremented when size is set, so (count-1) is the
                        // zero-based batch number. With 250 rows the third pass reads indexes 200
                        // to 249.
                        for(int i = 0; i < size; ++i) {
                            //获取每个数据
                            HashMap<String,String> gps = gpsList.get((count-1)*GPS_UPLOAD_MAX_COUNT + i);
                            // Overwritten on each row, so after the inner loop it holds the ED of
                            // the batch's last row, which the success update uses as its upper
                            // bound.
                            lastED = gps.get("ED");
                            JSONObject item = new JSONObject();
                            item.put("IL",gps.get("IsLogin"));
                            item.put("LT",lastED);
                            item.put("Lo",gps.get("Longitude"));
                            item.put("La",gps.get("Latitude"));
                            item.put("Ac",gps.get("Accuracy"));
                            item.put("Sp",gps.get("Speed"));

                            list.put(item);
                        }

                        // A batch is posted only when it gathered at least one point.
                        if(list.length() > 0){

                            JSONObject json = new JSONObject();
                            json.put("list", list);

                            PostTask postTask = new PostTask("WhoVisit/VisitGps");
                            // The batch is wrapped as {"list":[...]}, with each point's ED sent as
                            // LT.
                            JSONObject result = new JSONObject(postTask.execute(json).get());

                            if(result.getString("s").equals("1")) {
                                // Marks the rows sent, up to and including lastED; SQLite does
                                // the comparison on the stored ED values.
                                DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                        "update GPS set IsUp='1' where IsUp = '0' and ED <= '"+lastED+"';"
                                });
                            } else {
                                // A rejected batch ends the run, so later batches are not sent
                                // even though their rows were read; they stay at IsUp '0'.
                                break;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception in building, posting or marking a batch also ends the run,
                        // for the same reason as a rejected reply.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends every pending GPSLog row one at a time, each as its date and status, and flags a row
     * as soon as its post is accepted.
     */
    synchronized public void gpsLog() {
        if(MyApplication.isNetworkAvalible()){
            String gpsSQL = "select * from GPSLog where IsUp = '0' order by ED;";
            List<HashMap<String,String>> gpsList = DatabaseHelper.getInstance().getListToUser(gpsSQL);
            if(gpsList.size() > 0){
                try {
                    int count = 0;
                    // Unlike gps, a rejected row does not stop the loop: count still advances and
                    // the remaining rows are posted.
                    while (count < gpsList.size()) {
                        //获取每个数据
                        HashMap<String,String> gps = gpsList.get(count);
                        // ED serves both as the payload date and as the key of the success update
                        // below.
                        String ed = gps.get("ED");

                        JSONObject json = new JSONObject();
                        json.put("date", ed);
                        json.put("status", gps.get("Status"));

                        PostTask postTask = new PostTask("WhoVisit/VisitGpsLog");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                        // The update matches on ED equality, so every pending row sharing that ED
                        // is flagged together, including one not yet posted in this loop.
                        if(result.getString("s").equals("1")) {
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update GPSLog set IsUp='1' where IsUp = '0' and ED = '"+ed+"';"
                            });
                        }

                        ++count;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //销售单删除
    synchronized public void sellDel(String sellID) {
        // Sends a deletion for a sell document already flagged IsDel locally, or with null every
        // deleted sell row still at IsUp '0'.
        if(MyApplication.isNetworkAvalible()) {
            if ( sellID != null ) {
                // Requires exactly one sell row with this ID that is flagged deleted; otherwise
                // nothing is posted.
                if(DatabaseHelper.getInstance().getCountToUser("Sell", "WSeOID = '"+sellID+"' and IsDel = '1'") == 1){
                    try {

                        JSONObject json = new JSONObject();
                        json.put("id", sellID);

                        PostTask postTask = new PostTask("WhoSell/Delete");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                        if(result.getString("s").equals("1")) {

                            // The current IsUp value is read before it is overwritten, so it can
                            // be written back if the second Delete post below is not accepted.
                            String isUp = DatabaseHelper.getInstance().getListToUser("select IsUp from Sell where WSeOID = '"+sellID+"';").get(0).get("IsUp");
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update Sell set IsUp='1' where WSeOID= '"+sellID+"';"
                            });

                            // The same {"id": ...} body is posted to the Delete endpoint a second
                            // time; its reply decides whether IsUp stays at '1'.
                            result = new JSONObject(new PostTask("WhoSell/Delete").execute(json).get());
                            // A second reply other than "1" restores the saved IsUp; an exception
                            // here leaves IsUp at '1' because the catch does not restore it.
                            if(!result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                        "update Sell set IsUp='"+isUp+"' where WSeOID= '"+sellID+"';"
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Batch mode picks only rows flagged both deleted and not uploaded.
                String sellSQL = "select WSeOID from Sell where IsUp = '0' and IsDel = '1';";
                List<HashMap<String,String>> sellList = DatabaseHelper.getInstance().getListToUser(sellSQL);
                for (HashMap<String,String> sell: sellList) {
                    sellDel(sell.get("WSeOID"));
                }
            }


        }
    }

    /**
     * Uploads a sell document with its sub-rows, or with null every sell row not uploaded and not
     * deleted. After the server accepts it, the returned code is stored and the warehouse's
     * product filter is passed on through updateProductCount.
     */
    synchronized public void sellAdd(String sellID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( sellID != null ) {
                String sellSQL = "select * from Sell where "
                        + "WSeOID = '" + sellID + "' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> sellList = DatabaseHelper.getInstance().getListToUser(sellSQL);
                if(sellList.size() == 1){
                    // Both counts must be zero: the document's visit must have no row with IsUpIn
                    // other than '1', and its client no row with IsUp other than '1'. A WVisID
                    // with no Visit row also counts as zero, so such a document is sent; a client
                    // still at IsUp '0' holds the document back until clientAdd succeeds.
                    if(DatabaseHelper.getInstance().getCountToUser("Visit", "WVisID = '" + sellList.get(0).get("WVisID") + "' and IsUpIn <> '1'") == 0
                            && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + sellList.get(0).get("DCliID") + "' and IsUp <> '1'") == 0) {

                        HashMap<String, String> sell = sellList.get(0);
                        //获取单据的子单列表
                        String sql = "select * from SellSub where WSeOID = '" + sellID + "' order by SortID;";
                        // SortID ordering fixes the order of lines in SList.
                        List<HashMap<String, String>> sellSubList = DatabaseHelper.getInstance().getListToUser(sql);
                        try {

                            //设置json并添加子单信息
                            JSONArray sellSubListJson = new JSONArray();
                            // Each sub-row becomes a compact object; E1 carries Extend1 even when
                            // it is null or empty.
                            for (HashMap<String, String> sellSub : sellSubList) {
                                JSONObject sellSubJson = new JSONObject();
                                sellSubJson.put("MP", sellSub.get("MPacID"));
                                sellSubJson.put("PS", sellSub.get("ProductStatus"));
                                sellSubJson.put("Q", sellSub.get("Quantity"));
                                sellSubJson.put("GQ", sellSub.get("GiftQuantity"));
                                sellSubJson.put("P", sellSub.get("UnitPrice"));
                                sellSubJson.put("E1", sellSub.get("Extend1"));
                                //判断数据库中的标准出库单子单ID是否有值
                                String wsosId = sellSub.get("WSOSID");
                                // The standard and pre-outbound sub-row IDs are added only when
                                // present, so a line with neither is sent without ID and SID.
                                if (wsosId != null && wsosId.length() > 0)
                                    sellSubJson.put("ID", wsosId);
                                //判断数据库中的预出库单子单ID是否有值
                                String pwsosId = sellSub.get("PWSOSID");
                                if (pwsosId != null && pwsosId.length() > 0)
                                    sellSubJson.put("SID", pwsosId);

                                sellSubListJson.put(sellSubJson);
                            }

                            //设置json主单信息
                            JSONObject modelJson = new JSONObject();
                            // Header keys are the short server names; DT carries the document's ED
                            // timestamp.
                            modelJson.put("ID", sell.get("WSeOID"));
                            modelJson.put("CO", sell.get("Code"));
                            modelJson.put("DC", sell.get("DCliID"));
                            modelJson.put("OW", sell.get("OWarID"));
                            modelJson.put("DT", sell.get("ED"));
                            modelJson.put("PT", sell.get("PayType"));
                            modelJson.put("SA", sell.get("ShouldAmount"));
                            modelJson.put("PA", sell.get("PayAmount"));
                            modelJson.put("PrA", sell.get("PreferentialAmount"));
                            modelJson.put("SList", sellSubListJson);
                            //预出库单ID若有值传输
                            String wsaOID = sell.get("WSaOID");
                            // The pre-sales order ID is optional; its presence is also what
                            // enables the St check after upload.
                            if (wsaOID != null && wsaOID.length() > 0)
                                modelJson.put("WSaOID", wsaOID);
                            String remarks = sell.get("Remarks");
                            if (remarks != null && remarks.length() > 0)
                                modelJson.put("Re", remarks);

                            //封装要提交的json json
                            JSONObject json = new JSONObject();
                            // vID ties the document to its visit and sits outside the model.
                            json.put("vID", sell.get("WVisID"));
                            json.put("model", modelJson);

                            PostTask postTask = new PostTask("WhoSell/Edit");
                            JSONObject result = new JSONObject(postTask.execute(json).get());
                            //判断是否上传成功，有预出库单ID且返回状态为10时将本地单据标记为删除
                            if (result.getString("s").equals("1")) {

                                // When the sell came from a pre-sales order and the server reply's
                                // "v" has St equal to 10, the row is also flagged IsDel '1' along
                                // with the code and IsUp.
                                if (wsaOID != null && wsaOID.length() > 0 && result.getJSONObject("v").has("St") && result.getJSONObject("v").getInt("St") == 10) {
                                    DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                            "update Sell set"
                                                    + " IsDel = '1', Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                                    + ",IsUp='1'"
                                                    + " where WSeOID= '" + sellID + "';"
                                    });
                                }

                                // Runs in every success case, including right after the IsDel
                                // update, so Code and IsUp are written in either case.
                                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                        "update Sell set"
                                                + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                                + ",IsUp='1'"
                                                + " where WSeOID= '" + sellID + "';"
                                });

                                // Wraps each MPacID in single quotes before joining with commas,
                                // so sub-rows p1 and p2 give 'p1','p2', the form
                                // updateProductCount pastes into its IN list.
                                String sql1 = "select GROUP_CONCAT(''''||MPacID||'''') as ids from SellSub where WSeOID = '"
                                        + sellID + "';";
                                String mpacIDs = DatabaseHelper.getInstance().getListToUser(sql1).get(0).get("ids");
                                // The stock refresh uses the document's OWarID as the warehouse,
                                // so it targets the warehouse the goods left.
                                updateProductCount(sell.get("OWarID"), mpacIDs);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                String sellSQL = "select WSeOID from Sell where "
                        + "IsUp = '0' and IsDel = '0';";
                // Batch mode re-enters sellAdd per ID; rows whose visit or client is not yet
                // uploaded are skipped each time and retried on later calls.
                List<HashMap<String,String>> sellList = DatabaseHelper.getInstance().getListToUser(sellSQL);
                for (HashMap<String,String> sell: sellList) {
                    sellAdd(sell.get("WSeOID"));
                }
            }
        }
    }

    /**
     * Same deletion flow as sellDel, applied to the Sales table and the WhoSales/Delete endpoint.
     */
    synchronized public void salesDel(String salesID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( salesID != null ) {
                // Requires exactly one Sales row with this WSaOID flagged IsDel '1'.
                if(DatabaseHelper.getInstance().getCountToUser("Sales", "WSaOID = '"+ salesID +"' and IsDel = '1'") == 1){

                    try {

                        JSONObject json = new JSONObject();
                        json.put("id", salesID);

                        PostTask postTask = new PostTask("WhoSales/Delete");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                        if(result.getString("s").equals("1")) {

                            // The IsUp value saved here is what a rejected second post restores.
                            String isUp = DatabaseHelper.getInstance().getListToUser("select IsUp from Sales where WSaOID = '"+salesID+"';").get(0).get("IsUp");
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update Sales set IsUp='1' where WSaOID= '"+salesID+"';"
                            });

                            // Second post of the same body; only its reply decides whether the row
                            // keeps IsUp '1'.
                            result = new JSONObject(new PostTask("WhoSales/Delete").execute(json).get());
                            if(!result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                        "update Sales set IsUp='"+isUp+"' where WSaOID= '"+salesID+"';"
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Deleted sales not yet uploaded are re-sent one by one.
                String salesSQL = "select WSaOID from Sales where IsUp = '0' and IsDel = '1';";
                List<HashMap<String,String>> salesList = DatabaseHelper.getInstance().getListToUser(salesSQL);
                for (HashMap<String,String> sales: salesList) {
                    salesDel(sales.get("WSaOID"));
                }
            }
        }
    }

    /**
     * Uploads a sales document with its sub-rows, in the same shape as sellAdd without the E1
     * field, the WSaOID link and the St check.
     */
    synchronized public void salesAdd(String salesID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( salesID != null ) {
                String salesSQL = "select * from Sales where "
                        + "WSaOID = '"+ salesID +"' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> salesList = DatabaseHelper.getInstance().getListToUser(salesSQL);
                if(salesList.size() == 1){
                    // Same visit and client gate as sellAdd: both counts of non-uploaded rows must
                    // be zero.
                    if(DatabaseHelper.getInstance().getCountToUser("Visit", "WVisID = '" + salesList.get(0).get("WVisID") + "' and IsUpIn <> '1'") == 0
                        && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + salesList.get(0).get("DCliID") + "' and IsUp <> '1'") == 0) {

                        HashMap<String,String> sales = salesList.get(0);
                        //获取单据的子单列表
                        salesSQL = "select * from SalesSub where WSaOID = '"+ salesID +"' order by SortID;";
                        List<HashMap<String,String>> salesSubList = DatabaseHelper.getInstance().getListToUser(salesSQL);
                        try {

                            //设置json并添加子单信息
                            JSONArray salesSubListJson = new JSONArray();
                            // Sub-row keys match sellAdd's except that Extend1 is not sent.
                            for (HashMap<String,String> salesSub: salesSubList) {
                                JSONObject salesSubJson = new JSONObject();
                                salesSubJson.put("MP", salesSub.get("MPacID"));
                                salesSubJson.put("PS", salesSub.get("ProductStatus"));
                                salesSubJson.put("Q", salesSub.get("Quantity"));
                                salesSubJson.put("GQ", salesSub.get("GiftQuantity"));
                                salesSubJson.put("P", salesSub.get("UnitPrice"));
                                //判断数据库中的标准出库单子单ID是否有值
                                String wsosId = salesSub.get("WSOSID");
                                if (wsosId != null && wsosId.length() > 0)
                                    salesSubJson.put("ID", wsosId);
                                //判断数据库中的预出库单子单ID是否有值
                                String pwsosId = salesSub.get("PWSOSID");
                                if (pwsosId != null && pwsosId.length() > 0)
                                    salesSubJson.put("SID", pwsosId);

                                salesSubListJson.put(salesSubJson);
                            }

                            //设置json主单信息
                            JSONObject modelJson = new JSONObject();
                            modelJson.put("ID", sales.get("WSaOID"));
                            modelJson.put("CO", sales.get("Code"));
                            modelJson.put("DC", sales.get("DCliID"));
                            modelJson.put("OW", sales.get("OWarID"));
                            modelJson.put("DT", sales.get("ED"));
                            modelJson.put("PT", sales.get("PayType"));
                            modelJson.put("SA", sales.get("ShouldAmount"));
                            modelJson.put("PA", sales.get("PayAmount"));
                            modelJson.put("PrA", sales.get("PreferentialAmount"));
                            modelJson.put("SList", salesSubListJson);
                            String remarks = sales.get("Remarks");
                            if (remarks != null && remarks.length() > 0)
                                modelJson.put("Re", remarks);

                            //封装要提交的json json
                            JSONObject json = new JSONObject();
                            json.put("vID", sales.get("WVisID"));
                            json.put("model", modelJson);

                            PostTask postTask = new PostTask("WhoSales/Edit");
                            JSONObject result = new JSONObject(postTask.execute(json).get());

                            // On success only Code and IsUp are written, then the stock filter is
                            // refreshed for the document's warehouse.
                            if (result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                        "update Sales set"
                                                + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                                + ",IsUp='1'"
                                                + " where WSaOID= '" + salesID + "';"
                                });

                                // Same quoted-ID join as in sellAdd, here over SalesSub.
                                String sql1 = "select GROUP_CONCAT(''''||MPacID||'''') as ids from SalesSub where WSaOID = '"
                                        + salesID + "';";
                                String mpacIDs = DatabaseHelper.getInstance().getListToUser(sql1).get(0).get("ids");
                                updateProductCount(sales.get("OWarID"), mpacIDs);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                String salesSQL = "select WSaOID from Sales where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> salesList = DatabaseHelper.getInstance().getListToUser(salesSQL);
                for (HashMap<String,String> sales: salesList) {
                    salesAdd(sales.get("WSaOID"));
                }
            }
        }
    }

    /**
     * Same deletion flow as sellDel, applied to the Return table through WhoReturn/Delete.
     */
    synchronized  public  void  returnDel ( String  returnID ) {
        if (MyApplication.isNetworkAvalible()) {
            if ( returnID != null ) {
                // Posts only when exactly one Return row with this WReOID is flagged deleted.
                if (DatabaseHelper.getInstance().getCountToUser("Return", "WReOID = '" + returnID + "' and IsDel = '1'") == 1) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("id", returnID);

                        PostTask postTask = new PostTask("WhoReturn/Delete");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                        if (result.getString("s").equals("1")) {

                            // Saves IsUp before flagging the row, for the restore after the second
                            // post.
                            String isUp = DatabaseHelper.getInstance().getListToUser("select IsUp from Return where WReOID = '" + returnID + "';").get(0).get("IsUp");
                            DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                    "update Return set IsUp='1' where WReOID= '" + returnID + "';"
                            });

                            result = new JSONObject(new PostTask("WhoReturn/Delete").execute(json).get());
                            if (!result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                        "update Return set IsUp='" + isUp + "' where WReOID= '" + returnID + "';"
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Pending deleted returns are each re-sent through the single-ID path.
                String returnSQL = "select WReOID from Return where IsUp = '0' and IsDel = '1';";
                List<HashMap<String, String>> returnList = DatabaseHelper.getInstance().getListToUser(returnSQL);
                for (HashMap<String, String> Return : returnList) {
                    returnDel(Return.get("WReOID"));
                }
            }
        }
    }

    /**
     * Uploads a return document with its sub-rows, or with null every pending return, then
     * refreshes stock for its warehouse.
     */
    synchronized  public  void  returnAdd ( String  returnID ) {
        if (MyApplication.isNetworkAvalible()) {
            if ( returnID  != null)
            {
                String  returnSQL = "select * from Return where "
                        +"WReOID = '" +  returnID  + "' and IsUp = '0' and IsDel = '0';";
                List < HashMap < String ,String >>  returnList = DatabaseHelper.getInstance().getListToUser(returnSQL);
                if(returnList.size() == 1 ){
                    // Visit and client must both be uploaded first, as in sellAdd.
                    if (DatabaseHelper.getInstance().getCountToUser("Visit", "WVisID = '" + returnList.get(0).get("WVisID") + "' and IsUpIn <> '1'") == 0
                            && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + returnList.get(0).get("DCliID") + "' and IsUp <> '1'") == 0) {

                        HashMap<String ,String> Return = returnList.get(0);
                        //获取单据的子单列表
                        returnSQL = "select * from ReturnSub where WReOID = '" +  returnID  + "' order by SortID;";
                        List < HashMap < String ,String >>  returnSubList = DatabaseHelper.getInstance().getListToUser(returnSQL);
                        try {

                            //设置json并添加子单信息
                            JSONArray returnSubListJson = new JSONArray();
                            for (HashMap <String ,String > ReturnSub: returnSubList){
                                JSONObject returnSubJson = new JSONObject();
                                returnSubJson.put("MP",ReturnSub.get("MPacID"));
                                returnSubJson.put("PS",ReturnSub.get("ProductStatus"));
                                returnSubJson.put("Q",ReturnSub.get("Quantity"));
                                returnSubJson.put("GQ",ReturnSub.get("GiftQuantity"));
                                returnSubJson.put("P",ReturnSub.get("UnitPrice"));

                                // Extend1 is added only when non-null and non-empty, unlike
                                // sellAdd, which always sends it.
                                if(ReturnSub.get("Extend1") != null && !ReturnSub.get("Extend1").equals(""))
                                   returnSubJson.put("E1",ReturnSub.get("Extend1"));

                                returnSubListJson.put(returnSubJson);
                            }

                            //设置json主单信息
                            JSONObject modelJson = new JSONObject();
                            modelJson.put("ID",Return.get("WReOID"));
                            modelJson.put("CO",Return.get("Code"));
                            modelJson.put("DC",Return.get("DCliID"));
                            modelJson.put("OW",Return.get("OWarID"));
                            modelJson.put("DT",Return.get("ED"));
                            modelJson.put("PT",Return.get("PayType"));
                            modelJson.put("SA",Return.get("ShouldAmount"));
                            modelJson.put("PA",Return.get("PayAmount"));
                            modelJson.put("PrA",Return.get("PreferentialAmount"));
                            modelJson.put("SList",returnSubListJson);

                            String remarks = Return.get("Remarks");
                            if(remarks != null && remarks.length() > 0)
                                modelJson.put("Re",remarks);

                            //封装要提交的json json
                            JSONObject json = new JSONObject();
                            json.put("vID",Return.get("WVisID"));
                            json.put("model",modelJson);

                            PostTask postTask = new PostTask("WhoReturn/Edit");
                            JSONObject  result = new JSONObject(postTask.execute(json).get());

                            // Success stores the server code, sets IsUp, then passes the return's
                            // package IDs to updateProductCount.
                            if (result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                        "update Return set"
                                                + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                                + ",IsUp='1'"
                                                + " where WReOID= '" + returnID + "';"
                                });

                                // Quoted-ID join over ReturnSub, giving the form
                                // updateProductCount expects.
                                String sql1 = "select GROUP_CONCAT(''''||MPacID||'''') as ids from ReturnSub where WReOID = '"
                                        + returnID + "';";
                                String mpacIDs = DatabaseHelper.getInstance().getListToUser(sql1).get(0).get("ids");
                                updateProductCount(Return.get("OWarID"), mpacIDs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            else {
                    // Batch pass over returns neither uploaded nor deleted.
                    String returnSQL = "select WReOID from Return where "
                            + "IsUp = '0' and IsDel = '0';";
                    List<HashMap<String, String>> returnList = DatabaseHelper.getInstance().getListToUser(returnSQL);
                    for (HashMap <String ,String > Return : returnList) {
                        returnAdd(Return.get("WReOID"));
                    }

            }
        }
    }
    /**
     * Same deletion flow as sellDel for the Exchange table, through WhoExchange/Delete.
     */
    synchronized public void exchangeDel(String exchangeID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( exchangeID != null ) {
                // Requires exactly one deleted Exchange row with this ID.
                if(DatabaseHelper.getInstance().getCountToUser("Exchange", "WExOID = '"+exchangeID+"' and IsDel = '1'") == 1){
                    try {

                        JSONObject json = new JSONObject();
                        json.put("id", exchangeID);

                        PostTask postTask = new PostTask("WhoExchange/Delete");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                        if(result.getString("s").equals("1")) {

                            // Saves IsUp for the restore that follows a rejected second post.
                            String isUp = DatabaseHelper.getInstance().getListToUser("select IsUp from Exchange where WExOID = '"+exchangeID+"';").get(0).get("IsUp");
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update Exchange set IsUp='1' where WExOID= '"+exchangeID+"';"
                            });

                            result = new JSONObject(new PostTask("WhoExchange/Delete").execute(json).get());
                            if(!result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                        "update Exchange set IsUp='"+isUp+"' where WExOID= '"+exchangeID+"';"
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Deleted exchanges not yet uploaded are each re-sent.
                String exchangeSQL = "select WExOID from Exchange where IsUp = '0' and IsDel = '1';";
                List<HashMap<String,String>> exchangeList = DatabaseHelper.getInstance().getListToUser(exchangeSQL);
                for (HashMap<String,String> exchange: exchangeList) {
                    exchangeDel(exchange.get("WExOID"));
                }
            }


        }
    }
    /**
     * Uploads an exchange document, or with null every pending one. Its lines carry inbound and
     * outbound product status and a quantity but no prices, and its header has no payment fields.
     */
    synchronized public void exchangeAdd(String exchangeID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( exchangeID != null ) {
                String exchangeSQL = "select * from Exchange where "
                        + "WExOID = '"+ exchangeID +"' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> exchangeList = DatabaseHelper.getInstance().getListToUser(exchangeSQL);
                if(exchangeList.size() == 1){
                    // Same visit and client gate as the other client documents.
                    if(DatabaseHelper.getInstance().getCountToUser("Visit", "WVisID = '" + exchangeList.get(0).get("WVisID") + "' and IsUpIn <> '1'") == 0
                            && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + exchangeList.get(0).get("DCliID") + "' and IsUp <> '1'") == 0) {

                        HashMap<String,String> exchange = exchangeList.get(0);
                        //获取单据的子单列表
                        exchangeSQL = "select * from ExchangeSub where WExOID = '"+ exchangeID +"' order by SortID;";
                        List<HashMap<String,String>> exchangeSubList = DatabaseHelper.getInstance().getListToUser(exchangeSQL);
                        try {

                            //设置json并添加子单信息
                            JSONArray exchangeSubListJson = new JSONArray();
                            // IPS and OPS record the product status going in and coming out for
                            // the same package; no gift quantity or unit price is sent.
                            for (HashMap<String,String> exchangeSub: exchangeSubList) {
                                JSONObject exchangeSubJson = new JSONObject();
                                exchangeSubJson.put("MP", exchangeSub.get("MPacID"));
                                exchangeSubJson.put("IPS", exchangeSub.get("InProductStatus"));
                                exchangeSubJson.put("OPS", exchangeSub.get("OutProductStatus"));
                                exchangeSubJson.put("Q", exchangeSub.get("Quantity"));

                                exchangeSubListJson.put(exchangeSubJson);
                            }

                            //设置json主单信息
                            JSONObject modelJson = new JSONObject();
                            modelJson.put("ID", exchange.get("WExOID"));
                            modelJson.put("CO", exchange.get("Code"));
                            modelJson.put("DC", exchange.get("DCliID"));
                            modelJson.put("OW", exchange.get("OWarID"));
                            modelJson.put("DT", exchange.get("ED"));
                            modelJson.put("SList", exchangeSubListJson);
                            String remarks = exchange.get("Remarks");
                            if (remarks != null && remarks.length() > 0)
                                modelJson.put("Re", remarks);

                            //封装要提交的json json
                            JSONObject json = new JSONObject();
                            json.put("vID", exchange.get("WVisID"));
                            json.put("model", modelJson);

                            PostTask postTask = new PostTask("WhoExchange/Edit");
                            JSONObject result = new JSONObject(postTask.execute(json).get());

                            // On success the code and IsUp are stored and the stock filter is
                            // refreshed for the exchange's warehouse.
                            if (result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                        "update Exchange set"
                                                + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                                + ",IsUp='1'"
                                                + " where WExOID= '" + exchangeID + "';"
                                });

                                // Quoted-ID join over ExchangeSub for updateProductCount.
                                String sql1 = "select GROUP_CONCAT(''''||MPacID||'''') as ids from ExchangeSub where WExOID = '"
                                        + exchangeID + "';";
                                String mpacIDs = DatabaseHelper.getInstance().getListToUser(sql1).get(0).get("ids");
                                updateProductCount(exchange.get("OWarID"), mpacIDs);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                // Batch pass over exchanges that are neither uploaded nor deleted.
                String exchangeSQL = "select WExOID from Exchange where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> exchangeList = DatabaseHelper.getInstance().getListToUser(exchangeSQL);
                for (HashMap<String,String> exchange: exchangeList) {
                    exchangeAdd(exchange.get("WExOID"));
                }
            }
        }
    }
    /**
     * Same deletion flow as sellDel for PurDelivery, through PurDelivery/Delete.
     */
    synchronized public void purDeliveryDel(String purDeliveryID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( purDeliveryID != null ) {
                // Requires exactly one deleted PurDelivery row with this PDeOID.
                if(DatabaseHelper.getInstance().getCountToUser("PurDelivery", "PDeOID = '"+purDeliveryID+"' and IsDel = '1'") == 1){
                    try {

                        JSONObject json = new JSONObject();
                        json.put("id", purDeliveryID);

                        PostTask postTask = new PostTask("PurDelivery/Delete");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                        if(result.getString("s").equals("1")) {

                            // IsUp saved before the flag, for the restore after the second post.
                            String isUp = DatabaseHelper.getInstance().getListToUser("select IsUp from PurDelivery where PDeOID = '"+purDeliveryID+"';").get(0).get("IsUp");
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update PurDelivery set IsUp='1' where PDeOID= '"+purDeliveryID+"';"
                            });

                            result = new JSONObject(new PostTask("PurDelivery/Delete").execute(json).get());
                            if(!result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                        "update PurDelivery set IsUp='"+isUp+"' where PDeOID= '"+purDeliveryID+"';"
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Deleted purchase deliveries not yet uploaded are each re-sent.
                String purDeliverytSQL = "select PDeOID from PurDelivery where IsUp = '0' and IsDel = '1';";
                List<HashMap<String,String>> purDeliveryList = DatabaseHelper.getInstance().getListToUser( purDeliverytSQL);
                for (HashMap<String,String> purDeliveryt: purDeliveryList) {
                    purDeliveryDel(purDeliveryt.get("PDeOID"));
                }
            }


        }
    }
    /**
     * Uploads a purchase delivery and its sub-rows, or with null every pending one. There is no
     * visit or client gate, so it is sent as soon as the network check passes.
     */
    synchronized public void purDeliveryAdd(String purDeliveryID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( purDeliveryID != null ) {
                String purDeliverytSQL = "select * from PurDelivery where "
                        + "PDeOID = '"+ purDeliveryID +"' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> purDeliveryList = DatabaseHelper.getInstance().getListToUser( purDeliverytSQL);
                if(purDeliveryList.size() == 1){


                    HashMap<String,String> purDeliveryt =  purDeliveryList.get(0);
                    //获取单据的子单列表
                    purDeliverytSQL = "select * from PurDeliverySub where PDeOID = '"+ purDeliveryID +"' order by SortID;";
                    List<HashMap<String,String>> purDeliverySubList = DatabaseHelper.getInstance().getListToUser(purDeliverytSQL);
                    try {

                        //设置json并添加子单信息
                        JSONArray purDeliverytSubListJson = new JSONArray();
                        // Purchase lines carry product status, quantity, gift quantity and unit
                        // price; no sub-row IDs are sent.
                        for (HashMap<String,String> purDeliverytSub: purDeliverySubList) {
                            JSONObject purDeliverytSubJson = new JSONObject();
                            purDeliverytSubJson.put("MP", purDeliverytSub.get("MPacID"));
                            purDeliverytSubJson.put("PS", purDeliverytSub.get("ProductStatus"));
                            purDeliverytSubJson.put("Q", purDeliverytSub.get("Quantity"));
                            purDeliverytSubJson.put("GQ", purDeliverytSub.get("GiftQuantity"));
                            purDeliverytSubJson.put("P", purDeliverytSub.get("UnitPrice"));

                            purDeliverytSubListJson.put(purDeliverytSubJson);
                        }

                        //设置json主单信息
                        JSONObject modelJson = new JSONObject();
                        modelJson.put("ID", purDeliveryt.get("PDeOID"));
                        modelJson.put("CO", purDeliveryt.get("Code"));
                        // DS is the supplier ID, in place of the client ID that the client-side
                        // documents send as DC.
                        modelJson.put("DS", purDeliveryt.get("DSupID"));
                        modelJson.put("OW", purDeliveryt.get("OWarID"));
                        modelJson.put("DT", purDeliveryt.get("ED"));
                        modelJson.put("PT", purDeliveryt.get("PayType"));
                        modelJson.put("SA", purDeliveryt.get("ShouldAmount"));
                        modelJson.put("PA", purDeliveryt.get("PayAmount"));
                        modelJson.put("PrA", purDeliveryt.get("PreferentialAmount"));
                        modelJson.put("SList", purDeliverytSubListJson);
                        String remarks = purDeliveryt.get("Remarks");
                        if (remarks != null && remarks.length() > 0)
                            modelJson.put("Re", remarks);

                        //封装要提交的json
                        JSONObject json = new JSONObject();
                        // The body has only the model, with no vID, because purchase documents are
                        // not linked to a visit here.
                        json.put("model", modelJson);

                        PostTask postTask = new PostTask("PurDelivery/Edit");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                         // Success stores the server code, sets IsUp and refreshes stock for the
                         // delivery's warehouse.
                         if (result.getString("s").equals("1")) {
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update PurDelivery set"
                                            + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                            + ",IsUp='1'"
                                            + " where PDeOID= '"+purDeliveryID+"';"
                            });

                            // Quoted-ID join over PurDeliverySub for updateProductCount.
                            String sql1 = "select GROUP_CONCAT(''''||MPacID||'''') as ids from PurDeliverySub where PDeOID = '"
                                    + purDeliveryID + "';";
                            String mpacIDs = DatabaseHelper.getInstance().getListToUser(sql1).get(0).get("ids");
                            updateProductCount(purDeliveryt.get("OWarID"), mpacIDs);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String purDeliverytSQL = "select PDeOID from PurDelivery where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> purDeliveryList = DatabaseHelper.getInstance().getListToUser( purDeliverytSQL);
                for (HashMap<String,String> purDeliveryt: purDeliveryList) {
                    purDeliveryAdd(purDeliveryt.get("PDeOID"));
                }
            }
        }
    }
    /**
     * Same deletion flow as sellDel for PurReturn, through PurReturn/Delete.
     */
    synchronized public void purReturnDel(String purReturnID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( purReturnID != null ) {
                // Requires exactly one deleted PurReturn row with this PReOID.
                if(DatabaseHelper.getInstance().getCountToUser("PurReturn", "PReOID = '"+purReturnID+"' and IsDel = '1'") == 1){
                    try {

                        JSONObject json = new JSONObject();
                        json.put("id", purReturnID);

                        PostTask postTask = new PostTask("PurReturn/Delete");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                        if(result.getString("s").equals("1")) {

                            // IsUp saved before the flag, for the restore after the second post.
                            String isUp = DatabaseHelper.getInstance().getListToUser("select IsUp from PurReturn where PReOID = '"+purReturnID+"';").get(0).get("IsUp");
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update PurReturn set IsUp='1' where PReOID= '"+purReturnID+"';"
                            });

                            result = new JSONObject(new PostTask("PurReturn/Delete").execute(json).get());
                            if(!result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                        "update PurReturn set IsUp='"+isUp+"' where PReOID= '"+purReturnID+"';"
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Deleted purchase returns not yet uploaded are each re-sent.
                String purReturnSQL = "select PReOID from PurReturn where IsUp = '0' and IsDel = '1';";
                List<HashMap<String,String>> purReturnList = DatabaseHelper.getInstance().getListToUser( purReturnSQL);
                for (HashMap<String,String> purReturn: purReturnList) {
                    purReturnDel(purReturn.get("PReOID"));
                }
            }


        }
    }
    /**
     * Uploads a purchase return and its sub-rows, built like purDeliveryAdd: supplier ID, no visit
     * link, no gate, and a stock refresh after success.
     */
    synchronized public void purReturnAdd(String purReturnID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( purReturnID != null ) {
                String purReturnSQL = "select * from PurReturn where "
                        + "PReOID = '"+ purReturnID +"' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> purReturnList = DatabaseHelper.getInstance().getListToUser( purReturnSQL);
                if(purReturnList.size() == 1){


                    HashMap<String,String> purReturn =  purReturnList.get(0);
                    //获取单据的子单列表
                    purReturnSQL = "select * from PurReturnSub where PReOID = '"+ purReturnID +"' order by SortID;";
                    List<HashMap<String,String>> purReturnSubList = DatabaseHelper.getInstance().getListToUser(purReturnSQL);
                    try {

                        //设置json并添加子单信息
                        JSONArray purReturnSubListJson = new JSONArray();
                        for (HashMap<String,String> purReturnSub: purReturnSubList) {
                            JSONObject purReturnSubJson = new JSONObject();
                            purReturnSubJson.put("MP", purReturnSub.get("MPacID"));
                            purReturnSubJson.put("PS", purReturnSub.get("ProductStatus"));
                            purReturnSubJson.put("Q", purReturnSub.get("Quantity"));
                            purReturnSubJson.put("GQ", purReturnSub.get("GiftQuantity"));
                            purReturnSubJson.put("P", purReturnSub.get("UnitPrice"));

                            purReturnSubListJson.put(purReturnSubJson);
                        }

                        //设置json主单信息
                        JSONObject modelJson = new JSONObject();
                        modelJson.put("ID", purReturn.get("PReOID"));
                        modelJson.put("CO", purReturn.get("Code"));
                        modelJson.put("DS", purReturn.get("DSupID"));
                        modelJson.put("OW", purReturn.get("OWarID"));
                        modelJson.put("DT", purReturn.get("ED"));
                        modelJson.put("PT", purReturn.get("PayType"));
                        modelJson.put("SA", purReturn.get("ShouldAmount"));
                        modelJson.put("PA", purReturn.get("PayAmount"));
                        modelJson.put("PrA", purReturn.get("PreferentialAmount"));
                        modelJson.put("SList", purReturnSubListJson);
                        String remarks = purReturn.get("Remarks");
                        if (remarks != null && remarks.length() > 0)
                            modelJson.put("Re", remarks);

                        //封装要提交的json
                        JSONObject json = new JSONObject();
                        json.put("model", modelJson);

                        PostTask postTask = new PostTask("PurReturn/Edit");
                        // A reply other than "1" leaves IsUp at '0', so the batch pass sends it
                        // again later.
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                        if (result.getString("s").equals("1")) {
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update PurReturn set"
                                            + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                            + ",IsUp='1'"
                                            + " where PReOID= '"+purReturnID+"';"
                            });

                            // Quoted-ID join over PurReturnSub for updateProductCount.
                            String sql1 = "select GROUP_CONCAT(''''||MPacID||'''') as ids from PurReturnSub where PReOID = '"
                                    + purReturnID + "';";
                            String mpacIDs = DatabaseHelper.getInstance().getListToUser(sql1).get(0).get("ids");
                            updateProductCount(purReturn.get("OWarID"), mpacIDs);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Batch pass over purchase returns neither uploaded nor deleted.
                String purReturnSQL = "select PReOID from PurReturn where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> purReturnList = DatabaseHelper.getInstance().getListToUser( purReturnSQL);
                for (HashMap<String,String> purReturn: purReturnList) {
                    purReturnAdd(purReturn.get("PReOID"));
                }
            }
        }
    }

    /**
     * Uploads one stored picture, or with null every picture at IsUp '0'. The picture waits for
     * its visit's check-in to be uploaded, but not for its client.
     */
    synchronized public void tackPicture(String tackPictureID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( tackPictureID != null ) {
                String tackPictureSQL = "select * from TackPicture where WTaPID = '"+tackPictureID+"' and IsUp = '0';";
                List<HashMap<String,String>> tackPictureList = DatabaseHelper.getInstance().getListToUser(tackPictureSQL);
                if(tackPictureList.size() == 1){

                    String sql = "select IsUpIn from Visit where WVisID = '"+tackPictureList.get(0).get("WVisID")+"';";
                    List<HashMap<String,String>> visitList = DatabaseHelper.getInstance().getListToUser(sql);
                    // Sends when the picture's visit has no Visit row at all, or when that row has
                    // IsUpIn "1". For example, a picture taken during a visit still at IsUpIn '0'
                    // is held back; one with an unknown WVisID is sent at once.
                    if(visitList.size() == 0 || visitList.get(0).get("IsUpIn").equals("1")) {

                        HashMap<String,String> tackPicture =  tackPictureList.get(0);
                        try {

                            //设置json信息
                            JSONObject modelJson = new JSONObject();
                            modelJson.put("ID", tackPicture.get("WTaPID"));
                            modelJson.put("WVisID", tackPicture.get("WVisID"));
                            modelJson.put("IN", tackPicture.get("ImageName"));
                            // The stored image value is sent in full inside the model.
                            modelJson.put("IV", tackPicture.get("ImageValue"));
                            modelJson.put("DT", tackPicture.get("ED"));
                            modelJson.put("DInTID", tackPicture.get("DInTID"));
                            String remarks = tackPicture.get("Remarks");
                            if (remarks != null && remarks.length() > 0)
                                modelJson.put("Re", remarks);

                            //封装json
                            JSONObject json = new JSONObject();
                            json.put("model", modelJson);
                            // imageType travels beside the model rather than inside it.
                            json.put("imageType", tackPicture.get("ImageType"));

                            PostTask postTask = new PostTask("WhoVisit/TackPicture");
                            JSONObject result = new JSONObject(postTask.execute(json).get());

                            if (result.getString("s").equals("1")) {
                                // On success, ImageValue is cleared along with setting IsUp, so
                                // the picture data is not kept locally after upload.
                                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                        "update TackPicture set"
                                                + " IsUp='1',ImageValue='' where WTaPID = '" + tackPictureID + "';"
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Batch pass over every picture not yet uploaded, each re-checked against its
                // visit.
                String tackPictureSQL = "select WTaPID from TackPicture where IsUp = '0';";
                List<HashMap<String,String>> tackPictureList = DatabaseHelper.getInstance().getListToUser(tackPictureSQL);
                for (HashMap<String,String> tackPicture: tackPictureList) {
                    tackPicture(tackPicture.get("WTaPID"));
                }
            }
        }
    }

    /**
     * Uploads a client checkout record (a payment header with no lines), or with null every
     * pending one, after its visit and client are uploaded.
     */
    synchronized public void checkoutAdd(String checkoutID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( checkoutID != null ) {
                String checkoutSQL = "select * from Checkout where "
                        + "RCCOID = '"+ checkoutID +"' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> checkoutList = DatabaseHelper.getInstance().getListToUser(checkoutSQL);
                if(checkoutList.size() == 1){
                    // Same visit and client gate as the other client documents.
                    if(DatabaseHelper.getInstance().getCountToUser("Visit", "WVisID = '" + checkoutList.get(0).get("WVisID") + "' and IsUpIn <> '1'") == 0
                            && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + checkoutList.get(0).get("DCliID") + "' and IsUp <> '1'") == 0) {

                        HashMap<String,String> checkout = checkoutList.get(0);
                        try {

                            //设置json主单信息
                            JSONObject modelJson = new JSONObject();
                            modelJson.put("ID", checkout.get("RCCOID"));
                            modelJson.put("CO", checkout.get("Code"));
                            modelJson.put("DC", checkout.get("DCliID"));
                            modelJson.put("DT", checkout.get("ED"));
                            modelJson.put("PT", checkout.get("PayType"));
                            modelJson.put("SA", checkout.get("ShouldAmount"));
                            modelJson.put("PA", checkout.get("PayAmount"));
                            modelJson.put("PrA", checkout.get("PreferentialAmount"));
                            String remarks = checkout.get("Remarks");
                            if (remarks != null && remarks.length() > 0)
                                modelJson.put("Re", remarks);

                            //封装要提交的json json
                            JSONObject json = new JSONObject();
                            json.put("vID", checkout.get("WVisID"));
                            json.put("model", modelJson);

                            // Success stores only the server code and IsUp; no stock refresh
                            // follows, since checkouts have no product lines.
                            PostTask postTask = new PostTask("RecClient/Edit");
                            JSONObject result = new JSONObject(postTask.execute(json).get());

                            if (result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                        "update Checkout set"
                                                + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                                + ",IsUp='1'"
                                                + " where RCCOID= '" + checkoutID + "';"
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                // Batch pass over checkouts neither uploaded nor deleted.
                String checkoutSQL = "select RCCOID from Checkout where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> checkoutList = DatabaseHelper.getInstance().getListToUser(checkoutSQL);
                for (HashMap<String,String> checkout: checkoutList) {
                    checkoutAdd(checkout.get("RCCOID"));
                }
            }
        }
    }

    /**
     * Uploads a supplier checkout record, or with null every pending one, with the supplier ID and
     * no visit link or gate.
     */
    synchronized public void purCheckoutAdd(String purCheckoutID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( purCheckoutID != null ) {
                String purCheckoutSQL = "select * from PurCheckout where "
                        + "RSCOID = '"+ purCheckoutID +"' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> purCheckoutList = DatabaseHelper.getInstance().getListToUser(purCheckoutSQL);
                if(purCheckoutList.size() == 1){


                    HashMap<String,String> purCheckout = purCheckoutList.get(0);
                    try {

                        //设置json主单信息
                        JSONObject modelJson = new JSONObject();
                        modelJson.put("ID", purCheckout.get("RSCOID"));
                        modelJson.put("CO", purCheckout.get("Code"));
                        modelJson.put("DS", purCheckout.get("DSupID"));
                        modelJson.put("DT", purCheckout.get("ED"));
                        modelJson.put("PT", purCheckout.get("PayType"));
                        modelJson.put("SA", purCheckout.get("ShouldAmount"));
                        modelJson.put("PA", purCheckout.get("PayAmount"));
                        modelJson.put("PrA", purCheckout.get("PreferentialAmount"));
                        String remarks = purCheckout.get("Remarks");
                        if (remarks != null && remarks.length() > 0)
                            modelJson.put("Re", remarks);

                        //封装要提交的json
                        JSONObject json = new JSONObject();
                        json.put("model", modelJson);

                        // A reply other than "1" leaves the row pending for the next batch pass.
                        PostTask postTask = new PostTask("RecSupplier/Edit");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                         if (result.getString("s").equals("1")) {
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update PurCheckout set"
                                            + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                            + ",IsUp='1'"
                                            + " where RSCOID= '"+purCheckoutID+"';"
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Batch pass over supplier checkouts neither uploaded nor deleted.
                String purCheckoutSQL = "select RSCOID from PurCheckout where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> purCheckoutList = DatabaseHelper.getInstance().getListToUser(purCheckoutSQL);
                for (HashMap<String,String> purCheckout: purCheckoutList) {
                    purCheckoutAdd(purCheckout.get("RSCOID"));
                }
            }
        }
    }

    /**
     * Uploads a client prepayment, or with null every pending one, after its visit and client are
     * uploaded.
     */
    synchronized public void prepayAdd(String prepayID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( prepayID != null ) {
                String prepaySQL = "select * from Prepay where "
                        + "RCPOID = '"+ prepayID +"' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> prepayList = DatabaseHelper.getInstance().getListToUser(prepaySQL);
                if(prepayList.size() == 1){

                    if(DatabaseHelper.getInstance().getCountToUser("Visit", "WVisID = '" + prepayList.get(0).get("WVisID") + "' and IsUpIn <> '1'") == 0
                            && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + prepayList.get(0).get("DCliID") + "' and IsUp <> '1'") == 0) {
                        HashMap<String,String> prepay = prepayList.get(0);
                        try {
                            //设置json主单数据
                            JSONObject modelJson = new JSONObject();
                            modelJson.put("ID", prepay.get("RCPOID"));
                            modelJson.put("CO", prepay.get("Code"));
                            modelJson.put("DC", prepay.get("DCliID"));
                            modelJson.put("DT", prepay.get("ED"));
                            modelJson.put("PT", prepay.get("PayType"));
                            // Prepayments send the paid and preferential amounts but no
                            // ShouldAmount (SA).
                            modelJson.put("PA", prepay.get("PayAmount"));
                            modelJson.put("PrA", prepay.get("PreferentialAmount"));
                            String remarks = prepay.get("Remarks");
                            if (remarks != null && remarks.length() > 0)
                                modelJson.put("Re", remarks);

                            //封装要提交的json
                            JSONObject json = new JSONObject();
                            json.put("vID", prepay.get("WVisID"));
                            json.put("model", modelJson);

                            PostTask postTask = new PostTask("RecClientPrepay/Edit");
                            JSONObject result = new JSONObject(postTask.execute(json).get());

                            // Success stores the server code and IsUp; there are no lines, so no
                            // stock refresh follows.
                            if (result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                        "update Prepay set"
                                                + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                                + ",IsUp='1'"
                                                + " where RCPOID= '" + prepayID + "';"
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Batch pass over prepayments neither uploaded nor deleted.
                String prepaySQL = "select RCPOID from Prepay where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> prepayList = DatabaseHelper.getInstance().getListToUser(prepaySQL);
                for (HashMap<String,String> prepay: prepayList) {
                    prepayAdd(prepay.get("RCPOID"));
                }
            }
        }
    }

    /**
     * Uploads a supplier prepayment, or with null every pending one; it has no visit link, so no
     * gate applies.
     */
    synchronized public void purPrepayAdd(String purPrepayID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( purPrepayID != null ) {
                String purPrepaySQL = "select * from PurPrepay where "
                        + "RSPOID = '"+ purPrepayID +"' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> purPrepayList = DatabaseHelper.getInstance().getListToUser(purPrepaySQL);
                if(purPrepayList.size() == 1){

                    HashMap<String,String> purPrepay = purPrepayList.get(0);
                    try {
                        //设置json主单数据
                        JSONObject modelJson = new JSONObject();
                        modelJson.put("ID", purPrepay.get("RSPOID"));
                        modelJson.put("CO", purPrepay.get("Code"));
                        modelJson.put("DS", purPrepay.get("DSupID"));
                        modelJson.put("DT", purPrepay.get("ED"));
                        modelJson.put("PT", purPrepay.get("PayType"));
                        modelJson.put("PA", purPrepay.get("PayAmount"));
                        modelJson.put("PrA", purPrepay.get("PreferentialAmount"));
                        String remarks = purPrepay.get("Remarks");
                        if (remarks != null && remarks.length() > 0)
                            modelJson.put("Re", remarks);

                        //封装要提交的json
                        JSONObject json = new JSONObject();
                        json.put("model", modelJson);

                        PostTask postTask = new PostTask("RecSupplierPrepay/Edit");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                        // On success the server code and IsUp are written back.
                        if (result.getString("s").equals("1")) {
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update PurPrepay set"
                                            + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                            + ",IsUp='1'"
                                            + " where RSPOID= '"+purPrepayID+"';"
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Batch pass over supplier prepayments neither uploaded nor deleted.
                String purPrepaySQL = "select RSPOID from PurPrepay where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> purPrepayList = DatabaseHelper.getInstance().getListToUser(purPrepaySQL);
                for (HashMap<String,String> purPrepay: purPrepayList) {
                    purPrepayAdd(purPrepay.get("RSPOID"));
                }
            }

        }
    }

    /**
     * Uploads a payment, with or without product lines, or with null every pending one. The
     * endpoint depends on whether lines exist.
     */
    synchronized public void paymentAdd(String paymentID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( paymentID != null ) {
                String paymentSQL = "select * from Payment where "
                        + "RPaOID = '"+ paymentID +"' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> paymentList = DatabaseHelper.getInstance().getListToUser(paymentSQL);
                if(paymentList.size() == 1){

                    // Same visit and client gate as the other client documents; a payment whose
                    // DCliID matches no Client row passes the client check because the count is
                    // zero.
                    if(DatabaseHelper.getInstance().getCountToUser("Visit", "WVisID = '" + paymentList.get(0).get("WVisID") + "' and IsUpIn <> '1'") == 0
                            && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + paymentList.get(0).get("DCliID") + "' and IsUp <> '1'") == 0) {
                        HashMap<String,String> payment = paymentList.get(0);

                        //获取订单的产品list
                        String sql = "select * from PaymentSub where RPaOID = '" + paymentID + "' order by SortID;";
                        List<HashMap<String,String>> paymentSubList = DatabaseHelper.getInstance().getListToUser(sql);
                        try {
                            //设置json数据
                            JSONObject modelJson = new JSONObject();
                            //设置产品list
                            if(paymentSubList != null && paymentSubList.size() > 0){
                                // SList is added only when PaymentSub has rows, so a payment with
                                // no lines is sent without that key.
                                JSONArray paymentSubListJson = new JSONArray();
                                for (HashMap<String,String> paymentSub: paymentSubList) {
                                    JSONObject paymentSubJson = new JSONObject();
                                    paymentSubJson.put("MP",paymentSub.get("MPacID"));
                                    paymentSubJson.put("PS", paymentSub.get("ProductStatus"));
                                    paymentSubJson.put("Q", paymentSub.get("Quantity"));
                                    paymentSubJson.put("P", paymentSub.get("UnitPrice"));

                                    paymentSubListJson.put(paymentSubJson);
                                }
                                modelJson.put("SList", paymentSubListJson);
                            }

                            modelJson.put("ID", payment.get("RPaOID"));
                            modelJson.put("CO", payment.get("Code"));
                            modelJson.put("DT", payment.get("ED"));
                            modelJson.put("PT", payment.get("PayType"));
                            // PMT carries the payment type ID and AM the SellAmount column.
                            modelJson.put("PMT", payment.get("DPaTID"));
                            modelJson.put("AM", payment.get("SellAmount"));
                            String remarks = payment.get("Remarks");
                            if (remarks != null && remarks.length() > 0)
                                modelJson.put("Re", remarks);

                            // Client, user and warehouse IDs are each optional and sent only when
                            // non-empty.
                            String dcliID = payment.get("DCliID");
                            if (dcliID != null && dcliID.length() > 0)
                                modelJson.put("DC", dcliID);
                            String ouseID = payment.get("OUseID");
                            if (ouseID != null && ouseID.length() > 0)
                                modelJson.put("OU", ouseID);
                            String owarID = payment.get("OWarID");
                            if (owarID != null && owarID.length() > 0)
                                modelJson.put("OW", owarID);

                            //封装要提交的json
                            JSONObject json = new JSONObject();
                            json.put("vID", payment.get("WVisID"));
                            json.put("model", modelJson);

                            //有产品列表时使用产品接口提交
                            PostTask postTask;
                            // A payment with lines goes to RecPaymentProduct/Edit, one without
                            // lines to RecPayment/Edit; both use the same success handling below.
                            if (paymentSubList != null && paymentSubList.size() > 0)
                                postTask = new PostTask("RecPaymentProduct/Edit");
                            else
                                postTask = new PostTask("RecPayment/Edit");

                            JSONObject result = new JSONObject(postTask.execute(json).get());

                            // Success stores the code and IsUp; payments do not trigger a stock
                            // refresh even when they have product lines.
                            if (result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                        "update Payment set"
                                                + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                                + ",IsUp='1'"
                                                + " where RPaOID= '"+paymentID+"';"
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Batch pass over payments neither uploaded nor deleted.
                String paymentSQL = "select RPaOID from Payment where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> paymentList = DatabaseHelper.getInstance().getListToUser(paymentSQL);
                for (HashMap<String,String> payment: paymentList) {
                    paymentAdd(payment.get("RPaOID"));
                }
            }
        }
    }

    synchronized  public  void  returnForPreDel( String  returnForPreID ) {
    }

    /**
     * Uploads a return against a pre-order, or with null every pending one. Its lines send
     * delivered quantities and their own sub-row IDs, and stock is refreshed after success.
     */
    synchronized  public  void  returnForPreAdd ( String  returnForPreID ) {
        if(MyApplication.isNetworkAvalible()) {
            if ( returnForPreID  != null)
            {
                String  returnForPreSQL = "select * from ReturnForPre where "
                        +"WPROID = '" +  returnForPreID  + "' and IsUp = '0' and IsDel = '0';";
                List < HashMap < String ,String >>  returnForPreList = DatabaseHelper.getInstance().getListToUser(returnForPreSQL);
                if(returnForPreList.size() == 1 ){
                    // Visit and client must both be uploaded first, as in sellAdd.
                    if (DatabaseHelper.getInstance().getCountToUser("Visit", "WVisID = '" + returnForPreList.get(0).get("WVisID") + "' and IsUpIn <> '1'") == 0
                            && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + returnForPreList.get(0).get("DCliID") + "' and IsUp <> '1'") == 0) {

                        HashMap<String ,String> returnForPre = returnForPreList.get(0);
                        //获取单据的子单列表
                        returnForPreSQL = "select * from ReturnForPreSub where WPROID = '" +  returnForPreID  + "' order by SortID;";
                        List < HashMap < String ,String >>  returnForPreSubList = DatabaseHelper.getInstance().getListToUser(returnForPreSQL);
                        try {

                            //设置json并添加子单信息
                            JSONArray returnForPreSubListJson = new JSONArray();
                            for (HashMap <String ,String > ReturnForPreSub: returnForPreSubList){
                                JSONObject returnForPreSubJson = new JSONObject();
                                returnForPreSubJson.put("MP",ReturnForPreSub.get("MPacID"));
                                returnForPreSubJson.put("PS",ReturnForPreSub.get("ProductStatus"));
                                // Q and GQ come from the delivered quantity columns, not from
                                // Quantity/GiftQuantity as in the other documents.
                                returnForPreSubJson.put("Q",ReturnForPreSub.get("DeliveryQuantity"));
                                returnForPreSubJson.put("GQ",ReturnForPreSub.get("DeliveryGiftQuantity"));
                                // ID is sent unconditionally from WPROSID, even when empty.
                                returnForPreSubJson.put("ID",ReturnForPreSub.get("WPROSID"));

                                returnForPreSubListJson.put(returnForPreSubJson);
                            }

                            //设置json主单信息
                            JSONObject modelJson = new JSONObject();
                            modelJson.put("ID",returnForPre.get("WPROID"));
                            // The header sends only ID, warehouse, lines and optional remarks;
                            // there are no code, client, date or payment fields.
                            modelJson.put("OW",returnForPre.get("OWarID"));
                            modelJson.put("SList",returnForPreSubListJson);

                            String remarks = returnForPre.get("Remarks");
                            if(remarks != null && remarks.length() > 0)
                                modelJson.put("Re",remarks);

                            //封装要提交的json json
                            JSONObject json = new JSONObject();
                            json.put("vID",returnForPre.get("WVisID"));
                            json.put("model",modelJson);

                            // The server endpoint for this upload is WhoDeliveryIn/Edit.
                            PostTask postTask = new PostTask("WhoDeliveryIn/Edit");
                            JSONObject  result = new JSONObject(postTask.execute(json).get());

                            if (result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                        "update ReturnForPre set"
                                                + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                                + ",IsUp='1'"
                                                + " where WPROID= '" + returnForPreID + "';"
                                });

                                // Quoted-ID join over ReturnForPreSub for updateProductCount.
                                String sql1 = "select GROUP_CONCAT(''''||MPacID||'''') as ids from ReturnForPreSub where WPROID = '"
                                        + returnForPreID + "';";
                                String mpacIDs = DatabaseHelper.getInstance().getListToUser(sql1).get(0).get("ids");
                                updateProductCount(returnForPre.get("OWarID"), mpacIDs);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            else {
                // Batch pass over pre-order returns neither uploaded nor deleted.
                String returnSQL = "select WPROID from ReturnForPre where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String, String>> returnList = DatabaseHelper.getInstance().getListToUser(returnSQL);
                for (HashMap <String ,String > Return : returnList) {
                    returnForPreAdd(Return.get("WPROID"));
                }

            }
        }
    }

    synchronized public void deliveryForPreDel(String  deliveryForPreID) {
    }

    /**
     * Uploads a delivery against a pre-order, or with null every pending one, sending delivered
     * quantities, both sub-row IDs and, in one case, a price; stock is refreshed after success.
     */
    synchronized public void deliveryForPreAdd(String  deliveryForPreID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( deliveryForPreID != null ) {
                String deliveryForPreSQL = "select * from DeliveryForPre where "
                        + "WPSOID = '"+ deliveryForPreID +"' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> deliveryForPreList = DatabaseHelper.getInstance().getListToUser(deliveryForPreSQL);
                if(deliveryForPreList.size() == 1){
                    if(DatabaseHelper.getInstance().getCountToUser("Visit", "WVisID = '" + deliveryForPreList.get(0).get("WVisID") + "' and IsUpIn <> '1'") == 0
                            && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + deliveryForPreList.get(0).get("DCliID") + "' and IsUp <> '1'") == 0) {

                        HashMap<String,String> deliveryForPre = deliveryForPreList.get(0);
                        //获取单据的子单列表
                        deliveryForPreSQL = "select * from DeliveryForPreSub where WPSOID = '"+ deliveryForPreID +"' order by SortID;";
                        List<HashMap<String,String>> deliveryForPreSubList = DatabaseHelper.getInstance().getListToUser(deliveryForPreSQL);
                        try {

                            //设置json并添加子单信息
                            JSONArray deliveryForPreSubListJson = new JSONArray();
                            for (HashMap<String,String> deliveryForPreSub: deliveryForPreSubList) {
                                JSONObject deliveryForPreSubJson = new JSONObject();
                                deliveryForPreSubJson.put("MP", deliveryForPreSub.get("MPacID"));
                                deliveryForPreSubJson.put("PS", deliveryForPreSub.get("ProductStatus"));
                                deliveryForPreSubJson.put("Q", deliveryForPreSub.get("DeliveryQuantity"));
                                deliveryForPreSubJson.put("GQ", deliveryForPreSub.get("DeliveryGiftQuantity"));
                                // SID and ID are both sent unconditionally here, unlike sellAdd,
                                // which adds them only when present.
                                deliveryForPreSubJson.put("SID", deliveryForPreSub.get("PWSOSID"));
                                deliveryForPreSubJson.put("ID", deliveryForPreSub.get("WSOSID"));
                                // Both quantity columns must parse as numbers: a null value throws
                                // NullPointerException and non-numeric text throws
                                // NumberFormatException, which reaches the outer catch and stops
                                // the whole upload for this document.
                                if(Double.parseDouble(deliveryForPreSub.get("SalesQuantity")) == 0 && Double.parseDouble(deliveryForPreSub.get("DeliveryQuantity"))  != 0){
                                    // The price is included only when the line had no sales
                                    // quantity and has a non-zero delivered quantity.
                                    // SalesQuantity "0" with DeliveryQuantity "3" sends P; "2" and
                                    // "3", or "0" and "0", do not.
                                    deliveryForPreSubJson.put("P", deliveryForPreSub.get("UnitPrice"));
                                }
                                deliveryForPreSubListJson.put(deliveryForPreSubJson);
                            }

                            //设置json主单信息
                            JSONObject modelJson = new JSONObject();
                            modelJson.put("ID", deliveryForPre.get("WPSOID"));
                            modelJson.put("OW", deliveryForPre.get("OWarID"));
                            modelJson.put("SList", deliveryForPreSubListJson);
                            String remarks = deliveryForPre.get("Remarks");
                            if (remarks != null && remarks.length() > 0)
                                modelJson.put("Re", remarks);

                            //封装要提交的json json
                            JSONObject json = new JSONObject();
                            json.put("vID", deliveryForPre.get("WVisID"));
                            json.put("model", modelJson);

                            // The server endpoint for this upload is WhoDeliveryOut/Edit.
                            PostTask postTask = new PostTask("WhoDeliveryOut/Edit");
                            JSONObject result = new JSONObject(postTask.execute(json).get());

                            if (result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                        "update DeliveryForPre set"
                                                + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                                + ",IsUp='1'"
                                                + " where WPSOID= '" + deliveryForPreID + "';"
                                });

                                // Quoted-ID join over DeliveryForPreSub for updateProductCount.
                                String sql1 = "select GROUP_CONCAT(''''||MPacID||'''') as ids from DeliveryForPreSub where WPSOID = '"
                                        + deliveryForPreID + "';";
                                String mpacIDs = DatabaseHelper.getInstance().getListToUser(sql1).get(0).get("ids");
                                updateProductCount(deliveryForPre.get("OWarID"), mpacIDs);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                // Batch pass over pre-order deliveries neither uploaded nor deleted.
                String deliveryForPreSQL = "select WPSOID from DeliveryForPre where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> deliveryForPreList = DatabaseHelper.getInstance().getListToUser(deliveryForPreSQL);
                for (HashMap<String,String> deliveryForPre: deliveryForPreList) {
                    deliveryForPreAdd(deliveryForPre.get("WPSOID"));
                }
            }
        }
    }

    /**
     * Uploads an information-collection record and its picture entries, or with null every pending
     * one, after its visit and client are uploaded.
     */
    synchronized public void informationCollectAdd(String informCollectID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( informCollectID != null ) {
                String informCollectSQL = "select * from InformationCollect where "
                        + "WICOID = '"+ informCollectID +"' and IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> informCollectList = DatabaseHelper.getInstance().getListToUser(informCollectSQL);
                if(informCollectList.size() == 1){
                    if(DatabaseHelper.getInstance().getCountToUser("Visit", "WVisID = '" + informCollectList.get(0).get("WVisID") + "' and IsUpIn <> '1'") == 0
                            && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + informCollectList.get(0).get("DCliID") + "' and IsUp <> '1'") == 0) {

                        HashMap<String,String> informCollect = informCollectList.get(0);
                        //获取单据的子单列表
                        informCollectSQL = "select * from InformationCollectSub where WICOID = '"+ informCollectID +"';";
                        // This sub-row query has no ORDER BY, so SList follows whatever order the
                        // database returns.
                        List<HashMap<String,String>> informCollectSubList = DatabaseHelper.getInstance().getListToUser(informCollectSQL);
                        try {

                            //设置json并添加子单信息
                            JSONArray informCollectSubListJson = new JSONArray();
                            for (HashMap<String,String> informCollectSub: informCollectSubList) {
                                JSONObject informCollectSubJson = new JSONObject();
                                informCollectSubJson.put("DInTID", informCollectSub.get("DInTID"));
                                // Each entry sends the information type ID and the stored image
                                // path under the key IN.
                                informCollectSubJson.put("IN", informCollectSub.get("ImagePath"));

                                informCollectSubListJson.put(informCollectSubJson);
                            }

                            //设置json主单信息
                            JSONObject modelJson = new JSONObject();
                            modelJson.put("ID", informCollect.get("WICOID"));
                            modelJson.put("CO", informCollect.get("Code"));
                            modelJson.put("DC", informCollect.get("DCliID"));
                            modelJson.put("DT", informCollect.get("ED"));
                            modelJson.put("SList", informCollectSubListJson);

                            //封装要提交的json json
                            JSONObject json = new JSONObject();
                            json.put("vID", informCollect.get("WVisID"));
                            json.put("model", modelJson);

                            PostTask postTask = new PostTask("WhoInformationCollect/Edit");
                            JSONObject result = new JSONObject(postTask.execute(json).get());

                            // On success the code and IsUp are stored; no stock refresh follows.
                            if (result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser(new String[]{
                                        "update InformationCollect set"
                                                + " Code=" + DatabaseHelper.getSqliteString(result.getJSONObject("v").getString("code"))
                                                + ",IsUp='1'"
                                                + " where WICOID= '" + informCollectID + "';"
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                // Batch pass over collection records neither uploaded nor deleted.
                String informCollectSQL = "select WICOID from InformationCollect where "
                        + "IsUp = '0' and IsDel = '0';";
                List<HashMap<String,String>> informCollectList = DatabaseHelper.getInstance().getListToUser(informCollectSQL);
                for (HashMap<String,String> informCollect: informCollectList) {
                    informationCollectAdd(informCollect.get("WICOID"));
                }
            }
        }
    }

    /**
     * Same deletion flow as sellDel for the Redeem table, through WhoRedeem/Delete.
     */
    synchronized public void redeemDel(String redeemID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( redeemID != null ) {
                // Requires exactly one Redeem row with this WReOID flagged deleted.
                if(DatabaseHelper.getInstance().getCountToUser("Redeem", "WReOID = '"+redeemID+"' and IsDel = '1'") == 1){
                    try {

                        JSONObject json = new JSONObject();
                        json.put("id", redeemID);

                        PostTask postTask = new PostTask("WhoRedeem/Delete");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                        if(result.getString("s").equals("1")) {

                            // IsUp saved before the flag, for the restore after the second post.
                            String isUp = DatabaseHelper.getInstance().getListToUser("select IsUp from Redeem where WReOID = '"+redeemID+"';").get(0).get("IsUp");
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update Redeem set IsUp='1' where WReOID= '"+redeemID+"';"
                            });

                            result = new JSONObject(new PostTask("WhoRedeem/Delete").execute(json).get());
                            if(!result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                        "update Redeem set IsUp='"+isUp+"' where WReOID= '"+redeemID+"';"
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Deleted redeem rows not yet uploaded are each re-sent.
                String redeemSQL = "select WReOID from Redeem where IsUp = '0' and IsDel = '1';";
                List<HashMap<String,String>> redeemList = DatabaseHelper.getInstance().getListToUser(redeemSQL);
                for (HashMap<String,String> redeem: redeemList) {
                    redeemDel(redeem.get("WReOID"));
                }
            }


        }
    }

    /**
     * Same deletion flow as sellDel for TradeFairDelivery, keyed by trFDID and posted to
     * WhoTradeFairDelivery/Delete.
     */
    synchronized public void TradeFairDeliveryDel(String TradeFairDeliveryID) {
        if(MyApplication.isNetworkAvalible()) {
            if ( TradeFairDeliveryID != null ) {
                // Requires exactly one TradeFairDelivery row with this ID flagged deleted.
                if(DatabaseHelper.getInstance().getCountToUser("TradeFairDelivery", "trFDID = '"+TradeFairDeliveryID+"' and IsDel = '1'") == 1){
                    try {

                        JSONObject json = new JSONObject();
                        json.put("id", TradeFairDeliveryID);

                        PostTask postTask = new PostTask("WhoTradeFairDelivery/Delete");
                        JSONObject result = new JSONObject(postTask.execute(json).get());

                        if(result.getString("s").equals("1")) {

                            // IsUp saved before the flag, for the restore after the second post.
                            String isUp = DatabaseHelper.getInstance().getListToUser("select IsUp from TradeFairDelivery where trFDID = '"+TradeFairDeliveryID+"';").get(0).get("IsUp");
                            DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                    "update TradeFairDelivery set IsUp='1' where trFDID= '"+TradeFairDeliveryID+"';"
                            });

                            result = new JSONObject(new PostTask("WhoTradeFairDelivery/Delete").execute(json).get());
                            if(!result.getString("s").equals("1")) {
                                DatabaseHelper.getInstance().execSqlToUser( new String[]{
                                        "update TradeFairDelivery set IsUp='"+isUp+"' where trFDID= '"+TradeFairDeliveryID+"';"
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    /**
     * Runs a no-argument upload method, such as gps or gpsLog, by name. The 200 ms sleep happens
     * on the caller's thread before the work is handed to AsyncHandler. The name must match a
     * method that ReflexHelper can invoke on the singleton; reflection failures are only printed.
     */
    public void asyncUploadInfo(final String methodName) {

        //延时处理
        SystemClock.sleep(200);

        //执行异步操作
        AsyncHandler.asyncDo(new OnAsyncHandlerListener() {
            @Override
            public void onAsyncDo() {
                try {
                    // The call targets getInstance() rather than this, which is the same object
                    // because the constructor is private.
                    ReflexHelper.invokeMethod(UploadDataManager.getInstance(),
                            methodName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Variant that passes arguments, for example a document ID to sellAdd. A call with only a
     * method name resolves to the one-argument overload, because Java chooses non-varargs
     * overloads before varargs ones.
     */
    public void asyncUploadInfo(final String methodName, final Object... args) {

        //延时处理
        SystemClock.sleep(200);

        //执行异步操作
        AsyncHandler.asyncDo(new OnAsyncHandlerListener() {
            @Override
            public void onAsyncDo() {
                try {
                    // args is the varargs array; a single null ID must be passed in a way that
                    // ReflexHelper still matches it to the String parameter of the target method.
                    ReflexHelper.invokeMethod(UploadDataManager.getInstance(),
                            methodName, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
