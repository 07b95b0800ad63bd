/*
 * Uploads one photo with caption and tags to an album in the background while a notification shows
 * its progress. The task is built either from explicit values or from a Bundle. createBundle
 * writes the same keys, so a failed upload stores its state in a retry PendingIntent and
 * PhotoUploadRetryReceiver rebuilds the task from it. doInBackground sends a multipart request
 * through RestClient, and PhotoUploadCallback handles the reply. Success updates the feed cache
 * and posts sticky events, and failure turns the notification into a tap-to-retry one.
 */
package com.sydato.android.app.activity.photos;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sydato.android.R;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.PhotoApi;
import com.sydato.android.rest.request.FileRequestBodyWithProgress;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.ToastUtil;
import com.sydato.android.util.push.PushNotificationHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import retrofit2.Response;

public class PhotoUploadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Bundle keys shared by createBundle and the Bundle constructor; renaming one breaks retries
     * of uploads already waiting in a notification.
     */
    public static final String CAPTION = "caption";
    public static final String PROD_IDENT = "prodIdent";
    public static final String ALBUM_ID = "albumId";
    public static final String FILE_PATH = "filePath";
    public static final String NOTIF_ID = "notificationId";
    public static final String NOTIF_BITMAP = "notifBitmap";
    public static final String NOTIF_TAGS = "notificationTags";

    private Context context;
    private NotificationCompat.Builder notifBuilder;
    private NotificationManager notifManager;
    public PhotoUploadCallback photoUploadCallback;
    private String caption;
    private File imageFileToUpload;
    private int albumId;
    private String prodIdent;
    private Bitmap notifBitmap;
    private List<Tag> tags;
    private String tagsJson;
    public RestClient client;

    private int notificationId;

    /**
     * Each step rewrites the title with the percentage and sets a determinate 0–100 bar on the
     * same notification id, so updates replace rather than stack; failure display comes from
     * PhotoUploadCallback instead.
     */
    FileRequestBodyWithProgress.UploadCallback progressListener = new FileRequestBodyWithProgress.UploadCallback() {
        @Override
        public void onProgressUpdate(int percentage) {
            String progressPercentage = String.valueOf(percentage) + "%";
            notifBuilder.setContentTitle(context.getString(R.string.UPLOADING_PHOTO) + " " + progressPercentage);
            notifBuilder.setProgress(100, percentage, false);
            notifManager.notify(notificationId, notifBuilder.build());
        }

        @Override
        public void onError() {
            // no-op
        }

        @Override
        public void onFinish() {
            // no-op
        }
    };

    /**
     * Only the map's values are sent; with no tags, tagsJson becomes an empty string and tags
     * stays null, which createBundle then stores as a null list.
     */
    public PhotoUploadTask(Context context, String prodIdent, int albumId, String caption, File imageFileToUpload, NotificationCompat.Builder notifBuilder, int notificationId, Bitmap notifBitmap, Map<String, Tag> tags) {
        this.context = context;
        this.prodIdent = prodIdent;
        this.albumId = albumId;
        this.caption = caption;
        this.imageFileToUpload = imageFileToUpload;
        this.notifManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notifBuilder = notifBuilder;
        this.notificationId = notificationId;
        this.notifBitmap = notifBitmap;

        Gson gson = new Gson();
        if(tags != null && !tags.isEmpty()) {
            this.tagsJson = gson.toJson(tags.values());
            this.tags = new ArrayList<>(tags.values());
        }
        else {
            this.tagsJson = "";
        }
    }

    /**
     * The Builder is not part of the bundle, so it is rebuilt here; a missing notification id
     * draws a new one from PushNotificationHandler. FILE_PATH must be present, since new File with
     * a null path throws NullPointerException.
     */
    public PhotoUploadTask(Context context, Bundle extras) {
        this.context = context;
        this.caption = extras.getString(CAPTION);
        this.prodIdent = extras.getString(PROD_IDENT);
        this.albumId = extras.getInt(ALBUM_ID);
        this.imageFileToUpload = new File(extras.getString(FILE_PATH));
        this.notificationId = extras.getInt(NOTIF_ID, PushNotificationHandler.getNextNotificationId());
        this.notifManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notifBitmap = extras.getParcelable(NOTIF_BITMAP);

        tags = extras.getParcelableArrayList(NOTIF_TAGS);
        // Tags restored from the bundle are serialized to the same JSON form the map constructor
        // produces.
        this.tagsJson = tags != null && !tags.isEmpty() ? new Gson().toJson(tags) : "";

        this.notifBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_image_photo)
                .setColor(context.getResources().getColor(R.color.navbar_icon_primary))
                .setTicker(context.getString(R.string.UPLOADING_PHOTO))
                .setContentTitle(context.getString(R.string.UPLOADING_PHOTO))
                .setContentText(caption)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(caption))
                .setAutoCancel(true)
                .setLargeIcon(notifBitmap);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // createBundle is called now, capturing the current fields as the backup a later retry
        // will use.
        photoUploadCallback = new PhotoUploadCallback(context, notifBuilder, notificationId, createBundle(), imageFileToUpload);
        client = new RestClient(photoUploadCallback);

        // A missing session token is sent as an empty string rather than null.
        String token = SessionState.getInstance(context).getData();
        // Arguments go positionally to the PhotoApi method named uploadPhotoCard; the image part
        // wraps the file so progressListener receives upload percentages, and a non-empty caption
        // is passed through FeedUtil.replaceTextWithTags with the tag list.
        client.requestAsync(PhotoApi.class, "uploadPhotoCard",
                token == null ? "" : token,
                RequestBody.create(MediaType.parse("text/plain"), prodIdent),
                albumId,
                MultipartBody.Part.createFormData("image", imageFileToUpload != null ? imageFileToUpload.getName() : "",
                        new FileRequestBodyWithProgress(imageFileToUpload, "image/*", progressListener)),
                RequestBody.create(MediaType.parse("text/plain"), !TextUtils.isEmpty(caption) ? FeedUtil.replaceTextWithTags(caption, tags) : ""),
                RequestBody.create(MediaType.parse("text/plain"), tagsJson));
        return null;
    }

    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(CAPTION, caption);
        bundle.putString(PROD_IDENT, prodIdent);
        bundle.putInt(ALBUM_ID, albumId);
        bundle.putString(FILE_PATH, imageFileToUpload.getAbsolutePath());
        bundle.putInt(NOTIF_ID, notificationId);
        bundle.putParcelable(NOTIF_BITMAP, notifBitmap);
        bundle.putParcelableArrayList(NOTIF_TAGS, (ArrayList) tags);
        return bundle;
    }

    /**
     * Static nested class, so it keeps no reference to the task; it stores the application context
     * derived from the one given.
     */
    private static class PhotoUploadCallback implements RestClient.RestCallback {
        private Context context;
        private NotificationCompat.Builder notifBuilder;
        private int notificationId;
        private Bundle backupBundle;
        private File imageFileToUpload;

        private PhotoUploadCallback(Context context, NotificationCompat.Builder notifBuilder, int notificationId, Bundle backupBundle, File imageFileToUpload) {
            this.context = context.getApplicationContext();
            this.notifBuilder = notifBuilder;
            this.notificationId = notificationId;
            this.backupBundle = backupBundle;
            this.imageFileToUpload = imageFileToUpload;
        }

        @Override
        public void onSuccess(Response response) {
            // A response with no body only shows an error toast; the progress notification is
            // neither cancelled nor turned into a retry one.
            if(response.body() != null) {
                Post post = (Post) response.body();

                // Artificially set card type to comment so we can add new comment to album card
                post.setCardType("comment");

                // Tracks the created post id
                FeedUtil.trackCreatedPost(post.getId());

                // Removes the progress notification once the post has been created.
                NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notifManager.cancel(notificationId);

                final BroadcastMessageManager broadcastMessageManager =  new BroadcastMessageManager(context);
                broadcastMessageManager.sendMessage("PHOTO");

                // Update cache
                if(context != null) {
                    FeedUtil.updateFeedCache(context.getApplicationContext(), post);
                }

                // Notify View that upload request was successful
                EventBus.getDefault().postSticky(new PhotoEvent(imageFileToUpload, PhotoEvent.EventType.UPLOAD_SUCCESS));
                // Posted sticky so subscribers that register after this point still receive the
                // latest upload and feed events.
                EventBus.getDefault().postSticky(new FeedEvent(post, FeedEvent.EventType.CREATED));

                // Emptying the backup bundle drops the retry data once the upload has succeeded.
                backupBundle.clear();
            } else {
                ToastUtil.showToastBottom(context, R.string.ERROR);
            }
        }

        @Override
        public void onFailure(Response response) {
            // HTTP error responses and thrown exceptions share one failure handler.
            onFailure();
        }

        @Override
        public void onFailure(Throwable throwable) {
            onFailure();
        }

        private void onFailure() {
            // If failed send a retry broadcast
            Intent retryIntent = new Intent(PhotoUploadRetryReceiver.ACTION);
            retryIntent.putExtras(backupBundle);
            // The notification id doubles as the request code, so each upload gets its own
            // PendingIntent, as extras alone do not make PendingIntents differ; with flag 0 an
            // existing match keeps its old extras.
            PendingIntent pendingRetryIntent = PendingIntent.getBroadcast(context, notificationId, retryIntent, 0);

            // Show the user the failure message
            notifBuilder.setContentTitle(context.getString(R.string.UPLOAD_FAILED))
                    .setTicker(context.getString(R.string.UPLOAD_FAILED))
                    .setContentText(context.getString(R.string.FAILED_TAP))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.FAILED_TAP)))
                    .setContentIntent(pendingRetryIntent);

            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the same id replaces the progress notification with the failure one,
            // whose tap sends the retry broadcast.
            notifManager.notify(notificationId, notifBuilder.build());

            // Notify View that upload request has failed
            EventBus.getDefault().postSticky(new PhotoEvent(null, PhotoEvent.EventType.UPLOAD_FAILURE));
        }
    }
}
