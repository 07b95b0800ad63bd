/*
 * Opens a chat with another user only after the current user is logged in and checked in to the
 * current guide. The constructor registers an activity-result observer, connects the Layer client
 * and signs out when Layer is authenticated as a different user. executeAction either opens the
 * chat at once or shows a check-in dialog. From that dialog the flow goes through a sign-up
 * screen, whose result returns through activityObserver, then a check-in request, and only then
 * launchSendMessage. Callers set the target with setUser before executeAction and call cleanUp
 * when the activity ends.
 */
package com.sydato.android.feature.messaging.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.feature.messaging.activity.ChatActivity;
import com.sydato.android.feature.messaging.util.provider.LayerAuthenticationProvider;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;
import com.layer.sdk.LayerClient;

public class SendMessageRequest {

    private final ObservableActivity activity;
    private final Context context;
    private final LayerClient layerClient;
    /**
     * Provides the Layer client used below and the authenticate call that launchSendMessage falls
     * back to when Layer is not yet authenticated.
     */
    private MessagingHelper mMessagingHelper;
    /**
     * Target of the message. On the logged-in path executeAction does nothing while this is null,
     * so setUser must come first.
     */
    private User user;

    /**
     * Passed to SignUpForkActivity.startForResult and matched in activityObserver; results with
     * other request codes go to the superclass handler.
     */
    private final static int MESSAGE_LOGIN_REQUEST_CODE = 12;

    /**
     * Registers activityObserver with the activity, so every instance needs a matching cleanUp
     * call to drop that registration.
     */
    public SendMessageRequest(ObservableActivity activity, long guideId) {
        this.activity = activity;
        this.context = activity.getApplicationContext();

        // Register to receive activity results.
        activity.activityObservable.register(activityObserver);

        // Set up Layer
        mMessagingHelper = new MessagingHelper(context);
        layerClient = mMessagingHelper.getLayerClient();
        layerClient.connect();

        // Sign out when the authenticated Layer user ID differs from the current Guidebook user's ID.
        User currentUser = GlobalsUtil.CURRENT_USER;
        // The sign-out runs only when Layer's authenticated ID differs from the current user's
        // legacy id (getIdLegacy), the id Layer signs in with; the empty checks keep an unset id
        // from triggering it.
        if (layerClient != null) {
            if (layerClient.isAuthenticated() && currentUser != null &&
                    !TextUtils.isEmpty(layerClient.getAuthenticatedUserId()) &&
                    !TextUtils.isEmpty(currentUser.getIdLegacy()) &&
                    !layerClient.getAuthenticatedUserId().equals(currentUser.getIdLegacy())) {
                AppStateUtil.onUserSignedOut(context);
            }
        }
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The fast path needs a logged-in session and either no guide (GUIDE_ID 0 or below) or
     * recorded attendance for GUIDE_ID. For example, a logged-in user with GUIDE_ID 0 goes
     * straight to launchSendMessage. Any other case shows the check-in dialog.
     */
    public void executeAction() {
        if (SessionState.getInstance(context).isUserLoggedIn() &&
                (GlobalsUtil.GUIDE_ID <= 0 ||  // if no Guide ID, no check-in is needed
                        CurrentUserAttendingEvents.getInstance().getAttendance(
                                GlobalsUtil.GUIDE_ID)
                )
                ) {
            if (user != null) {
                launchSendMessage(user);
            }
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage(context.getResources().getString(R.string.CHECK_IN_TO_MESSAGE))
                .setPositiveButton(context.getResources().getString(R.string.CHECK_IN), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // SSO clients and logged-in users check in at once. Others sign up first,
                        // and the check-in resumes in activityObserver when sign-up returns
                        // RESULT_OK.
                        if (AccountUtil.isSSOClient(context) ||
                                SessionState.getInstance(activity).isUserLoggedIn()) {
                            makeCheckInRequest();
                        } else {
                            SignUpForkActivity.startForResult(activity, MESSAGE_LOGIN_REQUEST_CODE);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Must be paired with the constructor's registration; otherwise the observer stays registered
     * with the activity.
     */
    public void cleanUp() {
        activity.activityObservable.unregister(activityObserver);
    }

    // Callback handling
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        // The result is consumed (returns true) only when the request code is
        // MESSAGE_LOGIN_REQUEST_CODE and the result is RESULT_OK. A cancelled sign-up or a foreign
        // request code is handed to the superclass.
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK) {
                return super.onActivityResult(requestCode, resultCode, data);
            }

            if (requestCode == MESSAGE_LOGIN_REQUEST_CODE) {
                makeCheckInRequest();

                return true;
            }

            return super.onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * Checks in to GlobalsUtil.GUIDE_ID and, on success, opens the chat with the stored user. A
     * plain error shows a connection toast, while the ErrorResponse overload shows nothing.
     */
    private void makeCheckInRequest(){
        new CheckInAction(context, GlobalsUtil.GUIDE_ID).run(new ActionResponseCallback() {
            @Override
            public void onSuccess() {
                launchSendMessage(user);
            }

            @Override
            public void onError() {
                ToastUtil.showToastBottom(context, context.getResources().getString(
                        R.string.ERROR_CHECK_CONNECTION));
            }

            @Override
            public void onError(ErrorResponse error) {

            }
        });
    }

    /**
     * Both branches skip the current user, so no chat opens with oneself. An authenticated client
     * opens ChatActivity directly. Otherwise the helper authenticates first and the chat opens
     * only in onSuccess, and an authentication error ends the flow silently.
     */
    private void launchSendMessage(final User user) {
        if (layerClient != null && layerClient.isAuthenticated() && !AccountUtil.isCurrentUser(context, user)) {
            ChatActivity.start(activity, user);
        } else if (!AccountUtil.isCurrentUser(context, user)) {
            mMessagingHelper.authenticate(new LayerAuthenticationProvider.Callback() {
                @Override
                public void onSuccess(LayerAuthenticationProvider provider, String userId) {
                    ChatActivity.start(activity, user);
                }

                @Override
                public void onError(LayerAuthenticationProvider provider, String error) {
                }
            });
        }
    }
}
