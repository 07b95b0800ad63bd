package com.sydato.android.util;

public class ComparisonUtil {

    /** Null-safe: two nulls are equal, a null and a value are not. */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
