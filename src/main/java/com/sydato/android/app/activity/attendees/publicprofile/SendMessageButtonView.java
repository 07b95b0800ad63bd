/*
 * A button that starts a message to the profile's user. The constructor creates a
 * `SendMessageRequest` for the hosting activity. `refresh` sets the request's user and the button
 * label, a tap anywhere on the layout runs the request, and detaching from the window cleans the
 * request up. `refresh` needs inflation to be finished, because it writes to the inner text view.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.feature.messaging.util.SendMessageRequest;
import com.sydato.android.rest.model.User;

public class SendMessageButtonView extends LinearLayout {
    /**
     * Stays 0 in this class and is passed to the request only once, at construction.
     */
    private long guideId = 0;
    private TextView sendMessageButton;
    private final ObservableActivity activity;
    private SendMessageRequest sendMessageAction;

    private View.OnClickListener sendMessageClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendMessageAction.executeAction();
        }
    };

    public SendMessageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the editor preview no request is created, so `refresh`, clicks and detach have
        // nothing to act on.
        if (isInEditMode()) {
            activity = null;
            return;
        }

        activity = (ObservableActivity) context;
        sendMessageAction = new SendMessageRequest(activity, guideId);
    }

    public void refresh(final User user) {
        // The request's user is updated before the label, so a tap always targets the user the
        // label names.
        sendMessageAction.setUser(user);
        setContent(user);
    }

    private void setContent(User user) {
        String firstName = user.getFirstName();
        // The label is the send-message string formatted with the user's first name.
        String message = getResources().getString(R.string.SEND_MESSAGE, firstName);
        sendMessageButton.setText(message);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sendMessageButton = (TextView) findViewById(R.id.message_button);
        // The listener is set on the whole layout, not on the inner text view, so the entire area
        // responds to taps.
        this.setOnClickListener(sendMessageClicklistener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The request is cleaned up before the normal detach handling runs.
        sendMessageAction.cleanUp();
        super.onDetachedFromWindow();
    }
}
