/*
 * Carries the product lines recorded for one task, held by PackageModel under key sp with the keys
 * tid and pl. One constructor parses the pl array into ProductModel objects, and the other wraps a
 * list that already exists.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

import com.zallatia.chuangforagent.Common.DateTimeHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stock product
 */
public class StockProductPackage {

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
     * List group
     */
    private List<ProductModel> _productList=new ArrayList<ProductModel>();
    public List<ProductModel> getProductList(){
        return _productList;
    }
    public void setProductList(List<ProductModel> value){
        _productList=value;
    }

    /**
     * Each pl entry must have all nine keys. A missing key or a non-integer quantity throws
     * JSONException out of the constructor, so the caller gets no object. An empty array gives an
     * empty list.
     */
    public StockProductPackage(String taskID,JSONArray jsonArray)throws JSONException{
        _taskID=taskID;
        for(int i=0;i<jsonArray.length();i++){
            JSONObject jsonObject=jsonArray.getJSONObject(i);
            ProductModel productModel=new ProductModel(jsonObject.getString("pid"),
                    jsonObject.getInt("t"),
                    jsonObject.getInt("q0"),
                    jsonObject.getInt("q1"),
                    jsonObject.getInt("q2"),
                    jsonObject.getInt("q3"),
                    jsonObject.getString("uid"),
                    jsonObject.getString("un"),
                    DateTimeHelper.getDateTime(jsonObject.getString("ed")));
            this._productList.add(productModel);
        }
    }

    /**
     * Keeps a reference to the caller's list rather than copying it, so later changes to that list
     * show up here and in what toJSONObject writes.
     */
    public StockProductPackage(String taskID,List<ProductModel> productList){
        _taskID=taskID;
        _productList=productList;
    }
}
