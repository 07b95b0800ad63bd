/*
 * Shows an attendee row that adds a connection-status line and inbound and outbound action
 * controls on top of the base attendee row. When an item is bound, setItem lets the base class
 * fill the row, then picks the status text from the item's current and last connection status, and
 * then asks both action views to refresh for the same item. Child views and the two animations are
 * set up once in onFinishInflate, so setItem relies on inflation having finished. A fade-in shows
 * the status line, a delayed callback starts the fade-out five seconds after the fade-in ends, and
 * the end of the fade-out hides the line again.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.NetworkUtil;

public class AttendeeItemWithActionsView extends AttendeeItemView {
    /**
     * Milliseconds the status line stays fully shown between the end of the fade-in and the start
     * of the fade-out.
     */
    private static final int STATUS_CONFIRMATION_TEXT_DISPLAY_TIME = 5000;
    private TextView mStatusView;
    private InboundActionView mInboundActionView;
    private AttendeeItemOutboundActionView mOutboundActionView;

    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;

    public AttendeeItemWithActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setItem(User item) {
        super.setItem(item);
        // The status and action views are looked up in onFinishInflate, so binding an item before
        // inflation has finished would find them null.
        setStatusView(item);
        mInboundActionView.refresh(item);
        mOutboundActionView.refresh(item);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The smaller image is used when the network is not fast or the screen is below extra-high
        // density; only a fast connection on an extra-high-density display keeps the larger image.
        mLoadSmallImage = !NetworkUtil.isConnectedFast(getContext()) ||
                (!DisplayUtil.isXHighDensityDisplay(getContext()));
        mStatusView = (TextView) findViewById(R.id.status);
        mInboundActionView = (InboundActionView) findViewById(R.id.attendeeItemInboundActionView);
        mOutboundActionView = (AttendeeItemOutboundActionView) findViewById(R.id.attendeeItemOutboundActionView);

        mFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        // The fade-in drives the whole show cycle: it makes the line visible when it starts and
        // schedules the fade-out when it ends, so every start of the fade-in posts one more
        // delayed fade-out.
        mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mStatusView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting on the row view delays the fade-out by
                // STATUS_CONFIRMATION_TEXT_DISPLAY_TIME after the fade-in has finished.
                AttendeeItemWithActionsView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStatusView.startAnimation(mFadeOutAnimation);
                    }
                }, STATUS_CONFIRMATION_TEXT_DISPLAY_TIME);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the row collapses back to its height without the
                // status line.
                mStatusView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Only AttendeeConnection items change the status line; for any other item, or null, the line
     * keeps whatever text and visibility it had before.
     */
    private void setStatusView(User item) {

        if (item != null && item instanceof AttendeeConnection) {
            AttendeeConnection connection = (AttendeeConnection) item;

            AttendeeConnection.ConnectionStatus status = connection.getConnectionStatus();
            // A missing status is treated as NONE, so the switch below never sees null.
            if (status == null) {
                status = AttendeeConnection.ConnectionStatus.NONE;
            }

            // The last status decides the confirmation text: a change from another state to ACTIVE
            // reads as connected, and a drop from OUTBOUND, INBOUND or ACTIVE to NONE reads as
            // removed.
            AttendeeConnection.ConnectionStatus connectionStatusLast = connection.getConnectionStatusLast();
            String statusText;

            switch (status) {
                case ACTIVE:
                    // Example: current ACTIVE with last OUTBOUND gives the connected text, while
                    // current ACTIVE with last ACTIVE or null gives empty text, so an already
                    // existing connection shows no line.
                    if (connectionStatusLast != null && !connectionStatusLast.equals(AttendeeConnection.ConnectionStatus.ACTIVE)) {
                        statusText = getResources().getString(R.string.CONNECTED);
                    } else {
                        statusText = "";
                    }
                    break;

                case OUTBOUND:
                    statusText = getResources().getString(R.string.CONNECT_REQUEST_SENT);
                    break;

                case INBOUND:
                    statusText = "";
                    break;

                case NONE:
                // default also catches any status not listed above and treats it like NONE.
                default:
                    if (connectionStatusLast != null) {
                        if (connectionStatusLast.equals(AttendeeConnection.ConnectionStatus.OUTBOUND) ||
                                connectionStatusLast.equals(AttendeeConnection.ConnectionStatus.INBOUND)) {
                            statusText = getResources().getString(R.string.CONNECT_REQUEST_REMOVED);
                        } else if (connectionStatusLast.equals(AttendeeConnection.ConnectionStatus.ACTIVE)) {
                            statusText = getResources().getString(R.string.CONNECTION_REMOVED);
                        } else {
                            statusText = "";
                        }
                    } else {
                        statusText = "";
                    }
                    break;
            }

            // Re-apply the current status on the connection.
            connection.setConnectionStatus(connection.getConnectionStatus());

            mStatusView.setText(statusText);

            if (!TextUtils.isEmpty(statusText)) {
                // Only the request-sent text appears at once and stays shown, since nothing fades
                // it out; every other non-empty text runs the fade-in, the five-second hold and
                // the fade-out.
                if (statusText.equals(getResources().getString(R.string.CONNECT_REQUEST_SENT))) {
                    // If it's the New Connect Request status, show it instantly.
                    mStatusView.setVisibility(View.VISIBLE);
                } else {
                    // Else fade the status text in.
                    this.startAnimation(mFadeInAnimation);
                }
            } else {
                // Empty text hides the line at once, with no animation.
                mStatusView.setVisibility(View.GONE);
            }
        }
    }
}
