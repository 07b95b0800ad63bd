/*
 * One row per third-party login provider: it shows whether the user's account is linked and lets
 * the user toggle that. When the row is unlinked, a tap shows a spinner and asks the Provider for
 * credentials; these come back to onCredentialsReceived, which queues an AccountLinkRequest on the
 * shared RequestQueue. When it is linked, a tap opens a confirm dialog whose OK queues an
 * UnlinkAccountRequest. userAccount is the state: non-null means linked, and refreshLinkText
 * restyles the button from it. The link, unlink, cancel and error callbacks restore the button
 * with showDone. Link and unlink success also update GlobalsUtil.CURRENT_USER's account list and
 * persist it through AccountUtil.setCurrentUser.
 */
package com.sydato.android.feature.user.profile.edit_settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.component.ComponentButton;
import com.sydato.android.controller.ProviderListener;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.network.LinkAccountRequest;
import com.sydato.android.network.LinkedAccountsApi;
import com.sydato.android.network.RequestQueue;
import com.sydato.android.network.UnlinkAccountRequest;
import com.sydato.android.rest.model.UserAccount;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;

import java.util.ArrayList;

/**
 * The view itself is the listener for provider, link and unlink callbacks, so each flow reports
 * back here.
 */
public class EditSettingsLinkAccountView extends LinearLayout implements ProviderListener, LinkAccountRequest.Listener, UnlinkAccountRequest.Listener {

    private ImageView providerIcon;
    private TextView providerName;
    private ComponentButton linkButton;
    private Provider provider;
    private ProgressBar loading;
    private LinkedAccountsApi api;
    /**
     * Null means not linked; isLinked and refreshLinkText depend on this.
     */
    private UserAccount userAccount;
    /**
     * Kept so onDetachedFromWindow can close a dialog still showing.
     */
    private Dialog unlinkDialog;

    public EditSettingsLinkAccountView(Context context) {
        super(context);
    }

    public EditSettingsLinkAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSettingsLinkAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // actions:

