/*
 * Action area on an attendee list item that shows one control for the connection state with the
 * listed user: connect, cancel for a pending outbound request, or a connected marker. setView
 * picks the control from the user's ConnectionStatus. setLoading swaps those controls for a
 * loading view and remembers their visibility so it can restore it afterwards. Tapping the
 * connected marker asks for confirmation and then calls the networking API to remove the
 * connection; on success the cache entry is removed, the status is set to NONE and a
 * ConnectionChangedEvent is posted. Connect taps go straight ahead only for a logged-in attendee
 * of the current guide.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.feature.user.profile.misc.ConnectionChangedEvent;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.NetworkingApi;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public class AttendeeItemOutboundActionView extends OutboundActionView {

    private View connect;
    private View connected;
    private View cancel;

    /**
     * Saved by setLoading(true) and restored by setLoading(false); with these GONE defaults, a
     * false call with no earlier true call hides all three controls.
     */
    private int connectActionPreviousVisibility = View.GONE;
    private int cancelActionPreviousVisibility = View.GONE;
    private int connectionViewPreviousVisibility = View.GONE;

    public AttendeeItemOutboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        connect = findViewById(R.id.connectAction);
        connected = findViewById(R.id.connected);
        cancel = findViewById(R.id.cancelAction);

        // Tapping the connected marker starts the confirmed removal flow.
        connected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeConnection();
            }
        });
    }

    @Override
    public void setView(User user) {
        this.user = user;

        // All three are hidden first so nothing from an earlier setView call stays visible.
        connect.setVisibility(View.GONE);
        connected.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);

        // No control is shown for a missing user, an empty or "unknown" legacy id, or the current
        // user.
        if (user != null
                && !TextUtils.isEmpty(user.getIdLegacy())
                && !user.getIdLegacy().equals("unknown")
                && !AccountUtil.isCurrentUser(getContext(), user)) {

            AttendeeConnection.ConnectionStatus status =
                    AttendeeConnection.ConnectionStatus.NONE;

            if (user instanceof AttendeeConnection) {
                AttendeeConnection connectionUser = (AttendeeConnection) user;
                if (connectionUser.getConnectionStatus() != null) {
                    status = connectionUser.getConnectionStatus();
                }
            }

            // The default branch only catches statuses not named below, so NONE shows connect,
            // while INBOUND shows no control.
            switch (status) {
                default: {
                    connect.setVisibility(View.VISIBLE);
                    break;
                }
                case OUTBOUND: {
                    cancel.setVisibility(View.VISIBLE);
                    break;
                }
                case INBOUND: {
                    break;
                }
                case ACTIVE: {
                    connected.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Each true call overwrites the saved visibilities with the current ones, so a true call
        // followed by a false call restores the state from before loading.
        if (isLoading) {
            connectActionPreviousVisibility = getConnectActionView().getVisibility();
            getConnectActionView().setVisibility(View.GONE);

            cancelActionPreviousVisibility = getCancelActionView().getVisibility();
            getCancelActionView().setVisibility(View.GONE);

            connectionViewPreviousVisibility = connected.getVisibility();
            connected.setVisibility(View.GONE);

            getLoadingView().setVisibility(View.VISIBLE);
        }

        else {
            getConnectActionView().setVisibility(connectActionPreviousVisibility);
            getCancelActionView().setVisibility(cancelActionPreviousVisibility);
            connected.setVisibility(connectionViewPreviousVisibility);
            getLoadingView().setVisibility(View.GONE);
        }
    }

    /**
     * One callback serves every removal request and reads the user field as it stands when the
     * response arrives.
     */
    private RestClient.RestCallback removeConnectionCallback =
            new RestClient.RestCallback() {
                @Override
                public void onSuccess(Response<Object> response) {
                    if (user != null && user instanceof AttendeeConnection) {
                        AttendeeConnection connectionUser = (AttendeeConnection) user;
                        if (connectionCache != null) {
                            connectionCache.removeConnection(connectionUser.getConnectionId());
                        }
                        // The local status is reset so a later setView shows the connect control,
                        // and the event tells EventBus subscribers about the change.
                        connectionUser.setConnectionStatus(AttendeeConnection.ConnectionStatus.NONE);
                        EventBus.getDefault().post(new ConnectionChangedEvent(connectionUser));
                    }
                    setLoading(false);
                }

                @Override
                public void onFailure(Response<Object> response) {
                    // Loading ends before the error is reported, restoring the controls shown
                    // before the request.
                    setLoading(false);
                    restClient.onApiCallFailure(getContext(), response.message());
                }

                @Override
                public void onFailure(Throwable e) {
                    setLoading(false);
                    restClient.onApiCallFailure(getContext(), e.getLocalizedMessage());
                }
            };

    /**
     * Does nothing unless the user is an AttendeeConnection, a rest client is set, a session token
     * exists and the status is ACTIVE.
     */
    public void removeConnection() {
        if (user != null && user instanceof AttendeeConnection && restClient != null) {
            AttendeeConnection connectionUser = (AttendeeConnection) user;

            AttendeeConnection.ConnectionStatus connectionStatus = connectionUser.getConnectionStatus() != null ? connectionUser.getConnectionStatus() : AttendeeConnection.ConnectionStatus.NONE;

            final String jwt = SessionState.getInstance(getContext()).getData();
            if (!TextUtils.isEmpty(jwt)) {
                if (connectionStatus.equals(AttendeeConnection.ConnectionStatus.ACTIVE)) {
                    // Captured as a final local so the dialog's click listener can use it after
                    // this method returns.
                    final long connectionId = connectionUser.getConnectionId();
                    new AlertDialog.Builder(activity).setMessage(getContext().getResources().getString(R.string.REMOVE_CONNECTION_QUESTION))
                            .setPositiveButton(getContext().getResources().getString(R.string.REMOVE), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Loading begins only after confirmation; cancelling the
                                    // dialog sends no request.
                                    setLoading(true);

                                    // The callback is set just before the async request so its
                                    // result reaches removeConnectionCallback.
                                    restClient.setCallback(removeConnectionCallback);
                                    restClient.requestAsync(NetworkingApi.class, "removeConnection", jwt, Long.valueOf(connectionId));
                                }
                            })
                            .setNegativeButton(getContext().getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        }
    }

    @Override
    protected void onActionConnectClick() {
        // Goes straight to onAction only when the user is logged in, a guide is set and the user
        // attends it; otherwise it posts ToggleCheckInBannerEvent(true) and defers to the base
        // class handling.
        if (SessionState.getInstance(getContext()).isUserLoggedIn()
                && GlobalsUtil.GUIDE_ID != 0
                && CurrentUserAttendingEvents.getInstance().getAttendance((int) GlobalsUtil.GUIDE_ID)) {
            onAction();
        } else {
            EventBus.getDefault().post(new ToggleCheckInBannerEvent(true));
            super.onActionConnectClick();
        }
    }

}
