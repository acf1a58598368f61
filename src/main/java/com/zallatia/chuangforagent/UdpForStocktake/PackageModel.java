/*
 * Represents one message of the stocktake UDP exchange and converts it to and from JSON with short
 * keys. A message has an id, optional user id and name, a numeric type t, a timestamp ts, and any
 * of eight optional sub-objects (ap, h, nt, jt, qt, ct, td, sp), each mapped to one of the package
 * classes. The read(byte[]) method decodes UTF-8 and passes the text to read(String), which parses
 * it and calls read(JSONObject). toBytes runs the same chain in reverse through toJsonString and
 * toJSONObject. The send time and send count are kept only on the object and never appear in the
 * JSON.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.GuidHelper;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package
 */
public class PackageModel {
    /**
     * These are the values of the t key. Each one names the sub-object a message is meant to
     * carry; for example, 1 goes with h and 7 goes with sp. Neither read nor toJSONObject checks
     * this pairing: every sub-object that is present gets handled, whatever t is.
     */
    public static final int PACKAGE_TYPE_ANSWER=0;
    public static final int PACKAGE_TYPE_HEARTBEAT=1;
    public static final int PACKAGE_TYPE_NEW_TASK=2;
    public static final int PACKAGE_TYPE_JOIN_TASK=3;
    public static final int PACKAGE_TYPE_QUIT_TASK=4;
    public static final int PACKAGE_TYPE_CLOSE_TASK=5;
    public static final int PACKAGE_TYPE_TASK_DIR=6;
    public static final int PACKAGE_TYPE_STOCK_PRODUCT=7;

    /**
     * Package id
     */
    private String _id=GuidHelper.getNewGuid();
    /**
     * A new instance gets its id from GuidHelper.getNewGuid() at construction. read replaces that
     * id with the value of the id key.
     */
    public String getID(){
        return _id;
    }
    public void setID(String value){
        _id=value;
    }

    /**
     * User id
     */
    private String _userID;
    public String getUserID(){
        return _userID;
    }
    public void setUserID(String value){
        _userID=value;
    }

    /**
     * User name
     */
    private String _userName;
    public String getUserName(){
        return _userName;
    }
    public void setUserName(String value){
        _userName=value;
    }

    /**
     * Package type
     */
    private int _packageType;
    public int getPackageType(){
        return _packageType;
    }
    public void setPackageType(int value){
        _packageType=value;
    }

    /**
     * Answer package
     */
    private AnswerPackage _answerPackage;
    public AnswerPackage getAnswerPackage(){
        return _answerPackage;
    }
    public void setAnswerPackage(AnswerPackage value){
        _answerPackage=value;
    }

    /**
     * Heartbeat package
     */
    private HeartbeatPackage _heartbeatPackage;
    public HeartbeatPackage getHeartbeatPackage(){
        return _heartbeatPackage;
    }
    public void setHeartbeatPackage(HeartbeatPackage value){
        _heartbeatPackage=value;
    }

    /**
     * New task
     */
    private NewTaskPackage _newTaskPackage;
    public NewTaskPackage getNewTaskPackage(){
        return _newTaskPackage;
    }
    public void setNewTaskPackage(NewTaskPackage value){
        _newTaskPackage=value;
    }

    /**
     * join task
     */
    private JoinTaskPackage _joinTaskPackage;
    public JoinTaskPackage getJoinTaskPackage(){
        return _joinTaskPackage;
    }
    public void setJoinTaskPackage(JoinTaskPackage value){
        _joinTaskPackage=value;
    }

    /**
     * Quit task
     */
    private QuitTaskPackage _quitTaskPackage;
    public QuitTaskPackage getQuitTaskPackage(){
        return _quitTaskPackage;
    }
    public void setQuitTaskPackage(QuitTaskPackage value){
        _quitTaskPackage=value;
    }

    /**
     * Close task
     */
    private CloseTaskPackage _closeTaskPackage;
    public CloseTaskPackage getCloseTaskPackage(){
        return _closeTaskPackage;
    }
    public void setCloseTaskPackage(CloseTaskPackage value){
        _closeTaskPackage=value;
    }

