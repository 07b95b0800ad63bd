/*
 * Album row with one large photo cell and two small ones. setAlbum passes the album id to the base
 * row and to each cell so their clicks open the right album. bind fills the cells in list order,
 * index 0 at large size and indices 1 and 2 at small size; cells beyond the list get what
 * getOrReturnNull returns, and a null cell stays invisible but keeps its space. recycleChildren
 * cancels each cell's pending image load.
 */
package com.sydato.android.ui.view.album;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.app.activity.photos.AlbumRowView;
import com.sydato.android.rest.model.AlbumPhoto;

import java.util.List;

public class AlbumRowViewLarge extends AlbumRowView {

    private AlbumPhotoView largeImage;
    private AlbumPhotoView smallImage1;
    private AlbumPhotoView smallImage2;

    public AlbumRowViewLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        largeImage = (AlbumPhotoView) findViewById(R.id.largeImage);
        smallImage1 = (AlbumPhotoView) findViewById(R.id.smallImage1);
        smallImage2 = (AlbumPhotoView) findViewById(R.id.smallImage2);
    }

    @Override
    public void setAlbum(long albumId) {
        super.setAlbum(albumId);
        largeImage.setAlbum(albumId);
        smallImage1.setAlbum(albumId);
        smallImage2.setAlbum(albumId);
    }

    @Override
    public void bind(List<AlbumPhoto> photoList) {
        // The index order decides which photo takes the large cell: the first one in the list.
        largeImage.bind(getOrReturnNull(photoList, 0), AlbumPhotoView.TYPE_LARGE);
        smallImage1.bind(getOrReturnNull(photoList, 1), AlbumPhotoView.TYPE_SMALL);
        smallImage2.bind(getOrReturnNull(photoList, 2), AlbumPhotoView.TYPE_SMALL);
    }

    @Override
    public void recycleChildren() {
        largeImage.recycle();
        smallImage1.recycle();
        smallImage2.recycle();
    }
}
