/*
 * Runs a check-in from a feed card button. When the user is not logged in and the client is not
 * SSO, the button opens login and registers a one-shot observer that retries after a successful
 * result. While the request runs, the icon pulses. Success recolors the card after 600 ms and ends
 * the pulse, whose end listener posts CHECKED_IN 500 ms later. An SSO authorization error posts a
 * sticky error and opens SSO login for a retry. Any other error resets the card and posts
 * CHECK_IN_ERROR. mContext and mHandler are static, so all holders share the values set by the
 * latest configure call.
 */
package com.sydato.android.feed.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CheckInAction;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.feed.model.card.CheckIn;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

public class ViewHolderCheckIn extends RecyclerView.ViewHolder
{
    /**
     * Request code for both login screens; the observer retries only when a result carries this
     * code.
     */
    protected static final int LOGIN_REQUEST_CODE = 10;
    /**
     * Static, so every holder and pending callback sees the context of the holder configured most
     * recently; the SSO check and SSO login start in the error handler use it.
     */
    private static Context mContext;
    /**
     * Bound to the main looper so the success and error UI updates are posted to the main thread.
     */
    private static Handler mHandler;
    private ImageView checkInIcon;
    private TextView checkInConnectText;
    private TextView checkInText;
    private ComponentButton checkInCardButton;

    public ViewHolderCheckIn(ViewGroup parent)
    {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.check_in_card, parent, false));
        checkInIcon = (ImageView) itemView.findViewById(R.id.checkInIcon);
        checkInConnectText = (TextView) itemView.findViewById(R.id.checkInConnectText);
        checkInText = (TextView) itemView.findViewById(R.id.checkInText);
        checkInCardButton = (ComponentButton) itemView.findViewById(R.id.checkInCardButton);
    }

    /**
     * Only rebinds the click listener and refreshes the shared context and handler; text, icon
     * color and scale are not reset here.
     */
    public void configure(final CheckIn checkIn)
    {
        mContext = itemView.getContext();
        mHandler = new Handler(Looper.getMainLooper());
        checkInCardButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                performCheckInAction(mContext, checkIn, checkInText, checkInConnectText, checkInIcon, v);
            }
        });
    }

    /**
     * The context must be an Activity for the login screens to start, and an ObservableActivity
     * for attachObserver.
     */
    private void performCheckInAction(final Context context, final CheckIn checkIn,
                                       final TextView checkInText, final TextView checkInConnectText, final ImageView checkInIcon, final View view)
    {

        if (!AccountUtil.isSSOClient(context) && !SessionState.getInstance(context).isUserLoggedIn())
        {
            attachObserver(context, checkIn, checkInText, checkInConnectText, checkInIcon, view);
            LoginActivity.startForResult((Activity) context, LOGIN_REQUEST_CODE);
        }
        else
        {
            checkInText.setVisibility(View.GONE);
            // The normal label is hidden and the status line shows the in-progress text until the
            // request finishes.
            checkInConnectText.setText(context.getString(R.string.CHECK_IN_IN_PROCESS));

            final ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(checkInIcon,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.6f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.6f));
            // The icon pulses between 1.0 and 1.6 scale with no set end. It stops when end() is
            // called after a successful check-in, or is cancelled after a failed one.
            scaleAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            scaleAnimation.setRepeatMode(ObjectAnimator.REVERSE);
            scaleAnimation.start();

            // The listener is attached after start(), which is harmless because only
            // onAnimationEnd does any work. That end comes from end() on success.
            scaleAnimation.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Posts CHECKED_IN 500 ms after the pulse stops, so on success it arrives
                    // about 1100 ms after onSuccess (600 + 500).
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            EventBus.getDefault().post(new FeedEvent(checkIn, FeedEvent.EventType.CHECKED_IN));
                        }
                    }, 500);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            new CheckInAction(context, GlobalsUtil.GUIDE_ID).run(new ActionResponseCallback()
            {
                @Override
                public void onSuccess()
                {
                    // The success look is applied 600 ms later. Ending the infinite pulse there
                    // triggers onAnimationEnd and so the CHECKED_IN event.
                    mHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            checkInIcon.setColorFilter(view.getResources().getColor(R.color.card_icon_primary));
                            checkInConnectText.setText(view.getContext().getString(R.string.CHECK_IN_SUCCESS_MESSAGE));
                            checkInConnectText.setTextColor(context.getResources().getColor(R.color.card_icon_primary));
                            scaleAnimation.end();
                        }
                    }, 600);
                    // Analytics is recorded right away and does not wait for the delayed UI
                    // change.
                    FeedUtil.trackCardInteraction(checkIn.getCardType(), AnalyticsTrackerUtil.FEED_INTERACTION_TYPE.CHECK_IN);
                }

                @Override
                public void onError()
                {
                    // Without an error response the call falls through to the generic error branch
                    // below.
                    onError(null);
                }

                @Override
                public void onError(ErrorResponse errorResponse)
                {
                    // Only a NOT_AUTHORIZED error for an SSO client starts SSO login and a retry.
                    // Any other error stops the pulse and reports the failed check-in.
                    if (errorResponse != null
                            && errorResponse.getType() == ErrorResponse.TYPE.NOT_AUTHORIZED && AccountUtil.isSSOClient(mContext))
                    {
                        // Posted sticky so subscribers that register later still receive it. The
                        // pulse keeps running while SSO login is open, and a successful result
                        // runs performCheckInAction again through the observer.
                        EventBus.getDefault().postSticky(new FeedEvent(checkIn, FeedEvent.EventType.CHECK_IN_ERROR));
                        attachObserver(context, checkIn, checkInText, checkInConnectText, checkInIcon, view);
                        SSOLoginActivity.startForResult((Activity) mContext, LOGIN_REQUEST_CODE);
                    }
                    else
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Listeners are removed first because cancelling an Animator also
                                // fires onAnimationEnd, which would otherwise post CHECKED_IN
                                // after a failure. The scale is reset by hand because cancel()
                                // leaves the icon at whatever size it had reached.
                                scaleAnimation.removeAllListeners();
                                scaleAnimation.cancel();
                                checkInIcon.setScaleX(1f);
                                checkInIcon.setScaleY(1f);
                                checkInConnectText.setText(null);
                                checkInText.setVisibility(View.VISIBLE);
                                EventBus.getDefault().post(new FeedEvent(checkIn, FeedEvent.EventType.CHECK_IN_ERROR));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The observer unregisters itself after the first activity result it sees, whatever its code,
     * so it fires at most once. It retries the check-in only for RESULT_OK with
     * LOGIN_REQUEST_CODE.
     */
    private void attachObserver(final Context context, final CheckIn checkin,
                                final TextView checkInText, final TextView checkInConnectText, final ImageView checkInIcon, final View view)
    {
        ActivityDelegate.Observer observer = new ActivityDelegate.Observer()
        {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data)
            {
                if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_REQUEST_CODE)
                {
                    performCheckInAction(context, checkin, checkInText, checkInConnectText, checkInIcon, view);
                }
                ((ObservableActivity) context).activityObservable.unregister(this);
                // Returns the default handling so other observers and the activity are not
                // affected by this observer.
                return super.onActivityResult(requestCode, resultCode, data);
            }
        };
        ((ObservableActivity) context).activityObservable.register(observer);
    }
}
