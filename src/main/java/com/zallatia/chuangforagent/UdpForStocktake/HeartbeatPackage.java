/*
 * Holds only the task id that a heartbeat refers to, which PackageModel carries under key h as
 * tid.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

/**
 * Heartbeat package
 */
public class HeartbeatPackage {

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

    public HeartbeatPackage(String taskID){
        _taskID=taskID;
    }
}
