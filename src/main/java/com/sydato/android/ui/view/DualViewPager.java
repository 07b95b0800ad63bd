/*
 * A two-page pager with scrolling turned off, whose two page views come from subclasses. Callers
 * move between the pages with next and back. The inner Adapter builds page 0 with makeViewA and
 * page 1 with makeViewB, and adds or removes each view from the container as the pager asks.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class DualViewPager extends DisableableViewPager {
    /** Moves to the second view; returns false if already there. */
    public boolean next() {
        if (onLastPage())
            return false;
        else nextPage();
        return true;
    }

    /** Moves to the first view; returns false if already there. */
    public boolean back() {
        if (onFirstPage())
            return false;
        else previousPage();
        return true;
    }

    /**
     * It is an inner class, not a static one, so it can call getContext and the abstract factories
     * of the enclosing pager.
     */
    public class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is identified by its own view, because instantiateItem returns the view it
            // added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = getContext();
            View v;
            if (position == 0) {
                v = makeViewA(context);
            } else {
                v = makeViewB(context);
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    protected abstract View makeViewA(Context context);
    protected abstract View makeViewB(Context context);

    public DualViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scrolling is disabled before the adapter is set, so the two pages change only through
        // next and back.
        setScrollEnabled(false);
        setAdapter(new Adapter());
    }
}
