/*
 * Caps a RelativeLayout at the android:maxWidth and android:maxHeight values from the BoundedViews
 * styleable, and is unbounded when they are absent. Measurement runs twice: a normal pass whose
 * size is clamped, then a pass with specs rebuilt from the clamped sizes so that children respect
 * the cap.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sydato.android.R;

/**
 * RelativeLayout whose measured size is capped by maxWidth / maxHeight
 */
public class BoundedRelativeLayout extends RelativeLayout {

    /**
     * MAX_VALUE acts as "no limit"; the one-argument constructor never reads attributes, so such
     * instances stay uncapped.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public BoundedRelativeLayout(Context context) {
        super(context);
    }

    public BoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BoundedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.BoundedViews);
        // Missing attributes fall back to MAX_VALUE, so either axis can be capped on its own.
        maxWidth = a.getDimensionPixelSize(R.styleable.BoundedViews_android_maxWidth, Integer.MAX_VALUE);
        maxHeight = a.getDimensionPixelSize(R.styleable.BoundedViews_android_maxHeight, Integer.MAX_VALUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The unconstrained pass. Example: content measuring 500 px tall with maxHeight 300 ends
        // up at 300, while a 200 px height is left as is.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int calculatedHeight = getMeasuredHeight();
        int calculatedWidth = getMeasuredWidth();

        // The measured width is compared with maxWidth directly; the attribute value
        // is already resolved to px.
        if  (calculatedWidth > maxWidth)
            calculatedWidth = maxWidth;

        if (calculatedHeight > maxHeight)
            calculatedHeight = maxHeight;

        setMeasuredDimension(calculatedWidth, calculatedHeight);

        // The modes are kept and only the sizes change. An EXACTLY 900 height spec with maxHeight
        // 300 becomes EXACTLY 300, so this last pass lays out the children in 300 px and sets the
        // final measured size.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(calculatedWidth, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(calculatedHeight, heightMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
