/*
 * Lists the ids of one guide's tours, using the tour DAO taken from the session at construction.
 */
package com.sydato.android.app.activity.tour;

import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideTour;
import com.sydato.android.guide.GuideTourDao;

import java.util.ArrayList;
import java.util.List;

public class TourPersistence {

    private final GuideTourDao tourDao;

    public TourPersistence(final DaoSession session) {
        tourDao = session.getGuideTourDao();
    }

    public List<Long> getTourIds(int guideId) {
        List<Long> tourIds = new ArrayList<>();
        // One query loads all matching tours. A guide with no tours gives an empty list, never
        // null.
        for (GuideTour tour : tourDao.queryBuilder().where(GuideTourDao.Properties.GuideId.eq(guideId)).list()) {
            tourIds.add(tour.getId());
        }
        return tourIds;
    }
}
