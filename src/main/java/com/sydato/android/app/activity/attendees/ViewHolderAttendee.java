/*
 * Inflates view_attendee_item_with_actions into the parent without attaching it and passes that
 * view to ViewHolderUser.
 */
package com.sydato.android.app.activity.attendees;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sydato.android.R;

/**
 * Row of an attendee with the connection actions (an AttendeeItemWithActionsView).
 */
public class ViewHolderAttendee extends ViewHolderUser {

    public ViewHolderAttendee(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_attendee_item_with_actions, parent, false));
    }
}
