package com.sydato.android.activity;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Decides during inflation whether a view from a layout is kept (see LayoutInterceptor).
 */
public interface Filter {

    boolean allow(String name, Context context, AttributeSet attrs);
}
