/*
 * Feeds guide cards to a ViewPager from a GuideList, inflating a fresh GuidePageView for each page
 * and handing it the item, download method and category. Every data change refreshes the list
 * before notifying the pager, and getItemPosition makes the pager rebuild all pages instead of
 * reusing them.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.model.GuideItem;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

    private final String downloadMethod;
    private String category;
    private final GuideList guides;
    private final Context context;

    public void setGuides(List<GuideItem> other) {
        // Replaces the other guides, then triggers a full rebuild through the override below.
        guides.setOtherGuides(other);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is refreshed before super, so getCount and getGuide already reflect the new
        // data when the pager queries them.
        guides.refresh();
        super.notifyDataSetChanged();
    }

    /**
     * Affects only pages created afterwards; existing cards keep their category until the pager
     * rebuilds them.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public GuideItem getGuide(int position) {
        return guides.get(position);
    }

    @Override
    public int getCount() {
        return guides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // position none: pages are always recreated on data change
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching so the card can be set up before it joins the container, and
        // the tag records its position.
        GuidePageView guidePageView = (GuidePageView) LayoutInflater.from(context).inflate(R.layout.view_card_guide, container, false);

        guidePageView.setItem(getGuide(position));
        guidePageView.setDownloadMethod(downloadMethod);
        guidePageView.setCategory(category);
        guidePageView.setTag(position);
        container.addView(guidePageView);

        return guidePageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each card takes 29% of the pager width, so about three and a half cards show at once.
        return 0.29f;
    }

    /**
     * Linear scan by product identifier that returns -1 when no guide matches.
     */
    public int indexOf(String productIdentifier) {
        for (int i = 0; i < guides.size(); i++) {
            if (guides.get(i).productIdentifier.equals(productIdentifier)) {
                return i;
            }
        }
        return -1;
    }

    public GuidePagerAdapter(Context context, boolean includeOther, String downloadMethod) {
        this.context = context;
        this.guides = new GuideList(includeOther);
        this.downloadMethod = downloadMethod;
    }
}
