/*
 * A footer button that shows whether the current user is checked in to the guide in
 * GlobalsUtil.GUIDE_ID, and toggles that state on a click or on a CheckInRequestEvent from the
 * bus. A check-in queues a SetAttendance request with the opposite of the current attendance, and
 * disables the button and shows a spinner meanwhile. refresh redraws the button from
 * CurrentUserAttendingEvents and re-enables it; it runs on attach and whenever that store notifies
 * its observer. Users who are neither on an SSO client nor logged in are sent to sign-up, and the
 * activity observer checks them in when that screen returns OK.
 */
package com.sydato.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.app.activity.attendees.ToggleCheckInBannerEvent;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.messaging.event.AttendeeSearchFinished;
import com.sydato.android.messaging.event.AttendeeSearchStarted;
import com.sydato.android.messaging.event.CheckInRequestEvent;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.ServerResponseImpl;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.network.CheckInRequest;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.RippleUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

public class AttendeesCheckInButton extends RelativeLayout {

    /**
     * Request code used for both the sign-up and the SSO login launches; onActivityResult acts
     * only on results carrying this code.
     */
    static final int LOGIN_REQUEST_CODE = 10;

    /**
     * Child views looked up in onFinishInflate; they are null until inflation finishes, so refresh
     * and performCheckIn depend on it having run.
     */
    ProgressBar buttonLoading;
    ImageView checkInButtonCheckIcon;
    TextView checkinButtonText;
    View checkInButtonKeyline;

    /**
     * Added in onAttachedToWindow and removed in onDetachedFromWindow; any change to the
     * attendance set redraws the button, which also clears the loading state set by
     * performCheckIn.
     */
    private SmartObserver<HashSet> currentUserAttendingEventsSmartObserver = new SmartObserver<HashSet>() {
        @Override
        public void update(HashSet currentUserAttendingEvents) {
            refresh();
        }
    };

    /**
     * Registered with the hosting activity in the constructor so this view receives activity
     * results. After a login that returns RESULT_OK with LOGIN_REQUEST_CODE, and only when a guide
     * is selected, it queues a request that sets attendance to true rather than toggling the
     * current state.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK && GlobalsUtil.GUIDE_ID != 0) {
                RequestQueue.getInstance().queue(new CheckInRequest.SetAttendance(AttendeesCheckInButton.this.getContext(), (int) GlobalsUtil.GUIDE_ID, true) {
                    @Override
                    public void onSuccess(ServerResponseImpl response) {
                        super.onSuccess(response);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // A restart of the SSO login needs three conditions: a non-null error,
                        // AccountUtil consuming it as not-authorized, and an SSO client. Every
                        // other error takes the default handling.
                        if (errorResponse != null && AccountUtil.consumeNotAuthorizedError(AttendeesCheckInButton.this.getContext(), errorResponse, true) && AccountUtil.isSSOClient(AttendeesCheckInButton.this.getContext())) {
                            // Not authorized on an SSO client: close this screen and start the SSO login again.
                            ((ObservableActivity) AttendeesCheckInButton.this.getContext()).finish();
                            SSOLoginActivity.startForResult(((Activity) AttendeesCheckInButton.this.getContext()), LOGIN_REQUEST_CODE);
                        } else {
                            super.onError(errorResponse);
                        }
                    }
                });
            }
            // The result always goes on to the default observer handling, whether or not a
            // check-in was queued.
            return super.onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * The hosting activity, cast from the view's context, so this view has to be inflated inside
     * an ObservableActivity; it is null only in the layout editor.
     */
    final ObservableActivity activity;

