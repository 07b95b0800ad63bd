/*
 * Album row of four small photo cells. setAlbum passes the album id to the base row and to each of
 * the four cells. bind maps list indices 0 to 3 onto the cells in order, all at small size, each
 * through getOrReturnNull, so a list shorter than four leaves the remaining cells with that
 * method's result; a null cell turns invisible but keeps its layout space. recycleChildren cancels
 * each cell's pending image load.
 */
package com.sydato.android.ui.view.album;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.AlbumRowView;
import com.sydato.android.rest.model.AlbumPhoto;

import java.util.List;

public class AlbumRowViewSmallSingle extends AlbumRowView {

    private AlbumPhotoView smallImage1;
    private AlbumPhotoView smallImage2;
    private AlbumPhotoView smallImage3;
    private AlbumPhotoView smallImage4;

    public AlbumRowViewSmallSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        smallImage1 = (AlbumPhotoView) findViewById(R.id.smallImage1);
        smallImage2 = (AlbumPhotoView) findViewById(R.id.smallImage2);
        smallImage3 = (AlbumPhotoView) findViewById(R.id.smallImage3);
        smallImage4 = (AlbumPhotoView) findViewById(R.id.smallImage4);
    }

    @Override
    public void setAlbum(long albumId) {
        super.setAlbum(albumId);
        smallImage1.setAlbum(albumId);
        smallImage2.setAlbum(albumId);
        smallImage3.setAlbum(albumId);
        smallImage4.setAlbum(albumId);
    }

    @Override
    public void bind(List<AlbumPhoto> photoList) {
        // With one photo, cell 1 shows it and cells 2 to 4 receive getOrReturnNull's result for
        // indices 1 to 3; entries past index 3 are not shown by this row.
        smallImage1.bind(getOrReturnNull(photoList, 0), AlbumPhotoView.TYPE_SMALL);
        smallImage2.bind(getOrReturnNull(photoList, 1), AlbumPhotoView.TYPE_SMALL);
        smallImage3.bind(getOrReturnNull(photoList, 2), AlbumPhotoView.TYPE_SMALL);
        smallImage4.bind(getOrReturnNull(photoList, 3), AlbumPhotoView.TYPE_SMALL);
    }

    @Override
    public void recycleChildren() {
        smallImage1.recycle();
        smallImage2.recycle();
        smallImage3.recycle();
        smallImage4.recycle();
    }
}
