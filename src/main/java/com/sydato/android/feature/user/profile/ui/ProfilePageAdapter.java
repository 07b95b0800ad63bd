/*
 * Supplies three pages (messages, alerts, connections) to a view pager and builds each page title
 * from an unread count. Each page view is inflated on first request and kept in a field. A page
 * the pager destroys and recreates therefore comes back as the same instance with its state.
 * Outside callers reach the connections and alerts pages through the query and refresh methods.
 * These return null, false or do nothing until the pager has created that page.
 */
package com.sydato.android.feature.user.profile.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.cache.ActivityFeedEventCache;
import com.sydato.android.cache.InvitationCache;
import com.sydato.android.feature.messaging.ui.view.ConversationListScreenView;
import com.sydato.android.feature.messaging.util.MessagingHelper;
import com.sydato.android.util.GlobalsUtil;

import java.util.List;

public class ProfilePageAdapter extends PagerAdapter {

    /**
     * These constants are both page positions and switch labels, so they must stay 0..2 to match
     * getCount.
     */
    public static final int PAGE_MESSAGES = 0;
    public static final int PAGE_ALERTS = 1;
    public static final int PAGE_CONNECTIONS = 2;

    private Context context;
    private LayoutInflater inflater;
    private ConversationListScreenView messagesView;
    private UserProfileAlertsView alertsView;
    private UserProfileConnectionsView connectionsView;

    private MessagingHelper messagingHelper;

    public ProfilePageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        messagingHelper = new MessagingHelper(context);
    }

    /**
     * True only once the connections page exists and has no items.
     */
    public boolean shouldShowTabGroupKeyline() {
        return connectionsView != null && connectionsView.isEmpty();
    }

    public List<AttendeeAdapterItem> getAllConnections() {
        if (connectionsView != null) {
            return connectionsView.getAllConnections();
        } else {
            return null;
        }
    }

    public void refreshAlertsView() {
        if (alertsView != null) {
            alertsView.refresh();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object pageIndex) {
        // Each page object is its view itself, so a simple identity check is enough.
        return view == pageIndex;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object pageIndex) {
        // Only detaches the view; the field still holds it, so instantiateItem can reuse it.
        container.removeView((View) pageIndex);
    }

    /**
     * Intercepts page titles, and displays badges (numbers) when there's something unacknowledged.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Stays empty for any position outside the three pages.
        String pageTitle = "";

        int numBadges = 0;

        switch (position) {
            case PAGE_MESSAGES:
                numBadges = messagingHelper.getUnreadMessageCount();
                pageTitle = context.getString(R.string.MESSAGES);
                break;
            case PAGE_CONNECTIONS:
                InvitationCache invitationCache = null;

                // The assignment inside the condition yields a freshly built cache, so this branch
                // depends only on a user being signed in; invitations are keyed by the legacy id.
                if (GlobalsUtil.CURRENT_USER != null &&
                        (invitationCache = new InvitationCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy())) != null) {
                    numBadges = invitationCache.getNumInboundInvitations();
                }

                pageTitle = context.getString(R.string.CONNECTIONS);
                break;
            case PAGE_ALERTS:
                ActivityFeedEventCache activityFeedEventCache = null;

                // Unlike connections, the alert cache is keyed by getId().
                if (GlobalsUtil.CURRENT_USER != null &&
                        (activityFeedEventCache = new ActivityFeedEventCache(context, GlobalsUtil.CURRENT_USER.getId())) != null) {
                    numBadges = activityFeedEventCache.getNumUnread();
                }

                pageTitle = context.getString(R.string.ALERTS);
                break;

        }

        // A positive count replaces the page name entirely; e.g. 3 unread messages yields the
        // ALERT_NEW text formatted with 3 rather than the MESSAGES text.
        if (numBadges > 0) {
            pageTitle = context.getString(R.string.ALERT_NEW, numBadges);
        }

        return pageTitle;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;

        switch (position) {
            case PAGE_MESSAGES:
                view = getViewForMessages(container);
                break;
            case PAGE_ALERTS:
                view = getViewForAlerts(container);
                break;
            case PAGE_CONNECTIONS:
                view = getViewForConnections(container);
                break;
            default:
                break;
        }

        // The pager expects the returned object to already be added to the container.
        container.addView(view);

        return view;
    }

    /**
     * Inflated with attachToRoot false because instantiateItem adds the view itself.
     */
    private View getViewForMessages(ViewGroup container) {
        if (messagesView == null) {
            messagesView = (ConversationListScreenView) this.inflater.inflate(R.layout.view_conversation_list, container, false);
        }

        return messagesView;
    }

    private View getViewForAlerts(ViewGroup container) {
        if (alertsView == null) {
            alertsView = (UserProfileAlertsView) this.inflater.inflate(R.layout.view_user_profile_alerts, container, false);
        }

        return alertsView;
    }

    private View getViewForConnections(ViewGroup container) {
        if (connectionsView == null) {
            connectionsView = (UserProfileConnectionsView) this.inflater.inflate(R.layout.view_user_profile_connections, container, false);
        }

        return connectionsView;
    }

}
