/*
 * Lets the current user answer a received connection request. refresh decides whether the view
 * shows and remembers the user. A button tap calls answer, which sends the request and updates the
 * user's connection state from the reply. It then drops the matching cached invitation and posts a
 * ConnectionChangedEvent, with both buttons disabled until the reply arrives.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.cache.ConnectionCache;
import com.sydato.android.cache.InvitationCache;
import com.sydato.android.feature.user.profile.misc.ConnectionChangedEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

/**
 * Accept and ignore buttons for a connection request the current user received from the shown
 * user; hidden for anyone else.
 */
public class InboundActionView extends FrameLayout {

    /**
     * Null unless the last refreshed user had an INBOUND request; answer does nothing while it is
     * null.
     */
    private AttendeeConnection user;
    private RestClient restClient;
    private ConnectionCache connectionCache;
    private InvitationCache invitationCache;

    private View acceptAction;
    private View ignoreAction;
    private View loadingView;

    public InboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout editor preview gets no client and no caches.
        if (isInEditMode()) {
            return;
        }

        restClient = new RestClient();
        // Without a current user the caches stay null, and the cache steps later are skipped.
        if (GlobalsUtil.CURRENT_USER != null) {
            connectionCache = new ConnectionCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy());
            invitationCache = new InvitationCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        acceptAction = findViewById(R.id.acceptAction);
        ignoreAction = findViewById(R.id.ignoreAction);
        loadingView = findViewById(R.id.actionLoading);

        // Expects acceptAction and ignoreAction among the inflated children; actionLoading may be
        // absent, since setLoading checks it for null.
        acceptAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        ignoreAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    /**
     * Replaces the loading view found at inflate time, for hosts that show it elsewhere.
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void refresh(User user) {
        if (user instanceof AttendeeConnection
                && AttendeeConnection.ConnectionStatus.INBOUND.equals(((AttendeeConnection) user).getConnectionStatus())) {
            this.user = (AttendeeConnection) user;
            setVisibility(VISIBLE);
        } else {
            this.user = null;
            setVisibility(GONE);
        }
    }

    /**
     * Accepting makes the shown user a connection; ignoring deletes the request.
     */
    private void answer(final boolean accept) {
        // Needs a stored session token. Without a token or a user the tap is ignored and the
        // buttons stay enabled.
        String jwt = SessionState.getInstance(getContext()).getData();
        if (user == null || TextUtils.isEmpty(jwt)) {
            return;
        }

        // Captured so the reply updates the user who was answered, even if refresh replaces user
        // in the meantime.
        final AttendeeConnection answeredUser = user;
        setLoading(true);
        // The API call is named by a string, and the token and the invitation id follow as its
        // arguments. Ignoring uses cancelInvitation, the same call OutboundActionView uses to
        // withdraw a sent request.
        restClient.requestAsync(NetworkingApi.class, accept ? "acceptInvitation" : "cancelInvitation", new RestClient.RestCallback() {
            @Override
            public void onSuccess(Response<Object> response) {
                // Only a Connection reply carries the new connection's id and guide, which are
                // copied onto the user and cached. Other replies still change the status below.
                if (response.body() instanceof Connection) {
                    Connection connection = (Connection) response.body();
                    answeredUser.setConnectionId(connection.getId());
                    if (connection.getConnectionGuide() != null) {
                        answeredUser.setConnectionGuideName(connection.getConnectionGuide().getName());
                    }
                    if (connectionCache != null) {
                        connectionCache.write(connection);
                    }
                }
                // ACTIVE after accepting, NONE after ignoring. Neither is INBOUND, so the refresh
                // in onAnswered hides this view.
                answeredUser.setConnectionStatus(accept ? AttendeeConnection.ConnectionStatus.ACTIVE
                        : AttendeeConnection.ConnectionStatus.NONE);
                onAnswered(answeredUser);
            }

            @Override
            public void onFailure(Response<Object> response) {
                // On failure the buttons come back and the user's state is left as it was.
                setLoading(false);
                restClient.onApiCallFailure(getContext(), response.message());
            }

            @Override
            public void onFailure(Throwable t) {
                setLoading(false);
                restClient.onApiCallFailure(getContext(), t.getLocalizedMessage());
            }
        }, jwt, Long.valueOf(answeredUser.getInvitationId()));
    }

    private void setLoading(boolean loading) {
        acceptAction.setEnabled(!loading);
        ignoreAction.setEnabled(!loading);
        if (loadingView != null) {
            loadingView.setVisibility(loading ? VISIBLE : GONE);
        }
    }

    private void onAnswered(AttendeeConnection answeredUser) {
        if (invitationCache != null) {
            // Deletes every cached invitation whose id matches the answered one, so the cache no
            // longer holds the request.
            for (Invitation invitation : invitationCache.getInvitations()) {
                if (invitation != null && invitation.getId() == answeredUser.getInvitationId()) {
                    invitationCache.delete(invitation);
                }
            }
        }
        setLoading(false);
        refresh(answeredUser);
        // Posted on the default EventBus so other views can pick up the new state.
        EventBus.getDefault().post(new ConnectionChangedEvent(answeredUser));
    }
}
