/*
 * Starts an update of one guide through Updater, using the guide and context given at
 * construction. The implicit path first installs an UpdateHandler on UpdateController and starts a
 * new update only when none is already running for the guide's product identifier. The explicit
 * path starts one unconditionally.
 */
package com.sydato.android.messaging;

import android.content.Context;

import com.sydato.android.network.UpdateController;
import com.sydato.android.network.UpdateHandler;
import com.sydato.android.network.Updater;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

public class GuideActivityUpdater {

    private final Context context;
    private final Guide guide;

    public GuideActivityUpdater(Context context, Guide guide) {
        this.context = context;
        this.guide = guide;
    }

    public GuideActivityUpdater(Context context, long guideId) {
        this.context = context;
        // The guide is looked up among downloaded guides, with the long id narrowed to int.
        this.guide = GuideSet.get().getDownloadedWithId((int) guideId);
    }

    public void updateImplicit() {
        UpdateController.setUpdateGuideHandler(new UpdateHandler(guide, context));
        if(!UpdateController.isGuideUpdating(guide.getProductIdentifier())) {
            new Updater(guide, context).update(false);
        }
    }

    public void updateExplicit() {
        new Updater(guide, context).update(true);
    }
}
