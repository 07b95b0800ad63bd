/*
 * Builds the guide download details screen and feeds its child views from two network requests. On
 * attach it takes the DownloadDetails held by the DownloadDetailsContext. If the context says no
 * details were provided, a GuideDownloadAdapter fetches guide info, private by code or public by
 * id; otherwise the loading view is dropped at once. A separate GuideDetailsRequest runs in both
 * cases to fill the description, the download button's venue and the map position. Info errors for
 * private guides lead to the redeem flow, optionally after a passphrase dialog; other errors show
 * an error message. An optional extra listener receives each info callback first.
 */
package com.sydato.android.app.activity.discovery.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.guide.GuideVenue;
import com.sydato.android.mapview.LocationViewCompat;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.Venue;
import com.sydato.android.network.GuideDetailsRequest;
import com.sydato.android.network.GuideDownloadAdapter;
import com.sydato.android.network.GuideDownloadError;
import com.sydato.android.network.PrivateGuideDownloadBuilder;
import com.sydato.android.network.PublicGuideDownloadBuilder;
import com.sydato.android.parsing.GuideDetailsResponseDeserializer;
import com.sydato.android.util.GoogleMapsUtil;

import support_retrofit.Callback;
import support_retrofit.RetrofitError;
import support_retrofit.client.Response;

public class DownloadDetailsView extends LinearLayout implements View.OnClickListener, GuideDownloadAdapter.InfoListener {
    private final DownloadDetailsActivity activity;
    private final DownloadDetailsContext detailsContext;
    private final Context baseContext;
    private DownloadDetails downloadDetails;
    /**
     * Defaults to true; when false, a private guide error goes straight to redeem mode without
     * asking.
     */
    private boolean shouldDisplayPassphraseRequiredDialog = true;

    private DownloadDetailsHeaderView header;
    private DownloadDescriptionView description;
    private DownloadLocationView locationView;
    private LocationViewCompat locationMapView;
    private ImageView close;
    private DownloadButton downloadButton;
    private GuideDownloadAdapter.InfoListener extraGuideInfoListener;
    private View loadingView;
    private View progressView;
    private View errorMessage;