    View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The button is hidden behind the spinner before credentials are requested. The
            // provider later calls onCredentialsReceived, onCancelled or onError, and the last two
            // restore the button.
            if (isLinked()) {
                showUnlinkDialog();
            } else {
                showLoading();
                provider.getCredentials(EditSettingsLinkAccountView.this);
            }
        }
    };

    // public:

    /**
     * set a new account provider (e.g., facebook or twitter):
     * @param provider
     */
    public void setProvider(Provider provider, UserAccount userAccount) {

        // Must follow onFinishInflate, because providerName, providerIcon and the button are used
        // here.
        this.provider = provider;
        providerName.setText(provider.getTitle());
        this.userAccount = userAccount;

        provider.setIcon(providerIcon);
        refreshLinkText();
    }

    // override:

    @Override
    public void onDetachedFromWindow() {

        // A confirm dialog still showing is dismissed so it does not stay up after the row leaves
        // the window.
        if (unlinkDialog != null && unlinkDialog.isShowing()) {
            unlinkDialog.dismiss();
        }

        super.onDetachedFromWindow();
    }

    // ProviderListener:

    @Override
    public void onCredentialsReceived(Provider provider, Credentials credentials) {

        // The request carries the provider id and credentials, with this view as its listener.
        AccountLinkRequest request = new AccountLinkRequest(getContext(), provider.getProvider(), credentials, this);
        RequestQueue.getInstance().queue(request);
    }

    @Override
    public void onCancelled() {
        showDone();
    }

    @Override
    public void onError(ErrorResponse.TYPE type, String message) {
        showDone();
    }

    // LinkAccountRequest.Listener:

    @Override
    public void onLinkSuccess(UserAccount userAccount) {

        // An equal entry is removed before adding, so relinking replaces the old account instead
        // of duplicating it; the list is created first if missing. A null account skips the global
        // update but still clears the local state, so the row then shows as unlinked.
        if (userAccount != null && GlobalsUtil.CURRENT_USER != null) {

            if (GlobalsUtil.CURRENT_USER.getUserAccountList() == null) {
                GlobalsUtil.CURRENT_USER.setUserAccountList(new ArrayList<UserAccount>());
            }

            if (GlobalsUtil.CURRENT_USER.getUserAccountList().contains(userAccount)) {
                GlobalsUtil.CURRENT_USER.getUserAccountList().remove(userAccount);
            }

            GlobalsUtil.CURRENT_USER.getUserAccountList().add(userAccount);

            AccountUtil.setCurrentUser(getContext(), GlobalsUtil.CURRENT_USER);
        }

        this.userAccount = userAccount;
        refreshLinkText();
        showDone();

    }

    @Override
    public void onLinkError(String message) {
        showDone();
    }

    // UnlinkAccountRequest.Listener:

    @Override
    public void onUnlinkSuccess() {

        // The account is removed from the global list only when that list has entries; the local
        // state is cleared in every case.
        if (GlobalsUtil.CURRENT_USER != null && GlobalsUtil.CURRENT_USER.getUserAccountList() != null && !GlobalsUtil.CURRENT_USER.getUserAccountList().isEmpty()) {

            // remove it from user accounts:
            GlobalsUtil.CURRENT_USER.getUserAccountList().remove(userAccount);

            // put it back in shared prefs:
            AccountUtil.setCurrentUser(getContext(), GlobalsUtil.CURRENT_USER);
        }

        this.userAccount = null;
        refreshLinkText();
        showDone();
    }

    @Override
    public void onUnlinkError(String message) {
        showDone();
    }

    // private:

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In edit mode nothing is looked up or wired, so no API object or click handling exists
        // there.
        if (!isInEditMode()) {
            providerIcon = (ImageView) findViewById(R.id.providerIcon);
            providerName = (TextView) findViewById(R.id.providerName);
            linkButton = (ComponentButton) findViewById(R.id.linkButton);
            loading = (ProgressBar) findViewById(R.id.loadingEditSettingsLinkAccount);
            // The API object uses the application context and is shared by link and unlink
            // requests.
            api = new LinkedAccountsApi(getContext().getApplicationContext());

            linkButton.setOnClickListener(linkClickListener);
        }
    }

    private boolean isLinked() {
        return userAccount != null;
    }

    private void showDone() {
        loading.setVisibility(View.GONE);
        linkButton.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        linkButton.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    private void refreshLinkText() {
        // Each of the text, text color, fill and border is picked by isLinked: primary styling
        // when linked, secondary when not. refreshBackground then applies the new colors.
        linkButton.setText(getResources().getString(isLinked() ? R.string.ACCOUNT_LINKED : R.string.ACCOUNT_LINK));
        linkButton.setTextColor(getResources().getColor(isLinked() ? R.color.button_primary_text : R.color.button_secondary_text));
        linkButton.setColor(getResources().getColor(isLinked() ? R.color.button_primary_bgd : R.color.button_secondary_bgd));
        linkButton.setBorderColor(getResources().getColor(isLinked() ? R.color.button_primary_border : R.color.button_secondary_border));
        linkButton.refreshBackground();
    }

    private void showUnlinkDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The message is the linked account's name; the cancel button has no listener and only
        // closes the dialog.
        builder.setMessage(userAccount.getName());
        builder.setTitle(R.string.UNLINK_ACCOUNT);
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.setPositiveButton(R.string.OK, new UnlinkDialogListener());

        unlinkDialog = builder.show();
    }

    private void unlinkAccount() {

        // The spinner replaces the button until onUnlinkSuccess or onUnlinkError calls showDone.
        showLoading();

        // The request unlinks the current userAccount through the shared API, with this view as
        // its listener.
        UnlinkAccountRequest request = new UnlinkAccountRequest(userAccount, api, this);
        RequestQueue.getInstance().queue(request);
    }

    private void trackLinking(String providerId) {
        AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder()
            .setEvent("ThirdPartyAccountLinked")
            .addProperty("context", "account_management")
            .addProperty("service_provider", providerId)
            .build());
    }
    
    /**
     * Confirming the dialog starts the unlink.
     */
    private class UnlinkDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            unlinkAccount();
        }
    }

    /**
     * custom Link Account Request to handle on success and on error:
     */
    private class AccountLinkRequest extends LinkAccountRequest {

        private AccountLinkRequest(Context context, String providerId, Credentials credentials, LinkAccountRequest.Listener listener) {
            // Requests go through the view's own LinkedAccountsApi instance.
            super(context, providerId, credentials, EditSettingsLinkAccountView.this.api, listener);
        }

        /**
         * Nothing to do here, because the click listener already showed the spinner.
         */
        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(LinkAccountResponse response) {
            // After the parent handling, the local state is overwritten from the response itself,
            // and the button is restyled and restored.
            super.onSuccess(response);

            // response.getData() may be null; the tracking call below is skipped in that case.
            userAccount = response.getData();
            refreshLinkText();
            showDone();

            if (userAccount != null) {
                trackLinking(userAccount.getProvider());
            }
        }

        @Override
        public void onError(String errorMessage) {

            // Only the message "409 CONFLICT", in any letter case, gets the conflict text; any
            // other message, such as "409", gets the generic error.
            int error = "409 CONFLICT".equalsIgnoreCase(errorMessage) ? R.string.ACCOUNT_LINK_CONFLICT : R.string.ERROR;

            ToastUtil.showToastCenter(EditSettingsLinkAccountView.this.getContext(), error);
            showDone();
        }
    }

}
