/*
 * Handles sign-up. CredentialsInteractor checks and submits the credentials, then reports back
 * through the CredentialsPresenter methods here. A sticky CreateUserDataImpl on the bus at
 * creation decides whether the credentials screen or the profile form shows. The loading overlay
 * is shown when credentials arrive and hidden on failure. A BackEvent from the bus, received only
 * while resumed, ends the screen as cancelled.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.GuidebookProvider;
import com.sydato.android.model.CreateUserData;
import com.sydato.android.model.CreateUserDataImpl;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.ui.view.GuidebookProviderView;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * Creating an account: first an email and password (or a sign-in provider), which log in when the
 * account exists; otherwise the profile form (CreateUserView) creates it. Started with the data
 * of a sign-in that needs an account, it shows the profile form at once.
 */
public class SignUpActivity extends ObservableActivity
        implements CredentialsPresenter, GuidebookProviderView.GBPVListener, LoginProviderViewListener {

    /**
     * Created in onCreate with this activity as both its context and its presenter.
     */
    private CredentialsInteractor interactor;
    /**
     * Null while the profile form shows, so updateData does nothing then.
     */
    private View loading;

    public static void start(Context context) {
        Intent intent = new Intent(context, SignUpActivity.class);
        // A context that is not an activity cannot start one without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, CreateUserData createUserData) {
        // Posted before the start so that onCreate finds it and shows the profile form at once.
        EventBus.getDefault().postSticky(createUserData);
        start(context);
    }

    public static void startForResult(Activity activity, int requestCode) {
        // No sticky data is posted, so the credentials screen shows, unless data is still on the
        // bus from before.
        activity.startActivityForResult(new Intent(activity, SignUpActivity.class), requestCode);
    }

    public void onEventMainThread(BackEvent event) {
        // A cancelled result tells a caller waiting for the result that no sign-in happened.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interactor = new CredentialsInteractor(this, this, true);

        // Sticky events are looked up by class, so this finds only data posted as a
        // CreateUserDataImpl.
        if (EventBus.getDefault().getStickyEvent(CreateUserDataImpl.class) != null) {
            showCreateUser();
        } else {
            setContentView(R.layout.activity_sign_up);
            loading = findViewById(R.id.loading_overlay_sign_up);
            // The email and password form is built into the container, and its submit comes back
            // as onProviderActionClick.
            new GuidebookProviderView(this, (ViewGroup) findViewById(R.id.container)).setListener(this);
            ((ProviderContainerView) findViewById(R.id.provider_container)).setListener(this);
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing without setResult leaves the default RESULT_CANCELED for the
                    // caller.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onProviderActionClick(String email, String password) {
        // An email and password go through GuidebookProvider; the interactor checks their format
        // before sending.
        interactor.submitCredentials(new GuidebookProvider(), email, password);
    }

    @Override
    public void onClick(Provider provider) {
        interactor.requestProviderCredentials(provider);
    }

    @Override
    public void needCreateUser(CreateUserData createUserData) {
        // Posted so that CreateUserView can read it once the form layout inflates.
        EventBus.getDefault().postSticky(createUserData);
        showCreateUser();
    }

    @Override
    public void credentialsFormatFailed(int type) {
        // Any other type shows no message.
        if (type == CredentialsInteractor.FORMAT_ERROR_TYPE_EMAIL) {
            ToastUtil.showToastBottom(this, R.string.BAD_EMAIL_FORMAT);
        } else if (type == CredentialsInteractor.FORMAT_ERROR_TYPE_PASSWORD) {
            ToastUtil.showToastBottom(this, R.string.PASSWORD_REQUIREMENTS_TEXT);
        }
    }

    /**
     * The account existed and the user is now signed in.
     */
    @Override
    public void credentialsSuccessful() {
        // The launching intent goes back as the result data.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void credentialsAuthenticationFailed(ErrorResponse.TYPE error, String message) {
        // The overlay is hidden first, so the toast never appears over a spinner.
        updateData(false);
        if (error == ErrorResponse.TYPE.NETWORK_ERROR) {
            ToastUtil.showToastBottom(this, R.string.ERROR_CHECK_CONNECTION);
        } else if (error == ErrorResponse.TYPE.NOT_AUTHORIZED || error == ErrorResponse.TYPE.INVALID_CREDENTIALS) {
            ToastUtil.showToastBottom(this, R.string.INCORRECT_CREDENTIALS);
        } else {
            ToastUtil.showToastBottom(this, R.string.UNKNOWN_ERROR);
        }
    }

    @Override
    public void credentialsReceived(String provider) {
        // The overlay stays up while the credentials are checked; a failure hides it and a success
        // finishes the screen.
        updateData(true);
    }

    @Override
    public void updateData(Boolean isLoading) {
        if (loading != null) {
            loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    private void showCreateUser() {
        // Cleared first because the overlay leaves the screen with the old layout.
        loading = null;
        setContentView(R.layout.view_create_user);
    }
}
