/*
 * Backs a ViewPager with a list of Page objects, each of which inflates its own view. Every
 * mutator changes the list and then calls notifyDataSetChanged, so the pager asks again for
 * getCount and getItemPosition. instantiateItem inflates a fresh view for a position and attaches
 * it to the container, and destroyItem detaches it. The view itself serves as the item's key
 * object, so isViewFromObject compares by identity.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter<T extends Page> extends PagerAdapter {

    private List<T> pages = new ArrayList<>();
    private final LayoutInflater inflater;

    public ViewPagerAdapter(final Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public T getItem(int position) {
        return pages.get(position);
    }

    /**
     * Returns the page's current index, or -2 (position none) when it is no longer in the adapter.
     */
    @Override
    public int getItemPosition(Object object){
        final int index = pages.indexOf(object);
        // -2 is PagerAdapter.POSITION_NONE, which makes the pager destroy that item and
        // instantiate it again after a data-set change.
        return index == -1 ? -2 : index;
    }

    public void setPages(final List<T> pages) {
        if (pages == null) {
            throw new NullPointerException();
        }

        // The caller's list is kept by reference, so later changes the caller makes to it alter
        // the adapter's contents without any notify call.
        this.pages = pages;
        notifyDataSetChanged();
    }

    public void addPage(final T page) {
        pages.add(page);
        notifyDataSetChanged();
    }

    public void removePage(final T page) {
        pages.remove(page);
        notifyDataSetChanged();
    }

    /**
     * Insert the given page at the specified index into the adapter.
     */
    public void addPage(int idx, final T page){
        pages.add(idx, page);
        notifyDataSetChanged();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Each call inflates a new view; the returned view is the key that destroyItem and
        // isViewFromObject later receive.
        final View page = pages.get(position).inflate(inflater, container);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returns the page's view as its key object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

}
