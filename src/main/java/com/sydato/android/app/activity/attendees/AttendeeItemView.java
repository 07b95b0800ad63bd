/*
 * List row that shows a user's localized name, title line and avatar thumbnail; subclasses can
 * reach the views and the action listener through protected fields.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.NetworkUtil;

public class AttendeeItemView extends LinearLayout {

    /**
     * Set in onFinishInflate: true when the network is not fast or the screen is not extra-high
     * density, and passed to the thumbnail loader.
     */
    protected boolean mLoadSmallImage = false;

    public interface ItemActionListener {

        public void onSuccess();

        public void onError();

    }

    protected TextView mNameView;
    protected TextView mTitleView;
    protected ImageView mAvatarView;

    protected ItemActionListener mItemActionListener;

    public AttendeeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(User item) {
        // Relies on onFinishInflate having found the views; a null item leaves the previous texts
        // and image in place.
        if (item != null) {
            mNameView.setText(LocaleUtil.getName(getContext(), item.getFirstName(), item.getLastName()));

            AccountUtil.setTitleView(item, mTitleView);

            AccountUtil.setAvatarThumbnail(getContext(), mAvatarView, item.getAvatar(), item.getFirstName(), mLoadSmallImage);
        }
    }

    public void setItemActionListener(ItemActionListener listener) {
        mItemActionListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Layout previews skip the network and display checks and the view lookups.
        if (isInEditMode()) {
            return;
        }

        mLoadSmallImage = !NetworkUtil.isConnectedFast(getContext()) || !DisplayUtil.isXHighDensityDisplay(getContext());

        mNameView = (TextView) findViewById(R.id.name);
        mTitleView = (TextView) findViewById(R.id.title);
        mAvatarView = (ImageView) findViewById(R.id.avatar);

    }

}