    /**
     *
     * Task directory
     */
    private TaskDirPackage _taskDirPackage;
    public TaskDirPackage getTaskDirPackage() {
        return _taskDirPackage;
    }
    public void setTaskDirPackage(TaskDirPackage taskDirPackage) {
        this._taskDirPackage = taskDirPackage;
    }

    private StockProductPackage _stockProductPackage;
    public StockProductPackage getStockProductPackage() {
        return _stockProductPackage;
    }
    public void setStockProductPackage(StockProductPackage stockProductPackage) {
        this._stockProductPackage = stockProductPackage;
    }

    /**
     * Time stamp
     */
    private String _timeStamp=DateTimeHelper.getDateTimeString();
    /**
     * Starts as DateTimeHelper.getDateTimeString() at construction. read overwrites it from ts,
     * and toJSONObject writes it back unchanged.
     */
    public String getTimeStamp(){
        return _timeStamp;
    }
    public void setTimeStamp(String value){
        _timeStamp=value;
    }

    /**
     * last send time
     */
    private Date _lastSendTime= DateTimeHelper.getDateTime();
    /**
     * Neither the last send time nor the send count is read or written by the JSON methods, so
     * they never travel with the message.
     */
    public Date getLastSendTime(){
        return _lastSendTime;
    }
    public void setLastSendTime(Date value){
        _lastSendTime=value;
    }

    /**
     * send times
     */
    private int _sendTimes =0;
    public int getSendTimes(){
        return _sendTimes;
    }
    public void setSendTimes(int value){
        _sendTimes =value;
    }

    /**
     * Leaves the id, timestamp and last send time at their field defaults; the type is 0
     * (PACKAGE_TYPE_ANSWER) and every sub-package is null until it is set or read.
     */
    public PackageModel(){
    }

    /**
     * Fills this instance field by field as it parses, so a JSONException thrown partway leaves
     * the fields set so far already changed. For example,
     * {"id":"A","t":1,"h":{"tid":"T1"},"ts":"S"} sets the id to A, the type to 1 and a heartbeat
     * for T1, and leaves the other sub-packages as they were.
     */
    public void read(JSONObject baseJsonObject)throws JSONException{
        // id, t and ts are read with getString and getInt and have no has() guard, so a message
        // missing any of them throws JSONException.
        this.setID(baseJsonObject.getString("id"));

        // Optional keys are set only when present. A field that is absent keeps its previous value
        // rather than being reset to null.
        if(baseJsonObject.has("uid")){
            this.setUserID(baseJsonObject.getString("uid"));
        }

        if(baseJsonObject.has("un")){
            this.setUserName(baseJsonObject.getString("un"));
        }

        this.setPackageType(baseJsonObject.getInt("t"));

        // Inside ap, the keys id and t are required and ms is optional.
        if(baseJsonObject.has("ap")){
            JSONObject jsonObject=baseJsonObject.getJSONObject("ap");
            this.setAnswerPackage(new AnswerPackage(
                    jsonObject.getString("id"),
                    jsonObject.getInt("t"),
                    jsonObject.has("ms")?jsonObject.getString("ms"):null));
        }

        if(baseJsonObject.has("h")){
            JSONObject jsonObject=baseJsonObject.getJSONObject("h");
            this.setHeartbeatPackage(new HeartbeatPackage(jsonObject.getString("tid")));
        }

        if(baseJsonObject.has("nt")){
            JSONObject jsonObject=baseJsonObject.getJSONObject("nt");
            this.setNewTaskPackage(new NewTaskPackage(jsonObject.getString("tid"),
                    jsonObject.getString("tn"),
                    jsonObject.getString("ac"),
                    jsonObject.has("pw")?jsonObject.getString("pw"):null,
                    jsonObject.getString("wid")));
        }

        if(baseJsonObject.has("jt")){
            JSONObject jsonObject=baseJsonObject.getJSONObject("jt");
            this.setJoinTaskPackage(new JoinTaskPackage(jsonObject.getString("tid"),
                    jsonObject.has("pw")?jsonObject.getString("pw"):null,
                    jsonObject.has("ms")?jsonObject.getString("ms"):null));
        }

        if(baseJsonObject.has("qt")){
            JSONObject jsonObject=baseJsonObject.getJSONObject("qt");
            this.setQuitTaskPackage(new QuitTaskPackage(jsonObject.getString("tid"),
                    jsonObject.has("ms")?jsonObject.getString("ms"):null));
        }

        if(baseJsonObject.has("ct")){
            JSONObject jsonObject=baseJsonObject.getJSONObject("ct");
            this.setCloseTaskPackage(new CloseTaskPackage( jsonObject.getString("tid"),
                    jsonObject.has("ms")?jsonObject.getString("ms"):null));
        }

        // TaskDirPackage catches its own parse errors, so a malformed tl entry does not stop read
        // at this point. StockProductPackage, by contrast, lets its JSONException propagate.
        if(baseJsonObject.has("td")){
            JSONObject jsonObject=baseJsonObject.getJSONObject("td");
            this.setTaskDirPackage(
                    new TaskDirPackage(jsonObject.getString("ac"),
                            jsonObject.getJSONArray("tl")));
        }

        if(baseJsonObject.has("sp")){
            JSONObject jsonObject=baseJsonObject.getJSONObject("sp");
            this.setStockProductPackage(
                    new StockProductPackage(jsonObject.getString("tid"),
                            jsonObject.getJSONArray("pl")));
        }

        // ts is read last, so a message without ts still has all its sub-packages applied before
        // the exception is thrown.
        this.setTimeStamp(baseJsonObject.getString("ts"));
    }
    /**
     * Parses the text into a JSONObject and passes it to read(JSONObject). A string that is not
     * valid JSON throws JSONException here, before any field changes.
     */
    public void read(String jsonString)throws JSONException {
        JSONObject baseJsonObject=new JSONObject(jsonString);
        read(baseJsonObject);
    }
    /**
     * Decodes the bytes as UTF-8, the same charset that toBytes uses, so bytes produced by toBytes
     * read back to the same text.
     */
    public void read(byte[] bytes)throws JSONException,UnsupportedEncodingException {
        String jsonString=new String(bytes,"UTF-8");
        read(jsonString);
    }

