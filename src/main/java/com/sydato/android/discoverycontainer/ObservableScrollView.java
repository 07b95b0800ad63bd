/*
 * Wraps ScrollView with two hooks: a listener told the new vertical offset on every scroll change,
 * and a flag that, when false, makes the view refuse touch events. Turning scrolling off blocks
 * only touch; programmatic scrolling such as scrollTo still moves the view and still notifies the
 * listener.
 */
package com.sydato.android.discoverycontainer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view that reports its scroll position and whose scrolling by touch can be turned off.
 */
public class ObservableScrollView extends ScrollView {

    public interface Listener {
        void onScroll(int scrollY);
    }

    private Listener listener;
    private boolean scrollable = true;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrollable false this returns false without calling super, so touches are never
        // taken from the children.
        return scrollable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it goes back to the parent instead of
        // dragging the content.
        return scrollable && super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new vertical offset t is passed; horizontal and previous offsets are dropped.
        if (listener != null) {
            listener.onScroll(t);
        }
    }
}
