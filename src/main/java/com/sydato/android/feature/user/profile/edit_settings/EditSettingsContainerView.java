/*
 * Shows and edits the signed-in user's profile. After inflation it looks up its child views, wires
 * the change-password and logout actions, and fills the fields from GlobalsUtil.CURRENT_USER.
 * setProviders routes each login provider to one of four link rows. save() validates the text
 * fields in a fixed order and shows the first failure in a Snackbar; only when every check passes
 * does it build a SaveProfileRequest and run it through the nested Save task. Save stores the
 * returned user, posts CurrentUserUpdatedEvent and updates an analytics property; on an
 * authorization error for SSO clients it finishes the activity and starts SSO login.
 */
package com.sydato.android.feature.user.profile.edit_settings;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.ChangePasswordActivity;
import com.sydato.android.app.activity.SSOLoginActivity;
import com.sydato.android.component.ComponentEditText;
import com.sydato.android.messaging.event.CurrentUserUpdatedEvent;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiRequest;
import com.sydato.android.network.ApiRequestAsync;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.SaveProfileRequest;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.model.User;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.LogUtil;
import com.sydato.android.util.ToastUtil;
import com.sydato.android.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EditSettingsContainerView extends FrameLayout {

    /**
     * These are assigned in onFinishInflate; save() reads their actual text, and setCurrentUser
     * writes the stored values or placeholders into them.
     */
    private ComponentEditText firstName, lastName, phoneNumber, company, position, website, contactEmail;
    private EditSettingsAvatarView avatarView;
    /**
     * Captured once in onFinishInflate from the global user; makeSaveRequest takes the user id for
     * the request from it.
     */
    private User currentUser;
    /**
     * Both colors are computed in onFinishInflate before setCurrentUser runs, because every
     * field's text is styled with them.
     */
    private int textColorMain;
    private int textColorPlaceholder;
    private TextView accountEmail;
    private EditSettingsLinkAccountView facebookView;
    private EditSettingsLinkAccountView twitterView;
    private EditSettingsLinkAccountView linkedinView;
    private EditSettingsLinkAccountView googleView;
    private GenderSpinner gender;
    private View changePassword;
    private View logout;
    private View accountView;
    private View genderPicker;
    /**
     * Kept so showError can dismiss the previous bar before showing the next, leaving one error on
     * screen at a time.
     */
    private Snackbar currentSnackbar;

    /**
     * Starts ChangePasswordActivity from this view's context.
     */
    private View.OnClickListener changePasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
            getContext().startActivity(intent);
        }
    };

    /**
     * Signs the user out, then casts the context to ObservableActivity to finish it, so this view
     * must be hosted in that activity. SSO clients then get the SSO login screen started.
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppStateUtil.onUserSignedOut(getContext());

            ((ObservableActivity) getContext()).finish();
            if (AccountUtil.isSSOClient(getContext())) {
                SSOLoginActivity.start(getContext());
            }

        }
    };

    public EditSettingsContainerView(Context context) {
        super(context);
    }

    public EditSettingsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSettingsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Matches by substring, and the first match wins in the order facebook, twitter, linkedin,
     * google; for example a provider id "google_oauth2" goes to googleView. Unmatched ids are
     * skipped, as is every provider while no current user is set or before onFinishInflate has
     * assigned the row fields.
     */
    public void setProviders(List<Provider> providers) {

        EditSettingsLinkAccountView view;

        for (Provider provider : providers) {
            view = null;

            if (provider.getProvider().contains("facebook")) {
                view = facebookView;
            } else if (provider.getProvider().contains("twitter")) {
                view = twitterView;
            } else if (provider.getProvider().contains("linkedin")) {
                view = linkedinView;
            } else if (provider.getProvider().contains("google")) {
                view = googleView;
            }

            if (view != null && GlobalsUtil.CURRENT_USER != null) {
                view.setProvider(
                        provider,
                        AccountUtil.findProviderAccount(provider.getProvider(), GlobalsUtil.CURRENT_USER.getUserAccountList())
                );
            }

        }
    }

    /**
     * Delegates to the avatar row and returns whatever it reports.
     */
    public boolean onPhotoResult(int requestCode, int resultCode, Intent data) {
        return avatarView.onPhotoResult(requestCode, resultCode, data);
    }

    /**
     * Combines the user id and session data with the given values. The avatar is attached only
     * when a new file was picked, and names only when non-null. The phone number and the four
     * app-profile values are always set, even when null.
     */
    public SaveProfileRequest makeSaveRequest(String firstName, String lastName, String phoneNumber, String company, String position, String website, String email) {
        String sessionData = SessionState.getInstance(getContext()).getData();

        SaveProfileRequest request = new SaveProfileRequest(currentUser.getId(), sessionData);

        if (avatarView.getAvatarFile() != null) {
            request.setAvatar(avatarView.getAvatarFile());
        }

        if (firstName != null) {
            request.setFirstName(firstName);
        }

        if (lastName != null) {
            request.setLastName(lastName);
        }

        request.setPhoneNumber(phoneNumber);

        // Gender is sent only in the build where the picker is shown, so a hidden spinner's value
        // never reaches the server.
        if (gender != null && shouldShowGenderPicker()) {
            request.setGender(gender.getGender());
        }

        request.setAppProfile(company, position, website, email);

        return request;
    }

    /**
     * Returns true only when a save request was started, not when it succeeded; the outcome
     * arrives later in Save's callbacks.
     */
    public boolean save() {
        
        boolean saving = false;

        String firstName = this.firstName.getTextActual();
        String lastName = this.lastName.getTextActual();
        String phoneNumber = this.phoneNumber.getTextActual();
        String company = this.company.getTextActual();
        String position = this.position.getTextActual();
        String website = this.website.getTextActual();
        String email = contactEmail.getTextActual();

        // Checks run in this order and only the first failure is shown; for example a valid name
        // with a bad phone number shows just the phone error and starts no request.
        if (!AccountUtil.validateName(getContext(), firstName, lastName)) {
            showError(AccountUtil.getValidateNameError(getContext(), firstName, lastName));

        } else if (!AccountUtil.validatePhoneNumber(getContext(), phoneNumber)) {
            showError(AccountUtil.getValidatePhoneNumberError(getContext(), phoneNumber));

        } else if (!AccountUtil.validateCompany(getContext(), company)) {
            showError(AccountUtil.getValidateCompanyError(getContext(), company));

        } else if (!AccountUtil.validatePosition(getContext(), position)) {
            showError(AccountUtil.getValidatePositionError(getContext(), position));

        } else if (!AccountUtil.validateWebsite(getContext(), website)) {
            showError(AccountUtil.getValidateWebsiteError(getContext(), website));

        } else if (!AccountUtil.validateEmail(getContext(), email)) {
            showError(AccountUtil.getValidateEmailError(getContext(), email));

        } else {
            // The API object is built from the application context, while the task below is given
            // this view's own context.
            AccountApi api = ApiUtil.newApi(getContext().getApplicationContext());
            SaveProfileRequest request = makeSaveRequest(firstName, lastName, phoneNumber, company, position, website, email);
            // the activity context is needed so an auth error can finish the activity
            new Save(request, getContext()).execute(api);

            saving = true;
        }

        return saving;
    }

    public void showError(String s) {
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
        }

        // Duration 0 is Snackbar.LENGTH_LONG; the bar is anchored to this view.
        currentSnackbar = Snackbar.make(this, s, 0);
        currentSnackbar.show();
    }

    /**
     * Resolves a string resource id, then reuses the text overload.
     */
    public void showError(int string) {
        showError(getResources().getString(string));
    }

    /**
     * Order matters: views are looked up first, then the colors are computed, the gender row is
     * hidden when disabled, and only then is the user loaded into the fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstName = (ComponentEditText) findViewById(R.id.firstName);
        lastName = (ComponentEditText) findViewById(R.id.lastName);
        avatarView = (EditSettingsAvatarView) findViewById(R.id.editSettingsAvatarView);
        phoneNumber = (ComponentEditText) findViewById(R.id.phoneNumber);
        facebookView = (EditSettingsLinkAccountView) findViewById(R.id.facebookView);
        twitterView = (EditSettingsLinkAccountView) findViewById(R.id.twitterView);
        linkedinView = (EditSettingsLinkAccountView) findViewById(R.id.linkedinView);
        googleView = (EditSettingsLinkAccountView) findViewById(R.id.googleView);
        gender = (GenderSpinner) findViewById(R.id.gender);
        company = (ComponentEditText) findViewById(R.id.company);
        position = (ComponentEditText) findViewById(R.id.position);
        website = (ComponentEditText) findViewById(R.id.website);
        contactEmail = (ComponentEditText) findViewById(R.id.email);
        accountEmail = (TextView) findViewById(R.id.accountEmail);
        changePassword = findViewById(R.id.changePassword);
        changePassword.setOnClickListener(changePasswordListener);
        logout = findViewById(R.id.logout);
        logout.setOnClickListener(logoutListener);

        textColorMain = getResources().getColor(R.color.row_text_main);
        // The placeholder color is the main row color with the alpha resource, passed through
        // ColorUtil.percentTo255Scale, applied to it.
        textColorPlaceholder = ColorUtil.applyAlpha(
                getResources().getColor(R.color.row_text_main),
                ColorUtil.percentTo255Scale(getResources().getInteger(R.integer.row_text_placeholder_alpha))
        );

        accountView = findViewById(R.id.account_view);

        genderPicker = findViewById(R.id.genderPicker);

        if (!shouldShowGenderPicker()) {
            genderPicker.setVisibility(GONE);
        }

        // A null global user leaves every field as inflated.
        setCurrentUser(GlobalsUtil.CURRENT_USER);
    }

    /**
     * Missing values, including the whole app profile when it is null, are passed as null so
     * ViewUtils can show the given placeholder string instead.
     */
    private void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;

        if (currentUser != null) {
            // names
            ViewUtils.setViewText(firstName, currentUser.getFirstName(), getResources().getString(R.string.FIRST), textColorMain, textColorPlaceholder);
            ViewUtils.setViewText(lastName, currentUser.getLastName(), getResources().getString(R.string.LAST), textColorMain, textColorPlaceholder);

            // contact
            ViewUtils.setViewText(phoneNumber, currentUser.getPhoneNumber(), getResources().getString(R.string.PHONE), textColorMain, textColorPlaceholder);

            // professional
            ViewUtils.setViewText(company, currentUser.getAppProfile() != null ? currentUser.getAppProfile().getCompany() : null, getResources().getString(R.string.COMPANY), textColorMain, textColorPlaceholder);
            ViewUtils.setViewText(position, currentUser.getAppProfile() != null ? currentUser.getAppProfile().getPosition() : null, getResources().getString(R.string.POSITION), textColorMain, textColorPlaceholder);
            ViewUtils.setViewText(contactEmail, currentUser.getAppProfile() != null ? currentUser.getAppProfile().getContactEmail() : null, getResources().getString(R.string.EMAIL), textColorMain, textColorPlaceholder);
            ViewUtils.setViewText(website, currentUser.getAppProfile() != null ? currentUser.getAppProfile().getWebsite(): null, getResources().getString(R.string.WEBSITE), textColorMain, textColorPlaceholder);

            // login
            if (AccountUtil.isSSOClient(getContext())) {
                // SSO clients have no account email or password to manage, so the whole account
                // section is hidden.
                accountView.setVisibility(View.GONE);
            } else {
                // The placeholder color is given for both text and hint, so the account email is
                // drawn dimmed whether or not it is set.
                ViewUtils.setViewText(accountEmail, currentUser.getEmail(), "", textColorPlaceholder, textColorPlaceholder);
            }

            // avatar
            if (avatarView != null) {
                // The avatar is drawn from the stored avatar together with the first name.
                AccountUtil.setAvatar(getContext(), avatarView.getAvatar(), currentUser.getAvatar(), currentUser.getFirstName());
            }

            // gender
            if (shouldShowGenderPicker()) {
                // The stored gender is loaded only when the picker is enabled, matching the check
                // in makeSaveRequest.
                gender.setGender(currentUser.getGender());
            }
        }
    }

    private boolean shouldShowGenderPicker() {
        // The picker is enabled only when the build_type integer resource is 0; onFinishInflate,
        // setCurrentUser and makeSaveRequest all consult this.
        return getResources().getInteger(R.integer.build_type) == 0;
    }

    /**
     * saves a user profile in the background:
     */
    private static class Save extends ApiRequestAsync<SaveProfileResponse> {

        private final SaveProfileRequest mRequest;
        /**
         * This must be the hosting ObservableActivity, since onError casts it to finish the
         * screen.
         */
        private final Context mContext;

        private Save(SaveProfileRequest request, Context context) {
            this.mRequest = request;
            this.mContext = context;
        }

        @Override
        protected ApiRequest<SaveProfileResponse> getRequest() {
            return mRequest;
        }

        /**
         * Nothing is shown while saving; save() has already returned true to its caller.
         */
        @Override
        protected void onStart() {
        }

        @Override
        protected void onSuccess(SaveProfileResponse response) {
            // A null response or one without a user changes nothing locally.
            if (response != null && response.getCurrentUser() != null) {
                // save current user account
                AccountUtil.setCurrentUser(mContext, response.getCurrentUser());

                // broadcast the current user updated event
                EventBus.getDefault().post(new CurrentUserUpdatedEvent());

                // roll new gender into the analytics
                AnalyticsTrackerUtil.registerPersistentProperty("guide_user_gender", AccountUtil.getGenderTrackingValue(response.getCurrentUser().getGender()));
            }
        }

        @Override
        protected void onError(ErrorResponse response) {
            LogUtil.e("EditProfileSave", response);

            // When the authorization error is consumed, non-SSO clients return here without a
            // toast. SSO clients finish the activity, start SSO login and still fall through to
            // the toast. Any other error just shows its message.
            if (AccountUtil.consumeNotAuthorizedError(mContext, response, true)) {

                if (!AccountUtil.isSSOClient(mContext)) {
                    return;
                }
                ((ObservableActivity) mContext).finish();
                SSOLoginActivity.start(mContext);
            }

            ToastUtil.showToastCenter(mContext, response.getStringId());
        }

        /**
         * Cancellation needs no cleanup.
         */
        @Override
        protected void onCancel() {
        }
    }
}
