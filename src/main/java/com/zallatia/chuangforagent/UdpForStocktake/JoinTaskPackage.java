/*
 * Data for a join request, carried by PackageModel under key jt: the task id, plus a password and
 * a message. PackageModel.read requires tid and sets the password or message to null when pw or ms
 * is absent.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

/**
 * join task
 */
public class JoinTaskPackage {

    /**
     * Task id
     */
    private String _taskID;
    public String getTaskID(){
        return _taskID;
    }
    public void setTaskID(String value){
        _taskID=value;
    }

    /**
     * password
     */
    private String _password;
    /**
     * When the password is null, toJSONObject's put drops the pw key, because org.json removes a
     * key that is put with a null value. read then maps the missing key back to null.
     */
    public String getPassword(){
        return _password;
    }
    public void setPassword(String value){
        _password=value;
    }

    /**
     * message
     */
    private String _message;
    public String getMessage(){
        return _message;
    }
    public void setMessage(String value){
        _message=value;
    }

    public JoinTaskPackage(String taskID,String password,String message){
        _taskID=taskID;
        _password=password;
        _message=message;
    }
}