    /**
     * Builds a new JSONObject on each call. It always writes id, t and ts, and adds uid, un and
     * each sub-object only when the matching field is not null.
     */
    public JSONObject toJSONObject()throws JSONException{
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("id",this.getID());

        if(this.getUserID()!=null){
            jsonObject.put("uid",this.getUserID());
        }

        if(this.getUserName()!=null){
            jsonObject.put("un",this.getUserName());
        }

        jsonObject.put("t",this.getPackageType());

        // Writes only id and t for the answer, so the answer's message is not part of the output.
        if(this.getAnswerPackage()!=null){
            JSONObject answerJsonObject=new JSONObject();
            answerJsonObject.put("id",this.getAnswerPackage().getID());
            answerJsonObject.put("t",this.getAnswerPackage().getAnswerType());
            jsonObject.put("ap",answerJsonObject);
        }

        if(this.getHeartbeatPackage()!=null){
            JSONObject heartbeatJsonObject=new JSONObject();
            heartbeatJsonObject.put("tid",this.getHeartbeatPackage().getTaskID());
            jsonObject.put("h",heartbeatJsonObject);
        }

        if(this.getNewTaskPackage()!=null){
            JSONObject heartbeatJsonObject=new JSONObject();
            heartbeatJsonObject.put("tid",this.getNewTaskPackage().getTaskID());
            heartbeatJsonObject.put("tn",this.getNewTaskPackage().getTaskName());
            heartbeatJsonObject.put("ac",this.getNewTaskPackage().getAgentCode());
            // A null password, or any other null value put here, removes that key from the
            // sub-object, which is the form read expects for an optional pw or ms.
            heartbeatJsonObject.put("pw",this.getNewTaskPackage().getPassword());
            heartbeatJsonObject.put("wid",this.getNewTaskPackage().getWarehouseID());
            jsonObject.put("nt",heartbeatJsonObject);
        }

        if(this.getJoinTaskPackage()!=null){
            JSONObject heartbeatJsonObject=new JSONObject();
            heartbeatJsonObject.put("tid",this.getJoinTaskPackage().getTaskID());
            heartbeatJsonObject.put("pw",this.getJoinTaskPackage().getPassword());
            heartbeatJsonObject.put("ms",this.getJoinTaskPackage().getMessage());
            jsonObject.put("jt",heartbeatJsonObject);
        }

        if(this.getQuitTaskPackage()!=null){
            JSONObject heartbeatJsonObject=new JSONObject();
            heartbeatJsonObject.put("tid",this.getQuitTaskPackage().getTaskID());
            heartbeatJsonObject.put("ms",this.getQuitTaskPackage().getMessage());
            jsonObject.put("qt",heartbeatJsonObject);
        }

        if(this.getCloseTaskPackage()!=null){
            JSONObject closeTaskJsonObject=new JSONObject();
            closeTaskJsonObject.put("tid",this.getCloseTaskPackage().getTaskID());
            closeTaskJsonObject.put("ms",this.getCloseTaskPackage().getMessage());
            jsonObject.put("ct",closeTaskJsonObject);
        }

        // Writes each task in the directory as an object with tid, tn, pw and wid inside the tl
        // array, which is the layout TaskDirPackage reads back. An empty task list gives an empty
        // array.
        if(this.getTaskDirPackage()!=null){
            JSONObject minJsonObject=new JSONObject();
            minJsonObject.put("ac",this.getTaskDirPackage().getAgentCode());

            JSONArray taskjsonArray=new JSONArray();
            for(TaskModel model:this.getTaskDirPackage().getTaskList()){
                JSONObject taskJsonObject=new JSONObject();
                taskJsonObject.put("tid",model.getTaskID());
                taskJsonObject.put("tn",model.getTaskName());
                taskJsonObject.put("pw",model.getPassword());
                taskJsonObject.put("wid",model.getWarehouseID());
                taskjsonArray.put(taskJsonObject);
            }
            minJsonObject.put("tl",taskjsonArray);

            jsonObject.put("td",minJsonObject);
        }

        if(this.getStockProductPackage()!=null){
            JSONObject minJsonObject=new JSONObject();
            minJsonObject.put("tid",this.getStockProductPackage().getTaskID());

            JSONArray productJsonArray=new JSONArray();
            // The loop requires getProductList() to return a non-null list. Each product is
            // written with the nine keys that StockProductPackage's JSON constructor requires.
            for(ProductModel model:this.getStockProductPackage().getProductList()){
                JSONObject productJsonObject=new JSONObject();
                productJsonObject.put("pid",model.getProductID());
                productJsonObject.put("t",model.getInfoType());
                productJsonObject.put("q0",model.getQuantity0());
                productJsonObject.put("q1",model.getQuantity1());
                productJsonObject.put("q2",model.getQuantity2());
                productJsonObject.put("q3",model.getQuantity3());
                productJsonObject.put("uid",model.getUserID());
                productJsonObject.put("un",model.getUserName());
                // The enter date is formatted with DateTimeHelper.getDateTimeString and parsed
                // back with DateTimeHelper.getDateTime, so the two helpers must agree on the
                // format for the date to survive a round trip.
                productJsonObject.put("ed",DateTimeHelper.getDateTimeString(model.getEnterDate()));
                productJsonArray.put(productJsonObject);
            }
            minJsonObject.put("pl",productJsonArray);

            jsonObject.put("sp",minJsonObject);
        }

        jsonObject.put("ts",this.getTimeStamp());

        return jsonObject;
    }

    public String toJsonString()throws JSONException{
        JSONObject jsonObject=toJSONObject();
        return jsonObject.toString();
    }

    /**
     * Encodes as UTF-8 so that read(byte[]) can decode the result. The byte length can be larger
     * than the character count when the text has non-ASCII characters.
     */
    public byte[] toBytes() throws JSONException,UnsupportedEncodingException {
        String jsonString=toJsonString();
        return jsonString.getBytes("UTF-8");
    }


}
