/*
 * Base for screens built from two fragments on two pager pages, primary at position 0 and
 * secondary at position 1. Swiping is turned off, so pages change only through next() and back(),
 * which return false without moving at the last or first page. Subclasses supply both fragments
 * and can override the attach hooks to get the instance the pager really uses.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.ui.view.DisableableViewPager;

public abstract class DualFragmentActivity extends ObservableActivity implements ViewPager.OnPageChangeListener {
    private DisableableViewPager viewPager;

    public boolean next() {
        // The false result lets callers handle "nothing further" themselves.
        if(viewPager.onLastPage()) return false;

        viewPager.nextPage();

        return true;
    }

    protected abstract Fragment makePrimaryFragment();

    protected abstract Fragment makeSecondaryFragment();

    /**
     * Runs each time page 0 is instantiated, which after a restore can be a fragment the
     * FragmentManager kept rather than a new one.
     */
    protected void onPrimaryAttached(Fragment fragment) { }

    protected void onSecondaryAttached(Fragment fragment) { }

    public boolean back() {
        if(viewPager.onFirstPage()) return false;

        viewPager.previousPage();

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        viewPager = (DisableableViewPager)findViewById(R.id.container);

        int margin = getResources().getDimensionPixelOffset(R.dimen.view_pager_fragment_margin);
        viewPager.setPageMargin(margin);
        viewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        // Swiping stays disabled, so only next() and back() move between the pages.
        viewPager.setScrollEnabled(false);
        // The three listener methods below do nothing here; subclasses override the ones they
        // need.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class Adapter extends FragmentPagerAdapter {
        private Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // so the make methods may not run after a restore.
            return position == 0 ? makePrimaryFragment() : makeSecondaryFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the existing fragment or a new one from getItem; the hooks
            // always receive that instance.
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            if(position == 0) {
                onPrimaryAttached(fragment);
            }
            else {
                onSecondaryAttached(fragment);
            }
            return fragment;
        }
    }
}
