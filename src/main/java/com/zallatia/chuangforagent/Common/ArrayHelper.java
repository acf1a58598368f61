/*
 * Static helpers for generic arrays: joining several into one, searching a string array and
 * reversing in place.
 */
package com.zallatia.chuangforagent.Common;

import java.util.Arrays;

/**
 * @title 数组辅助类
 */
public class ArrayHelper {
    public static <T> T[] concat(T[] a, T[]... args) {
        int length = a.length;
        for (T[] array : args) {
            length += array.length;
        }
        // Arrays.copyOf keeps the runtime component type of a and pads the tail with nulls; for
        // example, a of length 2 with args of lengths 1 and 2 gives length 5, filled at offsets 2
        // and 3.
        final T[] result = Arrays.copyOf(a, length);
        int offset = a.length;
        for (T[] array : args) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static boolean contains(String[] strings, String string) {
        for (String element : strings) {
            // Calls equals on each element, so a null argument returns false for non-null
            // elements.
            if (element.equals(string)) {
                return true;
            }
        }
        return false;
    }

    public static <T> void reverse(T[] array) {
        // Swaps from both ends inward until the indices meet; for length 5 it swaps 0 with 4 and 1
        // with 3, and leaves index 2 alone.
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            T temp = array[j];
            array[j] = array[i];
            array[i] = temp;
        }
    }
}
