/*
 * A LinearLayout subclass with no behaviour of its own, built from layout XML through the
 * attribute constructor.
 */
package com.sydato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Box holding a tip for the user; its content comes from the layout.
 */
public class ComponentTipBox extends LinearLayout {

    public ComponentTipBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
