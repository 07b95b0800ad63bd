/*
 * Sends a check-in request for one guide through the shared RequestQueue. Its reply becomes one
 * ActionResponseCallback call: success, server unreachable, or server refusal.
 */
package com.sydato.android.app.activity.attendees.popup.action;

import android.content.Context;

import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;

/**
 * Checks the current user in to a guide and reports the outcome; the caller handles the errors.
 */
public class CheckInAction {

    private final Context context;
    private final long guideId;

    public CheckInAction(Context context, long guideId) {
        this.context = context;
        this.guideId = guideId;
    }

    public void run(final ActionResponseCallback callback) {
        // true sets the attendance on. The guide id is narrowed to int for the request.
        RequestQueue.getInstance().queue(new CheckInRequest.SetAttendance(context, (int) guideId, true) {
            @Override
            public void onSuccess(ServerResponseImpl response) {
                // The request's own success handling runs before the caller is told.
                super.onSuccess(response);
                callback.onSuccess();
            }

            @Override
            public void onError(ErrorResponse error) {
                // A null error is treated like a network error, and both go to the no-argument
                // onError. Every other error type is passed on as a refusal.
                if (error == null || error.getType() == ErrorResponse.TYPE.NETWORK_ERROR) {
                    callback.onError();
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
