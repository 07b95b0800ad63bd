/*
 * Binds one cell of the who-liked row, showing either a photo thumbnail or a text count. Real
 * users and the count cell share the User type and are told apart only by the "+" prefix on
 * idLegacy, so createNumberedAvatar and isNumberedAvatar must keep using the same prefix.
 */
package com.sydato.android.feed.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.AccountUtil;

/**
 * One avatar of the who-liked row. The last cell of a full row is a numbered avatar, "+N" for the
 * N users that don't fit; it is a User whose id is that text.
 */
public class ViewHolderUserAvatar extends RecyclerView.ViewHolder {

    private static final String NUMBERED_AVATAR_PREFIX = "+";

    private ImageView avatarImage;
    private TextView numberText;

    public ViewHolderUserAvatar(ViewGroup parent, View.OnClickListener clickListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_avatar, parent, false));
        avatarImage = (ImageView) itemView.findViewById(R.id.userAvatarImage);
        numberText = (TextView) itemView.findViewById(R.id.userAvatarNumber);
        // Every cell, the numbered one included, reports to the same listener, which has to tell
        // the two kinds apart itself, for example with isNumberedAvatar.
        itemView.setOnClickListener(clickListener);
    }

    public static boolean isNumberedAvatar(String idLegacy) {
        // A null idLegacy counts as a real user.
        return idLegacy != null && idLegacy.startsWith(NUMBERED_AVATAR_PREFIX);
    }

    static User createNumberedAvatar(int count) {
        User user = new User();
        // A count of 7 gives idLegacy "+7", which configure later shows as the cell's text.
        user.setIdLegacy(NUMBERED_AVATAR_PREFIX + count);
        return user;
    }

    public void configure(User user) {
        // Both branches set both visibilities because a recycled holder may arrive still in the
        // other state.
        if (isNumberedAvatar(user.getIdLegacy())) {
            avatarImage.setVisibility(View.GONE);
            numberText.setVisibility(View.VISIBLE);
            numberText.setText(user.getIdLegacy());
        } else {
            numberText.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);
            AccountUtil.setAvatarThumbnail(itemView.getContext(), avatarImage, user.getAvatar(), user.getFirstName(), true);
        }
    }
}
