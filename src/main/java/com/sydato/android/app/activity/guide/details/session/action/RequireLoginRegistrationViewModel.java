/*
 * Works out the texts, icons and flags of a session's registration button from three facts fixed
 * when it is built: whether the user is logged in, whether the session is on their schedule, and
 * whether a new sign-up goes to the waitlist. The registration status is read once in the
 * constructor, so a later change shows only after a new instance is built. Every getter derives
 * its answer from these fields, and none of them changes them.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.RegisterStatusViewModel;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;

/**
 * The button of a session that needs a signed-in user: it asks to sign in first, then to
 * register (or join the waitlist), shows the registration while the server settles it, and then
 * whether the user is registered or waitlisted.
 */
public class RequireLoginRegistrationViewModel extends RegistrationViewModel {

    private final SessionDetailsContext context;
    private final boolean isLoggedIn;
    private final boolean waitList;
    private final RegisterStatusViewModel status;

    public RequireLoginRegistrationViewModel(SessionDetailsContext context, boolean isOnMySchedule, boolean isLoggedIn, boolean waitList) {
        this.context = context;
        // added is the superclass field. A session on the schedule counts as added only for a
        // logged-in user, so a logged-out user always gets the add icon and no status text.
        this.added = isOnMySchedule && isLoggedIn;
        this.isLoggedIn = isLoggedIn;
        this.waitList = waitList;
        this.status = new RegisterStatusViewModel(new EventRegistration().getRegistrationStatus(context, context.getId()));
    }

    @Override
    public String getMainText() {
        // The checks run in this order: logged out, then a pending registration, then scheduled.
        // For example, logged in, added and not registering gives SCHEDULED.
        if (!isLoggedIn) {
            return context.getString(R.string.SIGN_IN_TO_ADD_SESSION);
        } else if (added && status.isRegistering()) {
            return context.getString(R.string.REGISTERING);
        } else if (added) {
            return context.getString(R.string.SCHEDULED);
        }
        return context.getString(waitList ? R.string.JOIN_NOW : R.string.REGISTER_NOW);
    }

    @Override
    public int getMainIcon() {
        if (added && status.isRegistering()) {
            // This is the same condition that turns on the progress indicator and disables the
            // button, so no icon is shown while registering.
            return 0;
        }
        return added ? R.drawable.attending_check : R.drawable.button_icon_add;
    }

    @Override
    public String getStatusString() {
        if (added && status.isRegistered()) {
            return context.getString(R.string.LIMITED_SESSION_STATE_REGISTERED_MESSAGE);
        } else if (added && status.isWaitlisted()) {
            return context.getString(R.string.LIMITED_SESSION_STATE_WAITLISTED_MESSAGE);
        }
        // Null when the session is not added, or when it is neither registered nor waitlisted,
        // which includes while the registration is still pending.
        return null;
    }

    @Override
    public int getStatusIcon() {
        return 0;
    }

    @Override
    public boolean shouldShowWarning() {
        // Only a logged-in user who has not added the session sees the warning.
        return isLoggedIn && !added;
    }

    @Override
    public boolean shouldShowProgressIndicator() {
        return added && status.isRegistering();
    }

    @Override
    public boolean shouldShowStatusProgressIndicator() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return !(added && status.isRegistering());
    }

    @Override
    public boolean shouldShowBackgroundSelected() {
        return added;
    }
}
