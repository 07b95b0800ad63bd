/*
 * Decides, each time setContent is called, whether the note shows and what it does. One's own
 * profile gets a fixed text and a tap that opens the settings editor. An active connection with a
 * guide name gets that name, and anyone else hides the view. Each call first undoes the previous
 * call's listener.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.feature.user.profile.edit_settings.EditSettingsActivity;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.User;

/**
 * Note at the top of a public profile: on one's own profile, that others see it so and a tap
 * edits it; on a connection's profile, the guide the connection was made in. Hidden otherwise.
 */
public class CalloutView extends LinearLayout {

    private TextView calloutText;

    public CalloutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found here, so setContent must not run before the view has been inflated.
        calloutText = (TextView) findViewById(R.id.calloutText);
    }

    public void setContent(User user, boolean isCurrentUser) {
        // Android's setOnClickListener marks a view clickable even when given null, so clickable
        // is reset afterwards. Otherwise a view once used for the current user would stay
        // tappable.
        setOnClickListener(null);
        setClickable(false);

        // Checked first, so one's own profile shows the edit note even if the user object is also
        // a connection.
        if (isCurrentUser) {
            calloutText.setText(R.string.PUBLIC_PROFILE_CALLOUT);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditSettingsActivity.start(getContext());
                }
            });
            setVisibility(VISIBLE);
        } else if (user instanceof AttendeeConnection
                && AttendeeConnection.ConnectionStatus.ACTIVE.equals(((AttendeeConnection) user).getConnectionStatus())
                && !TextUtils.isEmpty(((AttendeeConnection) user).getConnectionGuideName())) {
            // The guide name fills the CONNECTED_AT placeholder. A pending connection or an empty
            // name falls through to GONE.
            calloutText.setText(getResources().getString(R.string.CONNECTED_AT, ((AttendeeConnection) user).getConnectionGuideName()));
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
