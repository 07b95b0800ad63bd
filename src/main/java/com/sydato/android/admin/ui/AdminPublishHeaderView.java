/*
 * A header view that shows whether the current guide has unpublished changes and lets an admin
 * publish them. The constructor reads the guide id from the hosting Activity's intent. ButterKnife
 * fills the child view fields after inflation. setUpdatesPending switches the title, message, icon
 * and action button between the two states. A click on the action shows a loading overlay and
 * sends an asynchronous publish request with this view as its callback, so onResponse or onFailure
 * hides the overlay and either shows the published state or an error dialog.
 */
package com.sydato.android.admin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydato.android.R;
import com.sydato.android.admin.util.AdminAPIUtil;
import com.sydato.android.admin.util.AdminApi;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The view is both the click handler for its action and the Retrofit callback for the publish
 * request it sends, so each publish result comes back to this same instance.
 */
public class AdminPublishHeaderView extends FrameLayout implements View.OnClickListener, Callback<ResponseBody> {
    /**
     * These fields are null until ButterKnife.bind runs in onFinishInflate, so setUpdatesPending
     * and onClick must not be called before inflation finishes.
     */
    @BindView(R.id.loadingOverlay) View loadingOverlay;
    @BindView(R.id.action) View action;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.titleIcon) ImageView titleIcon;
    @BindView(R.id.message) TextView message;

    private String productIdentifier;
    /**
     * Stays 0 when the intent has no extras, carries no guide, or parsing it throws.
     */
    private int guideId;
    private final AdminApi api = AdminAPIUtil.getAdminApi();

    public AdminPublishHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In a design-tool preview there is no real intent to read, and extractIntentExtras casts
        // the context to Activity.
        if (isInEditMode()) {
            return;
        }

        extractIntentExtras();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the @BindView fields and wires the debounced click on the action view to onClick.
        ButterKnife.bind(this);
    }

    public void setUpdatesPending(final boolean updatesPending) {
        // Clears any overlay left from a publish click. For example, true shows the unpublished
        // title with the action button and hides the icon, while false shows the published title
        // with the icon and hides the button.
        if (loadingOverlay.getVisibility() == View.VISIBLE) {
            loadingOverlay.setVisibility(View.GONE);
        }
        title.setText(updatesPending ? R.string.UNPUBLISHED_UPDATES_EXCLAMATION : R.string.PUBLISHED);
        message.setText(updatesPending ? R.string.PUBLISH_TO_MAKE_THEM_LIVE : R.string.THIS_GUIDE_IS_UP_TO_DATE);
        titleIcon.setVisibility(updatesPending ? GONE : VISIBLE);
        action.setVisibility(updatesPending ? VISIBLE : GONE);
    }

    @Override
    @OnClick
    public void onClick(final View v) {
        // The overlay stays up until onResponse or onFailure hides it.
        loadingOverlay.setVisibility(View.VISIBLE);
        // enqueue runs the request asynchronously, and on Android Retrofit delivers the callbacks
        // on the main thread, so they may touch views directly.
        api.publish(guideId, SessionState.getInstance(getContext()).getData(), getResources().getString(R.string.app_id)).enqueue(this);
    }

    private void extractIntentExtras() {
        // The view must be inflated with an Activity as its context, because this cast sits
        // outside the try block.
        if (getContext() != null && ((Activity) getContext()).getIntent() != null) {
            final Bundle extras = ((Activity) getContext()).getIntent().getExtras();
            if (extras != null) {
                // Any RuntimeException from parsing the extras is printed and swallowed, which
                // leaves guideId at its default of 0.
                try {
                    final Guide guide = new GuideParams(extras).getGuide();
                    guideId = guide != null ? guide.getGuideId() : 0;
                    productIdentifier = guide != null ? guide.getProductIdentifier() : "";
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        loadingOverlay.setVisibility(View.GONE);
        // isSuccessful is true only for 2xx codes. On success the header switches to its published
        // state and the published flag is recorded globally.
        if (response.isSuccessful()) {
            setUpdatesPending(false);
            GlobalsUtil.setGuideIsPublished(true);
        } else {
            // On an error status the header keeps its pending state, so the publish button stays
            // visible for another try.
            new AlertDialog.Builder(AdminPublishHeaderView.this.getContext())
                    .setTitle(R.string.UNABLE_TO_PUBLISH_TITLE)
                    .setMessage(R.string.UNABLE_TO_PUBLISH_MESSAGE)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    @Override
    public void onFailure(final Call<ResponseBody> call, final Throwable t) {
        // Retrofit calls onFailure when no HTTP response was obtained, which is why the
        // no-internet message is shown here.
        loadingOverlay.setVisibility(View.GONE);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.UNABLE_TO_PUBLISH_TITLE)
                .setMessage(R.string.UNABLE_TO_PUBLISH_NO_INTERNET_MESSAGE)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
