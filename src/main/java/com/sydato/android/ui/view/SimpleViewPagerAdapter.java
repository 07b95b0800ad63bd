/*
 * Wraps each layout id in a PageImpl and hands it to the base adapter, so pages appear in the
 * order add is called.
 */
package com.sydato.android.ui.view;

import android.content.Context;

/**
 * Pager of plain layouts, one page per layout added.
 */
public class SimpleViewPagerAdapter extends ViewPagerAdapter<PageImpl> {

    public SimpleViewPagerAdapter(Context context) {
        super(context);
    }

    public void add(int layoutId) {
        addPage(new PageImpl(layoutId));
    }
}
