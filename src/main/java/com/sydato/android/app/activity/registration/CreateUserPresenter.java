/*
 * Connects the registration view to CreateUserInteractor. View actions such as submit, back and
 * avatar selection go to the interactor or the image editor, and the interactor calls back here to
 * drive loading, errors, prefilled fields and closing. onViewLoad must run first: it loads the
 * sticky data, creates the image editor and registers the interactor on the EventBus, which
 * onViewDestroy undoes. Avatars come either from a local file or from a URL through Picasso, with
 * a placeholder when neither exists.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.controller.ProfileImagesEditor;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.picasso.PicassoCacheTarget;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class CreateUserPresenter implements ProfileImagesEditor.Listener, PicassoCacheTarget.PicassoCacheListener {

    /**
     * Name of the avatar cache file in the cache directory, which is deleted after a successful
     * sign-up.
     */
    private final String AVATAR_CACHE_NAME = "avatar_cache.png";

    private final CreateUserInteractor mInteractor;
    private final CreateUserView mView;
    private CreateUserData mData;
    private PicassoCacheTarget mTarget;
    private ProfileImagesEditor mProfileimageseditor;

    public CreateUserPresenter(CreateUserView view) {
        mView = view;
        mInteractor = new CreateUserInteractor(view.getContext(), this);
    }

    public void onUserSelectSubmit(String firstName, String lastName, Credentials credentials) {
        // Null credentials are ignored, and the interactor is not called.
        if (credentials != null) {
            mInteractor.submitProfileForCreation(firstName, lastName, credentials);
        }
    }

    public void onUserSelectSubmit(String firstName, String lastName, String email) {
        mInteractor.submitProfileForCreation(firstName, lastName, email);
    }

    //------------------------------------------------------------------------//
    //                                                                        //
    //                        Lifecycle methods                               //
    //                                                                        //
    //------------------------------------------------------------------------//

    public void back() {
        // Going back is posted on the EventBus as a BackEvent, leaving navigation to whoever
        // handles that event.
        EventBus.getDefault().post(new CredentialsPresenter.BackEvent());
    }

    public void onSelectAvatar() {
        if (mProfileimageseditor != null) {
            mProfileimageseditor.onAvatarClicked();
        }
    }

    public void onReceiveActivityResult(int requestCode, int resultCode, Intent intent) {
        // Assumes onViewLoad has already created the editor; unlike onSelectAvatar, there is no
        // null check here.
        mProfileimageseditor.onActivityResult(requestCode, resultCode, intent);
    }

    public void onViewLoad() {
        // Data is loaded before the editor is created and before bus registration, so the view is
        // filled first. The view's context must be an Activity for the cast below.
        mInteractor.updateData();

        mTarget = new PicassoCacheTarget(mView.getContext(), AVATAR_CACHE_NAME, this);

        mProfileimageseditor = new ProfileImagesEditor((Activity) mView.getContext());
        mProfileimageseditor.setListener(this);

        mInteractor.registerObservers();
    }

    public void onViewDestroy() {
        // Pairs with registerObservers in onViewLoad; without this call, the bus keeps its
        // reference to the interactor after the view is gone.
        mInteractor.unregisterObservers();
    }

    public void saveInstanceState() {
        mInteractor.saveStateData();
    }

    public void setLoading(boolean isLoading) {
        mView.updateLoading(isLoading);
    }

    public void createUserFailedWithError(ErrorResponse errorResponse) {
        // Only an already-exists error produces a message, shown as a centred toast.
        if (errorResponse.getType() == ErrorResponse.TYPE.ALREADY_EXISTS) {
            ToastUtil.showToastCenter(
                mView.getContext(),
                mView.getContext().getString(R.string.USERNAME_ALREADY_EXISTS)
            );
        }
    }

    public void createUserSuccessful() {
        trackUserCreated();
        // The cached avatar file is deleted before the view closes with RESULT_OK.
        cleanCache();
        mView.closeView(Activity.RESULT_OK);
    }

    public void credentialsFormatFailed(int type) {
        // Only the email format code shows a message here.
        if (type == CreateUserInteractor.FORMAT_ERROR_TYPE_EMAIL) {
            mView.showError(R.string.BAD_EMAIL_FORMAT);
        }
    }

    public void showError(String message) {
        mView.showError(message);
    }

    public void showError(int strId) {
        mView.showError(strId);
    }

    public void updateData(CreateUserData data) {
        // Data may be null when no sticky event was posted; hasInitialData folds both null checks
        // into one flag.
        boolean hasInitialData = data != null && data.getInitialData() != null;
        ErrorResponse.ErrorDoesNotExistData.InitialData initialData = hasInitialData ? data.getInitialData() : null;
        String avatarUrl = "";

        if (mView.getAvatarView() != null) {
            avatarUrl = hasInitialData ? initialData.getAvatarUrl() : "";

            // A file the interactor already holds, whether picked or restored from a local path,
            // is preferred over the profile URL. With neither, the placeholder is shown.
            File avatar = mInteractor.getAvatar();
            if (avatar != null) {
                setAvatar(mView.getContext(), mView.getAvatarView(), avatar);
            } else {
                setAvatar(mView.getContext(), mView.getAvatarView(), avatarUrl);
            }
        }

        //
        // restore the first and lastnames
        //
        if (hasInitialData && initialData != null && !TextUtils.isEmpty(initialData.getFirstName())) {
            mView.setFirstName(initialData.getFirstName());
            mView.hideFirstName();
        }

        if (hasInitialData && initialData != null && !TextUtils.isEmpty(initialData.getLastName())) {
            mView.setLastName(initialData.getLastName());
            mView.hideLastName();
        }

        // For the guidebook provider, the email field is hidden and cleared and the standard
        // subtitle is shown. For any other named provider, a supplied email is prefilled and the
        // social subtitle is shown. With no provider name, neither happens.
        if (data != null && data.getProvider() != null && data.getProvider().getProvider() != null
                && data.getProvider().getProvider().equals("guidebook")) {
            mView.hideAndClearEmail();
            mView.setHeaderSubtitle(
                    mView.getResources().getString(R.string.COMPLETE_PROFILE_HEADER_SUBTITLE));

        } else if (data != null && data.getProvider() != null && data.getProvider().getProvider() != null) {
            if (data.getInitialData() != null && !TextUtils.isEmpty(data.getInitialData().getEmail())) {
                mView.setEmail(data.getInitialData().getEmail());
            }
            mView.setHeaderSubtitle(
                    mView.getResources().getString(R.string.COMPLETE_PROFILE_HEADER_SUBTITLE_SOCIAL));
        }

        if (data != null) {
            mView.setInputCredentials(data.getCredentials());
        }

        mData = data;
    }

    //------------------------------------------------------------------------//
    //                                                                        //
    //                        Image listener callbacks                        //
    //                                                                        //
    //------------------------------------------------------------------------//


    @Override
    public void onPickStarted() {
    }

    @Override
    public void onPickDone() {
    }

    @Override
    public void onCropStarted() {
    }

    @Override
    public void onCropDone() {
    }

    /**
     * The picked image is shown when an avatar view exists, and it is always handed to the
     * interactor so it is uploaded with the request.
     */
    @Override
    public void onAvatarSet(File image) {
        if (mView.getAvatarView() != null) {
            setAvatar(mView.getContext(), mView.getAvatarView(), image);
        }
        mInteractor.setAvatar(image);
    }

    @Override
    public void onCoverSet(File image) {
    }

    @Override
    public void onFinished(Bitmap bitmap, File photoFile) {
        // The finished photo file goes to the interactor without updating the view.
        mInteractor.setAvatar(photoFile);
    }

    //------------------------------------------------------------------------//
    //                                                                        //
    //                       All Guidebook Analytics tracking                 //
    //                                                                        //
    //------------------------------------------------------------------------//

    private void trackUserCreated() {
        // The queued signup event is dequeued even when no provider is known; in that case it is
        // dropped without being tracked.
        TrackerEvent trackerEvent = AnalyticsTrackerUtil.dequeueTrackingEvent("GuideUserSignup");
        Provider provider = mInteractor.getProvider();

        if (trackerEvent != null && provider != null) {
            AnalyticsTrackerUtil.trackEvent(
                    trackerEvent.addProperty("service_provider", provider.getProvider()));
        }
    }

    //------------------------------------------------------------------------//
    //                                                                        //
    //                       Internal methods                                 //
    //                                                                        //
    //------------------------------------------------------------------------//

    private void setAvatar(Context context, ImageView imageView, String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The tag records what the view shows: 0 once a real image is requested, and the
            // placeholder's resource id otherwise.
            imageView.setTag(0);

            AccountUtil.getPicassoCreator(
                            context,
                            R.drawable.img_placeholder,
                            avatarUrl
                      ).fit().centerCrop().into(imageView);

        } else {
            imageView.setTag(R.drawable.img_placeholder);
            imageView.setImageResource(R.drawable.img_placeholder);
        }
    }

    private void setAvatar(Context context, ImageView imageView, File avatarFile) {
        if (avatarFile != null) {
            imageView.setTag(0);

            AccountUtil.getPicassoCreator(
                            context,
                            R.drawable.img_placeholder,
                            avatarFile
                      ).fit().centerCrop().into(imageView);

        } else {
            imageView.setTag(R.drawable.img_placeholder);
            imageView.setImageResource(R.drawable.img_placeholder);
        }
    }

    private void cacheAvatar(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {

            // The old cache file is removed before the new URL is downloaded into mTarget.
            cleanCache();

            AccountUtil.getPicassoCreator(
                    context,
                    R.drawable.img_placeholder,
                    url
            ).into(mTarget);
        }
    }

    private void cleanCache() {
        // deleteQuietly returns without error when the file is absent, so this can run even when
        // nothing was cached.
        FileUtils.deleteQuietly(new File(mView.getContext().getCacheDir(), AVATAR_CACHE_NAME));
    }
}