    public AttendeesCheckInButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Layout editor previews have no ObservableActivity, so registration and the window change
        // are skipped there. SOFT_INPUT_ADJUST_NOTHING stops the window from resizing or panning
        // when the soft keyboard opens.
        if (! isInEditMode()) {
            activity = (ObservableActivity) getContext();
            activity.activityObservable.register(activityObserver);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            activity = null;
        }

    }

    /**
     * Lets other components start the same check-in as a click, through the event bus.
     */
    public void onEventMainThread(CheckInRequestEvent fetchRequestEvent) {
        performCheckIn();
    }

    /**
     * The button is hidden while an attendee search runs and shown again when it finishes.
     */
    public void onEventMainThread(AttendeeSearchStarted event) {
        setVisibility(View.GONE);
    }

    public void onEventMainThread(AttendeeSearchFinished event) {
        setVisibility(View.VISIBLE);
    }

    /**
     * SSO clients count as logged in here. Example: if the user is already checked in, checkedIn
     * is true, so the request sends false, the text reads CHECKING_OUT and the spinner takes the
     * selected color; otherwise it sends true and shows CHECKING_IN.
     */
    public void performCheckIn() {
        if (AccountUtil.isSSOClient(getContext()) || SessionState.getInstance(getContext()).isUserLoggedIn()) {
            EventBus.getDefault().post(new ToggleCheckInBannerEvent(false));
            final boolean checkedIn = getCheckedIn();

            // Disabled so that repeated clicks cannot queue a second request while one is pending;
            // only refresh enables it again.
            setEnabled(false);
            buttonLoading.getIndeterminateDrawable()
                    .setColorFilter(getContext().getResources().getColor(checkedIn ? R.color.button_footer_text_selected : R.color.button_footer_text), PorterDuff.Mode.SRC_IN);
            buttonLoading.setVisibility(View.VISIBLE);
            checkinButtonText.setText(checkedIn ? R.string.CHECKING_OUT : R.string.CHECKING_IN);
            RequestQueue.getInstance().queue(new CheckInRequest.SetAttendance(getContext(), (int) GlobalsUtil.GUIDE_ID, !checkedIn) {
                @Override
                public void onSuccess(ServerResponseImpl response) {
                    // After a successful request, CurrentUserUpdatedEvent is posted so that
                    // subscribers can reload the user's state.
                    super.onSuccess(response);
                    EventBus.getDefault().post(new CurrentUserUpdatedEvent());
                }
            });
        } else {
            // Not logged in: sign-up is started for a result, and the activity observer above
            // completes the check-in if it returns OK.
            SignUpForkActivity.startForResult((Activity) getContext(), LOGIN_REQUEST_CODE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout inflated into this view must provide all four ids; the check icon starts in
        // the unselected color.
        checkinButtonText = (TextView) findViewById(R.id.checkInButtonText);
        buttonLoading = (ProgressBar) findViewById(R.id.checkInButtonLoading);
        checkInButtonCheckIcon = (ImageView) findViewById(R.id.checkInButtonCheckIcon);
        checkInButtonCheckIcon.setColorFilter(getContext().getResources().getColor(R.color.button_footer_text));
        checkInButtonKeyline = findViewById(R.id.checkInButtonKeyline);

        // A click anywhere on the button performs the check-in toggle.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performCheckIn();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Subscriptions exist only while attached and outside edit mode. The immediate refresh
        // shows any attendance change that happened while the view was detached.
        if (! isInEditMode()) {
            EventBus.getDefault().register(this);
            CurrentUserAttendingEvents.getInstance().addObserver(currentUserAttendingEventsSmartObserver);
            refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Mirrors onAttachedToWindow, so a detached button receives no bus events or attendance
        // updates.
        EventBus.getDefault().unregister(this);
        CurrentUserAttendingEvents.getInstance().deleteObserver(currentUserAttendingEventsSmartObserver);

        super.onDetachedFromWindow();
    }

    /**
     * Returns the button to its idle state from the stored attendance: it hides the spinner, takes
     * the text and every color from either the selected or the unselected palette, and enables
     * clicks again.
     */
    private void refresh() {
        buttonLoading.setVisibility(View.GONE);

        final boolean checkedIn = getCheckedIn();

        checkinButtonText.setText(getContext().getString(checkedIn ? R.string.ATTENDING : R.string.CHECK_IN_TO_THIS_GUIDE));
        checkinButtonText.setTextColor(getResources()
                .getColor(checkedIn ? R.color.button_footer_text_selected : R.color.button_footer_text));
        checkInButtonCheckIcon.setColorFilter(getContext().getResources().getColor(checkedIn ? R.color.button_footer_text_selected : R.color.button_footer_text));
        RippleUtil.setBackgroundCompat(this, getContext().getResources()
                .getColor(checkedIn ? R.color.button_footer_bgd_selected : R.color.button_footer_bgd), -1, -1, 0f, 0);
        checkInButtonKeyline.setBackgroundColor(getContext().getResources()
                .getColor(checkedIn ? R.color.button_footer_keyline_selected : R.color.button_footer_keyline));
        setEnabled(true);
    }

    /**
     * False whenever no guide is selected (GUIDE_ID is 0), without asking the attendance store.
     */
    private boolean getCheckedIn() {
        return GlobalsUtil.GUIDE_ID != 0 && CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID);
    }

}
