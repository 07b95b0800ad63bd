/*
 * Footer view model for a session with no registration limits, driven by one flag: whether the
 * session is on My Schedule. It never shows status text, spinners or warnings, and the button is
 * always enabled.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;

/**
 * The button of a session anyone can add: "Add to My Schedule", or "Scheduled" once added.
 */
public class DefaultRegistrationViewModel extends RegistrationViewModel {

    private final SessionDetailsContext context;

    public DefaultRegistrationViewModel(boolean isOnMySchedule, SessionDetailsContext context) {
        // Sets the inherited public field added. The getters read it on each call, so changing it
        // later changes what they return.
        this.added = isOnMySchedule;
        this.context = context;
    }

    @Override
    public String getMainText() {
        return context.getString(added ? R.string.SCHEDULED : R.string.ADD_TO_MY_SCHEDULE);
    }

    @Override
    public int getMainIcon() {
        return added ? R.drawable.attending_check : R.drawable.button_icon_add;
    }

    @Override
    public String getStatusString() {
        return null;
    }

    @Override
    public int getStatusIcon() {
        return 0;
    }

    @Override
    public boolean shouldShowWarning() {
        return false;
    }

    @Override
    public boolean shouldShowProgressIndicator() {
        return false;
    }

    @Override
    public boolean shouldShowStatusProgressIndicator() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean shouldShowBackgroundSelected() {
        // The selected styling follows added, just as the check icon and the Scheduled text do.
        return added;
    }
}
