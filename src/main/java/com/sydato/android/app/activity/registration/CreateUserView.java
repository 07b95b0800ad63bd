/*
 * Hosts the profile form for a new account, gathering first name, last name, email and an avatar,
 * and hands user actions to a CreateUserPresenter it builds in its constructor; the presenter
 * drives it back through the public setters, showError, updateLoading and closeView. The only
 * check it makes itself is the email format on submit. The lifecycle sets the order: the
 * constructor registers for activity callbacks, onFinishInflate binds the child views,
 * onAttachedToWindow tells the presenter the view is loaded, and onDetachedFromWindow unregisters
 * and tells the presenter to tear down.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.Credentials;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.PermissionsUtil;

public class CreateUserView extends RelativeLayout implements View.OnClickListener {
    private ObservableActivity activity;
    private final CreateUserPresenter presenter;
    private Credentials credentials;

    private CreateUserInputFieldsView inputFieldsContainer;
    private TextView headerTitle;
    private TextView headerSubtitle;
    private ImageView avatarView;
    private View submit;
    private View progressBar;

    private Snackbar currentSnackbar;

    /**
     * Checks storage permission first, then camera, and asks the presenter for an avatar only when
     * both are granted. A missing permission starts a request. Its grant arrives in
     * activityObserver, which calls the presenter directly without checking the other permission
     * again.
     */
    private final View.OnClickListener avatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!PermissionsUtil.hasReadStoragePermission(getContext())) {
                PermissionsUtil.showReadExternalStoragePermission(activity);
            } else if (!PermissionsUtil.hasCameraPermission(getContext())) {
                PermissionsUtil.showCameraRequest(activity);
            } else {
                presenter.onSelectAvatar();
            }
        }
    };

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.back();
        }
    };

    /**
     * Registered in the constructor and unregistered in onDetachedFromWindow. In between, every
     * activity result reaches the presenter before the base handling runs.
     */
    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            presenter.onReceiveActivityResult(requestCode, resultCode, data);
            return super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only a granted request reaches the switch. A denial or any other request code goes
            // to the base handler with no presenter call.
            if (PermissionsUtil.requestedPermissionGranted(grantResults)) {
                // Permission requests issued for avatar selection
                switch (requestCode) {
                    case 10:
                    case 30:
                        presenter.onSelectAvatar();
                        break;
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    };

    /**
     * Disables submit and shows the progress bar only while loading. The Done action set up in
     * bindView calls onClick directly, so the disabled button does not block it.
     */
    public void updateLoading(boolean loading) {
        submit.setEnabled(!loading);
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns resultCode, with the activity's own starting intent as the data, then finishes the
     * host activity.
     */
    public void closeView(int resultCode) {
        activity.setResult(resultCode, activity.getIntent());
        activity.finish();
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle.setText(headerTitle);
    }

    public void setHeaderSubtitle(String headerSubtitle) {
        this.headerSubtitle.setText(headerSubtitle);
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    /**
     * True when either name has text or the avatar holds a non-placeholder drawable. Example:
     * empty names with the placeholder image give false, while a last name alone gives true.
     */
    public boolean isProfileDataSet() {
        return !TextUtils.isEmpty(inputFieldsContainer.getFirstName()) ||
                !TextUtils.isEmpty(inputFieldsContainer.getLastName()) ||
                (avatarView.getDrawable() != null && !isPlaceholderImage());
    }

    /**
     * Compares the avatar's tag with the placeholder id seeded in bindView, so a new drawable
     * counts as a real avatar only if its tag changes too. The cast unboxes the tag and throws if
     * the tag is null or not an Integer.
     */
    private boolean isPlaceholderImage() {
        return ((int)avatarView.getTag()) == R.drawable.img_placeholder;
    }

    public void setFirstName(String name) {
        inputFieldsContainer.setFirstName(name);
    }

    public void hideFirstName() {
        inputFieldsContainer.hideFirstName();
    }

    public void setLastName(String name) {
        inputFieldsContainer.setLastName(name);
    }

    public void hideLastName() {
        inputFieldsContainer.hideLastName();
    }

    public void setEmail(String email) {
        inputFieldsContainer.setEmail(email);
    }

    public void hideAndClearEmail() {
        inputFieldsContainer.hideAndClearEmail();
    }

    public void setInputCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    /**
     * The context must be an ObservableActivity, or the cast fails. In the layout editor no
     * presenter or activity is set up, which is why onAttachedToWindow checks isInEditMode.
     */
    public CreateUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.isInEditMode()) {
            presenter = null;
        } else {
            this.activity = ((ObservableActivity) context);
            presenter = new CreateUserPresenter(this);
            activity.activityObservable.register(activityObserver);
        }
    }

    /**
     * Dismissing the previous snackbar first keeps at most one error from this view on screen.
     */
    public void showError(String error) {
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
        }
        currentSnackbar = Snackbar.make(this, error, Snackbar.LENGTH_LONG);
        currentSnackbar.show();
    }

    public void showError(int resourceId) {
        showError(getContext().getResources().getString(resourceId));
    }

    @Override
    public void onClick(View view) {
        handleSubmitClick();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();;
        bindView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in edit mode because presenter is null there.
        if (!this.isInEditMode()) {
            presenter.onViewLoad();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        activity.activityObservable.unregister(activityObserver);
        presenter.onViewDestroy();
        super.onDetachedFromWindow();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Lets the presenter store its state before the view's own state goes back to the
        // framework.
        presenter.saveInstanceState();
        return super.onSaveInstanceState();
    }

    private void bindView() {
        inputFieldsContainer = (CreateUserInputFieldsView) this.findViewById(R.id.input_fields_container);
        headerTitle = ((TextView) findViewById(R.id.title));
        headerSubtitle = (TextView) findViewById(R.id.subtitle);
        avatarView = (ImageView) this.findViewById(R.id.avatar);
        // Seeds the tag that isPlaceholderImage reads; without it, the unboxing cast there would
        // meet a null tag.
        avatarView.setTag(R.drawable.img_placeholder);
        submit = this.findViewById(R.id.submit);
        progressBar = findViewById(R.id.progressBar);
        this.findViewById(R.id.avatar_selector).setOnClickListener(avatarListener);
        this.findViewById(R.id.close).setOnClickListener(backListener);

        submit.setOnClickListener(this);

        EditText lastName = (EditText) this.findViewById(R.id.last_name_full);
        // Done on the last-name field submits the form just as a tap on submit would. Returning
        // false keeps the editor's default handling.
        lastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(submit);
                }
                return false;
            }
        });
    }

    private void handleSubmitClick(){
        String fullName = inputFieldsContainer.getFirstName();
        String fullName2 = inputFieldsContainer.getLastName();
        String email = inputFieldsContainer.getEmail();
        // The email is checked only while its field is visible; once hideAndClearEmail has run, it
        // is not checked. Example: a visible field holding "abc" shows the error and focuses the
        // field, while a hidden field passes getEmail's value straight to the presenter.
        if(!AccountUtil.validateEmail(email) && inputFieldsContainer.getEmailVisibility() != GONE) {
            showError(R.string.ENTER_VALID_EMAIL);
            inputFieldsContainer.focusEmail();
        }else{
            presenter.onUserSelectSubmit(fullName, fullName2, email);
        }
    }
}
