package com.sydato.android.feature.user.profile.ui;

import android.content.Context;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeesWithIncomingRequestsAdapter;
import com.sydato.android.rest.model.User;

/**
 * The profile's connections page: the requests the current user received, then their connections.
 */
public class UserProfileConnectionsAdapter extends AttendeesWithIncomingRequestsAdapter<User> {

    public UserProfileConnectionsAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, onClickListener, true);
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
