/*
 * Loads the photos of one album for the full-screen gallery and hands them, with a starting
 * position, to GalleryFragmentView. On each resume it opens the album's local cache and, if the
 * cache is empty or was last checked at least five minutes ago, requests the album from the
 * server. A successful list response is written into the cache and displayed; any other outcome
 * falls back to the cached photos. The instance is retained across configuration changes, so the
 * photo list and client survive rotation while the view is rebuilt.
 */
package com.sydato.android.app.activity.photos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.cache.AlbumPhotoCache;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.GlobalsUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class GalleryFragment extends ModuleFragment {

    /**
     * Cache age after which a resume fetches from the server again, 300000 ms.
     */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

    private List<AlbumPhoto> mPhotos;
    private GalleryFragmentView view;
    private RestClient mClient;

    private long albumId;
    private int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        albumId = getArguments().getLong("albumId");
        mClient = new RestClient();
    }

    /**
     * Returns the position of the "photoId" argument among the loaded photos when present and
     * found; otherwise the "index" argument, or -1 when that is absent too. For example, photos
     * with ids 10, 20 and 30 and photoId 20 give 1.
     */
    private int getSelectedIndex(){

        Bundle args = getArguments();

        if(mPhotos!=null && args.containsKey("photoId")){
            long photoId = args.getLong("photoId");
            for(int i = 0; i < mPhotos.size(); i++){
                AlbumPhoto photo = mPhotos.get(i);
                if (photo != null && photoId == photo.getId()){
                    return i;
                }
            }
        }

        return args.getInt("index", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = GalleryFragmentView.inflate(inflater, container, savedInstanceState);
        // The view needs the guide id before photos arrive, because page-view tracking reads it.
        view.setGuideId(GlobalsUtil.GUIDE_ID);
        return view.getView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-initializes the module with the current guide on every resume.
        super.init(GlobalsUtil.GUIDE);

        AlbumPhotoCache cache = new AlbumPhotoCache(getContext(), albumId);
        // A cache checked 4 minutes ago holding 12 photos is shown directly; at 5 minutes, or with
        // 0 photos, a request is made instead.
        if (cache == null || cache.count() <= 0 || System.currentTimeMillis() - cache.getLastTimeChecked() >= UPDATE_INTERVAL_MS) {
            mClient.setCallback(mGetAlbumCallback);
            // The request arguments are the guide's product identifier, or an empty string with no
            // guide, followed by the album id.
            mClient.requestAsync(PhotoApi.class, "getAlbum",new Object[]{GlobalsUtil.GUIDE!=null ? GlobalsUtil.GUIDE.getProductIdentifier() : "", albumId});
        }else{
            refreshFromCache();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Intentionally empty.
    }

    private RestClient.RestCallback mGetAlbumCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {

            // A body that is not a List, including a null body, is handled like a failure and
            // served from the cache.
            if (response.body() != null && response.body() instanceof List) {
                List<AlbumPhoto> photos = (List<AlbumPhoto>) response.body();

                AlbumPhotoCache cache = new AlbumPhotoCache(getContext(), albumId);
                if(cache!=null) {
                    // The fetched photos go into the cache first, and the list shown is read back
                    // from the cache, not taken straight from the response.
                    cache.updateCache(photos, true);
                    mPhotos = cache.getPhotos();
                    cache.close();
                }

                refreshView();

                return;
            }

            refreshFromCache();
        }

        @Override
        public void onFailure(Response<Object> response) {
            // Cached photos are shown before the failure is reported, so earlier data stays
            // visible.
            refreshFromCache();
            mClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            refreshFromCache();
            mClient.onApiCallFailure(getContext(), t.getLocalizedMessage());
        }
    };

    private void refreshFromCache(){
        AlbumPhotoCache cache = new AlbumPhotoCache(getContext(), albumId);
        if(cache!=null){
            // Called with false, unlike the success path; the cache is closed after its photos are
            // read.
            cache.updateCache(false);
            mPhotos = cache.getPhotos();
            cache.close();
            refreshView();
        }
    }

    private void refreshView(){
        // The selected index is recomputed from the arguments each time, so every reload returns
        // the pager to the photo the gallery was opened on.
        selectedIndex = getSelectedIndex();
        // The callback can arrive before the view exists or after it is gone; the photos are then
        // kept only in mPhotos.
        if(view!=null) {
            this.view.setPhotos(mPhotos, selectedIndex);
        }
    }
}
