/*
 * Hosts the discovery screen, whose DiscoveryView handles scan, search and code entry. On creation
 * it inflates the view, applies any redeem-mode extras, signs out a current user whose ids are
 * invalid, and on a first launch of a normal build starts a deferred download check. That check's
 * listener callback opens the download details for a waiting guide, or otherwise the onboarding
 * tutorial, so onboarding is only reached through that callback. startRedeemMode opens the screen
 * with code entry active for a given guide, and the popup menu opens the options or debug settings
 * screens.
 */
package com.sydato.android.app.activity.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.GuidebookOptionsActivity;
import com.sydato.android.app.activity.SignInProvider;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.onboarding.OnboardingActivity;
import com.sydato.android.app.activity.settings.SettingsActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.ui.view.PopUpMenuView;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ToastUtil;
import com.sydato.android.util.Util1;

public class DiscoveryActivity extends ObservableActivity implements SignInProvider, DeferredDownloadHelper.DeferredDownloadListener, PopUpMenuView.Listener {
    private static final String GUIDE_ID = "guideId";
    private static final String DOWNLOAD_METHOD = "DOWNLOAD_METHOD";
    private static final String REDEEM_MODE = "REDEEM_MODE";
    private static final int REQUEST_CODE_ONBOARDING = 10;

    private DiscoveryView view;
    private DeferredDownloadHelper deferredDownloadHelper;


    public static void start(Context context) {
        AppStateUtil.onMyGuides(context);

        Intent intent = new Intent(context, DiscoveryActivity.class);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity; the screen slides in from
     * the bottom while the caller's screen holds.
     */
    public static void startRedeemMode(Context context, int guideId, String downloadMethod) {
        Intent intent = new Intent(context, DiscoveryActivity.class);
        intent.putExtra(REDEEM_MODE, true);
        intent.putExtra(GUIDE_ID, guideId);
        intent.putExtra(DOWNLOAD_METHOD, downloadMethod);

        Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_in_from_bottom, R.anim.hold).toBundle();
        ActivityCompat.startActivity((Activity) context, intent, bundle);
    }

    @Override
    public void onBackPressed() {
        // Back closes the first active mode in the order scan, search, code, and leaves the
        // activity only when none of them was active.
        if (view.deactivateScan()) return;
        if (view.deactivateSearch()) return;
        if (view.deactivateCode()) return;

        super.onBackPressed();
    }

    @Override
    public String getSignInText() {
        String appNameInSentence = Build.getAppNameInSentence(this);

        return getResources().getString(R.string.NETWORK_WITH_OTHERS_ON, appNameInSentence);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_discovery);
        view = (DiscoveryView) findViewById(R.id.container);
        extractIntentExtras(getIntent());
        // A user with id 0 or an empty legacy id is treated as invalid and signed out; a null user
        // skips the check.
        if (GlobalsUtil.CURRENT_USER != null && (GlobalsUtil.CURRENT_USER.getId() == 0
                || TextUtils.isEmpty(GlobalsUtil.CURRENT_USER.getIdLegacy()))) {
            ToastUtil.showToastBottom(getApplicationContext(), "Invalid User ID");
            // Sign the invalid user out
            AppStateUtil.onUserSignedOut(getApplicationContext());
        }
        // The helper is created only here, so onDeferredDownloadWaiting relies on this branch
        // having run before it reads from the helper.
        if (Build.isNormal(this) && AppStateUtil.isFirstLaunch(this)) {
            deferredDownloadHelper = new DeferredDownloadHelper(this);
            deferredDownloadHelper.checkForDownload(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        extractIntentExtras(intent);
    }

    private void showOnboardingIfNeeded() {
        boolean normalBuild = Build.isNormal(this);
        // doOnce keyed on MAIN_TUTORIAL limits the tutorial to the first time this is reached on a
        // normal build.
        if (normalBuild && Util1.doOnce("MAIN_TUTORIAL", this)) {
            OnboardingActivity.startForResult(this, REQUEST_CODE_ONBOARDING);
        }
    }

    private void showDeferredDownload(int guideId, String guideUri) {
        // The guide URI from the deferred check is passed along as the URI extra, with one_step as
        // the download method.
        Intent intent = DownloadDetailsActivity.makeIntent(guideId, "", this, "one_step");
        intent.putExtra("URI", guideUri);
        startActivity(intent);
    }

    private void extractIntentExtras(Intent intent) {
        if (intent == null) return;

        // Missing extras give false, null and -1, so an intent without redeem mode leaves the view
        // untouched.
        boolean isRedeemedModeIntent = intent.getBooleanExtra(REDEEM_MODE, false);
        String downloadMethod = intent.getStringExtra(DOWNLOAD_METHOD);
        int guideId = intent.getIntExtra(GUIDE_ID, -1);

        if (isRedeemedModeIntent) {
            // Clean from intent so it wont get activated again
            getIntent().removeExtra(REDEEM_MODE);
            getIntent().removeExtra(GUIDE_ID);
            this.view.setGuideForRedeem(guideId, downloadMethod);
            this.view.activateCode();
        }
    }

    @Override
    public void onDeferredDownloadWaiting(boolean guidePresent) {
        // True only when the helper parsed a guide id, so the id and URI read below are both set.
        if (guidePresent) {
            showDeferredDownload(deferredDownloadHelper.getDeferredDownloadId(), deferredDownloadHelper.getDeferredDownloadUri());
        } else {
            showOnboardingIfNeeded();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Unknown item ids return false so the event is not consumed here.
        switch (item.getItemId()) {
            case R.id.settings:
                GuidebookOptionsActivity.start(this);
                return true;
            case R.id.debugSettings:
                SettingsActivity.start(this);
                return true;
        }

        return false;
    }
}
