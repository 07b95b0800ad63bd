/*
 * One photo cell inside an album row. bind stores the photo, cancels any pending Picasso load and
 * clears the old image, then either loads the URL for the requested size or makes the cell
 * INVISIBLE when the photo is null; the like view is bound in both cases. A click on a bound cell
 * opens GalleryActivity with the photo id, the album id given through setAlbum and
 * GlobalsUtil.GUIDE_ID. recycle cancels a pending load. Child views are found in onFinishInflate,
 * before which bind cannot be used.
 */
package com.sydato.android.ui.view.album;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.GalleryActivity;
import com.sydato.android.app.activity.photos.PhotoLikeView;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.GlobalsUtil;
import com.squareup.picasso.Picasso;

public class AlbumPhotoView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "AlbumPhotoView";

    //different types defines which image size to use (in bind())
    public static final int TYPE_LARGE = 0;
    public static final int TYPE_MEDIUM = 1;
    public static final int TYPE_SMALL = 2;

    //layouts
    private ImageView imageView;
    private PhotoLikeView photoLikeView;

    private AlbumPhoto albumPhoto;
    /**
     * Stays 0 until setAlbum is called, and a click uses whatever value it holds at that moment.
     */
    private long albumId;

    public AlbumPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = (ImageView) findViewById(R.id.photo);
        photoLikeView = (PhotoLikeView) findViewById(R.id.photoLike);

        setOnClickListener(this);
    }

    public void setAlbum(long albumId) {
        this.albumId = albumId;
    }

    public void bind(AlbumPhoto albumPhoto, int type) {
        this.albumPhoto = albumPhoto;

        //need this so old image doesn't flash while loading the new image
        Picasso.with(getContext()).cancelRequest(imageView);
        imageView.setImageDrawable(null);

        if (albumPhoto != null) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }

            String imageUrl;
            // Large or medium is used only when requested and non-empty; anything else falls back
            // to small, so TYPE_LARGE with an empty large URL loads the small one, and the small
            // URL itself is not checked.
            if (type == TYPE_LARGE && !TextUtils.isEmpty(albumPhoto.getLarge()))
                imageUrl = albumPhoto.getLarge();
            else if (type == TYPE_MEDIUM && !TextUtils.isEmpty(albumPhoto.getMedium()))
                imageUrl = albumPhoto.getMedium();
            else
                imageUrl = albumPhoto.getSmall();


            // fit() waits until the view is measured and resizes to its bounds, and centerCrop
            // fills those bounds by cropping the overflow.
            Picasso.with(getContext()).load(imageUrl)
                    .centerCrop().fit()
                    .into(imageView);
        } else {
            //rows are not always full; keep the empty slot's space in the layout
            setVisibility(INVISIBLE);
        }
        // The like view receives null for an empty slot as well.
        photoLikeView.bind(albumPhoto);
    }

    @Override
    public void onClick(View v) {
        // Clicks on an empty slot do nothing.
        if (albumPhoto != null) {
            //click event goes to gallery
            GalleryActivity.start(albumPhoto.getId(), albumId, GlobalsUtil.GUIDE_ID, getContext());
        }
    }

    public void recycle() {
        Picasso.with(getContext()).cancelRequest(imageView);
    }
}
