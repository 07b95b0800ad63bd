/*
 * Shows a user's profile header (name, a position/company line, avatar and a blurred cover image)
 * above a three-tab ViewPager, and keeps the tab titles and icons in sync. Child views are looked
 * up in onFinishInflate, so setView, setPage and the title updates need inflation to have run
 * first. While attached to a window it listens on the default EventBus and on the Layer client,
 * and each invitation, connection, notification or messaging change refreshes all three tab
 * titles. Selecting any page other than 1 after tab 1 was visited runs a background task that
 * marks cached activity-feed alerts as read, then refreshes that tab and posts AlertChangedEvent.
 */
package com.sydato.android.feature.user.profile.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeeAdapterItem;
import com.sydato.android.cache.ActivityFeedEventCache;
import com.sydato.android.feature.alert.AlertChangedEvent;
import com.sydato.android.feature.messaging.util.MessagingHelper;
import com.sydato.android.feature.networking.EventConnectInvitationUpdated;
import com.sydato.android.feature.user.profile.UserProfileActivity;
import com.sydato.android.feature.user.profile.misc.ConnectionChangedEvent;
import com.sydato.android.feature.user.profile.misc.EventNotificationUpdate;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AvatarPlaceholderDrawer;
import com.sydato.android.util.BlurTransformation;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.LocaleUtil;
import com.layer.sdk.changes.LayerChangeEvent;
import com.layer.sdk.listeners.LayerChangeEventListener;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserProfileContainerView extends RelativeLayout implements LayerChangeEventListener {
    private ImageView avatar;
    private ImageView coverImage;
    private TextView name;
    private TextView title;
    private TabLayout tabLayout;
    private View tabGroupKeyline;
    private ViewPager viewPager;
    private ProfilePageAdapter pageAdapter;
    private MessagingHelper messagingHelper;
    /**
     * Holds the most recent mark-as-read task so that a newer call can cancel it before starting
     * its own.
     */
    private AsyncTask<Void, Void, Boolean> asyncTaskMarkAlertsAsRead;
    /**
     * Set when tab 1 is shown while UserProfileActivity.REDIRECTED is false; updateAlertsReadState
     * does nothing until this is true.
     */
    private boolean alertTabVisited = false;

    public UserProfileContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        messagingHelper = new MessagingHelper(context);
    }

    /**
     * Out-of-range positions are ignored silently: with an adapter count of 3, positions -1 or 3
     * change nothing.
     */
    public void setPage(int position) {
        if (position >= 0 && position < pageAdapter.getCount()) {
            viewPager.setCurrentItem(position);

            // Reads the TabLayout's selection after moving the pager, which relies on the pager's
            // page listener having already moved the tab selection.
            if (tabLayout.getSelectedTabPosition() == 1 &&
                    !UserProfileActivity.REDIRECTED) {
                alertTabVisited = true;
            }
        }
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    public List<AttendeeAdapterItem> getAllConnections() {
        // Returns null both before the adapter exists and when it has no connection list, so
        // callers must handle null.
        return pageAdapter != null && pageAdapter.getAllConnections() != null ? pageAdapter.getAllConnections() : null;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CurrentUserUpdatedEvent currentUserUpdatedEvent) {
        // Rebuilds the header from the global current user rather than from anything carried by
        // the event.
        setView(GlobalsUtil.CURRENT_USER);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final EventConnectInvitationUpdated updated) {
        updatePageTitles();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final ConnectionChangedEvent updated) {
        updatePageTitles();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final EventNotificationUpdate updated) {
        updatePageTitles();
    }

    @Override
    public void onChangeEvent(final LayerChangeEvent event) {
        updatePageTitles();
    }

    /**
     * A null user leaves the header exactly as it was.
     */
    public void setView(final User currentUser) {
        if (currentUser != null) {
            name.setText(LocaleUtil.getName(getContext(), currentUser.getFirstName(), currentUser.getLastName()));

            List<String> textElements = new ArrayList<>();

            if (currentUser.getAppProfile() != null) {
                if (!TextUtils.isEmpty(currentUser.getAppProfile().getPosition())) {
                    textElements.add(currentUser.getAppProfile().getPosition());
                }
                if (!TextUtils.isEmpty(currentUser.getAppProfile().getCompany())) {
                    textElements.add(currentUser.getAppProfile().getCompany());
                }
            }

            // Position "Engineer" with company "Studio" gives "Engineer, Studio"; with only the
            // position set it gives "Engineer"; with neither set the title view is hidden instead
            // of showing empty text.
            if (!textElements.isEmpty()) {
                title.setText(TextUtils.join(", ", textElements));
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }

            setAvatar(currentUser);
            setCoverImage(currentUser);
        }
    }

    public void updateAlertsReadState() {
        if (alertTabVisited && GlobalsUtil.CURRENT_USER != null) {

            // Ensure there's only one asyncTask for marking alerts as read active at any 1 time.
            if (asyncTaskMarkAlertsAsRead != null) {
                // cancel(true) may interrupt the running background work, and a cancelled
                // AsyncTask skips onPostExecute, so only the newest task updates the tab.
                asyncTaskMarkAlertsAsRead.cancel(true);
            }

            asyncTaskMarkAlertsAsRead = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(final Void... params) {
                    // Reads CURRENT_USER again on the background thread to pick which user's alert
                    // cache to open.
                    final ActivityFeedEventCache activityFeedEventCache = new ActivityFeedEventCache(getContext(), GlobalsUtil.CURRENT_USER.getId());

                    if (activityFeedEventCache != null) {
                        activityFeedEventCache.markAllAsRead();
                        activityFeedEventCache.close();
                        return true;
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean markAllAlertsAsRead) {
                    if (markAllAlertsAsRead) {
                        // Re-reads tab 1's title from the adapter so that it reflects the alerts
                        // just marked as read.
                        tabLayout.getTabAt(1).setText(pageAdapter.getPageTitle(1));
                        pageAdapter.refreshAlertsView();

                        EventBus.getDefault().post(new AlertChangedEvent());
                    }
                }
            };

            asyncTaskMarkAlertsAsRead.execute();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is undone in onDetachedFromWindow, so events only reach the view while
        // it is on screen.
        EventBus.getDefault().register(this);
        messagingHelper.getLayerClient().registerEventListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        messagingHelper.getLayerClient().unregisterEventListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In a layout editor preview it returns before any lookup, leaving every view field null.
        if (isInEditMode()) {
            return;
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageAdapter = new ProfilePageAdapter(getContext());
        viewPager.setAdapter(pageAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupWithViewPager builds the tabs from the adapter, so setTabIcons below relies on tabs
        // 0 to 2 existing by then.
        tabLayout.setupWithViewPager(viewPager);

        setTabIcons();

        avatar = (ImageView) findViewById(R.id.avatar);
        coverImage = (ImageView) findViewById(R.id.coverImage);
        name = (TextView) findViewById(R.id.name);
        title = (TextView) findViewById(R.id.title);
        tabGroupKeyline = findViewById(R.id.tab_group_keyline);

        // Extending TabLayoutOnPageChangeListener keeps the tab indicator following swipes while
        // adding keyline, icon and alert handling.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(final int position) {
                toggleTabGroupKeyline();
                setTabIcons();

                // For example, swiping to page 1 flags the alerts as visited, and later selecting
                // page 0 or 2 triggers the mark-as-read task.
                if (position == 1 && !UserProfileActivity.REDIRECTED) {
                    alertTabVisited = true;
                } else if (position != 1) {
                    updateAlertsReadState();
                }

            }
        });
    }

    private void setAvatar(final User currentUser) {
        AccountUtil.setAvatar(getContext(), avatar, currentUser.getAvatar(), currentUser.getFirstName());
    }

    private void setCoverImage(final User currentUser) {
        String avatarUrl = currentUser.getAvatar();

        // Uses the avatar, blurred, as the cover; when there is no avatar URL, it falls back to a
        // colour derived from the first name.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(getContext()).load(AccountUtil.addHttpToUrl(avatarUrl, getContext()))
                    .transform(new BlurTransformation(getContext())).into(coverImage);
        } else {
            int backgroundColor = AvatarPlaceholderDrawer.getBackgroundColor(currentUser.getFirstName());
            coverImage.setBackgroundColor(backgroundColor);
        }
    }

    private void toggleTabGroupKeyline() {
        // The keyline is hidden only on page 2, and only when the adapter says it should not show
        // there; every other page shows it.
        tabGroupKeyline.setVisibility(getCurrentPage() == 2 && !pageAdapter.shouldShowTabGroupKeyline() ?
                View.GONE : View.VISIBLE);
    }

    private void setTabIcons() {
        tabLayout.getTabAt(0).setIcon(getTintedTabIcon(R.drawable.ic_notification_message, 0));
        tabLayout.getTabAt(1).setIcon(getTintedTabIcon(R.drawable.ic_notification_bell, 1));
        tabLayout.getTabAt(2).setIcon(getTintedTabIcon(R.drawable.ic_notification_connect, 2));
    }

    private android.support.graphics.drawable.VectorDrawableCompat getTintedTabIcon(final int id, int position) {
        // The selected tab's icon is tinted with the primary colour and the others with the
        // secondary one; page selection calls this again so the highlight moves with the tab.
        return DrawableUtil.createVectorDrawable(getContext(), id, tabLayout.getSelectedTabPosition() == position ? R.color.app_bgd_icon_primary : R.color.app_bgd_icon_secondary);
    }

    /**
     * Assumes exactly three tabs; titles come from the adapter so their counts stay current.
     */
    private void updatePageTitles() {
        tabLayout.getTabAt(0).setText(pageAdapter.getPageTitle(0));
        tabLayout.getTabAt(1).setText(pageAdapter.getPageTitle(1));
        tabLayout.getTabAt(2).setText(pageAdapter.getPageTitle(2));
    }
}
