/*
 * Builds the rows of a user list from attendees, connections and invitations. setAllItems rebuilds
 * itemListAll from scratch: it fills two id-keyed maps, puts the received requests at the top,
 * adds the attendees (or, without attendees, the connections), and finally copies the result into
 * itemList. showAllRequests and showLessRequests then grow or shrink the request block in place.
 * They track it through firstIncomingRequestIndex and lastIncomingRequestIndex, which must stay in
 * step with the rows shown.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.view.View;

import com.sydato.android.feature.user.profile.ui.UserRecyclerViewAdapter;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.GlobalsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * User list that starts with the connection requests the current user received (view type 2),
 * collapsed to NUM_INCOMING_REQUESTS_COLLAPSED rows with a "view all" row (3) that expands them and
 * turns into "view less" (4). The rows after them carry the current user's connection state.
 */
public abstract class AttendeesWithIncomingRequestsAdapter<T extends User> extends UserRecyclerViewAdapter<T> {

    /**
     * With 5 requests, 2 are shown plus a view-all row; with 2 or fewer, no such row is added.
     */
    protected static final int NUM_INCOMING_REQUESTS_COLLAPSED = 2;

    /**
     * All incoming requests; the list rows from firstIncomingRequestIndex to
     * lastIncomingRequestIndex show the first of them. firstIncomingRequestOffset is where they
     * start when the list is built.
     */
    protected List<AttendeeAdapterItem> incomingRequests = new ArrayList<>();
    protected int firstIncomingRequestIndex = 0;
    /**
     * -1 with a first index of 0 means an empty block; the adjust row, when there is one, sits at
     * lastIncomingRequestIndex + 1.
     */
    protected int lastIncomingRequestIndex = -1;
    protected int firstIncomingRequestOffset = 0;

    // Keyed by the people's user ids.
    protected Map<String, AttendeeConnection> attendeeToConnectionMap = new LinkedHashMap<>();
    protected Map<String, AttendeeConnection> attendeeToInvitationMap = new HashMap<>();

    public AttendeesWithIncomingRequestsAdapter(Context context, View.OnClickListener onClickListener, boolean showAlphabetHeaders) {
        super(context, onClickListener, showAlphabetHeaders);
    }

    public void setAllItems(List<Attendee> attendees, List<Connection> connections, List<Invitation> invitations) {
        // Collapses first, while the indices still describe the old rows. The check reads
        // itemList, so on a first call with no rows it does nothing.
        showLessRequests();
        itemListAll.clear();

        // Both maps must be ready before addAttendeesAndConnections, which looks each attendee up
        // in them.
        createAttendeeToConnectionMap(connections);
        createAttendeeToInvitationMap(invitations);
        // Clearing the list and resetting the offset puts the new requests at row 0 instead of
        // after the old ones.
        incomingRequests.clear();
        firstIncomingRequestOffset = 0;
        addIncomingRequests(invitations);

        addAttendeesAndConnections(attendees);

        // itemList becomes a new list copied from itemListAll, not the same object.
        itemList = new ArrayList<>(itemListAll);

        onFinishedSettingAllItems();
    }

    /**
     * The connected people, with the connection state the fetch gave them.
     */
    protected void createAttendeeToConnectionMap(List<Connection> connections) {
        attendeeToConnectionMap.clear();
        if (connections != null) {
            for (Connection connection : connections) {
                if (connection != null && connection.getConnectionUser() != null) {
                    attendeeToConnectionMap.put(connection.getConnectionUser().getIdLegacy(), connection.getConnectionUser());
                }
            }
        }
    }

    /**
     * The other person of each invitation the current user received or sent.
     */
    protected void createAttendeeToInvitationMap(List<Invitation> invitations) {
        attendeeToInvitationMap.clear();
        // Without a current user the sides of an invitation can't be told apart, so the map stays
        // empty.
        if (invitations != null && GlobalsUtil.CURRENT_USER != null) {
            for (Invitation invitation : invitations) {
                if (invitation == null || invitation.getInviter() == null || invitation.getInvitee() == null) {
                    continue;
                }
                // Keys by the other person: the inviter when the current user was invited, the
                // invitee when the current user invited. Invitations between two other people are
                // skipped.
                if (GlobalsUtil.CURRENT_USER.equals(invitation.getInvitee())) {
                    attendeeToInvitationMap.put(invitation.getInviter().getIdLegacy(), invitation.getInviter());
                } else if (GlobalsUtil.CURRENT_USER.equals(invitation.getInviter())) {
                    attendeeToInvitationMap.put(invitation.getInvitee().getIdLegacy(), invitation.getInvitee());
                }
            }
        }
    }

