/*
 * Creates objects by reflection, either through a class's no-argument constructor or through a
 * given constructor with arguments. Any failure is printed and the method returns null rather than
 * throwing.
 */
package com.zallatia.chuangforagent.Common;

import java.lang.reflect.Constructor;

public class GenericHelper
{
    public static <T> T getNewClass(Class<T> tClass)
    {
        T result = null;
        try
        {
            result = tClass.newInstance();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    public static <T> T getNewClass(Constructor<T> constructor, Object... initArgs)
    {
        T result = null;
        try
        {
            result = constructor.newInstance(initArgs);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
}
