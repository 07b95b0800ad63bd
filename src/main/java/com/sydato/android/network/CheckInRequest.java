/*
 * Wraps two request-queue jobs that read and set the user's attendance (check-in) at a guide
 * through AccountApi, using the session JWT captured when the job is created. SetAttendance sends
 * the new flag; on success it records the flag in CurrentUserAttendingEvents and, for a check-in,
 * sends an analytics event. GetAttendance fetches the flag and stores it in the same place. Both
 * turn a RetrofitError into an error Response. Their error handlers may start SSO login for an
 * unauthorized error and show an error toast.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.network.requestqueue.Response;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.LogUtil;
import com.sydato.android.util.ToastUtil;

import support_retrofit.RetrofitError;

public class CheckInRequest {

    /**
     * Server reply for GetAttendance; getAttending reads the nested data.attending, so it fails if
     * the reply had no data object.
     */
    public static class AttendanceResponse extends ServerResponseImpl {
        private Data data;

        public boolean getAttending() {
            return data.attending;
        }

        public static class Data {
            public boolean attending;
        }
    }

    public static class SetAttendance implements Request<ServerResponseImpl, ErrorResponse> {

        private final Context context;
        private final int guideId;
        private final boolean attending;
        private final String jwt;
        private AccountApi api;

        public SetAttendance(Context context, int guideId, boolean attending) {
            this.context = context;
            this.guideId = guideId;
            // The JWT is read once here, so a session change after construction is not seen by
            // execute.
            this.jwt = SessionState.getInstance(context).getData();
            this.attending = attending;
            this.api = ApiUtil.newApi(this.context);
        }

        @Override
        public Response<ServerResponseImpl, ErrorResponse> execute() {
            Response<ServerResponseImpl, ErrorResponse> response;
            try {
                // The guide id and flag are sent as strings, and the last argument is always an
                // empty string.
                response = Response.success(api.setAttendance(String.valueOf(guideId), jwt, String.valueOf(attending), ""));
            } catch (RetrofitError e) {
                e.printStackTrace();
                response = Response.error(ApiUtil.parseError(e));
            }

            return response;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onSuccess(ServerResponseImpl response) {
            // The local store and analytics are updated only after the server accepted the change;
            // analytics fire for check-ins only, not check-outs.
            CurrentUserAttendingEvents.getInstance().setAttendance(guideId, attending);

            if (attending) {
                trackCheckingIn();
            }
        }

        @Override
        public void onError(ErrorResponse error) {
            // SSO login opens only when the error was consumed as not-authorized and the client is
            // an SSO client; the toast is shown either way.
            if (AccountUtil.consumeNotAuthorizedError(context, error, true)
                    && AccountUtil.isSSOClient(context)) {
                SSOLoginActivity.start(context);
            }

            // Back out the attendance update
            CurrentUserAttendingEvents.getInstance().setAttendance(guideId, attending);
            // The net effect of these two calls is that the stored value becomes the opposite of
            // the requested one. For example, a failed check-in (true) leaves false.
            CurrentUserAttendingEvents.getInstance().setAttendance(guideId, attending ? false : true);

            ToastUtil.showErrorToast(context, error);
        }

        /**
         * Tracks a "Checkin" event carrying guide_id, attributed to GUIDE_OWNER_ID.
         */
        private void trackCheckingIn() {
            TrackerEventBuilder eventBuilder = new TrackerEventBuilder()
                    .setEvent("Checkin")
                    .addProperty("guide_id", guideId);
            AnalyticsTrackerUtil.trackEvent(eventBuilder.build(), GlobalsUtil.GUIDE_OWNER_ID);
        }
    }

    public static class GetAttendance implements Request<AttendanceResponse, ErrorResponse> {
        private static final String TAG = "Get Attendance";

        private final Context context;
        private final int guideId;
        private final String jwt;
        private final AccountApi api;

        public GetAttendance(Context context, int guideId) {
            this.context = context;
            this.guideId = guideId;
            this.jwt = SessionState.getInstance(context).getData();
            this.api = ApiUtil.newApi(this.context);
        }

        @Override
        public Response<AttendanceResponse, ErrorResponse> execute() {
            Response<AttendanceResponse, ErrorResponse> response;
            try {
                response = Response.success(api.getAttendance(String.valueOf(guideId), jwt));
            } catch (RetrofitError e) {
                e.printStackTrace();
                response = Response.error(ApiUtil.parseError(e));
            }

            return response;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onSuccess(AttendanceResponse response) {
            // A null reply leaves the stored attendance unchanged.
            if (response != null) {
                CurrentUserAttendingEvents.getInstance().setAttendance(guideId, response.getAttending());
            }
        }

        @Override
        public void onError(ErrorResponse error) {
            // Unlike SetAttendance, errors are logged, and the stored attendance is not touched.
            LogUtil.e(TAG, error);

            if (AccountUtil.consumeNotAuthorizedError(context, error, true)
                    && AccountUtil.isSSOClient(context)) {
                SSOLoginActivity.start(context);
            }

            ToastUtil.showErrorToast(context, error);
        }
    }
}
