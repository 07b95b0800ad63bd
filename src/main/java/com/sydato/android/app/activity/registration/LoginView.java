/*
 * Login screen that connects the email/password form and the external provider buttons to a
 * LoginPresenter created in its constructor. It shows the presenter's results as a loading
 * overlay, snackbar errors or a finished activity. Typed credentials arrive through the
 * GBPVListener callback and provider taps through LoginProviderViewListener. Setup follows the
 * lifecycle: the constructor registers for activity callbacks, onFinishInflate binds the child
 * views and builds the form, and onAttachedToWindow creates the GuidebookProvider that typed
 * sign-in uses, so the view must be attached before sign-in.
 */
package com.sydato.android.app.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.GuidebookProvider;
import com.sydato.android.ui.view.GuidebookProviderView;
import com.sydato.android.ui.view.Provider;

public class LoginView extends FrameLayout implements LoginProviderViewListener, GuidebookProviderView.GBPVListener{
    private ObservableActivity activity;
    private LoginPresenter presenter;
    private GuidebookProvider guidebookProvider;
    private GuidebookProviderView guidebookProviderView;

    private View forgotPasswordText;
    private View content;
    private View loading;
    private Snackbar currentSnackbar;
    private ProviderContainerView providerContainer;

    /**
     * Passes the email currently typed, so the reset screen can start with it.
     */
    private View.OnClickListener forgotPasswordListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onSelectForgotPassword(getEmail());
        }
    };

    /**
     * Content stays visible in both states; loading only toggles the overlay on top of it.
     */
    public void updateLoading(boolean loading){
        if(loading) {
            content.setVisibility(View.VISIBLE);
            this.loading.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.VISIBLE);
            this.loading.setVisibility(View.GONE);
        }
    }

    private String getEmail() {
        return guidebookProviderView.getEmail();
    }

    /**
     * Hides the overlay, returns resultCode with the activity's starting intent as the data, and
     * finishes the activity.
     */
    public void closeView(int resultCode){
        updateLoading(false);
        activity.setResult(resultCode, activity.getIntent());
        activity.finish();
    }

    public void setGBListener(GuidebookProviderView.GBPVListener listener) {
        guidebookProviderView.setListener(listener);
    }

    /**
     * The context must be an ObservableActivity. The presenter and its interactor are built here,
     * before onFinishInflate binds the child views.
     */
    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            this.activity = (ObservableActivity) context;
            presenter = new LoginPresenter(this);
            activity.activityObservable.register(activityObserver);
        }
    }

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);
        }

        // Back closes the screen as cancelled before the base handling runs.
        @Override
        public boolean onBackPressed() {
            closeView(Activity.RESULT_CANCELED);
            return super.onBackPressed();
        }

        // Every result goes to the presenter, which acts only on its own REQUEST_CODE.
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            presenter.handleResult(requestCode, resultCode, data);
            return super.onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * Shows the overlay before the request; showError or closeView hides it again.
     */
    @Override
    public void onProviderActionClick(String email, String password) {
        updateLoading(true);
        presenter.onSelectSignIn(guidebookProvider, email, password);
    }

    @Override
    public void onClick(Provider provider) {
        presenter.onSelectProvider(provider);
    }

    /**
     * Hides the overlay and replaces any snackbar still showing, so only the newest error is
     * visible.
     */
    public void showError(String error) {
        updateLoading(false);
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
        }
        currentSnackbar = Snackbar.make(content, error, Snackbar.LENGTH_LONG);
        currentSnackbar.show();
    }

    public void showError(int resourceId) {
        showError(getContext().getResources().getString(resourceId));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();;
        bindView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupProviders();
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);
        super.onDetachedFromWindow();
    }

    private void bindView() {
        providerContainer = (ProviderContainerView) findViewById(R.id.provider_container);
        // The form view is built in code inside the container layout. Through setGBListener(this)
        // below, it reports its submit action to onProviderActionClick.
        guidebookProviderView = new GuidebookProviderView(getContext(), (ViewGroup)findViewById(R.id.container));
        content = findViewById(R.id.content);
        loading = findViewById(R.id.loading_overlay_login);
        forgotPasswordText = findViewById(R.id.forgot_password);
        forgotPasswordText.setOnClickListener(forgotPasswordListener);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView(Activity.RESULT_CANCELED);
            }
        });
        setGBListener(this);
    }

    private void setupProviders() {
        providerContainer.setListener(this);
        guidebookProvider = new GuidebookProvider();
    }
}
