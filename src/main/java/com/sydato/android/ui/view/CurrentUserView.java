/*
 * Shows the signed-in user's avatar, or a generic profile icon when no user is set, and a tap
 * opens either the profile screen or the sign-up choice. Both the drawing and the click read the
 * shared static GlobalsUtil.CURRENT_USER. The view draws itself once after inflation, and again on
 * each CurrentUserUpdatedEvent that arrives while it is attached to a window.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.feature.user.profile.UserProfileActivity;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DrawableUtil;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

public class CurrentUserView extends AppCompatImageView implements View.OnClickListener {

    public CurrentUserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In edit mode, used for layout previews, no click listener is set, so a preview never
        // tries to start an activity.
        if (!isInEditMode()) {
            setOnClickListener(this);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            refresh();
        }
    }

    @Override
    public void onClick(View view) {
        if (GlobalsUtil.CURRENT_USER != null) {
            UserProfileActivity.start(getContext());

        } else {
            SignUpForkActivity.start(getContext());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each register here is paired with the unregister in onDetachedFromWindow, so the bus
        // stops reaching a view that has left the screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this by its method-name convention on the main thread, so refresh can change
     * the view directly.
     */
    public void onEventMainThread(CurrentUserUpdatedEvent event) {
        refresh();
    }

    private void refresh() {
        if (GlobalsUtil.CURRENT_USER != null) {
            // Removes any color filter so the avatar is drawn without a tint.
            setColorFilter(null);
            AccountUtil.setAvatar(getContext().getApplicationContext(), this,
                    GlobalsUtil.CURRENT_USER.getAvatar(), GlobalsUtil.CURRENT_USER.getFirstName());

        } else {
            setImageDrawable(DrawableUtil.createVectorDrawable(getContext(), R.drawable.ic_nav_profile, R.color.navbar_icon_primary));
        }
    }
}