    /**
     * Adds the requests the current user received at firstIncomingRequestOffset, collapsed.
     */
    protected void addIncomingRequests(List<Invitation> invitations) {
        if (invitations != null && GlobalsUtil.CURRENT_USER != null) {
            for (Invitation invitation : invitations) {
                if (invitation != null && invitation.getInviter() != null
                        && GlobalsUtil.CURRENT_USER.equals(invitation.getInvitee())) {
                    // Each received request becomes a row of type 2 holding the inviter.
                    incomingRequests.add(new AttendeeAdapterItem<User>(invitation.getInviter(), 2));
                }
            }
        }

        // Worked example with 5 requests and offset 0: shown = 2, first = 0, last = 1, rows 0-1
        // get the first two requests and row 2 gets the view-all row. With no requests, last = -1
        // and nothing is added.
        int shown = Math.min(incomingRequests.size(), NUM_INCOMING_REQUESTS_COLLAPSED);
        firstIncomingRequestIndex = firstIncomingRequestOffset;
        lastIncomingRequestIndex = firstIncomingRequestIndex + shown - 1;
        itemListAll.addAll(firstIncomingRequestIndex, incomingRequests.subList(0, shown));

        if (incomingRequests.size() > shown) {
            itemListAll.add(lastIncomingRequestIndex + 1, new AttendeeAdapterItem(null, 3));
        }
    }

    /**
     * Adds the attendees, each with the current user's connection or invitation to them. Without
     * attendees (no guide), the current user's connections are added instead.
     */
    protected void addAttendeesAndConnections(List<Attendee> attendees) {
        if (attendees != null) {
            for (Attendee attendee : attendees) {
                if (attendee != null) {
                    // A connection wins over an invitation. With either one, the row holds a new
                    // Attendee built from it so it carries the connection state; with neither, it
                    // holds the plain attendee.
                    AttendeeConnection connection = attendeeToConnectionMap.get(attendee.getIdLegacy());
                    if (connection == null) {
                        connection = attendeeToInvitationMap.get(attendee.getIdLegacy());
                    }
                    itemListAll.add(new AttendeeAdapterItem<User>(connection != null ? new Attendee(connection) : attendee,
                            getAttendeeAdapterItemViewType()));
                }
            }
        } else {
            // The map keeps insertion order, so connections appear in the order of the connections
            // list given to setAllItems.
            for (AttendeeConnection connection : attendeeToConnectionMap.values()) {
                itemListAll.add(new AttendeeAdapterItem<User>(new Attendee(connection), getAttendeeAdapterItemViewType()));
            }
        }
    }

    public void showAllRequests() {
        // Acts only when the row after the last shown request is view-all, so repeated calls do
        // nothing. With 5 requests: shown = 2, requests 2-4 go in at row 2, last becomes 4, and
        // row 5 turns into view-less (type 4).
        int adjustRowIndex = lastIncomingRequestIndex + 1;
        if (isAdjustRow(adjustRowIndex, 3)) {
            int shown = lastIncomingRequestIndex - firstIncomingRequestIndex + 1;
            // The subList is copied because it is a live view of incomingRequests.
            List<AttendeeAdapterItem> moreRequests = new ArrayList<>(incomingRequests.subList(shown, incomingRequests.size()));
            addItems(moreRequests, adjustRowIndex);
            lastIncomingRequestIndex += moreRequests.size();
            changeItem(null, 4, lastIncomingRequestIndex + 1);
        }
    }

    public void showLessRequests() {
        int adjustRowIndex = lastIncomingRequestIndex + 1;
        if (isAdjustRow(adjustRowIndex, 4)) {
            // Mirrors showAllRequests. With last = 4 the view-less row is 5, firstHidden = 2 and
            // hidden = 3, so rows 2-4 go, last drops back to 1, and row 2 becomes view-all again.
            int firstHidden = firstIncomingRequestIndex + NUM_INCOMING_REQUESTS_COLLAPSED;
            int hidden = adjustRowIndex - firstHidden;
            removeItemsInRange(firstHidden, hidden);
            lastIncomingRequestIndex -= hidden;
            changeItem(null, 3, lastIncomingRequestIndex + 1);
        }
    }

    private boolean isAdjustRow(int position, int viewType) {
        // Reads itemList, the shown rows, and returns false for an out-of-range index or a null
        // entry instead of failing.
        return itemList != null && position >= 0 && position < itemList.size()
                && itemList.get(position) != null && itemList.get(position).getViewType() == viewType;
    }
}
