/*
 * Shows the email, phone and website rows only for one's own profile or an active connection, and
 * shows the remove-connection action only for a connection. The container hides itself when it has
 * nothing to show.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.model.AttendeeConnection;
import com.sydato.android.rest.model.User;

/**
 * A user's contact details (email, phone, website; the rows link them), shown to the user
 * themselves and to their connections only; a connection can be removed from here.
 */
public class PublicProfileContactInfoView extends LinearLayout {

    private TextView email;
    private TextView phone;
    private TextView website;

    public PublicProfileContactInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        email = (TextView) findViewById(R.id.contactInfoEmail);
        phone = (TextView) findViewById(R.id.contactInfoPhone);
        website = (TextView) findViewById(R.id.contactInfoWebsite);
    }

    public void setContent(User user, boolean isCurrentUser) {
        // Only an AttendeeConnection whose status is ACTIVE counts as connected.
        boolean connected = user instanceof AttendeeConnection
                && AttendeeConnection.ConnectionStatus.ACTIVE.equals(((AttendeeConnection) user).getConnectionStatus());

        // |= does not short-circuit, so every row is set and its visibility updated even after an
        // earlier row returned true. With ||, later rows could keep the previous user's values.
        boolean shown = false;
        // For someone who is neither, the rows are left untouched, and the whole view is hidden
        // below instead.
        if (isCurrentUser || connected) {
            shown |= setRow(email, user.getAppProfile() != null ? user.getAppProfile().getContactEmail() : null);
            shown |= setRow(phone, user.getPhoneNumber());
            // Email and website come from the app profile, which may be absent; both then count as
            // empty.
            shown |= setRow(website, user.getAppProfile() != null ? user.getAppProfile().getWebsite() : null);
        }
        findViewById(R.id.removeConnectionAction).setVisibility(connected && !isCurrentUser ? VISIBLE : GONE);
        // A connection with no details still shows the view, so the remove action stays reachable.
        // Example: connected with only a phone number makes shown true and leaves one row visible.
        setVisibility(shown || connected ? VISIBLE : GONE);
    }

    /**
     * Null and empty both hide the row and return false, so the caller can tell whether any row is
     * visible.
     */
    private boolean setRow(TextView row, String value) {
        row.setText(value);
        row.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
        return !TextUtils.isEmpty(value);
    }
}
