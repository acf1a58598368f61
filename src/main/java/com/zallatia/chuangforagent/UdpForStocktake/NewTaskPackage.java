/*
 * Describes a task being created, carried by PackageModel under key nt with the keys tid, tn, ac,
 * pw and wid. PackageModel.read requires all of these keys except pw, which is optional and
 * becomes null when absent.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

/**
 * New task
 */
public class NewTaskPackage {

    /**
     * Task id
     */
    private String _taskID;
    public String getTaskID() {
        return _taskID;
    }
    public void setTaskID(String taskID) {
        _taskID = taskID;
    }

    /**
     * Task name
     */
    private String _taskName;
    public String getTaskName() {
        return _taskName;
    }
    public void setTaskName(String taskName) {
        _taskName = taskName;
    }

    /**
     * Agent code
     */
    private String _agentCode;
    public String getAgentCode() {
        return _agentCode;
    }
    public void setAgentCode(String agentCode) {
        _agentCode = agentCode;
    }

    /**
     * Password
     */
    private String _password;
    /**
     * May be null. Serializing a null password leaves no pw key, because org.json removes a key
     * put with null, and PackageModel.read turns the absent key back into null.
     */
    public String getPassword() {
        return _password;
    }
    public void setPassword(String password) {
        _password = password;
    }

    /**
     * WarehouseID
     */
    private String _warehouseID;
    public String getWarehouseID() {
        return _warehouseID;
    }
    public void setWarehouseID(String warehouseID) {
        _warehouseID = warehouseID;
    }

    /**
     * The arguments follow the order in which read passes the wire keys: tid, tn, ac, pw, wid.
     */
    public NewTaskPackage(String taskID, String taskName, String agentCode, String password, String warehouseID){
        _taskID=taskID;
        _taskName=taskName;
        _agentCode=agentCode;
        _password=password;
        _warehouseID=warehouseID;
    }
}
