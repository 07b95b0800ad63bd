/*
 * Supplies the two pages of the event pager: the details page at position 0 and the discussion
 * page at any other position. Page titles come from string resources, and each fragment is built
 * from the ids and flags given to the constructor.
 */
package com.sydato.android.feature.schedule;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;

import com.sydato.android.R;

public class EventDetailsPageAdapter extends FragmentPagerAdapter {
    public static final int PAGE_DETAILS = 0;
    private Context context;
    private long guideId;
    private long sessionId;
    /**
     * Forwarded only to the details page.
     */
    private boolean isLimited;

    private boolean isAdhoc;

    public EventDetailsPageAdapter(FragmentManager fm,
                                   Context context,
                                   long guideId,
                                   long sessionId,
                                   boolean isLimited,
                                   boolean isAdhoc) {
        super(fm);
        this.context = context;
        this.guideId = guideId;
        this.sessionId = sessionId;
        this.isLimited = isLimited;
        this.isAdhoc = isAdhoc;
    }

    @Override
    public int getCount() {
        // Always two pages, even for ad hoc events; the fragment hides the tabs and disables
        // paging instead.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(position == PAGE_DETAILS ? R.string.DETAILS : R.string.DISCUSSION);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager has no fragment yet for
        // the position, so new instances are created only then.
        return position == PAGE_DETAILS ?
                SessionDetailsFragment.newInstance(guideId, sessionId, isLimited, isAdhoc)
                : SessionDiscussionFragment.newInstance(sessionId, guideId);
    }

}
