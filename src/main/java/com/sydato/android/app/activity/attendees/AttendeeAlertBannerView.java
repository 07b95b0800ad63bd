/*
 * Banner that asks a logged-in attendee of the current guide to complete their profile, shown
 * until the user presses either button once. shouldShowAlertBanner combines a stored
 * "attendee_alert_banner_shown" flag, the global current user and guide id, the session state and
 * the attendance record. refresh reapplies that check to pick the text and avatar. The view
 * observes CurrentUserAttendingEvents while attached, so attendance changes refresh it. Both
 * buttons set the flag and post AttendeeAlertBannerClicked on the EventBus; the update button also
 * opens the settings screen.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.feature.user.profile.edit_settings.EditSettingsActivity;
import com.sydato.android.messaging.event.AttendeeAlertBannerClicked;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

public class AttendeeAlertBannerView extends RelativeLayout {

    private Context mContext;

    private View mAvatar;
    private ImageView mAvatarImage;

    private View mAvatarEmpty;

    private View mButtonLater;

    private View mButtonUpdateNow;

    private TextView mBannerText;

    /**
     * Runs whenever attendance changes; the passed set is ignored and the banner recomputes from
     * global state.
     */
    private SmartObserver<HashSet> currentUserAttendingEventsSmartObserver = new SmartObserver<HashSet>() {
        @Override
        public void update(HashSet o) {
            refresh();
        }
    };

    public AttendeeAlertBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * True only when every condition holds: the flag is unset, a current user exists and is logged
     * in, the guide id is above zero, attendance is true for that guide, and the profile is
     * incomplete. Being static, it can be checked without an instance.
     */
    public static boolean shouldShowAlertBanner(Context context) {
        return !SharedPreferencesUtil.getBooleanPreference(context, "attendee_alert_banner_shown")
                && GlobalsUtil.CURRENT_USER != null && SessionState.getInstance(context).isUserLoggedIn()
                && GlobalsUtil.GUIDE_ID > 0
                && CurrentUserAttendingEvents.getInstance().getAttendance(GlobalsUtil.GUIDE_ID)
                && !isUserProfileComplete(GlobalsUtil.CURRENT_USER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layout editor previews stop here, so no preferences or globals are read.
        if(isInEditMode()) {
            return;
        }

        mAvatar = findViewById(R.id.avatar);
        mAvatarImage = (ImageView) findViewById(R.id.avatarImage);
        mAvatarEmpty = findViewById(R.id.avatarEmpty);
        mButtonLater = findViewById(R.id.buttonLater);
        mButtonUpdateNow = findViewById(R.id.buttonUpdateNow);
        mButtonLater.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.setPreference(mContext, "attendee_alert_banner_shown", Boolean.valueOf(true), SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
                EventBus.getDefault().post(new AttendeeAlertBannerClicked());
            }
        });
        mButtonUpdateNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditSettingsActivity.start(getContext());
                SharedPreferencesUtil.setPreference(mContext, "attendee_alert_banner_shown", Boolean.valueOf(true), SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
                EventBus.getDefault().post(new AttendeeAlertBannerClicked());
            }
        });
        mBannerText = (TextView) findViewById(R.id.bannerText);
        // Runs after all views are found because refresh writes to them.
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(isInEditMode()) {
            return;
        }
        // Registered only while attached; onDetachedFromWindow removes it so the singleton does
        // not keep a reference to a detached view.
        CurrentUserAttendingEvents.getInstance().addObserver(currentUserAttendingEventsSmartObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        CurrentUserAttendingEvents.getInstance().deleteObserver(currentUserAttendingEventsSmartObserver);
        super.onDetachedFromWindow();
    }

    private void refresh() {
        boolean hasAvatar = false;
        // When the banner should not show, nothing is changed and texts and visibility stay as
        // they were.
        if (shouldShowAlertBanner(mContext) && GlobalsUtil.CURRENT_USER != null) {
            if (TextUtils.isEmpty(GlobalsUtil.CURRENT_USER.getAvatar())) {
                mBannerText.setText(getContext().getString(R.string.ATTENDEES_UPDATE_PROFILE_BANNER_IMAGE_AND_CONTACT));
            } else {
                mBannerText.setText(getContext().getString(R.string.ATTENDEES_UPDATE_PROFILE_BANNER_CONTACT));
                AccountUtil.setAvatar(getContext(), mAvatarImage, GlobalsUtil.CURRENT_USER.getAvatar(), GlobalsUtil.CURRENT_USER.getFirstName());
            }
            // The avatar container and the empty placeholder get opposite visibility values, both
            // chosen by whether the user's avatar URL is empty.
            mAvatar.setVisibility(TextUtils.isEmpty(GlobalsUtil.CURRENT_USER.getAvatar()) ? 8 : 0);
            View view = mAvatarEmpty;
            if (!TextUtils.isEmpty(GlobalsUtil.CURRENT_USER.getAvatar())) {
                hasAvatar = true;
            }
            view.setVisibility(hasAvatar ? 8 : 0);
        }
    }

    /**
     * A null user counts as incomplete; first name, last name, avatar, company and position must
     * all be non-empty, and the app profile present, for a complete profile.
     */
    private static boolean isUserProfileComplete(User currentUser) {
        return currentUser != null 
                && !TextUtils.isEmpty(currentUser.getFirstName())
                && !TextUtils.isEmpty(currentUser.getLastName()) 
                && !TextUtils.isEmpty(currentUser.getAvatar()) 
                && currentUser.getAppProfile() != null 
                && !TextUtils.isEmpty(currentUser.getAppProfile().getCompany()) 
                && !TextUtils.isEmpty(currentUser.getAppProfile().getPosition());
    }
}
