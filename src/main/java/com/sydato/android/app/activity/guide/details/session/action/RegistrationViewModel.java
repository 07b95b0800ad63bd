/*
 * Abstract contract that each footer button state implements. The public field added is shared
 * state that subclasses set and their getters read.
 */
package com.sydato.android.app.activity.guide.details.session.action;

/**
 * What the session's footer button shows: its texts and icons, and which spinner, warning and
 * selected styling it takes.
 */
public abstract class RegistrationViewModel {

    /**
     * The session is on My Schedule.
     */
    public boolean added;

    public abstract String getMainText();

    public abstract int getMainIcon();

    /**
     * May return null when there is no status text, as DefaultRegistrationViewModel does.
     */
    public abstract String getStatusString();

    public abstract int getStatusIcon();

    public abstract boolean shouldShowWarning();

    public abstract boolean shouldShowProgressIndicator();

    public abstract boolean shouldShowStatusProgressIndicator();

    public abstract boolean isEnabled();

    public abstract boolean shouldShowBackgroundSelected();
}
