package com.sydato.android.persistence;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideSponsor;
import com.sydato.android.guide.GuideSponsorDao;

import de.greenrobot.dao.c.k;

public class SponsorPersistence {

    private final GuideSponsorDao sponsorDao;

    public SponsorPersistence(final DaoSession session) {
        sponsorDao = session.getGuideSponsorDao();
    }

    /**
     * Cycles through a guide's sponsors by ascending id: returns the first sponsor after last_id,
     * wrapping to the lowest id when none follows or last_id is 0 or less. Returns null if the
     * guide has none or the read fails.
     */
    public GuideSponsor next(long guideId, long last_id) {
        k _guide = GuideSponsorDao.Properties.GuideId.a(guideId);

        if (last_id > 0) {
            k id = GuideSponsorDao.Properties.Id.c(last_id);

            GuideSponsor sponsor = sponsorDao.queryBuilder().a(_guide, id).a(GuideSponsorDao.Properties.Id).a(1).e();

            if (sponsor != null) {
                return sponsor;
            }
        }

        GuideSponsor sponsor = null;
        try {
            sponsor = sponsorDao.queryBuilder().a(_guide).a(GuideSponsorDao.Properties.Id).a(1).e();
        } catch (SQLiteDatabaseCorruptException | SQLiteDiskIOException e) {
            Crashlytics.logException(e);
        }

        return sponsor;
    }
}
