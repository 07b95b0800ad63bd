/*
 * A frame layout that keeps exactly one of three children visible: the album list, a loading
 * indicator or an empty message. Callers pass an album id to init and then call loadPhotos, which
 * builds a PhotoPartition for that album and gives its view types to the list, or shows the empty
 * view when it yields none. The children are looked up in onFinishInflate, so the layout must
 * contain all three ids before any load.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;

import java.util.List;

public class AlbumView extends FrameLayout {

    private AlbumListView albumListView;
    private View loadingView;
    private View emptyView;
    private long mAlbumId;
    private Context mContext;

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        albumListView = (AlbumListView) findViewById(R.id.albumList);
        loadingView = findViewById(R.id.loadingAlbumView);
        emptyView = findViewById(R.id.empty);
    }

    /**
     * Must come before loadPhotos, because both the partition and the list are keyed by this id,
     * which otherwise stays 0.
     */
    public void init(long albumId) {
        this.mAlbumId = albumId;
    }

    /**
     * The public entry always takes the non-refresh path, so an empty album shows the empty view,
     * not the loading view.
     */
    public void loadPhotos() {
        loadPhotos(false);
    }

    /**
     * With refresh set, the loading view is shown first and stays shown if the result is empty.
     */
    private void loadPhotos(boolean refresh) {
        if (refresh) {
            showLoading();
        }
        PhotoPartition partition = new PhotoPartition(mContext, mAlbumId);
        List<Integer> viewTypes = partition == null ? null : partition.getViewTypes();
        showPhotos(viewTypes, refresh);
    }

    private void showPhotos(List<Integer> viewTypes, boolean refresh) {
        // Only a non-null empty list counts as empty; a null list still goes to displayPhotos and
        // is handed to the list unchanged.
        if (viewTypes != null && viewTypes.isEmpty()) {
            if (refresh) {
                showLoading();
            } else {
                showEmpty();
            }
        } else {
            displayPhotos(viewTypes);
        }
    }

    private void displayPhotos(List<Integer> viewTypes) {
        albumListView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        albumListView.init(mAlbumId, viewTypes);
    }

    private void showEmpty() {
        albumListView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    private void showLoading() {
        albumListView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }
}
