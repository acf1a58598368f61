/*
 * Carries a close-task request inside a PackageModel under key ct, with the keys tid and ms.
 * PackageModel.read requires tid and sets the message to null when ms is absent.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

/**
 * Close the task
 */
public class CloseTaskPackage {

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
     * message
     */
    private String _message;
    public String getMessage(){
        return _message;
    }
    public void setMessage(String value){
        _message=value;
    }

    public CloseTaskPackage(String taskID,String message){
        _taskID=taskID;
        _message=message;
    }
}
