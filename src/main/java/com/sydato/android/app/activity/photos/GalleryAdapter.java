/*
 * Turns a list of album photos into pager pages, one PhotoPage per photo in list order. Whether
 * sharing is offered is read once from the current guide's summary and copied into every page.
 * Each page builds its GalleryPhotoView only when the pager inflates it.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.ui.view.Page;
import com.sydato.android.ui.view.ViewPagerAdapter;
import com.sydato.android.util.GlobalsUtil;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends ViewPagerAdapter<GalleryAdapter.PhotoPage> {

    public GalleryAdapter(Context context) {
        super(context);
    }

    /**
     * A null list produces zero pages instead of an exception.
     */
    public void setPhotos(List<AlbumPhoto> photos, int albumId) {
        List<PhotoPage> pages = new ArrayList<>();

        // Sharing defaults to off when no guide or no summary is loaded.
        boolean canShare = GlobalsUtil.GUIDE != null && GlobalsUtil.GUIDE.getSummary() != null ? GlobalsUtil.GUIDE.getSummary().sharing : false;

        if(photos!=null) {
            for (AlbumPhoto photo : photos) {
                pages.add(new PhotoPage(photo, albumId, canShare));
            }
        }

        setPages(pages);
    }

    public static class PhotoPage implements Page {

        private GalleryPhotoView galleryPhotoView;
        private final AlbumPhoto photo;
        private final long albumId;
        private final boolean canShare;

        /**
         * Private, so pages are created only through setPhotos.
         */
        private PhotoPage(AlbumPhoto photo, long albumId, boolean canShare) {
            this.photo = photo;
            this.albumId = albumId;
            this.canShare = canShare;
        }

        public AlbumPhoto getPhoto() {
            return photo;
        }

        @Override
        public View inflate(LayoutInflater inflater, ViewGroup parent) {
            // Each inflate creates a new photo view and overwrites the stored reference, so the
            // field holds only the latest one.
            View view = inflater.inflate(R.layout.view_gallery_photo, parent, false);
            galleryPhotoView = new GalleryPhotoView(view, albumId);
            galleryPhotoView.showPhoto(photo, canShare);
            return view;
        }
    }
}
