/*
 * Shows a heart icon and like count for one album photo and lets a tap toggle the like.
 * onFinishInflate finds the child views and registers this view as the icon's click and touch
 * listener, so bind only paints state after inflation. bind stores the photo and draws its liked
 * state, and onClick hands that stored photo to LikeUtil.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.LikeUtil;

public class PhotoLikeView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    protected ImageView likeImage;
    protected AlbumPhoto albumPhoto;
    private TextView likeCount;

    public PhotoLikeView(Context context) {
        super(context);
    }

    public PhotoLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null photo is stored as well, which turns later taps into no-ops, but the icon and count
     * keep showing whatever was bound before.
     */
    public void bind(AlbumPhoto albumPhoto) {
        this.albumPhoto = albumPhoto;
        if (albumPhoto != null) {
            LikeUtil.updateHeartDrawable(likeImage, albumPhoto.isLiked());
            LikeUtil.setLikeCount(likeCount, albumPhoto.getLikeCount());
        }
    }

    @Override
    public void onClick(View v) {
        if (albumPhoto != null) {
            LikeUtil.like(v, albumPhoto, likeImage, likeCount, false);
        }
    }

    /**
     * Returns false so the touch is not consumed and the click still fires; the icon drops to
     * alpha 128 of 255 on press down and returns to full on every other action, including moves.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ((ImageView) v).setAlpha(128);
        } else {
            ((ImageView) v).setAlpha(255);
        }

        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        likeCount = (TextView) findViewById(R.id.likeCount);
        likeImage = (ImageView) findViewById(R.id.like);
        likeImage.setOnClickListener(this);
        likeImage.setOnTouchListener(this);
        likeImage.setContentDescription(getResources().getString(R.string.photo_like_content_description));
    }
}
