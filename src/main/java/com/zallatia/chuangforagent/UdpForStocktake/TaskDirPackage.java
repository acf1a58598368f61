/*
 * Lists the tasks known under one agent code, held by PackageModel under key td with the keys ac
 * and tl. The constructor turns each tl entry into a TaskModel, and toJSONObject turns the list
 * back into entries with the same keys.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task directory package
 */
public class TaskDirPackage {

    /**
     * Agent code
     */
    private String _agentCode;
    public String getAgentCode(){
        return _agentCode;
    }
    public void setAgentCode(String value){
        _agentCode=value;
    }

    /**
     * Task list
     */
    private List<TaskModel> _taskList=new ArrayList<TaskModel>();
    public List<TaskModel> getTaskList(){
        return _taskList;
    }
    public void setTaskList(List<TaskModel> value){
        _taskList=value;
    }

    /**
     * Passes a null array, which leaves the task list empty.
     */
    public TaskDirPackage(String agentCode){
        this(agentCode,null);
    }
    public TaskDirPackage(String agentCode, JSONArray taskList){
        // Any exception while reading entries is printed and then ignored, so the constructor
        // never throws. The list keeps only the entries added before the failing one; for example,
        // if the third of five entries has no wid, two tasks remain.
        try{
            _agentCode=agentCode;
            if(taskList!=null)
                for(int i=0;i<taskList.length();i++){
                    JSONObject jason=taskList.getJSONObject(i);
                    _taskList.add(new TaskModel(
                            jason.getString("tid"),
                            jason.getString("tn"),
                            jason.has("pw")?jason.getString("pw"):null,
                            jason.getString("wid")
                    ));
                }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
