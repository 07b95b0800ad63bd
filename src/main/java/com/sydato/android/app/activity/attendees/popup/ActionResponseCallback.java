/*
 * Implemented by the caller of an attendee action; CheckInAction calls exactly one of these
 * methods per request.
 */
package com.sydato.android.app.activity.attendees.popup;

import com.sydato.android.model.ErrorResponse;

/**
 * Outcome of an attendee action: onError() when the server could not be reached, onError(error)
 * when it refused.
 */
public interface ActionResponseCallback {

    void onSuccess();

    void onError();

    void onError(ErrorResponse error);
}
