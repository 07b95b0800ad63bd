/*
 * Links a row of filter tabs with a ViewPager of BrowseFragment pages, one page per filter of the
 * current CategoryItem. A tab tap moves the pager and a page change moves the tab selection, and
 * each side first checks the current value, so the two listeners do not keep calling each other.
 * When the category changes, existing fragments get new requests and the tab row is rebuilt. After
 * a posted refresh, or whenever scrolling goes idle, the current page's fragment is shown if it is
 * not shown already.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.fragment.BrowseFragment;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.util.IdleScrollPagerListener;

public class FilterPager {
    private final View filterContainer;
    private final FilterTabs tabs;
    private final ViewPager viewPager;
    private final FragmentManager fm;
    private final Context context;

    private FilterAdapter adapter;
    private CategoryItem item;

    /**
     * Wrapped in a Runnable so it can be posted to the pager's message queue.
     */
    private final Runnable refreshCurrent = new Runnable() {
        @Override
        public void run() {
            refreshCurrent();
        }
    };

    private final TabGroup.OnTabSelectedListener tabListener = new TabGroup.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int id) {
            if (viewPager.getCurrentItem() != id) {
                viewPager.setCurrentItem(id);
            }
        }
    };

    private final IdleScrollPagerListener pagerListener = new IdleScrollPagerListener() {
        @Override
        public void onPageSelected(int i) {
            if (tabs.getSelectedId() != i) {
                tabs.setSelectedId(i);
            }
        }

        // The current fragment is shown only once scrolling stops, not on each page selection
        // during a swipe.
        @Override
        protected void onScrollIdle() {
            refreshCurrent();
        }
    };

    public FilterPager(View filterContainer, ViewPager viewPager, FragmentManager fm) {
        this.filterContainer = filterContainer;
        tabs = (FilterTabs) filterContainer.findViewById(R.id.tab_group);
        this.viewPager = viewPager;
        viewPager.setPageMargin(filterContainer.getContext().getResources().
                getDimensionPixelOffset(R.dimen.view_pager_fragment_margin));
        viewPager.setPageMarginDrawable(R.drawable.list_margin);
        this.fm = fm;
        context = viewPager.getContext();

        adapter = new FilterAdapter(fm);
        tabs.setOnTabSelectedListener(tabListener);
        // Keeps up to 10 pages on each side of the current one instantiated.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setOnPageChangeListener(pagerListener);
        viewPager.setAdapter(adapter);
    }

    public void setCategoryItem(CategoryItem item) {
        this.item = item;
        // Fragments that already exist are given the new item's requests before
        // notifyDataSetChanged rebuilds the pages.
        adapter.setRequests();

        // Null filters, or a single one, hide the tab row; a one-filter category shows one page
        // with no tabs.
        boolean hasFilters = item.filters != null && item.filters.size() > 1;
        filterContainer.setVisibility(hasFilters ? View.VISIBLE : View.GONE);
        tabs.setFilters(item.filters);

        // refresh page
        viewPager.post(refreshCurrent);

        // Every page is then rebuilt, because getItemPosition reports each existing page as gone.
        adapter.notifyDataSetChanged();
    }

    private void refreshCurrent() {
        int currentItem = viewPager.getCurrentItem();
        // getFragment returns null when no fragment has been added for that position, and then
        // nothing is shown.
        BrowseFragment frag = adapter != null ? adapter.getFragment(currentItem) : null;
        if (frag != null && !frag.isShown()) {
            frag.show();
        }
    }

    private class FilterAdapter extends FragmentPagerAdapter {
        private FilterAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            BrowseFragment frag = new BrowseFragment();
            // This reads item, and getCount returns 0 while item is null, so no pages are
            // requested before setCategoryItem is called.
            frag.setRequest(item.getRequest(i, context));
            return frag;
        }

        @Override
        public int getCount() {
            return item == null ? 0 : item.getFilterCount();
        }

        // POSITION_NONE: pages are recreated on every data change
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        private void setRequests() {
            // The loop uses the new item's count, and positions without an existing fragment are
            // skipped.
            for (int i = 0; i < getCount(); i++) {
                BrowseFragment frag = getFragment(i);
                if (frag != null)
                    frag.setRequest(item.getRequest(i, context));
            }
        }

        private BrowseFragment getFragment(int pos) {
            return (BrowseFragment) fm.findFragmentByTag(makeTag(pos));
        }

        private String makeTag(int pos) {
            // The tag follows FragmentPagerAdapter's own fragment tag format, with the default
            // item id being the position, so fragments the adapter added can be found. For
            // example, pager id 7 and position 2 give "android:switcher:7:2".
            return "android:switcher:" + viewPager.getId() + ":" + pos;
        }
    }
}
