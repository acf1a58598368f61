/*
 * A runtime exception that holds a list of string parameters next to its message or cause, and
 * each constructor stores the varargs array as given.
 */
package com.zallatia.chuangforagent.CustomException;

//自定义异常
//需要参数的异常
public class AmyException extends RuntimeException{

    private String[] _para;

    // 构造函数
    public AmyException(String text,String... para) {
        super(text);
        _para = para;
    }

    public AmyException(String text,Throwable t,String... para){
        super(text,t);
        _para = para;
    }
    public AmyException(Throwable t,String... para){
        super(t);
        _para = para;
    }

    /**
     * When no parameters are passed, the varargs give an empty array rather than null.
     */
    public String[] getParameters(){
        return _para;
    }

}
