/*
 * Carries a request to leave a task, held by PackageModel under key qt with the keys tid and ms.
 * When ms is absent on read, the message is null.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

/**
 * Quit task
 */
public class QuitTaskPackage {

    /**
     * TsakID
     */
    private String _taskID;
    public String getTaskID(){
        return _taskID;
    }
    public void setTaskID(String value){
        _taskID=value;
    }

    /**
     * Message
     */
    private String _message;
    public String getMessage(){
        return _message;
    }
    public void setMessage(String value){
        _message=value;
    }

    public QuitTaskPackage(String taskID,String message){
        _taskID=taskID;
        _message=message;
    }
}
