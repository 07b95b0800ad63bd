/*
 * Looks up the single venue recorded for a guide id; unique() gives null when no venue row
 * matches.
 */
package com.sydato.android.persistence;

import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideVenue;
import com.sydato.android.guide.GuideVenueDao;

import de.greenrobot.dao.query.WhereCondition;

public class VenuePersistence {
    private final GuideVenueDao dao;

    public VenuePersistence(final DaoSession session) {
        dao = session.getGuideVenueDao();
    }

    public GuideVenue getVenue(long guideId) {
        WhereCondition _guide = GuideVenueDao.Properties.GuideId.eq(guideId);

        return dao.queryBuilder()
                  .where(_guide)
                  .unique();
    }
}
