/*
 * Starts external schedule syncing and its credential setup for a guide, each only while a session
 * id is stored. Each path writes a numeric setup state to MysSessionState and announces it with a
 * broadcast keyed by the guide plus an EventBus MyScheduleUpdateEvent, then calls the remote API.
 * The API callback writes the next state and announces it the same way. syncExternal also arms an
 * ExternalSyncTimeout that writes state 2 after six minutes unless it is cancelled.
 */
package com.sydato.android.network;

import android.content.Context;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.MyScheduleUpdateEvent;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.persistence.SessionState;

import de.greenrobot.event.EventBus;

import support_retrofit.Callback;
import support_retrofit.RetrofitError;
import support_retrofit.client.Response;

public class ExternalSyncer {
    /**
     * With no stored session id nothing happens: no state change, no timeout, no request. The
     * timeout is armed before the request, so it also covers a request that never calls back.
     */
    public static void syncExternal(int guideId, String externalId, Context context) {
        String sessionId = SessionState.getInstance(context).getData();

        if(sessionId != null) {
            ExternalSyncTimeout.start(guideId, context);

            // State 1 stays in place while the sync request is pending.
            new MysSessionState(context).setSetupState(1);
            new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
            EventBus.getDefault().post(new MyScheduleUpdateEvent());

            // The sync callback is given the application context.
            MysSyncRestAdapter.getInstance(context).create(ExternalSyncApi.class).sync(sessionId, new ExternalSyncApi.ExternalSyncData(externalId, guideId), new MysSyncCallback(guideId, context.getApplicationContext()));
        }
    }

    public static void setupExternalSync(String username, String password, int guideId, String externalId, Context context) {
        String sessionId = SessionState.getInstance(context).getData();

        if(sessionId != null) {
            // State 3 stays until MysAuthCallback writes 2 or 0.
            new MysSessionState(context).setSetupState(3);
            new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
            EventBus.getDefault().post(new MyScheduleUpdateEvent());

            MysSyncRestAdapter.getInstance(context).create(ExternalSyncApi.class).authorize(sessionId, new ExternalSyncApi.ExternalSyncData(externalId, guideId, username, password), new MysAuthCallback(guideId, context));
        }
    }

    /**
     * Maps authorize results onto setup states: success and HTTP 409 lead to state 2, while every
     * other failure leads to state 0 with a message.
     */
    private static class MysAuthCallback implements Callback<Void> {
        private final int guideId;
        private final Context context;

        @Override
        public void success(Void aVoid, Response response) {
            broadcastSuccess();
        }

        @Override
        public void failure(RetrofitError error) {
            // Network errors are handled before the response status is read.
            if(error.isNetworkError()) {
                broadcastError(R.string.ERROR_CHECK_CONNECTION);
            } else if(error.getResponse().getStatus() == 409) {
                broadcastSuccess();
            } else if(error.getResponse().getStatus() == 401) {
                broadcastError(R.string.NOT_AUTHORIZED);
            } else {
                broadcastError(R.string.UNKNOWN_ERROR);
            }
        }

        private MysAuthCallback(int guideId, Context context) {
            this.guideId = guideId;
            this.context = context.getApplicationContext();
        }

        /**
         * Does nothing if the session was cleared while the request ran, so a signed-out user sees
         * no success message or state change.
         */
        private void broadcastSuccess() {
            if(SessionState.getInstance(context).getData() != null) {
                Toast.makeText(context, R.string.SUCCESS, Toast.LENGTH_SHORT).show();
                new MysSessionState(context).setSetupState(2);
                new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
                EventBus.getDefault().post(new MyScheduleUpdateEvent());
            }
        }

        private void broadcastError(int resId) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();

            new MysSessionState(context).setSetupState(0);
            new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
            EventBus.getDefault().post(new MyScheduleUpdateEvent());
        }
    }

    /**
     * A successful sync changes nothing here, leaving state 1 and the pending timeout in place; a
     * failure shows a message and writes state 2 without cancelling the timeout.
     */
    private static class MysSyncCallback implements Callback<Void> {
        private final int guideId;
        private final Context context;

        @Override
        public void success(Void aVoid, Response response) { }

        @Override
        public void failure(RetrofitError error) {
            int errorMessageId = error.isNetworkError() ? R.string.ERROR_CHECK_CONNECTION : R.string.UNKNOWN_ERROR;
            Toast.makeText(context, errorMessageId, Toast.LENGTH_LONG).show();

            new MysSessionState(context).setSetupState(2);
            new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
            EventBus.getDefault().post(new MyScheduleUpdateEvent());
        }

        private MysSyncCallback(int guideId, Context context) {
            this.guideId = guideId;
            this.context = context;
        }
    }
}
