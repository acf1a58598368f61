/*
 * One entry in a task directory: the task id, name, optional password and warehouse id.
 * TaskDirPackage builds these from tl entries with the keys tid, tn, pw and wid, and
 * PackageModel.toJSONObject writes the same keys back.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

/**
 * Task
 */
public class TaskModel {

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
     * Task name
     */
    private String _taskName;
    public String getTaskName(){
        return _taskName;
    }
    public void setTaskName(String value){
        _taskName=value;
    }

    /**
     * Password
     */
    private String _password;
    /**
     * May be null, since TaskDirPackage sets it to null when pw is absent. Writing a null password
     * leaves out the pw key, which reads back as null again.
     */
    public String getPassword(){
        return _password;
    }
    public void setPassword(String value){
        _password=value;
    }

    /**
     * Warehouse id
     */
    private String _warehouseID;
    public String getWarehouseID(){
        return _warehouseID;
    }
    public void setWarehouseID(String value){
        _warehouseID=value;
    }

    public TaskModel(String taskID,String taskName,String password,String warehouseID){
        _taskID=taskID;
        _taskName=taskName;
        _password=password;
        _warehouseID=warehouseID;
    }
}
