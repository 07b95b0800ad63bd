/*
 * Adapts ViewPager's three page callbacks into one hook, onScrollIdle, fired whenever the pager
 * settles after a drag or a fling. The other callbacks are left empty for subclasses to override.
 */
package com.sydato.android.util;

import android.support.v4.view.ViewPager;

/**
 * Page listener that is told when the pager has stopped scrolling.
 */
public abstract class IdleScrollPagerListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Fires on every return to idle, whether or not the page changed.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            onScrollIdle();
        }
    }

    protected abstract void onScrollIdle();
}
