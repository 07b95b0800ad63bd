/*
 * Removes an installed guide as a background task. Before running, it cancels the guide's alarms.
 * It then cancels any download of the guide. If no download was in progress, it also resets menu
 * state and tour preferences and clears the guide database and guide-scoped persistence. It then
 * deletes the bundle files. Afterwards it posts GuideDeleted and removes the stored version-check
 * time.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.tour.TourPersistence;
import com.sydato.android.messaging.event.GuideDeleted;
import com.sydato.android.persistence.AlarmUpdater;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.GuideSet;

import java.util.List;

public class DeleteGuide extends Task<Void> {

    private final String productIdentifier;
    private final int guideId;
    private final Context context;

    public DeleteGuide(String productIdentifier, int guideId, Context context) {
        this.productIdentifier = productIdentifier;
        this.guideId = guideId;
        // Only the application context is kept, so the task holds no reference to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        new AlarmUpdater(context, guideId).cancelAll();
    }

    @Override
    protected Void execute() throws Cancelled {
        // Read before the cancel call. A guide that was downloading skips the state reset and
        // database clearing, and only its bundle files are deleted.
        boolean downloading = GuideSet.get().isGuideDownloading(productIdentifier);

        DownloadGuide.cancel(productIdentifier);

        if (!downloading) {
            MenuItemsPersistence persistence = Persistence.MENU_ITEMS_PERSISTENCE.get((long) guideId);
            if (persistence != null) {
                persistence.resetMenuItemState();
            }

            resetTourPreferences();

            // The database file sits in the bundle root as "guide.db" and is cleared before the
            // bundle is deleted.
            String path = GuideBundle.getGuideBundleRootPath(productIdentifier, context) + "guide.db";
            GuideDatabase.clear(path);
            Persistence.clearGuideScope(productIdentifier);
        }

        GuideBundle.deleteGuide(productIdentifier, context);
        return null;
    }

    @Override
    protected void onPostExecute() {
        GuideDeleted.post(productIdentifier);
        Updater.removeLastTimeVersionChecked(context, guideId);
    }

    private void resetTourPreferences() {
        TourPersistence tourPersistence = Persistence.TOUR_PERSISTENCE.get((long) guideId);
        if (tourPersistence != null) {
            List<Long> tourIds = tourPersistence.getTourIds(guideId);
            // Preferences are reset only when the guide has tours.
            if (!tourIds.isEmpty()) {
                Persistence.TOUR_PREFERENCES.get().reset(productIdentifier, tourIds);
            }
        }
    }
}
