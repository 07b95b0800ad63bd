/*
 * Sends registration and waitlist requests for one limited session and passes every result to
 * LimitedRegistrationHelper. Before each request it checks for an authorization token and for the
 * registration window; if either check fails it calls the helper without contacting the server.
 * While a request is running, a sticky LoadingEvent(true) stays on the event bus, and it is
 * replaced by LoadingEvent(false) on both success and failure. The helper may call register or
 * waitlist back with ignoreConflicts true, reusing this instance.
 */
package com.sydato.android.app.activity.guide.details.session.action;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.LoadingEvent;
import com.sydato.android.app.activity.guide.details.session.RegistrationApi;
import com.sydato.android.app.activity.guide.details.session.RegistrationBody;
import com.sydato.android.app.activity.guide.details.session.RegistrationResponse;
import com.sydato.android.guide.GuideEvent;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server for a place in a limited session, or on its waitlist, and hands the answer to
 * the helper. Registration needs a signed-in user and is only open from the registration start
 * until the session starts.
 */
public class LimitedRegistrationInteractor {

    private final Context context;
    private final RegistrationApi api;
    private final LimitedRegistrationHelper helper;
    private final GuideEvent event;
    private final String productIdentifier;
    private final String authorization;

    public LimitedRegistrationInteractor(Context context, RegistrationApi api, LimitedRegistrationHelper helper, GuideEvent event,
                                         String productIdentifier, String authorization) {
        this.context = context;
        this.api = api;
        this.helper = helper;
        this.event = event;
        this.productIdentifier = productIdentifier;
        this.authorization = authorization;
        // Local dates are filled in once when the start time is missing, before any
        // EventLimitedData is built from the event.
        if (event.getLocalStartTime() == null) {
            event.setLocalDates();
        }
    }

    /**
     * Joins the waitlist of a full session that has one, and registers otherwise.
     */
    public void registerOrWaitlist() {
        EventLimitedData data = new EventLimitedData(event);
        // For example, a full session with a waitlist joins the waitlist. A full session without
        // one still sends a register request, and the helper then reports the full answer.
        if (data.isEventFull() && data.getWaitList()) {
            waitlist(false);
        } else {
            register(false);
        }
    }

    public void register(boolean ignoreConflicts) {
        send(false, ignoreConflicts);
    }

    public void waitlist(boolean ignoreConflicts) {
        send(true, ignoreConflicts);
    }

    private void send(final boolean waitlist, final boolean ignoreConflicts) {
        // With a null or empty token the user is sent to sign in, and no request is made.
        if (TextUtils.isEmpty(authorization)) {
            helper.onLoginRequired();
            return;
        }
        EventLimitedData data = new EventLimitedData(event);
        if (!data.getCanRegister()) {
            // Outside the window, a session still in the future means registration has not opened
            // yet; otherwise registration has closed.
            if (data.isEventInFuture()) {
                helper.onRegistrationNotOpen();
            } else {
                helper.onRegistrationClosed();
            }
            return;
        }

        // Sticky, so a subscriber that registers later still sees the current loading state.
        EventBus.getDefault().postSticky(new LoadingEvent(true));
        api.registerForSession(new RegistrationBody(event.getId(), productIdentifier, waitlist, ignoreConflicts), authorization)
                .enqueue(new Callback<RegistrationResponse>() {
                    @Override
                    public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                        EventBus.getDefault().postSticky(new LoadingEvent(false));
                        // A successful HTTP code with an empty body also counts as an error.
                        if (response.isSuccessful() && response.body() != null) {
                            helper.onResponse(LimitedRegistrationInteractor.this, response.body(), waitlist);
                        } else {
                            helper.onError();
                        }
                    }

                    @Override
                    public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                        EventBus.getDefault().postSticky(new LoadingEvent(false));
                        helper.onError();
                    }
                });
    }
}
