/*
 * A screen showing a guide's download details. It is started by guide id, by redeem code, by
 * launch URI, or with full GuideDetails passed as a sticky EventBus event. onCreate reads intent
 * extras, takes any sticky DownloadDetails, then inflates the layout through a
 * DownloadDetailsContext that carries those details to the child views. Saving state writes the
 * fields to the Bundle and posts the details as a sticky event again, and onResume removes it.
 * finish slides the content out first unless finishNoAnimation was called or the content is
 * hidden.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.android.activity.LayoutInterceptor;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.mapview.LocationViewCompat;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.network.GuideDownloadAdapter;
import com.sydato.android.network.GuideDownloadError;
import com.sydato.android.util.DisplayUtil;

import de.greenrobot.event.EventBus;

public class DownloadDetailsActivity extends ObservableActivity implements GuideDownloadAdapter.InfoListener {

    /**
     * Public extra keys; the presenter reads DOWNLOAD_CONTEXT, CATEGORY and URI from this
     * activity's intent.
     */
    public static final String DOWNLOAD_CONTEXT = "DOWNLOAD_CONTEXT";
    public static final String CATEGORY = "CATEGORY";
    public static final String URI = "URI";

    private static final String GUIDE_ID = "guideId";
    private static final String REDEEM_CODE = "redeemCode";
    private static final String PARAM_LAUNCH_URI = "LAUNCH_URI";
    private static final String START_GONE = "startGone";
    private static final String SHOULD_DISPLAY_PASSPHRASE_REQUIRED_DIALOG = "shouldDisplayPassphraseRequiredDialog";

    /**
     * From the intent (-1 when absent) or, when sticky details were found, from those details.
     */
    private long guideId;
    private String code;
    private long ownerId;
    private String launchString;
    private DownloadDetails downloadDetails;
    /**
     * The first finish call animates, and the animation's end calls finish again, which then
     * really finishes.
     */
    private boolean animateFirst = true;
    private boolean startGone = false;
    private boolean shouldDisplayPassphraseRequiredDialog = true;
    private String downloadContext;
    private String category;
    private String uri;

    private Context context;
    private View rootView;
    private DownloadDetailsView downloadDetailsView;
    private LocationViewCompat locationMapView;
    /**
     * True only when sticky DownloadDetails were found in extractDownloadDetails.
     */
    private boolean detailsProvided = false;

    public static void start(Context context, int guideId, boolean startGone, boolean shouldDisplayPassphraseRequiredDialog) {

        Intent intent = new Intent(context, DownloadDetailsActivity.class);
        intent.putExtra(GUIDE_ID, guideId);
        // With startGone the content stays hidden until onRetrieveInfo shows it.
        intent.putExtra(START_GONE, startGone);
        intent.putExtra(SHOULD_DISPLAY_PASSPHRASE_REQUIRED_DIALOG, shouldDisplayPassphraseRequiredDialog);
        context.startActivity(intent);

    }

    public static void start(Context context, GuideDetails guideDetails) {
        Intent intent = new Intent(context, DownloadDetailsActivity.class);
        // The details travel as a sticky event, not as an extra; the intent has no GUIDE_ID, so
        // extractDownloadDetails takes the sticky one.
        transferDetails(guideDetails);
        context.startActivity(intent);
    }

    public static Intent makeIntent(Context context, GuideDetails guideDetails, String downloadContext, String category) {
        Intent intent = new Intent(context, DownloadDetailsActivity.class);
        intent.putExtra(DOWNLOAD_CONTEXT, downloadContext);
        intent.putExtra(CATEGORY, category);

        transferDetails(guideDetails);

        return intent;
    }

    public static Intent makeIntent(int guideId, String code, Context context,
            String downloadContext) {
        Intent intent = new Intent(context, DownloadDetailsActivity.class);
        // The code is stored under the launch URI key, not under REDEEM_CODE.
        intent.putExtra(PARAM_LAUNCH_URI, code);
        intent.putExtra(GUIDE_ID, guideId);
        intent.putExtra(DOWNLOAD_CONTEXT, downloadContext);
        return intent;
    }

    public static Intent makeIntent(String code, Context context, String downloadContext) {
        Intent intent = new Intent(context, DownloadDetailsActivity.class);
        intent.putExtra(REDEEM_CODE, code);
        intent.putExtra(DOWNLOAD_CONTEXT, downloadContext);
        return intent;
    }

    public static void transferDetails(GuideDetails guide) {
        DownloadDetails guideDetails = new DownloadDetails();
        guideDetails.transferFrom(guide);
        // A sticky event stays on the bus until removed, so the activity created later can still
        // read it.
        EventBus.getDefault().postSticky(guideDetails);
    }

    @Override
    public void onRetrieveInfo(GuideDetails guide) {
        // Reveals content that startGone kept hidden.
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRetrieveInfoError(GuideDownloadError err) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Data is extracted before inflation because the views read the details through their
        // context while they are built.
        setView(extractPassedData(savedInstanceState));

        locationMapView = (LocationViewCompat)findViewById(R.id.locationmap);
        setMapViewParams();
        locationMapView.onCreate(savedInstanceState);

        rootView = findViewById(R.id.rootView);
        rootView.setVisibility(startGone ? View.GONE : View.VISIBLE);

        downloadDetailsView = (DownloadDetailsView) rootView.findViewById(R.id.downloadDetailsView);
        downloadDetailsView.setShouldDisplayPassphraseRequiredDialog(shouldDisplayPassphraseRequiredDialog);
        downloadDetailsView.setExtraGuideInfoListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Details posted on save are not needed once this same instance comes back.
        EventBus.getDefault().removeStickyEvent(downloadDetails);
        locationMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(GUIDE_ID, guideId);
        outState.putString(REDEEM_CODE, code);
        outState.putString(PARAM_LAUNCH_URI, launchString);
        outState.putString(DOWNLOAD_CONTEXT, downloadContext);
        outState.putString(CATEGORY, category);
        outState.putString(URI, uri);
        outState.putBoolean(START_GONE, startGone);
        outState.putBoolean(SHOULD_DISPLAY_PASSPHRASE_REQUIRED_DIALOG, shouldDisplayPassphraseRequiredDialog);
        // Posted so a recreated instance can take the details in extractDownloadDetails.
        EventBus.getDefault().postSticky(downloadDetails);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // This runs after onCreate, so the views were already built from intent values; only the
        // fields are overwritten.
        guideId = savedInstanceState.getLong(GUIDE_ID);
        code = savedInstanceState.getString(REDEEM_CODE);
        launchString = savedInstanceState.getString(PARAM_LAUNCH_URI);
        downloadContext = savedInstanceState.getString(DOWNLOAD_CONTEXT);
        category = savedInstanceState.getString(CATEGORY);
        uri = savedInstanceState.getString(URI);
        startGone = savedInstanceState.getBoolean(START_GONE);
        shouldDisplayPassphraseRequiredDialog = savedInstanceState.getBoolean(SHOULD_DISPLAY_PASSPHRASE_REQUIRED_DIALOG);
    }

    // Private Methods
    private DownloadDetails extractPassedData(Bundle savedInstanceState) {
        extractIntentExtras();
        return extractDownloadDetails(savedInstanceState);
    }

    private void extractIntentExtras() {
        if (this.getIntent() != null) {
            // Read as int with -1 as default, though it is saved as a long.
            guideId = this.getIntent().getIntExtra(GUIDE_ID, -1);
            launchString = this.getIntent().getStringExtra(PARAM_LAUNCH_URI);
            code = this.getIntent().getStringExtra(REDEEM_CODE);
            downloadContext = this.getIntent().getStringExtra(DOWNLOAD_CONTEXT);
            category = this.getIntent().getStringExtra(CATEGORY);
            uri = this.getIntent().getStringExtra(URI);
            startGone = this.getIntent().getBooleanExtra(START_GONE, false);
            shouldDisplayPassphraseRequiredDialog = this.getIntent().getBooleanExtra(SHOULD_DISPLAY_PASSPHRASE_REQUIRED_DIALOG, true);
        }
    }

    private DownloadDetails extractDownloadDetails(Bundle savedInstanceState) {
        // Details from a sticky event (a launch with details, or this screen's own saved state)
        // supply the guide id. A fresh launch by guide id carries none, so a sticky left by
        // another instance's onSaveInstanceState stays for that instance.
        if (savedInstanceState == null && getIntent() != null && getIntent().hasExtra(GUIDE_ID)) {
            downloadDetails = null;
        } else {
            downloadDetails = EventBus.getDefault().removeStickyEvent(DownloadDetails.class);
        }
        if (downloadDetails != null) {
            detailsProvided = true;
            guideId = downloadDetails.getId();
        } else {
            detailsProvided = false;
            downloadDetails = new DownloadDetails();
        }
        // -1 when the details carry no owner id.
        ownerId = downloadDetails != null && downloadDetails.getOwnerId() != null ? downloadDetails.getOwnerId() : -1L;
        // The details are then given the id, code and launch URI from the intent; for sticky
        // details the id is unchanged.
        downloadDetails.setId(guideId);
        downloadDetails.setCode(code);
        downloadDetails.setLaunchUri(launchString);
        return downloadDetails;
    }

    private void setView(DownloadDetails guide) {
        this.setContentView(createView(guide));
    }

    private View inflate(DownloadDetailsContext context, LayoutInflater inflater, ViewGroup parent, int layout) {

        // The inflater is wrapped with the custom context so the inflated views receive
        // DownloadDetailsContext as their context.
        inflater = context.wrap(inflater);
        LayoutInterceptor.apply(inflater);
        // attachToRoot is false; the decor view only supplies the layout params.
        View view = inflater.inflate(layout, parent, false);
        return view;

    }

    private View createView(DownloadDetails details) {
        return this.inflate(new DownloadDetailsContext(context, details, detailsProvided),
                this.getLayoutInflater(), (ViewGroup)getWindow().getDecorView(),
                R.layout.activity_download_details);
    }

    @Override
    public void finish() {
        // The first call with visible content starts the slide-out, and the animation's end calls
        // finish again with animateFirst now false.
        if (animateFirst && rootView.getVisibility() == View.VISIBLE) {
            animateFirst = false;
            animateFinish();
        } else {
            super.finish();
        }
    }

    public void finishNoAnimation() {
        // Clearing the flag makes finish go straight to super.finish.
        animateFirst = false;
        finish();
    }

    private void animateFinish() {
        locationMapView.hideLocationViewCompat();
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_to_bottom);
        anim.setAnimationListener(animationListener);
        rootView.startAnimation(anim);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the content so it does not flash back once the animation ends.
            rootView.setVisibility(View.GONE);
            DownloadDetailsActivity.this.finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private void setMapViewParams() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)locationMapView.getLayoutParams();
        // An empty location view wraps its content; otherwise the map gets a fixed height of 100
        // dp.
        layoutParams.height = locationMapView.isEmptyLocationView() ? ViewGroup.LayoutParams.WRAP_CONTENT : DisplayUtil.dpToPx(this,100);
        locationMapView.setLayoutParams(layoutParams);
    }
}
