/*
 * Starts the enterprise build: launchApp opens the agreement splash or the discovery screen. Then,
 * when Util1.doOnce allows it for its key, it sends one analytics event per guide already on the
 * device, recording each as a bundled download. initializeBuild does nothing for this build.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.AgreementSplashActivity;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Util1;

/**
 * The EnterpriseBuild class implements launchApp() for the enterprise build,
 * showing the agreement splash when needed and otherwise the discovery screen.
 **/
public class EnterpriseBuild extends Build {

    protected EnterpriseBuild(Context context) {
        super(context);
    }

    @Override
    public void initializeBuild() {
    }

    @Override
    public void launchApp() {
        if (AgreementSplashActivity.shouldShowAgreementSplash(getContext())) {
            AgreementSplashActivity.start(getContext());
        }
        else {
            startMainActivity(getContext());
        }

        // The events are sent only when Util1.doOnce returns true for this key, and only after the
        // splash or main screen has been started.
        if (Util1.doOnce("BUNDLED_GUIDE_DOWNLOAD", getContext())) {
            trackBundledGuideDownload();
        }
    }

    private void trackBundledGuideDownload() {
        GuideSet guideSet = GuideSet.get();
        // A null or empty guide set sends no events.
        if ((guideSet != null) && (guideSet.size() > 0)) {
            for (Guide guide : guideSet) {
                // Every property except guide_id is fixed, and each event is sent for the
                // GlobalsUtil.GUIDE_OWNER_ID owner.
                AnalyticsTrackerUtil.trackEvent(
                        new TrackerEventBuilder()
                            .setEvent("GuideDownload")
                            .addProperty("guide_id", Integer.valueOf(guide.getGuideId()))
                            .addProperty("download_method", "bundled")
                            .addProperty("download_duration", "bundled")
                            .addProperty("gating_method", "bundled")
                            .addProperty("detail_view_presented", Boolean.valueOf(false))
                            .addProperty("did_complete", Boolean.valueOf(true))
                            .build(),
                        GlobalsUtil.GUIDE_OWNER_ID);
            }
        }
    }

    /**
     * Public and static, so other code can open the discovery screen without a Build instance.
     */
    public static void startMainActivity(Context context) {
        context.startActivity(new Intent(context, DiscoveryActivity.class));
    }

}
