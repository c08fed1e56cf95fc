/*
 * A string of only spaces counts as not empty.
 */
package com.almetix.iapppdf.emdev.utils;

public class LengthUtils {
    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
