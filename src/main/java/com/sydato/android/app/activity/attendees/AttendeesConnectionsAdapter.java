/*
 * Narrows the shared attendee list to the people the current user is connected to. It turns
 * alphabet headers on (the true passed up) and uses its own empty-state layout.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.rest.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The Connections tab of the attendees: the guide's attendees the current user is connected to.
 */
public class AttendeesConnectionsAdapter extends AttendeesWithIncomingRequestsAdapter<User> {

    public AttendeesConnectionsAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, onClickListener, true);
    }

    @Override
    protected void addAttendeesAndConnections(List<Attendee> attendees) {
        // No attendees means no guide, and the base class then lists every connection from
        // attendeeToConnectionMap instead.
        if (attendees == null) {
            super.addAttendeesAndConnections(null);
            return;
        }

        // Keeps the attendees whose id is a key of attendeeToConnectionMap, which setAllItems
        // fills before calling this. The base class then swaps each kept attendee for an Attendee
        // built from its connection.
        List<Attendee> connectedAttendees = new ArrayList<>();
        for (Attendee attendee : attendees) {
            if (attendee != null && attendeeToConnectionMap.containsKey(attendee.getIdLegacy())) {
                connectedAttendees.add(attendee);
            }
        }
        super.addAttendeesAndConnections(connectedAttendees);
    }

    @Override
    protected int getEmptyViewLayoutResource() {
        return R.layout.view_empty_connections;
    }

    @Override
    protected int getAttendeeAdapterItemViewType() {
        return 7;
    }
}
