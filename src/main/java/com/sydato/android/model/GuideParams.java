/*
 * Carries a guide id between screens as an int Bundle entry under guideId and resolves it to a
 * downloaded Guide whenever the guide is needed.
 */
package com.sydato.android.model;

import android.os.Bundle;

import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Params;
import com.sydato.android.util.Util1;

public class GuideParams extends Params {

    public static final String PARAM_GUIDE_ID = "guideId";

    private final int guideId;

    public GuideParams(int guideId) {
        this.guideId = guideId;
    }

    /**
     * Narrowed by a cast, so ids above Integer.MAX_VALUE wrap to a different int.
     */
    public GuideParams(long guideId) {
        this((int) guideId);
    }

    public GuideParams(Bundle args) {
        guideId = Util1.getInt(PARAM_GUIDE_ID, args);
    }

    /**
     * Looks the guide up on each call, so it reflects the current download set and can return
     * whatever the set gives for a guide that is not downloaded.
     */
    public Guide getGuide() {
        return GuideSet.get().getDownloadedWithId(guideId);
    }

    @Override
    public Bundle toBundle() {
        Bundle args = new Bundle();
        args.putInt(PARAM_GUIDE_ID, guideId);
        return args;
    }
}
