/*
 * Builds and handles the overflow popup for a gallery photo. getItems returns the menu labels:
 * Delete when the current user wrote the photo, Report for another author or a photo with no
 * author, then Share, Download and Cancel. onItemSelected matches the chosen label against the
 * same string resources and dispatches to PhotoUtil or to Sharer with an inner Shareable. The base
 * class receives null as its second argument plus the offsets, which position the popup.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.controller.Sharer;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.feed.ui.OnPostOverFlowSelectedListener;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PhotoUtil;

import java.util.ArrayList;
import java.util.List;

public class OnPhotoOverFlowSelectedListener extends OnPostOverFlowSelectedListener {

    private static final String TAG = "PostOverFlowSelectedListener";

    private AlbumPhoto mPhoto;
    /**
     * The already-decoded image that the download action receives together with the photo.
     */
    private Bitmap mBitmap;
    /**
     * Forwarded unchanged to PhotoUtil.deletePhoto.
     */
    private boolean mIsUserinGallery;

    public OnPhotoOverFlowSelectedListener(Context context, AlbumPhoto photo, int offsetX, int offsetY, Bitmap bitmap, boolean addPopupWidthToOffsetX, boolean isUserInGallery) {
        super(context, null, offsetX, offsetY, addPopupWidthToOffsetX);
        mPhoto = photo;
        mBitmap = bitmap;
        mIsUserinGallery = isUserInGallery;
    }

    @Override
    protected List<String> getItems(View v) {

        // A null photo gives three items (Share, Download, Cancel); a non-null photo gives four,
        // with Delete or Report first.
        List<String> itemList = new ArrayList<>();

        // Check the photo
        if (mPhoto != null) {

            /*
            Add "Delete photo" if current user is the author
            Otherwise, add "Report photo"
            */
            if (mPhoto.getAuthor() != null && AccountUtil.isCurrentUser(v.getContext(), mPhoto.getAuthor())) {
                itemList.add(mContext.getString(R.string.DELETE_PHOTO));

            } else {
                itemList.add(mContext.getString(R.string.REPORT_PHOTO));
            }
        }

        itemList.add(mContext.getString(R.string.SHARE));
        itemList.add(mContext.getString(R.string.DOWNLOAD_PHOTO));
        itemList.add(mContext.getString(R.string.CANCEL));
        return itemList;
    }

    @Override
    protected void onItemSelected(String item) {

        // Items are told apart by their localized text, so Cancel matches no branch and only
        // closes the menu.
        if (item.equals(mContext.getString(R.string.REPORT_PHOTO))) {
            PhotoUtil.reportPhoto(mContext, mPhoto);

        } else if (item.equals(mContext.getString(R.string.SHARE))) {
            new Sharer(mContext).share(new GalleryShareable());

        } else if (item.equals(mContext.getString(R.string.DOWNLOAD_PHOTO))) {
            PhotoUtil.downloadPhoto(mContext, mPhoto, mBitmap);

        } else if (item.equals(mContext.getString(R.string.DELETE_PHOTO))) {
            PhotoUtil.deletePhoto(mContext, mPhoto, mIsUserinGallery);
        }
    }

    /**
     * Template with three integer slots filled in order with the guide id, album id and photo id;
     * for 7, 12 and 345 the path ends in guide/7/album/12/photo/345/.
     */
    private static final String SHARE_PHOTO = "http://share.example/guide/%d/album/%d/photo/%d/";

    /**
     * Gives Sharer the text, title, link and analytics event for the current photo, reading
     * `mPhoto` and the global guide each time it is called.
     */
    private class GalleryShareable implements Sharer.Shareable {

        @Override
        public String getShareMessage() {
            return mContext.getString(R.string.SHARE_PHOTO);
        }

        @Override
        public String getTitle() {
            // Falls back to an empty title when the context is null and to an empty guide name
            // when no guide is set.
            return mContext != null ? mContext.getString(R.string.SHARE_MESSAGE_PHOTO_EMAIL_SUBJECT, GlobalsUtil.GUIDE != null ? GlobalsUtil.GUIDE.getName() : "") : "";
        }

        @Override
        public String getContent() {
            // Needs a non-null `mPhoto`; the link it builds is inserted into the share message
            // together with the guide name.
            String photoUrl = String.format(SHARE_PHOTO, GlobalsUtil.GUIDE_ID, mPhoto.getAlbumId(), mPhoto.getId());
            return mContext.getString(R.string.SHARE_MESSAGE_PHOTO, GlobalsUtil.GUIDE != null ? GlobalsUtil.GUIDE.getName() : "", photoUrl);
        }

        @Override
        public TrackerEvent getTrackerEvent() {
            // Logs a SocialShare event tagged with the guide id, content type Photo and the photo
            // id.
            return new TrackerEventBuilder()
                    .setEvent("SocialShare")
                    .addProperty("guide_id", GlobalsUtil.GUIDE_ID)
                    .addProperty("content_type", "Photo")
                    .addProperty("content_id", mPhoto.getId())
                    .build();
        }
    }
}
