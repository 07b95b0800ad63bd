/*
 * Album row with one medium photo cell and four small ones. setAlbum passes the album id to the
 * base row and to each of the five cells. bind maps list index 0 to the medium cell and indices 1
 * to 4 to the small cells, each through getOrReturnNull, so a list shorter than five leaves the
 * remaining cells with that method's result; a null cell turns invisible but keeps its layout
 * space. recycleChildren cancels each cell's pending image load.
 */
package com.sydato.android.ui.view.album;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.AlbumRowView;
import com.sydato.android.rest.model.AlbumPhoto;

import java.util.List;

public class AlbumRowViewMedium extends AlbumRowView {

    private AlbumPhotoView mediumImage;
    private AlbumPhotoView smallImage1;
    private AlbumPhotoView smallImage2;
    private AlbumPhotoView smallImage3;
    private AlbumPhotoView smallImage4;

    public AlbumRowViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mediumImage = (AlbumPhotoView) findViewById(R.id.mediumImage);
        smallImage1 = (AlbumPhotoView) findViewById(R.id.smallImage1);
        smallImage2 = (AlbumPhotoView) findViewById(R.id.smallImage2);
        smallImage3 = (AlbumPhotoView) findViewById(R.id.smallImage3);
        smallImage4 = (AlbumPhotoView) findViewById(R.id.smallImage4);
    }

    @Override
    public void setAlbum(long albumId) {
        super.setAlbum(albumId);
        mediumImage.setAlbum(albumId);
        smallImage1.setAlbum(albumId);
        smallImage2.setAlbum(albumId);
        smallImage3.setAlbum(albumId);
        smallImage4.setAlbum(albumId);
    }

    @Override
    public void bind(List<AlbumPhoto> photoList) {
        // Only the first photo is requested at medium size; it falls back to the small URL when
        // its medium URL is empty.
        mediumImage.bind(getOrReturnNull(photoList, 0), AlbumPhotoView.TYPE_MEDIUM);
        smallImage1.bind(getOrReturnNull(photoList, 1), AlbumPhotoView.TYPE_SMALL);
        smallImage2.bind(getOrReturnNull(photoList, 2), AlbumPhotoView.TYPE_SMALL);
        smallImage3.bind(getOrReturnNull(photoList, 3), AlbumPhotoView.TYPE_SMALL);
        smallImage4.bind(getOrReturnNull(photoList, 4), AlbumPhotoView.TYPE_SMALL);
    }

    @Override
    public void recycleChildren() {
        // Every cell is cancelled, empty ones included; cancelling where nothing is pending has no
        // visible effect.
        mediumImage.recycle();
        smallImage1.recycle();
        smallImage2.recycle();
        smallImage3.recycle();
        smallImage4.recycle();
    }
}
