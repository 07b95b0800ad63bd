/*
 * Wraps one integer registration status and answers yes-or-no questions about it. Each check
 * compares against a single value, so any other value, including 3, makes all four return false.
 */
package com.sydato.android.app.activity.guide.details;

/**
 * Reads a My Schedule registration status: -1 registering, -2 unregistering, 1 registered,
 * 2 waitlisted, 3 not registered.
 */
public class RegisterStatusViewModel {

    private final int status;

    public RegisterStatusViewModel(int status) {
        this.status = status;
    }

    public boolean isRegistering() {
        return status == -1;
    }

    public boolean isUnregistering() {
        return status == -2;
    }

    public boolean isRegistered() {
        return status == 1;
    }

    public boolean isWaitlisted() {
        return status == 2;
    }
}
