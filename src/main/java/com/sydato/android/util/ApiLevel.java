/*
 * Captures the device's SDK level in one constant and offers comparisons against it, with named
 * integers for several older Android releases.
 */
package com.sydato.android.util;

import android.os.Build;

public class ApiLevel {
    public static final int ECLAIR = 5;
    public static final int ECLAIR_MR1 = 7;
    public static final int FROYO = 8;
    public static final int GINGER = 9;
    public static final int GINGER_MR1 = 10;
    public static final int HONEY = 11;
    public static final int ICECREAM = 14;
    public static final int JELLY = 16;
    public static final int JELLY_MR1 = 17;
    public static final int JELLY_MR2 = 18;
    public static final int LOLLIPOP = 21;
    public static final int LOLLIPOP_MR1 = 22;
    public static final int MARSHMALLOW = 23;
    
    /**
     * Read once when the class initializes, so every comparison uses the same captured value.
     */
    public static final int API_LVL = Build.VERSION.SDK_INT;
    /**
     * Strict less-than: below(LOLLIPOP) is true on level 19 and false on 21.
     */
    public static boolean below(int level) {
        return (API_LVL < level);
    }
    
    public static boolean belowEq(int level) {
        return (API_LVL <= level);
    }
    
    public static boolean above(int level) {
        return (API_LVL > level);
    }
    
    public static boolean aboveEq(int level) {
        return (API_LVL >= level);
    }
    
    public static boolean eq(int level) {
        return (API_LVL == level);
    }
}
