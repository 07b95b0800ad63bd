/*
 * Sets a one-line notice from the user's connection state; it clears its text for an active
 * connection instead of hiding itself.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.User;

/**
 * Tells that a user's contact information shows only once connected; empty for a connection.
 */
public class NotConnectedTextView extends AppCompatTextView {

    public NotConnectedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(User user) {
        // Only an AttendeeConnection with ACTIVE status counts. A plain User or a non-active
        // connection gets the notice.
        boolean connected = user instanceof AttendeeConnection
                && AttendeeConnection.ConnectionStatus.ACTIVE.equals(((AttendeeConnection) user).getConnectionStatus());
        // user must not be null; for a null user the instanceof test fails and getFirstName is
        // then called on it.
        setText(connected ? "" : getResources().getString(R.string.NOT_CONNECTED_CONTACT_INFO, user.getFirstName()));
    }
}
