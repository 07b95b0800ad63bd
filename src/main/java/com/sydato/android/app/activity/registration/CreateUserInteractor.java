/*
 * Drives account creation for the registration screen. It takes the credentials, provider and
 * initial profile data handed over in a sticky EventBus event, validates the input, and sends a
 * create-user request with names, avatar, provider and credentials. Results go back to
 * CreateUserPresenter, which owns all display. Loading is switched on when the request starts and
 * off on error, on cancel, or when a CurrentUserUpdatedEvent finds a signed-in user. updateData
 * consumes the sticky event and saveStateData posts it again, so the state survives a rebuilt
 * screen; registerObservers must be called before either handler receives events.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.model.AccessTokenCredentials;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.CreateUserDataImpl;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.GuidebookCredentials;
import com.sydato.android.model.OAuth1Credentials;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiRequest;
import com.sydato.android.network.ApiRequestAsync;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.CreateUserRequest;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.LogUtil;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreateUserInteractor {
    /**
     * Holds the application context, which outlives the view's context.
     */
    private final Context mContext;
    private final AccountApi mApi;
    private final CreateUserPresenter mPresenter;

    private File mAvatar;
    private Credentials mCredentials;
    private ErrorResponse.ErrorDoesNotExistData.InitialData mProfiledata;
    private Provider mProvider;
    /**
     * Picasso keeps targets only weakly, so this field holds the anonymous target alive until the
     * download finishes. With only a local variable, the target could be collected and
     * onBitmapLoaded would never run.
     */
    private Target mAvatarTarget;

    /**
     * Codes passed to the presenter's credentialsFormatFailed to say which field failed
     * validation.
     */
    public static final int FORMAT_ERROR_TYPE_EMAIL = 100;
    public static final int FORMAT_ERROR_TYPE_PASSWORD = 200;

    public CreateUserInteractor(Context context, CreateUserPresenter presenter) {
        mContext = context.getApplicationContext();
        mPresenter = presenter;
        mApi = ApiUtil.newApi(context.getApplicationContext());
    }

    /**
     * EventBus finds these handlers by the onEventMainThread name and calls them on the main
     * thread, which is why they look unused. A NeedCreateUserEvent reloads the sticky data.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(CredentialsPresenter.NeedCreateUserEvent event) {
        updateData();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CurrentUserUpdatedEvent event) {
        // Completion is signalled here rather than in CreateUser.onSuccess, so the loading state
        // lasts until a current user is actually set.
        if (GlobalsUtil.CURRENT_USER != null) {
            mPresenter.setLoading(false);
            mPresenter.createUserSuccessful();
        }
    }

    public void submitProfileForCreation(String firstName, String lastName, String email) {
        // A user who is already signed in skips the request and finishes at once.
        if (GlobalsUtil.CURRENT_USER != null) {
            mPresenter.createUserSuccessful();

        } else {
            // Fresh sticky data is picked up first; if none was posted, the credentials from an
            // earlier load are reused.
            updateData();
            if (mCredentials != null) {
                // OAuth1 and access-token credentials are rebuilt with the same token or secret
                // plus the typed email. Any other credential type is sent unchanged, and the email
                // argument is dropped for it.
                if (mCredentials instanceof OAuth1Credentials) {
                    OAuth1Credentials credentials = (OAuth1Credentials) mCredentials;
                    mCredentials = new OAuth1Credentials(credentials.getToken(), credentials.getSecret(), email);
                } else if (mCredentials instanceof AccessTokenCredentials) {
                    AccessTokenCredentials credentials = (AccessTokenCredentials) mCredentials;
                    mCredentials = new AccessTokenCredentials(credentials.getAccessToken(), email);
                }
            }
            this.submitRequest(firstName, lastName);
        }
    }

    public void submitProfileForCreation(String firstName, String lastName, Credentials credentials) {
        if (GlobalsUtil.CURRENT_USER != null) {
            mPresenter.createUserSuccessful();

        } else {
            updateData();
            // Only GuidebookCredentials with a valid password and email pass. Anything else yields
            // null and no request is sent.
            Credentials validCredentials = validateCredentials(credentials);
            if (validCredentials != null) {
                setCredentials(validCredentials);
                this.submitRequest(firstName, lastName);
            }
        }
    }

    public Provider getProvider() {
        return mProvider;
    }

    /**
     * Reads the sticky create-user data (provider, credentials and initial
     * profile data) and passes it on to the presenter.
     */
    public void updateData() {
        // removeStickyEvent both returns and clears the event, so a second call finds nothing and
        // leaves the fields and the view as they were.
        CreateUserData data = EventBus.getDefault().removeStickyEvent(CreateUserDataImpl.class);

        if (data != null) {
            mCredentials = data.getCredentials();
            mProvider = data.getProvider();
            mProfiledata = data.getInitialData();

            // Runs before the presenter update, so a local avatar file is already set when the
            // presenter chooses between the file and the URL.
            restoreAvatar();

            mPresenter.updateData(data);
        }
    }

    private void restoreAvatar() {
        if (mProfiledata != null) {
            String avatarUrl = mProfiledata.getAvatarUrl();
            // A non-http value is a local path, such as one stored by saveStateData, and is reused
            // directly; an http URL is downloaded instead. Neither branch runs once mAvatar is
            // set, so a picked avatar wins over a restored one.
            if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http") && mAvatar == null) {
                mAvatar = new File(avatarUrl);
            } else if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith("http") && mAvatar == null) {
                mAvatarTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        File f = null;
                        try {
                            // The bitmap is written as a JPEG at quality 100 to a temp file in the
                            // cache directory, so it can be uploaded as a file just like a picked
                            // avatar. If writing throws, mAvatar still gets the file reference, or
                            // null if creating the file itself failed.
                            f = File.createTempFile("mAvatar", null, mContext.getCacheDir());
                            FileOutputStream fos = new FileOutputStream(f);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        mAvatar = f;
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };

                // The load is asynchronous: mAvatar stays null until the bitmap arrives, and a
                // submit before then goes out without an avatar. The image is centre-cropped to
                // 100 by 100 pixels.
                Picasso.with(mContext)
                        .load(avatarUrl)
                        .centerCrop()
                        .resize(100, 100)
                        .into(mAvatarTarget);
            }
        }
    }

    public void saveStateData() {
        // Storing the avatar path lets restoreAvatar rebuild mAvatar from the local file instead
        // of downloading it again. Without profile data, the avatar is not kept.
        if (mAvatar != null && mProfiledata != null) {
            mProfiledata.setAvatarUrl(mAvatar.getAbsolutePath());
        }
        CreateUserDataImpl data = new CreateUserDataImpl();
        data.setProvider(mProvider);
        data.setData(mProfiledata);
        data.setCredentials(mCredentials);

        // As a sticky event, the data stays on the bus until the next updateData removes it.
        EventBus.getDefault().postSticky(data);
    }

    /**
     * Stores the picked avatar and records its path in the profile data.
     *
     * @param avatar the file containing the avatar
     */
    public void setAvatar(File avatar) {
        mAvatar = avatar;
        if (mAvatar != null && mProfiledata != null) {
            mProfiledata.setAvatarUrl(mAvatar.getAbsolutePath());
        }
    }

    public File getAvatar() {
        return mAvatar;
    }

    public void setCredentials(Credentials credentials) {
        mCredentials = credentials;
    }

    public void registerObservers() {
        EventBus.getDefault().register(this);
    }

    public void unregisterObservers() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs one create-user request on mApi. onStart turns loading on, and each outcome reports to
     * the presenter.
     */
    private class CreateUser extends ApiRequestAsync<UserSignInResponse> {

        private final CreateUserRequest request;

        private CreateUser(CreateUserRequest request) {
            this.request = request;
        }

        @Override
        protected ApiRequest<UserSignInResponse> getRequest() {
            return request;
        }

        @Override
        protected void onStart() {
            mPresenter.setLoading(true);
        }

        @Override
        protected void onSuccess(UserSignInResponse response) {
            // Success only hands on the signed-in data; loading stays on until the
            // CurrentUserUpdatedEvent handler sees the user.
            AppStateUtil.onUserSignedIn(response.getData(), mContext);
        }

        @Override
        protected void onError(ErrorResponse errorResponse) {
            mPresenter.setLoading(false);

            // For email-and-password accounts, only an already-exists error reaches the presenter.
            // Invalid input is logged, and any other error just ends loading. For all other
            // credential types, every error is forwarded.
            if (mCredentials instanceof GuidebookCredentials) {
                if (errorResponse.getType() == ErrorResponse.TYPE.ALREADY_EXISTS) {
                    mPresenter.createUserFailedWithError(errorResponse);
                } else if (errorResponse.getType() == ErrorResponse.TYPE.INVALID_INPUT) {
                    LogUtil.e("CreateUserFragment", "Invalid Input.");
                }

            } else {
                mPresenter.createUserFailedWithError(errorResponse);
            }
        }

        @Override
        protected void onCancel() {
            mPresenter.setLoading(false);
        }
    }

    private void executeCreateUserRequest(CreateUserRequest request) {
        new CreateUser(request).execute(mApi);
    }

    //------------------------------------------------------------------------//
    //                                                                        //
    //                        Internal Methods                                //
    //                                                                        //
    //------------------------------------------------------------------------//

    private void submitRequest(String firstName, String lastName) {
        // Invalid names are reported through the presenter, and no request is built.
        if (!AccountUtil.validateName(mContext, firstName, lastName)) {
            mPresenter.showError(AccountUtil.getValidateNameError(mContext, firstName, lastName));
        } else {
            CreateUserRequest request = new CreateUserRequest();

            request.setFirstName(firstName);
            request.setLastName(lastName);
            // Gender is always sent as not_specified, and the bundle id is the app's package name.
            request.setGender("not_specified");
            request.setBundleId(mContext.getPackageName());

            if (mAvatar != null) {
                request.setAvatar(mAvatar);
            }

            if (mProvider != null) {
                request.setProvider(mProvider.getProvider());
            }

            // The request is sent only when credentials exist, and the credentials go out in their
            // query form.
            if (mCredentials != null) {
                request.setCredentials(mCredentials.toQuery());
                executeCreateUserRequest(request);
            }
        }
    }

    /**
     * The password is checked before the email, so when both are wrong only the password failure
     * is reported.
     */
    private Credentials validateCredentials(Credentials credentials) {
        if (credentials instanceof GuidebookCredentials) {
            GuidebookCredentials guidebookCredentials = (GuidebookCredentials) credentials;
            if (!validatePassword(guidebookCredentials.getPassword())) {
                return null;
            }
            if (!validateEmail(guidebookCredentials.getEmail())) {
                return null;
            }

            return guidebookCredentials;

        } else {
            return null;
        }
    }

    private boolean validateEmail(String email) {
        if (!AccountUtil.validateEmail(email)) {
            mPresenter.credentialsFormatFailed(FORMAT_ERROR_TYPE_EMAIL);
            return false;
        }

        return true;
    }

    private boolean validatePassword(String password) {
        // The password needs at least eight characters, at least one letter, at least one
        // character that is neither a letter nor whitespace, and no whitespace anywhere. For
        // example, abcdefg1 passes, while abcdefgh (no non-letter) and abc 1234 (a space) fail.
        if (!password.matches("^(?=.*[^a-zA-Z\\s])(?=.*[a-zA-Z])(?!.*\\s).{8,}$")) {
            mPresenter.credentialsFormatFailed(FORMAT_ERROR_TYPE_PASSWORD);
            return false;
        }
        return true;
    }
}
