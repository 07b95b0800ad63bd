/*
 * A ViewPager that catches any exception thrown while it intercepts or handles a touch event. When
 * that happens it reports the event as consumed instead of letting the exception propagate.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SafeViewPager extends ViewPager {
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Stays true when the call throws, so a failed intercept still claims the gesture for the
        // pager.
        boolean result = true;
        try { result = super.onInterceptTouchEvent(e); }
        catch (Exception ex) {
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = true;
        try { result = super.onTouchEvent(e); }
        catch (Exception ex) {
        }
        return result;
    }

    public SafeViewPager(Context context) {
        super(context);
    }

    public SafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
