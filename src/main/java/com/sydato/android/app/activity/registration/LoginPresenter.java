/*
 * Turns login-screen actions into calls on a CredentialsInteractor, and turns its callbacks into
 * changes on LoginView. Errors become snackbar messages, success records an analytics event and
 * closes the screen with RESULT_OK, and a Facebook user with no account is sent to sign-up.
 * REQUEST_CODE marks the reset-password request so handleResult can pick out its result.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Intent;

import com.sydato.android.R;
import com.sydato.android.app.activity.ResetPasswordActivity;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.AnalyticsTrackerUtil;

public class LoginPresenter implements CredentialsPresenter{
        public final static int REQUEST_CODE = 20;
        private LoginView view;
        private CredentialsInteractor interactor;

        public LoginPresenter(LoginView view) {
            this.view = view;
            // Format validation is off here, so typed credentials go to the server unchecked and
            // this interactor never calls credentialsFormatFailed.
            interactor = new CredentialsInteractor(view.getContext(), this, false);
        }

        @Override
        public void needCreateUser(CreateUserData createUserData) {
            Provider provider = createUserData.getProvider();
            // Only a provider named "facebook" opens sign-up with the received data, and the login
            // screen then closes as cancelled. Any other case, including a null provider, shows
            // the account-missing error.
            if (provider != null && "facebook".equals(provider.getProvider())) {
                SignUpActivity.start(view.getContext(), createUserData);
                view.closeView(Activity.RESULT_CANCELED);
            } else {
                view.showError(view.getContext().getString(R.string.ACCOUNT_DOES_NOT_EXIST));
            }
        }

        @Override
        public void credentialsFormatFailed(int type) {
            if (type == CredentialsInteractor.FORMAT_ERROR_TYPE_EMAIL) {
                view.showError(view.getContext().getString(R.string.BAD_EMAIL_FORMAT));
            } else if (type == CredentialsInteractor.FORMAT_ERROR_TYPE_PASSWORD) {
                view.showError(view.getContext().getString(R.string.PASSWORD_REQUIREMENTS_TEXT));
            }
        }

        @Override
        public void credentialsAuthenticationFailed(ErrorResponse.TYPE type, String message) {
            // A null type and any type not listed below both show the generic unknown error.
            if (type!=null){
                switch(type){
                    case NETWORK_ERROR:
                        view.showError(R.string.ERROR_CHECK_CONNECTION);
                        break;
                        case NOT_AUTHORIZED:
                        case INVALID_CREDENTIALS:
                            view.showError(R.string.INCORRECT_CREDENTIALS);
                            break;
                    case INVALID_INPUT:
                        view.showError(R.string.INVALID_INPUT);
                        break;
                    default:
                        view.showError(R.string.UNKNOWN_ERROR);
                        break;
                }
            } else {
                view.showError(R.string.UNKNOWN_ERROR);
            }
        }

        @Override
        public void credentialsReceived(String provider) {
            // Only the Facebook flow turns on the loading overlay here; email sign-in has already
            // turned it on in LoginView.onProviderActionClick.
            if ("facebook".equals(provider)) {
                view.updateLoading(true);
            }
        }

        @Override
        public void updateData(Boolean isLoading) {
            view.updateLoading(isLoading);
        }

        @Override
        public void credentialsSuccessful() {
            trackUserLogin();
            view.closeView(Activity.RESULT_OK);
        }

        public void onSelectForgotPassword(String email){
            ResetPasswordActivity.startForResult((Activity) view.getContext(), email, REQUEST_CODE);
        }

        public void onSelectSignIn(Provider provider, String email, String password) {
            interactor.submitCredentials(provider, email, password);
        }

        public void onSelectProvider(Provider provider) {
            interactor.requestProviderCredentials(provider);
            if ("facebook".equals(provider.getProvider())) {
                view.updateLoading(false);
            }
        }

        public void onSelectLinkText() {
            SignUpActivity.start(view.getContext());
            view.closeView(Activity.RESULT_CANCELED);
        }

        /**
         * A reset-password screen returning RESULT_OK closes the login screen as cancelled. Other
         * results keep it open.
         */
        public void handleResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) return;
            if (resultCode == Activity.RESULT_OK){
                view.closeView(Activity.RESULT_CANCELED);
            }
        }


        /**
         * The pending "GuideUserLogin" event is taken from the queue first. It is sent, tagged
         * with the current provider's name, only when both the event and a provider exist.
         */
        private void trackUserLogin(){
        TrackerEvent event = AnalyticsTrackerUtil.dequeueTrackingEvent("GuideUserLogin");
        Provider provider = interactor.getCurrentProvider();
        if (event != null && provider != null) {
            event.addProperty("service_provider", provider.getProvider());
            AnalyticsTrackerUtil.trackEvent(event);
        }
    }
}
