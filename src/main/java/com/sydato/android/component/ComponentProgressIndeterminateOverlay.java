package com.sydato.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import com.sydato.android.R;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.ViewUtils;

/**
 * A {@link com.sydato.android.component.ComponentProgressIndeterminate} view
 * centered over a clickable background with a configurable color and alpha.
 *
 */
public class ComponentProgressIndeterminateOverlay extends ComponentFadingViewGroup {

    public ComponentProgressIndeterminateOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        int defaultColor;
        int color;
        float defaultColorAlpha;
        float colorAlpha;
        // This reuses the ComponentProgressIndeterminate styleable, with index 1 as the mask color
        // and index 2 as its alpha, a fraction from 0 to 1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComponentProgressIndeterminate);
        try {
            defaultColor = getContext().getResources().getColor(R.color.transparent);
            color = a.getColor(1, defaultColor);
            defaultColorAlpha = 0f;
            colorAlpha = a.getFloat(2, defaultColorAlpha);
        } finally {
            a.recycle();
        }

        // Apply the mask color with the given alpha to the background.
        setBackgroundColor(ColorUtil.applyAlpha(color, ColorUtil.percentTo255Scale((int)(colorAlpha * 100))));
        // Being clickable makes the overlay consume touches, so the content under it cannot be
        // tapped.
        setClickable(true);
        setForegroundGravity(Gravity.CENTER);

        // Add the progress bar view in the center.
        ComponentProgressIndeterminate progressIndeterminate = new ComponentProgressIndeterminate(context, attrs);
        progressIndeterminate.setVisibility(VISIBLE);
        // A unique id keeps several overlays from sharing one child id in the hierarchy.
        ViewUtils.setUniqueViewId(progressIndeterminate);
        addView(progressIndeterminate);
    }

}
