/*
 * Album row of eight small photo cells. setAlbum passes the album id to the base row and to each
 * cell so their clicks open the right album. bind maps list indices 0 to 7 onto the cells in
 * order, all at small size, each through getOrReturnNull, so a list shorter than eight leaves the
 * remaining cells with that method's result; a null cell turns invisible but keeps its layout
 * space, so the row keeps its shape. recycleChildren cancels each cell's pending image load.
 */
package com.sydato.android.ui.view.album;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.AlbumRowView;
import com.sydato.android.rest.model.AlbumPhoto;

import java.util.List;

public class AlbumRowViewSmall extends AlbumRowView {

    private AlbumPhotoView smallImage1;
    private AlbumPhotoView smallImage2;
    private AlbumPhotoView smallImage3;
    private AlbumPhotoView smallImage4;
    private AlbumPhotoView smallImage5;
    private AlbumPhotoView smallImage6;
    private AlbumPhotoView smallImage7;
    private AlbumPhotoView smallImage8;

    public AlbumRowViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        smallImage1 = (AlbumPhotoView) findViewById(R.id.smallImage1);
        smallImage2 = (AlbumPhotoView) findViewById(R.id.smallImage2);
        smallImage3 = (AlbumPhotoView) findViewById(R.id.smallImage3);
        smallImage4 = (AlbumPhotoView) findViewById(R.id.smallImage4);
        smallImage5 = (AlbumPhotoView) findViewById(R.id.smallImage5);
        smallImage6 = (AlbumPhotoView) findViewById(R.id.smallImage6);
        smallImage7 = (AlbumPhotoView) findViewById(R.id.smallImage7);
        smallImage8 = (AlbumPhotoView) findViewById(R.id.smallImage8);
    }

    @Override
    public void setAlbum(long albumId) {
        super.setAlbum(albumId);
        smallImage1.setAlbum(albumId);
        smallImage2.setAlbum(albumId);
        smallImage3.setAlbum(albumId);
        smallImage4.setAlbum(albumId);
        smallImage5.setAlbum(albumId);
        smallImage6.setAlbum(albumId);
        smallImage7.setAlbum(albumId);
        smallImage8.setAlbum(albumId);
    }

    @Override
    public void bind(List<AlbumPhoto> photoList) {
        // Cell n shows list index n - 1; a list of three photos fills cells 1 to 3, and cells 4 to
        // 8 receive what getOrReturnNull returns for indices 3 to 7.
        smallImage1.bind(getOrReturnNull(photoList, 0), AlbumPhotoView.TYPE_SMALL);
        smallImage2.bind(getOrReturnNull(photoList, 1), AlbumPhotoView.TYPE_SMALL);
        smallImage3.bind(getOrReturnNull(photoList, 2), AlbumPhotoView.TYPE_SMALL);
        smallImage4.bind(getOrReturnNull(photoList, 3), AlbumPhotoView.TYPE_SMALL);
        smallImage5.bind(getOrReturnNull(photoList, 4), AlbumPhotoView.TYPE_SMALL);
        smallImage6.bind(getOrReturnNull(photoList, 5), AlbumPhotoView.TYPE_SMALL);
        smallImage7.bind(getOrReturnNull(photoList, 6), AlbumPhotoView.TYPE_SMALL);
        // Entries past index 7 are not shown by this row.
        smallImage8.bind(getOrReturnNull(photoList, 7), AlbumPhotoView.TYPE_SMALL);
    }

    @Override
    public void recycleChildren() {
        // Cancelling pending loads before the row is reused keeps an earlier request from landing
        // in a cell after it has been bound to another photo.
        smallImage1.recycle();
        smallImage2.recycle();
        smallImage3.recycle();
        smallImage4.recycle();
        smallImage5.recycle();
        smallImage6.recycle();
        smallImage7.recycle();
        smallImage8.recycle();
    }
}
