/*
 * Base for views that send or withdraw the current user's connection request to a shown user;
 * subclasses choose the look through setView and setLoading. A connect tap sends at once, or first
 * asks to check in, runs a CheckInAction and then sends. Withdrawing needs an AttendeeConnection
 * with an invitation id. Both replies update the user's state, the invitation cache and the view,
 * then post a ConnectionChangedEvent.
 */
package com.sydato.android.app.activity.attendees;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.cache.ConnectionCache;
import com.sydato.android.cache.InvitationCache;
import com.sydato.android.feature.user.profile.misc.ConnectionChangedEvent;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.Invitation;
import com.sydato.android.rest.model.User;
import com.sydato.android.rest.payload.InvitationPayload;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

/**
 * The current user's own side of a connection to the shown user: sends a connection request
 * (connectAction) and takes it back (cancelAction). Connecting needs a signed-in user checked in
 * to the open guide; otherwise the user is asked to check in first.
 */
public abstract class OutboundActionView extends FrameLayout {

    /**
     * Set by refresh and replaced by the updated AttendeeConnection after each reply; the
     * callbacks read it when the reply arrives, not when the request was sent.
     */
    protected User user;
    protected RestClient restClient;
    /**
     * Final, so both constructor paths assign it; it is null only in the editor preview.
     */
    protected final Activity activity;
    protected ConnectionCache connectionCache;
    private InvitationCache invitationCache;

    private View connectActionView;
    private View cancelActionView;
    private View loadingView;

