/*
 * Drives the download button. On a click it opens a guide that is already stored, cancels a
 * running request, or starts a new one through a GuideDownloadAdapter, and it receives that
 * adapter's callbacks and EventBus progress events. Two fields share the state: adapter is
 * non-null while a request exists, and downloading is non-null from onDownloadStarted until a
 * cancel or an error. A started download queues analytics events built from intent extras, UTM
 * query parameters and the distance to the venue. A finished download opens the guide and closes
 * the details activity.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.sydato.android.R;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.guide.GuideVenue;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.network.GuideDownloadAdapter;
import com.sydato.android.network.PrivateGuideDownloadBuilder;
import com.sydato.android.network.PublicGuideDownloadBuilder;
import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GuideDownloading;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.LocationTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadButtonPresenter implements DownloadGuide.Listener {
    /**
     * Set in initiateDownload and cleared in cancelDownload; handleDownloadAction uses it to
     * choose between cancelling and starting.
     */
    private GuideDownloadAdapter adapter;

    private DownloadButton view;

    private DownloadDetailsContext detailsContext;
    private DownloadDetailsActivity activity;
    private GuideDetails details;
    /**
     * Progress record of the current download, matched by product identifier against bus events;
     * set in onDownloadStarted and cleared on cancel or error.
     */
    private GuideDownloading downloading;

    private GuideVenue venue;
    private LocationTracker locationTracker;

    public DownloadButtonPresenter(DownloadButton view) {
        this.view = view;
        // The view must be inflated with a DownloadDetailsContext whose base context is the
        // DownloadDetailsActivity, otherwise these casts throw ClassCastException.
        detailsContext = (DownloadDetailsContext) view.getContext();
        activity = (DownloadDetailsActivity) detailsContext.getBaseContext();
        locationTracker = new LocationTracker(activity);
    }

    public void onEventMainThread(GuideSaveProgress event) {
        // Events for other product identifiers are ignored, and so is any event that arrives
        // before onDownloadStarted, when downloading is still null.
        if (downloading != null && event.productIdentifier.equals(downloading.getProductIdentifier())) {
            downloading.setDownloaded(event.downloaded);
            showGuideDownloading(downloading);
        }
    }

    public void onEventMainThread(GuideSizeReceived event) {
        if (downloading != null && event.productIdentifier.equals(downloading.getProductIdentifier())) {
            downloading.setSize(event.size);
        }
    }

    @Override
    public void onDownloadStarted(String productIdentifier, long guideId, long ownerId) {
        // The guide id is narrowed to int here, so ids beyond the int range would wrap.
        downloading = new GuideDownloading(productIdentifier, (int) guideId, "", ownerId);
        createDownloadEvent(guideId, productIdentifier, ownerId);

        TrackedSessionManager.getInstance(null).startSession(productIdentifier);
    }

    @Override
    public void onDownloadFinished(String productIdentifier, long guideId) {
        // Nothing is launched if the activity is already finishing, for example after the user
        // left the screen during the download.
        if (!this.activity.isFinishing())
            launchGuide();
    }

    @Override
    public void onDownloadCancelled(String productIdentifier, long guideId, long ownerId) {
        // A noop
    }

    @Override
    public void onDownloadError(String productIdentifier, long guideId, String error) {
        // isDownloading turns false and later progress events are dropped; adapter keeps its
        // value.
        downloading = null;
    }


    /**
     * This method should not be called unless the user has clicked the download button. Consider
     * using viewUpdate() to update the view.
     */
    public void handleDownloadAction() {
        // The stored-guide check comes first, so a click after a finished download opens the guide
        // instead of starting it again.
        if (this.alreadyExists(detailsContext.getId())) {
            launchGuide();
        } else if (adapter != null) {
            cancelDownload();
        } else {
            initiateDownload();
        }
    }

    public boolean isDownloading() {
        return downloading != null;
    }

    public void setVenue(GuideVenue venue) {
        this.venue = venue;
    }

    protected void viewUpdate() {
        // Only switches the label for a stored guide; in any other case the label is left
        // unchanged.
        if (this.alreadyExists(detailsContext.getId())) {
            view.setDownloadedText();
        }
    }


    /*******************************************************************
     * Private Methods
     ******************************************************************/
    private void initiateDownload() {
        String code = detailsContext.getCode();

        details = detailsContext.getDownloadDetails();

        // Picks the adapter's source: details handed to the screen, else a public download by
        // guide id when there is no redeem code, else a private download by code.
        if (details != null) {
            adapter = new GuideDownloadAdapter(detailsContext, details);
        } else if (TextUtils.isEmpty(code)) {
            adapter = new GuideDownloadAdapter(detailsContext, new PublicGuideDownloadBuilder((int) detailsContext.getId(), detailsContext.getBaseContext()));
        } else {
            adapter = new GuideDownloadAdapter(detailsContext, new PrivateGuideDownloadBuilder(code, detailsContext.getBaseContext()));
        }

        adapter.setDownloadListener(this);
        adapter.requestDownload();
    }

    private void cancelDownload() {
        if (adapter != null) {
            adapter.cancelDownload();
            // Clearing both fields makes the next click start a fresh download.
            adapter = null;
            downloading = null;
        }
    }

    private void showGuideDownloading(GuideDownloading downloading) {
        final float progress = downloading.getDownloaded();
        // Zero progress leaves the bar untouched, so it keeps its last value.
        if (progress > 0) {
            view.setProgress(progress);
        }
    }

    private boolean alreadyExists(long guideId) {
        // The guide counts as present only when the set contains the id and also has a downloaded
        // entry for it.
        return GuideSet.get().contains((int) guideId)
                && GuideSet.get().getDownloadedWithId((int) guideId) != null;
    }

    private String getLaunchString(long guideId) {
        return !TextUtils.isEmpty(detailsContext.getLaunchUri()) ? detailsContext.getLaunchUri()
                : "gb://guide/" + guideId;
    }


    private boolean hasUtmInfo() {
        boolean isUtm = false;

        if (this.activity.getIntent() != null) {
            String uri = this.activity.getIntent().getStringExtra(DownloadDetailsActivity.URI);

            if (uri != null) {
                // Any occurrence of "utm" anywhere in the string counts, not only in query
                // parameter names.
                isUtm = uri.contains("utm");
            }
        }

        return isUtm;
    }

    private Uri getUtmUri() {
        if (this.activity.getIntent() != null) {
            String uriString = this.activity.getIntent().getStringExtra(DownloadDetailsActivity.URI);

            if (!TextUtils.isEmpty(uriString)) {
                // sanitize it.
                uriString = uriString.replace("\"", "");
                // Double quotes are stripped before parsing, so a quoted URI string still parses.
                return Uri.parse(uriString);
            }
        }

        return null;
    }

    private List<String> getUtmParameters() {
        List<String> utmParams = new ArrayList<>();
        if (getUtmUri() == null) {
            // With no URI an empty list is returned and no query is read.
            return Collections.emptyList();
        } else {
            for (String queryParameter : getUtmUri().getQueryParameterNames()) {
                // A substring match, so a name such as "x_utm_y" is also taken.
                if (queryParameter.contains("utm_")) {
                    utmParams.add(queryParameter);
                }
            }
        }
        return utmParams;
    }

    private void launchGuide() {
        Intent intent = UriLauncher.getIntent(this.getLaunchString(
                detailsContext.getId()), detailsContext.getBaseContext());
        Bundle startAnim = ActivityOptionsCompat
                .makeCustomAnimation(detailsContext.getBaseContext(),
                        R.anim.slide_in_from_bottom, R.anim.hold)
                .toBundle();
        // Opens the guide with a slide-in animation, then closes this screen through
        // finishNoAnimation so it skips its own slide-out.
        ActivityCompat.startActivity(activity, intent, startAnim);
        activity.finishNoAnimation();
    }

    private void createDownloadEvent(long guideId, String productIdentifier, long ownerId) {
        // A null or empty identifier becomes "" so the contains check and queueing below never see
        // null; the case is logged to Crashlytics.
        if (TextUtils.isEmpty(productIdentifier)) {
            productIdentifier = "";
            Crashlytics.log(String.format("product identifier was null or empty for guideId=%s ownerId=%s", guideId, ownerId));
        }

        boolean isPreview = productIdentifier.contains("_preview");

        String downloadContext = "";
        String category = "";

        Intent context = this.activity.getIntent();
        if (context != null) {
            downloadContext = context.getStringExtra(DownloadDetailsActivity.DOWNLOAD_CONTEXT);
            category = context.getStringExtra(DownloadDetailsActivity.CATEGORY);
        }

        //reset variables from no downloadcontext or category
        if (TextUtils.isEmpty(downloadContext)) {
            // Defaults: no context gives "root"; context "Museums" with no category and not a
            // non-category name gives category "Museums" and context "browse".
            downloadContext = "root";
        } else if (TextUtils.isEmpty(category)
                && !AnalyticsTrackerUtil.isNonCategoryName(downloadContext)) {
            category = downloadContext;
            downloadContext = "browse";
        }

        TrackerEvent event = new TrackerEventBuilder()
                .setEvent("GuideDownload")
                .addProperty("guide_id", guideId)
                .addProperty("download_method", downloadContext)
                .addProperty("detail_view_presented", true)
                .addProperty("did_complete", true)
                .addProperty("gating_method", detailsContext.getCode() != null && !detailsContext.getCode().isEmpty() ? "code" : "public")
                .build();

        // add utm params, if they exist.
        if (hasUtmInfo()) {
            Uri utmParams = getUtmUri();
            if (utmParams != null) {
                for (String queryParameter : getUtmParameters()) {
                    event.addProperty(queryParameter, utmParams.getQueryParameter(queryParameter));
                }
            }
        }

        // The distance is only added when both a last known user location and a venue exist.
        LatLng userLatLng = (locationTracker.getLastKnownLocation() == null) ? null :
                new LatLng(locationTracker.getLastKnownLocation().getLatitude(),
                        locationTracker.getLastKnownLocation().getLongitude());
        if (userLatLng != null &&
                venue != null) {
            LatLng venueLatLng = new LatLng(
                    venue.getLatitude().floatValue(), venue.getLongitude().floatValue());
            float[] distance = new float[1];
            // Location.distanceBetween writes the distance in metres into distance[0].
            Location.distanceBetween(userLatLng.latitude, userLatLng.longitude,
                    venueLatLng.latitude, venueLatLng.longitude, distance);
            event.addProperty("distance_from_guide", distance[0]);
        }

        TrackerEvent secondaryEvent = null;
        // Product identifiers containing "_preview" also get a PreviewGuideDownload event with the
        // same method and guide id.
        if (isPreview) {
            secondaryEvent = new TrackerEventBuilder()
                    .setEvent("PreviewGuideDownload")
                    .addProperty("download_method", downloadContext)
                    .addProperty("guide_id", guideId)
                    .addProperty("did_complete", true)
                    .build();
        }

        // organization_id is added only for positive owner ids; the activity uses -1 when no owner
        // is known.
        if (ownerId > 0L) {
            event.addProperty("organization_id", ownerId);
            if (isPreview) {
                secondaryEvent.addProperty("organization_id", ownerId);
            }
        }

        if (!TextUtils.isEmpty(category)) {
            event.addProperty("category_name", category);
        }

        AnalyticsTrackerUtil.enqueueTrackingEvent(productIdentifier, event);
        if (isPreview) {
            // The secondary event is queued under the identifier with "_preview" appended.
            AnalyticsTrackerUtil.enqueueTrackingEvent(productIdentifier + "_preview", secondaryEvent);
        }
    }

}
