/*
 * Lets the signed-in user change their password. The button hides the keyboard, shows the loading
 * view and sends one asynchronous changeCredentials request through a RestClient tied to
 * changePasswordCallback. Success shows a toast and closes the screen. Every failure leaves the
 * screen open with a toast, so the user can correct the fields and try again.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AccountApi;
import com.sydato.android.rest.payload.ChangeCredentialsPayload;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.KeyboardUtil;
import com.sydato.android.util.ToastUtil;

import retrofit2.Response;

/**
 * Changes the signed-in user's password: the current one proves the account, the new one
 * replaces it. The screen closes once the server took it.
 */
public class ChangePasswordActivity extends ObservableActivity {

    private EditText currentPassword;
    private EditText newPassword;
    private View loading;
    /**
     * Created once in onCreate with changePasswordCallback, so every request from this screen
     * reports back there.
     */
    private RestClient restClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);

        currentPassword = (EditText) findViewById(R.id.currentPassword);
        newPassword = (EditText) findViewById(R.id.newPassword);
        loading = findViewById(R.id.loadingChangePassword);
        // changePasswordCallback is a field initialiser, which runs when the activity is
        // constructed, before onCreate, so it is not null here.
        restClient = new RestClient(changePasswordCallback);

        findViewById(R.id.changePasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar just closes the screen, the same as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void changePassword() {
        KeyboardUtil.hideKeyboard(this, newPassword);
        loading.setVisibility(View.VISIBLE);
        // Sends the session data from SessionState together with a payload of the current user's
        // email, the current password and the new one, all read at tap time. With no current user,
        // the email is null.
        restClient.requestAsync(AccountApi.class, "changeCredentials",
                SessionState.getInstance(this).getData(),
                new ChangeCredentialsPayload(
                        GlobalsUtil.CURRENT_USER != null ? GlobalsUtil.CURRENT_USER.getEmail() : null,
                        currentPassword.getText().toString(),
                        newPassword.getText().toString()));
    }

    private final RestClient.RestCallback changePasswordCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // Every callback hides the loading view first, so it never stays up after a reply.
            loading.setVisibility(View.GONE);
            ToastUtil.showToastBottom(ChangePasswordActivity.this, R.string.PASSWORD_CHANGED);
            finish();
        }

        @Override
        public void onFailure(Response<Object> response) {
            loading.setVisibility(View.GONE);
            // 401/403: the current password is wrong; 400: the new one is not accepted.
            if (response.code() == 401 || response.code() == 403) {
                ToastUtil.showToastBottom(ChangePasswordActivity.this, R.string.INCORRECT_CREDENTIALS);
            } else if (response.code() == 400) {
                ToastUtil.showToastBottom(ChangePasswordActivity.this, R.string.PASSWORD_REQUIREMENTS_TEXT);
            } else {
                ToastUtil.showToastBottom(ChangePasswordActivity.this, R.string.ERROR_CHECK_CONNECTION);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            loading.setVisibility(View.GONE);
            ToastUtil.showToastBottom(ChangePasswordActivity.this, R.string.ERROR_CHECK_CONNECTION);
        }
    };
}
