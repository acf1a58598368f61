/*
 * Calls a public method on an object by name through reflection, either with no arguments or with
 * arguments whose runtime classes choose the overload.
 */
package com.zallatia.chuangforagent.Common;

import java.lang.reflect.Method;

/**
 * 反射助手方法
 */
public class ReflexHelper {
    public static Object invokeMethod(Object obj, String methodName) throws Exception {
        Method method = obj.getClass().getMethod(methodName);
        return method.invoke(obj);
    }

    public static Object invokeMethod(Object obj, String methodName, Object... arg) throws Exception {
        Class[] paramTypes = new Class[arg.length];
        int i = 0;
        for (Object o : arg) {
            // Each argument's runtime class must match the declared parameter type exactly: an
            // Integer will not match an int parameter, and a null argument throws.
            paramTypes[i++] = o.getClass();
        }

        Method method = obj.getClass().getMethod(methodName, paramTypes);
        return method.invoke(obj, arg);
    }

}