    public DownloadDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two casts: the inflating context must be a DownloadDetailsContext whose base context is
        // the DownloadDetailsActivity, or inflation throws ClassCastException.
        this.detailsContext = (DownloadDetailsContext) context;
        this.baseContext = detailsContext.getBaseContext();
        this.activity = (DownloadDetailsActivity) baseContext;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        downloadDetails = detailsContext.getDownloadDetails();
        // Without details up front, the loading view stays until onRetrieveInfo or an error
        // arrives; with them, the map is revealed right away.
        if (!detailsContext.wasDetailsProvided()) {
            requestGuideInfo();
        } else {
            toggleLoadingView(false);
            locationMapView.setVisibility(VISIBLE);
        }
        // The details request runs in both cases; its callback only touches the description, the
        // button venue and the map.
        requestDetails();
        // update reads details.getVenue(), so the context must supply a non-null DownloadDetails
        // here.
        update(downloadDetails);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.close) {
            handleClose();
        } else if (viewId == R.id.locationmap || viewId == R.id.details_location) {
            handleMapClick();
        }
    }

    //callbacks

    @Override
    public void onRetrieveInfo(GuideDetails guideDetails) {
        // The extra listener is told before this view changes its own state.
        if (extraGuideInfoListener != null) {
            extraGuideInfoListener.onRetrieveInfo(guideDetails);
        }
        toggleLoadingView(false);
        locationMapView.setVisibility(VISIBLE);
        // Relies on downloadDetails having been set in onAttachedToWindow; the object returned by
        // transferFrom is what gets displayed.
        update(downloadDetails.transferFrom(guideDetails));
    }

    @Override
    public void onRetrieveInfoError(GuideDownloadError e) {
        if (extraGuideInfoListener != null) {
            extraGuideInfoListener.onRetrieveInfoError(e);
        }
        // A private guide error sends the user to redeem mode, which also finishes this screen.
        if (e.isPrivateGuideError()) {
            showNeedRedeemDialog();
        } else {
            showErrorMessage();
        }
    }

    //public methods

    public void setShouldDisplayPassphraseRequiredDialog(boolean shouldDisplayPassphraseRequiredDialog) {
        this.shouldDisplayPassphraseRequiredDialog = shouldDisplayPassphraseRequiredDialog;
    }

    public void setExtraGuideInfoListener(GuideDownloadAdapter.InfoListener extraGuideInfoListener) {
        this.extraGuideInfoListener = extraGuideInfoListener;
    }


    //non-public methods

    private void bindView() {
        header = (DownloadDetailsHeaderView) findViewById(R.id.details_header);
        description = (DownloadDescriptionView) findViewById(R.id.details_description);
        locationView = (DownloadLocationView) findViewById(R.id.details_location);
        locationView.setOnClickListener(this);
        locationMapView = (LocationViewCompat) findViewById(R.id.locationmap);
        locationMapView.setOnClickListener(this);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);
        downloadButton = (DownloadButton) findViewById(R.id.downloadButtonView);
        loadingView = findViewById(R.id.loading_view);
        progressView = findViewById(R.id.progress_view);
        errorMessage = findViewById(R.id.error_message);
    }

    private void update(DownloadDetails details) {
        header.update(details);
        Venue venue = details.getVenue();
        // Without a venue the location row gets an empty string, which DownloadLocationView hides,
        // and the map keeps its previous position.
        this.locationView.update(venue == null ? "" : details.getVenue().getDisplayString());
        if (venue != null) {
            locationMapView.setLocation(venue.latitude, venue.longitude);
        }
        downloadButton.update();
    }

    private void toggleLoadingView(boolean showLoading) {
        // progressView becomes visible either way; only the loading overlay follows the flag.
        loadingView.setVisibility(showLoading ? VISIBLE : GONE);
        progressView.setVisibility(VISIBLE);
    }

    private void showErrorMessage() {
        errorMessage.setVisibility(VISIBLE);
        // The error message takes the place of the progress content.
        progressView.setVisibility(GONE);
    }

    private void requestGuideInfo() {
        String code = detailsContext.getCode();
        long id = detailsContext.getId();
        // A non-empty code selects the private builder keyed by that code; otherwise the public
        // builder gets the id narrowed to int, e.g. empty code and id 5 gives a public request for
        // guide 5.
        GuideDownloadAdapter adapter = new GuideDownloadAdapter(
                baseContext,
                !TextUtils.isEmpty(code)
                        ? new PrivateGuideDownloadBuilder(code, baseContext)
                        : new PublicGuideDownloadBuilder((int) id, baseContext));

        // The listener is set before retrieveInfo so that both result callbacks reach this view.
        adapter.setInfoListener(this);
        adapter.retrieveInfo();
    }

    private void requestDetails() {
        new GuideDetailsRequest(baseContext, detailsContext.getId(), new GuideDetailsRequestCallback()).queue();
    }

    private class GuideDetailsRequestCallback implements Callback<GuideDetailsResponseDeserializer.GuideDetailsResponse> {
        @Override
        public void success(GuideDetailsResponseDeserializer.GuideDetailsResponse guideDetailsResponse, Response response) {
            description.update(guideDetailsResponse.getDescription());
            GuideVenue location = guideDetailsResponse.getLocation();
            downloadButton.setVenue(location);
            // Coordinates are narrowed to float for LocationViewCompat, and the map is shown even
            // if guide info is still loading.
            locationMapView.setLocation(location.getLatitude().floatValue(), location.getLongitude().floatValue());
            locationMapView.setVisibility(VISIBLE);
        }

        @Override
        public void failure(RetrofitError error) {

        }
    }

    private void handleClose() {
        activity.finish();
    }

    private void handleMapClick() {
        // The map click and the location row click both open the native map for the
        // downloadDetails this view holds.
        GoogleMapsUtil.startNativeMap(activity, downloadDetails);
    }

    private void showNeedRedeemDialog() {
        // When the dialog is shown, redeem mode starts only after the user confirms with OK.
        if (shouldDisplayPassphraseRequiredDialog) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.PASSPHRASE_REQUIRED)
                    .setMessage(R.string.PASSPHRASE_DESCRIPTION)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startReedemMode();
                        }
                    })
                    .show();
        } else {
            startReedemMode();
        }
    }

    private void startReedemMode() {
        // Redirect to the redeem mode and close this screen
        DiscoveryActivity.startRedeemMode(
                baseContext,
                (int)detailsContext.getId(),
                activity.getIntent().getStringExtra("DOWNLOAD_CONTEXT"));
        activity.finish();
    }
}
