/*
 * Supplies one ScheduleFragment page per date in a list that setDates replaces, and each page gets
 * a copy of the parent fragment's arguments plus its own "date" entry.
 */
package com.sydato.android.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sydato.android.app.fragment.ScheduleFragment;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class SchedulePagerAdapter extends FragmentStatePagerAdapter {

    private final List<LocalDate> dates;
    private final Bundle baseParams;

    public SchedulePagerAdapter(Fragment baseFragment) {
        super(baseFragment.getChildFragmentManager());
        this.dates = new ArrayList<>();
        this.baseParams = baseFragment.getArguments();
    }

    public void setDates(List<LocalDate> newDates) {
        this.dates.clear();
        // The dates are copied in, so later changes to the caller's list don't affect the pages.
        this.dates.addAll(newDates);
        this.notifyDataSetChanged();
    }

    public int indexOf(LocalDate date) {
        return dates.indexOf(date);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new ScheduleFragment();
        // Copying baseParams keeps each page's date out of the parent's shared bundle and out of
        // the other pages.
        Bundle args = new Bundle(baseParams);
        args.putSerializable("date", dates.get(i));
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * A page holds the date it was made with, so after setDates every page is made again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return dates.size();
    }
}
