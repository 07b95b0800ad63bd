package com.sydato.android.feature.user.profile.edit_settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.controller.ProfileImagesEditor;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;

import java.io.File;

/**
 * The avatar on the edit-profile screen; a tap picks a new picture, which is kept as the file to
 * send with the next save.
 */
public class EditSettingsAvatarView extends FrameLayout implements ProfileImagesEditor.Listener {

    private ImageView avatar;
    private File avatarFile;
    private ProfileImagesEditor imagesEditor;
    private boolean photoResultHandled;

    public EditSettingsAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatar = (ImageView) findViewById(R.id.avatar);

        if (isInEditMode()) {
            return;
        }

        imagesEditor = new ProfileImagesEditor((Activity) getContext());
        imagesEditor.setListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesEditor.onAvatarClicked();
            }
        });
    }

    public ImageView getAvatar() {
        return avatar;
    }

    public File getAvatarFile() {
        return avatarFile;
    }

    /**
     * True when the result was the picture picked for the avatar.
     */
    public boolean onPhotoResult(int requestCode, int resultCode, Intent data) {
        photoResultHandled = false;
        imagesEditor.onActivityResult(requestCode, resultCode, data);
        return photoResultHandled;
    }

    @Override
    public void onPickStarted() {
    }

    @Override
    public void onPickDone() {
        photoResultHandled = true;
    }

    @Override
    public void onCropStarted() {
    }

    @Override
    public void onCropDone() {
    }

    @Override
    public void onAvatarSet(File image) {
        avatarFile = image;
        AccountUtil.setAvatarFromFile(getContext(), avatar, image,
                GlobalsUtil.CURRENT_USER != null ? GlobalsUtil.CURRENT_USER.getFirstName() : null);
    }

    @Override
    public void onCoverSet(File image) {
    }

    @Override
    public void onFinished(Bitmap bitmap, File photoFile) {
    }
}