    public OutboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            activity = null;
            return;
        }

        // The context must be an Activity; it is kept to build the check-in dialog.
        activity = (Activity) context;
        restClient = new RestClient();
        // The caches exist only when there is a current user, and later steps skip them when they
        // are null.
        if (GlobalsUtil.CURRENT_USER != null) {
            connectionCache = new ConnectionCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy());
            invitationCache = new InvitationCache(context, GlobalsUtil.CURRENT_USER.getIdLegacy());
        }
    }

    /**
     * Subclasses draw the buttons that fit the user's connection state.
     */
    public abstract void setView(User user);

    /**
     * Subclasses enable or disable their own buttons and show the loading view, reaching them
     * through the getters below.
     */
    public abstract void setLoading(boolean loading);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        connectActionView = findViewById(R.id.connectAction);
        cancelActionView = findViewById(R.id.cancelAction);
        loadingView = findViewById(R.id.actionLoading);

        // Either button may be missing from a subclass layout, so each listener is attached only
        // when its view is found.
        if (connectActionView != null) {
            connectActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionConnectClick();
                }
            });
        }
        if (cancelActionView != null) {
            cancelActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionCancelClick();
                }
            });
        }
    }

    /**
     * Stores the user before setView, so the click handlers act on the user now shown.
     */
    public void refresh(User user) {
        this.user = user;
        setView(user);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    protected View getConnectActionView() {
        return connectActionView;
    }

    protected View getCancelActionView() {
        return cancelActionView;
    }

    protected View getLoadingView() {
        return loadingView;
    }

    protected void onActionConnectClick() {
        // Sends at once when the user is signed in and either no guide is open (GUIDE_ID at or
        // below zero) or the current user is checked in to that guide. Otherwise it asks the user
        // to check in first.
        if (SessionState.getInstance(getContext()).isUserLoggedIn()
                && (GlobalsUtil.GUIDE_ID <= 0 || CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID))) {
            onAction();
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage(R.string.CHECK_IN_TO_CONNECT)
                .setPositiveButton(R.string.CHECK_IN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // checkIn sends the request by itself once the check-in succeeds.
                        checkIn();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Sends the connection request to the shown user.
     */
    protected void onAction() {
        // Without a session token nothing happens and loading is never turned on.
        String jwt = SessionState.getInstance(getContext()).getData();
        if (user == null || TextUtils.isEmpty(jwt)) {
            return;
        }

        setLoading(true);
        // The guide id goes into the payload only when a guide is open; otherwise that field is
        // null.
        restClient.requestAsync(NetworkingApi.class, "sendInvitation", sendInvitationCallback, jwt,
                new InvitationPayload(user.getIdLegacy(), GlobalsUtil.GUIDE_ID > 0 ? Long.valueOf(GlobalsUtil.GUIDE_ID) : null));
    }

    /**
     * Takes back the request the current user sent to the shown user.
     */
    protected void onActionCancelClick() {
        String jwt = SessionState.getInstance(getContext()).getData();
        // Only an AttendeeConnection knows the invitation id needed to withdraw the request.
        if (!(user instanceof AttendeeConnection) || TextUtils.isEmpty(jwt)) {
            return;
        }

        setLoading(true);
        restClient.requestAsync(NetworkingApi.class, "cancelInvitation", cancelInvitationCallback, jwt,
                Long.valueOf(((AttendeeConnection) user).getInvitationId()));
    }

    private void checkIn() {
        // A user who is neither signed in nor an SSO client is sent to the sign-up flow and no
        // request goes out. An SSO client goes on to check in even when not signed in.
        if (!AccountUtil.isSSOClient(getContext()) && !SessionState.getInstance(getContext()).isUserLoggedIn()) {
            SignUpForkActivity.start(getContext());
            return;
        }

        setLoading(true);
        // On success the request is sent right away; on either kind of error the loading stops and
        // a toast explains.
        new CheckInAction(getContext(), GlobalsUtil.GUIDE_ID).run(new ActionResponseCallback() {
            @Override
            public void onSuccess() {
                setLoading(false);
                onAction();
            }

            @Override
            public void onError() {
                setLoading(false);
                ToastUtil.showToastBottom(getContext(), R.string.ERROR_CHECK_CONNECTION);
            }

            @Override
            public void onError(ErrorResponse error) {
                setLoading(false);
                ToastUtil.showErrorToast(getContext(), error);
            }
        });
    }

    /**
     * Shared end of both replies: keeps the updated user, stops loading, redraws and tells
     * listeners on the default EventBus.
     */
    private void onConnectionChanged(AttendeeConnection connectionUser) {
        user = connectionUser;
        setLoading(false);
        setView(connectionUser);
        EventBus.getDefault().post(new ConnectionChangedEvent(connectionUser));
    }

    private final RestClient.RestCallback sendInvitationCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // Reuses the user when it already is an AttendeeConnection and otherwise wraps it, so
            // the user gains a connection state.
            AttendeeConnection connectionUser = user instanceof AttendeeConnection
                    ? (AttendeeConnection) user : new AttendeeConnection(user);
            // Only an Invitation reply gives the id needed later to withdraw; that invitation is
            // also cached.
            if (response.body() instanceof Invitation) {
                Invitation invitation = (Invitation) response.body();
                connectionUser.setInvitationId(invitation.getId());
                if (invitationCache != null) {
                    invitationCache.write(invitation);
                }
            }
            // Marked OUTBOUND whatever the reply body was.
            connectionUser.setConnectionStatus(AttendeeConnection.ConnectionStatus.OUTBOUND);
            onConnectionChanged(connectionUser);
        }

        @Override
        public void onFailure(Response<Object> response) {
            // Failure stops loading and reports the message, and the user and view keep their old
            // state.
            setLoading(false);
            restClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            setLoading(false);
            restClient.onApiCallFailure(getContext(), t.getLocalizedMessage());
        }
    };

    private final RestClient.RestCallback cancelInvitationCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // onActionCancelClick sends this request only when user is an AttendeeConnection.
            AttendeeConnection connectionUser = (AttendeeConnection) user;
            if (invitationCache != null) {
                // Drops the cached invitations that carry the withdrawn id.
                for (Invitation invitation : invitationCache.getInvitations()) {
                    if (invitation != null && invitation.getId() == connectionUser.getInvitationId()) {
                        invitationCache.delete(invitation);
                    }
                }
            }
            // NONE means there is no request either way.
            connectionUser.setConnectionStatus(AttendeeConnection.ConnectionStatus.NONE);
            onConnectionChanged(connectionUser);
        }

        @Override
        public void onFailure(Response<Object> response) {
            setLoading(false);
            restClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            setLoading(false);
            restClient.onApiCallFailure(getContext(), t.getLocalizedMessage());
        }
    };
}
