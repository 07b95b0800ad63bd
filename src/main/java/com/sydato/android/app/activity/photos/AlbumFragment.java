/*
 * Loads one album and keeps its view current. On resume it either serves the local photo cache or
 * asks the server, and a list from the server is written to the cache before the view reloads from
 * it. Uploads announced by broadcast and deletions posted on the event bus both trigger a new
 * server load. One RestClient and one callback serve every request. The listeners registered in
 * onCreate are removed in onDestroy.
 */
package com.sydato.android.app.activity.photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.cache.AlbumPhotoCache;
import com.sydato.android.controller.Sharer;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.core.messaging.MessageListener;
import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.util.GlobalsUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Shows one album's photos in rows, loading them from the cache or the server depending on how
 * fresh the cache is; from here the user shares the album or adds a photo to it.
 */
public class AlbumFragment extends ModuleFragment implements MessageListener {

    /**
     * The cache is served as is for up to five minutes after its last check.
     */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

    /**
     * Sent by PhotoUploadTask once a photo is uploaded.
     */
    private static final String MESSAGE_PHOTO_UPLOADED = "PHOTO";

    private AlbumView view;
    private RestClient mClient;
    private PhotoUploader mPhotoUploader;
    private BroadcastMessageManager mMessageManager;
    private long albumId;

    /**
     * Every path ends in refreshView, so the view reloads from the cache whether or not the
     * request succeeded.
     */
    private RestClient.RestCallback mGetAlbumCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // A body that isn't a list leaves the cache as it is.
            if (response.body() instanceof List && getContext() != null) {
                // getContext is checked because the fragment may be detached by the time the reply
                // arrives.
                new AlbumPhotoCache(getContext(), albumId).updateCache((List<AlbumPhoto>) response.body(), true);
            }
            refreshView();
        }

        @Override
        public void onFailure(Response<Object> response) {
            // The stored photos are still shown before the error is reported.
            refreshView();
            mClient.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            refreshView();
            mClient.onApiCallFailure(getContext(), t.getLocalizedMessage());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The album id is stored as a string in the arguments, so a missing value makes parseLong
        // throw.
        albumId = Long.parseLong(getArguments().getString(Album.KEY_ALBUM_ID));
        mClient = new RestClient();
        mPhotoUploader = new PhotoUploader(albumId);

        // Registered for the fragment's whole life, so an upload or a deletion that ends while
        // the gallery is on top still refreshes the album.
        mMessageManager = new BroadcastMessageManager(getContext());
        mMessageManager.registerListener(MESSAGE_PHOTO_UPLOADED, this);
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (AlbumView) inflater.inflate(R.layout.view_album, container, false);
        // The view receives the album id here, before onResume can call refreshView.
        view.init(albumId);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        super.init(GlobalsUtil.GUIDE);

        // This cache is opened only for the freshness check.
        AlbumPhotoCache cache = new AlbumPhotoCache(getContext(), albumId);
        // Fetches from the server when the cache is empty or was last checked five or more minutes
        // ago.
        if (cache.count() <= 0 || System.currentTimeMillis() - cache.getLastTimeChecked() >= UPDATE_INTERVAL_MS) {
            // For example, with the last check 6 minutes ago, 360000 ms is at least 300000 ms, so
            // it loads. With the last check 2 minutes ago, it only refreshes the view.
            loadAlbum();
        } else {
            refreshView();
        }
        // The cache is closed whether or not a load started. The callback opens its own cache when
        // the reply comes.
        cache.close();
    }

    @Override
    public void onDestroy() {
        // Both listeners are removed before super runs, so no message or event reaches a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        mMessageManager.unregisterListener(MESSAGE_PHOTO_UPLOADED, this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both entries are always added. Their ids pick the action in onOptionsItemSelected.
        menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.SHARE);
        menu.add(Menu.NONE, R.id.upload_photo, Menu.NONE, R.string.ADD_PHOTO);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            new Sharer(getContext()).share(new AlbumShareable(getContext(), albumId));
            return true;
        } else if (item.getItemId() == R.id.upload_photo) {
            // The result returns through onActivityResult, which passes it to the same uploader.
            mPhotoUploader.uploadPhoto(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the uploader, whatever its request code, before the
        // superclass sees it.
        mPhotoUploader.handleActivityResult(requestCode, resultCode, data, this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMessage() {
        // An upload message reloads from the server rather than the cache, so the new photo
        // appears.
        loadAlbum();
    }

    /**
     * A deletion is posted sticky, so an album opened after it (as PhotoUtil does once a photo is
     * deleted) still drops the photo; the event is removed once this album has handled it.
     */
    public void onEventMainThread(PhotoEvent event) {
        // Events for other albums or other event types are left in place.
        if (event.getEventType() == PhotoEvent.EventType.DELETED && event.getAlbumId() == albumId) {
            EventBus.getDefault().removeStickyEvent(event);
            loadAlbum();
        }
    }

    private void loadAlbum() {
        // The album callback is set before every request, so the reply always reaches
        // mGetAlbumCallback.
        mClient.setCallback(mGetAlbumCallback);
        // With no global guide, an empty product identifier is sent.
        mClient.requestAsync(PhotoApi.class, "getAlbum", GlobalsUtil.GUIDE != null ? GlobalsUtil.GUIDE.getProductIdentifier() : "", albumId);
    }

    /**
     * The view may not exist yet, or any more, when a request ends.
     */
    private void refreshView() {
        if (view != null) {
            view.loadPhotos();
        }
    }
}
