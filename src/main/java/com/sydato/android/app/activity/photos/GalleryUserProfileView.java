/*
 * Shows the photo author's username and avatar thumbnail in a LinearLayout. Child views are looked
 * up in onFinishInflate, so bind may run only on an inflated instance.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.AccountUtil;

public class GalleryUserProfileView extends LinearLayout {

    private ImageView profileImage;
    private TextView username;

    public GalleryUserProfileView(Context context) {
        super(context);
    }

    public GalleryUserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        profileImage = (ImageView) findViewById(R.id.profileImage);
        username = (TextView) findViewById(R.id.username);
    }

    public void bind(AlbumPhoto albumPhoto) {

        // An empty or null username hides the whole view; this method never sets it back to
        // VISIBLE.
        if (TextUtils.isEmpty(albumPhoto.getUsername())) {
            setVisibility(GONE);
        } else {
            // Display the username
            username.setText(albumPhoto.getUsername());

            // Show the user avatar
            AccountUtil.setAvatarThumbnail(
                    getContext(),
                    profileImage,
                    albumPhoto.getUserAvatar(),
                    albumPhoto.getAuthor() != null ? (!TextUtils.isEmpty(albumPhoto.getAuthor().getFirstName()) ? albumPhoto.getAuthor().getFirstName() : albumPhoto.getUsername()) : albumPhoto.getUsername(),
                    false
            );

        }
    }
}
