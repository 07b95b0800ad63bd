package com.sydato.android.app.activity.guide;

import android.os.Bundle;

import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.Guide;

/**
 * Base activity for screens showing one guide; the guide is read from the intent extras in
 * onCreate, so subclasses can use guide, guideId and productIdentifier after super.onCreate.
 */
public class GuideActivity extends ObservableActivity {

    public Guide guide;
    public long guideId;
    public String productIdentifier;
    private boolean guideUpdateViewApplied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guide is dereferenced right away, so a null from the extras would throw here.
        guide = getGuideFromExtras();
        // A screen already closing for a missing guide (ContainerActivity checks first) reads no
        // more of it.
        if (guide == null && isFinishing()) {
            return;
        }
        guideId = guide.getGuideId();
        productIdentifier = guide.getProductIdentifier();
        CrashlyticsUtil.setKeyGuideId(guide.getGuideId());
    }

    protected Guide getGuideFromExtras() {
        Bundle extras = getIntent().getExtras();
        return new GuideParams(extras).getGuide();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppStateUtil.onGuideOpen(getApplicationContext(), guide);
        // Applied on the first start only, so one GuideUpdateView and listener serve this screen.
        if (!guideUpdateViewApplied) {
            guideUpdateViewApplied = true;
            GuideUpdateView.apply(this);
        }
    }

}
