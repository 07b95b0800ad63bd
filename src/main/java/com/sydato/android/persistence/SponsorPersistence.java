/*
 * Hands out a guide's sponsors one at a time in ascending id order, wrapping back to the first, so
 * callers can rotate through them by passing in the last id shown.
 */
package com.sydato.android.persistence;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideSponsor;
import com.sydato.android.guide.GuideSponsorDao;

import de.greenrobot.dao.query.WhereCondition;

public class SponsorPersistence {

    private final GuideSponsorDao sponsorDao;

    public SponsorPersistence(final DaoSession session) {
        sponsorDao = session.getGuideSponsorDao();
    }

    /**
     * Returns the sponsor with the smallest id above last_id. When last_id is 0 or less, or no id
     * is higher, it returns the lowest-id sponsor. Example: ids 3, 7 and 9 give 9 after 7, 3 after
     * 9 and 3 after 0. Returns null when the guide has no sponsors.
     */
    public GuideSponsor next(long guideId, long last_id) {
        WhereCondition _guide = GuideSponsorDao.Properties.GuideId.eq(guideId);

        if (last_id > 0) {
            WhereCondition id = GuideSponsorDao.Properties.Id.gt(last_id);

            GuideSponsor sponsor = sponsorDao.queryBuilder().where(_guide, id).orderAsc(GuideSponsorDao.Properties.Id).limit(1).unique();

            if (sponsor != null) {
                return sponsor;
            }
        }

        GuideSponsor sponsor = null;
        // Only this fallback query catches corruption and disk I/O errors; it logs them to
        // Crashlytics and returns null.
        try {
            sponsor = sponsorDao.queryBuilder().where(_guide).orderAsc(GuideSponsorDao.Properties.Id).limit(1).unique();
        } catch (SQLiteDatabaseCorruptException | SQLiteDiskIOException e) {
            Crashlytics.logException(e);
        }

        return sponsor;
    }
}
