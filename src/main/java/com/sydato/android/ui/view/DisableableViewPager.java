/*
 * A single flag gates both touch intercept and touch handling, so when it is off the pager neither
 * takes touches from its children nor swipes. setCurrentItem is unaffected, so nextPage and
 * previousPage still move the pager while swiping is off.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager whose swiping can be turned off, with steps to the next and previous page.
 */
public class DisableableViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuit: when disabled, super is not called at all.
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }

    public boolean onFirstPage() {
        return getCurrentItem() == 0;
    }

    public boolean onLastPage() {
        // No adapter counts as the last page. With an empty adapter, count - 1 is -1, so any item
        // counts as last.
        return getAdapter() == null || getCurrentItem() >= getAdapter().getCount() - 1;
    }

    public void nextPage() {
        // There is no bound check here; onLastPage and onFirstPage are the tests for it.
        setCurrentItem(getCurrentItem() + 1);
    }

    public void previousPage() {
        setCurrentItem(getCurrentItem() - 1);
    }
}
