/*
 * Prepares a photo for upload off the main thread, then hands off to PhotoUploadTask.
 * doInBackground posts an ongoing notification with a scaled thumbnail, writes the bitmap as a PNG
 * into the cache directory and recycles the source bitmap. onPostExecute, on the main thread,
 * passes the file, notification builder, notification id and thumbnail to PhotoUploadTask. The
 * caller's bitmap is unusable once this task has run.
 */
package com.sydato.android.app.activity.photos;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.sydato.android.R;
import com.sydato.android.feed.model.Tag;
import com.sydato.android.util.BitmapUtil;
import com.sydato.android.util.push.PushNotificationHandler;

import java.io.File;
import java.util.Map;

public class PhotoCompressionTask extends AsyncTask<Void, Void, Bitmap> {

    private String mProductIdentifier;
    private int mAlbumId;
    private Context mContext;
    private String mCaption;
    private Bitmap mBitmap;
    private File mImageFileToUpload;
    /**
     * Taken when the task is constructed and passed on, so the upload task can update the same
     * notification.
     */
    private int mNotificationId = PushNotificationHandler.getNextNotificationId();
    private NotificationCompat.Builder mNotifBuilder;
    private Map<String, Tag> mTags;

    public PhotoCompressionTask(Context context, String productIdentifier, int albumId, String caption, Bitmap bitmap, Map<String, Tag> tagMap) {
        mContext = context;
        mProductIdentifier = productIdentifier;
        mCaption = caption;
        mAlbumId = albumId;
        mBitmap = bitmap;
        mTags = tagMap;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        // Create a notif for upload progress
        int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.notification_icon);

        // Create a scaled version of the bitmap for the notification icon
        Bitmap notifIconBitmap = BitmapUtil.createAspectSafeScaledBitmap(mBitmap, iconSize, iconSize);
        mNotifBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_stat_image_photo)
                .setColor(mContext.getResources().getColor(R.color.navbar_icon_primary))
                .setTicker(mContext.getString(R.string.UPLOADING_PHOTO))
                .setContentTitle(mContext.getString(R.string.UPLOADING_PHOTO))
                .setContentText(mCaption)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(mCaption))
                .setOngoing(true)
                .setLargeIcon(notifIconBitmap)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before the file is written, so the user sees progress during compression as well.
        notifManager.notify(mNotificationId, mNotifBuilder.build());

        // Save to a png file From a bitmap
        String fileName = "image" + System.currentTimeMillis() + ".png";
        File tempFile = new File(mContext.getCacheDir(), fileName);
        mImageFileToUpload = BitmapUtil.saveBitmapToPngFile(mBitmap, tempFile);

        // Now that the file has been saved, we can recycle the bitmap
        mBitmap.recycle();

        return notifIconBitmap;

    }

    @Override
    protected void onPostExecute(Bitmap notifIconBitmap) {

        // now we can start uploading the photo
        PhotoUploadTask photoUploadTask = new PhotoUploadTask(mContext, mProductIdentifier, mAlbumId, mCaption, mImageFileToUpload, mNotifBuilder, mNotificationId, notifIconBitmap, mTags);
        // Starting the upload from onPostExecute ensures that `mImageFileToUpload` and
        // `mNotifBuilder`, set in doInBackground, are already filled in.
        photoUploadTask.execute();
    }
}
