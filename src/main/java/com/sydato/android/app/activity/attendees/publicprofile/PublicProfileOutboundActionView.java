/*
 * Shows the connect control on a public profile and chooses its look from the viewed user's
 * connection status. Both `setView` and `onActionConnectClick` read that status the same way: they
 * default to NONE unless the user is an `AttendeeConnection` with a non-null status. INBOUND and
 * ACTIVE hide the whole view. OUTBOUND shows a dimmed awaiting-response label, and a tap on it
 * withdraws the pending request. Any other status shows a connect label with a plus icon, and a
 * tap on it goes to the parent's connect handling.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.OutboundActionView;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.ColorUtil;

public class PublicProfileOutboundActionView extends OutboundActionView {
    TextView actionButton;
    ImageView plusButtonView;
    public PublicProfileOutboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // `setView` uses both of these child views, so it must only run after inflation has
        // finished.
        actionButton = (TextView) findViewById(R.id.outboundActionButton);
        plusButtonView = (ImageView) findViewById(R.id.plusButton);
    }

    @Override
    public void setView(User user) {
        if (user != null) {
            // NONE is the fallback for a plain `User` or a missing status, so such users get the
            // connect label.
            AttendeeConnection.ConnectionStatus connectionStatus = AttendeeConnection.ConnectionStatus.NONE;
            if (user instanceof AttendeeConnection) {
                if (((AttendeeConnection) user).getConnectionStatus() != null) {
                    connectionStatus = ((AttendeeConnection) user).getConnectionStatus();
                }
            }
            if (connectionStatus.equals(AttendeeConnection.ConnectionStatus.INBOUND) ||
                    connectionStatus.equals(AttendeeConnection.ConnectionStatus.ACTIVE)) {

                // Hides the entire control, including its button and icon, not just the label.
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
                // The plus icon is hidden first and shown again only in the connect branch, so it
                // never stays visible from an earlier OUTBOUND render.
                plusButtonView.setVisibility(GONE);
                if (connectionStatus.equals(AttendeeConnection.ConnectionStatus.OUTBOUND)) {
                    actionButton.setText(this.getContext().getString(R.string.AWAITING_RESPONSE));
                    // The footer text colour is dimmed by applying an alpha derived from 60
                    // percent, which marks the request as pending.
                    actionButton.setTextColor(ColorUtil.applyAlpha(getResources().getColor(R.color.button_footer_text),
                            ColorUtil.percentTo255Scale(60)));
                } else {
                    // The connect label is formatted with the user's first name.
                    String buttonText = this.getContext().getString(R.string.CONNECT, user.getFirstName());
                    actionButton.setText(buttonText);
                    plusButtonView.setVisibility(VISIBLE);
                    actionButton.setTextColor(getResources().getColor(R.color.button_footer_text));
                }
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading view is the overlay that `PublicProfileView` passes in, so this spinner is
        // shared with the profile's other actions.
        getLoadingView().setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActionConnectClick() {

        // The status is resolved the same way as in `setView`, using the user held by the parent
        // view. This keeps the tap action in line with the label the user sees.
        AttendeeConnection.ConnectionStatus connectionStatus = AttendeeConnection.ConnectionStatus.NONE;
        if (user != null) {
            if (user instanceof AttendeeConnection) {
                AttendeeConnection connection = ((AttendeeConnection) user);
                if (connection.getConnectionStatus() != null) {
                    connectionStatus = connection.getConnectionStatus();
                }
            }
        }
        if (connectionStatus.equals(AttendeeConnection.ConnectionStatus.OUTBOUND)) {
            // While a request is OUTBOUND, the same button acts as a withdraw action instead of
            // sending a second request.
            onActionCancelClick();
        } else {
            super.onActionConnectClick();
        }
    }

}
