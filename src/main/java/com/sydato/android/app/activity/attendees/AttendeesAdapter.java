/*
 * Builds the attendee list, which may open with an alert banner row and incoming connection
 * requests before the attendees themselves. setAllItems rebuilds the full list itemListAll,
 * keeping an existing banner row at the top, then adds requests, an optional extra row and the
 * attendees, and finally copies the result into the displayed list itemList.
 * refreshAttendeeAlertBanner can also be called on its own to add or drop the banner in place; it
 * keeps mBannerIsVisible and the request index bounds in step with the row at position 0, and
 * posts EventBus events so the alphabet indexer hides while the banner shows. Rows are told apart
 * by view type numbers: 0 is the banner, 1 the extra row.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.messaging.event.AlphabetIndexerVisibilityEvent;
import com.sydato.android.messaging.event.RecyclerViewItemAdded;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AttendeesAdapter extends AttendeesWithIncomingRequestsAdapter<User> {
    /**
     * The banner row saved across a rebuild so that it stays at position 0.
     */
    protected AttendeeAdapterItem mFirstItem;
    /**
     * True while a banner row (view type 0) sits at position 0; setAllItems reads it to place the
     * first incoming request after the banner.
     */
    protected boolean mBannerIsVisible = false;
    protected boolean mShowIncomingRequests = true;
    protected boolean mShowAttendeeAlertBanner = true;

    public AttendeesAdapter(Context context, View.OnClickListener clickListener) {
        // The side bar and incoming requests are shown by default.
        super(context, clickListener, true);
        mShowIncomingRequests = true;
        mShowAttendeeAlertBanner = true;
    }

    public AttendeesAdapter(Context context, View.OnClickListener clickListener, boolean showSideBar, boolean showIncomingRequests) {
        super(context, clickListener, showSideBar);
        mShowIncomingRequests = showIncomingRequests;
        mShowAttendeeAlertBanner = true;
    }

    public AttendeesAdapter(Context context, View.OnClickListener clickListener, boolean showSideBar, boolean showIncomingRequests, boolean showAttendeeAlertBanner) {
        super(context, clickListener, showSideBar);
        mShowIncomingRequests = showIncomingRequests;
        mShowAttendeeAlertBanner = showAttendeeAlertBanner;
    }

    @Override
    public void setAllItems(final List<Attendee> attendees, final List<Connection> connections, final List<Invitation> invitations) {
        showLessRequests();

        // Only the banner survives the clear: if position 0 holds a type-0 row it is re-added
        // alone, so the banner is not removed and added again on every rebuild.
        if (!itemListAll.isEmpty() && itemListAll.get(0).getViewType() == 0) {
            mFirstItem = itemListAll.get(0);
            itemListAll.clear();
            itemListAll.add(mFirstItem);
        } else {
            itemListAll.clear();
        }

        // Runs before requests are added, so a banner that should now appear lands at position 0
        // first, and one that should go is dropped while the list holds at most the banner.
        refreshAttendeeAlertBanner();
        createAttendeeToConnectionMap(connections);
        createAttendeeToInvitationMap(invitations);
        incomingRequests.clear();

        // Requests are shown only when enabled and a current user is known; otherwise the list
        // holds at most the banner and the attendees.
        if (mShowIncomingRequests && GlobalsUtil.CURRENT_USER != null) {
            if (mBannerIsVisible) {
                // Example: with the banner at position 0 the first request goes to position 1;
                // with no banner it goes to 0.
                firstIncomingRequestOffset = 1;
            } else {
                firstIncomingRequestOffset = 0;
            }

            addIncomingRequests(invitations);

            // The type-1 row is added only when nothing, neither banner nor requests, was placed
            // ahead of it, there are attendees, and the user is logged in and attending this
            // guide; refreshAttendeeAlertBanner uses the same login and attendance test when it
            // swaps the banner for this row.
            if (!isBannerVisible() && itemListAll.isEmpty() && attendees != null && !attendees.isEmpty()
                    && SessionState.getInstance(context).isUserLoggedIn()
                    && CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
                itemListAll.add(new AttendeeAdapterItem(null, 1));
            }

        }

        addAttendeesAndConnections(attendees);

        // The displayed list is a separate ArrayList, so changes made to itemList do not alter
        // itemListAll.
        itemList = new ArrayList<>(itemListAll);

        onFinishedSettingAllItems();
    }

    public void refreshAttendeeAlertBanner() {
        if (mShowAttendeeAlertBanner) {
            // When the banner is turned off for this adapter the whole test is skipped, so
            // mBannerIsVisible stays false.
            if (AttendeeAlertBannerView.shouldShowAlertBanner(context)) {
                //Add the alert banner if it's not there already
                if (itemListAll.isEmpty() || itemListAll.get(0) != null && itemListAll.get(0).getViewType() != 0) {
                    mBannerIsVisible = true;
                    EventBus.getDefault().post(new AlphabetIndexerVisibilityEvent(false));
                    addItem(null, 0, 0);
                    EventBus.getDefault().post(new RecyclerViewItemAdded(0));

                    // Inserting at 0 pushes every request down one place, so a request block that
                    // started at 0 now starts at 1 and ends one later.
                    if (firstIncomingRequestIndex == 0) {
                        firstIncomingRequestIndex = 1;
                        ++lastIncomingRequestIndex;
                    }
                }
            } else {
                //Remove the banner if it's there
                if (!itemListAll.isEmpty() && itemListAll.get(0) != null && itemListAll.get(0).getViewType() == 0) {
                    // When the banner goes but attendees follow, there are no requests, and the
                    // user is logged in and attending, the banner row is turned into the type-1
                    // row in place instead of being removed; no request index shift is needed
                    // because no requests exist.
                    if (itemListAll.size() > 1 && incomingRequests.isEmpty() && SessionState.getInstance(context).isUserLoggedIn() &&
                            CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)) {
                        changeItem(null, 1, 0);
                    } else {
                        // Removing row 0 pulls the requests up one place, undoing the shift made
                        // when the banner was added.
                        removeItem(0);
                        if (firstIncomingRequestIndex == 1) {
                            firstIncomingRequestIndex = 0;
                            --lastIncomingRequestIndex;
                        }
                    }

                    mBannerIsVisible = false;
                    EventBus.getDefault().post(new AlphabetIndexerVisibilityEvent(true));
                }
            }
        }
    }

    public boolean isBannerVisible() {
        return mBannerIsVisible;
    }

    @Override
    protected int getEmptyViewLayoutResource() {
        return R.layout.view_empty_attendees;
    }

    @Override
    protected int getAttendeeAdapterItemViewType() {
        return 6;
    }

    @Override
    protected RecyclerView.ViewHolder getSearchResultViewHolder(ViewGroup parent) {
        return new ViewHolderAttendee(parent);
    }

    @Override
    protected boolean shouldShowEmptyView() {
        // A list holding only the banner still counts as empty, so the empty view appears under
        // the banner.
        return itemList == null || itemList.isEmpty()
                || itemList.size() == 1 && itemList.get(0) != null && itemList.get(0).getViewType() == 0;
    }

    @Override
    protected boolean shouldShowRowKeyline(int position) {
        // A type-2 row drops its keyline when the row right after it is type 3 or 4; in every
        // other case the base class decides.
        return !(getItemViewType(position) == 2
                && (getItemViewType(position + 1) == 4
                || getItemViewType(position + 1) == 3))
                && super.shouldShowRowKeyline(position);
    }
}
