/*
 * Page-change listener for the schedule's ViewPager. It forwards only the selected page index to
 * ScheduleContainerFragment.onPageSelected and ignores scroll progress and scroll-state changes.
 */
package com.sydato.android.controller;

import android.support.v4.view.ViewPager;

import com.sydato.android.app.fragment.ScheduleContainerFragment;

/**
 * Tells the schedule which day page is showing.
 */
public class SchedulePagerListener implements ViewPager.OnPageChangeListener {

    private final ScheduleContainerFragment fragment;

    public SchedulePagerListener(ScheduleContainerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        fragment.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
