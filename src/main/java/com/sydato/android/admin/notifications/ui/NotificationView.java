/*
 * Hosts the admin notification list and coordinates its pull-to-refresh spinner, a loading overlay
 * for the first load, an empty view and a button that opens the notification editor. On inflation
 * it reads the current guide and its menu-item persistence, then takes the inbox, guide and
 * product ids from the launching activity's intent. After that it wires the child views. Refresh
 * progress reported by the recycler view drives the spinner. It also hides the overlay the first
 * time loading ends. The context must be an Activity, because the intent is read through a cast.
 */
package com.sydato.android.admin.notifications.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.activity.AdminEditNotificationActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.EmptyViewHelper;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

public class NotificationView extends FrameLayout implements NotificationRecyclerView.RefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private NotificationRecyclerView recyclerView;
    private View emptyView;
    private View loadingOverlay;

    private EmptyViewHelper emptyViewHelper;

    /**
     * Stays true until the first refresh cycle reports that loading has stopped.
     */
    private boolean isFirstLoad = true;

    private MenuItemsPersistence persistence;

    /**
     * Set in extractIntentExtras; each stays 0 or null when the intent has no extras.
     */
    private int inboxId;
    private int guideId;
    private String productIdentifier;
    private Guide guide;



    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        recyclerView.refresh();
    }

    public void trackNotificationsView() {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
                .setEvent("MobileAdminNotificationsView")
                .addProperty("guide_id", Long.valueOf(GlobalsUtil.GUIDE_ID))
                .addProperty("organization_id", Long.valueOf(GlobalsUtil.GUIDE_OWNER_ID))
                .build());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            guide = GlobalsUtil.GUIDE;
            if (Persistence.MENU_ITEMS_PERSISTENCE != null && guide != null) {
                // Menu-item persistence is keyed by guide id; persistence stays null if the global
                // map or the guide is missing.
                persistence = Persistence.MENU_ITEMS_PERSISTENCE.get(Long.valueOf(guide.getGuideId()));

            }
            // Must run after guide and persistence are set, because it reads both of them.
            extractIntentExtras();

            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            recyclerView = (NotificationRecyclerView) findViewById(R.id.recyclerView);
            emptyView = findViewById(R.id.emptyView);
            loadingOverlay = findViewById(R.id.loadingOverlay);

            recyclerView.setRefreshListener(this);

            // A pull gesture reloads the list; the spinner state is then driven by onRefresh.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    recyclerView.refresh();
                }
            });

            findViewById(R.id.action).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes whatever ids extractIntentExtras found, which are 0 or null when the
                    // intent had no extras.
                    AdminEditNotificationActivity.start(getContext(), guideId, inboxId, productIdentifier);
                }
            });
        }
    }

    /**
     * Each field is assigned in order inside one try block. If the "i" extra is not a number,
     * parseInt throws, the exception is printed, and guideId is never reached and stays 0. Without
     * an "i" extra, the inbox falls back to the persistence's first inbox id, truncated to int.
     * When persistence is null, inboxId keeps its previous value.
     */
    private void extractIntentExtras() {
        if (!isInEditMode() && ((Activity) getContext()).getIntent() != null) {
            Bundle bundle = ((Activity) getContext()).getIntent().getExtras();

            if (bundle != null) {
                try {
                    this.productIdentifier = guide != null ? guide.getProductIdentifier() : "";
                    if (persistence != null) {
                        this.inboxId = bundle.containsKey("i") 
                                ? Integer.parseInt(bundle.getString("i")) : (int) persistence.getFirstInboxId();
                    }
                    this.guideId = guide != null ? guide.getGuideId() : 0;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRefresh(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
        if (isFirstLoad && !isRefreshing) {
            loadingOverlay.setVisibility(GONE);
            isFirstLoad = false;
            emptyViewHelper = new EmptyViewHelper(recyclerView, emptyView);
        }
    }
}
