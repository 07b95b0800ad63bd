/*
 * Caps a LinearLayout at the android:maxWidth and android:maxHeight values read from the
 * BoundedViews styleable, with no cap when they are unset. onMeasure measures once normally,
 * clamps the result, then measures again with the clamped sizes so that children are laid out
 * within the bound.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sydato.android.R;

/**
 * LinearLayout whose measured size is capped by maxWidth / maxHeight
 */
public class BoundedLinearLayout extends LinearLayout {

    /**
     * Integer.MAX_VALUE means unbounded; the one-argument constructor reads no attributes, so
     * views built in code keep these defaults.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public BoundedLinearLayout(Context context) {
        super(context);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.BoundedViews);
        // getDimensionPixelSize converts the dimensions to whole pixels, so they compare directly
        // with measured sizes.
        maxWidth = a.getDimensionPixelSize(R.styleable.BoundedViews_android_maxWidth, Integer.MAX_VALUE);
        maxHeight = a.getDimensionPixelSize(R.styleable.BoundedViews_android_maxHeight, Integer.MAX_VALUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass finds the unconstrained size. Example: a measured width of 800 px with
        // maxWidth 600 is clamped to 600.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int calculatedHeight = getMeasuredHeight();
        int calculatedWidth = getMeasuredWidth();

        if  (calculatedWidth > maxWidth)
            calculatedWidth = maxWidth;

        if (calculatedHeight > maxHeight)
            calculatedHeight = maxHeight;

        setMeasuredDimension(calculatedWidth, calculatedHeight);

        // The second pass keeps the parent's modes but swaps in the clamped sizes: with maxWidth
        // 600, an AT_MOST 1080 width spec becomes AT_MOST 600. Children are measured within 600
        // px, and the result of this pass replaces the dimension set above.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(calculatedWidth, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(calculatedHeight, heightMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
