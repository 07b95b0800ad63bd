/*
 * Builds the admin tools screen for one guide. The constructor reads the guide id from the
 * Activity intent and loads that guide's stored menu items before inflation finishes.
 * onFinishInflate then turns the schedule, schedule-track and notification menu items into action
 * cards, ordered by rank, and adds a support link and divider lines. Publish status is requested
 * through PublishStatusUpdater on attach, on pull-to-refresh and through refreshPublishState. The
 * result arrives as an EventBus event on the main thread, which updates the publish header and
 * ends the refresh spinner. Registration with EventBus lasts only while the view is attached.
 */
package com.sydato.android.admin.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.admin.sessions.util.PublishStatusUpdater;
import com.sydato.android.admin.util.AdminAPIUtil;
import com.sydato.android.admin.util.AdminApi;
import com.sydato.android.admin.util.AdminToolsAction;
import com.sydato.android.admin.util.NotificationAction;
import com.sydato.android.admin.util.ScheduleAction;
import com.sydato.android.admin.util.SupportAction;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminView extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener {

    //Map holding purpose to item's display status.
    private final Map<String, Boolean> supportedMap = new HashMap<>();
    private final Map<String, AdminToolsAction> actionMap = new HashMap<>();
    /**
     * Holds the ranks of the cards in guideActionsLayout, sorted ascending and in the same order
     * as the cards, so each rank's index is the card's child index. Divider lines added later get
     * no entry.
     */
    private final List<Integer> rankList = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private int guideId;
    private String productIdentifier;
    private AdminPublishHeaderView publishHeaderView;
    private MenuItemsPersistence menuItemsPersistence;
    private LinearLayout guideActionsLayout;
    private LinearLayout helpfulLinksLayout;
    private View guideActionsHeader;
    private View helpfulLinksHeader;
    private PublishStatusUpdater updater;
    private final AdminApi api = AdminAPIUtil.getAdminApi();

    public AdminView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        // guideId must be known before the persistence lookup below and before onFinishInflate
        // builds the support action from it.
        extractIntentExtras();

        //Getting menuItem list.
        if (Persistence.MENU_ITEMS_PERSISTENCE != null) {
            // The lookup is keyed by guide id as a long. If there is no entry,
            // menuItemsPersistence stays null and no guide action cards are built.
            menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get((long) guideId);
        }

        initSupportedMap();
    }

    public void refreshPublishState() {
        // setRefreshing only shows the spinner and does not call the listener, so onRefresh is
        // invoked directly. The spinner is cleared when the status event arrives.
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    public void trackAdminView() {
        // Takes the guide and owner ids from GlobalsUtil rather than from this view's guideId
        // field.
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("MobileAdminRootView")
                .addProperty("guide_id", Long.valueOf(GlobalsUtil.GUIDE_ID))
                .addProperty("organization_id", Long.valueOf(GlobalsUtil.GUIDE_OWNER_ID))
                .build());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering before update() ensures the status event the update posts can reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        updater.update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering and cancelling pending work keeps status events from reaching a view that
        // has left the window.
        EventBus.getDefault().unregister(this);
        updater.cancelPending();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        guideActionsLayout = (LinearLayout) findViewById(R.id.guideActionLayout);
        helpfulLinksLayout = (LinearLayout) findViewById(R.id.helpfulLinksLayout);
        guideActionsHeader = findViewById(R.id.guideActionsHeader);
        helpfulLinksHeader = findViewById(R.id.helpfulLinksHeader);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        publishHeaderView = (AdminPublishHeaderView) findViewById(R.id.publishUpdatesHeader);
        // The updater is created here, before onAttachedToWindow calls update() on it.
        updater = new PublishStatusUpdater(getContext());

        swipeRefreshLayout.setOnRefreshListener(this);

        // Cards are created before the dividers, so the divider loop counts only cards.
        createCardsFromMenuItems();
        addHelpfulLink(new SupportAction(getResources().getString(R.string.GUIDEBOOK_SUPPORT), guideId));
        addDividersBetween(helpfulLinksLayout);
    }

    private void initSupportedMap() {
        // Every purpose starts as unsupported, and addGuideAction flips each one to true when a
        // matching menu item is found.
        supportedMap.put("Messages", false);
        supportedMap.put("Schedule Track", false);
        supportedMap.put("Schedule", false);
    }

    private void createCardsFromMenuItems() {
        if (menuItemsPersistence != null) {
            // The order in which items are added here does not decide the display order, because
            // getInsertionIndex places each card by its rank.
            GuideMenuItem scheduleMenuItem = menuItemsPersistence.getScheduleMenuItem();
            if (scheduleMenuItem != null) {
                addGuideAction(scheduleMenuItem);
            }

            scheduleMenuItem = menuItemsPersistence.getMenuItemForPurpose(MenuItemsPersistence.PURPOSE_SCHEDULE_TRACK);
            if (scheduleMenuItem != null) {
                addGuideAction(scheduleMenuItem);
            }

            GuideMenuItem notificationMenuItem = menuItemsPersistence.getNotificationsMenuItem();
            if (notificationMenuItem != null) {
                addGuideAction(notificationMenuItem);
            }

            //Hide the section if no available items in it;
            if (guideActionsLayout.getChildCount() == 0) {
                guideActionsHeader.setVisibility(GONE);
            }

            addDividersBetween(guideActionsLayout);
        }
    }

    private void addGuideAction(final GuideMenuItem guideMenuItem) {
        AdminToolsAction action = null;

        if (guideMenuItem.getPurpose().equals("Messages")) {
            final NotificationAction notificationsAction = new NotificationAction(guideMenuItem,
                    getContext().getResources().getString(R.string.NOTIFICATIONS),
                    getContext().getResources().getString(R.string.SEND_ANNOUNCEMENTS_TO_USERS));
            action = notificationsAction;
            supportedMap.put(guideMenuItem.getPurpose(), true);
        } else if (guideMenuItem.getPurpose().equals("Schedule") || guideMenuItem.getPurpose().equals("Schedule Track")) {
            final ScheduleAction scheduleAction = new ScheduleAction(guideMenuItem,
                    getContext().getResources().getString(R.string.SCHEDULE),
                    getContext().getResources().getString(R.string.EDIT_EXISTING_SCHEDULE_ITEMS));
            action = scheduleAction;
            // Both schedule keys are marked, so either schedule menu item counts as support for
            // both.
            supportedMap.put("Schedule", true);
            supportedMap.put("Schedule Track", true);
        }

        // Inflating with attachToRoot set to false gives the card the parent's layout params
        // without attaching it, so it can be added at the rank-based index.
        final AdminToolsListItemView actionView = (AdminToolsListItemView) LayoutInflater.from(getContext()).inflate(R.layout.view_admin_tools_list_item, guideActionsLayout, false);
        actionView.bindAction(action);
        int insertionIndex = getInsertionIndex(guideMenuItem);

        guideActionsLayout.addView(actionView, insertionIndex);
    }

    private int getInsertionIndex(final GuideMenuItem guideMenuItem) {
        // Finds the first stored rank greater than the new one and inserts there. For example,
        // with [1, 5] a new rank of 3 goes in at index 1, giving [1, 3, 5]. An equal rank goes
        // after the existing entries, and an empty list returns 0.
        for (int i = 0; i < rankList.size(); i++) {
            int rank = rankList.get(i);
            if (guideMenuItem.getRank() < rank) {
                rankList.add(i, guideMenuItem.getRank());
                return i;
            }
        }

        rankList.add(guideMenuItem.getRank());
        return rankList.size() - 1;
    }

    private void addDividersBetween(final LinearLayout layout) {
        //Adding keyline between item views;
        final int totalChild = layout.getChildCount() - 1;
        for (int i = 0; i < totalChild; i++) {
            layout.addView(LayoutInflater.from(getContext()).inflate(R.layout.keyline_margin_start, layout, false), i * 2 + 1);
        }
    }

    private void addHelpfulLink(final AdminToolsAction action) {
        final AdminToolsListItemView actionView = (AdminToolsListItemView) LayoutInflater.from(getContext()).inflate(R.layout.view_admin_tools_list_item, guideActionsLayout, false);
        actionView.bindAction(action);
        helpfulLinksLayout.addView(actionView);
    }

    private void extractIntentExtras() {
        if (getContext() != null && ((Activity) getContext()).getIntent() != null) {
            final Bundle extras = ((Activity) getContext()).getIntent().getExtras();
            if (extras != null) {
                try {
                    final Guide guide = new GuideParams(extras).getGuide();
                    guideId = guide != null ? guide.getGuideId() : 0;
                    productIdentifier = guide != null ? guide.getProductIdentifier() : "";
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture. The spinner keeps showing until the resulting status event
        // arrives.
        updater.update();
    }


    /**
     * Updates the publish header with the current publish state and stops the refresh indicator.
     */
    public void onEventMainThread(final PublishStatusUpdater.PublishStatusUpdate publishStatusUpdate) {
        // EventBus calls this on the main thread for each PublishStatusUpdate posted while the
        // view is registered. The state itself is read from GlobalsUtil, not from the event, and
        // an unpublished guide makes the header show its publish action.
        publishHeaderView.setUpdatesPending(!GlobalsUtil.GUIDE_IS_PUBLISHED);
        // This stops the spinner whether the refresh started with a swipe or with
        // refreshPublishState.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
