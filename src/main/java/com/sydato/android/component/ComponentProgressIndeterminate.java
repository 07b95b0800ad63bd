/*
 * Configures an indeterminate spinner from its attributes: it tints the indeterminate drawable
 * with the color at attribute index 0, defaulting to the primary icon color, and gives itself
 * wrap-content frame layout params.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sydato.android.R;
import com.sydato.android.util.DrawableUtil;

/**
 * An indeterminate {@link android.widget.ProgressBar} tinted with a configurable color.
 *
 */
public class ComponentProgressIndeterminate extends ProgressBar {

    public ComponentProgressIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);

        int defaultColor;
        int color;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComponentProgressIndeterminate);
        try {
            defaultColor = getContext().getResources().getColor(R.color.app_bgd_icon_primary);
            color = a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }

        setClickable(true);
        setIndeterminate(true);

        // Tint the progress bar.
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 the drawable is replaced by a tinted one from DrawableUtil; from 21 on,
            // a SRC_IN color filter is set on the existing drawable.
            setIndeterminateDrawable(DrawableUtil.tint(getIndeterminateDrawable(), color));
        } else {
            getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    
        // Put the progress spinner in the center of the view group unless a layout gravity is given.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // These params apply when the view is added in code without its own; gravity falls back to
        // CENTER if layout_gravity is absent.
        params.gravity = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_gravity}).getInt(0, Gravity.CENTER);
        setLayoutParams(params);
    }

}
