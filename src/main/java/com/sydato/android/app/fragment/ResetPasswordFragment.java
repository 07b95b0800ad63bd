/*
 * Shows a reset-password form that takes an email address and sends it to the account API's
 * resetPassword call. The email field is prefilled from the host activity's "email" intent extra.
 * The reset button and any editor action on the field both run resetPassword, which checks the
 * address, shows the loading view and starts the async request through a RestClient built in
 * onCreate. The shared callback hides the loading view and then either shows a confirmation
 * dialog, whose OK finishes the activity, or passes the error message to the client. The back and
 * close buttons finish the host activity with two different result codes.
 */
package com.sydato.android.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.RestClient;
import com.sydato.android.rest.api.AccountApi;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.KeyboardUtil;
import com.sydato.android.util.ToastUtil;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Response;

public class ResetPasswordFragment extends Fragment {

    /**
     * Result code set by the close button, distinct from Activity.RESULT_CANCELED, which the back
     * button sets, so the caller can tell the two exits apart.
     */
    public static int RESULT_RESET_CANCELED = 648;

    private View loading;
    private AppCompatAutoCompleteTextView emailField;
    private View resetButton, back, close;
    private RestClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resetPasswordCallback is a field initializer, so it is already assigned when onCreate
        // runs and the client gets a non-null callback.
        client = new RestClient(resetPasswordCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_reset_password, container, false);

        loading = view.findViewById(R.id.loadingResetPassword);
        emailField = (AppCompatAutoCompleteTextView) view.findViewById(R.id.resetPasswordEmail);
        // Prefills the field only when the extra is non-empty, so an absent or blank value leaves
        // the field as inflated.
        String email = getActivity().getIntent().getExtras().getString("email");
        if (!TextUtils.isEmpty(email)) {
            emailField.setText(email);
        }
        // Any editor action, whatever its id or key event, starts a reset and is reported as
        // handled.
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                resetPassword();
                return true;
            }
        });
        AccountUtil.attachEmailAutoCompleter(emailField);

        resetButton = view.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });

        back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackView();
            }
        });

        close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeView();
            }
        });

        return view;
    }

    private void goBackView() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    private void closeView() {
        // The back button sets RESULT_CANCELED instead, so this code is the only sign the user
        // chose to close.
        getActivity().setResult(RESULT_RESET_CANCELED);
        getActivity().finish();
    }

    private Dialog showConfirmationMessage()
    {
        // Only the OK button finishes the host activity; the dialog carries no result code.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.PASSWORD_RESET)
                .setMessage(R.string.RESET_PASSWORD_SUCCESS)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    private RestClient.RestCallback resetPasswordCallback = new RestClient.RestCallback() {
        @Override
        public void onSuccess(Response<Object> response) {
            // Each callback path hides the loading view first, so it never stays visible after a
            // request ends.
            ResetPasswordFragment.this.loading.setVisibility(View.GONE);
            showConfirmationMessage();
        }

        @Override
        public void onFailure(Response<Object> response) {
            ResetPasswordFragment.this.loading.setVisibility(View.GONE);
            // An HTTP error response passes its status message, while a thrown failure below
            // passes the exception's localized message.
            client.onApiCallFailure(getContext(), response.message());
        }

        @Override
        public void onFailure(Throwable t) {
            ResetPasswordFragment.this.loading.setVisibility(View.GONE);
            client.onApiCallFailure(getContext(), t.getLocalizedMessage());
        }
    };

    private void resetPassword()
    {
        KeyboardUtil.hideKeyboard(getContext(), emailField);
        String email = emailField.getText().toString();
        // An address that fails validation only shows a toast; no request is sent and the loading
        // view stays hidden.
        if (!AccountUtil.validateEmail(email)) {
            ToastUtil.showToastBottom(getContext(), R.string.BAD_EMAIL_FORMAT);
        }
        else {
            loading.setVisibility(View.VISIBLE);
            // The body is the raw address as text/plain, not JSON; the method is named by the
            // string "resetPassword" on AccountApi.
            client.requestAsync(AccountApi.class, "resetPassword", RequestBody.create(MediaType.parse("text/plain"), email));
        }
    }

}
