/*
 * Saves a bitmap as a PNG in the app's cache directory on a background thread, then sends it as a
 * multipart photo-card upload with the product identifier, album id, caption and tags JSON. The
 * constructor captures every input. doInBackground writes the file, builds a PhotoPostCallback
 * with a Bundle of those inputs, and hands the request to RestClient.requestAsync, so the task
 * finishes before the server answers. Upload progress flows through progressListener into the
 * optional ProgressBar. The outcome reaches the PhotoPostUploaderTaskHelper through the callback:
 * success shows the returned post and updates the feed cache, a 401 for a non-SSO client starts
 * login, and any other failure is reported as failed.
 */
package com.sydato.android.feed.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.ui.PhotoPostUploaderTaskHelper;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.request.FileRequestBodyWithProgress;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.BitmapUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.PhotoUtil;
import com.sydato.android.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class PhotoPostUploadTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private Bitmap uploadBitmap;
    private File imageFileToUpload;

    private String prodIdent;
    private Integer albumId;
    private String captionText;
    private String tagsJson;
    private List<Tag> tags;
    /**
     * Temporary id of the placeholder post shown while the upload runs; the callback removes it
     * from PhotoUtil's list once the server returns the real post.
     */
    private Integer tempPostId;

    /**
     * Keys of the Bundle built by createBundle and handed to PhotoPostCallback as its backup copy
     * of the upload's inputs.
     */
    public static final String CAPTION = "caption";
    public static final String PROD_IDENT = "prodIdent";
    public static final String ALBUM_ID = "albumId";
    public static final String FILE_PATH = "filePath";
    public static final String BITMAP_TO_UPLOAD = "bitmapToUpload";

    private PhotoPostUploaderTaskHelper postViewHelper;

    private PhotoPostCallback photoPostCallback;

    private ProgressBar progressBar;

    private Post oldPost;

    /**
     * On the first update, switches the bar from indeterminate to determinate, then shows the
     * percentage reported by FileRequestBodyWithProgress; with no bar given, updates are dropped.
     */
    FileRequestBodyWithProgress.UploadCallback progressListener = new FileRequestBodyWithProgress.UploadCallback() {

        @Override
        public void onProgressUpdate(int percentage) {
            if (progressBar != null) {
                if (progressBar.isIndeterminate()) {
                    progressBar.setIndeterminate(false);
                }
                progressBar.setProgress(percentage);
            }
        }

        @Override
        public void onError() {
        }

        @Override
        public void onFinish() {
            // Handled by photoPostCallback in onSuccess
        }
    };

    public PhotoPostUploadTask(
            Context context, ProgressBar progressBar, String prodIdent, Integer albumId,
            String captionText, Bitmap uploadBitmap, PhotoPostUploaderTaskHelper postViewHelper,
            Map<String, Tag> tags, Integer tempPostId, Post oldPost)
    {
        this.context = context;
        this.prodIdent = prodIdent;
        this.albumId = albumId;
        this.captionText = captionText;
        this.uploadBitmap = uploadBitmap;
        this.progressBar = progressBar;
        this.postViewHelper = postViewHelper;

        // Serialize the tag Map to a JSON string for upload with photo
        Gson gson = new Gson();
        // A null or empty map leaves the tags list null and sends an empty JSON string; that null
        // list is also what replaceTextWithTags receives for the caption.
        if (tags != null && !tags.isEmpty()) {
            // Only the map values are serialized, so the keys are not sent; for example, two
            // entries become a JSON array of two tags.
            tagsJson = gson.toJson(tags.values());
            this.tags = new ArrayList(tags.values());
        } else {
            tagsJson = "";
        }

        this.tempPostId = tempPostId;

        this.oldPost = oldPost;
    }

    /**
     * Reads imageFileToUpload, so it must run after doInBackground has saved the PNG; the Bundle
     * also carries the bitmap itself under BITMAP_TO_UPLOAD.
     */
    public Bundle createBundle() {
        Bundle args = new Bundle();
        args.putString(CAPTION, captionText);
        args.putString(PROD_IDENT, prodIdent);
        args.putInt(ALBUM_ID, albumId);
        args.putString(FILE_PATH, imageFileToUpload.getAbsolutePath());
        args.putParcelable(BITMAP_TO_UPLOAD, uploadBitmap);
        return args;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Convert bitmap to PNG file
        String imageName = "image" + System.currentTimeMillis() + ".png";
        // The millisecond clock keeps file names distinct across uploads; for example, a clock
        // value of 123456 gives image123456.png in the cache directory.
        File downloadFile = new File(context.getCacheDir(), imageName);
        imageFileToUpload = BitmapUtil.saveBitmapToPngFile(uploadBitmap, downloadFile);

        // Built here rather than in the constructor because the Bundle needs the path of the file
        // that was just saved.
        photoPostCallback = new PhotoPostCallback(context, createBundle(), postViewHelper, uploadBitmap, tempPostId, oldPost);

        // Upload post to server
        RestClient client = new RestClient(photoPostCallback);

        // A missing session is sent as an empty string instead of null.
        String sessionData = SessionState.getInstance(context).getData();
        if (sessionData == null) {
            sessionData = "";
        }

        // The request is only queued, so doInBackground returns at once and the result arrives
        // later through photoPostCallback. The file part is named image and reports progress to
        // progressListener. The caption has its tags substituted, and an empty caption is sent as
        // an empty string.
        client.requestAsync(PhotoApi.class, "uploadPhotoCard",
                sessionData,
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(prodIdent)),
                albumId,
                MultipartBody.Part.createFormData(
                        "image",
                        imageFileToUpload != null ? imageFileToUpload.getName() : "",
                        new FileRequestBodyWithProgress(imageFileToUpload, "image/*", progressListener)),
                RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(captionText) ? "" : FeedUtil.replaceTextWithTags(captionText, tags)),
                RequestBody.create(MediaType.parse("text/plain"), tagsJson));
        return null;
    }

    @Override
    protected void onPostExecute(Void x) {
        super.onPostExecute(x);
    }

    /**
     * Receives the REST result for one upload and reports it to the helper. Being static, it holds
     * only the values passed in, not the task.
     */
    private static class PhotoPostCallback implements RestClient.RestCallback {

        /**
         * Request code for the login started on a 401; the observer checks for it to recognise
         * that login's result.
         */
        private static final int LOGIN_REQUEST_CODE = 11;

        private Context context;
        private Bundle backupBundle;
        private PhotoPostUploaderTaskHelper postViewHelper;
        private Bitmap bitmap;
        private Integer tempPostId;
        private Post oldPost;

        private PhotoPostCallback(
                Context context, Bundle backup, PhotoPostUploaderTaskHelper postViewHelper,
                Bitmap bitmap, Integer tempPostId, Post oldPost)
        {
            // Keeps the feed's activity: a 401 in onFailure starts the login from it and waits for
            // the result through its observable.
            this.context = context;
            this.backupBundle = backup;
            this.postViewHelper = postViewHelper;
            this.bitmap = bitmap;
            this.tempPostId = tempPostId;
            this.oldPost = oldPost;
        }

        @Override
        public void onSuccess(Response response) {
            // A response without a body only shows an error toast; the helper is not told about
            // the upload in that case.
            if (response.body() != null) {
                Post resp = (Post) response.body();
                // The returned post is marked with card type "comment" before it is tracked, shown
                // and cached.
                resp.setCardType("comment");
                FeedUtil.trackCreatedPost(resp.getId());

                // Clear source bitmap
                bitmap.recycle();

                // Tells the helper the upload succeeded, then has it show the server's post.
                postViewHelper.handlePhotoUploadResponse(true);
                postViewHelper.loadImage(resp);

                if (context != null) {
                    FeedUtil.updateFeedCache(context.getApplicationContext(), resp);
                }

                // Drops the placeholder's temporary id now that the real post exists.
                PhotoUtil.removePhotoPostTempIdFromList(tempPostId);

            } else {
                ToastUtil.showToastBottom(context, R.string.ERROR);
            }
        }

        @Override
        public void onFailure(Response response) {
            // If we are not SSO client and the response is 401, we need to log in again.
            if (!AccountUtil.isSSOClient(context) && response.code() == 401) {
                // The observer is registered before the login starts so that it receives that
                // activity's result. The casts here and in attachObserver require context to be an
                // ObservableActivity.
                attachObserver(context);
                // Launch login; the attached observer handles the result.
                LoginActivity.startForResult((Activity) context, LOGIN_REQUEST_CODE);
            } else {
                onFailure();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            onFailure();
        }

        /**
         * Shared by both failure overloads and by the login observer, so each of those paths ends
         * with the helper told that the upload did not succeed.
         */
        private void onFailure() {
            postViewHelper.handlePhotoUploadResponse(false);
        }

        private void attachObserver(final Context context) {
            if (context != null) {

                // The observer unregisters itself on the first result it receives, whatever the
                // request code, so it handles only one result.
                ActivityDelegate.Observer observer = new ActivityDelegate.Observer() {
                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                        // After a login result the upload is not retried; the helper is told
                        // the upload failed. Any other request code only unregisters the observer.
                        if (resultCode == Activity.RESULT_OK) {
                            if (requestCode == LOGIN_REQUEST_CODE) {
                                onFailure();
                            }
                        } else if (requestCode == LOGIN_REQUEST_CODE) {
                            onFailure();
                        }
                        ((ObservableActivity) context).activityObservable.unregister(this);
                        return super.onActivityResult(requestCode, resultCode, data);
                    }
                };
                ((ObservableActivity) context).activityObservable.register(observer);

            }
        }
    }
}
