/*
 * Holds the reply that a PackageModel carries under key ap: the id of the package being answered,
 * a fail (0) or success (1) code, and an optional message. PackageModel.read fills these from the
 * keys id, t and ms.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

/**
 * Answer package
 */
public class AnswerPackage {
    public static final int ANSWER_TYPE_FAIL=0;//fail
    public static final int ANSWER_TYPE_SUCCESS=1;//success

    /**
     * Package id
     */
    private String _id;
    public String getID(){
        return _id;
    }
    public void setID(String value){
        _id=value;
    }

    /**
     * Answer type
     */
    private int _answerType;
    public int getAnswerType(){
        return _answerType;
    }
    public void setAnswerType(int value){
        _answerType=value;
    }

    private String _message;
    public String getMessage(){
        return _message;
    }
    public void setMessage(String value){
        _message=value;
    }

    /**
     * Leaves the message null, which matches a reply that was read without an ms key.
     */
    public AnswerPackage(String id,int type){
        this(id,type,null);
    }
    public AnswerPackage(String id,int answerType,String message){
        _id=id;
        _answerType=answerType;
        _message=message;
    }
}
