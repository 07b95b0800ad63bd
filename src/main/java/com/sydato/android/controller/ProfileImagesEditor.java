/*
 * Runs a pick round trip. onAvatarClicked opens the system content picker for images, and the
 * hosting activity must forward its onActivityResult here. The listener gets onPickStarted before
 * the picker and onPickDone on every result for this request. It gets onAvatarSet and onFinished
 * only when the copy succeeded. The listener must be set before the first click.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick the avatar picture from the device's images; the picked picture is copied to
 * a file of the app and handed to the listener.
 */
public class ProfileImagesEditor {

    public interface Listener {
        void onPickStarted();

        void onPickDone();

        void onCropStarted();

        void onCropDone();

        void onAvatarSet(File image);

        void onCoverSet(File image);

        void onFinished(Bitmap bitmap, File photoFile);
    }

    /**
     * Ties the result back to this editor; onActivityResult ignores any other request code.
     */
    private static final int REQUEST_PICK_AVATAR = 40;

    private final Activity activity;
    private Listener listener;

    public ProfileImagesEditor(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onAvatarClicked() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        listener.onPickStarted();
        activity.startActivityForResult(intent, REQUEST_PICK_AVATAR);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_AVATAR) {
            return;
        }
        listener.onPickDone();
        // A cancelled pick, or a result with no content address, ends after onPickDone.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            File avatar = copyToFile(data.getData());
            if (avatar != null) {
                listener.onAvatarSet(avatar);
                // decodeFile gives a null bitmap when the copied content cannot be decoded as an
                // image.
                listener.onFinished(BitmapFactory.decodeFile(avatar.getAbsolutePath()), avatar);
            }
        }
    }

    private File copyToFile(Uri image) {
        // The file name is always the same, so each pick overwrites the previous copy.
        File file = new File(activity.getCacheDir(), "avatar_picked.jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(image)) {
            FileUtils.copyInputStreamToFile(in, file);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
