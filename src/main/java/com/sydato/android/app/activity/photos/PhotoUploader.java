/*
 * Handles adding a photo to an album from a fragment. uploadPhoto checks login and permissions,
 * then opens the camera or the image picker. The fragment must pass its activity result to
 * handleActivityResult, which decodes the bitmap and starts PhotoCompressionTask. The login path
 * requires the host activity to be an ObservableActivity: it registers a one-shot observer that
 * calls uploadPhoto again after a successful login. The album id is fixed at construction and
 * resolved only when the photo comes back.
 */
package com.sydato.android.app.activity.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.BitmapUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.PermissionsUtil;
import com.sydato.android.util.PhotoAlbumUtil;
import com.sydato.android.util.ToastUtil;

import java.io.IOException;

/**
 * Lets the user take or choose a photo from a fragment and uploads it to an album once the result
 * comes back. Signing in comes first; the upload itself runs in PhotoCompressionTask and
 * PhotoUploadTask, with a notification that offers a retry when it fails.
 */
public class PhotoUploader {

    /**
     * Hosting fragments hand results with this code to handleActivityResult.
     */
    public static final int REQUEST_CODE_PICK_PHOTO = 12;

    /**
     * Longest side of a chosen photo once decoded; larger photos are scaled down.
     */
    public static final int MAX_PHOTO_DIMENSION = 1600;

    /**
     * Tells the login result apart from the photo result (REQUEST_CODE_PICK_PHOTO) inside the
     * activity's shared observer.
     */
    private static final int LOGIN_REQUEST_CODE = 13;

    /**
     * Stays -1 when built that way; handleActivityResult replaces -1 with a real album id on each
     * result.
     */
    private final long mAlbumId;

    /**
     * An album id of -1 uploads to the guide's first album.
     */
    public PhotoUploader(long albumId) {
        mAlbumId = albumId;
    }

    /**
     * A signed-out user (outside SSO) logs in first, and the photo is asked for once that
     * succeeds. Without the storage or camera permission the permission is asked for instead.
     */
    public void uploadPhoto(final Fragment fragment, final boolean useCamera) {
        final Activity activity = fragment.getActivity();

        // SSO clients skip the login check entirely and go straight to the permission checks.
        if (!AccountUtil.isSSOClient(activity) && !SessionState.getInstance(activity).isUserLoggedIn()) {
            ((ObservableActivity) activity).activityObservable.register(new ActivityDelegate.Observer() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // One login attempt, at most one retry.
                    ((ObservableActivity) activity).activityObservable.unregister(this);
                    if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                        // The retry goes through every check again, so the next step may be a
                        // permission request rather than the picker.
                        uploadPhoto(fragment, useCamera);
                    }
                    // The result is still handed on to the base observer after the retry decision.
                    return super.onActivityResult(requestCode, resultCode, data);
                }
            });
            LoginActivity.startForResult(activity, LOGIN_REQUEST_CODE);
        } else if (useCamera && !PermissionsUtil.hasCameraPermission(activity)) {
            // Only the permission is requested; nothing here opens the camera afterwards, so the
            // user has to start the upload again.
            PermissionsUtil.showCameraRequest(activity);
        } else if (!useCamera && !PermissionsUtil.hasReadStoragePermission(activity)) {
            PermissionsUtil.showReadExternalStoragePermission(activity);
        } else {
            // Started from the fragment, so the result reaches that fragment's onActivityResult
            // with REQUEST_CODE_PICK_PHOTO.
            fragment.startActivityForResult(getPickPhotoIntent(useCamera), REQUEST_CODE_PICK_PHOTO);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Fragment fragment) {
        // A cancelled pick, or any other request code, is ignored without a message.
        if (requestCode != REQUEST_CODE_PICK_PHOTO || resultCode != Activity.RESULT_OK) {
            return;
        }

        Context context = fragment.getContext();
        Bitmap bitmap = getBitmapFromResult(context, data);
        if (bitmap == null) {
            ToastUtil.showToastBottom(context, R.string.UPLOAD_PHOTO_ERROR);
            return;
        }

        // -1 is replaced by the first id in the guide's album list.
        long albumId = mAlbumId != -1L ? mAlbumId : PhotoAlbumUtil.getGuideAlbumIds(context).get(0);
        // The application context keeps the task from holding on to the fragment's activity. The
        // album id is narrowed to int and the caption is empty.
        new PhotoCompressionTask(context.getApplicationContext(), GlobalsUtil.GUIDE.getProductIdentifier(), (int) albumId, "", bitmap, null).execute();
    }

    /**
     * The camera takes a new photo; otherwise one is chosen among the images on the device.
     */
    public static Intent getPickPhotoIntent(boolean useCamera) {
        if (useCamera) {
            // No output uri is given, so the camera returns its photo in the "data" extra, which
            // getBitmapFromResult reads.
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type can be chosen.
        intent.setType("image/*");
        return intent;
    }

    /**
     * A chosen image comes as a uri, upright and scaled to MAX_PHOTO_DIMENSION; the camera gives
     * its photo as the "data" extra. Null when the result holds neither or the image can't be
     * read.
     */
    public static Bitmap getBitmapFromResult(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        try {
            // When the result carries both, the uri wins over the extra.
            if (data.getData() != null) {
                return BitmapUtil.getCorrectlyOrientedImage(context, data.getData(), MAX_PHOTO_DIMENSION);
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                return (Bitmap) data.getExtras().get("data");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
