/*
 * Hosts the attendees RecyclerView together with a check-in tip box and a check-in button.
 * onFinishInflate looks up these children and installs a vertical
 * LinearLayoutManagerWithCustomScrollers. setAdapter dereferences the list, so it has to run after
 * inflation. While attached, the view listens on the default EventBus. When a search starts it
 * stashes and removes the leading non-attendee rows, and when the search finishes it puts them
 * back at the top. The adapter's loading-finished callback decides whether the check-in button
 * shows and whether the list gets bottom padding.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.component.ComponentTipBox;
import com.sydato.android.feature.networking.AsyncTaskNetworkingDataFetch;
import com.sydato.android.messaging.event.AlphabetIndexerVisibilityEvent;
import com.sydato.android.messaging.event.AttendeeAlertBannerClicked;
import com.sydato.android.messaging.event.AttendeeSearchFinished;
import com.sydato.android.messaging.event.AttendeeSearchStarted;
import com.sydato.android.messaging.event.RecyclerViewItemAdded;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.User;
import com.sydato.android.ui.view.LinearLayoutManagerWithCustomScrollers;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AttendeesListContainerView extends RelativeLayout {

    private RecyclerView attendeesListView;
    private AttendeesAdapter adapter;
    private View checkInButton;
    private ComponentTipBox checkInTipBox;
    /**
     * Leading adapter items (view type below 5) taken out for the length of a search; filled on
     * AttendeeSearchStarted and emptied once they are re-added.
     */
    private ArrayList<AttendeeAdapterItem> searchStashItems = new ArrayList<>();

    /**
     * Shows the check-in button only when the load returned users and the adapter is not empty. In
     * that case the list's bottom padding is set to footer_button_height; otherwise the padding is
     * reset to 0 and the button is hidden.
     */
    private LoadingFinishedListener<User> loadingFinishedListener = new LoadingFinishedListener<User>() {
        @Override
        public void onFinished(List<User> items) {
            if (items != null && !items.isEmpty() && !adapter.isEmpty()) {
                setAttendeeListPadding(AttendeesListContainerView.this.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.footer_button_height));
                checkInButton.setVisibility(View.VISIBLE);
            } else {
                setAttendeeListPadding(0);
                checkInButton.setVisibility(View.GONE);
            }
        }
    };

    public AttendeesListContainerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs attendeesListView from onFinishInflate. Each call adds another header decoration and
     * another scroll listener on top of any added before.
     */
    public void setAdapter(AttendeesAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setLoadingFinishedListener(loadingFinishedListener);
        attendeesListView.setAdapter(adapter);
        attendeesListView.addItemDecoration(adapter.getHeaderDecor());
        attendeesListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // active the scroller if the banner is not in view
                updateAlphabetIndexerVisibility();
            }
        });
    }

    /**
     * Looks only at the children currently laid out, so the banner counts only while it is on
     * screen. Posts "hide" if an AttendeeAlertBannerView is among them and "show" otherwise.
     * Nothing is posted when the list or adapter is unset or the banner is not visible.
     */
    public void updateAlphabetIndexerVisibility() {
        if (attendeesListView == null || adapter == null) { return; }
        if (!adapter.isBannerVisible()) { return; }
        for (int i = 0 ; i < attendeesListView.getChildCount() ; i++) {
            if (attendeesListView.getChildAt(i) instanceof AttendeeAlertBannerView) {
                EventBus.getDefault().post(new AlphabetIndexerVisibilityEvent(false));
                return;
            }
        }
        EventBus.getDefault().post(new AlphabetIndexerVisibilityEvent(true));
    }

    public int getChildAdapterPosition(View view) {
        return attendeesListView.getChildAdapterPosition(view);
    }

    public RecyclerView getAttendeesListView() {
        return attendeesListView;
    }

    public AttendeesAdapter getAdapter() {
        return adapter;
    }

    public void onEventMainThread(ToggleCheckInBannerEvent event) {
        if (checkInTipBox != null) {
            checkInTipBox.setVisibility(event.getShouldShow() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stashing stops at the first null item or the first item whose view type is 5 or more; later
     * items are never checked. For example, view types [1, 3, 5, 5] stash 2 items and then remove
     * the range starting at 0 for 2. An empty stash removes nothing.
     */
    public void onEventMainThread(AttendeeSearchStarted event) {
        if (checkInTipBox != null) {
            checkInTipBox.setVisibility(View.GONE);
        }
        searchStashItems.clear();
        if (adapter != null && adapter.getAllItems() != null) {
            // save all networking and header data until the search is done
            // (view types below 5 come before the attendee items)
            for (AttendeeAdapterItem item : adapter.getAllItems()) {
                if (item == null || item.getViewType() >= 5) {
                    break;
                }
                searchStashItems.add(item);
            }
            adapter.removeItemsInRange(0, searchStashItems.size());
        }
    }

    /**
     * The tip box is made visible first, then refreshCheckInTipBox at the end settles its final
     * state. Re-adding and snapping to the top happen only when something was stashed.
     */
    public void onEventMainThread(AttendeeSearchFinished event) {
        if (checkInTipBox != null) {
            checkInTipBox.setVisibility(View.VISIBLE);
        }
        if (adapter != null && searchStashItems != null && !searchStashItems.isEmpty()) {
            // re-add the saved networks and header items
            adapter.addItems(searchStashItems, 0);
            searchStashItems.clear(); // clear the stash

            // scroll to the top. in case user is in the middle of the list
            snapToTop();
        }
        refreshCheckInTipBox();
    }

    public void onEventMainThread(AttendeeAlertBannerClicked event) {
        adapter.refreshAttendeeAlertBanner();
    }

    public void onEventMainThread(RecyclerViewItemAdded event) {
        snapToTop();
    }

    /**
     * A null fetch result clears the adapter through setAllItems(null). Otherwise attendees,
     * connections and invitations are passed together.
     */
    public void refresh(AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult networkingDataFetchResult) {

        if (adapter != null) {
            if (networkingDataFetchResult != null) {
                adapter.setAllItems(networkingDataFetchResult.getAttendees(),
                        networkingDataFetchResult.getConnections(),
                        networkingDataFetchResult.getInvitations());
            } else {
                adapter.setAllItems(null);
            }
        }
        refreshCheckInTipBox();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in the layout editor, matching onFinishInflate, which leaves the children unset
        // there.
        if (!isInEditMode()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before detaching, so events stop reaching this view once it leaves the
        // window.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In edit mode all child fields stay null, which is why the event handlers check for null.
        if (isInEditMode()) {
            return; // Fixes crash in the Layout Editor
        }

        attendeesListView = (RecyclerView)findViewById(R.id.attendeesList);
        LinearLayoutManagerWithCustomScrollers layoutManager = new LinearLayoutManagerWithCustomScrollers(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        attendeesListView.setLayoutManager(layoutManager);

        checkInTipBox = (ComponentTipBox)findViewById(R.id.checkInTipBox);
        // Tip box and button start hidden; refreshCheckInTipBox, ToggleCheckInBannerEvent and the
        // loading-finished listener decide later whether they show.
        checkInTipBox.setVisibility(View.GONE);

        checkInButton = findViewById(R.id.checkInButton);
        checkInButton.setVisibility(View.GONE);
    }

    protected void search(String searchQuery) {
        if (adapter != null) {
            adapter.search(searchQuery);
        }
    }

    /**
     * The tip box becomes visible only when the adapter has items and the user is either logged
     * out or not attending GlobalsUtil.GUIDE_ID. Every other case ends at GONE.
     */
    private void refreshCheckInTipBox() {
        if (!adapter.isEmpty() && checkInTipBox != null) {
            // Only show the tip box if:
            // --the user is NOT logged in OR
            // --the user is logged in but not attending the current event
            if (!SessionState.getInstance(getContext()).isUserLoggedIn() || !CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
                checkInTipBox.setVisibility(View.VISIBLE);
                return;
            }
        }

        checkInTipBox.setVisibility(View.GONE);
    }

    private void snapToTop() {
        // scroll to the top. in case user is in the middle of the list
        if (attendeesListView != null && attendeesListView.getLayoutManager() != null) {
            // Snapping happens only with the custom layout manager; any other manager leaves the
            // scroll position unchanged.
            if (attendeesListView.getLayoutManager() instanceof LinearLayoutManagerWithCustomScrollers) {
                ((LinearLayoutManagerWithCustomScrollers)attendeesListView.getLayoutManager()).snapToPosition(0);
            }
        }
    }

    /**
     * Keeps the current left, top and right padding and replaces only the bottom.
     */
    private void setAttendeeListPadding(int paddingBottom) {
        if (attendeesListView == null) { return; } // don't crash if this is called to early
        attendeesListView.setPadding(attendeesListView.getPaddingLeft(),
                attendeesListView.getPaddingTop(),
                attendeesListView.getPaddingRight(),
                paddingBottom);
    }
}
